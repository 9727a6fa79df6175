/*
 * Shows a web page in a dialog using the Tencent X5 WebView, with the same bottom bar, link
 * routing and script bridge flow as the system-WebView dialog. onCreateView inflates the layout,
 * and initview binds the bar and sets up the X5 settings, including a database and app-cache
 * directory under the app's files dir. It then calls setData, which installs the clients and loads
 * the inherited url. After that a DHX5JS bridge is registered under "CDLAndroid" with this dialog
 * as its DialogListener, so page scripts can reach webClose. Navigations carrying
 * mod=destroyAccountResult report their result through backOk or backFail.
 */
package com.dh.platform.channel.tools.ui;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dh.framework.utils.DHResourceUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.listener.DialogListener;
import com.dh.platform.channel.tools.ParseURLUtils;
import com.dh.platform.channel.tools.ui.js.DHX5JS;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Map;

public class X5WebviewDialog extends BaseWebview implements
        View.OnClickListener ,DialogListener{

    /**
     * Added to the absolute path of getFilesDir() to give the one directory used for both the web
     * database and the app cache.
     */
    private static final String APP_CACAHE_DIRNAME = "/webappcache";

    private WebView mWebView;

    public X5WebviewDialog() {
    }

    private void initview(View view) {

        mWebView = view.findViewById(DHResourceUtils.getId("dh_fragment_x5webview", mActivity));
        view.findViewById(DHResourceUtils.getId("dh_btn_goback", mActivity)).setOnClickListener(this);
        view.findViewById(DHResourceUtils.getId("dh_btn_goforward", mActivity)).setOnClickListener(this);
        view.findViewById(DHResourceUtils.getId("dh_btn_reload", mActivity)).setOnClickListener(this);
        view.findViewById(DHResourceUtils.getId("dh_btn_back", mActivity)).setOnClickListener(this);

        Log.d( "needBottomBar:"+needBottomBar);
        // needBottomBar comes from the base class; false hides the bar with GONE, so it takes up
        // no space.
        if(!needBottomBar){


            view.findViewById(DHResourceUtils.getId("dh_webview_bottom_bar", mActivity)).setVisibility(View.GONE);

        }else{
            view.findViewById(DHResourceUtils.getId("dh_webview_bottom_bar", mActivity)).setVisibility(View.VISIBLE);

        }

        // Several settings are set more than once, and the later call wins: file access ends off,
        // saved passwords end off, and the cache mode ends as LOAD_CACHE_ELSE_NETWORK instead of
        // LOAD_NO_CACHE.
        WebSettings webSetting = mWebView.getSettings();


        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(false);
        //设置可以访问文件
        webSetting.setAllowFileAccess(true);
        webSetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webSetting.setSaveFormData(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setSavePassword(true);

        webSetting.setUseWideViewPort(true);

        webSetting.setLoadWithOverviewMode(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置WebView是否支持多窗口。如果设置为true，主程序要实现onCreateWindow(WebView, boolean, boolean,
        // Message)，默认false
        webSetting.setSupportMultipleWindows(true);
        int sdkInt = Build.VERSION.SDK_INT;

        // Both the database path and the app-cache path point to this same directory.
        String appCachePath = mActivity.getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;

        mWebView.getSettings().setDatabasePath(appCachePath);

        mWebView.getSettings().setAppCachePath(appCachePath);

        // 启用数据库

        mWebView.getSettings().setDatabaseEnabled(true);

        // 设置缓存大小

        mWebView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);

        mWebView.getSettings().setAllowFileAccess(true);


        mWebView.getSettings().setAppCacheEnabled(true);

        // This replaces the earlier LOAD_NO_CACHE, so cached copies are used when present and the
        // network is used only on a miss.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        mWebView.getSettings().setAppCacheEnabled(true);
        webSetting.setSavePassword(false);
        // Run after the earlier true calls, these leave every file and file-URL access switch off.
        webSetting.setAllowFileAccess(false);
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);

        // Removes three interface names that some WebView versions register by themselves, so only
        // the bridge added in onCreateView stays exposed under script access.
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");
        // 启用DOMStorage
        webSetting.setDomStorageEnabled(true);
        setData();
    }


    /**
     * Defaults to showing the bottom bar.
     */
    public static X5WebviewDialog newInstance(String message) {
        return newInstance(message, true);
    }

    /**
     * Stores the address and the bar flag as fragment arguments under "url" and "needBottomBar".
     */
    public static X5WebviewDialog newInstance(String message, boolean needBottomBar) {
        Bundle args = new Bundle();
        args.putString("url", message);
        args.putBoolean("needBottomBar", needBottomBar);
        X5WebviewDialog fragment = new X5WebviewDialog();
        fragment.setArguments(args);
        return fragment;
    }


    @SuppressLint("JavascriptInterface")
    private void setData() {

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //页面加载完成
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // Cancelling rejects every certificate error, so pages that fail SSL checks are not
            // shown.
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                Log.d( "onReceiveSSLError: " + sslError);
                //取消会话，相当于拒绝访问
                sslErrorHandler.cancel();
            }

            // The query is parsed into a map. mod=destroyAccountResult with ret "0" calls
            // backOk(101, "ok"), another non-empty ret calls backFail(101, …), and an empty ret is
            // only logged; routing below runs either way.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.d( "URL: " + url);
                Map<String, String> params = ParseURLUtils.URLRequest(url);
                String mod = params.get("mod");
                String ret = params.get("ret");

                if (!TextUtils.isEmpty(mod)) {
                    if (mod.equals("destroyAccountResult")) {
                        if(TextUtils.isEmpty(ret)){
                            Log.d( "ret is empty");

                        }else{
                            if(ret.equals("0")){
                                backOk(101, "ok");
                            }else{
                                backFail(101, "back fail");
                            }
                        }

                    }
                }


                // The hit-test data is only logged for redirect-like cases; it does not affect the
                // return value.
                WebView.HitTestResult result = view.getHitTestResult();
                if (TextUtils.isEmpty(result.getExtra()) || result.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                    Log.e( "重定向: " + result.getType() + " && EXTRA（）" + result.getExtra() + "------");
                    Log.e( "GetURL: " + view.getUrl() + "\ngetOriginalUrl()" + view.getOriginalUrl());
                }

                // For http and https, openedInBrowser returning true ends handling with true;
                // otherwise the URL is loaded in place. Other schemes return false for the WebView
                // to handle.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    if (openedInBrowser(url)) {
                        return true;
                    }
                    view.loadUrl(url);
                }
                return false;
            }
        });


        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

            }


        });

        // Loads the url field from the base class after both clients are set.
        mWebView.loadUrl(url);
    }


    /**
     * Unlike the system-WebView dialog, this is private and accepts only a DHX5JS, so subclasses
     * cannot add bridges through it.
     */
    private void initUrlWithJs(DHX5JS mObj, String objName) {
        mWebView.addJavascriptInterface(mObj, objName);
    }

    @Override
    public void webClose() {
        dismissDialog();

    }

    @Override
    public void onBack() {
    }

    /**
     * Back and forward walk the X5 view's history, reload refetches the page, and the back button
     * closes the dialog.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == DHResourceUtils.getId("dh_btn_reload", mActivity)) {
            mWebView.reload();

        } else if (id == DHResourceUtils.getId("dh_btn_goback", mActivity)) {
            mWebView.goBack();

        } else if (id == DHResourceUtils.getId("dh_btn_goforward", mActivity)) {
            mWebView.goForward();

        } else if (id == DHResourceUtils.getId("dh_btn_back", mActivity)) {
            dismissDialog();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(DHResourceUtils.getLayout("dh_dialog_x5webview", mActivity), container, false);
        setSystemUiVisibility();
        initview(inflate);

        // Created after initview because the bridge keeps the now-bound mWebView along with this
        // dialog as its DialogListener.
        DHX5JS dhDomesticJs = new DHX5JS(mActivity, mWebView, this);
        initUrlWithJs(dhDomesticJs, "CDLAndroid");
        return inflate;
    }
}
