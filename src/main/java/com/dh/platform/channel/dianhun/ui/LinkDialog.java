/*
 * Full-screen web dialog with a transparent background, used for account binding; the page reports
 * the outcome through an inner DHDomesticJs subclass registered as CDLAndroid. On a bind result
 * the bridge runs the base bind handling. Called through linkAccountResult, it also records the
 * login with SigninManager. It then passes either the page's JSON or the last login info to the
 * caller through callbackOk with the stored request code, and dismisses the dialog. A close
 * request from the page cancels the dialog instead.
 */
package com.dh.platform.channel.dianhun.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dh.framework.utils.DHJsonUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.channel.dianhun.DHDomesticJs;
import com.dh.platform.listener.DialogListener;
import com.dh.platform.signin.SigninManager;
import com.dh.platform.utils.DHPlatformHelper;
import com.dh.platform.widget.WebDialog;

import org.json.JSONObject;

/**
 * 用于账号绑定
 */
public class LinkDialog extends WebDialog {

    /**
     * The URL is kept in the fragment arguments under "url", and fragment arguments survive
     * re-creation of the fragment.
     */
    public static LinkDialog newInstance(String url) {
        LinkDialog dialog = new LinkDialog();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        dialog.setArguments(bundle);

        return dialog;
    }

    public static WebDialog newInstanceAsWebDialog(String url) {
        return newInstance(url);
    }

    /**
     * Makes the window match the screen and hides the system bars; unlike AntiAddictDialog, it
     * does not set the translucent status flag here.
     */
    public void adapterSize() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;

        // immersive full screen: hide status and navigation bars
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
        window.setAttributes(wl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        hideHead();
        // An eight-digit hex color with zero alpha makes the WebView background fully transparent.
        mWebView.setBackgroundColor(Color.parseColor("#00000000"));
        addJsInterfaceAndLoad(new DHLinkJs(getActivity(), mWebView,
                dialogListener), "CDLAndroid");

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        adapterSize();
    }

    /**
     * The bridge extends DHDomesticJs, so page calls also reach the base handlers. As an inner
     * class it can use the dialog's request code, callback and dismiss methods.
     */
    private class DHLinkJs extends DHDomesticJs {
        public DHLinkJs(Context context, WebView webView, DialogListener dialogListener) {
            super(context, webView, dialogListener);
        }

        @JavascriptInterface
        public boolean linkAccountResult(String json) {
            // Stays false when fromJson returns null; then nothing is recorded and the dialog
            // stays open.
            boolean result = false;
            // 取出json字符串的信息
            JSONObject accountJson = DHJsonUtils.fromJson(json);
            if (accountJson != null) {
                // optString returns an empty string for an absent key, so missing fields are
                // passed on as empty strings, not null.
                String account = accountJson.optString("account");
                String accountid = accountJson.optString("accountid");
                String guestid = accountJson.optString("guestid");
                String mobileinfo = accountJson.optString("mobileinfo");
                String token = accountJson.optString("token");
                String logintype = accountJson.optString("logintype");
                String memo = accountJson.optString("memo");
                String sign = accountJson.optString("sign");
                String accountview = accountJson.optString("accountview");
                String timestamp = accountJson.optString("timestamp");
                String region = accountJson.optString("region");

                // The eleven-argument base method is called through super so that this class's own
                // override, which also calls back and dismisses, does not run a second time.
                super.bindAccountResult(account, accountid, guestid,
                        mobileinfo, token, logintype, sign, memo, accountview,
                        timestamp, region);

                // For quick visitor logins, guestid and mobileinfo are passed in the positions
                // where every other login type passes accountid and account.
                if ("LoginType_Quick_Visitor"
                        .equals(logintype)) {
                    SigninManager.getInstance(mContext).addSignin(
                            mContext,
                            guestid,
                            mobileinfo,
                            token,
                            accountview,
                            region
                    );
                } else {
                    SigninManager.getInstance(mContext).addSignin(
                            mContext,
                            accountid,
                            account,
                            token,
                            accountview,
                            region
                    );
                }
                // the bound account, which DHPlatform stores as the login and the game receives
                LinkDialog.this.callbackOk(LinkDialog.this.mRequestCode, json);
                LinkDialog.this.dismissDialog();
                result = true;
            }
            return result;
        }

        @Override
        @JavascriptInterface
        public void closeWebView() {
            // Cancels the dialog first, then runs the base close handling.
            Log.d("closeWebView");
            LinkDialog.this.cancelDialog();
            super.closeWebView();
        }

        @Override
        @JavascriptInterface
        public boolean bindAccountResult(String account, String accountid,
                                         String guestid, String mobileinfo, String token,
                                         String logintype, String sign, String memo,
                                         String accountview, String timestamp) {
            // After the base handles the bind, the stored last login info is sent back with the
            // request code, not a JSON string from the page as in linkAccountResult.
            super.bindAccountResult(account, accountid, guestid, mobileinfo,
                    token, logintype, sign, memo, accountview, timestamp);
            LinkDialog.this.callbackOk(LinkDialog.this.mRequestCode, DHPlatformHelper.getLastLoginInfo(mContext));
            LinkDialog.this.dismissDialog();
            return true;
        }

        @Override
        @JavascriptInterface
        public boolean bindAccountResult(String account, String accountid,
                                         String guestid, String mobileinfo, String token,
                                         String logintype, String sign, String memo,
                                         String accountview, String timestamp, String region) {
            // Works like the ten-argument overload, with region passed through; it returns true
            // whatever the base call did.
            super.bindAccountResult(account, accountid, guestid, mobileinfo,
                    token, logintype, sign, memo, accountview, timestamp, region);

            LinkDialog.this.callbackOk(LinkDialog.this.mRequestCode, DHPlatformHelper.getLastLoginInfo(mContext));
            LinkDialog.this.dismissDialog();

            return true;
        }
    }
}
