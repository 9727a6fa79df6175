/*
 * Runs an SDK's login check and payment order requests against the platform server, keeping one
 * shared login result that later order requests read. Login goes loginWithChannel →
 * checkLoginState → saveLoginResult, which fills the static loginResult whose token
 * sendOrderRequest attaches to each order. The payment entry points build a DHTransData, either in
 * buildTransData or inline in payInternal, and most end in sendOrder → sendOrderRequest, which
 * maps a result of 1 to onResult and anything else to onFailed. The retrying callbacks decrement
 * transData.retryCount and reschedule the same callback on DHPlatform's trans thread after 1 or 4
 * seconds. In CP mode, submitCpOrder posts its own signed request instead.
 */
package com.dh.platform.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.exception.DHException;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHSecurityUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.framework.widget.DHLoadingDialog;
import com.dh.log.DHLogAgent;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.callback.LoginCallback;
import com.dh.platform.callback.PayCallback;
import com.dh.platform.callback.TransCallback;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformOrderResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.entities.DHTransData;
import com.dh.platform.entities.NativeLoginReturn;
import com.dh.platform.entities.SDKCallbackBean;
import com.dh.platform.login.LocalLoginHelper;
import com.dh.platform.utils.DHPlatformHelper;
import com.dh.platform.utils.TransDataDatabase;
import com.dh.platform.widget.ActivationCodeDialog;
import com.dh.server.DHAPI;
import com.dh.server.DHUrl;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no lock or thread confinement of its own; retries run on DHPlatform's trans thread while
 * dialogs and first requests start on the caller's thread, and all of them touch the same static
 * loginResult and the DHTransData objects passed in.
 */
public class PayOrderManager {

    /**
     * Sent as "platform_version" with every request built by sendOrderRequest.
     */
    private static final String platformVersion = "1.0";
	/**
	 * Static and shared by every instance; it is never replaced, only cleared and refilled in
	 * place, so a caller holding the reference from getLoginResult sees later logins and
	 * clearLogin.
	 */
	private static final DHPlatformLoginResult loginResult = new DHPlatformLoginResult();
	/**
	 * Serialized login JSON from the last loginWithChannel call; checkLoginState sends it as the
	 * login-check payload, so it must be set before that call or the check sends an empty string.
	 */
	public String loginParams = "";

    /**
     * Builds the order record for the dialog and retry pay paths; unlike payInternal it lets
     * payInfo override the game id and fills region, but it does not save the record to the
     * database.
     */
    private DHTransData buildTransData(Context context, int channel,
                                       String payurl, DHPlatformPayInfo payInfo) {
        // 如果payurl为空,则使用通用的url
        if (DHTextUtils.isEmpty(payurl)) {
            // The default here is the request-order URL, while payInternal and the verify methods
            // default to DHUrl.getOrderUrl.
            payurl = DHUrl.getRequestOrderUrl(context);
        }
        // 如果channel为-1，使用默认渠道号
        if (channel == -1) {
            // A channel of -1 means "use the stored channel", the same value loginWithChannel
            // saved with setChannelId.
            channel = DHPlatformHelper.getChannelId(context);
        }
        int gameId = getConfigBundle(context).getInt("dh_appId");
        int areaId = payInfo.getAreaId();
        String uid = payInfo.getUid();
        String roleId = payInfo.getRoleId();
        String proId = payInfo.getProId();
        int proNums = payInfo.getProNum();
        int price = payInfo.getPrice();
        DHTransData transData = new DHTransData();
        transData.setGameid("" + gameId);
        // The config dh_appId is written first and only replaced when payInfo carries a non-empty
        // game id, so the field is never left empty by this step.
        if (!DHTextUtils.isEmpty(payInfo.getGameid())) {
            transData.setGameid(payInfo.getGameid());
        }
        Log.e("支付游戏ID:" + payInfo.getGameid());
        transData.setAreaid("" + areaId);
        transData.setUserid(uid);
        transData.setUsername(payInfo.getUname());
        transData.setRoleid(roleId);
        transData.setProid("" + proId);
        transData.setProname(payInfo.getProName());
        transData.setPronum(String.valueOf(proNums));
        transData.setPrice(String.valueOf(price));
        transData.setChannel("" + channel);
        transData.setMemo(payInfo.getMemo());
        transData.setSdkmemo(payInfo.getSdk_memo());
        transData.setPayurl(payurl);
        transData.setSdkClientOrder(payInfo.getSdkClientOrder());
        transData.setOriPayInfo(new Gson().toJson(payInfo));

        int serverId = getConfigBundle(context).getInt("dh_serverId");

        // For dh_serverId 9999 or 8888 retryCount becomes 3, which the onFailed handlers turn into
        // up to three retries; for other ids the record keeps whatever retryCount DHTransData
        // starts with.
        if (serverId == 9999 || serverId == 8888) {
            transData.retryCount = 3;
        }
        transData.currency = payInfo.getCurrency();
        transData.remark = payInfo.getRemark();
        int region = payInfo.getRegion();

        // Fallback region from the dh_mode config entry, 1 when the entry is absent; used only
        // when neither the stored login nor payInfo gives a region.
        int mtaArea = DHFramework.getInstance().getConf(context).DATA.getInt("dh_mode", 1);
        String lastLoginInfo = DHPlatformHelper.getLastLoginInfo(context);
        Gson gson = new Gson();
        DHPlatformLoginResult loginResult = null;
        // Any exception from parsing the stored login or from the log call is swallowed, so a
        // failure here only drops the region step below and never aborts the order.
        try {
            loginResult = gson.fromJson(lastLoginInfo, DHPlatformLoginResult.class);
            Log.d("pay order request local logininfo  success  " + loginResult.toString());
        } catch (Exception e) {
            Log.w("pay order wrrang  request local logininfo  fail  ");
        }

        // Region is set only when a stored login was parsed; without one, transData.region keeps
        // its initial value and sendOrderRequest gets no chance to change it either.
        if (loginResult != null) {
            // Example: stored region empty, payInfo region -1, dh_mode 2 gives region 2; payInfo
            // region 5 gives 5 whatever dh_mode holds.
            if (TextUtils.isEmpty(loginResult.region)) {
                transData.region = region != -1 ? region : mtaArea;
                Log.w("pay order region of meta  region ==   " + region);
            } else {
                Log.d("pay order region  setting of logininfo  region  == " + loginResult.region);
                // The stored region string must be numeric, since a NumberFormatException from
                // parseInt is not caught and would leave the method.
                transData.region = Integer.parseInt(loginResult.region);
            }
        }

        Log.d("request order:" + transData.toString());
        return transData;
    }

