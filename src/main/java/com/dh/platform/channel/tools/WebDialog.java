/*
 * Shows a full-screen dialog holding a WebView that loads a given URL and reports callback
 * navigations to a MessageListener. The constructor may append a random query parameter, then sets
 * window attributes, builds the layout, configures the WebView and starts loading, all before it
 * returns. Navigations are inspected in shouldOverrideUrlLoading, where the mod and ret parameters
 * become onSuccess or onFail calls. The back key and dismiss tear the view down. The listener is
 * set after construction, and any result arriving while it is null is dropped.
 */
package com.dh.platform.channel.tools;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dh.framework.DHFramework;
import com.dh.logsdk.log.Log;

import java.util.Map;
import java.util.UUID;

/**
 * 打开webView
 */
public class WebDialog extends Dialog {
    private String url; //网页url
    private WebView mWebView;
    private LinearLayout root;
    private MessageListener messageListener;
    public WebDialog(Context context,String url) {
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        this.url = url;
        try{
            boolean addRandomString = DHFramework.getInstance().getConf(context).DATA.getBoolean("urlAddRandomString",false);
            if(addRandomString){
                String part=this.url.contains("?")?"&dhrandomstr=":"?dhrandomstr=";
                String randomstr= UUID.randomUUID().toString();
                this.url += part+randomstr;
            }
        }catch(Exception ex){
            Log.e("DHBaseWebActivity initUrl Exception:"+ex.toString());
        }
        // Window features must be requested before content is set, so setAttribute has to run
        // before initView, which calls setContentView.
        setAttribute(context);
        initView(context);
    }

    /**
     * Every failure reported by this class carries code 0, so callers tell cases apart by the
     * message text.
     */
    private void backFail(String msg){
        if(messageListener!=null){
            messageListener.onFail(0,msg);
        }
    }
    private void backOk(int code,String info){
        if(messageListener!=null){
            messageListener.onSuccess(code, info);
        }
    }
    private void initView(Context context) {
        // The root is sized to the display's pixel dimensions. The WebView is built and
        // configured, which also starts the page load, before being added to it.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        rootParams.width = metrics.widthPixels;
        rootParams.height = metrics.heightPixels;
        rootParams.gravity = Gravity.CENTER;

        mWebView = new WebView(context);
        initview();
        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootParams. gravity = Gravity.CENTER;
        root.addView(mWebView, webViewParams);
        setContentView(root, rootParams);
    }

    private void initview() {
        // JavaScript and DOM storage are enabled for the page, while file access from the page and
        // from file URLs is turned off and passwords are not saved.
        WebSettings settings = mWebView.getSettings();
        settings.setSupportZoom(false);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setSavePassword(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        /**
         * 移除系统注入的可被利用的JS接口
         */
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");
        //开启dom storage api功能
        settings.setDomStorageEnabled(true);
        //添加客户端支持
        setData();
    }

    @SuppressLint("InlinedApi")
    @TargetApi(23)
    private void setAttribute(Context context) {
        // The window is stretched to match its parent, untitled and full screen. On KitKat and
        // later the status and navigation bars turn translucent, and on Lollipop and later their
        // colour is made transparent.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            if (layoutParams != null) {
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.gravity = Gravity.CENTER;
            }
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Touches outside close the dialog without a MessageListener call from this class, unlike
        // the back key handled in onKeyDown.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        window.setBackgroundDrawableResource(android.R.color.white);
        //android4.4全屏
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // 5.0全屏
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }
    @SuppressLint("JavascriptInterface")
    private void setData() {
        //设置webClient
        mWebView.setWebViewClient(new WebViewClient(){
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            public void onReceivedSslError(final WebView globalWebView, final SslErrorHandler handler, final SslError error) {
                Log.d("onReceiveSSLError: " + error);
                // Any certificate error cancels the load, so the page stays unloaded and no
                // listener method is called.
                handler.cancel();
            }

            /**
             * 重定向
             * @param view
             * @param url
             */
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("URL: " + url);

                //解析URL参数中的mod和ret
                Map<String,String> urlParams = ParseURLUtils.URLRequest(url);
                // Only URLs carrying mod are acted on. An empty ret fails with "ret is null"
                // whatever mod is. For callbackLogin or callbackGame, ret 0 gives onSuccess(0,
                // "ok") and any other ret gives onFail(0, "back fail"). Other mod values with a
                // ret are ignored.
                String mod = urlParams.get("mod");
                String ret = urlParams.get("ret");
                if(!TextUtils.isEmpty(mod)){
                    if(TextUtils.isEmpty(ret)){
                        backFail("ret is null");
                    }else{
                        if(mod.equals("callbackLogin") || mod.equals("callbackGame")){
                            if (ret.equals("0")) {
                                backOk(0,"ok");

                            } else {
                                backFail("back fail");

                            }
                        }
                    }
                }
                if(urlParams!=null){
                    for(Object key : urlParams.keySet()){
                        Log.d(urlParams.get(key).toString());
                    }
                }

                // Navigations whose hit test has no extra data or an unknown type are logged as
                // redirects, along with the current and original URLs.
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                if (TextUtils.isEmpty(hitTestResult.getExtra()) || hitTestResult.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                    Log.e("重定向: " + hitTestResult.getType() + " && EXTRA（）" + hitTestResult.getExtra() + "------");
                    Log.e("GetURL: " + view.getUrl() + "\ngetOriginalUrl()"+view.getOriginalUrl());
                }
                // Only http and https URLs are loaded into this same view; other schemes fall
                // through to the false return.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                }
                return false;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

        });
        //加载URL
        mWebView.loadUrl(url);
    }
    public void dismiss() {
        // Clearing the root detaches the WebView from the window before it is destroyed.
        if (root != null && root.getVisibility() == View.VISIBLE) {
            root.removeAllViews();
        }
        if (mWebView != null) {
            // destroyed after the page callback that may have called dismiss has returned
            final WebView webView = mWebView;
            // Clearing the field first means a second dismiss skips this block, so destroy is
            // posted at most once per dialog.
            mWebView = null;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    webView.destroy();
                }
            });
        }
        super.dismiss();
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // 监听回退按键
            case KeyEvent.KEYCODE_BACK:
                // Back dismisses first and then reports onFail(0, "cancel"); the key is still
                // passed on to the base class afterwards.
                dismiss();
                if (messageListener != null) {
                    messageListener.onFail(0,"cancel");
                }
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    protected void onStart() {
        super.onStart();
    }

    public void setMessageListener(MessageListener messageListener) {
        // Replaces any earlier listener. Set it right after construction, since the load begins in
        // the constructor and results are dropped while the listener is null.
        this.messageListener = messageListener;
    }
}
