package com.dh.platform.callback;

import com.dh.platform.entities.DHPlatformOrderResult;

/**
 * The answer of an order request.
 */
public interface PayCallback {
    void onResult(DHPlatformOrderResult result);

    void onFailed(int errCode, String errMsg);
}
