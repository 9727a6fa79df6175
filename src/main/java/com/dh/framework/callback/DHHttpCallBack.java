/*
 * Base callback for HTTP requests that ties an optional loading dialog to a request's lifecycle.
 * onStart shows the dialog, onRetry changes its text, and onSuccess or onFailure dismiss it and
 * drop the reference. A subclass that overrides those two hooks without calling super leaves the
 * dialog on screen. Once dropped, the dialog is null, so a later onStart on the same instance
 * shows nothing. requestTime is only stored for callers to read back.
 */
package com.dh.framework.callback;

import android.content.Context;

import com.dh.framework.widget.DHLoadingDialog;
import com.dh.logsdk.log.Log;

public abstract class DHHttpCallBack<T> {
    private DHLoadingDialog loadingDialog;
    /**
     * When false, onSuccess skips logging the result; only the three-argument constructor sets it.
     */
    private boolean printResult = true;
    private long requestTime = 0L;

    public long getRequestTime() {
        return this.requestTime;
    }

    /**
     * 设置请求时间
     *
     * @param requestTime 请求发生的时间戳
     */
    public void setRequestTime(final long requestTime) {
        this.requestTime = requestTime;
    }

    /**
     * No dialog is created, so every show, retry and dismiss step in the hooks does nothing.
     */
    public DHHttpCallBack() {
    }

    public DHHttpCallBack(final Context context) {
        this(context, true);
    }

    public DHHttpCallBack(final Context context, final boolean isShowLoading) {
        if (isShowLoading) {
            this.loadingDialog = new DHLoadingDialog(context);
        }

    }

    /**
     * Unlike the boolean constructors, this one always creates a dialog, then sets its text.
     */
    public DHHttpCallBack(final Context context, final String tipsText) {
        this.loadingDialog = new DHLoadingDialog(context);
        this.loadingDialog.setTipsText(tipsText);
    }

    public DHHttpCallBack(final Context context, final boolean isShowLoading, final boolean printResult) {
        if (isShowLoading) {
            this.loadingDialog = new DHLoadingDialog(context);
        }
        this.printResult = printResult;
    }

    public void onFailure(final Throwable throwable, final int errorno, final String strMsg) {
        Log.e(" Throwable-->>" + ((throwable == null) ? "" : throwable.getMessage()) + ", strMsg -->>" + strMsg + ",  errorno -->>" + errorno);
        if (this.loadingDialog != null) {
            this.loadingDialog.dismissDialog();
            this.loadingDialog = null;
        }
    }

    public void onRetry(int retryCount) {
        Log.d("接口重试中,当前重试剩余 " + retryCount + " 次");
        if (this.loadingDialog != null) {
            // The dialog stays up through retries; only its text is swapped for the "dh_retrying"
            // string.
            this.loadingDialog.setTipsText("dh_retrying");
        }
    }

    public void onStart() {
        // The isShowing check keeps a repeated onStart from showing the same dialog twice.
        if (this.loadingDialog != null && !this.loadingDialog.isShowing()) {
            this.loadingDialog.showDialog();
        }
    }

    public void onSuccess(final T data) {
        if (this.printResult) {
            Log.d((data != null) ? data.toString() : "no http result");
        }
        if (this.loadingDialog != null) {
            this.loadingDialog.dismissDialog();
            this.loadingDialog = null;
        }
    }
}
