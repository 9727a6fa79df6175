package com.dh.platform.channel.tools.ui;

import android.app.Activity;

import com.dh.platform.channel.tools.ShowWebViewBean;

/**
 * Shows a tools web page: in the X5 WebView dialog when the bean asks for it, else in the system
 * WebView dialog; the page's results go to the bean's listener.
 */
public final class DHWebviewDialog {

    private DHWebviewDialog() {
    }

    public static void show(Activity activity, ShowWebViewBean bean) {
        BaseWebview dialog = bean.isUseX5webview()
                ? X5WebviewDialog.newInstance(bean.getUrl(), bean.isNeedBottomBar())
                : WebviewDialog.newInstance(bean.getUrl(), bean.isNeedBottomBar());
        dialog.setMessageListener(bean.getListener());
        dialog.showDialog(activity, "DHWebviewDialog");
    }
}
