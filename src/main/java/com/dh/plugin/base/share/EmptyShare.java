/*
 * Stands in for the sharing plugin with one shared instance. Init, exec and exit report failure
 * with codes 0, 99 and 3, and the three share kinds all use code 2 with their own action names,
 * each through DHPluginUtils.emptyPluginCallback with slot 3.
 */
package com.dh.plugin.base.share;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.DHPluginUtils;

import java.util.Map;

/**
 * The share slot when no share plugin is there: every share answers failure (request code 2).
 */
public final class EmptyShare implements IDHShare {
    private static final EmptyShare INSTANCE = new EmptyShare();

    private EmptyShare() {
    }

    public static EmptyShare getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        DHPluginUtils.emptyPluginCallback(3, 0, 1, "init", callback);
    }

    @Override
    public void execExtended(Activity activity, String info, IDHSDKCallback callback) {
        DHPluginUtils.emptyPluginCallback(3, 99, 1, "exec", callback);
    }

    @Override
    public void exit(Activity activity, IDHSDKCallback callback) {
        DHPluginUtils.emptyPluginCallback(3, 3, 1, "exit", callback);
    }

    /**
     * Reports version 0, as the empty platform does.
     */
    @Override
    public float pluginVersion() {
        return 0;
    }

    /**
     * Invites, photos and links all reuse request code 2, so these three calls differ only in the
     * action name passed along.
     */
    @Override
    public void gameInvite(Activity activity, Map<String, String> info, IDHSDKCallback callback) {
        DHPluginUtils.emptyPluginCallback(3, 2, 1, "gameInvite", callback);
    }

    @Override
    public void sharePhoto(Activity activity, Map<String, Object> info, IDHSDKCallback callback) {
        DHPluginUtils.emptyPluginCallback(3, 2, 1, "sharePhoto", callback);
    }

    @Override
    public void shareLinks(Activity activity, Map<String, String> info, IDHSDKCallback callback) {
        DHPluginUtils.emptyPluginCallback(3, 2, 1, "shareLinks", callback);
    }
}
