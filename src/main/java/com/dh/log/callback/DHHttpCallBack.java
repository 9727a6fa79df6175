/*
 * Base for HTTP result callbacks: subclasses override onFailure and onSuccess, and the default
 * onSuccess writes the result to the debug log unless logging was turned off through the
 * three-argument constructor.
 */
package com.dh.log.callback;

import android.content.Context;

import com.dh.log.DHLogger;

public abstract class DHHttpCallBack<T> {
    private boolean printLog = true;

    public DHHttpCallBack() {
    }

    public DHHttpCallBack(Context context) {
        this(context, true);
    }

    /**
     * Context and isShowLoading are not stored, so printLog stays true.
     */
    public DHHttpCallBack(Context context, boolean isShowLoading) {
    }

    public DHHttpCallBack(Context context, boolean isShowLoading, boolean printLog) {
        this.printLog = printLog;
    }

    public void onFailure(Throwable throwable, int code, String message) {
    }

    public void onSuccess(T result) {
        if (this.printLog) {
            // A null result is logged as a fixed placeholder text rather than skipped.
            DHLogger.d(result != null ? result.toString() : "no http result");
        }
    }
}
