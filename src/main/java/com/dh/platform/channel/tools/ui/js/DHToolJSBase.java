/*
 * Base for the JavaScript bridge objects handed to a web view. It builds javascript: URLs that
 * call a page function with one string argument, and it exposes device, config and login data to
 * the page, mostly as JSON strings from DHJsonUtils. Every script-facing method reads mContext,
 * which each subclass must assign in its constructor before the bridge is used.
 */
package com.dh.platform.channel.tools.ui.js;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;

import java.util.HashMap;
import java.util.Map;

public abstract class DHToolJSBase implements DHToolJSInterface {

    public final static String VERSION = "2.2.2";

    public final static String JS_NAME = "CDLAndroid";

    protected Context mContext;

    /**
     * Puts the content between single quotes after the method name. For example, method cb and
     * content ok give javascript:cb('ok').
     */
    @Override
    public String getJSCallback(String method, String content) {
        return "javascript:" + method + "('" + content + "')";
    }

    /**
     * Uses the same format with the fixed page function onDHSDKResult, so content x gives
     * javascript:onDHSDKResult('x').
     */
    @Override
    public String getJSDefaultCallback(String content) {
        return getJSCallback("onDHSDKResult", content);
    }

    /**
     * Only level "d" goes to the debug log. Any other level, including null, is written as an
     * error. Both use event code 401, with the message wrapped by DHLogJson.
     */
    @JavascriptInterface
    public void log(String table, String level, String message) {
        if ("d".equals(level)) {
            DHLogger.d(table, "401", DHLogJson.Json().log(message).toJson());
        } else {
            DHLogger.e(table, "401", DHLogJson.Json().log(message).toJson());
        }
    }

    /**
     * Also exposed to script: it returns the bridge name JS_NAME instead of the default object
     * description.
     */
    @Override
    @JavascriptInterface
    public String toString() {
        return JS_NAME;
    }

    @JavascriptInterface
    public float getDensity() {
        return mContext.getResources().getDisplayMetrics().density;
    }

    /**
     * Opens the system app-details settings screen for this package, using a package: URI built
     * from the context's package name.
     */
    @JavascriptInterface
    public void permissionSet() {
        Log.d("permissionSet");
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public String tool(String parameter) {
        return DHAndroidUtils.tool(mContext, parameter);
    }

    @JavascriptInterface
    public String headers() {
        return DHAndroidUtils.allHeader(mContext);
    }

    @JavascriptInterface
    public boolean isSignin() {
        return DHPlatform.getInstance().getSDKCfg().isLogin();
    }

    /**
     * Reads the framework config bundle. dh_appId is read as an int and concatenated, so a missing
     * key gives "0". showLogout defaults to "true" when dh_center_logout is absent. Every value in
     * the returned JSON object is therefore a string.
     */
    @JavascriptInterface
    public String getAppConfig() {
        Bundle bundle = DHFramework.getInstance().getConf(mContext).DATA;
        Map<String, String> map = new HashMap<>();
        map.put("appid", "" + bundle.getInt("dh_appId"));
        map.put("mobileinfo", DHDeviceUtils.getDeviceMD5(mContext));
        map.put("language", DHUIHelper.getSDKLanguage(mContext));
        map.put("showLogout", "" + bundle.getBoolean("dh_center_logout", true));
        String json = DHJsonUtils.toJson(map);
        Log.d("getAppConfig:" + json);
        return json;
    }

    /**
     * Serialises the current login result held by the SDK config, and logs the JSON before
     * returning it.
     */
    @Override
    @JavascriptInterface
    public String findSigninInfo() {
        String json = DHJsonUtils.toJson(DHPlatform.getInstance().getSDKCfg().getLoginResult());
        Log.d("findSigninInfo: " + json);
        return json;
    }

}
