package com.dh.paysdk.listening;

import com.dh.paysdk.entities.PayCallBackInfo;

/**
 * Stand-in for the maker's pay SDK (not in this build): the answer of a payment.
 */
public class PayListening {
    public void OnSuccess(PayCallBackInfo info) {
    }

    public void OnFailure(int errcode, String errmsg) {
    }
}
