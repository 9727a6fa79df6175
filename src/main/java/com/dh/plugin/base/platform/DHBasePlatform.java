/*
 * Gives the platform plugin and its channels an empty or default answer for each platform call, so
 * a subclass overrides only what it supports. The game activity and callback come from the
 * DHSDKHelper singleton rather than fields. Most calls do nothing and never answer their callback.
 * querySkus and queryLinkedInfo answer result 1 with codes 20 and 24, and link with no parameter
 * forwards to its three-argument form.
 */
package com.dh.plugin.base.platform;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;

import java.util.ArrayList;

/**
 * Base of the platform plugin (DHPlatform) and of its channels (IDHPlatformUnion): a call that
 * the subclass does not override does nothing.
 */
public abstract class DHBasePlatform implements IDHPlatform {

    /**
     * The game activity that the SDK was started with.
     */
    public Activity getActivity() {
        // Read from DHSDKHelper on each call, so it follows whatever activity the helper holds
        // now.
        return DHSDKHelper.getInstance().getActivity();
    }

    /**
     * The game's callback as the SDK holds it.
     */
    public IDHSDKCallback getDHSDKCallback() {
        return DHSDKHelper.getInstance().getDHSDKCallback();
    }

    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
    }

    @Override
    public void initApplication(Application application) {
    }

    @Override
    public void execExtended(Activity activity, String info, IDHSDKCallback callback) {
    }

    /**
     * An extra overload with a union callback, not part of IDHPlatform, and empty by default.
     */
    public void exec(Activity activity, String info, IDHUnionSDKCallback callback) {
    }

    @Override
    public void exit(Activity activity, IDHSDKCallback callback) {
    }

    @Override
    public float pluginVersion() {
        return 0;
    }

    public String sdkVersion() {
        // Paired with pluginVersion's 0 as the default when a channel reports no SDK version.
        return "";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void login(Activity activity, IDHSDKCallback callback) {
    }

    /**
     * The variant with an extended parameter, empty by default.
     */
    public void login(Activity activity, String extendedParameter, IDHSDKCallback callback) {
    }

    @Override
    public void logout(Activity activity, IDHSDKCallback callback) {
    }

    public boolean clearLogin(Activity activity) {
        // false by default.
        return false;
    }

    @Override
    public void pay(Activity activity, String payInfo, IDHSDKCallback callback) {
    }

    /**
     * A channel without a product query answers that it has none.
     */
    @Override
    public void querySkus(Activity activity, ArrayList<String> skuList, IDHSDKCallback callback) {
        callback.onDHSDKResult(20, 1, "querySkus not supported");
    }

    @Override
    public void link(Activity activity, IDHSDKCallback callback) {
        // Passes an empty parameter, so a subclass that overrides only the three-argument link
        // handles both calls.
        link(activity, "", callback);
    }

    public void link(Activity activity, String extendedParameter, IDHSDKCallback callback) {
    }

    public void queryLinkedInfo(Activity activity, IDHSDKCallback callback) {
        // Answers code 24 with result 1 and a message that the query is not supported.
        callback.onDHSDKResult(24, 1, "queryLinkedInfo not supported");
    }

    public void reservatMethod(String apiName, String args, IDHSDKCallback callback) {
    }

    @Override
    public void setGameUserInfo(Activity activity, String type, String gameUserInfo) {
    }

    public void realNameAuth(Activity activity, IDHSDKCallback callback) {
    }

    public void checkRealName(Activity activity, IDHSDKCallback callback) {
    }

    public void openUserCenter(Activity activity) {
    }

    public void showFloat(Activity activity) {
    }

    public void hideFloat(Activity activity) {
    }
}
