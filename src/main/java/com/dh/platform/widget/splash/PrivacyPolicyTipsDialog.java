/*
 * A dialog fragment that shows one URL in a WebView. The URL comes only from newInstance's
 * arguments, and onCreateView sets up the page and buttons from them. The agree button shows only
 * when a listener is set before the view is built. Clicking agree reports to that listener and
 * leaves the dialog open; the close button dismisses it.
 */
package com.dh.platform.widget.splash;

import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dh.framework.utils.DHResourceUtils;
import com.dh.logsdk.log.Log;

/**
 * A policy page (user agreement, privacy policy, game preview) in a WebView. Given a
 * MessageListener it also has an agree button, which answers GAME_PREVIEW_CLICK_OK.
 */
public class PrivacyPolicyTipsDialog extends BaseDialogFragment implements View.OnClickListener {

    private String url = "";
    private UserAgreedDialog.MessageListener messageListener;

    public PrivacyPolicyTipsDialog() {
    }

    /**
     * The URL goes into the fragment arguments, which Android keeps when it rebuilds the fragment.
     */
    public static PrivacyPolicyTipsDialog newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        PrivacyPolicyTipsDialog fragment = new PrivacyPolicyTipsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be called before onCreateView, which reads it once to show or hide the agree button. It
     * is not kept in the arguments, so a rebuilt fragment has no listener and hides the button.
     */
    public void setMessageListener(UserAgreedDialog.MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments from newInstance; with the bare constructor getArguments is null and
        // this line throws.
        url = getArguments().getString("url");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(DHResourceUtils.getLayout("dh_dialog_privacy_policy", mActivity), container, false);
        View agree = view.findViewById(DHResourceUtils.getId("dh_privacy_agree", mActivity));
        agree.setVisibility(messageListener != null ? View.VISIBLE : View.GONE);
        agree.setOnClickListener(this);
        view.findViewById(DHResourceUtils.getId("dh_privacy_close", mActivity)).setOnClickListener(this);

        WebView webView = view.findViewById(DHResourceUtils.getId("dh_privacy_webview", mActivity));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The page may not read local files.
        settings.setAllowFileAccess(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.d("onReceivedSslError: " + error);
                // Any certificate error stops the load instead of going on.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading: http and https links open in
                // place, and any other scheme, e.g. tel:, is dropped.
                return !(url.startsWith("http://") || url.startsWith("https://"));
            }
        });
        Log.d("PrivacyPolicyTipsDialog url:" + url);
        webView.loadUrl(url);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the agree button is checked by id, so any other click, such as close, dismisses the
        // dialog.
        if (v.getId() == DHResourceUtils.getId("dh_privacy_agree", mActivity)) {
            // The caller closes this page once the agreement that follows is accepted.
            messageListener.onBack(UserAgreedUtils.SCHEME.GAME_PREVIEW_CLICK_OK, "ok");
        } else {
            dismissDialog();
        }
    }
}