    /**
     * Resends an order after a caller-given delay, always as a non-SDK order with isRetry false;
     * used by the verify methods with a 4000 ms delay.
     */
    private void retryUploadAfterDelay(final Context context, final DHTransData transData, final long delay,
                                       final PayCallback callback) {
        DHPlatform.getInstance().executeTransThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The sleep blocks one trans-thread task for the whole delay, so retries share
                    // that executor's capacity with other tasks submitted through
                    // executeTransThread.
                    Thread.sleep(delay);
                    Log.d("tryUpload, sleep: " + delay + "ms, " + transData);
                    sendOrder(context, transData, false,
                            false, callback);
                } catch (InterruptedException e) {
                    // On interrupt the resend is dropped and no result reaches the callback, so
                    // any dialog the caller is showing stays open.
                    Log.e("interrupt upload, delay:" + delay + "ms, " + transData);
                }
            }
        });
    }

    /**
     * Resends after a fixed one-second delay, keeping the caller's isSDKOrder and sleepInFront
     * flags; the flag named sleepInFront reaches sendOrder as its isRetry argument.
     */
    private void retryTransAfterDelay(final Context context, final DHTransData transData,
                                      final boolean isSDKOrder, final boolean sleepInFront,
                                      final PayCallback callback) {
        DHPlatform.getInstance().executeTransThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The delay is fixed at 1000 ms, unlike retryUploadAfterDelay, which takes it
                    // from the caller.
                    Thread.sleep(1000);
                    Log.d("retry current trans, delay: 1000ms, " + transData);
                    sendOrder(context, transData, isSDKOrder,
                            sleepInFront, callback);
                } catch (InterruptedException e) {
                    Log.e("interrupt upload, delay: 1000ms, " + transData);
                }
            }
        });
    }

    /**
     * Requests an SDK order and, on success, stores it with its server order number in
     * TransDataDatabase; success reaches transCallback only if that save returns a positive row
     * id.
     */
    private void requestOrderWithRetry(
            final Context context, final TransCallback transCallback,
            final DHLoadingDialog dialog, final DHTransData transData) {
        sendOrder(context, transData, true, false, new PayCallback() {
            @Override
            public void onResult(DHPlatformOrderResult result) {
                long id = 0;
                String dhorder = result.getDh_order();
                // An empty dh_order counts as a failed order even though the server answered with
                // result 1; id then stays 0 and the branch below reports failure.
                if (!DHTextUtils.isEmpty(dhorder)) {
                    transData.dhorder = dhorder;
                    CacheManager.put("orderId", dhorder);
                    transData.isSDKOrder = false;
                    // The flag is cleared before saving so the stored row is the server-order
                    // form; later sends of this record go through getServerData rather than
                    // getRequestOrderData.
                    id = TransDataDatabase.getInstance(context)
                            .saveOrder(transData);
                    DHLogger.d("530002::SDK_CLIENT_PAY_ORDER_SUCC", "401",
                            DHLogJson.Json().log(dhorder)
                                    .data("ori_pay_info", transData.getOriPayInfo())
                                    .data("sdk_client_order", transData.getSdkClientOrder())
                                    .data("sdk_server_order", dhorder)
                                    .data("cp_memo", transData.getMemo())
                                    .toJson()
                    );
                } else {
                    // Logs the whole server result for the missing-order case; the caller still
                    // gets onFailed below, through the id check.
                    Gson gson = new Gson();
                    SDKCallbackBean sdkCallbackBean = new SDKCallbackBean();
                    sdkCallbackBean.setResult(gson.toJson(result));
                    String json = new Gson().toJson(sdkCallbackBean);
                    DHLogger.e("530003::SDK_CLIENT_PAY_ORDER_FAIL", "401",
                            DHLogJson.Json().log(json)
                                    .data("ori_pay_info", transData.getOriPayInfo())
                                    .data("sdk_client_order", transData.getSdkClientOrder())
                                    .data("error_code", "orderNull")
                                    .data("error_msg", "orderNull")
                                    .data("cp_memo", transData.getMemo())
                                    .toJson()
                    );
                }

                // The dialog is dismissed before either outcome is reported, so both paths leave
                // no loading dialog behind.
                dialog.dismissDialog();
                if (id > 0) {
                    transCallback.onResult(transData);
                } else {
                    DHUIHelper.ShowToast(context,
                            DHResourceUtils
                                    .getString("dh_err_add_order", context));
                    transCallback.onFailed(-1, "add requested order db failed");
                }
            }

            @Override
            public void onFailed(int errCode, String msg) {
                // Decrement-then-test: from retryCount 3, failures bring it to 2, 1 and 0 and each
                // retries; the fourth failure gives -1 and ends in onFailed, which is four
                // requests in total.
                transData.retryCount--;
                // Passing this as the retry callback makes every retry's failure re-enter this
                // handler and share the one counter on transData.
                if (transData.retryCount >= 0) {
                    retryTransAfterDelay(context, transData, true, false, this);
                } else {
                    DHUIHelper.showConnectionFailed(context, msg);
                    dialog.dismissDialog();
                    transCallback.onFailed(errCode, msg);
                    SDKCallbackBean sdkCallbackBean = new SDKCallbackBean();
                    sdkCallbackBean.setErrCode(errCode + "");
                    sdkCallbackBean.setErrMsg(msg);
                    Gson gson = new Gson();
                    String json = gson.toJson(sdkCallbackBean);
                    DHLogger.e("530003::SDK_CLIENT_PAY_ORDER_FAIL", "401",
                            DHLogJson.Json().log(json)
                                    .data("ori_pay_info", transData.getOriPayInfo())
                                    .data("sdk_client_order", transData.getSdkClientOrder())
                                    .data("error_code", errCode + "")
                                    .data("error_msg", msg)
                                    .data("cp_memo", transData.getMemo())
                                    .toJson()
                    );
                }
            }
        });
    }

    /**
     * Both config helpers fetch the framework config for each call rather than caching it, so they
     * see config changes made after this object was created.
     */
    private boolean isConfigInitialized(Context context) {
        return DHFramework.getInstance().getConf(context).isInit();
    }

    private Bundle getConfigBundle(Context context) {
        return DHFramework.getInstance().getConf(context).DATA;
    }

    /**
     * Shows a toast only when the dh_eng flag is true and the message is non-empty; the code and
     * message are logged in every case.
     */
    private void showError(Context context, int errCode, String errMsg) {
        boolean isDebug = getConfigBundle(context).getBoolean("dh_eng", false);
        if (isDebug && !TextUtils.isEmpty(errMsg)) {
            DHUIHelper.ShowToast(context, errMsg);
        }
        Log.e("失败code:" + errCode + "|msg:" + errMsg);
    }

    /**
     * Fails at once when the framework config is not initialized; otherwise it saves the channel
     * and either reports the current shared loginResult straight away or calls checkLoginState.
     */
    public void loginWithChannel(final Context context, int channel,
                                  String url, final JsonObject jsonData, final LoginCallback callback) {
        if (!isConfigInitialized(context)) {
            callback.onFailed(-1, "init params fail");
            return;
        }

        // A failure to serialize jsonData is only logged, leaving loginParams at its earlier
        // value, so a later check may send stale login data.
        try {
            loginParams = jsonData.toString();
        } catch (Exception e) {
            new DHException(e).log();
        }
        // A channel of -1 is resolved from dh_channelId and then persisted, which makes it the
        // default for later pay calls that also pass -1.
        if (channel == -1) {
            channel = getConfigBundle(context).getInt("dh_channelId");
        }
        DHPlatformHelper.setChannelId(context, channel);
        CacheManager.put("login_channelId", String.valueOf(channel));
        String channelName = getConfigBundle(context).getString("dh_channelName");
        // For these channel names, and for any name containing "dianhun" below, no server check
        // runs and the callback gets loginResult as it stands, which is empty after clearLogin.
        if ("dhunion".equals(channelName) || "singlesdk".equals(channelName) || "dicaitt".equals(channelName) || "dianhuntt".equals(channelName)) {
            callback.onResult(loginResult);
        } else if (channelName.contains("dianhun")) {
            callback.onResult(loginResult);
        } else {
            // Only the exact string "true" under dh_do_not_check_login skips the check; any other
            // value, or none, goes to the server.
            String doNotCheckLogin = CacheManager.getString("dh_do_not_check_login");
            if (!TextUtils.isEmpty(doNotCheckLogin) && "true".equals(doNotCheckLogin)) {
                callback.onResult(loginResult);
            } else {
                checkLoginState(context, channel, url, callback);
            }
        }
    }

    /**
     * Sends loginParams to the login-check endpoint and sorts the reply into: pending-deletion
     * confirmation (11035), deleted account (11036), activation code needed (20 or 11004), or the
     * normal saveLoginResult path.
     */
    public void checkLoginState(final Context context, int channel, String loginUrl, final LoginCallback callback) {
        DHAPI.loginCheck(context, channel, loginParams, loginUrl, new DHHttpCallBack<String>(context, false) {
            @Override
            public void onSuccess(String response) {
                Log.d("渠道loginCheck登录成功," + response);
                try {
                    final JSONObject jobj = new JSONObject(response);
                    // getInt throws when "result" is missing, and that JSONException skips the
                    // special cases and falls through to saveLoginResult, which fails the same way
                    // and leads to onFailed.
                    int result = jobj.getInt("result");
                    if (result == 11035) {
                        // 账号注销中，询问是否取消注销并继续登录
                        final String uid = jobj.optString("uid", "");
                        final String token = jobj.optString("token", "");
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                        String dh_tips = DHResourceUtils.getString("dh_tips", context);
                        String dh_account_in_destory = DHResourceUtils.getString("dh_account_in_destory", context);
                        String dh_cancel = DHResourceUtils.getString("dh_cancel", context);
                        String dh_continue = DHResourceUtils.getString("dh_continue", context);
                        builder.setTitle(dh_tips).setMessage(dh_account_in_destory)
                                .setNegativeButton(dh_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (callback != null) {
                                            callback.onFailed(-1, "force close");
                                        }
                                    }
                                })
                                .setPositiveButton(dh_continue, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Posting action "cancellogoff" with the uid and token
                                        // from the login-check reply; only a resultCode of 10000
                                        // goes on to sign the user in.
                                        ConcurrentHashMap<String, String> cpParams = new ConcurrentHashMap<String, String>();
                                        cpParams.put("action", "cancellogoff");
                                        cpParams.put("appid", CacheManager.getString("dh_appId"));
                                        cpParams.put("accountid", uid);
                                        cpParams.put("token", token);
                                        final String guestLoginUrl = DHUrl.queryUrl(context, "guesturl", null);
                                        DHHttpUtils.post(context,
                                                guestLoginUrl,
                                                cpParams,
                                                new DHHttpCallBack<String>(context, false) {
                                                    @Override
                                                    public void onSuccess(String response) {
                                                        Log.d("cancellogoff result: " + response);
                                                        try {
                                                            JSONObject object = new JSONObject(response);
                                                            int resultObj = object.getInt("resultCode");
                                                            if (resultObj == 10000) {
                                                                // Fields come from the earlier login-check reply in
                                                                // jobj, not from this cancel response; unlike
                                                                // saveLoginResult there is no check for result 1 and
                                                                // no fallback to the accountid or account keys.
                                                                String uid = jobj.optString("uid", "");
                                                                String uname = jobj.optString("uname", "");
                                                                String loginType = jobj.optString("logintype", "");
                                                                String token = jobj.optString("token", "");
                                                                String sign = jobj.optString("sign", "");
                                                                String memo = jobj.optString("memo", "");
                                                                String timestamp = jobj.optString("timestamp", "");
                                                                String region = jobj.optString("region");
                                                                String userinfo = jobj.optString("userinfo");
                                                                Log.d("memo:" + memo);
                                                                loginResult.clear();
                                                                loginResult.logintype = loginType;
                                                                loginResult.token = token;
                                                                loginResult.sign = sign;
                                                                loginResult.memo = memo;
                                                                loginResult.timestamp = timestamp;
                                                                loginResult.region = region;
                                                                loginResult.userinfo = userinfo;
                                                                // Visitor logins store the id and name in guestid
                                                                // and mobileinfo; other login types use accountid
                                                                // and account, which sendOrderRequest and
                                                                // checkIdCard read later.
                                                                if (loginType
                                                                        .equals("LoginType_Quick_Visitor")) {
                                                                    loginResult.mobileinfo = uname;
                                                                    loginResult.guestid = uid;
                                                                } else {
                                                                    loginResult.accountid = uid;
                                                                    loginResult.account = uname;
                                                                }

                                                                // An empty uid or "0" counts as not signed in, the
                                                                // same rule saveLoginResult applies, even though
                                                                // loginResult has already been refilled above.
                                                                if (uid.isEmpty()
                                                                        || "0".equals(uid)) {
                                                                    if (callback != null) {
                                                                        callback.onFailed(-1, "force close");
                                                                    }
                                                                } else {
                                                                    // 登录成功后，保存最后一次登录信息
                                                                    DHPlatformHelper
                                                                            .saveLoginInfo(
                                                                                    context,
                                                                                    DHJsonUtils
                                                                                            .toJson(loginResult));
                                                                    if (callback != null) {
                                                                        callback.onResult(loginResult);
                                                                    }
                                                                }
                                                            } else {
                                                                if (callback != null) {
                                                                    callback.onFailed(-1, response);
                                                                }
                                                            }
                                                        } catch (JSONException e) {
                                                            Log.e("DHPlatfromCfg loginCheck Exception:" + e.toString());
                                                            if (callback != null) {
                                                                callback.onFailed(-1, response);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Throwable error, int statusCode, String msg) {
                                                        if (callback != null) {
                                                            callback.onFailed(-1, "force close");
                                                        }
                                                    }
                                                });

                                    }
                                }).create().show();
                        return;
                    } else if (jobj.optInt("result") == 11036) {
                        DHUIHelper.ShowToast(context, DHResourceUtils.getString("dh_account_destoryed", context));
                        Log.d("DHPlatform" + "2dhunion guestLogin callback: {requestCode:" + (1) + ",resultCode:"
                                + (1) + ",resultData:" + response + "}");
                        if (callback != null) {
                            callback.onFailed(-1, response);
                        }
                        return;
                    }
                    // For codes 20 and 11004 the callback is delayed until the activation dialog
                    // ends, and the cast below requires the context to be an Activity.
                    if (result == 20 || result == 11004) {
                        ActivationCodeDialog dialog = ActivationCodeDialog.newInstance(DHPlatformHelper.toLoginReturn(DHJsonUtils.fromJson(response, NativeLoginReturn.class)));
                        dialog.setDialogCallBack(new ActivationCodeDialog.DialogCallBack() {
                            @Override
                            public void onSuccess() {
                                if (callback != null) {
                                    try {
                                        // Setting result to 1 lets saveLoginResult accept the
                                        // original reply after activation, so the activated user
                                        // is parsed exactly like a normal successful login.
                                        jobj.put("result", 1);
                                    } catch (JSONException e) {
                                        Log.e("jobj put result exception:" + e.toString());
                                    }
                                    // The reply is parsed only once activation succeeds, so
                                    // loginResult stays unchanged while the dialog is open.
                                    if (saveLoginResult(jobj.toString())) {
                                        DHPlatformHelper.saveLoginInfo(context, DHJsonUtils.toJson(loginResult));
                                        callback.onResult(loginResult);
                                    } else {
                                        callback.onFailed(-1, "激活失败:" + response);
                                    }
                                }
                            }

                            @Override
                            public void onFail() {
                                if (callback != null) {
                                    callback.onFailed(-1, "账号未激活");
                                }
                            }
                        });
                        dialog.showDialog((Activity) context, "activationCode");
                        return;
                    }
                } catch (JSONException e) {
                    Log.e("DHPlatformCfg loginCheck exception:" + e.toString());
                }
                // Replies that are not special cases go here; saveLoginResult returns true only
                // for result 1 with a usable uid, and only then is the login stored and reported.
                if (saveLoginResult(response)) {
                    DHPlatformHelper.saveLoginInfo(context, DHJsonUtils.toJson(loginResult));
                    if (callback != null) {
                        callback.onResult(loginResult);
                    }
                } else {
                    // The server's resultInfo is shown when present; a reply without that key
                    // throws, is printed, and the failure is still reported below.
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String resultInfo = jsonObject.getString("resultInfo");
                        if (!TextUtils.isEmpty(resultInfo)) {
                            DHUIHelper.ShowToast(context, resultInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (callback != null) {
                        callback.onFailed(-1, response);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String msg) {
                // Runs the base HTTP failure handling first, then shows the connection-failed UI
                // and reports -1 with the message, whatever statusCode was.
                super.onFailure(error, statusCode, msg);
                DHUIHelper.showConnectionFailed(context, msg);
                if (callback != null) {
                    callback.onFailed(-1, msg);
                }
            }
        });
    }

    /**
     * Main pay path: checks config and the openPay switch, sends CP-mode games to submitCpOrder,
     * and otherwise saves a pending trans record, sends it as a server order, and deletes the
     * record once the order succeeds.
     */
    public void payInternal(Context context, int channel,
                             String url, final DHPlatformPayInfo info, boolean isRetry,
                             final PayCallback callback) {
        if (!isConfigInitialized(context)) {
            callback.onFailed(-1, "init params fail");
            return;
        }

        // openPay defaults to true, so only an explicit false in config closes payment; no dialog
        // has been shown yet, so none needs dismissing.
        if (!getConfigBundle(context).getBoolean("openPay", true)) {
            callback.onFailed(-1, "充值系统已关闭");
            return;
        }
        // url is resolved before the CP check, but submitCpOrder ignores it and uses
        // DHUrl.getCPOrderUrl.
        if (DHTextUtils.isEmpty(url)) {
            url = DHUrl.getOrderUrl(context);
        }
        boolean isCP = getConfigBundle(context).getBoolean("isCP", false);
        Log.e("isCp:" + isCP);
        // CP mode always passes isRetry true to submitCpOrder, whatever the caller gave, and shows
        // no loading dialog.
        if (isCP) {
            // CP模式下单
            submitCpOrder(context, channel, info, true, callback);
            return;
        }
        final DHLoadingDialog dialog = new DHLoadingDialog(context);
        dialog.showDialog();
        int gameId = getConfigBundle(context).getInt("dh_appId");
        int areaId = info.getAreaId();
        String uid = info.getUid();
        String roleId = info.getRoleId();
        String proId = info.getProId();
        int proNums = info.getProNum();
        int price = info.getPrice();
        if (channel == -1) {
            channel = DHPlatformHelper.getChannelId(context);
        }
        // Built inline rather than with buildTransData, so payInfo's own game id and region are
        // not applied here; region can only come from the stored login in sendOrderRequest.
        final DHTransData transData = new DHTransData();
        transData.setGameid("" + gameId);
        transData.setAreaid("" + areaId);
        transData.setUserid(uid);
        transData.setUsername(info.getUname());
        transData.setRoleid(roleId);
        transData.setProid("" + proId);
        transData.setProname(info.getProName());
        transData.setPronum("" + proNums);
        transData.setPrice("" + price);
        transData.setChannel("" + channel);
        transData.setMemo(info.getMemo());
        transData.remark = info.getRemark();
        transData.setSdkmemo(info.getSdk_memo());
        transData.currency = info.getCurrency();
        transData.setSdkClientOrder(info.getSdkClientOrder());
        transData.setPayurl(url);
        transData.setOriPayInfo(new Gson().toJson(info));
        // Saved before the request so a pending trans survives if the app stops mid-order; the row
        // id is set only for a positive result, and the success path deletes by that id.
        long id = TransDataDatabase.getInstance(context).saveTransData(transData);
        if (id > 0) {
            transData.setId(id);
        }

        // The dh_serverId rule matches buildTransData: 9999 or 8888 allows three retries.
        int serverId = getConfigBundle(context).getInt("dh_serverId");

        if (serverId == 9999 || serverId == 8888) {
            transData.retryCount = 3;
        }

        Log.d("add current trans, " + transData);

        sendOrder(context, transData, false, isRetry, new PayCallback() {
            @Override
            public void onResult(DHPlatformOrderResult result) {
                // The pending row is removed before the callback runs, so a successful order
                // leaves no trace in TransDataDatabase.
                TransDataDatabase.getInstance(context).deleteTransDataById(transData.getId());

                Log.d("del current trans, " + transData);

                dialog.dismissDialog();
                callback.onResult(result);

                DHLogger.d("530002::SDK_CLIENT_PAY_ORDER_SUCC", "401",
                        DHLogJson.Json().log(result.getDh_order())
                                .data("ori_pay_info", transData.getOriPayInfo())
                                .data("sdk_client_order", transData.getSdkClientOrder())
                                .data("sdk_server_order", result.getDh_order())
                                .data("cp_memo", transData.getMemo())
                                .toJson()
                );
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                // Failure only reaches the caller after retries run out; during retries the dialog
                // stays up and the pending row stays in the database.
                transData.retryCount--;
                if (transData.retryCount >= 0) {
                    retryTransAfterDelay(context, transData, false, false, this);
                } else {
                    SDKCallbackBean sdkCallbackBean = new SDKCallbackBean();
                    sdkCallbackBean.setErrCode(errCode + "");
                    sdkCallbackBean.setErrMsg(errMsg);
                    Gson gson = new Gson();
                    String json = gson.toJson(sdkCallbackBean);
                    DHLogger.e("530003::SDK_CLIENT_PAY_ORDER_FAIL", "401",
                            DHLogJson.Json().log(json)
                                    .data("ori_pay_info", transData.getOriPayInfo())
                                    .data("sdk_client_order", transData.getSdkClientOrder())
                                    .data("cp_memo", transData.getMemo())
                                    .data("error_code", errCode + "")
                                    .data("error_msg", errMsg)
                                    .toJson()
                    );

                    // -2 is handled as payment closed: a JSON reply with a non-empty "msg" shows
                    // that text, and anything else shows the fixed "recharge closed" text.
                    if (errCode == -2) {
                        try {
                            JSONObject jobj = new JSONObject(errMsg);
                            String msg = jobj.optString("msg", "");
                            if (msg.length() == 0) {
                                DHUIHelper.ShowToast(context, "当前游戏已关闭充值");
                            } else {
                                DHUIHelper.ShowToast(context, msg);
                            }
                        } catch (JSONException e) {
                            Log.e("返回数据不是json");
                            DHUIHelper.ShowToast(context, "当前游戏已关闭充值");
                        }
                    } else {
                        // For other codes a server "msg" is shown as a toast, and an empty or
                        // unparsable message falls back to the connection-failed UI with the raw
                        // error text.
                        try {
                            JSONObject jobj = new JSONObject(errMsg);
                            String msg = jobj.optString("msg", "");
                            if (msg.length() == 0) {
                                DHUIHelper.showConnectionFailed(context, errMsg);
                            } else {
                                DHUIHelper.ShowToast(context, msg);
                            }
                        } catch (JSONException e) {
                            Log.d(e.toString());
                            Log.e("返回数据不是json:" + errMsg);
                            DHUIHelper.showConnectionFailed(context, errMsg);
                        }
                    }

                    dialog.dismissDialog();
                    callback.onFailed(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Posts the given parameters unchanged to the overseas pay URL; response handling is left
     * entirely to httpCallBack.
     */
    public void postOverseaPay(Context context, ConcurrentHashMap<String, String> cpParams, DHHttpCallBack httpCallBack) {
        final String getPayTypeUrl = DHUrl.getOverseaPayUrl(context);
        DHHttpUtils.post(context, getPayTypeUrl, cpParams, httpCallBack);
    }

    /**
     * Queries the available payment types for the current user and product through postOverseaPay;
     * user id and game id come from CacheManager, not from payInfo.
     */
    public void fetchPayTypes(final Context context, DHPlatformPayInfo payInfo, DHHttpCallBack httpCallBack) {
        String lastLoginInfo = DHPlatformHelper.getLastLoginInfo(context);
        Gson gson = new Gson();
        DHPlatformLoginResult loginResult = null;
        try {
            loginResult = gson.fromJson(lastLoginInfo, DHPlatformLoginResult.class);
            Log.d("pay order request local logininfo  success  " + loginResult.toString());
        } catch (Exception e) {
            Log.w("pay order wrrang  request local logininfo  fail  ");
        }

        // ConcurrentHashMap rejects null values, so getProName, getRoleId, getProId, getGameInfo
        // and getMemo must not return null or put throws NullPointerException; the "" + values are
        // safe because null becomes "null".
        ConcurrentHashMap<String, String> cpParams = new ConcurrentHashMap<>();
        cpParams.put("op", "getpaytype");             //付款方式
        cpParams.put("gameId", CacheManager.getString("dh_appId"));//游戏id
        cpParams.put("channel", DHPlatformHelper.getChannelId(context) + "");//渠道号
        cpParams.put("userId", CacheManager.getString("accountid")); //dh userid
        cpParams.put("roleLevel", payInfo.getRoleLevel() + "");   //角色等级
        cpParams.put("packageName", context.getPackageName());      //包名
        cpParams.put("deviceId", DHDeviceUtils.getDeviceMD5(context));  //设备id
        String language = DHDeviceUtils.getLanguage();
        cpParams.put("language", language);//语言
        cpParams.put("areaId", payInfo.getAreaId() + ""); //区号
        cpParams.put("proName", payInfo.getProName()); //商品名
        cpParams.put("roleId", payInfo.getRoleId());  //角色id
        cpParams.put("proId", payInfo.getProId());    //商品id
        cpParams.put("gameInfo", payInfo.getGameInfo()); //游戏信息
        // When the package lookup fails, appVersion is left out and the request still goes ahead.
        try {
            cpParams.put("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);//包版本
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        cpParams.put("sdkVersion", "2.81");//SDK版本
        cpParams.put("memo", payInfo.getMemo()); //自定义
        cpParams.put("platformId", "1");

        postOverseaPay(context, cpParams, httpCallBack);
    }

    /**
     * Sends a signed CP-mode order straight to DHUrl.getCPOrderUrl, without a DHTransData record,
     * a loading dialog or retries; the result is judged from the JSON reply here, not by
     * sendOrderRequest.
     */
    public void submitCpOrder(Context context, final int channel, final DHPlatformPayInfo payInfo, boolean isRetry, final PayCallback callback) {
        int gameId = getConfigBundle(context).getInt("dh_appId");
        String proId = payInfo.getProId();
        // This variable holds the price, not the product count; it is sent as "price" and used in
        // the signature.
        int proNum = payInfo.getPrice();
        String cpOrderId = payInfo.getCpOrderId();
        String uid = payInfo.getUid();
        String roleId = payInfo.getRoleId();
        int areaId = payInfo.getAreaId();
        int theChannelId = channel;

        if (theChannelId == -1) {
            theChannelId = DHPlatformHelper.getChannelId(context);
        }
        // Values put without "" + (roleid, proid, proname, memo, remark, cp_order_id, ip) must be
        // non-null, since ConcurrentHashMap throws on null values.
        ConcurrentHashMap<String, String> cpParams = new ConcurrentHashMap<String, String>();
        cpParams.put("areaid", "" + areaId);
        cpParams.put("userid", "" + uid);
        cpParams.put("roleid", roleId);
        cpParams.put("proid", proId);
        cpParams.put("proname", payInfo.getProName());
        cpParams.put("price", "" + proNum);
        cpParams.put("memo", payInfo.getMemo());
        cpParams.put("remark", payInfo.getRemark());
        cpParams.put("sdkmemo", "" + payInfo.getSdk_memo());
        cpParams.put("cp_order_id", cpOrderId);
        cpParams.put("channel", "" + theChannelId);
        cpParams.put("gameid", "" + gameId);
        String ip = com.dh.platform.channel.tools.Utils.getLocalHostIp();
        cpParams.put("ip", ip);

        String sign = "";
        // The source string uses the literal words "areaId" and "proNum" rather than those values.
        // Example: gameId 100, uid u1, roleId r1, proId p1, price 600, channel 5 gives
        // "100.areaId.u1.r1.p1.proNum.600.5." followed by the key constant.
        String sourceStr = gameId + "." + "areaId" + "." + uid + "."
                + roleId + "." + proId + "." + "proNum" + "." + proNum + "." + theChannelId
                + "." + "YOUR_SIGN_KEY";
        Log.d("s:" + gameId + ".areaId." + uid + "." + roleId + "." + proId + ".proNum." + proNum + "." + theChannelId);
        // The MD5 of that string goes into "sign"; any change to field order or separators changes
        // the signature the server must match.
        sign = DHSecurityUtils.getMd5(sourceStr);
        cpParams.put("sign", sign);//签名
        // Currency is fixed to "CNY" here, whatever payInfo.getCurrency holds.
        cpParams.put("currency", "CNY");
        cpParams.put("region", "" + payInfo.getRegion());

        final String cpurl = DHUrl.getCPOrderUrl(context);
        final String jsonInfo = new Gson().toJson(payInfo);
        // isRetry goes only into the DHHttpCallBack constructor; this method never retries on its
        // own.
        DHHttpUtils.post(context, cpurl, cpParams,
                new DHHttpCallBack<String>(context, isRetry) {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        Gson gson = new Gson();
                        try {
                            DHPlatformOrderResult result = gson
                                    .fromJson(
                                            response,
                                            DHPlatformOrderResult.class);
                            // A null parse result becomes -1, so an empty body is treated as a
                            // failure rather than a success.
                            int resultValue = -1;
                            if (result != null) {
                                resultValue = result.getResult();
                            }
                            if (callback != null) {
                                // With a null callback neither branch runs, so no toast is shown
                                // and no success or fail event is logged for a parsed reply.
                                if (resultValue == 1) {
                                    callback.onResult(result);

                                    DHLogger.d("530002::SDK_CLIENT_PAY_ORDER_SUCC", "401",
                                            DHLogJson.Json().log(result.getDh_order())
                                                    .data("ori_pay_info", jsonInfo)
                                                    .data("sdk_client_order", payInfo.getSdkClientOrder())
                                                    .data("sdk_server_order", result.getDh_order())
                                                    .data("cp_memo", payInfo.getMemo())
                                                    .toJson()
                                    );
                                } else {
                                    SDKCallbackBean sdkCallbackBean = new SDKCallbackBean();
                                    sdkCallbackBean.setResult(response);
                                    sdkCallbackBean.setErrCode(resultValue + "");
                                    String json = new Gson().toJson(sdkCallbackBean);
                                    DHLogger.e("530003::SDK_CLIENT_PAY_ORDER_FAIL", "401",
                                            DHLogJson.Json().log(json)
                                                    .data("ori_pay_info", jsonInfo)
                                                    .data("sdk_client_order", payInfo.getSdkClientOrder())
                                                    .data("cp_memo", payInfo.getMemo())
                                                    .data("error_code", resultValue + "")
                                                    .data("error_msg", response)
                                                    .toJson()
                                    );

                                    // -2 always shows a toast, with the server "msg" or the fixed
                                    // "recharge closed" text, then reports failure with the raw
                                    // response.
                                    if (resultValue == -2) {
                                        try {
                                            JSONObject jobj = new JSONObject(response);
                                            String msg = jobj.optString("msg", "");
                                            if (msg.length() == 0) {
                                                DHUIHelper.ShowToast(context, "当前游戏已关闭充值");
                                            } else {
                                                DHUIHelper.ShowToast(context, msg);
                                            }
                                        } catch (JSONException e) {
                                            Log.e("返回数据不是json");
                                            DHUIHelper.ShowToast(context, "当前游戏已关闭充值");
                                        }
                                        callback.onFailed(resultValue, response);
                                    } else {
                                        // Other failure codes show a toast only when the reply has
                                        // a non-empty "msg"; the raw response is always what
                                        // onFailed receives.
                                        try {
                                            JSONObject jobj = new JSONObject(response);
                                            String msg = jobj.optString("msg", "");
                                            if (msg.length() == 0) {
                                                callback.onFailed(resultValue, response);
                                            } else {
                                                DHUIHelper.ShowToast(context, msg);
                                                callback.onFailed(resultValue, response);
                                            }
                                        } catch (JSONException e) {
                                            Log.e("返回数据不是json");
                                            callback.onFailed(resultValue, response);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception in parsing or handling, including one thrown from
                            // inside a callback, lands here and gives onFailed(-1) with the
                            // exception message.
                            new DHException().log();
                            if (callback != null) {
                                callback.onFailed(-1, e.getLocalizedMessage());
                            }
                            SDKCallbackBean sdkCallbackBean = new SDKCallbackBean();
                            sdkCallbackBean.setResult(response);
                            sdkCallbackBean.setErrMsg(e.toString());
                            String json = new Gson().toJson(sdkCallbackBean);
                            DHLogger.e("530003::SDK_CLIENT_PAY_ORDER_FAIL", "401",
                                    DHLogJson.Json().log(json)
                                            .data("ori_pay_info", jsonInfo)
                                            .data("sdk_client_order", payInfo.getSdkClientOrder())
                                            .data("cp_memo", payInfo.getMemo())
                                            .data("error_code", "exception")
                                            .data("error_msg", response)
                                            .toJson()
                            );
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, int errCode, String msg) {
                        // Transport failures go to the callback first and are then logged with the
                        // HTTP error code and message.
                        super.onFailure(error, errCode, msg);
                        if (callback != null) {
                            callback.onFailed(errCode, msg);
                        }
                        SDKCallbackBean sdkCallbackBean = new SDKCallbackBean();
                        sdkCallbackBean.setErrCode(errCode + "");
                        sdkCallbackBean.setErrMsg(msg);
                        String json = new Gson().toJson(sdkCallbackBean);
                        DHLogger.e("530003::SDK_CLIENT_PAY_ORDER_FAIL", "401",
                                DHLogJson.Json().log(json)
                                        .data("ori_pay_info", jsonInfo)
                                        .data("sdk_client_order", payInfo.getSdkClientOrder())
                                        .data("cp_memo", payInfo.getMemo())
                                        .data("error_code", errCode + "")
                                        .data("error_msg", msg)
                                        .toJson()
                        );
                    }
                });
    }

    /**
     * 发送下单请求，cpParams为额外的请求字段
     */
    public void sendOrderRequest(final Context context,
                                 final DHTransData cpOrderData,
                                 ConcurrentHashMap<String, String> cpParams, boolean isSDKOrder,
                                 boolean isRetry, final PayCallback callback) {
        // Reads the stored login to fill gaps in the order: region is always overwritten when
        // stored, while user id and name are filled only when empty.
        String lastLoginInfo = DHPlatformHelper.getLastLoginInfo(context);
        Gson gson = new Gson();
        DHPlatformLoginResult loginResult = null;
        try {
            loginResult = gson.fromJson(lastLoginInfo, DHPlatformLoginResult.class);
            Log.d("pay order request local logininfo  success  " + loginResult.toString());
        } catch (Exception e) {
            Log.w("pay order wrrang  request local logininfo  fail  ");
        }

        // A region that verifyOrder just took from LocalLoginHelper is replaced here whenever the
        // stored login has a region.
        if (loginResult != null) {
            if (!TextUtils.isEmpty(loginResult.region)) {
                cpOrderData.region = Integer.parseInt(loginResult.region);
            }
            if (TextUtils.isEmpty(cpOrderData.getUserid())) {
                Log.d("userid 为空 , 使用最后一次登录保存的uid:" + loginResult.accountid);
                cpOrderData.setUserid(loginResult.accountid);
            }
            if (TextUtils.isEmpty(cpOrderData.getUsername())) {
                cpOrderData.setUsername(loginResult.account);
            }
        }

        ConcurrentHashMap<String, String> params;
        // isSDKOrder picks the parameter set: getRequestOrderData for a new SDK order,
        // getServerData for verifying an existing one.
        if (isSDKOrder) {
            params = cpOrderData.getRequestOrderData();
        } else {
            params = cpOrderData.getServerData();
        }
        // The analytics event records params before cpParams and the token are added.
        DHLogAgent.getInstance().onEvent(context, "Event_Pay", "requestorder:" + isSDKOrder, params.toString(),
                cpOrderData.getUserid(),
                cpOrderData.getAreaid(), cpOrderData.getRoleid());
        // Extra fields are merged last apart from token and platform_version, so they replace
        // same-named order fields but not those two.
        if (cpParams != null) {
            Log.d("添加额外的请求字段");
            params.putAll(cpParams);
        }
        Log.d("token:" + PayOrderManager.loginResult.token);
        // The token comes from the shared static loginResult, not from the stored login read
        // above, so a login in this process must have filled it; a null token makes this put
        // throw.
        params.put("token", PayOrderManager.loginResult.token);
        params.put("platform_version", platformVersion);
        // The URL is taken from the DHTransData record, so each caller must set payurl first, as
        // buildTransData and the verify methods do.
        DHHttpUtils.post(context, cpOrderData.getPayurl(), params,
                new DHHttpCallBack<String>(context, isRetry) {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        Log.d("getOrder result:" + response.toString());
                        // An empty body shows the "order failed" toast even with no callback, then
                        // fails with -1.
                        if (TextUtils.isEmpty(response)) {
                            DHUIHelper.ShowToast(context, "下单失败");
                            if (callback != null) {
                                callback.onFailed(-1, "下单失败");
                            }
                        } else {
                            Gson gson = new Gson();
                            try {
                                DHPlatformOrderResult result = gson.fromJson(response, DHPlatformOrderResult.class);
                                // resultValue is -1 when parsing yields null; the later getMsg
                                // call expects a non-null result, and only JsonSyntaxException is
                                // caught below.
                                int resultValue = -1;
                                if (result != null) {
                                    resultValue = result.getResult();
                                }
                                if (callback != null) {
                                    if (resultValue == 1) {
                                        callback.onResult(result);
                                    } else {
                                        callback.onFailed(resultValue, response);
                                    }
                                    // The server message is shown after the callback for every
                                    // result value except -200.
                                    if (!TextUtils.isEmpty(result.getMsg()) && resultValue != -200) {
                                        DHUIHelper.ShowToast(context, result.getMsg());
                                    }
                                }
                            } catch (JsonSyntaxException e) {
                                new DHException(e).log();
                                if (callback != null) {
                                    callback.onFailed(-1, e.getLocalizedMessage());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, int errCode, String msg) {
                        // The HTTP code and message go to onFailed unchanged, so callers that
                        // retry see transport errors with the HTTP code, not a server result
                        // value.
                        super.onFailure(error, errCode, msg);
                        Log.d("getOrder onFailure:" + errCode + ",msg:" + msg);
                        if (callback != null) {
                            callback.onFailed(errCode, msg);
                        }
                    }
                });
    }

    /**
     * 普通登录
     */
    public void login(Context context, JsonObject jsonData, LoginCallback callback) {
        // Equivalent to loginWithChannel with channel -1 and an empty URL, so the stored channel
        // id is used.
        loginWithChannel(context, -1, "", jsonData, callback);
    }

    public void payWithCallback(Context context, int channel,
                                String url, final DHPlatformPayInfo info, final PayCallback payCallback) {
        // No CP-mode override here: payInternal's own CP check still applies, with isRetry false.
        payInternal(context, channel, url, info, false, payCallback);
    }

    /**
     * Builds the order with buildTransData and requests it through requestOrder, which retries on
     * failure but, unlike payWithRetryDialog, never saves the order to the database.
     */
    public void payWithDialog(final Context context, int channel,
                              String payurl, final DHPlatformPayInfo info, final TransCallback callback) {

        // The dialog is shown before the openPay check, so the closed-payment path must dismiss it
        // before returning.
        final DHLoadingDialog dialog = new DHLoadingDialog(context);
        dialog.showDialog();

        if (!getConfigBundle(context).getBoolean("openPay", true)) {
            dialog.dismissDialog();
            callback.onFailed(-1, "充值系统已关闭");
            return;
        }

        final DHTransData transData = buildTransData(context, channel, payurl, info);

        requestOrder(context, callback, dialog, transData);

    }

    /**
     * On success the record gets dh_order and is switched to non-SDK form before the TransCallback
     * receives it; an empty dh_order is reported as failure with the same text as
     * requestOrderWithRetry's database failure.
     */
    public void requestOrder(final Context context, final TransCallback callback, final DHLoadingDialog dialog, final DHTransData transData) {

        sendOrder(context, transData, true, false, new PayCallback() {
            @Override
            public void onResult(DHPlatformOrderResult result) {
                // The dialog is dismissed first, so it closes whether or not a server order number
                // came back.
                String dhorder = result.getDh_order();
                dialog.dismissDialog();

                if (!DHTextUtils.isEmpty(dhorder)) {
                    transData.dhorder = dhorder;
                    transData.isSDKOrder = false;
                    callback.onResult(transData);
                } else {
                    DHUIHelper.ShowToast(context,
                            DHResourceUtils
                                    .getString("dh_err_add_order", context));
                    callback.onFailed(-1, "add requested order db failed");
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                // The counter comes from buildTransData: three retries for dh_serverId 9999 or
                // 8888, otherwise whatever DHTransData starts with.
                transData.retryCount--;
                if (transData.retryCount >= 0) {
                    retryTransAfterDelay(context, transData, true, false, this);
                } else {
                    DHUIHelper.showConnectionFailed(context, errMsg);
                    dialog.dismissDialog();
                    callback.onFailed(errCode, errMsg);
                }
            }
        });
    }

    public void payDefault(Context context, DHPlatformPayInfo info,
                           PayCallback payCallback) {
        // Shortcut with the stored channel and the default order URL; CP mode and the openPay
        // switch still apply through payInternal.
        payInternal(context, -1, "", info, false, payCallback);
    }

    public void payDefaultWithDialog(Context context,
                                     DHPlatformPayInfo info, TransCallback callback) {
        // Shortcut for payWithDialog with the stored channel and the default request-order URL
        // from buildTransData.
        payWithDialog(context, -1, "", info, callback);
    }

    /**
     * 校验订单
     */
    public void verifyOrder(final Context context,
                            final DHTransData transData, final PayCallback callback) {

        // Re-sends an existing record as a server order to check it, with a loading dialog and up
        // to three one-second retries, so at most four requests are made.
        final DHLoadingDialog dialog = new DHLoadingDialog(context);
        dialog.showDialog();
        // The URL and retry count are overwritten on the caller's record, so any values set
        // earlier are replaced.
        transData.setPayurl(DHUrl.getOrderUrl(context));
        transData.retryCount = 3;
        // This region can be replaced again in sendOrderRequest if the stored login holds one.
        transData.region = LocalLoginHelper.getRegionCode(context);
        Log.d("verify order:" + transData.toString());
        sendOrder(context, transData, false, false,
                new PayCallback() {
                    @Override
                    public void onResult(DHPlatformOrderResult result) {
                        dialog.dismissDialog();
                        callback.onResult(result);
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        transData.retryCount--;
                        if (transData.retryCount >= 0) {
                            retryTransAfterDelay(context, transData, false,
                                    false, this);
                        } else {
                            // The application context is passed to the connection-failed UI here,
                            // while the other handlers pass the caller's context.
                            DHUIHelper.showConnectionFailed(
                                    context.getApplicationContext(), errMsg);
                            dialog.dismissDialog();
                            callback.onFailed(errCode, errMsg);
                        }
                    }
                });
    }

    /**
     * Wraps the caller's JSON with the uid and token of the shared login and posts it to the
     * login-check URL with action checkIDCard; the reply is handled only by the base
     * DHHttpCallBack methods.
     */
    public void checkIdCard(Context context, String cpdatas, final LoginCallback callback) {
        Bundle config = DHFramework.getInstance().getConf(context).DATA;
        ConcurrentHashMap<String, String> cpParams = new ConcurrentHashMap<>();
        int channelID = config.getInt("dh_channelId");
        int gameId = getConfigBundle(context).getInt("dh_appId");
        cpParams.put("action", "checkIDCard");
        // If cpdatas is not valid JSON, the exception is printed and the request still goes out
        // carrying only the action field.
        try {
            JSONObject jobj = new JSONObject(cpdatas);
            jobj.put("uid", "" + getLoginResult().accountid);
            jobj.put("token", getLoginResult().token);
            cpParams.put("cpdata", jobj.toString());
            cpParams.put("appid", "" + gameId);
            cpParams.put("channel", "" + channelID);
            cpParams.put("isdebug", "" + config.getBoolean("dh_eng"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses the same endpoint as the login check, with the action field telling the request
        // apart.
        final String cpurl = DHUrl.loginCheckUrl(context);
        DHHttpUtils.post(context, cpurl, cpParams,
                new DHHttpCallBack<String>(context, false) {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                    }

                    @Override
                    public void onFailure(Throwable error, int statusCode, String msg) {
                        super.onFailure(error, statusCode, msg);
                    }
                });
    }

    /**
     * A single SDK-order send with isRetry true; the passed callback gets the first failure
     * directly, because no retryCount loop wraps it.
     */
    public void payWithRetry(Context context, int channel,
                             String payurl, final DHPlatformPayInfo info, final PayCallback payCallback) {
        DHTransData transData = buildTransData(context, channel, payurl, info);
        sendOrder(context, transData, true, true, payCallback);
    }

    /**
     * Same as payWithDialog, but the order goes through requestOrderWithRetry, which also saves it
     * and caches its order id.
     */
    public void payWithRetryDialog(Context context,
                                   int channel, String payurl, final DHPlatformPayInfo info,
                                   final TransCallback callback) {
        final DHLoadingDialog dialog = new DHLoadingDialog(context);
        dialog.showDialog();

        if (!getConfigBundle(context).getBoolean("openPay", true)) {
            dialog.dismissDialog();
            callback.onFailed(-1, "充值系统已关闭");
            return;
        }

        DHTransData transData = buildTransData(context, channel, payurl, info);

        // The dialog shown above is handed on and dismissed by requestOrderWithRetry on its final
        // outcome.
        requestOrderWithRetry(context, callback, dialog, transData);

    }

    public void payWithRetryDefault(Context context,
                                    DHPlatformPayInfo info, PayCallback payCallback) {
        // Shortcut with the stored channel and default URL; unlike payDefault it skips the config
        // and openPay checks.
        payWithRetry(context, -1, "", info, payCallback);
    }

    public void payWithRetryDefaultDialog(Context context,
                                          DHPlatformPayInfo info, TransCallback callback) {
        // Shortcut for payWithRetryDialog with the stored channel and the default request-order
        // URL.
        payWithRetryDialog(context, -1, "", info, callback);
    }

    /**
     * 校验订单，失败时间隔4秒重试
     */
    public void verifyOrderWithRetry(final Context context,
                                     final DHTransData transData, final PayCallback payCallback) {
        // No dialog is shown, and retries go through retryUploadAfterDelay, which always resends
        // as a non-SDK order without isRetry.
        transData.setPayurl(DHUrl.getOrderUrl(context));
        // Ten retries at 4000 ms each: at most 11 requests and about 40 seconds of delay before
        // payCallback gets a failure.
        transData.retryCount = 10;
        sendOrder(context, transData, false, false, new PayCallback() {
            @Override
            public void onResult(DHPlatformOrderResult result) {
                payCallback.onResult(result);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                transData.retryCount--;
                if (transData.retryCount >= 0) {
                    retryUploadAfterDelay(context, transData, 4000, this);
                } else {
                    payCallback.onFailed(errCode, errMsg);
                }
            }
        });
    }

    /**
     * 发送下单
     */
    public void sendOrder(final Context context, final DHTransData transData,
                          boolean isSDKOrder, boolean isRetry,
                          final PayCallback callback) {
        // Passes null cpParams, so only the order record's own fields plus token and
        // platform_version are sent.
        sendOrderRequest(context, transData, null, isSDKOrder, isRetry, callback);
    }

    /**
     * Checks a store purchase record against the order URL with two retries 4000 ms apart, so at
     * most three requests, with no dialog.
     */
    public void verifyGoogleOrder(final Context context, final DHTransData cpOrderData,
                                  final PayCallback callback) {
        cpOrderData.setPayurl(DHUrl.getOrderUrl(context));
        cpOrderData.retryCount = 2;
        Log.d("VerifyGoogleOrder url:" + cpOrderData.getPayurl());
        sendOrder(context, cpOrderData, false, false, new PayCallback() {
            @Override
            public void onResult(DHPlatformOrderResult result) {
                Log.d("VerifyGoogleOrder onresult:" + result.getResult());
                callback.onResult(result);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                cpOrderData.retryCount--;
                if (cpOrderData.retryCount >= 0) {
                    retryUploadAfterDelay(context, cpOrderData, 4000, this);
                } else {
                    Log.d("VerifyGoogleOrder onFailed:" + errCode + ",msg:" + errMsg);
                    callback.onFailed(errCode, errMsg);
                }
            }
        });
    }

    /**
     * 保存登录授权成功后的数据
     */
    public boolean saveLoginResult(String response) {
        // Stays false unless result is 1 and a uid is found, so malformed JSON and other result
        // values both return false.
        boolean authOK = false;
        try {
            JSONObject jobj = new JSONObject(response);
            // getInt throws for a missing or non-numeric result, and that exception is logged and
            // returns false before the shared login is touched.
            int result = jobj.getInt("result");

            if (result == 1) {
                String uid = jobj.optString("uid", "");
                // Each field falls back to an alternative key: uid to accountid and uname to
                // account, so replies of either shape fill the same fields.
                if (uid.isEmpty()) {
                    uid = jobj.optString("accountid", "");
                }
                String uname = jobj.optString("uname", "");
                if (uname.isEmpty()) {
                    uname = jobj.optString("account", "");
                }
                String logintype = jobj.optString("logintype", "");// 登录方式
                String token = jobj.optString("token", "");
                String sign = jobj.optString("sign", "");
                String memo = jobj.optString("memo", "");
                String timestamp = jobj.optString("timestamp", "");
                String region = jobj.optString("region");
                String userinfo = jobj.optString("userinfo");
                Log.d("memo:" + memo);
                // Clearing happens only for result 1, but before the uid check, so a reply with
                // result 1 and uid "0" still wipes the previous login and returns false.
                loginResult.clear();

                loginResult.logintype = logintype;
                loginResult.token = token;
                loginResult.sign = sign;
                loginResult.memo = memo;
                loginResult.timestamp = timestamp;
                loginResult.region = region;
                loginResult.userinfo = userinfo;

                // The login-type string must be present to choose visitor fields; when absent it
                // is empty and the account fields are filled.
                if (logintype.equals("LoginType_Quick_Visitor")) {
                    loginResult.mobileinfo = uname;
                    loginResult.guestid = uid;
                } else {
                    loginResult.accountid = uid;
                    loginResult.account = uname;
                }
                // Example: {"result":1,"accountid":"42","account":"a1"} sets accountid 42 and
                // account a1 and returns true, while a uid of "0" returns false.
                authOK = !TextUtils.isEmpty(uid) && !"0".equals(uid);
            }
        } catch (JSONException e) {
            new DHException(e).log();
        }
        return authOK;
    }

    /**
     * Delegates to the shared loginResult, so it reflects the last call to saveLoginResult, the
     * cancel-deletion path or clearLogin.
     */
    public boolean isLogin() {
        return loginResult.isLogin();
    }

    /**
     * Returns the shared mutable instance rather than a copy, so later logins change what the
     * caller holds.
     */
    public DHPlatformLoginResult getLoginResult() {
        return loginResult;
    }

    /**
     * Resets both the instance's login payload and the static shared result; other instances keep
     * their own loginParams but lose the shared login.
     */
    public void clearLogin() {
        this.loginParams = "";
        PayOrderManager.loginResult.clear();
    }
}
