/*
 * Declares the account and payment slot's calls on top of the shared lifecycle ones. When no
 * channel plugin is there, the empty platform implements it and answers each callback call with
 * failure.
 */
package com.dh.plugin.base.platform;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.base.IDHLifeCyclePlugin;

import java.util.ArrayList;

/**
 * Slot 1: accounts and payment (meta-data dh_channelName).
 */
public interface IDHPlatform extends IDHLifeCyclePlugin {
    void initApplication(Application application);

    void onSaveInstanceState(Bundle outState);

    void login(Activity activity, IDHSDKCallback callback);

    void logout(Activity activity, IDHSDKCallback callback);

    void pay(Activity activity, String payInfo, IDHSDKCallback callback);

    void querySkus(Activity activity, ArrayList<String> skuList, IDHSDKCallback callback);

    void link(Activity activity, IDHSDKCallback callback);

    /**
     * Takes no callback, so the caller gets no answer; the empty platform ignores it.
     */
    void setGameUserInfo(Activity activity, String type, String gameUserInfo);
}
