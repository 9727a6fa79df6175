/*
 * Base dialog fragment for web pages. It reads the page address and a bottom-bar flag from its
 * arguments, relays results to an optional MessageListener and sends pages of other hosts to the
 * browser. It also offers an edge-to-edge, full-screen window mode.
 */
package com.dh.platform.channel.tools.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.dh.platform.channel.tools.MessageListener;
import com.dh.platform.widget.splash.BaseDialogFragment;

public class BaseWebview extends BaseDialogFragment {

    public interface MessageCode {
        public static int FAIL = 0;//返回失败
        public static int OK = 1;//返回成功
        public static int DESTROY = 101;//销毁框
    }

    protected String url = "";
    protected boolean needBottomBar = true;

    private MessageListener messageListener;

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The field defaults hold only when no arguments were given; with arguments, a missing url
        // key yields null and a missing needBottomBar key yields false.
        if (bundle != null) {
            url = bundle.getString("url");
            needBottomBar = bundle.getBoolean("needBottomBar");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Both callbacks are dropped without notice when no listener has been set, so set it before
     * the page can report.
     */
    public void backOk(int code, String msg) {
        if (messageListener != null) {
            messageListener.onSuccess(code, msg);
        }
    }

    public void backFail(int code, String msg) {
        if (messageListener != null) {
            messageListener.onFail(code, msg);
        }
    }

    /**
     * A page of another site than the dialog's own gets no bridge: it opens in the browser, and
     * this gives true.
     */
    protected boolean openedInBrowser(String pageUrl) {
        // Only hosts are compared, so scheme, port and path may differ. Two hostless strings count
        // as the same site and stay in the dialog, for instance any hostless page while url is
        // empty.
        if (TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(url).getHost())) {
            return false;
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl)));
        return true;
    }

    /**
     * Must run once the dialog exists. The bars are made translucent and transparent so content
     * draws behind them, and on Android P and later the content also extends into the display
     * cutout on the short edges.
     */
    protected void setSystemUiVisibility() {
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getDialog().getWindow().setStatusBarColor(Color.TRANSPARENT);
        getDialog().getWindow().setNavigationBarColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getDialog().getWindow().setAttributes(params);
        }
        // From KitKat on, the immersive flags are added; older versions get only the base
        // full-screen and hide-navigation flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE | 0x00001000
            );
        } else {
            getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }
}
