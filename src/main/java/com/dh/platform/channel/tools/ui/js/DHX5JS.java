/*
 * Script bridge for pages in the com.tencent.smtt.sdk WebView, with the same behaviour as the
 * android.webkit variant. onBack and webClose reach the DialogListener only through the Activity's
 * UI thread. webViewLoad loads a URL unless DHUIHelper.showNetFailed returns true. Context,
 * logging and config helpers are inherited from DHToolJSBase.
 */
package com.dh.platform.channel.tools.ui.js;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.listener.DialogListener;
import com.tencent.smtt.sdk.WebView;

public class DHX5JS extends DHToolJSBase {

    protected WebView mWebView;

    protected DialogListener mWebInteraction;

    /**
     * Assigns the inherited mContext. If it is not an Activity, or the listener is null, the
     * script callbacks below are ignored.
     */
    public DHX5JS(Context context, WebView webView, DialogListener webInteraction) {
        Log.d("DHX5JS");
        mContext = context;
        mWebView = webView;
        mWebInteraction = webInteraction;
    }

    @JavascriptInterface
    public void onBack() {
        Log.d("onBack");
        if (null != mWebInteraction && mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebInteraction.onBack();
                }
            });
        }
    }

    /**
     * runOnUiThread puts the listener call on the main thread, whichever thread the script call
     * arrives on.
     */
    @JavascriptInterface
    public void webClose() {
        Log.d("webClose");
        if (null != mWebInteraction && mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebInteraction.webClose();
                }
            });
        }
    }

    /**
     * A plain Java method that script cannot call. Exceptions from the network check or the load
     * are logged through DHException and not propagated.
     */
    public void webViewLoad(String url) {
        try {
            if (DHUIHelper.showNetFailed(mContext)) {
                return;
            }
            if (mWebView != null) {
                mWebView.loadUrl(url);
            }
        } catch (Exception e) {
            new DHException(e).log();
        }
    }

}
