/*
 * Acts as a singleton platform plugin that takes a JSON request in execExtended, reads its
 * event_type and dispatches to one of several actions. These actions include policy dialogs, app
 * or web links, account deletion through a web page, email binding, network trace tasks, key-based
 * web pages, phone binding, plain HTTP requests and token-exchanged links. Each execExtended call
 * stores its activity and callback in instance fields and resets the two web-view flags. The later
 * asynchronous listeners (destroySuccess, destroyFail, execCallback, showWebviewByKey,
 * openWebview) read this shared state, so a newer call redirects results that an older,
 * still-pending one would deliver. Results go back through IDHSDKCallback with 0 for success and 1
 * for failure.
 */
package com.dh.platform.channel.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.InitManager;
import com.dh.framework.utils.DHAPPUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.channel.tools.binding.DHBindingPhone;
import com.dh.platform.channel.tools.task.MTRTask;
import com.dh.platform.channel.tools.ui.DHWebviewDialog;
import com.dh.platform.channel.tools.ui.EmailBandDialog;
import com.dh.platform.channel.tools.ui.VNIdcardDialog;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.utils.DHPlatformHelper;
import com.dh.platform.utils.WebLinkHelper;
import com.dh.platform.widget.splash.UserAgreedUtils;
import com.dh.plugin.UnifiedFieldMapper;
import com.dh.server.DHUrl;
import com.dh.traceping.tools.task.TaskPriority;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance exists (see instance below), so every caller shares the activity, callback and
 * flag fields.
 */
public class DHPlatform2tools extends IDHPlatformUnion {

    /**
     * Activity from the latest execExtended call, used later by the web, browser and logout paths.
     */
    private Activity mActivity;
    /**
     * Callback from the latest execExtended call; listeners that finish later report here, not to
     * the callback of the call that started them.
     */
    private IDHSDKCallback mDhsdkCallback;

    static {
        // Registers an observer with NOW_INIT when the class loads; its init body is empty, so the
        // registration itself is the only effect.
        InitManager.registerObserver(new CacheManager.Observer() {
            @Override
            public int initType() {
                return InitManager.NOW_INIT;
            }

            @Override
            public void init(Context context) {

            }
        });
    }

    /**
     * Set only from onCoreInitFinished, so a call to initX5 before that callback fires runs the
     * QbSdk setup again.
     */
    private static boolean x5inited = false;
    /**
     * Set whenever the QbSdk class is on the class path, even if initialisation has not finished.
     */
    private static boolean canUseX5 = false;

