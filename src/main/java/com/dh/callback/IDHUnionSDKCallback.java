/*
 * Two-way answer: a result string, else a throwable, code and message.
 */
package com.dh.callback;

public interface IDHUnionSDKCallback {
    void onSuccess(String result);

    void onFailure(Throwable throwable, int code, String message);
}
