/*
 * A single shared instance stands in for slot 2. init, exec and exit report through
 * DHPluginUtils.emptyPluginCallback with slot 2 and codes 0, 99 and 3. trackEvent does nothing and
 * answers no one.
 */
package com.dh.plugin.base.analysis;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.DHPluginUtils;

import java.util.Map;

/**
 * The analysis slot when no analysis plugin is there: events go nowhere.
 */
public final class EmptyAnalysis implements IDHAnalysis {
    private static final EmptyAnalysis INSTANCE = new EmptyAnalysis();

    private EmptyAnalysis() {
    }

    public static EmptyAnalysis getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        // Reports to the callback, so a caller waiting for init is answered.
        DHPluginUtils.emptyPluginCallback(2, 0, 1, "init", callback);
    }

    @Override
    public void execExtended(Activity activity, String info, IDHSDKCallback callback) {
        DHPluginUtils.emptyPluginCallback(2, 99, 1, "exec", callback);
    }

    @Override
    public void exit(Activity activity, IDHSDKCallback callback) {
        DHPluginUtils.emptyPluginCallback(2, 3, 1, "exit", callback);
    }

    @Override
    public float pluginVersion() {
        return 0;
    }

    /**
     * No callback is taken, so events are dropped silently.
     */
    @Override
    public void trackEvent(Activity activity, String eventName, Map<String, Object> values) {
    }
}
