package com.dh.paysdk;

import android.app.Activity;

import com.dh.paysdk.entities.BasePayInfo;
import com.dh.paysdk.entities.CPayInfo;
import com.dh.paysdk.entities.PayCallBackInfo;
import com.dh.paysdk.entities.PayCallBackType;
import com.dh.paysdk.entities.PayInfo;
import com.dh.paysdk.exception.DHException;
import com.dh.paysdk.listening.PayListening;
import com.dh.platform.DHPlatform;
import com.dh.platform.callback.PayCallback;
import com.dh.platform.entities.DHPlatformOrderResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.google.gson.Gson;

/**
 * Stand-in for the maker's pay SDK, a billing service (not in this build): it places the order
 * through the SDK's order path (dh_transdata and the order server), then answers that the order
 * was not paid.
 */
public class DHPaySDKHelper {
    private static final DHPaySDKHelper INSTANCE = new DHPaySDKHelper();

    public static DHPaySDKHelper getInstance() {
        return INSTANCE;
    }

    /** Sandbox payments; the stand-in pays nothing either way. */
    public void setSDKTest(boolean test) {
    }

    public void OpenPay(Activity activity, PayListening listener, PayInfo info) throws DHException {
        order(activity, listener, info);
    }

    public void Pay(Activity activity, PayListening listener, CPayInfo info) throws DHException {
        order(activity, listener, info);
    }

    private void order(Activity activity, final PayListening listener, BasePayInfo info) throws DHException {
        if (info == null) {
            throw new DHException("no pay info");
        }
        DHPlatformPayInfo order = info.order;
        order.setProNum(1);
        DHPlatform.getInstance().getSDKCfg().payDefault(activity, order, new PayCallback() {
            @Override
            public void onResult(DHPlatformOrderResult result) {
                listener.OnSuccess(new PayCallBackInfo(PayCallBackType.PayGiveUpOrder, new Gson().toJson(result)));
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                listener.OnFailure(errCode, errMsg);
            }
        });
    }
}
