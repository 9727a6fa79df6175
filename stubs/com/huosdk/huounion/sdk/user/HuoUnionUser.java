package com.huosdk.huounion.sdk.user;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.server.DHUrl;
import com.huosdk.huounion.sdk.HuoUnionHelper;
import com.huosdk.huounion.sdk.domain.pojo.UserToken;
import com.huosdk.huounion.sdk.plugin.IHuoUnionSDKCallback;

import org.json.JSONObject;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the HuoUnion channel SDK (a vendor SDK, not on a public registry): instead of its
 * login page it signs in the device's member at once against the stand-in server's channel
 * sign-in ({loginHost}/huounion/login), whose token the game's login check verifies.
 */
public class HuoUnionUser {
    private static final HuoUnionUser INSTANCE = new HuoUnionUser();

    public static HuoUnionUser getInstance() {
        return INSTANCE;
    }

    public void login() {
        final HuoUnionHelper sdk = HuoUnionHelper.getInstance();
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("mobileinfo", DHDeviceUtils.getDeviceMD5(sdk.activity()));
        String url = DHUrl.queryUrl(sdk.activity(), "loginHost", null) + "/huounion/login";
        DHHttpUtils.post(sdk.activity(), url, params, new DHHttpCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.optInt("result") != 1) {
                        sdk.callback().onLoginFail(json.optInt("result"), json.optString("msg", data));
                        return;
                    }
                    sdk.callback().onLoginSuccess(new UserToken(json.getString("mem_id"), json.getString("user_token")));
                } catch (Exception e) {
                    sdk.callback().onLoginFail(-1, data);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String msg) {
                sdk.callback().onLoginFail(errorNo, msg);
            }
        });
    }

    public void logout() {
        HuoUnionHelper.getInstance().callback().onLogoutFinished(1);
    }

    /** The role report is not sent anywhere; the stand-in answers that it was taken. */
    public void submitRoleEvent(HuoUnionUserInfo info) {
        HuoUnionHelper.getInstance().callback().submitRoleEventResult(1, "event " + info.getEvent());
    }
}
