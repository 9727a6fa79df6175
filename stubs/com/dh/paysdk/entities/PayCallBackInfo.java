package com.dh.paysdk.entities;

/**
 * Stand-in for the maker's pay SDK (not in this build): the end of a payment and its order.
 */
public class PayCallBackInfo {
    private final PayCallBackType callBackType;
    private final String result;

    public PayCallBackInfo(PayCallBackType callBackType, String result) {
        this.callBackType = callBackType;
        this.result = result;
    }

    public PayCallBackType getCallBackType() {
        return callBackType;
    }

    public String getResult() {
        return result;
    }
}
