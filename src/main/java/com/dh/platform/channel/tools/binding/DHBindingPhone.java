/*
 * Drives phone binding for the signed-in account: sending an SMS code, binding a phone (or its
 * monthly variant), querying the bound phone, a "safe phone" bind and query, opening a binding
 * dialog, and running a captcha check. The network methods follow one pattern: take token and
 * accountid from jsonData or the platform login result, build a form map with action, appid and
 * optional connectrole, POST it to the endpoint from getAjaxUrl, then map the server's numeric
 * resultCode to a "success" string. Each reports once through IDHSDKCallback with its request
 * code, 0 for a parsed server answer or 1 for a local, network or parse failure. querySafe answers
 * from cached login user info with no request.
 */
package com.dh.platform.channel.tools.binding;

import android.app.Activity;
import android.content.Context;

import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.LoginUpdate;
import com.dh.server.DHUrl;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DHBindingPhone {
    /**
     * Request codes passed as the first argument of onDHSDKResult, so a caller can tell which
     * operation answered. They are public static and not final, so any code can reassign them and
     * change what later callbacks report.
     */
    public static int REQ_SEND_SMS            = 102;
    public static int REQ_BIND_PHONE          = 103;
    public static int REQ_QUERY_BIND          = 101;
    public static int REQ_BIND_SAFE_PHONE     = 106;
    public static int REQ_QUERY_BIND_SAFE     = 107;

    /**
     * Checks the code and phone, resolves credentials and posts a bind request, reporting under
     * REQ_BIND_PHONE. If the server returns a different account in datum2, the login is updated.
     * For a plain "bind" on the dianhunv2 channel, a replaceAccount event is also run before the
     * final report.
     */
    public static void bind(final Context context, JSONObject jsonData, final IDHSDKCallback dhsdkCallback) {
        final String code, phone, action;
        try {
            code = jsonData.optString("code");
            // optString returns "" for a missing key, so a missing code and an empty one are both
            // rejected. The thrown JSONException only carries the message into the catch below,
            // which reports it with result 1.
            if ( code.isEmpty() )
                throw new JSONException("验证码为空");
            action = jsonData.optString("month");
            phone = jsonData.optString("mobile");
            // "1" in month selects the monthly variant, where no mobile is required and none is
            // sent. Any other value, including absent, requires a non-empty mobile.
            if ( action.equals("1") ) {
                Log.d("action is month");
            } else {
                if ( phone.isEmpty() )
                    throw new JSONException("手机号为空");
            }
        } catch ( final Throwable exception ) {
            exception.printStackTrace();
            // The caller receives the exception text, so an empty code yields the validation
            // message above as resultData.
            dhsdkCallback.onDHSDKResult(REQ_BIND_PHONE, 1, exception.getMessage());
            return;
        }

        String token     = jsonData.optString("token");
        String accountId = jsonData.optString("accountid");

        // Both values must be supplied for the passed credentials to be used. If either is empty,
        // both are replaced from the login result. For example, a token with an empty accountid
        // still takes both from the login.
        if ( !token.isEmpty() && !accountId.isEmpty() ) {
            // 已传入 token 和 accountid
        } else {
            // Without passed credentials and without an active login, the request is refused
            // locally and no HTTP call is made.
            DHPlatformLoginResult result = DHPlatform.getInstance().getSDKCfg().getLoginResult();
            if ( result.isLogin() ) {
                token = result.token;
                accountId = result.accountid;
            } else {
                dhsdkCallback.onDHSDKResult(REQ_BIND_PHONE, 1, "用户未登录状态");
                return;
            }
        }

        final int appId = DHFramework.getInstance().getConf(context).DATA.getInt("dh_appId");
        // ConcurrentHashMap rejects null values, so every value put here must be non-null.
        // optString never returns null, which covers the values read from jsonData.
        final ConcurrentHashMap<String, String> data = new ConcurrentHashMap<>();

        if ( action.equals("1") ) {
            data.put("action", "bindmonth");
        } else {
            // A non-empty stage prefixes the action and forces connectrole to "bind". For example,
            // stage "login" sends action "login_bind".
            final String stage = jsonData.optString("stage");
            if ( stage.isEmpty() ) {
                data.put("action", "bind");
            } else {
                data.put("action", stage + "_bind");
                data.put("connectrole", "bind");
            }
            data.put("mobile", phone);
        }

        data.put("token", token);
        data.put("appid", Integer.toString(appId));
        data.put("code", code);
        data.put("accountid", accountId);
        data.put("mobileinfo", DHDeviceUtils.getDeviceMD5(context));

        // A JSON null comes back from optString as the text "null", so it is treated like a
        // missing key. A real connect value overwrites any connectrole set from stage, because put
        // replaces the earlier entry.
        final String connect = jsonData.optString("connect");
        if ( connect.isEmpty() || connect.equals("null") )
            Log.d("connect is empty");
        else {
            data.put("connectrole", connect);
        }

        // Only the key names are logged, so the token and code values stay out of the log.
        Log.d("PostData=" + data.keySet());

        DHHttpUtils.post(context, getAjaxUrl(context), data, new DHHttpCallBack<String>() {
            @Override
            public void onFailure(final Throwable exception, final int errorNo, final String strMsg) {
                Log.d("errorNo: " + errorNo);
                Log.d("errorMsg: " + strMsg);
                // Transport failures report result 1 with the HTTP layer's message as resultData.
                dhsdkCallback.onDHSDKResult(REQ_BIND_PHONE, 1, strMsg);
            }

            @Override
            public void onSuccess(final String response) {
                Log.d("onSuccess: " + response);
                final JSONObject result;
                try {
                    // The result echoes every caller key except the credential and input fields
                    // accountid, mobile, code and token. A failure while copying is only printed,
                    // so the server answer is still reported.
                    result = new JSONObject();
                    final JSONObject jsonResult = new JSONObject(response);
                    try {
                        final Iterator<String> iterator = jsonData.keys();
                        while ( iterator.hasNext() ) {
                            final String key = iterator.next();
                            switch ( key ) {
                                case "accountid":
                                case "mobile":
                                case "code":
                                case "token":
                                    break;
                                default:
                                    result.put(key, jsonData.opt(key));
                                    break;
                            }
                        }
                    } catch ( Throwable throwable ) {
                        throwable.printStackTrace();
                    }

                    final String resultInfo = jsonResult.optString("resultInfo");
                    // Only 10000 maps to "1". 11025 and every other code give "2". For example,
                    // resultCode 20001 yields success "2" with the server's resultInfo as info.
                    String resultCode = "2";

                    // getInt throws if resultCode is missing or not numeric. The outer catch then
                    // reports result 1 with a parse-error message.
                    switch ( jsonResult.getInt("resultCode") ) {
                        case 10000:
                            resultCode = "1";
                            break;
                        case 11025:
                            resultCode = "2";
                            break;
                        default:
                            break;
                    }

                    result.put("info", resultInfo);
                    result.put("success", resultCode);
                    // datum holds the bound phone number. It is added as bindPhone only when
                    // present and not the text "null".
                    final String phone = jsonResult.optString("datum");
                    if ( phone.isEmpty() || phone.equals("null") )
                        Log.e("phone is empty");
                    else {
                        result.put("bindPhone", phone);
                    }
                    final JSONObject datum2 = jsonResult.optJSONObject("datum2");
                    if ( datum2 != null ) {
                        // The previous values come from the request map, so they are the
                        // credentials actually sent, whether passed in or taken from the login.
                        // String.valueOf turns a missing entry into "null".
                        final String prevToken = String.valueOf(data.get("token"));
                        final String prevAccountId = String.valueOf(data.get("accountid"));
                        Log.d("Bind Prev(" + prevAccountId + ")");
                        final String nextToken = datum2.optString("token");
                        final String nextAccount = datum2.optString("accountid");
                        Log.d("Bind Next(" + nextAccount + ")");
                        String bindChange = "1";
                        // bindChange is "0" only when both token and accountid are unchanged.
                        // Otherwise the new pair is written through LoginUpdate before the result
                        // is built, so later calls use the new account.
                        if ( prevToken.equals(nextToken) && prevAccountId.equals(nextAccount) ) {
                            // 未发生替换
                            bindChange = "0";
                        } else {
                            // 发生替换
                            final LoginUpdate update = new LoginUpdate();
                            update.set("token", nextToken);
                            update.set("accountid", nextAccount);
                            update.action();
                        }
                        result.put("bindChange", bindChange);
                        result.put("bindAccount", datum2);
                        // replaceAccount runs only when the account changed and the action is
                        // exactly "bind". Stage-prefixed actions and "bindmonth" skip it.
                        if ( bindChange.equals("1") && "bind".equals(data.get("action")) ) {
                            Log.d("replaceAccount: prepare");
                            try {
                                // A null channel name makes the string switch throw. The Throwable
                                // catch below absorbs that, logs "missing" and falls through to
                                // the normal report.
                                final String pluginName = CacheManager.getString("dh_channelName");
                                switch ( pluginName ) {
                                    case "dianhunv2":
                                        // context must be an Activity here. A ClassCastException,
                                        // like any other failure in this block, is caught and
                                        // falls through to the normal report.
                                        DHSDKHelper.getInstance().exec(
                                                (Activity) context,
                                                new JSONObject()
                                                        .put("plugin_type", pluginName)
                                                        .put("unionsdk_type", "platform")
                                                        .put("event_type", "replaceAccount")
                                                        .put("jsonstring", new JSONObject().put("accountId", prevAccountId).put("accountObj", datum2).toString())
                                                        .toString(),
                                                new IDHSDKCallback() {
                                                    @Override
                                                    public void onDHSDKResult(final int requestCode, final int resultCode, final String resultData) {
                                                        Log.d("replaceAccount: " + resultCode + ", " + resultData);
                                                        // The final report is sent from replaceAccount's
                                                        // callback with result 0, whatever replaceAccount
                                                        // returned. The return below keeps the report at the
                                                        // end of onSuccess from firing a second time.
                                                        dhsdkCallback.onDHSDKResult(REQ_BIND_PHONE, 0, result.toString());
                                                    }
                                                });
                                        return;
                                    default:
                                        break;
                                }
                            } catch ( final Throwable exception ) {
                                exception.printStackTrace();
                            }
                            Log.d("replaceAccount: missing");
                        }
                    }
                } catch ( final JSONException e ) {
                    e.printStackTrace();
                    // Reached when the response is not valid JSON, lacks a numeric resultCode, or
                    // a put fails.
                    dhsdkCallback.onDHSDKResult(REQ_BIND_PHONE, 1, "解析结果数据异常");
                    return;
                }
                // The normal path, also reached when datum2 is absent or replaceAccount was not
                // dispatched.
                dhsdkCallback.onDHSDKResult(REQ_BIND_PHONE, 0, result.toString());
            }
        });
    }

    /**
     * Needs an active login and ignores any token or accountid in jsonData. It posts a
     * bindphoneopr action with no code or mobile. Only the server's info and mapped success are
     * returned, without echoing caller keys.
     */
    public static void bindSafe(final Context context, JSONObject jsonData, final IDHSDKCallback dhsdkCallback) {
        final DHPlatformLoginResult result = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        if ( result.isLogin() ) {
            final String token = result.token;
            final String accountId = result.accountid;
            final int appId = DHFramework.getInstance().getConf(context).DATA.getInt("dh_appId");
            final ConcurrentHashMap<String, String> data = new ConcurrentHashMap<>();
            final String stage = jsonData.optString("stage");
            // Like bind, a stage prefixes the action and sets connectrole "bind", which a
            // non-empty connect then overrides.
            if ( stage.isEmpty() )
                data.put("action", "bindphoneopr");
            else {
                data.put("action", stage + "_bindphoneopr");
                data.put("connectrole", "bind");
            }
            data.put("token", token);
            data.put("appid", Integer.toString(appId));
            data.put("accountid", accountId);
            data.put("mobileinfo", DHDeviceUtils.getDeviceMD5(context));

            final String connect = jsonData.optString("connect");
            if ( connect.isEmpty() || connect.equals("null") )
                Log.d("connect is empty");
            else {
                data.put("connectrole", connect);
            }

            Log.d("PostData=" + data.keySet());

            DHHttpUtils.post(context, getAjaxUrl(context), data, new DHHttpCallBack<String>() {
                @Override
                public void onFailure(final Throwable exception, final int errorNo, final String strMsg) {
                    Log.d("errorNo: " + errorNo);
                    Log.d("errorMsg: " + strMsg);
                    dhsdkCallback.onDHSDKResult(REQ_BIND_SAFE_PHONE, 1, strMsg);
                }

                @Override
                public void onSuccess(final String response) {
                    Log.d("onSuccess: " + response);
                    final JSONObject result;
                    try {
                        result = new JSONObject();
                        final JSONObject jsonResult = new JSONObject(response);
                        final String resultInfo = jsonResult.optString("resultInfo");
                        String resultCode = "2";

                        // On 10000 the login data's userinfo.indulge.bindPhone is set to 1 through
                        // LoginUpdate. This is the same field querySafe reads to decide whether a
                        // phone is bound.
                        switch ( jsonResult.getInt("resultCode") ) {
                            case 10000:
                                resultCode = "1";
                                final LoginUpdate json = new LoginUpdate();
                                json.set("userinfo.indulge.bindPhone", 1);
                                json.action();
                                break;
                            case 11025:
                                resultCode = "2";
                                break;
                            default:
                                break;
                        }

                        result.put("info", resultInfo);
                        result.put("success", resultCode);
                    } catch ( final JSONException e ) {
                        e.printStackTrace();
                        dhsdkCallback.onDHSDKResult(REQ_BIND_SAFE_PHONE, 1, "解析结果数据异常");
                        return;
                    }
                    // Result 0 means the server answered, not that binding succeeded. The
                    // "success" field (1, or 2 for 11025 and all other codes) carries that.
                    dhsdkCallback.onDHSDKResult(REQ_BIND_SAFE_PHONE, 0, result.toString());
                }
            });
        } else {
            // Without a login nothing is posted and result 1 is reported immediately.
            dhsdkCallback.onDHSDKResult(REQ_BIND_SAFE_PHONE, 1, "用户未登录状态");
        }
    }

    /**
     * Runs a captcha in intelligent no-sense mode, then sends the returned validate value as JSON
     * to the security host's /api/YDun/Validate path. The callback gets onSuccess only when that
     * server replies with resultCode 10000.
     */
    static void captcha(final Context context, final Callback callback) {
        CaptchaConfiguration configuration = new CaptchaConfiguration.Builder()
                .captchaId("YOUR_CAPTCHA_ID")
                .mode(CaptchaConfiguration.ModeType.MODE_INTELLIGENT_NO_SENSE)
                .debug(true)
                .listener(new CaptchaListener() {
                    @Override
                    public void onReady() {
                        Log.i("Captcha: 准备完毕");
                    }

                    @Override
                    public void onValidate(final String session, final String validate, final String result) {
                        Log.i("验证关闭: 校验码=" + validate + ", 结果信息=" + result);
                        // Only the validate value is sent. The session and result arguments are
                        // just logged.
                        final ConcurrentHashMap<String, String> data = new ConcurrentHashMap<>();
                        data.put("validate", validate);
                        String domain = DHUrl.queryUrl(context, "security", null);
                        domain += "/api/YDun/Validate";
                        DHHttpUtils.postJson(context, domain, data, new DHHttpCallBack<String>() {
                            @Override
                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                Log.d("验证出错：code=" + errorNo + ", message=" + strMsg);
                                callback.onFailure(strMsg);
                            }

                            @Override
                            public void onSuccess(String t) {
                                Log.d("验证结果：" + t);
                                // resultCode starts at 0, so an unparsable body or a missing field
                                // fails the check and reports a generic retry message.
                                int resultCode = 0;
                                try {
                                    final JSONObject json = new JSONObject(t);
                                    resultCode = json.optInt("resultCode");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (resultCode != 10000)
                                    callback.onFailure("请稍后再试");
                                else
                                    callback.onSuccess();
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.d("验证出错：code=" + errorCode + ", message=" + message);
                        // Errors raised by the captcha itself go straight to onFailure with the
                        // library's message.
                        callback.onFailure(message);
                    }

                    @Override
                    public void onClose(Captcha.CloseType closeType) {
                        if(closeType == Captcha.CloseType.USER_CLOSE){
                            Log.i("用户关闭");
                        } else if(closeType == Captcha.CloseType.TIP_CLOSE) {
                            Log.i("加载关闭");
                        } else if(closeType == Captcha.CloseType.VERIFY_SUCCESS_CLOSE){
                            Log.i("校验通过，流程自动关闭");
                        } else {
                            Log.i("onClose: " + closeType);
                        }
                    }
                }).build(context);
        // init applies the configuration and validate starts the check. The results arrive later
        // through the listener above, not through this call.
        Captcha.getInstance().init(configuration).validate();
    }

    /**
     * Outcome of captcha: onSuccess after the validate value was accepted, onFailure with a
     * message for captcha or server errors.
     */
    interface Callback {
        void onSuccess();
        void onFailure(final String message);
    }

    /**
     * Resolves credentials like the other methods, then opens DHBindingPhoneDialog with the
     * caller's data and callback. A missing login is reported under REQ_BIND_PHONE.
     */
    public static void delegate(final Activity activity, JSONObject jsonData, final IDHSDKCallback dhsdkCallback) {
        String token     = jsonData.optString("token");
        String accountId = jsonData.optString("accountid");

        if ( !token.isEmpty() && !accountId.isEmpty() ) {
            // 已传入 token 和 accountid
        } else {
            DHPlatformLoginResult result = DHPlatform.getInstance().getSDKCfg().getLoginResult();
            if ( result.isLogin() ) {
                token = result.token;
                accountId = result.accountid;
            } else {
                dhsdkCallback.onDHSDKResult(REQ_BIND_PHONE, 1, "用户未登录状态");
                return;
            }
        }

        // Copies every caller key, then overwrites token and accountid with the resolved pair. The
        // dialog therefore always sees the credentials chosen above, even when the caller sent
        // empty ones.
        final Iterator<String> iterator = jsonData.keys();
        final HashMap<String, Object> data = new HashMap<>();
        while ( iterator.hasNext() ) {
            final String key = iterator.next();
            data.put(key, jsonData.opt(key));
        }
        data.put("token", token);
        data.put("accountid", accountId);
        Log.d("UserData=" + data.keySet());
        DHBindingPhoneDialog dialog = new DHBindingPhoneDialog(data, dhsdkCallback);
        // Uses the platform FragmentManager of the given Activity under the tag "dialog".
        dialog.show(activity.getFragmentManager(), "dialog");
    }

    /**
     * The shared endpoint for bind, bindSafe, query and send. These calls differ only by the
     * action and other form fields they post.
     */
    private static String getAjaxUrl(final Context context) {
        String loginHost = DHUrl.queryUrl(context, "loginHost", null);
        return loginHost + "/Native/AjaxBindUserPhone.ashx";
    }

    /**
     * Queries the bound phone with action querybind, or stage_querybind. Unlike bind and send,
     * stage does not set connectrole and no device info is sent. Results go under REQ_QUERY_BIND.
     */
    public static void query(final Context context, JSONObject jsonData, final IDHSDKCallback dhsdkCallback) {
        String token     = jsonData.optString("token");
        String accountId = jsonData.optString("accountid");

        if ( !token.isEmpty() && !accountId.isEmpty() ) {
            // 已传入 token 和 accountid
        } else {
            DHPlatformLoginResult result = DHPlatform.getInstance().getSDKCfg().getLoginResult();
            if ( result.isLogin() ) {
                token = result.token;
                accountId = result.accountid;
            } else {
                dhsdkCallback.onDHSDKResult(REQ_QUERY_BIND, 1, "用户未登录状态");
                return;
            }
        }

        final int appId = DHFramework.getInstance().getConf(context).DATA.getInt("dh_appId");
        final ConcurrentHashMap<String, String> data = new ConcurrentHashMap<>();
        final String stage = jsonData.optString("stage");
        if ( stage.isEmpty() )
            data.put("action", "querybind");
        else {
            data.put("action", stage + "_querybind");
        }
        data.put("token", token);
        data.put("appid", Integer.toString(appId));
        data.put("accountid", accountId);

        final String connect = jsonData.optString("connect");
        if ( connect.isEmpty() || connect.equals("null") )
            Log.d("connect is empty");
        else {
            data.put("connectrole", connect);
        }

        Log.d("PostData=" + data.keySet());

        DHHttpUtils.post(context, getAjaxUrl(context), data, new DHHttpCallBack<String>() {
            @Override
            public void onFailure(final Throwable exception, final int errorNo, final String strMsg) {
                Log.d("errorNo: " + errorNo);
                Log.d("errorMsg: " + strMsg);
                dhsdkCallback.onDHSDKResult(REQ_QUERY_BIND, 1, strMsg);
            }

            @Override
            public void onSuccess(final String response) {
                Log.d("onSuccess: " + response);
                final JSONObject result;
                try {
                    result = new JSONObject();
                    final JSONObject jsonResult = new JSONObject(response);
                    try {
                        final Iterator<String> iterator = jsonData.keys();
                        while ( iterator.hasNext() ) {
                            final String key = iterator.next();
                            switch ( key ) {
                                case "accountid":
                                case "mobile":
                                case "code":
                                case "token":
                                    break;
                                default:
                                    result.put(key, jsonData.opt(key));
                                    break;
                            }
                        }
                    } catch ( Throwable throwable ) {
                        throwable.printStackTrace();
                    }

                    final String resultInfo = jsonResult.optString("resultInfo");
                    // Defaults to "3" here, so there are three outcomes: 10000 gives "1", 11052
                    // gives "2", and any other code gives "3". For example, resultCode 11025
                    // yields success "3".
                    String resultCode = "3";

                    switch ( jsonResult.getInt("resultCode") ) {
                        case 10000:
                            resultCode = "1";
                            break;
                        case 11052:
                            resultCode = "2";
                            break;
                        default:
                            break;
                    }

                    result.put("info", resultInfo);
                    result.put("success", resultCode);
                    // The bound number is returned as bindPhone only when datum is non-empty and
                    // not the text "null".
                    final String phone = jsonResult.optString("datum");
                    if ( !phone.isEmpty() && !phone.equals("null") ) {
                        result.put("bindPhone", phone);
                    }
                } catch ( final JSONException e ) {
                    e.printStackTrace();
                    // A malformed response or a missing numeric resultCode is reported as result 1
                    // with this query-specific message.
                    dhsdkCallback.onDHSDKResult(REQ_QUERY_BIND, 1, "传入的查询数据异常");
                    return;
                }
                dhsdkCallback.onDHSDKResult(REQ_QUERY_BIND, 0, result.toString());
            }
        });
    }

    /**
     * Answers from the cached login user info without any request. userinfo is parsed as JSON and
     * indulge.bindPhone is read as a string.
     */
    public static void querySafe(final Context context, JSONObject jsonData, final IDHSDKCallback dhsdkCallback) {
        final DHPlatformLoginResult login = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        if ( login.isLogin()) {
            final JSONObject result = new JSONObject();
            try {
                final JSONObject indulge = new JSONObject(login.userinfo).getJSONObject("indulge");
                String message = "";
                String resultCode = "3";
                // getString also converts a numeric value, so 1 and "1" both match. "0" gives
                // success "2", "1" gives "1", and any other value gives "3" with an empty info.
                switch ( indulge.getString("bindPhone") ) {
                    case "0":
                        message = "没有绑定手机号码";
                        resultCode = "2";
                        break;
                    case "1":
                        message = "已绑定手机号码";
                        resultCode = "1";
                        break;
                }
                result.put("info", message);
                result.put("success", resultCode);
            } catch ( final JSONException e ) {
                e.printStackTrace();
                // A userinfo without an indulge object or a bindPhone field lands here and is
                // reported with result 1.
                dhsdkCallback.onDHSDKResult(REQ_QUERY_BIND_SAFE, 1, "解析结果数据异常");
                return;
            }
            dhsdkCallback.onDHSDKResult(REQ_QUERY_BIND_SAFE, 0, result.toString());
        } else {
            dhsdkCallback.onDHSDKResult(REQ_QUERY_BIND_SAFE, 1, "用户未登录状态");
        }
    }

    /**
     * Requests an SMS code: sendcodemonth when month is "1", otherwise sendcode (or
     * stage_sendcode) with the mobile. Results go under REQ_SEND_SMS. Unlike bind, no code or
     * device info is sent.
     */
    public static void send(final Context context, JSONObject jsonData, final IDHSDKCallback dhsdkCallback) {
        final String phone, action;
        try {
            action = jsonData.optString("month");
            phone = jsonData.optString("mobile");
            if ( action.equals("1") ) {
                Log.d("action is month");
            } else {
                // Outside the monthly variant an empty mobile is refused locally, through the
                // catch below, before any credentials are read.
                if ( phone.isEmpty() )
                    throw new JSONException("手机号为空");
            }
        } catch ( final Throwable exception ) {
            exception.printStackTrace();
            dhsdkCallback.onDHSDKResult(REQ_SEND_SMS, 1, exception.getMessage());
            return;
        }

        String token     = jsonData.optString("token");
        String accountId = jsonData.optString("accountid");

        if ( !token.isEmpty() && !accountId.isEmpty() ) {
            // 已传入 token 和 accountid
        } else {
            DHPlatformLoginResult result = DHPlatform.getInstance().getSDKCfg().getLoginResult();
            if ( result.isLogin() ) {
                token = result.token;
                accountId = result.accountid;
            } else {
                dhsdkCallback.onDHSDKResult(REQ_SEND_SMS, 1, "用户未登录状态");
                return;
            }
        }

        final int appId = DHFramework.getInstance().getConf(context).DATA.getInt("dh_appId");
        final ConcurrentHashMap<String, String> data = new ConcurrentHashMap<>();

        if ( action.equals("1") ) {
            data.put("action", "sendcodemonth");
        } else {
            final String stage = jsonData.optString("stage");
            if (stage.isEmpty())
                data.put("action", "sendcode");
            else {
                data.put("action", stage + "_sendcode");
                data.put("connectrole", "bind");
            }
            data.put("mobile", phone);
        }

        data.put("token", token);
        data.put("appid", Integer.toString(appId));
        data.put("accountid", accountId);

        final String connect = jsonData.optString("connect");
        if ( connect.isEmpty() || connect.equals("null") )
            Log.d("connect is empty");
        else {
            data.put("connectrole", connect);
        }

        Log.d("PostData=" + data.keySet());

        DHHttpUtils.post(context, getAjaxUrl(context), data, new DHHttpCallBack<String>() {
            @Override
            public void onFailure(final Throwable exception, final int errorNo, final String strMsg) {
                Log.d("errorNo: " + errorNo);
                Log.d("errorMsg: " + strMsg);
                dhsdkCallback.onDHSDKResult(REQ_SEND_SMS, 1, strMsg);
            }

            @Override
            public void onSuccess(final String response) {
                Log.d("onSuccess: " + response);
                final JSONObject result;
                try {
                    result = new JSONObject();
                    final JSONObject jsonResult = new JSONObject(response);
                    try {
                        final Iterator<String> iterator = jsonData.keys();
                        while ( iterator.hasNext() ) {
                            final String key = iterator.next();
                            switch ( key ) {
                                case "accountid":
                                case "mobile":
                                case "code":
                                case "token":
                                    break;
                                default:
                                    result.put(key, jsonData.opt(key));
                                    break;
                            }
                        }
                    } catch ( Throwable throwable ) {
                        throwable.printStackTrace();
                    }

                    final String resultInfo = jsonResult.optString("resultInfo");
                    String resultCode = "2";

                    switch ( jsonResult.getInt("resultCode") ) {
                        case 10000: resultCode = "1"; break;
                        // 10000 gives "1". 11022 and every other code give "2", so a caller cannot
                        // tell 11022 from other failures through "success" alone.
                        case 11022: resultCode = "2"; break;
                        default:
                            break;
                    }

                    result.put("info", resultInfo);
                    result.put("success", resultCode);
                } catch ( final JSONException e ) {
                    e.printStackTrace();
                    dhsdkCallback.onDHSDKResult(REQ_SEND_SMS, 1, "解析结果数据异常");
                    return;
                }
                // Result 0 means the server answered, and the echoed caller keys plus info and
                // success describe the outcome.
                dhsdkCallback.onDHSDKResult(REQ_SEND_SMS, 0, result.toString());
            }
        });
    }
}
