package com.netease.nis.captcha;

/**
 * Stand-in for the NetEase captcha service (a vendor SDK not on a public registry): the end of a
 * check.
 */
public interface CaptchaListener {
    void onReady();

    void onValidate(String session, String validate, String result);

    void onError(int errorCode, String message);

    void onClose(Captcha.CloseType closeType);
}
