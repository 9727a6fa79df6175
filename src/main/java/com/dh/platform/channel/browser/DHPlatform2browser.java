/*
 * Opens a web page for another app inside a full-screen dialog, after trading this app's cached
 * login for a token of the target app. execExtended parses a JSON request and checks the cached
 * login. It then posts an exchange request, and on a good reply builds the page address and shows
 * a WebDialog on the UI thread. The outer fields url, pathParam and isShow hold the one request in
 * flight. Each failure handled after isShow is set clears them, as does the dialog's dismiss, so a
 * new request is refused while one is pending or shown. The other union entry points only store or
 * clear the activity and callback.
 */
package com.dh.platform.channel.browser;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.WebJsBridge;
import com.dh.platform.listener.DialogListener;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.server.DHUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Eager singleton: the only instance is built when the class loads and the constructor is private,
 * so the fields below are shared by every caller of getInstance.
 */
public class DHPlatform2browser extends IDHPlatformUnion {

    /**
     * Set by every lifecycle entry point and cleared in onDestroy; execExtended never reads it and
     * uses its own activity argument instead.
     */
    private Activity mActivity;
    private IDHSDKCallback mDhsdkCallback;

    private static DHPlatform2browser mDHPlatform2browser = new DHPlatform2browser();

    private DHPlatform2browser() {

    }

    public static DHPlatform2browser getInstance() {
        return mDHPlatform2browser;
    }


    /**
     * init, login, pay, logout and exit only record the activity and callback; none of them
     * invokes the callback.
     */
    @Override
    public void init(Activity context, IDHSDKCallback callback) {
        mActivity = context;
        mDhsdkCallback = callback;
    }

    @Override
    public void login(Activity context, IDHSDKCallback callback) {
        mActivity = context;
        mDhsdkCallback = callback;
    }

    @Override
    public void pay(Activity context, DHPlatformPayInfo payInfo, IDHSDKCallback callback) {
        mActivity = context;
        mDhsdkCallback = callback;
    }

    @Override
    public void logout(Activity context, IDHSDKCallback callback) {
        mActivity = context;
        mDhsdkCallback = callback;
    }

    @Override
    public void exit(Activity context, IDHSDKCallback callback) {
        mActivity = context;
        mDhsdkCallback = callback;
    }

    @Override
    public String sdkVersion() {
        return "V1.0.0.0";
    }


    /**
     * Address and extra query text of the request in flight. They are set only after the duplicate
     * check passes and are read again inside the HTTP callback. They are cleared on failure or by
     * WebDialog.dismiss.
     */
    String url = "";
    String pathParam = "";

