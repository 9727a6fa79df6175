/*
 * Exposes SDK configuration, login state and page controls to a web page's JavaScript through
 * @JavascriptInterface methods, and lets native code load URLs into the WebView it holds. Reads go
 * through the DHPlatform and DHFramework singletons. bindAccountResult writes the shared login
 * result object and saves it as JSON. onBack and webClose are passed to the optional
 * DialogListener on the UI thread, and logout closes the page before handing over to the channel
 * platform.
 */
package com.dh.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.listener.DialogListener;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.utils.DHPlatformHelper;

import java.util.HashMap;

public class WebJsBridge
{

    // bridge version
    public final static String VERSION            = "2.2.0";
    /**
     * The name that toString returns to JavaScript callers.
     */
    public final static String JS_NAME            = "CDLAndroid";
    protected           Context         mContext;
    protected           WebView         mWebView;
    protected           DialogListener  mWebInteraction;

    public WebJsBridge(@NonNull Context context)
    {
        this(context, null, null);
    }

    public WebJsBridge(@NonNull Context context, WebView webView)
    {
        this(context, webView, null);
    }

    public WebJsBridge(@NonNull Context context, DialogListener interaction)
    {
        this(context, null, interaction);
    }

    /**
     * The WebView and the listener may be null; webViewLoad, onBack and webClose then do nothing.
     * The context must not be null, since every bridge call reads from it.
     */
    public WebJsBridge(@NonNull Context context, WebView webView, DialogListener interaction)
    {
        mContext        = context;
        mWebView        = webView;
        mWebInteraction = interaction;
    }

    private String getJSCallback(String fcName, String data)
    {
        // Builds a javascript: URL that calls a page function with one string argument: fcName "f"
        // and data "x" give "javascript:f('x')".
        return "javascript:" + fcName + "('" + data + "')";
    }

    private String getJSDefaultCallback(String data)
    {
        // Targets the page function onDHSDKResult.
        return getJSCallback("onDHSDKResult", data);
    }

    // sdk version, 对外接口为 getSDKVersion
    @JavascriptInterface
    public String getSDKVersion()
    {
        return VERSION;
    }

    @Override
    @JavascriptInterface
    public String toString()
    {
        return JS_NAME;
    }

    // "d" 为 debug, 其它按 error 处理
    @JavascriptInterface
    public void log2(String tag, String level, String content)
    {
        // Only "d" logs at debug level; null or any other value logs as an error.
        if ("d".equals(level))
        {
            DHLogger.d(tag, "401", DHLogJson.Json().log(content).toJson());
        }
        else
        {
            DHLogger.e(tag, "401", DHLogJson.Json().log(content).toJson());
        }
    }

    @JavascriptInterface
    public String getAppConfig()
    {
        // Values come from the framework config Bundle for this context.
        Bundle        data = DHFramework.getInstance().getConf(mContext).DATA;
        HashMap<String, String> map  = new HashMap<>();

        // The int app id is turned into a string, because the map holds only strings.
        map.put("appid", data.getInt("dh_appId") + "");

        map.put("mobileinfo", DHDeviceUtils.getDeviceMD5(mContext));
        map.put("language", DHUIHelper.getSDKLanguage(mContext));

        // Defaults to "true" when the config has no dh_center_logout entry.
        map.put("showLogout", data.getBoolean("dh_center_logout",true) + "");

        String s = DHJsonUtils.toJson(map);
        Log.d("getAppConfig:" + s);
        return s;
    }

    @JavascriptInterface
    public String getAllHeader()
    {
        return DHAndroidUtils.allHeader(mContext);
    }

    @JavascriptInterface
    public boolean isSignin()
    {
        // Reads the live SDK config, so each call reflects the current login state.
        return DHPlatform.getInstance().getSDKCfg().isLogin();
    }

    // 登录信息
    @JavascriptInterface
    public String findSigninInfo()
    {
        // Serializes the shared login result object as it stands now, including fields set by
        // bindAccountResult.
        String s = DHJsonUtils.toJson(DHPlatform.getInstance().getSDKCfg().getLoginResult());
        Log.d("findSigninInfo");
        return s;
    }

    @JavascriptInterface
    @Deprecated
    public boolean bindAccountResult(String account, String accountid, String guestid, String mobileinfo, String token,
                                     String logintype, String sign, String memo, String accountview, String timestamp)
    {
        // Older ten-argument form; passes an empty region and an empty userinfo.
        return bindAccountResult(
                account,
                accountid,
                guestid,
                mobileinfo,
                token,
                logintype,
                sign,
                memo,
                accountview,
                timestamp,
                "");
    }


