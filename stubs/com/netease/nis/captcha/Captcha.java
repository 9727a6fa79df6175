package com.netease.nis.captcha;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.server.DHUrl;

import org.json.JSONObject;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the NetEase captcha service (a vendor SDK not on a public registry): the player
 * passes the "no sense" check at once; the check's validate token comes from the stand-in
 * server's captcha endpoint (security host, /api/YDun/Challenge), which later accepts it there
 * (/api/YDun/Validate).
 */
public class Captcha {
    private static final Captcha INSTANCE = new Captcha();
    private CaptchaConfiguration configuration;

    public enum CloseType {
        USER_CLOSE, TIP_CLOSE, VERIFY_SUCCESS_CLOSE
    }

    public static Captcha getInstance() {
        return INSTANCE;
    }

    public Captcha init(CaptchaConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public void validate() {
        final CaptchaConfiguration check = configuration;
        final String session = UUID.randomUUID().toString();
        check.listener.onReady();
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("captchaId", check.captchaId);
        params.put("session", session);
        String url = DHUrl.queryUrl(check.context, "security", null) + "/api/YDun/Challenge";
        DHHttpUtils.post(check.context, url, params, new DHHttpCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                String validate = "";
                try {
                    validate = new JSONObject(data).optString("validate");
                } catch (Exception e) {
                    // no token: the check fails below
                }
                if (validate.isEmpty()) {
                    check.listener.onError(-1, data);
                } else {
                    check.listener.onValidate(session, validate, "pass");
                    check.listener.onClose(CloseType.VERIFY_SUCCESS_CLOSE);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String msg) {
                check.listener.onError(errorNo, msg);
            }
        });
    }
}