    @Override
    public void execExtended(final Activity activity, String param, IDHSDKCallback callback) {
        Log.d("browser into");
        String targetAppId = "";
        String reqUrl = "";
        String reqPathParam = "";
        try {
            JSONObject jsonObject = new JSONObject(param);
            // A missing "url" leaves reqUrl empty and the call returns below. A missing
            // "target_appid" throws before the key loop, so reqUrl is kept, targetAppId and
            // reqPathParam stay empty, and the request still goes out.
            reqUrl = jsonObject.getString("url");
            targetAppId = jsonObject.getString("target_appid");

            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Every other key, target_appid included, becomes an extra query pair with its
                // value URL-encoded as UTF-8; the key itself is not encoded. Example:
                // {"url":"U","target_appid":"9","lvl":"a b"} yields "&target_appid=9&lvl=a+b", in
                // whatever key order the JSONObject iterator gives.
                if (!"url".equals(key) && !"plugin_type".equals(key) && !"unionsdk_type".equals(key) && !"event_type".equals(key)) {
                    reqPathParam += ("&" + key + "=" + URLEncoder.encode(jsonObject.getString(key), "UTF-8"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(reqUrl)) {
            Log.d("browser into  url is null");
            return;
        }
        // Only one page at a time: while a request is pending or a dialog is open, new calls are
        // dropped with a log line and no callback.
        if (isShow) {
            Log.d("browser show  true");
            return;
        }
        if (activity == null) {
            Log.e("map不能为null");
            return;
        }
        // Set before the asynchronous work, so a second call arriving during the HTTP round trip
        // is already refused.
        isShow = true;
        url = reqUrl;
        pathParam = reqPathParam;
        Log.d("browser show");
        int orientation = activity.getResources().getConfiguration().orientation;
        final String orientationStr;
        // Any orientation other than portrait or landscape sends an empty value, e.g.
        // "&orientation=&accountid=...".
        if (orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            orientationStr = "portrait";
        } else if (orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            orientationStr = "landscape";
        } else {
            orientationStr = "";
        }
        //获取用户token，和targetAppId ，请求链接接口，等待返回值，等待要打开的链接
        String loginResult = CacheManager.getString("loginResult");
        String token = "";
        String accountId = "";
        final String userid;
        try {
            JSONObject jsonObject = new JSONObject(loginResult);
            // Both "token" and "accountid" must be in the cached login JSON. token is read first,
            // so if it is missing the exception skips the accountid read and the empty-account
            // branch below aborts.
            token = jsonObject.getString("token");
            accountId = jsonObject.getString("accountid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Without an account, the state set above is rolled back so a later call can try again.
        if (TextUtils.isEmpty(accountId)) {
            Log.d("browser userid: is null");
            DHUIHelper.ShowToast(activity, "账号为空，请先登陆");
            isShow = false;
            url = "";
            pathParam = "";
            return;
        }
        userid = accountId;
        Log.d("browser param token:" + token + "|userid:" + userid);
        //请求换取目标应用的token，成功后打开链接
        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
        map.put("action", "exchangetoken");
        map.put("appid", CacheManager.getString("dh_appId"));
        // userid and accountid both carry the same account id.
        map.put("userid", userid);
        map.put("accountid", accountId);
        map.put("token", token);
        map.put("target_appid", targetAppId);
        // accountId is reassigned inside the try, so it is not effectively final; the anonymous
        // callback needs this final copy.
        final String finalAccountId = accountId;
        DHHttpUtils.post(activity, DHUrl.linkedInfoUrl(activity), map, new DHHttpCallBack<String>() {
            @Override
            public void onFailure(Throwable exception, int strMsg, String msg) {
                Log.e(msg);
                DHPlatform2browser.this.isShow = false;
                url = "";
                pathParam = "";
            }


            @Override
            public void onSuccess(String t) {
                Log.d(t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int result = jsonObject.getInt("result");
                    // Only result 1 opens the page. Any other value, a missing field or unparsable
                    // JSON resets isShow and falls through to clear url and pathParam.
                    if (result == 1) {
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        String targetToken = dataJson.getString("token");
                        // Example: token "t", portrait, account "42", pathParam "&lvl=3" and url
                        // "U" give "U?token=t&orientation=portrait&accountid=42&lvl=3".
                        String dynamicParam = "token=" + URLEncoder.encode(targetToken, "UTF-8") + "&orientation=" + orientationStr + "&accountid=" + URLEncoder.encode(finalAccountId, "UTF-8") + pathParam;
                        final String pathUrl = url + "?" + dynamicParam;
                        // The dialog and its WebView are built on the UI thread, whichever thread
                        // delivers this callback. loadUrl records the page host that later link
                        // checks compare against.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WebDialog mWebDialog = new WebDialog(activity);
                                mWebDialog.show();
                                mWebDialog.loadUrl(pathUrl);
                            }
                        });
                        // The success path returns here so url and pathParam stay set while the
                        // dialog is open; WebDialog.dismiss clears them.
                        return;
                    } else {
                        DHPlatform2browser.this.isShow = false;
                    }
                } catch (JSONException e) {
                    Log.e(e.toString());
                    DHPlatform2browser.this.isShow = false;
                } catch (UnsupportedEncodingException e) {
                    DHPlatform2browser.this.isShow = false;
                    e.printStackTrace();
                }
                url = "";
                pathParam = "";
            }
        });
    }


    /**
     * Written by execExtended, the HTTP callbacks and the dialog; volatile makes each write
     * visible to reads on any other thread.
     */
    private volatile boolean isShow = false;

    @Override
    public void setGameUserInfo(Activity activity, String eventType, DHPlatformGameUserInfo gameUserInfo) {

    }

    @Override
    public void onDestroy(Activity activity) {
        mActivity = null;
        mDhsdkCallback = null;
    }

    /**
     * Non-static inner class so that dismiss can reset the outer isShow, url and pathParam; a new
     * dialog is built for each successful request.
     */
    public class WebDialog extends Dialog {

        /**
         * 显示网页的View
         */
        private WebView webView;
        private RelativeLayout root;
        private Context activity;
        /** The site of the page that the dialog was opened on, the only one that the bridge serves. */
        private String host;

        public WebDialog(Context activity) {
            // Translucent theme with no title bar, so the page covers the activity without a
            // frame.
            super(activity, android.R.style.Theme_Translucent_NoTitleBar);
            this.activity = activity;
            setAttribute(activity);
            initView(activity);
        }

        /**
         * 初始化控件
         */
        private void initView(Context activity) {
            root = new RelativeLayout(activity);
            webView = new WebView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            initWebSetting(webView);
            // The WebView alone is the content view and fills the dialog.
            setContentView(webView, params);
        }

        @SuppressLint("InlinedApi")
        @TargetApi(Build.VERSION_CODES.M)
        private void setAttribute(Context activity) {
            // Not cancelable, so the system does not close the dialog by itself. The back key is
            // handled in onKeyDown, which goes through dismiss and resets the request state.
            setCancelable(false);
            Window window = this.getWindow();
            if (window != null) {
                // Edits the window's current attributes object in place: full width and height,
                // centred.
                WindowManager.LayoutParams attributes = window.getAttributes();
                if (attributes != null) {
                    attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
                    attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                    attributes.gravity = Gravity.CENTER;
                }
            }
        }

        public void initWebSetting(WebView webView) {
            // 设置支持键盘
            webView.requestFocus();
            // 缩放比例 1
            webView.setInitialScale(100);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            WebSettings settings = webView.getSettings();
            // 如果访问的页面使用了JS就一定要设置为true
            settings.setJavaScriptEnabled(true);
            // Every load goes to the network; cached copies are not used.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            // Lets the page use localStorage and sessionStorage.
            settings.setDomStorageEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    Log.d("onPageFinished --->>> " + url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    Log.d("onPageStarted --->>> " + url);
                }

                // 加载失败
                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    String msg = "errorCode:" + errorCode + ", desc:" + description
                            + ", failingUrl:" + failingUrl;
                    Log.d("onReceiveError: " + msg);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                }

                // 点击H5中的按钮
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.d("shouldOverrideUrlLoading: " + url);
                    // 将该链接地址用当前WebView进行展示
                    if (url.contains("http")) {
                        // a page of another site gets no bridge: it opens in the browser
                        if (!TextUtils.equals(Uri.parse(url).getHost(), host)) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            return true;
                        }
                        view.loadUrl(url);
                    }
                    return false;
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    Log.d("onConsoleMessage, msg:" + consoleMessage.message()
                            + ", lineNumber: " + consoleMessage.lineNumber()
                            + ", sourceId: " + consoleMessage.sourceId());
                    return super.onConsoleMessage(consoleMessage);
                }

                @Override
                public boolean onJsAlert(WebView view, String url,
                                         String message, final JsResult result) {
                    // Returning false leaves alerts to the WebView's default handling.
                    return false;
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    Log.v("progress: " + newProgress);
                }

            });
            // 添加js调用Java的方法，JS中使用CDLAndroid对象去调用Java的方法
            webView.addJavascriptInterface(new WebJsBridge(activity, webView, new DialogListener() {
                @Override
                public void webClose() {
                    // A close requested by the page goes through dismiss, so the outer state is
                    // reset just as it is for the back key.
                    dismiss();
                }

                @Override
                public void onBack() {
                }
            }), "CDLAndroid");
        }

        /**
         * 加载网页
         *
         * @param src 网页地址
         */
        public void loadUrl(String src) {
            // host must be set before loading, because shouldOverrideUrlLoading compares each
            // link's host with it; an address with no host leaves host null.
            host = Uri.parse(src).getHost();
            webView.loadUrl(src);
        }

        @Override
        public void dismiss() {
            if (root != null && root.getVisibility() == View.VISIBLE) {
                root.removeAllViews();
            }
            // Reset here, so any route that closes the dialog, the back key or a page close, frees
            // the slot for the next request.
            isShow = false;
            url = "";
            pathParam = "";
            super.dismiss();

        }

        @Override
        protected void onStop() {
            super.onStop();
            // The WebView is destroyed once the dialog stops, so a dialog instance is not reused;
            // execExtended builds a new one each time.
            webView.destroy();
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            switch (keyCode) {
                // 返回键
                case KeyEvent.KEYCODE_BACK:
                    // Back closes the whole dialog at once rather than stepping back through the
                    // page history.
                    dismiss();
                    break;
                default:
                    break;
            }
            return super.onKeyDown(keyCode, event);
        }

        public void roundBg(View v, float raidus) {
            // Eight values, an x and a y radius for each of the four corners, all set to the same
            // radius.
            float outerRadius[] = {raidus, raidus, raidus, raidus, raidus, raidus, raidus, raidus};
            RoundRectShape rr = new DHRoundRectShape(outerRadius, null, null, raidus);
            ShapeDrawable bg = new ShapeDrawable(rr);
            v.setBackgroundDrawable(bg);
        }
    }

    static class DHRoundRectShape extends RoundRectShape {

        float mRadius = 0;

        public DHRoundRectShape(float[] outerRadii, RectF inset, float[] innerRadii, float radius) {
            super(outerRadii, inset, innerRadii);
            mRadius = radius;
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            super.draw(canvas, paint);
            // Paints a white rounded rectangle over the full shape bounds with corners of mRadius,
            // whatever colour the drawable's paint had before.
            RectF rectF = new RectF(0, 0, getWidth(), getHeight());
            RectF rect0 = new RectF(rectF);
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(rect0, mRadius, mRadius, paint);
        }
    }
}
