/*
 * Stands in for the voice plugin with one shared instance. Init and exec report failure through
 * DHPluginUtils.emptyPluginCallback with slot 7 and codes 0 and 99, while the resume and stop
 * hooks do nothing.
 */
package com.dh.plugin.base.voice;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.DHPluginUtils;

/**
 * The voice slot when no voice plugin is there.
 */
public final class EmptyVoice implements IDHVoice {
    private static final EmptyVoice INSTANCE = new EmptyVoice();

    private EmptyVoice() {
    }

    public static EmptyVoice getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        DHPluginUtils.emptyPluginCallback(7, 0, 1, "init", callback);
    }

    @Override
    public void execExtended(Activity activity, String info, IDHSDKCallback callback) {
        DHPluginUtils.emptyPluginCallback(7, 99, 1, "exec", callback);
    }

    /**
     * Empty, with no callback to answer.
     */
    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }
}