    @JavascriptInterface
    @Deprecated
    public boolean bindAccountResult(String account, String accountid, String guestid, String mobileinfo, String token,
                                     String logintype, String sign, String memo, String accountview, String timestamp, String region)
    {
        // Older eleven-argument form; passes an empty userinfo.
        return bindAccountResult(
                account,
                accountid,
                guestid,
                mobileinfo,
                token,
                logintype,
                sign,
                memo,
                accountview,
                timestamp,
                region,
                "");
    }

    /**
     * 保存登录接口帐号信息
     */
    @JavascriptInterface
    public boolean bindAccountResult(String account, String accountid, String guestid, String mobileinfo, String token,
                                     String logintype, String sign, String memo, String accountview, String timestamp, String region, String userinfo)
    {

        Log.d("account:" + account + ", accountid:" + accountid + ", accoutview:" + accountview);

        // Changes the shared login result object in place, so later isSignin and findSigninInfo
        // calls see the new values before and after saving.
        DHPlatformLoginResult result = DHPlatform.getInstance().getSDKCfg().getLoginResult();

        result.account = account;
        result.accountid = accountid;
        result.guestid = guestid;
        result.mobileinfo = mobileinfo;
        result.token = token;
        result.logintype = logintype;
        result.memo = memo;
        result.sign = sign;
        result.accountview = accountview;
        result.timestamp = timestamp;
        result.region = region;
        result.userinfo = userinfo;

        String json = DHJsonUtils.toJson(result);
        Log.d("bindAccountResult");
        // Saves the whole serialized result, so every field is replaced, and any parameter the
        // page leaves out is stored as null.
        DHPlatformHelper.saveLoginInfo(mContext, json);

        // Always returns true; whether the save worked is not reported.
        return true;
    }

    @JavascriptInterface
    public String runTool(String footer)
    {
        // Hands the page's footer string to DHAndroidUtils.tool and returns its result as is.
        return DHAndroidUtils.tool(mContext, footer);
    }

    @JavascriptInterface
    public void logout()
    {
        Log.d("logout");

        // The channel comes from the dh_channelName config value; if no platform or no activity is
        // found, the call does nothing.
        IDHPlatformUnion union = DHPlatformHelper.createChannelPlatform(
                DHFramework.getInstance().getConf(mContext).DATA.getString("dh_channelName"));
        if (union != null)
        {
            Activity activity = union.getActivity();
            if (activity != null)
            {
                // The page is closed first; webClose only posts its work to the UI thread, so it
                // can finish after the logout call has started.
                webClose();
                union.logout(activity, union.getDHSDKCallback());
            }
        }
    }

    @JavascriptInterface
    public void onBack()
    {
        Log.d("onBack");
        // JavaScript bridge calls arrive off the UI thread, so the listener is called through
        // runOnUiThread; a context that is not an Activity makes this do nothing.
        if (null != mWebInteraction && mContext instanceof Activity)
        {
            ((Activity)mContext).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mWebInteraction.onBack();
                }
            });
        }
    }

    @JavascriptInterface
    public void webClose()
    {
        Log.d("webClose");
        // Uses the same rules as onBack: it needs both a listener and an Activity context.
        if (null != mWebInteraction && mContext instanceof Activity)
        {
            ((Activity)mContext).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mWebInteraction.webClose();
                }
            });
        }
    }

    @JavascriptInterface
    public boolean openEmail()
    {
        try
        {
            // Opens the default email app as a main entry point; the intent carries no address or
            // message.
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_APP_EMAIL);
            mContext.startActivity(i);
        }
        catch (Exception e)
        {
            // Any failure, such as having no email app, is logged and reported to the page as
            // false.
            Log.v(e.getLocalizedMessage());
            return false;
        }
        return true;
    }

    /**
     * WebView 加载URL，检测网络状态
     * @param strUrl url
     */
    public void webViewLoad(String strUrl)
    {
        try
        {
            // Loads only when showNetFailed returns false and a WebView was given; otherwise the
            // URL is dropped without notice.
            if (!DHUIHelper.showNetFailed(mContext) && mWebView != null) mWebView.loadUrl(strUrl);
        }
        catch (Exception e)
        {
            // Errors are wrapped and logged, never thrown to the caller.
            new DHException(e).log();
        }
    }

}
