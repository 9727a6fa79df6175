package com.dh.platform.callback;

import com.dh.platform.entities.DHPlatformLoginResult;

/**
 * The answer of a login check.
 */
public interface LoginCallback {
    void onResult(DHPlatformLoginResult loginResult);

    void onFailed(int errCode, String errMsg);
}
