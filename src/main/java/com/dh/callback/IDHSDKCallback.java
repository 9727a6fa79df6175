package com.dh.callback;

/**
 * The answer of an SDK call: requestCode names the call (0 init, 1 login, 2 pay, 3 exit,
 * 4 logout ...), resultCode 0 is success.
 */
public interface IDHSDKCallback {
    void onDHSDKResult(int requestCode, int resultCode, String resultData);
}