    /**
     * Does nothing when the QbSdk class is absent, so the X5 setup is optional at run time.
     */
    public static void initX5(Context context) {

        if (isPresent("com.tencent.smtt.sdk.QbSdk")) {
            canUseX5 = true;
            if (!x5inited) {
                Log.d("init x5 webview");
                // Allows the X5 core to download over non-Wi-Fi networks and passes the
                // class-loader settings before initX5Environment, which is the call that uses
                // them.
                QbSdk.setDownloadWithoutWifi(true);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("use_speedy_classloader", true);
                map.put("use_dexloader_service", true);
                QbSdk.initTbsSettings(map);
                QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {

                    @Override
                    public void onViewInitFinished(boolean isX5Core) {
                        Log.d("onViewInitFinished isx5:" + isX5Core);
                    }

                    @Override
                    public void onCoreInitFinished() {

                        // Marks initialisation done only once the core is ready, not when the view
                        // init reports, so onViewInitFinished alone leaves the guard open.
                        x5inited = true;
                        Log.d("onCoreInitFinished");
                    }
                });
            }
        }
    }

    /**
     * Probes by loading the class through the thread's context class loader; a missing class gives
     * false instead of an exception.
     */
    public static boolean isPresent(String className) {
        try {
            Thread.currentThread().getContextClassLoader().loadClass(className);
            return true;
        } catch (ClassNotFoundException ignore) {
            return false;
        }
    }

    /**
     * Reset to false by each execExtended call, then turned on by the request's useX5Webview flag
     * or by the questionnaire key; openWebview reads it.
     */
    private boolean useX5Webview = false;

    /**
     * Created eagerly when the class loads; the private constructor keeps getInstance the only way
     * to reach it.
     */
    private static DHPlatform2tools instance = new DHPlatform2tools();

    private DHPlatform2tools() {

    }

    @Override
    public String sdkVersion() {
        return "1.0.9";
    }


    public static DHPlatform2tools getInstance() {
        return instance;
    }


    /**
     * Runs after the server confirms deletion: it logs the event, stores destroyedAccount = "true"
     * in the cache, then logs the user out before reporting.
     */
    private void destroySuccess() {
        DHLogger.d("000000::SDK_CLIENT_ACCOUNT_CANCELLATION", "401", DHLogJson.Json().log("destroyAccount success").toJson());
        CacheManager.put("destroyedAccount", "true");

        // The caller learns the result only after logout finishes; a logout result of code 4 with
        // 0 is reported as code 4, 0 with the text "destroyAccount success", and any other result
        // is passed through unchanged.
        DHSDKHelper.getInstance().getPlatform().logout(mActivity, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int resultCode, int result, String msg) {
                Log.d("destroySuccess callback:" + resultCode + "," + result + "," + msg);
                if (mDhsdkCallback != null) {
                    if (resultCode == 4 && result == 0) {
                        mDhsdkCallback.onDHSDKResult(4, 0, "destroyAccount success");
                    } else {
                        mDhsdkCallback.onDHSDKResult(resultCode, result, msg);
                    }
                } else {
                    Log.d("mDhsdkCallback is null");
                }
            }
        });

    }

    /**
     * Reports deletion failure as code 4 with result 1 and the given message; when no callback is
     * stored only the log entry is written.
     */
    private void destroyFail(String msg) {
        DHLogger.e("000000::SDK_CLIENT_ACCOUNT_CANCELLATION", "401", DHLogJson.Json().log("destroyAccount fail").toJson());
        if (mDhsdkCallback != null) {
            mDhsdkCallback.onDHSDKResult(4, 1, msg);
        }
    }

    @Override
    public void execExtended(final Activity activity, String paramStr, final IDHSDKCallback dhsdkCallback) {
        // The state is replaced before parsing, so even a failed request clears the previous
        // call's flags and callback.
        mActivity = activity;
        mDhsdkCallback = dhsdkCallback;
        useX5Webview = false;
        useSystemBrowser = false;
        Log.d("execExtended:" + paramStr);
        try {

            final JSONObject jsonObject = new JSONObject(paramStr);

            final String event_type = jsonObject.optString("event_type");
            final String eventKey = jsonObject.optString("event_key");
            final String jsonstring = jsonObject.optString("jsonstring");
            JSONObject paramObj = null;
            // jsonstring is optional; without it paramObj stays null, and each case handles that
            // differently.
            if (!TextUtils.isEmpty(jsonstring)) {

                paramObj = new JSONObject(jsonstring);
                // The two display flags are taken out of paramObj so they are not forwarded;
                // jsonstring itself keeps them, and cases that pass jsonstring still send them on.
                if (paramObj.has("useX5Webview")) {
                    useX5Webview = paramObj.optBoolean("useX5Webview", false);
                    paramObj.remove("useX5Webview");
                }
                if (paramObj.has("useSystemBrowser")) {
                    useSystemBrowser = paramObj.optBoolean("useSystemBrowser", false);
                    paramObj.remove("useSystemBrowser");
                }


            }


            if (!TextUtils.isEmpty(event_type)) {
                Log.d("event_type:" + event_type);
                switch (event_type) {

                    // The three policy events show the link dialog at fixed indexes 0, 1 and 2 in
                    // that order.
                    case "showUserAgreement":

                        UserAgreedUtils.getInstance(activity).showLinkDialogByIndex(0);
                        break;
                    case "showPrivacyPolicy":
                        UserAgreedUtils.getInstance(activity).showLinkDialogByIndex(1);
                        break;
                    case "showChildrenPrivacyPolicy":
                        UserAgreedUtils.getInstance(activity).showLinkDialogByIndex(2);
                        break;
                    // Uses the same path as showWebviewByKey with the fixed key
                    // personalInformation, so event_key is only logged here.
                    case "showPersonalInformation": {
                        Log.d("event_key: " + eventKey);

                        showWebviewByKey("personalInformation", event_type, jsonstring);

                    }
                    break;
                    case "showPolicyDialogByKey": {

                        UserAgreedUtils.getInstance(activity).showLinkDialogByKey(eventKey);

                    }
                    break;
                    case "jumpOtherApp": {
                        Log.d("event_key:" + eventKey);
                        // A value with a scheme separator, such as a custom-scheme deep link, is
                        // started as an activity; any other value is opened as a link.
                        if (eventKey.contains("://")) {
                            WebLinkHelper.startActivityForUrl(activity, eventKey);
                        } else {
                            WebLinkHelper.openLink(activity, eventKey);
                        }
                    }
                    break;
                    // Deletion needs the stored last-login record; a missing or unparsable record
                    // fails at once with "login info not found".
                    case "destroyAccount": {
                        DHPlatformLoginResult loginResult = null;
                        String loginInfo = DHPlatformHelper.getLastLoginInfo(activity);
                        Gson gson = new Gson();
                        try {
                            loginResult = gson.fromJson(loginInfo, DHPlatformLoginResult.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (loginResult == null) {
                            destroyFail("login info not found");
                            // Leaves the switch without opening the web page.
                            break;
                        }
                        // Each parameter is appended as "&name=value" straight after the queried
                        // base value, without URL encoding, so account names or tokens with
                        // reserved characters go in as they are.
                        String loginHost = DHUrl.queryUrl(activity, "unregisturl", null);
                        StringBuilder builder = new StringBuilder();
                        builder.append(loginHost);
                        builder.append("&appid=" + CacheManager.getString("dh_appId"));
                        builder.append("&channel_id=" + CacheManager.getString("dh_channelId"));
                        builder.append("&package_name=" + activity.getPackageName());
                        builder.append("&userid=" + loginResult.accountid);
                        builder.append("&username=" + loginResult.account);
                        builder.append("&isLandScape=" + CacheManager.getString("isLandScape"));
                        builder.append("&token=" + loginResult.token);
                        // Builds language and country from the default locale; for a device set to
                        // en_US this yields "en-US".
                        builder.append("&dev_language=" + Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());

                        String url = DHPlatformHelper.addChannelInfoToUrl(builder.toString());
                        Log.d("url:" + url);

                        final WebDialog dialog = new WebDialog(activity, url);
                        // The page's message decides the outcome: result 0 goes through
                        // destroySuccess (logout, then report), any other result through
                        // destroyFail.
                        dialog.setMessageListener(new MessageListener() {

                            @Override
                            public void onSuccess(int result, String msg) {
                                dialog.dismiss();
                                if (result == 0) {
                                    destroySuccess();
                                } else {
                                    destroyFail(msg);
                                }
                            }

                            @Override
                            public void onFail(int code, String msg) {
                                dialog.dismiss();
                                // A page failure is reported to the callback given to this call,
                                // code 4 with result 1.
                                dhsdkCallback.onDHSDKResult(4, 1, msg);
                            }
                        });

                        dialog.show();
                    }
                    break;

                    // With an email in jsonstring, the address is posted directly without showing
                    // the dialog; without one, the dialog is shown so the user can enter it.
                    case "sendemail": {

                        Log.d("event_key: " + eventKey);

                        final EmailBandDialog dialog = EmailBandDialog.newInstance("");
                        String email = paramObj != null ? paramObj.optString("email") : "";
                        // The value sent alongside the email is read from the nickname field.
                        String phone = paramObj != null ? paramObj.optString("nickname", "") : "";

                        if (!TextUtils.isEmpty(email)) {
                            dialog.setActivity(activity);
                            dialog.postEmail(email, phone, new MessageListener() {

                                @Override
                                public void onSuccess(int error_code, String msg) {
                                    // A dialog code of 1 means success and is reported as result
                                    // 0; only then is the dialog closed, so on failure it stays
                                    // open for another attempt.
                                    if (error_code == 1) {
                                        execCallback(event_type, 0, msg);
                                        dialog.dismissDialog();
                                    } else {
                                        execCallback(event_type, 1, msg);
                                    }
                                }

                                @Override
                                public void onFail(int error_code, String msg) {
                                    execCallback(event_type, 1, msg);
                                }
                            });
                        } else {
                            // The same code mapping applies when the user enters the email in the
                            // shown dialog.
                            dialog.setMessageListener(new MessageListener() {

                                @Override
                                public void onSuccess(int error_code, String msg) {
                                    if (error_code == 1) {
                                        execCallback(event_type, 0, msg);
                                        dialog.dismissDialog();
                                    } else {
                                        execCallback(event_type, 1, msg);
                                    }
                                }

                                @Override
                                public void onFail(int error_code, String msg) {
                                    execCallback(event_type, 1, msg);
                                }
                            });

                            dialog.showDialog(activity, "sendemail");
                        }


                    }
                    break;
                    // For each listed channel that can be created, the request is re-sent through
                    // DHSDKHelper.exec with plugin_type and unionsdk_type added to the outer
                    // request JSON; channels that cannot be created are skipped silently.
                    case "forceUpdateGame":

                        String[] channels = new String[]{"taptap3"};

                        for (String channel : channels) {

                            if (DHPlatformHelper.createChannelPlatform(channel) == null) {
                                Log.d("Not found channel=" + channel);
                                continue;
                            }

                            jsonObject.put("plugin_type", channel);
                            jsonObject.put("unionsdk_type", "platform");
                            Log.d("ForceUpdateGame: channel=" + channel);

                            DHSDKHelper.getInstance().exec(activity, jsonObject.toString(), new IDHSDKCallback() {

                                @Override
                                public void onDHSDKResult(int resultCode, int result, String msg) {

                                    // Only results with code 106 are forwarded, as code 99 with
                                    // result 0 when the channel reports 0 and 1 otherwise; other
                                    // codes from the channel are dropped.
                                    if (resultCode == 106) {
                                        mDhsdkCallback.onDHSDKResult(99, (result == 0) ? 0 : 1, msg);
                                    }

                                }
                            });

                        }

                        break;
                    // Reads the task settings after the MTR_INFO field mapping has been run on the
                    // same object; priority defaults to 1 and time to 30.
                    case "mtr": {

                        JSONObject json = paramObj;
                        UnifiedFieldMapper.convertInfoJson("MTR_INFO", paramObj);
                        String appid = json.optString("appid", "");
                        String areaid = json.optString("areaid", "");
                        String uid = json.optString("uid", "");
                        String host = json.optString("host");
                        int priority = json.optInt("priority", 1);
                        int time = json.optInt("time", 30);

                        MTRTask task = new MTRTask(activity, appid, areaid, uid, host, time);

                        // Priority 1 maps to DEFAULT and any other value to LOW, so priority 2 or
                        // 0 both queue the task as LOW.
                        task.setPriority(priority == 1 ? TaskPriority.DEFAULT : TaskPriority.LOW).enqueue();
                    }
                    break;
                    // event_key names the page to load; jsonstring is passed unparsed, so it still
                    // contains the two display flags.
                    case "showWebviewByKey": {
                        Log.d("event_key: " + eventKey);
                        Log.d("jsonstring: " + jsonstring);

                        showWebviewByKey(eventKey, event_type, jsonstring);
                    }
                    break;
                    case "bindUserPhone": {
                        // Without jsonstring the binding helpers get an empty object instead of
                        // null.
                        if (paramObj == null) {

                            paramObj = new JSONObject();
                        }

                        Log.d("event_key: " + eventKey);
                        switch (eventKey) {

                            case "bind":
                                DHBindingPhone.bind(activity, paramObj, dhsdkCallback);
                                break;
                            case "bindSecurity":
                                DHBindingPhone.bindSafe(activity, paramObj, dhsdkCallback);
                                break;
                            case "send":
                                DHBindingPhone.send(activity, paramObj, dhsdkCallback);
                                break;
                            case "querySecurity":
                                DHBindingPhone.querySafe(activity, paramObj, dhsdkCallback);
                                break;
                            case "query":
                                DHBindingPhone.query(activity, paramObj, dhsdkCallback);
                                break;
                            case "delegate":
                                DHBindingPhone.delegate(activity, paramObj, dhsdkCallback);
                                break;
                            default:
                                // An event_key outside the six known actions is answered with the
                                // binding request code and result 1.
                                dhsdkCallback.onDHSDKResult(DHBindingPhone.REQ_BIND_PHONE, 1, "找不到目标事件");
                                break;
                        }

                    }
                    break;
                    case "exchanUrlGetoken": {
                        WebLinkHelper.openLinkWithToken(activity, jsonstring, new WebLinkHelper.LinkCallback() {
                            @Override
                            public void onSuccess(int errorCode, String url) {
                                // openLinkWithToken reports success with errorCode 1, which is reported
                                // as result 0.
                                if (errorCode == 1) {
                                    execCallback(event_type, 0, url);
                                } else {
                                    execCallback(event_type, 1, url);
                                }
                            }

                            @Override
                            public void onFail(String msg) {
                                execCallback(event_type, 1, msg);
                            }
                        });
                    }
                    break;
                    // Without jsonstring the call returns after logging, and no callback is made.
                    case "httpRequest": {
                        String url = "";
                        if (paramObj == null) {
                            Log.e("游戏传参有误：" + jsonstring);
                            return;
                        } else {
                            if (paramObj.has("url")) {
                                url = paramObj.getString("url");
                            }
                        }

                        // The map stays null when paramJsonObject is missing or empty; otherwise
                        // every value is turned into text with String.valueOf, so 5 becomes "5"
                        // and a nested object becomes its JSON text.
                        ConcurrentHashMap<String, String> map = null;
                        if (paramObj.has("paramJsonObject")) {
                            JSONObject paramJsonObject = paramObj.getJSONObject("paramJsonObject");

                            Iterator<String> keys = paramJsonObject.keys();

                            while (keys.hasNext()) {

                                String key = keys.next();
                                Object value = paramJsonObject.get(key);

                                if (map == null) {
                                    map = new ConcurrentHashMap<>();
                                }

                                map.put(key, String.valueOf(value));
                            }
                        }

                        // Both outcomes report code 125: result 0 with the response body, or 1
                        // with the error message.
                        DHHttpCallBack callBack = new DHHttpCallBack<String>() {
                            @Override
                            public void onSuccess(String result) {
                                dhsdkCallback.onDHSDKResult(125, 0, result);
                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                dhsdkCallback.onDHSDKResult(125, 1, strMsg);
                            }
                        };
                        // An event_key other than get, postForm or postJson sends no request and
                        // gets no callback.
                        switch (eventKey) {
                            case "get":
                                DHHttpUtils.get(activity, url, map, callBack);
                                break;
                            case "postForm":
                                DHHttpUtils.post(activity, url, map, callBack);
                                break;
                            case "postJson":
                                DHHttpUtils.postJson(activity, url, map, callBack);
                                break;
                        }
                    }
                    break;
                    case "browser": {
                        // The link is built from paramObj with the display flags removed;
                        // orientation is read from a fresh parse of the original jsonstring.
                        WebLinkHelper.openLinkWithToken(activity, paramObj.toString(), new WebLinkHelper.LinkCallback() {

                            @Override
                            public void onSuccess(int errorCode, String url) {
                                // Code 1 means the link was built; the page then always opens in
                                // the bottom-bar web view, and other codes are reported as
                                // failures with the returned text.
                                if (errorCode == 1) {
                                    Log.d(url);
                                    JSONObject json = null;
                                    if (!TextUtils.isEmpty(jsonstring)) {
                                        try {
                                            json = new JSONObject(jsonstring);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    boolean isLand = getIsLandScapeFromGameParam(json);
                                    ShowWebViewBean webViewBean = new ShowWebViewBean.ShowWebviewBeanBuilder(url, true, isLand).build();
                                    openWebview(webViewBean);
                                } else {
                                    execCallback(event_type, 1, url);
                                }
                            }

                            @Override
                            public void onFail(String msg) {
                                execCallback(event_type, 1, msg);
                            }
                        });
                    }
                    break;

                }
            } else {

                Log.d("event_type is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the self-service page address from the loginHost URL by appending a fixed path.
     */
    private String getUrl() {
        String loginHost = DHUrl.queryUrl(mActivity, "loginHost", null);
        String url = loginHost + "/selfServiceQuery/index.html";
        Log.d(url);

        return url;
    }

    @Override
    public void pay(Activity activity, DHPlatformPayInfo payInfo, IDHSDKCallback dhsdkCallback) {

    }

    /**
     * Outside China the ID-card dialog is shown, and its code 1 is reported as code 22, result 0;
     * any other code, or a failure, gives code 22, result 1. The dialog closes in both cases. In
     * China the anti-addiction helper handles the request.
     */
    @Override
    public void realNameAuth(Activity activity, final IDHSDKCallback dhsdkCallback) {

        if (!DHAPPUtils.isChina(activity)) {

            final VNIdcardDialog dialog = VNIdcardDialog.newInstance("xxx");
            dialog.setMessageListener(new MessageListener() {

                @Override
                public void onSuccess(int error_code, String msg) {

                    if (error_code == 1) {
                        dhsdkCallback.onDHSDKResult(22, 0, msg);
                    } else {
                        dhsdkCallback.onDHSDKResult(22, 1, msg);
                    }
                    dialog.dismissDialog();
                }

                @Override
                public void onFail(int error_code, String msg) {
                    dhsdkCallback.onDHSDKResult(22, 1, msg);
                    dialog.dismissDialog();
                }

            });
            dialog.showDialog(activity, "11");

        } else {

            DHAntiAddictHelper.getInstance().realNameAuth(activity, dhsdkCallback);
        }

    }

    /**
     * Reset by each execExtended call and set from jsonstring's useSystemBrowser flag; when true,
     * key-based pages open outside the app.
     */
    private boolean useSystemBrowser = false;


    /**
     * Maps the key to a field-mapping set (UF_INFO for personalInformation and serviceCenter,
     * AQ_INFO for questionnaire, none otherwise). It takes the bar and button settings for the
     * key, then loads the link and opens it. An empty jsonstring throws in the JSONObject
     * constructor and is reported as the "json异常" failure.
     */
    private void showWebviewByKey(String key, String event_type, String jsonstring) {

        try {
            JSONObject paramJson = new JSONObject(jsonstring);
            String jsonConver = null;
            switch (key) {
                case "personalInformation":
                    jsonConver = "UF_INFO";
                    break;
                case "serviceCenter":
                    jsonConver = "UF_INFO";
                    break;
                case "questionnaire":
                    jsonConver = "AQ_INFO";
                    break;
            }
            if (jsonConver != null) {
                UnifiedFieldMapper.convertInfoJson(jsonConver, paramJson);
            }
            // The questionnaire always uses the X5 view when the QbSdk class is present, whatever
            // the request's flag says.
            if (key.equals("questionnaire") && isPresent("com.tencent.smtt.sdk.QbSdk")) {
                useX5Webview = true;
            }
            final boolean needBottomBar = WebLinkHelper.needBottomBar(key);
            final boolean showRefreshBtn = WebLinkHelper.showRefreshButton(key);
            final boolean showBackFowardBtn = WebLinkHelper.showBackForwardButton(key);
            // The callback runs later, so it gets a final reference to the parsed parameters for
            // the orientation lookup.
            final JSONObject finalParamJson = paramJson;
            WebLinkHelper.loadWebLink(mActivity, key, finalParamJson.toString(), new WebLinkHelper.LinkCallback() {
                @Override
                public void onSuccess(int errorCode, String url) {
                    // Code 1 means a link was built; channel information is added to it before it
                    // is opened.
                    if (errorCode == 1) {
                        String rUrl = DHPlatformHelper.addChannelInfoToUrl(url);
                        Log.d("url:" + rUrl);
                        if (useSystemBrowser) {
                            openSystemBrowser(rUrl);
                        } else {
                            boolean isLand = getIsLandScapeFromGameParam(finalParamJson);
                            ShowWebViewBean webViewBean = new ShowWebViewBean.ShowWebviewBeanBuilder(rUrl, needBottomBar, isLand)
                                    .showBackFowardBtn(showBackFowardBtn)
                                    .setListener(new MessageListener() {
                                        @Override
                                        public void onFail(int errorCode, String message) {
                                            // A page failure is reported as code 4, result 1, the
                                            // same code the deletion results use.
                                            if (mDhsdkCallback != null) {
                                                mDhsdkCallback.onDHSDKResult(4, 1, message);
                                            }
                                        }

                                        @Override
                                        public void onSuccess(int errorCode, String message) {
                                            // A page message of 0 or 101 follows the account
                                            // deletion success path (logout, then report); any
                                            // other value is reported through destroyFail.
                                            if (errorCode == 0 || errorCode == 101) { //成功
                                                destroySuccess();
                                            } else {
                                                destroyFail(message);
                                            }
                                        }
                                    })
                                    .showRrefreshBtn(showRefreshBtn)
                                    .build();

                            openWebview(webViewBean);
                        }
                    } else {
                        execCallback(event_type, 1, url);
                    }
                }

                @Override
                public void onFail(String msg) {
                    execCallback(event_type, 1, msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            execCallback(event_type, 1, "json异常");
        }
    }

    /**
     * Only a URL starting with "http" (which also covers "https") is handed to the system view
     * intent; anything else shows a toast and opens nothing.
     */
    private void openSystemBrowser(String url) {
        if (url.startsWith("http")) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            mActivity.startActivity(intent);
        } else {
            DHUIHelper.ShowToast(mActivity, "URL异常");
        }

    }

    /**
     * Both branches show the same dialog; the only difference is the X5 flag on the bean, which is
     * set only when useX5Webview is on and the QbSdk class can be loaded.
     */
    public void openWebview(ShowWebViewBean bean) {
        Log.d("openWebview: " + bean.getUrl());

        if (useX5Webview && isPresent("com.tencent.smtt.sdk.QbSdk")) {
            bean.setUseX5webview(true);
            DHWebviewDialog.show(mActivity, bean);
        } else {
            bean.setUseX5webview(false);
            DHWebviewDialog.show(mActivity, bean);
        }
    }

    /**
     * Reports as code 99 with a JSON body such as {"event_type":"sendemail","data":msg}; when
     * unified field names are enabled the first key is "methodName" instead.
     */
    private void execCallback(String event_type, int errorCode, String msg) {
        final JSONObject jsonObject = new JSONObject();

        try {

            String paramName = UnifiedFieldMapper.unifiedFieldEnabled ? "methodName" : "event_type";
            jsonObject.put(paramName, event_type);
            jsonObject.put("data", msg);
            if (mDhsdkCallback != null) {
                mDhsdkCallback.onDHSDKResult(99, errorCode, jsonObject.toString());
            } else {
                Log.d("mDhsdkCallback is null");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts from the cached isLandScape value, where only the text "true" counts. A request field
     * isLandscape overrides it, and only "1" means landscape. For example, cached "true" with a
     * field of "0", or of boolean true (read as "true"), gives false.
     */
    private boolean getIsLandScapeFromGameParam(JSONObject jsonObject) {
        boolean isLand = false;

        try {

            isLand = "true".equals(CacheManager.getString("isLandScape"));

            if (jsonObject != null && jsonObject.has("isLandscape")) {
                isLand = jsonObject.optString("isLandscape", "0").equals("1");
            }
        } catch (Exception e) {
            android.util.Log.e("DHPlatform2tools", "getIsLandScapeFromGameParam except:" + e.toString());
        }
        return isLand;
    }
}
