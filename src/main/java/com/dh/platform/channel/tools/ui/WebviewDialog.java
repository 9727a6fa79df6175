/*
 * Shows a web page in a dialog using the system WebView, with an optional bottom bar for back,
 * forward, reload and close. onCreateView inflates the layout, and initview binds the bar and sets
 * up WebView settings; it then calls setData, which installs the clients and loads the inherited
 * url. After that a DHDomesticJs bridge is registered under "CDLAndroid" and given this dialog as
 * its DialogListener, so webClose can dismiss it. While pages navigate, shouldOverrideUrlLoading
 * reports an account-destruction result through backOk or backFail and routes http and https links
 * either to openedInBrowser or into the view itself.
 */
package com.dh.platform.channel.tools.ui;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dh.framework.utils.DHResourceUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.listener.DialogListener;
import com.dh.platform.channel.tools.ParseURLUtils;
import com.dh.platform.channel.tools.ui.js.DHDomesticJs;

import java.util.Map;

public class WebviewDialog extends BaseWebview implements
        View.OnClickListener ,DialogListener{

    private WebView mWebView;

    public WebviewDialog() {
    }

    private void initview(View view) {

        mWebView = view.findViewById(DHResourceUtils.getId("dh_fragment_webview", mActivity));
        view.findViewById(DHResourceUtils.getId("dh_btn_goback", mActivity)).setOnClickListener(this);
        view.findViewById(DHResourceUtils.getId("dh_btn_goforward", mActivity)).setOnClickListener(this);
        view.findViewById(DHResourceUtils.getId("dh_btn_reload", mActivity)).setOnClickListener(this);
        view.findViewById(DHResourceUtils.getId("dh_btn_back", mActivity)).setOnClickListener(this);

        Log.d( "needBottomBar:"+needBottomBar);
        // needBottomBar comes from the base class and is filled before onCreateView; false removes
        // the bar from layout entirely with GONE.
        if(!needBottomBar){


            view.findViewById(DHResourceUtils.getId("dh_webview_bottom_bar", mActivity)).setVisibility(View.GONE);

        }else{
            view.findViewById(DHResourceUtils.getId("dh_webview_bottom_bar", mActivity)).setVisibility(View.VISIBLE);

        }



        // When one setting is set more than once, the later call wins, so file-URL access set true
        // here ends up false further down.
        WebSettings webSetting = mWebView.getSettings();

        //是否支持缩放
        webSetting.setSupportZoom(false);
        // Zoom is off, JavaScript is on, nothing is cached and passwords are not saved.
        webSetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        //设置保存表单数据
        webSetting.setSaveFormData(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //缓存相关
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);//设置不缓存

        //不保存密码
        webSetting.setSavePassword(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setAllowFileAccessFromFileURLs(true);
        // 自适应屏幕
        webSetting.setLoadWithOverviewMode(true);

        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setDomStorageEnabled(true);//Enable HTML5 Local Storage
        //是否可以访问本地文件
        webSetting.setAllowFileAccess(false);
        // Run last, these calls leave every file and file-URL access switch off.
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);

        // Removes three interface names that some older system WebView versions register by
        // themselves, so only the bridge added in onCreateView stays exposed.
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");

        setData();
    }

    /**
     * Defaults to showing the bottom bar.
     */
    public static WebviewDialog newInstance(String message) {
        return newInstance(message, true);
    }

    /**
     * Stores the address and the bar flag as fragment arguments under "url" and "needBottomBar".
     */
    public static WebviewDialog newInstance(String message, boolean needBottomBar) {
        Bundle args = new Bundle();
        args.putString("url", message);
        args.putBoolean("needBottomBar", needBottomBar);
        WebviewDialog fragment = new WebviewDialog();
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

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancelling rejects every certificate error, so such pages stay blank instead of
                // loading.
                Log.d( "onReceiveSSLError: " + sslError);
                //取消会话，相当于拒绝访问
                sslErrorHandler.cancel();
            }

            // Each navigation is parsed into query parameters. For example
            // "…?mod=destroyAccountResult&ret=0" calls backOk(101, "ok"), any other non-empty ret
            // calls backFail(101, …), and an empty ret is only logged. Handling then goes on to
            // the link routing below.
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


                // The hit-test data is only logged when its extra is empty or its type is unknown;
                // it does not change the outcome.
                WebView.HitTestResult result = view.getHitTestResult();
                if (TextUtils.isEmpty(result.getExtra()) || result.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                    Log.e( "重定向: " + result.getType() + " && EXTRA（）" + result.getExtra() + "------");
                    Log.e( "GetURL: " + view.getUrl() + "\ngetOriginalUrl()" + view.getOriginalUrl());
                }

                // For http and https, openedInBrowser returning true stops the WebView from
                // loading by returning true; otherwise the URL is loaded here. Other schemes
                // return false and are left to the WebView.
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

        // Loads the url field from the base class once the clients are in place.
        mWebView.loadUrl(url);
    }


    /**
     * Exposes the object to page scripts under the given name; it is protected so subclasses can
     * add more bridges.
     */
    protected void addJS(Object mObj, String objName) {
        mWebView.addJavascriptInterface(mObj, objName);
    }

    protected void initUrlWithJs(Object mObj, String objName) {
        addJS(mObj, objName);
    }

    public interface PrivacyPolicyTipsDialogCallback {
        void onClick();

        void onCancel();
    }

    /**
     * Called through the DialogListener that DHDomesticJs receives, which lets page scripts close
     * the dialog.
     */
    @Override
    public void webClose() {
        dismissDialog();

    }

    @Override
    public void onBack() {
    }

    /**
     * These are the four bar buttons bound in initview; back and forward act on the WebView's own
     * history.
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
        View inflate = inflater.inflate(DHResourceUtils.getLayout("dh_dialog_webview", mActivity), container, false);
        setSystemUiVisibility();
        initview(inflate);

        // The bridge needs mWebView, so it is created only after initview has bound the view.
        DHDomesticJs dhDomesticJs = new DHDomesticJs(mActivity, mWebView, this);
        initUrlWithJs(dhDomesticJs, "CDLAndroid");//"CDLAndroid"为js调用java的对象名，DHDomesticJs对象为实现java的类
        return inflate;
    }
}
