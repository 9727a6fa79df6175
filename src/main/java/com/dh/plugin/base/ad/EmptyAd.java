/*
 * A single shared instance stands in for slot 4. Every call reports to the callback through
 * DHPluginUtils.emptyPluginCallback with the slot number 4, a code for the call and the value 1;
 * trackable codes are 0 init, 99 exec, 3 exit, 5 playAd and 25 couldPlayAd.
 */
package com.dh.plugin.base.ad;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.DHPluginUtils;

/**
 * The ad slot when no ad plugin is there: no ad is ready (25) or played (5).
 */
public final class EmptyAd implements IDHAd {
    /**
     * The private constructor keeps this the only instance.
     */
    private static final EmptyAd INSTANCE = new EmptyAd();

    private EmptyAd() {
    }

    public static EmptyAd getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        // Even init answers through the callback, so a caller waiting for init still hears back.
        DHPluginUtils.emptyPluginCallback(4, 0, 1, "init", callback);
    }

    @Override
    public void execExtended(Activity activity, String info, IDHSDKCallback callback) {
        DHPluginUtils.emptyPluginCallback(4, 99, 1, "exec", callback);
    }

    @Override
    public void exit(Activity activity, IDHSDKCallback callback) {
        DHPluginUtils.emptyPluginCallback(4, 3, 1, "exit", callback);
    }

    @Override
    public float pluginVersion() {
        return 0;
    }

    @Override
    public void playAd(Activity activity, String placementId, int showType, IDHSDKCallback callback) {
        // placementId and showType are ignored.
        DHPluginUtils.emptyPluginCallback(4, 5, 1, "playAd", callback);
    }

    @Override
    public void couldPlayAd(Activity activity, String placementId, int showType, IDHSDKCallback callback) {
        DHPluginUtils.emptyPluginCallback(4, 25, 1, "couldPlayAd", callback);
    }
}
