/*
 * Stands in for the account and payment plugin. One shared instance answers each request that
 * takes a callback through DHPluginUtils.emptyPluginCallback, with slot 1 and that request's own
 * code and action name. The calls without a callback do nothing, and the version reads 0.
 */
package com.dh.plugin.base.platform;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.DHPluginUtils;

import java.util.ArrayList;

/**
 * The platform slot when no platform plugin is there: every request answers failure.
 */
public final class EmptyPlatform implements IDHPlatform {
    /**
     * Built when the class loads; the private constructor keeps it the only instance.
     */
    private static final EmptyPlatform INSTANCE = new EmptyPlatform();

    private EmptyPlatform() {
    }

    public static EmptyPlatform getInstance() {
        return INSTANCE;
    }

    /**
     * Every callback request goes through this one call, so slot 1 and the third argument 1 stay
     * fixed and only the request code and name vary.
     */
    private static void fail(int requestCode, String action, IDHSDKCallback callback) {
        DHPluginUtils.emptyPluginCallback(1, requestCode, 1, action, callback);
    }

    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        fail(0, "init", callback);
    }

    @Override
    public void execExtended(Activity activity, String info, IDHSDKCallback callback) {
        // Extended calls use code 99, as the push, share and voice empty plugins also do.
        fail(99, "exec", callback);
    }

    @Override
    public void exit(Activity activity, IDHSDKCallback callback) {
        fail(3, "exit", callback);
    }

    @Override
    public float pluginVersion() {
        return 0;
    }

    @Override
    public void initApplication(Application application) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void login(Activity activity, IDHSDKCallback callback) {
        fail(1, "login", callback);
    }

    @Override
    public void logout(Activity activity, IDHSDKCallback callback) {
        fail(4, "logout", callback);
    }

    @Override
    public void pay(Activity activity, String payInfo, IDHSDKCallback callback) {
        fail(2, "pay", callback);
    }

    @Override
    public void querySkus(Activity activity, ArrayList<String> skuList, IDHSDKCallback callback) {
        fail(20, "querySkus", callback);
    }

    @Override
    public void link(Activity activity, IDHSDKCallback callback) {
        fail(23, "link", callback);
    }

    @Override
    public void setGameUserInfo(Activity activity, String type, String gameUserInfo) {
    }
}
