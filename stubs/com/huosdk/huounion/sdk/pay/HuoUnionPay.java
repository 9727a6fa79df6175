package com.huosdk.huounion.sdk.pay;

import com.huosdk.huounion.sdk.HuoUnionHelper;

/**
 * Stand-in for the HuoUnion channel SDK (a vendor SDK, not on a public registry), a billing
 * stand-in: nothing is charged, so every order answers unpaid.
 */
public class HuoUnionPay {
    private static final HuoUnionPay INSTANCE = new HuoUnionPay();

    public static HuoUnionPay getInstance() {
        return INSTANCE;
    }

    public void pay(Order order) {
        HuoUnionHelper.getInstance().callback().onPayFail(0, "order " + order.getCpOrderId() + " not paid");
    }
}
