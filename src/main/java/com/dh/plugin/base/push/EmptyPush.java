/*
 * Stands in for the push plugin with one shared instance. Its init, exec and exit calls each
 * report failure through DHPluginUtils.emptyPluginCallback, with slot 6 and codes 0, 99 and 3.
 */
package com.dh.plugin.base.push;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.DHPluginUtils;

/**
 * The push slot when no push plugin is there.
 */
public final class EmptyPush implements IDHPush {
    /**
     * Created when the class loads and returned by getInstance; the private constructor allows no
     * other.
     */
    private static final EmptyPush INSTANCE = new EmptyPush();

    private EmptyPush() {
    }

    public static EmptyPush getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        DHPluginUtils.emptyPluginCallback(6, 0, 1, "init", callback);
    }

    @Override
    public void execExtended(Activity activity, String info, IDHSDKCallback callback) {
        DHPluginUtils.emptyPluginCallback(6, 99, 1, "exec", callback);
    }

    @Override
    public void exit(Activity activity, IDHSDKCallback callback) {
        DHPluginUtils.emptyPluginCallback(6, 3, 1, "exit", callback);
    }
}
