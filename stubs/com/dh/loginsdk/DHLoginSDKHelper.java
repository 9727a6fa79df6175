package com.dh.loginsdk;

import android.app.Activity;
import android.content.Context;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.loginsdk.db.DBUserHelper;
import com.dh.loginsdk.entities.LoginReturn;
import com.dh.loginsdk.entities.LoginSDKConfig;
import com.dh.loginsdk.listener.LoginListening;
import com.dh.server.DHUrl;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's sign-in SDK (not in this build): instead of its login page it signs
 * in at once against the account server (action "sdklogin": a guest of this device, the account
 * of a token, or a named account) and answers through the LoginListening.
 */
public class DHLoginSDKHelper {
    private static final DHLoginSDKHelper INSTANCE = new DHLoginSDKHelper();
    public static boolean isLogout = false;
    private LoginSDKConfig config = new LoginSDKConfig();
    private Activity activity;
    private LoginListening listener;

    public static DHLoginSDKHelper getInstance() {
        return INSTANCE;
    }

    public LoginSDKConfig getLoginSDKConfig() {
        return config;
    }

    public void setLoginConfig(Activity activity, LoginSDKConfig config) {
        this.activity = activity;
        this.config = config;
    }

    public void OpenLogin(Activity activity, String token, LoginListening listener) {
        this.activity = activity;
        this.listener = listener;
        signIn(token, "");
    }

    /** Signs in the named account, answering the last OpenLogin's listener. */
    public void quickTjlLogin(String account) {
        signIn("", account);
    }

    private void signIn(String token, String account) {
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("action", "sdklogin");
        params.put("appid", String.valueOf(config.getAppId()));
        params.put("mobileinfo", getUniqueValue(activity));
        params.put("token", token == null ? "" : token);
        params.put("account", account);
        final LoginListening answer = listener;
        DHHttpUtils.post(activity, DHUrl.getAjaxQuickLoginUrl(activity), params, new DHHttpCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.optInt("result") != 1) {
                        answer.OnFailure(json.optInt("result"), json.optString("msg", data));
                        return;
                    }
                    isLogout = false;
                    answer.OnSuccess(new LoginReturn(json));
                } catch (Exception e) {
                    answer.OnFailure(-1, data);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String msg) {
                answer.OnFailure(errorNo, msg);
            }
        });
    }

    public void logout(Activity activity, LoginListening listener) {
        isLogout = true;
    }

    /** The stand-in shows no login page, so there is nothing to close. */
    public void closeDialog() {
    }

    public void closeDialog(boolean signedIn) {
    }

    public DHLoginSDKHelper getDialogLoginHelper() {
        return this;
    }

    public String getUniqueValue(Context context) {
        return DHDeviceUtils.getDeviceMD5(context);
    }

    /** The accounts that signed in on this device. */
    public List getTjlAccounts() {
        return DBUserHelper.getIntance().find(activity);
    }
}
