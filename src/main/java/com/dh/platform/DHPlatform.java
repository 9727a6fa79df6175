/*
 * A singleton facade between the game and a channel-specific IDHPlatformUnion. Each public call
 * (init, login, pay, bind, logout, queries, activity lifecycle) runs checkInit, which validates
 * config and loads the channel object by name, then forwards the call on the UI thread with a
 * wrapping callback. The wrappers normalize results, log start and result events under tag "401",
 * cache account and payment data, and pass results back to the game through notifyCallback. Static
 * maps keyed by the game callback hold at most one pending login, bind or pay, blocking repeat
 * taps until the result arrives or onNewIntent cancels it. A class-load observer derives device
 * ids and builds two log pipelines.
 */
package com.dh.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.dh.DHSDKHelper;
import com.dh.api.DHApiManager;
import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.ConfigManager;
import com.dh.framework.manager.InitManager;
import com.dh.framework.utils.DHAPPUtils;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.log.base.util.DHSPUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.log.DHLogAgent;
import com.dh.log.DHLogInit;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.log.base.util.DHUtils;
import com.dh.log.error.DHErrorBaseInfo;
import com.dh.log.error.DHErrorHandler;
import com.dh.log.game.DHGameBaseInfo;
import com.dh.log.game.DHGameHandler;
import com.dh.logsdk.log.Log;
import com.dh.manager.PluginsManager;
import com.dh.platform.channel.ChannelConstants;
import com.dh.platform.channel.PayOrderManager;
import com.dh.platform.login.LoginManager;
import com.dh.platform.login.LostOrderUploader;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.entities.SDKCallbackBean;
import com.dh.platform.utils.DHLogcat;
import com.dh.platform.utils.DHPlatformHelper;
import com.dh.platform.utils.eng.EngModeHelper;
import com.dh.plugin.StackPrintUtils;
import com.dh.plugin.base.platform.DHBasePlatform;
import com.dh.plugin.UnifiedFieldMapper;
import com.dh.server.DHServer;
import com.dh.server.DHUrl;
import com.dh.update.DHUpdateManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台运营类
 * 依赖于{@link DHBasePlatform}类
 */
public class DHPlatform extends DHBasePlatform {
    /**
     * Wall-clock millis stamped when the CacheManager observer below runs. It stays 0 if
     * getLaunchTime is read before that observer has been called.
     */
    private static long launchTime;
    /**
     * Once-per-session guard for creating the trans pool and uploading lost orders in init. exit
     * resets it to false, so the next init repeats both steps.
     */
    private static boolean consumeStarted;
    /**
     * Created lazily by init and shut down and nulled by releaseTransThreadPool, which exit calls.
     * While it is null, executeTransThread silently drops work.
     */
    private static ExecutorService transThreadPool;
    /**
     * URL to elapsed time, filled by addRequestTaken. A repeated URL keeps only its latest value.
     * getRequestTakenJson serializes the whole map.
     */
    private static ConcurrentHashMap<String, Long> requestTakenMap;
    private static DHPlatform sInstance;
    /**
     * Pending pay requests keyed by the wrapped game callback. A non-empty map makes
     * hasPendingCallback(2) refuse a new pay. A result with request code 2, a failed validation,
     * or onNewIntent removes the entry.
     */
    private static ConcurrentHashMap<IDHSDKCallback, DHPlatformPayInfo> payInfoCallbacks;
    /**
     * Pending login keyed by callback, valued by the unique id that also tags the login start and
     * result logs. loginWithCallback and handleNewIntent clear it.
     */
    private static ConcurrentHashMap<IDHSDKCallback, String> loginUniqueIds;
    /**
     * Same role as loginUniqueIds for account binding. Cleared when a link result with code 23
     * arrives or when onNewIntent cancels.
     */
    private static ConcurrentHashMap<IDHSDKCallback, String> bindUniqueIds;
    /**
     * The role info last parsed by setGameUserInfo. It is null until then, and null again if a
     * later call's JSON fails to parse.
     */
    private static DHPlatformGameUserInfo gameUserInfo;
    /**
     * True after setGameUserInfo with the LOGIN_GAME type. Set back to false by a successful
     * logout (code 4, result 0) or by a code 32 result whose action is "logout".
     */
    private static boolean loginGameServer;
    static {
        launchTime = 0;
        consumeStarted = false;
        transThreadPool = null;
        requestTakenMap = new ConcurrentHashMap<>();
        // Eager singleton. The private constructor makes getInstance the only way to reach it.
        sInstance = new DHPlatform();
        payInfoCallbacks = new ConcurrentHashMap<>();
        loginUniqueIds = new ConcurrentHashMap<>();
        bindUniqueIds = new ConcurrentHashMap<>();
        gameUserInfo = null;
        loginGameServer = false;

        // Registered at class load. CacheManager later invokes init with a context, and only then
        // are device ids fixed and the logging pipelines built.
        CacheManager.registerObserver(new CacheManager.Observer() {
            public int initType() {
                return InitManager.NOW_INIT;
            }

            public void init(Context context) {
                DHPlatform.launchTime = System.currentTimeMillis();
                android.util.Log.d("DHUnion", "DHPlatform static init call," + launchTime);
                // dev_id is reused from the cache when present. Otherwise it is the device MD5,
                // written both to the cache and, with a synchronous commit, to the
                // "dh_hot_setting" preferences. It later prefixes every login, bind and pay unique
                // id.
                String devId = CacheManager.getString("dev_id");
                if (TextUtils.isEmpty(devId)) {
                    devId =  DHDeviceUtils.getDeviceMD5(context);
                    CacheManager.put("dev_id", devId);
                    DHSPUtils.getInstance(context).getSharedPreferences("dh_hot_setting").edit().putString("dev_id", devId).commit();
                }
                // dev_uuid falls back to dev_id on first run, so on a fresh install both log
                // fields carry the same value.
                String devUuid = CacheManager.getString("dev_uuid");
                if(TextUtils.isEmpty(devUuid)){
                    devUuid = devId;
                    CacheManager.put("dev_uuid", devId);
                }
                // The MAC stays "" in China unless user_perm_confirm is the string "true". Outside
                // China it is always read. For example, a China device whose flag is unset logs
                // dev_mac as "".
                String wifiMac = "";
                if (DHAPPUtils.isChina(context)) {
                    if ("true".equals(CacheManager.getString("user_perm_confirm"))) {
                        wifiMac = DHDeviceUtils.getWifiMac(context, 10);
                    }
                } else {
                    wifiMac = DHDeviceUtils.getWifiMac(context, 10);
                }
                DHDeviceUtils.getStringRandom(64);
                // First pipeline, tag "401", the tag every DHLogger call in this class writes to.
                // session_id is a fresh 32-character random string each time this observer runs,
                // so it changes per process start. The channel and oaid values are whatever the
                // cache holds at this moment.
                DHLogInit.builder()
                        .context(context)
                        .tag("401")
                        .loggerType(DHLogInit.LoggerType.RELEASE)
                        .errorHandle(DHLogInit.ErrorHandle.SAVE_AUTO_SERVER)
                        .baseInfo(DHErrorBaseInfo.class)
                        .register(new DHErrorHandler())
                        .url(DHUrl.queryUrl(context, "logUrl", null))
                        .put("ad_channel", CacheManager.getString("dh_mainchannel"))
                        .put("ad_subchannel", CacheManager.getString("dh_secochannel"))
                        .put("session_id", DHDeviceUtils.getStringRandom(32))
                        .put("dev_id", devId)
                        .put("dev_uuid", devUuid)
                        .put("dev_oaid", CacheManager.getString("dev_oaid"))
                        .put("dev_mac", wifiMac)
                        .config(CacheManager.getString("log"))
                        .fileDirectory(DHUtils.getAppCacheDir(context).toString())
                        .build();

                // The second pipeline (tag "101") sits in its own try, so a failure here, for
                // example in DHSDKHelper.query, only logs. The "401" pipeline built above stays
                // registered. It takes its context from DHFramework rather than from the init
                // argument.
                try {
                    String sdk_ver = DHSDKHelper.query("dh_packtool_version");
                    DHLogInit.builder()
                            .context(DHFramework.getInstance().getContext())
                            .tag("101")
                            .baseInfo(DHGameBaseInfo.class)
                            .register(new DHGameHandler())
                            .url(DHUrl.queryUrl(DHFramework.getInstance().getContext(),"trackUrl", null))
                            .put("dev_uuid", devUuid)
                            .put("dev_id", devId)
                            .put("dev_imei", DHDeviceUtils.GetPhoneIEMI(DHFramework.getInstance().getContext()))
                            .put("sdk_ver", String.valueOf(sdk_ver))
                            .put("ad_channel",  CacheManager.getString("dh_mainchannel"))
                            .put("ad_subchannel", CacheManager.getString("dh_secochannel"))
                            .put("gps_adid", CacheManager.getString("gps_adid"))
                            .put("dev_oaid", CacheManager.getString("dev_oaid"))
                            .put("dev_mac", wifiMac)
                            .config(CacheManager.getString("track"))
                            .fileDirectory(DHPlatform.getCacheDirectory(DHFramework.getInstance().getContext()))
                            .build();
                    Log.d("DHPlatform register handler finish");

                }catch (Exception e){
                    // String.valueOf turns a missing cause into the text "null". The exception's
                    // own message is not logged.
                    Log.e("DHPlatform init exception" + String.valueOf(e.getCause()));
                }


            }
        });
    }

    /**
     * Takes the first non-null directory in this order: external cache, internal cache, files dir,
     * external storage root. If every one is null it returns "", and that empty path goes to the
     * "101" pipeline's fileDirectory.
     */
    private static String getCacheDirectory(Context context) {
        String path = context.getExternalCacheDir() != null ? context.getExternalCacheDir().toString() :
                context.getCacheDir() != null ? context.getCacheDir().toString() :
                        context.getFilesDir() != null ? context.getFilesDir().toString() :
                                Environment.getExternalStorageDirectory() != null ? Environment.getExternalStorageDirectory().toString() :
                                        "";
        return path;
    }

    /**
     * Runs after loginWithCallback has delivered the normalized result to the game. It caches
     * account fields, sends the analytics login event, saves the raw result through LoginManager,
     * logs success, and records the channel and platform used. Any exception is logged and
     * swallowed, so the game never sees a failure from here.
     */
    private void handleLoginResult(Activity activity, int requestCode, int resultCode, String resultData, String loginUniqueId) {
        try {
            if (DHAPPUtils.isChina(activity)) {
                if ("true".equals(CacheManager.getString("user_perm_confirm"))) {
                    DHDeviceUtils.getWifiMac(activity, 10);
                }
            } else {
                DHDeviceUtils.getWifiMac(activity, 10);
            }
            // Any non-zero result returns before the cache is touched, so account values from an
            // earlier login remain. A failure log is uploaded only when the request code is 1.
            if (resultCode != 0) {
                if (requestCode == 1) {
                    this.uploadSdkResultToLog(false,1, resultData, loginUniqueId, null);
                }
                return;
            }

            String accountId = "";
            String account = "";
            String token = "";
            String loginChannelType = "";
            // If resultData is not JSON, the four fields stay "" and are still cached that way
            // below, wiping earlier values.
            JSONObject jsonObject = DHJsonUtils.fromJson(resultData);
            if(jsonObject != null){
                String userInfo = null;
                // A string "userinfo" is re-embedded as an object, and "" or "null" becomes {}. If
                // the nested text fails to parse, the key has already been removed and stays
                // absent.
                if(jsonObject.has("userinfo")){
                    try {
                        userInfo = jsonObject.getString("userinfo");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(userInfo != null){
                        jsonObject.remove("userinfo");
                        if("".equals(userInfo) || "null".equals(userInfo)){
                            try {
                                jsonObject.put("userinfo", new JSONObject());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            try {
                                jsonObject.put("userinfo", new JSONObject(userInfo));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                jsonObject.remove("accountview");
                // accountid is read as a string, then as an int if that throws. When both fail it
                // stays "" and is written back as "".
                try {
                    accountId = jsonObject.getString("accountid");
                } catch (JSONException e) {
                    e.printStackTrace();
                    try {
                        accountId = jsonObject.getInt("accountid") + "";
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
                jsonObject.remove("accountid");
                // account, token and logintype share one try. If account is missing, token and
                // logintype are never read and remain "".
                try {
                    jsonObject.put("accountid", accountId);
                    account = jsonObject.getString("account");
                    token = jsonObject.getString("token");
                    loginChannelType = jsonObject.getString("logintype");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            CacheManager.put("accountid", accountId);
            CacheManager.put("account", account);
            CacheManager.put("logintype", loginChannelType);
            CacheManager.put("token", token);
            //统计登录事件
            int loginCount = DHSPUtils.getInstance(activity).getInt("login_count",1);

            Map<String,Object> map = new HashMap<>();
            map.put("track_platform","examplegames");
            map.put("account_id",accountId);
            map.put("account_name",account);
            map.put("account_type",CacheManager.getString("login_channelId"));
            map.put("verify_type",String.valueOf(loginCount));

            if(loginCount == 1){
                loginCount++;
                DHSPUtils.getInstance(activity).setInt("login_count",loginCount);
            }
            DHSDKHelper.getInstance().getAnalysis().trackEvent(activity, "account_login",map);
            // LoginManager receives the original resultData string, not the edited jsonObject. The
            // edits above only feed the cached fields.
            LoginManager.saveLoginResult(activity, resultData);
            this.uploadSdkResultToLog(true,1, resultData, loginUniqueId, accountId);
            // The channel id is stored only in mode 1, and dh_mode counts as 1 when absent. In any
            // other mode getChannelId keeps its previous value.
            int curChannelId = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_channelId");
            int channelType = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_mode", 1);
            if (channelType == 1) {
                DHPlatformHelper.setChannelId(activity, curChannelId);
            }
            // the platform signed in with, whose login LoginManager's auto-login goes on with
            DHSPUtils.getInstance(activity).setString(ChannelConstants.PLATFORM_NAME_KEY, platformUnion.getPlatformName());

            Log.d("当前登录的渠道ID:" + DHPlatformHelper.getChannelId(activity));
        } catch (Exception e) {
            android.util.Log.e("DHUnion","handlerLoginResult exception:"+e.toString());
        }


    }

    /**
     * Delivers on the UI thread. runOnUiThread runs immediately when already on it and posts
     * otherwise. A null activity or callback drops the result without any error.
     */
    private void notifyCallback(final Activity activity, final IDHSDKCallback sdkCallback, final int requestCode, final int resultCode, final String resultData){
        if(activity != null && sdkCallback != null){
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    sdkCallback.onDHSDKResult(requestCode,resultCode,resultData);
                }
            });
        }

    }

    /**
     * Routes the channel's raw login result through DHApiManager.intercepor under "login". The
     * inner callback receives what comes out. For code 1 it rewrites accountid and logintype as
     * strings and userinfo as an object, notifies the game, releases the click guard, then calls
     * handleLoginResult with the rewritten data.
     */
    private void loginWithCallback(final Activity activity, final IDHSDKCallback sdkCallback, final int requestCode, final int resultCode, final String resultData, final String loginUniqueId) {
        DHApiManager.intercepor(activity, platformUnion, "login", new IDHSDKCallback() {
            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                Log.d("DHPlatform login callback:{requestCode:" + requestCode + ",resultCode:" + resultCode + ",resultData:" + resultData);
                // the heartbeat's anti-addiction logout (32) comes back on this callback: no login
                if (requestCode != 1) {
                    notifyCallback(activity,sdkCallback,requestCode,resultCode,resultData);
                    DHPlatform.resetLoginState(requestCode, resultCode, resultData);
                    return;
                }
                // Null becomes "" so parsing below has a string. A non-JSON result is passed on
                // unchanged.
                if(resultData == null)
                    resultData = "";
                //兼容 accountid 为int型
                String accountId = "";
                // Example: {"accountid":12345,"logintype":2,"userinfo":""} is delivered as
                // {"accountid":"12345","logintype":"2","userinfo":{}}, key order aside. This is
                // the shape the game and handleLoginResult both receive.
                JSONObject jsonObject = DHJsonUtils.fromJson(resultData);
                if(jsonObject != null){
                    String userInfo = null;
                    if(jsonObject.has("userinfo")){
                        try {
                            userInfo = jsonObject.getString("userinfo");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if(userInfo != null){
                            jsonObject.remove("userinfo");
                            if("".equals(userInfo) || "null".equals(userInfo)){
                                try {
                                    jsonObject.put("userinfo", new JSONObject());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                try {
                                    jsonObject.put("userinfo", new JSONObject(userInfo));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    try {
                        accountId = jsonObject.getString("accountid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        try {
                            accountId = jsonObject.getInt("accountid")+"";
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    }
                    try {
                        jsonObject.remove("accountid");
                        jsonObject.put("accountid", accountId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String loginType = "";
                    try {
                        loginType = jsonObject.getString("logintype");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        try {
                            loginType = jsonObject.getInt("logintype")+"";
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    }
                    jsonObject.remove("logintype");
                    try {
                        jsonObject.put("logintype", loginType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    resultData = jsonObject.toString();
                }

                // The pending-login entry is cleared only when a game callback exists. It is
                // cleared after notifying, so a new login started from inside the game's callback
                // can still be refused.
                if(sdkCallback != null){
                    notifyCallback(activity,sdkCallback,requestCode,resultCode,resultData);
                    loginUniqueIds.clear();
                }
                handleLoginResult(activity,requestCode,resultCode,resultData,loginUniqueId);
            }
        }, requestCode, resultCode, resultData);
    }

    /**
     * Only handles code 2 with a known payInfo. A failure uploads an error log and returns. A
     * success caches the amount and currency, sends the analytics pay event when role info is
     * cached, then uploads the success log. Results with other codes are ignored.
     */
    private void handlePayResult(Activity activity, DHPlatformPayInfo payInfo, int requestCode, int resultCode, String resultData) {
        Gson gson = new Gson();
        if (requestCode == 2 && payInfo != null) {
            if (resultCode != 0) {
                // The upload keeps the raw resultData when it parses as an SDKCallbackBean.
                // Otherwise it wraps the raw text as errMsg together with the original pay info,
                // client order, memo and server order.
                String resultMsg = resultData;
                try {
                    SDKCallbackBean callbackBean = gson.fromJson(resultData, SDKCallbackBean.class);
                } catch (Exception e) {
                    SDKCallbackBean callbackBean = new SDKCallbackBean();
                    callbackBean.setErrMsg(resultData);
                    callbackBean.setOriPayInfo(gson.toJson(payInfo));
                    callbackBean.setSdkClientOrder(payInfo.getSdkClientOrder());
                    callbackBean.setCpMemo(payInfo.getMemo());
                    callbackBean.setSdkServerOrder(payInfo.getDhorder());
                    resultMsg = gson.toJson(callbackBean);
                }
                this.uploadSdkResultToLog(false,2,resultMsg,null,null);
                return;
            }

            // The amount is price times quantity: a price of 6 and proNum of 2 cache a product of
            // 12. currency_unit is always the text "100".
            CacheManager.put("pay_amount", String.valueOf(payInfo.getPrice() * payInfo.getProNum()));
            CacheManager.put("currency_type", payInfo.getCurrency());
            CacheManager.put("currency_unit", String.valueOf(Long.valueOf(100)));
            // The analytics pay event needs the role JSON cached by setGameUserInfo. Without it,
            // or when it fails to parse, only the log upload below happens.
            String gameUserInfoStr = CacheManager.getString("gameUserInfo");
            if (!TextUtils.isEmpty(gameUserInfoStr)) {
                DHPlatformGameUserInfo userInfo = DHJsonUtils.fromJson(gameUserInfoStr, DHPlatformGameUserInfo.class);
                if (userInfo != null) {
                    Map<String,Object> map = new HashMap<>();
                        map.put("track_platform","examplegames");
                        map.put("pay_channel",CacheManager.getString("dh_channelId"));
                        map.put("pay_time", DHDeviceUtils.getCurrentDate());
                        map.put("order_id", CacheManager.getString("orderId"));
                        map.put("pay_type","");
                        map.put("pay_amount",String.valueOf(payInfo.getPrice() * payInfo.getProNum()));
                        map.put("currency_type",payInfo.getCurrency());
                        map.put("zid",String.valueOf(userInfo.getAreaId()));
                        map.put("role_id",String.valueOf(userInfo.getRoleId()));
                        map.put("user_id",payInfo.getUid());
                        map.put("item_id",payInfo.getProId());
                        map.put("role_level",String.valueOf(userInfo.getRoleLevel()));
                        map.put("vip_level",String.valueOf(userInfo.getRoleVipLevel()));

                        DHSDKHelper.getInstance().getAnalysis().trackEvent(activity, "pay", map);
                }
            }

            // resultMsg stays the raw result when it parses as an SDKCallbackBean. Otherwise the
            // second fallback decides what is uploaded: a bean with the original pay info, client
            // and server orders and memo.
            String resultMsg = resultData;
            try {
                SDKCallbackBean callbackBean = gson.fromJson(resultData, SDKCallbackBean.class);
            } catch (Exception e) {
                SDKCallbackBean callbackBean = new SDKCallbackBean();
                callbackBean.setOriPayInfo(gson.toJson(payInfo).toString());
                resultMsg = gson.toJson(callbackBean).toString();
            }

            try {
                SDKCallbackBean callbackBean = gson.fromJson(resultData, SDKCallbackBean.class);
            } catch (Exception e) {
                SDKCallbackBean callbackBean = new SDKCallbackBean();
                callbackBean.setOriPayInfo(gson.toJson(payInfo));
                callbackBean.setSdkClientOrder(payInfo.getSdkClientOrder());
                callbackBean.setCpMemo(payInfo.getMemo());
                callbackBean.setSdkServerOrder(payInfo.getDhorder());
                resultMsg = gson.toJson(callbackBean);
            }

            this.uploadSdkResultToLog(true,2,resultMsg,null,null);
        }
    }

    /**
     * Treats a new intent as cancelling each operation that has exactly one pending entry. It
     * calls the game callback directly on the current thread with result 1 (codes 1, 23 and 2),
     * uploads a cancel log, and clears the map.
     */
    private void handleNewIntent(Intent intent) {
        try {
            if(intent != null)
              Log.v("onNewIntent currentFlag:" + intent.getFlags());

            Log.d("触发了onNewIntent");
            // isCancel "true" makes uploadSdkResultToLog pick the cancel event. The bean is
            // shared, so the login and bind logs are serialized before the pay branch adds pay
            // info, memo and client order.
            SDKCallbackBean callbackBean = new SDKCallbackBean();
            callbackBean.setIsCancel("true");
            callbackBean.setErrMsg("onNewIntent 取消");
            Gson gson = new Gson();
            if (loginUniqueIds.size() == 1) {
                Log.d("触发了onNewIntent login强制取消");
                Map.Entry<IDHSDKCallback, String> loginEntry = loginUniqueIds.entrySet().iterator().next();
                IDHSDKCallback sdkCallback = loginEntry.getKey();
                String loginUniqueId = loginEntry.getValue();
                sdkCallback.onDHSDKResult(1, 1, "onNewIntent 取消");
                this.uploadSdkResultToLog(false,1,gson.toJson(callbackBean), loginUniqueId, null);
                loginUniqueIds.clear();
            }
            if (bindUniqueIds.size() == 1) {
                Log.d("触发了onNewIntent bind强制取消");
                Map.Entry<IDHSDKCallback, String> bindEntry = bindUniqueIds.entrySet().iterator().next();
                IDHSDKCallback sdkCallback = bindEntry.getKey();
                String bindUniqueId = bindEntry.getValue();
                // The game sees bind as code 23, while the log upload uses internal code 3, the
                // only code that selects the bind events.
                sdkCallback.onDHSDKResult(23, 1, "onNewIntent 取消");
                this.uploadSdkResultToLog(false,3,gson.toJson(callbackBean), bindUniqueId, null);
                bindUniqueIds.clear();
            }
            if (payInfoCallbacks.size() == 1) {
                Log.d("触发了onNewIntent pay强制取消");
                Map.Entry<IDHSDKCallback, DHPlatformPayInfo> payEntry = payInfoCallbacks.entrySet().iterator().next();
                IDHSDKCallback sdkCallback = payEntry.getKey();
                DHPlatformPayInfo payInfo = payEntry.getValue();
                callbackBean.setOriPayInfo(gson.toJson(payInfo));
                callbackBean.setCpMemo(payInfo.getMemo());
                String sdkClientOrder = payInfo.getSdkClientOrder();
                callbackBean.setSdkClientOrder(sdkClientOrder);
                sdkCallback.onDHSDKResult(2, 1, "onNewIntent 取消");
                // The client order is passed as uniqueId, but the pay branch of
                // uploadSdkResultToLog reads the order from the bean, which carries the same
                // value.
                this.uploadSdkResultToLog(false,2,gson.toJson(callbackBean), sdkClientOrder, null);
                payInfoCallbacks.clear();
            }
        } catch (Exception e) {
            Log.e("DHPlatform handleMultiClickCallback exception:"+e.toString());
        }
    }

    /**
     * Created on the first successful checkInit and reused afterwards. hideFloat, showFloat,
     * openUserCenter, onRequestPermissionsResult and reservatMethod use it without checking, so an
     * earlier checkInit-guarded call must have loaded it.
     */
    private IDHPlatformUnion platformUnion;
    private PayOrderManager sdkCfg = new PayOrderManager();
    /**
     * The callback given to init. onConfigurationChanged uses it to push screen-size events, code
     * 105.
     */
    private IDHSDKCallback sdkCallback = null;
    /**
     * Set in init together with sdkCallback. A non-null sdkCallback therefore implies a non-null
     * screenSize for the comparison in onConfigurationChanged.
     */
    private DHDeviceUtils.Screen screenSize = null;
    /**
     * Logs the start event with the serialized pay info, the client order just assigned in pay,
     * and the game's memo.
     */
    private void logPayStart(DHPlatformPayInfo payInfo) {
        Gson gson = new Gson();
        String ori_pay_info = gson.toJson(payInfo);
        DHLogger.d("530001::SDK_CLIENT_PAY_START", "401",
                DHLogJson.Json().log("pay start,"+ori_pay_info).data("ori_pay_info", ori_pay_info).data("sdk_client_order",payInfo.getSdkClientOrder())
                        .data("cp_memo",payInfo.getMemo()).toJson());
    }

    /**
     * Maps 1, 2 and 3 to login, pay and bind events. Any other code returns without logging. The
     * bean's isCancel "true" switches to the cancel event. Parsed fields are logged at debug level
     * on success and at error level with error code and message on failure.
     */
    private void uploadSdkResultToLog(boolean isSuccess,int requestCode,String resultData,String uniqueId,String accountId) {
        String eventType = "";
        String eventTypeOfCancel = "";
        switch (requestCode) {
            case 1: {
                eventType = "430000::SDK_CLIENT_LOGIN";
                eventTypeOfCancel = "430001::SDK_CLIENT_LOGIN_CANCEL";
                break;
            }
            case 2:{
                eventType = "530000::SDK_CLIENT_PAY";
                eventTypeOfCancel = "530004::SDK_CLIENT_PAY_CANCEL";
                break;
            }
            case 3:{
                if(isSuccess){
                    eventType = "430018::SDK_CLIENT_BIND_SUCCESS";
                }else{
                    eventType = "430019::SDK_CLIENT_BIND_FAIL";
                }
                eventTypeOfCancel = "430020::SDK_CLIENT_BIND_CANCEL";
                break;
            }
        }

        if (TextUtils.isEmpty(eventType)) {
            return ;
        }

        Gson gson = new Gson();
        String errorCode = "";
        String errorMsg ="";
        String oriPayInfo = "";
        String sdkClientOrder = "";
        String sdkServerOrder = "";
        String cpMemo = "";
        String channelType = "";
        try {
            // Gson returns null for null or empty input, so the getter throws and control reaches
            // the catch. The catch only recovers channel_type from plain JSON, and every other
            // field stays "".
            SDKCallbackBean callbackBean = gson.fromJson(resultData,SDKCallbackBean.class);
            String isCancel = callbackBean.getIsCancel();
            if (isCancel != null && isCancel.equals("true")) {
                eventType = eventTypeOfCancel;
            }
            if (!TextUtils.isEmpty(callbackBean.getErrCode())) {
                errorCode = callbackBean.getErrCode();
            }
            if (!TextUtils.isEmpty(callbackBean.getErrMsg())) {
                errorMsg = callbackBean.getErrMsg();
            }
            if (!TextUtils.isEmpty(callbackBean.getOriPayInfo())) {
                oriPayInfo = callbackBean.getOriPayInfo();
            }
            if (!TextUtils.isEmpty(callbackBean.getSdkClientOrder())) {
                sdkClientOrder = callbackBean.getSdkClientOrder();
            }
            if (!TextUtils.isEmpty(callbackBean.getSdkServerOrder())) {
                sdkServerOrder = callbackBean.getSdkServerOrder();
            }
            if (!TextUtils.isEmpty(callbackBean.getCpMemo())) {
                cpMemo = callbackBean.getCpMemo();
            }
            if (!TextUtils.isEmpty(callbackBean.getChannelType())) {
                channelType = callbackBean.getChannelType();
            }
        } catch (Exception e) {
            Log.e("DHPlatform handleUploadErrorLog exception: " + e.toString());
            try {
                JSONObject origin = new JSONObject(resultData);
                if (origin.has("channel_type")) {
                    channelType = origin.getString("channel_type");
                }
            } catch (Exception e1) {
                Log.e("DHPlatform handleUploadErrorLog exception: " + e.toString());
            }
        }

        Log.d("DHPlatform uploadSDKResultToLog ori:"+"errorCode:"+errorCode+","+
                "errorMsg:"+errorMsg+","+"oriPayInfo:"+oriPayInfo+","+"sdkClientOrder:"+sdkClientOrder+","+
                "sdkServerOrder:"+sdkServerOrder+","+
                "cpMemo:"+cpMemo+","+"channelType:"+channelType);
        switch (requestCode) {
            case 1: {
                if (isSuccess) {
                    // A login success is the only event that puts accountId into the base section
                    // rather than the data section.
                    DHLogger.d(eventType, "401",
                            DHLogJson.Json().log(resultData).base("account_id",accountId)
                                    .data("sdk_login_unique_id",uniqueId).data("channel_type",channelType).toJson());
                }else {
                    DHLogger.e(eventType, "401",
                            DHLogJson.Json().log(resultData).data("sdk_login_unique_id",uniqueId)
                                    .data("channel_type",channelType).data("error_code",errorCode).data("error_msg",errorMsg).toJson());
                }
                break;
            }
            case 2: {
                if (isSuccess) {
                    DHLogger.d(eventType, "401",
                            DHLogJson.Json().log(resultData).data("ori_pay_info",oriPayInfo)
                                    .data("sdk_client_order",sdkClientOrder).data("sdk_server_order",sdkServerOrder)
                                    .data("channel_type",channelType).data("cp_memo",cpMemo).toJson());
                } else {
                    DHLogger.e(eventType, "401",
                            DHLogJson.Json().log(resultData).data("ori_pay_info",oriPayInfo)
                                    .data("sdk_client_order",sdkClientOrder).data("sdk_server_order",sdkServerOrder)
                                    .data("channel_type",channelType).data("cp_memo",cpMemo).data("error_code",errorCode)
                                    .data("error_msg",errorMsg).toJson());
                }
                break;
            }
            case 3: {
                if(isSuccess){
                    DHLogger.d(eventType, "401",
                            DHLogJson.Json().log(resultData).data("sdk_bind_unique_id",uniqueId).data("channel_type",channelType).toJson());
                }else{
                    DHLogger.e(eventType, "401",
                            DHLogJson.Json().log(resultData).data("sdk_bind_unique_id",uniqueId).data("channel_type",channelType)
                                    .data("error_code",errorCode).data("error_msg",errorMsg).toJson());
                }

                break;
            }
        }
    }

    /**
     * Ensures the uploaded bind result carries the bind id. A parsed bean keeps its own
     * sdkBindUniqueId if set. Unparseable text becomes a new bean with that text as errMsg, but
     * only on failure.
     */
    private void handleBindResult(boolean isSuccess, String bindUniqueId,String resultData) {
        String result = "";
        Gson gson = new Gson();
        try {
            SDKCallbackBean callbackBean = gson.fromJson(resultData,SDKCallbackBean.class);
            if (TextUtils.isEmpty(callbackBean.getSdkBindUniqueId())) {
                callbackBean.setSdkBindUniqueId(bindUniqueId);
            }
            result = gson.toJson(callbackBean);
        } catch (Exception e) {
            SDKCallbackBean callbackBean = new SDKCallbackBean();
            if (!isSuccess) {
                callbackBean.setErrMsg(resultData);
            }
            callbackBean.setSdkBindUniqueId(bindUniqueId);
            result = gson.toJson(callbackBean);
        }
        this.uploadSdkResultToLog(isSuccess,3, result, bindUniqueId, null);
    }

    /**
     * Reports config and loading failures to the callback with result 1 under the caller's request
     * code. The lifecycle methods pass a null callback, so they fail silently. Success also means
     * platformUnion is loaded.
     */
    private boolean checkInit(Context context, int requestCode, IDHSDKCallback sdkCallback) {
        DHFramework.DHConfig cfg = DHFramework.getInstance().getConf(context);
        String channelName = cfg.DATA.getString("dh_channelName");
        if (!this.isConfigValid(cfg, channelName)) {
            if(sdkCallback != null)
              sdkCallback.onDHSDKResult(requestCode, 1, "init params fail");
            return false;
        } else if (!this.loadPlatformUnion(channelName)) {
            if(sdkCallback != null)
              sdkCallback.onDHSDKResult(requestCode, 1, "fail to init platform");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Valid only when the framework config reports initialized and dh_channelName is non-empty.
     */
    private boolean isConfigValid(DHFramework.DHConfig cfg, String channelName) {
        return cfg.isInit() && !DHTextUtils.isEmpty(channelName);
    }

    public static void addRequestTaken(String url, long takenTime) {
        requestTakenMap.put(url, takenTime);
    }

    /**
     * Only two cases reset the game-server flag: code 4 with result 0, or code 32 with result 0
     * and action "logout". For example, {"action":"logout"} with code 32 clears it. A missing
     * action or non-JSON data throws a JSONException, which is caught and leaves the flag
     * unchanged.
     */
    private static void resetLoginState(int requestCode,int resultCode,String resultData) {
        try{
            if (requestCode == 4 && resultCode == 0) {
                loginGameServer = false;
            } else if (requestCode == 32 && resultCode == 0) {
                JSONObject res = new JSONObject(resultData);
                String action = res.getString("action");
                if ("logout".equals(action)) {
                    Log.d("防沉迷登出");
                    loginGameServer = false;
                }
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * The first channel object is kept. Later calls never recreate it, even under a different
     * name. The check is a case-sensitive substring match on the class name: a name "Demo" passes
     * for a class named ...DemoPlatform, while "demo" fails.
     */
    private boolean loadPlatformUnion(String channelName) {
        if (this.platformUnion == null) {
            this.platformUnion = DHPlatformHelper.createChannelPlatform(channelName);
        }

        return this.platformUnion != null && this.platformUnion.getClass().getName().contains(channelName) ? true : false;
    }

    private DHPlatform() {
    }

    /**
     * Request codes 1, 2 and 3 select the login, pay and bind maps. Any other code never counts as
     * pending.
     */
    private boolean hasPendingCallback(int requestCode) {
        boolean pending = false;
        switch (requestCode) {
            case 1: {
                if (loginUniqueIds.size() != 0) {
                    pending = true;
                }
                break;
            }
            case 2: {
                if (payInfoCallbacks.size() != 0) {
                    pending = true;
                }
                break;
            }
            case 3: {
                if (bindUniqueIds.size() != 0) {
                    pending = true;
                }
                break;
            }
        }

        return pending;
    }

    /**
     * Returns the id only while exactly one bind is pending, and "" otherwise.
     */
    public static String getBindUniqueId() {
        return bindUniqueIds.size() == 1?(String)((Map.Entry)bindUniqueIds.entrySet().iterator().next()).getValue():"";
    }

    public static DHPlatformGameUserInfo getGameUserInfo() {
        return gameUserInfo;
    }

    public static DHPlatform getInstance() {
        return sInstance;
    }

    public static long getLaunchTime() {
        return launchTime;
    }

    /**
     * Returns the id only while exactly one login is pending, and "" otherwise.
     */
    public static String getLoginUniqueId() {
        return loginUniqueIds.size() == 1?(String)((Map.Entry)loginUniqueIds.entrySet().iterator().next()).getValue():"";
    }

    /**
     * Adds channelType to a JSON result. For example, ("x", {"a":1}) gives
     * {"a":1,"channelType":"x"}. A non-JSON result such as "oops" becomes
     * {"channelType":"x","errMsg":"oops"}.
     */
    public static String getMergeChannelTypeResult(String channelType, String result) {
        String newResult = "";
        try {
            JSONObject json = new JSONObject(result);
            json.put("channelType", channelType);
            newResult = json.toString();
        }catch (Exception e) {
            Log.e("DHPlatformUtils getMergeChannelTypeResult exception:"+e.toString());
            JSONObject object = new JSONObject();
            try{
                object.put("channelType", channelType);
                object.put("errMsg", result);
            }catch (JSONException e1){
                Log.e("DHPlatformUtils getMergeChannelTypeResult exception:"+e.toString());
            }
            newResult = object.toString();
        }

        return newResult;
    }

    /**
     * Returns "{}" when nothing has been recorded, and otherwise the map as a JSON object of URL
     * to time.
     */
    public static String getRequestTakenJson() {
        String json = "{}";
        if (!requestTakenMap.isEmpty()) {
            json = (new Gson()).toJson(requestTakenMap);
        }

        return json;
    }

    public static boolean isLoginGameServer() {
        return loginGameServer;
    }

    @Override
    public void checkRealName(Activity activity, IDHSDKCallback sdkCallback) {
        // Does nothing, and sends no callback, if no channel has been loaded yet.
        if (platformUnion != null) {
            platformUnion.checkRealName(activity, sdkCallback);
        }
    }

    @Override
    public boolean clearLogin(Activity activity) {
        Log.d("clearLogin");
        return DHPlatformHelper.clearLoginInfo(activity);
    }

    /**
     * Dispatches straight to the plugin "DHPlatform2" on the caller's thread with the union-style
     * callback and the flag false. There is no checkInit and no click guard.
     */
    public void exec(Activity activity, String extparm, IDHUnionSDKCallback sdkCallback) {
        PluginsManager.dispatchDetailPlugin(activity, "DHPlatform2", extparm, false, null,sdkCallback);
    }

    /**
     * The "switchAccount" event follows the login flow: checkInit with code 1, the pending-login
     * guard, a unique id, a start log, and code 1 results through loginWithCallback. Every other
     * event type is only dispatched to the plugin on the UI thread. A missing event_type or bad
     * JSON is just logged, and the game gets no callback.
     */
    public void execExtended(final Activity activity, final String eventInfo, final IDHSDKCallback sdkCallback) {
        try{
            JSONObject eventJson = new JSONObject(eventInfo);
            String type = eventJson.getString("event_type");
            if ("switchAccount".equals(type)) {
                if(checkInit(activity,1,sdkCallback)){
                    if (DHFramework.getInstance().getConf(activity).DATA.getBoolean("dh_eng")) {
                        EngModeHelper.enable(activity);
                    }
                    if(hasPendingCallback(1)){
                        android.util.Log.e("DHUnion" ,"切换login 登录禁止连点");
                    }else{
                        String loginUniqueId = CacheManager.getString("dev_id") + UUID.randomUUID().toString();
                        DHPlatform.loginUniqueIds.put(sdkCallback, loginUniqueId);
                        DHLogger.d("430002::SDK_CLIENT_LOGIN_START", "401",
                                DHLogJson.Json().log("switch login start").data("sdk_login_unique_id", loginUniqueId).toJson());
                        final String finalLoginUniqueId = loginUniqueId;
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                platformUnion.setDHSDKCallback(sdkCallback);
                                PluginsManager.dispatchDetailPlugin(activity, "DHPlatform2", eventInfo, true, new IDHSDKCallback() {
                                    public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                                        if (requestCode == 1) {
                                            loginWithCallback(activity,sdkCallback,requestCode,resultCode,resultData,finalLoginUniqueId);
                                        } else {
                                            if(sdkCallback != null){
                                                notifyCallback(activity,sdkCallback,requestCode,resultCode,resultData);
                                                Log.d("回调码" + requestCode + "结果：" + (resultCode == 0 ? "成功" : "失败") + "," + resultData);
                                                DHPlatform.resetLoginState(requestCode, resultCode, resultData);
                                            }
                                        }
                                    }
                                },null);
                            }
                        });
                    }
                }
            }else{
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        PluginsManager.dispatchDetailPlugin(activity, "DHPlatform2", eventInfo, true, sdkCallback,null);
                    }
                });

            }
        }catch (Exception e){
            Log.e("DHPlatform execExtended:"+e.toString());
        }

    }

    /**
     * Work passed before init creates the pool, or after exit releases it, is silently dropped.
     */
    public void executeTransThread(Runnable runnable) {
        if (transThreadPool != null && !transThreadPool.isTerminated()) {
            transThreadPool.execute(runnable);
        }
    }

    /**
     * The pool is shut down before the init check, so it stops even when checkInit fails. Clearing
     * consumeStarted lets the next init recreate the pool and upload lost orders again. Failures
     * report under code 3.
     */
    public void exit(final Activity activity, final IDHSDKCallback sdkCallback) {
        consumeStarted = false;
        this.releaseTransThreadPool();
        Log.d("shut down trans thread pool");
        if (this.checkInit(activity,3,sdkCallback)) {
            Log.v("exit");
            activity.runOnUiThread(new Runnable() {
                public void run() {
                      platformUnion.exit(activity, sdkCallback);
                }
            });
        }
    }

    public PayOrderManager getSDKCfg() {
        return sdkCfg;
    }

    public void hideFloat(final Activity activity) {
        Log.d("hideFloat");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                platformUnion.hideFloat(activity);
            }
        });

    }

    /**
     * Needs a valid config and a loadable channel (code 0 on failure). It then records screen size
     * and the init callback, enables engineering mode when dh_eng is set, initializes the server
     * config, checks for an app update, starts the one-time lost-order work, and finally
     * initializes the channel on the UI thread.
     */
    public void init(final Activity activity, final IDHSDKCallback sdkCallback) {
        boolean isInitValid = checkInit(activity, 0, sdkCallback);
        if (isInitValid) {
            screenSize = DHDeviceUtils.getScreenRatio(activity);
            Log.d("screenSize :"+screenSize.getWidth()+"x"+screenSize.getHeight());
            this.sdkCallback = sdkCallback;
            DHFramework.DHConfig cfg = DHFramework.getInstance().getConf(activity);
            String channelName = cfg.DATA.getString("dh_channelName");
            final boolean useBugly = cfg.DATA.getBoolean("dh_use_bugly");
            Log.d(channelName == null ? "" : channelName);
            if (cfg.DATA.getBoolean("dh_eng")) {
                EngModeHelper.enable(activity);
            }
            DHServer.getInstance().initCommonCfg(activity);
            Log.d("game call sdk init");
            try{
                Log.d(activity.getClass().getSimpleName());
                    // Activities whose simple class name is SplashActivity or VideoSplashActivity
                    // skip the update check. Exceptions from it are printed and init continues.
                    if (!"SplashActivity".equals(activity.getClass().getSimpleName()) && !"VideoSplashActivity".equals(activity.getClass().getSimpleName())) {
                        Log.d("request update app");
                        DHUpdateManager.updateApp(activity,null);
                    }else{

                        Log.d("SplashActivity not check update");

                    }

            }catch(Exception e){
                e.printStackTrace();
            }
            ConfigManager.initActivity(activity);

            Log.d("isStartConsume:"+consumeStarted);
            // Runs once until exit: the pool is made only if absent, and a lost-order upload
            // failure is logged without stopping init.
            if (!consumeStarted) {
                if (transThreadPool == null) {
                    transThreadPool = Executors.newCachedThreadPool();
                }

                try {
                    LostOrderUploader.uploadLostOrders(activity);
                } catch (Exception e2) {
                    (new DHException(e2)).log();
                }

                consumeStarted = true;
            }

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // When dh_use_bugly is true, an extra channel object is created under a fixed
                    // name and given the game's callback directly. A null result is skipped.
                    if(useBugly){
                        IDHPlatformUnion buglyPlatformUnion = DHPlatformHelper.createChannelPlatform("bugly");
                        if(buglyPlatformUnion != null)
                            buglyPlatformUnion.init(activity, sdkCallback);
                    }
                    // Init results first pass through resetLoginState, so a code 4 or 32 logout
                    // sent here also clears the game-server flag.
                    platformUnion.init(activity, new IDHSDKCallback() {
                        public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                            resetLoginState(requestCode, resultCode, resultData);
                            notifyCallback(activity,sdkCallback,requestCode,resultCode,resultData);
                        }
                    });
                }
            });

        }
    }

    /**
     * Returns silently on a failed check, since there is no callback to report to.
     */
    public void initApplication(Application application) {
        boolean isInitValid = this.checkInit(application,0,null);
        if (isInitValid) {
            this.platformUnion.initApplication(application);
        }

    }

    /**
     * Binds an account. The callback returned by StackPrintUtils.callFunc is used instead of the
     * game's one for errors (code 23), as the pending-bind key and on the channel. Bind result
     * code 23 clears the guard before logging, saves login info on success, then notifies. Other
     * codes are forwarded and may reset login state.
     */
    public void link(final Activity activity, final IDHSDKCallback bindCallback) {
        final IDHSDKCallback cb = StackPrintUtils.callFunc(bindCallback, activity, bindCallback);
        boolean isInitValid = this.checkInit(activity,23,cb);
        if (isInitValid) {
            if(hasPendingCallback(3)){
                android.util.Log.e("DHUnion" ,"bind 绑定禁止连点");
            }else{
                String bindUniqueId = CacheManager.getString("dev_id") + UUID.randomUUID().toString();
                bindUniqueIds.put(cb, bindUniqueId);
                DHLogger.d("430013::SDK_CLIENT_BIND_START", "401",
                        DHLogJson.Json().log("bind start").data("sdk_bind_unique_id", bindUniqueId).toJson());
                final String finalBindUniqueId = bindUniqueId;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        platformUnion.setDHSDKCallback(cb);
                        platformUnion.link(activity, new IDHSDKCallback() {
                            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                                Log.d("DHPlatform link callback:{requestCode:" + requestCode + ",resultCode:" + resultCode + ",resultData:" + resultData);
                                // The guard is cleared before logging and notification, so a bind
                                // started from the game's callback is accepted.
                                if (requestCode == 23) {
                                    bindUniqueIds.clear();
                                    if (resultCode == 0) {
                                        DHPlatformHelper.saveLoginInfo(activity, resultData);
                                        handleBindResult(true,finalBindUniqueId,resultData);
                                    } else {
                                        handleBindResult(false,finalBindUniqueId,resultData);
                                    }
                                    notifyCallback(activity,cb,requestCode,resultCode,resultData);
                                } else {
                                    if(cb != null){
                                        notifyCallback(activity,cb,requestCode,resultCode,resultData);
                                        Log.d("回调码" + requestCode + "结果：" + (resultCode == 0 ? "成功" : "失败") + "," + resultData);
                                        DHPlatform.resetLoginState(requestCode, resultCode, resultData);
                                    }
                            }
                        }
                        });
                    }
                });
            }
        }

    }

    /**
     * Same flow as link(activity, callback), with extparm passed to callFunc and to the channel's
     * link.
     */
    public void link(final Activity activity, final String extparm, final IDHSDKCallback bindCallback) {
        final IDHSDKCallback cb = StackPrintUtils.callFunc(bindCallback, activity, extparm, bindCallback);
        boolean isInitValid = checkInit(activity,23,cb);
        if (isInitValid) {
            if(hasPendingCallback(3)){
                android.util.Log.e("DHUnion" ,"bind 绑定禁止连点");
            }else{
                String bindUniqueId = CacheManager.getString("dev_id") + UUID.randomUUID().toString();
                bindUniqueIds.put(cb, bindUniqueId);
                DHLogger.d("430013::SDK_CLIENT_BIND_START", "401",
                        DHLogJson.Json().log("bind start").data("sdk_bind_unique_id", bindUniqueId).toJson());
                final String finalBindUniqueId = bindUniqueId;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        platformUnion.setDHSDKCallback(cb);
                        platformUnion.link(activity, extparm, new IDHSDKCallback() {
                            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                                if (requestCode == 23) {
                                    bindUniqueIds.clear();
                                    if (resultCode == 0) {
                                        DHPlatformHelper.saveLoginInfo(activity, resultData);
                                        handleBindResult(true,finalBindUniqueId,resultData);
                                    } else {
                                        handleBindResult(false,finalBindUniqueId,resultData);
                                    }
                                    notifyCallback(activity,cb,requestCode,resultCode,resultData);
                                } else {
                                    if(cb != null){
                                        notifyCallback(activity,cb,requestCode,resultCode,resultData);
                                        Log.d("回调码"+requestCode+"结果："+(resultCode == 0 ? "成功":"失败")+"," + resultData);
                                        DHPlatform.resetLoginState(requestCode, resultCode, resultData);
                                    }
                            }
                        }
                        });
                    }
                });
            }
        }
    }

    /**
     * Refuses a second login while one is pending, logging only, and the second callback never
     * fires. Otherwise it tags the attempt with dev_id plus a random UUID, logs the start,
     * optionally begins capturing DHLogcat under that id, and starts the channel login. Code 1
     * results go through loginWithCallback.
     */
    public void login(final Activity activity, final IDHSDKCallback loginCallback) {
        final IDHSDKCallback cb = StackPrintUtils.callFunc(loginCallback, activity, loginCallback);
        Log.d("login");
        boolean isInitValid = checkInit(activity,1,cb);
        if (isInitValid) {
            if (DHFramework.getInstance().getConf(activity).DATA.getBoolean("dh_eng")) {
                EngModeHelper.enable(activity);
            }

            if(hasPendingCallback(1)){
                android.util.Log.e("DHUnion" ,"login 登录禁止连点");
            }else{
                String loginUniqueId = CacheManager.getString("dev_id") + UUID.randomUUID().toString();
                loginUniqueIds.put(cb, loginUniqueId);
                DHLogger.d("430002::SDK_CLIENT_LOGIN_START", "401",
                        DHLogJson.Json().log("login start").data("sdk_login_unique_id", loginUniqueId).toJson());
                final String finalLoginUniqueId = loginUniqueId;
                if (DHPlatformHelper.isLoginLogEnabled()) {
                    DHLogcat.getInstance().begin(finalLoginUniqueId, "登录结果:");
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        platformUnion.setDHSDKCallback(cb);
                        platformUnion.login(activity, new IDHSDKCallback() {
                            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                                if (requestCode == 1) {
                                    Log.d("登录结果:" + (resultCode == 0 ? "成功" : "失败") + "," + resultData);
                                    loginWithCallback(activity,cb,requestCode,resultCode,resultData,finalLoginUniqueId);
                                } else {
                                    if(cb != null){
                                        notifyCallback(activity,cb,requestCode,resultCode,resultData);
                                        Log.d("回调码"+requestCode+"结果："+(resultCode == 0 ? "成功":"失败")+"," + resultData);
                                        DHPlatform.resetLoginState(requestCode, resultCode, resultData);
                                    }
                            }
                        }
                        });
                    }
                });
            }
        }
    }

    /**
     * The same as login(activity, callback), except that this variant does not enable engineering
     * mode or begin DHLogcat capture.
     */
    public void login(final Activity activity, final String extendedParameter, final IDHSDKCallback loginCallback) {
        final IDHSDKCallback cb = StackPrintUtils.callFunc(loginCallback, activity, extendedParameter, loginCallback);
        boolean isInitValid = this.checkInit(activity,1,cb);
        if (isInitValid) {
            if(hasPendingCallback(1)){
                android.util.Log.e("DHUnion", "login 登录禁止连点");
            }else{
                String loginUniqueId = CacheManager.getString("dev_id") + UUID.randomUUID().toString();
                loginUniqueIds.put(cb, loginUniqueId);
                DHLogger.d("430002::SDK_CLIENT_LOGIN_START", "401",
                        DHLogJson.Json().log("login start").data("sdk_login_unique_id", loginUniqueId).toJson());
                final String finalLoginUniqueId = loginUniqueId;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        platformUnion.setDHSDKCallback(cb);
                        platformUnion.login(activity, extendedParameter, new IDHSDKCallback() {
                            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                                if (requestCode == 1) {
                                    loginWithCallback(activity,cb, requestCode, resultCode, resultData, finalLoginUniqueId);
                                } else {
                                    if (cb != null) {
                                        notifyCallback(activity, cb, requestCode, resultCode, resultData);
                                        Log.d("回调码" + requestCode + "结果：" + (resultCode == 0 ? "成功" : "失败") + "," + resultData);
                                        DHPlatform.resetLoginState(requestCode, resultCode, resultData);
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * The logout event is logged before the channel acts, so it is recorded even if logout later
     * fails. Only code 4 with result 0 clears the saved login and the game-server flag. Every
     * result is forwarded.
     */
    public void logout(final Activity activity, IDHSDKCallback logoutCallback) {
        final IDHSDKCallback cb = StackPrintUtils.callFunc(logoutCallback, activity, logoutCallback);
        boolean isInitValid = this.checkInit(activity,4,cb);
        if (isInitValid) {
            DHLogger.d("430021::SDK_CLIENT_LOGOUT", "401",
                    DHLogJson.Json().log("logout").toJson());
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    platformUnion.setDHSDKCallback(cb);
                    platformUnion.logout(activity, new IDHSDKCallback() {
                        public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                            if (requestCode == 4 && resultCode == 0) {
                                DHPlatformHelper.saveLoginInfo(activity, "");
                                loginGameServer = false;
                            }
                            notifyCallback(activity,cb,requestCode,resultCode,resultData);
                        }
                    });
                }
            });
        }
    }

    /**
     * Like the other lifecycle hooks, it does nothing when config or channel loading fails.
     * Nothing is reported.
     */
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        boolean isInitValid = this.checkInit(activity,0,null);
        if (isInitValid) {
            Log.v("onActivityResult, requestCode:" + requestCode + ", resultCode" + resultCode + ", data:" + data);
            platformUnion.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onBackPressed(final Activity activity) {
        boolean isInitValid = this.checkInit(activity,0,null);
        if (isInitValid) {
            Log.v("onBackPressed");
            platformUnion.onBackPressed(activity);
        }
    }

    /**
     * Only acts after init stored a callback. It forwards to the channel, then sends code 105 with
     * the new size when either dimension differs, for example 1920x1080 turning into
     * {"width":1080,"height":1920}. The callback is called directly on the current thread.
     */
    public void onConfigurationChanged(Configuration paramConfiguration) {
        Log.v("DHPlatform onConfigurationChanged");
        if (platformUnion != null) {

            platformUnion.onConfigurationChanged(paramConfiguration);
            if (sdkCallback != null) {
                DHDeviceUtils.Screen newSize = DHDeviceUtils.getScreenRatio(DHFramework.getInstance().getContext());
                Log.d("onConfigurationChanged newsize:"+newSize.getWidth()+"x"+newSize.getHeight());
                if (newSize.getWidth() != screenSize.getWidth() || newSize.getHeight() != screenSize.getHeight()) {
                    screenSize = newSize;
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("width", screenSize.getWidth());
                        obj.put("height", screenSize.getHeight());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // 105: screen size changed
                    sdkCallback.onDHSDKResult(105, 0, obj.toString());
                }
            }
        }
    }

    public void onCreate(final Activity activity) {
        boolean isInitValid = this.checkInit(activity,0,null);
        if (isInitValid) {
            Log.d("DHPlatform onCreate");
            platformUnion.onCreate(activity);
        }
    }

    public void onCreate(final Activity activity, final Bundle savedInstanceState) {
        boolean isInitValid = this.checkInit(activity,0,null);
        if (isInitValid) {
            Log.d("DHPlatform onCreate Bundle");
            platformUnion.onCreate(activity,savedInstanceState);
        }
    }

    public void onDestroy(final Activity activity) {
        boolean isInitValid = this.checkInit(activity,0,null);
        if (isInitValid) {
            Log.v("onDestroy");
            platformUnion.onDestroy(activity);
        }
    }

    /**
     * The channel sees the intent before handleNewIntent cancels pending login, bind and pay.
     */
    public void onNewIntent(final Activity activity, final Intent intent) {
        boolean isInitValid = this.checkInit(activity,0,null);
        if (isInitValid) {
            platformUnion.onNewIntent(activity, intent);
            DHPlatform.this.handleNewIntent(intent);
        }
    }

    public void onPause(final Activity activity) {
        boolean isInitValid = this.checkInit(activity,0,null);
        if (isInitValid) {
            Log.v("onPause");
            // The heartbeat stops before the channel pauses. onResume restarts it only after the
            // channel resumes.
            DHPlatformHelper.setHeartBeatStopped(true);
            DHLogger.d("120002::SDK_CLIENT_ANDROID_ONPAUSE", "401", DHLogJson.Json().log("onRause").toJson());
            platformUnion.onPause(activity);

        }
    }

    /**
     * Goes to the channel directly, with no checkInit, so a channel must already be loaded.
     */
    public void onRequestPermissionsResult(final Activity activity, final int requestCode, final String[] permissions, final int[] grantResults) {
        platformUnion.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onResume(final Activity activity) {
        boolean isInitValid = this.checkInit(activity,0,null);
        if (isInitValid) {
            Log.v("onResume");
            DHLogger.d("120001::SDK_CLIENT_ANDROID_ONRESUME", "401",
                    DHLogJson.Json().log("onResume").toJson());
            platformUnion.onResume(activity);
            DHPlatformHelper.setHeartBeatStopped(false);
        }
    }

    public void onStart(Activity activity) {
        boolean isInitValid = this.checkInit(activity,0,null);
        if (isInitValid) {
            Log.v("onStart");
            platformUnion.onStart(activity);
        }
    }

    public void onStop(final Activity activity) {
        boolean isInitValid = this.checkInit(activity,0,null);
        if (isInitValid) {
            Log.v("onStop");
            platformUnion.onStop(activity);
        }
    }

    @Override
    public void openUserCenter(final Activity activity) {
        Log.d("openUserCenter");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                platformUnion.openUserCenter(activity);
            }
        });
    }

    /**
     * Maps the game's fields, checks openPay ("0" refuses), parses DHPlatformPayInfo, and assigns
     * a client order of dev_id plus UUID. Then it applies the pending-pay guard. Each rejection
     * reports code 2 with result 1 except the guard, which only logs.
     */
    public void pay(final Activity activity, final String data, final IDHSDKCallback payCallback) {

        String payInfoObj = UnifiedFieldMapper.convertInfoString("PAY_INFO", data);
        final IDHSDKCallback cb = StackPrintUtils.callFunc(payCallback, activity, payInfoObj, payCallback);
        Log.d("payInfo: " + payInfoObj);
        boolean isInitValid = this.checkInit(activity,2,cb);
        if (isInitValid) {
            if (DHFramework.getInstance().getConf(activity).DATA.getBoolean("dh_eng")) {
                EngModeHelper.enable(activity);
            }

            String openPay = CacheManager.getString("openPay");
            Log.d("openPay:" + openPay);
            if("0".equals(openPay)){
                Log.d("支付功能已屏蔽");
                this.notifyCallback(activity,cb,2,1,"支付功能已屏蔽");
            }else{
                final DHPlatformPayInfo payInfo = DHJsonUtils.fromJson(payInfoObj, DHPlatformPayInfo.class);
                if (payInfo == null) {
                    this.notifyCallback(activity,cb,2,1,"payInfo is null");
                } else {
                    String orderStr = CacheManager.getString("dev_id");
                    final String sdkClientOrder =  orderStr + UUID.randomUUID().toString();
                    payInfo.setSdkClientOrder(sdkClientOrder);
                    final String payInfoJson = new Gson().toJson(payInfo);
                    // The order is assigned before this check, so a refused repeat tap still
                    // consumes a UUID but never reaches the channel.
                    if(hasPendingCallback(2)){
                        android.util.Log.e("DHUnion","pay 支付禁止连点");
                    }else{
                        // Registered before validation. Each China-region rejection below removes
                        // it again so the next pay is not blocked.
                        payInfoCallbacks.put(cb, payInfo);
                        if (DHAPPUtils.isChina(activity)) {
                            // China-region orders need a non-zero areaId, a roleId, a currency, a
                            // uid and a positive price. For example, a price of 0 fails with "fail
                            // to get pay info".
                            if (payInfo != null && payInfo.getAreaId() == 0) {
                                this.notifyCallback(activity,cb,2,1,"fail to get pay info");
                                Log.e("payinfo : areaId error");
                                payInfoCallbacks.remove(cb);
                                return;
                            }

                            if (payInfo != null && TextUtils.isEmpty(payInfo.getRoleId())) {
                                this.notifyCallback(activity,cb,2,1,"fail to get pay info");
                                Log.e("payinfo : roleId error");
                                payInfoCallbacks.remove(cb);
                                return;
                            }

                            if (payInfo != null && TextUtils.isEmpty(payInfo.getCurrency())) {
                                this.notifyCallback(activity,cb,2,1,"fail to get pay info");
                                Log.e("payinfo : currency error");
                                payInfoCallbacks.remove(cb);
                                return;
                            }

                            if (payInfo == null || DHTextUtils.isEmpty(payInfo.getUid()) || payInfo.getPrice() <= 0) {
                                this.notifyCallback(activity,cb,2,1,"fail to get pay info");
                                payInfoCallbacks.remove(cb);
                                return;
                            }

                            logPayStart(payInfo);
                            final String finalOrder = sdkClientOrder;
                            if (DHPlatformHelper.isPayLogEnabled()) {
                                DHLogcat.getInstance().begin(finalOrder, "支付结果:");
                            }
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    platformUnion.setDHSDKCallback(cb);
                                    platformUnion.pay(activity,payInfo,new IDHSDKCallback() {
                                        public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                                            // Code 2 releases the guard (only when a callback
                                            // exists) after notifying the game, then logs and
                                            // tracks via handlePayResult. Other codes are
                                            // forwarded.
                                            if (requestCode == 2) {
                                                if(cb != null){
                                                    notifyCallback(activity,cb,requestCode,resultCode,resultData);
                                                    Log.d("支付结果:" + (resultCode == 0 ? "成功" : "失败") + "," + resultData);
                                                    payInfoCallbacks.clear();
                                                }
                                                handlePayResult(activity,payInfo,requestCode,resultCode,resultData);
                                            } else {
                                                if(cb != null){
                                                    notifyCallback(activity,cb,requestCode,resultCode,resultData);
                                                    Log.d("回调码"+requestCode+"结果："+(resultCode == 0 ? "成功":"失败")+"," + resultData);
                                                    DHPlatform.resetLoginState(requestCode, resultCode, resultData);
                                                }
                                        }
                                        }
                                    });
                                }
                            });
                        } else {
                            // Outside China no field validation runs. The call goes through
                            // DHApiManager.intercepor under "pay" with code 2, result 0 and the
                            // serialized order.
                            logPayStart(payInfo);
                            final String finalOrder = sdkClientOrder;
                            if (DHPlatformHelper.isPayLogEnabled()) {
                                DHLogcat.getInstance().begin(finalOrder, "支付结果:");
                            }
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    DHApiManager.intercepor(activity, platformUnion, "pay", new IDHSDKCallback() {
                                        public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                                            if (requestCode == 2) {
                                                if(cb != null){
                                                    notifyCallback(activity,cb,requestCode,resultCode,resultData);
                                                    Log.d("支付结果:" + (resultCode == 0 ? "成功" : "失败") + "," + resultData);
                                                    payInfoCallbacks.clear();
                                                }
                                                handlePayResult(activity,payInfo,requestCode,resultCode,resultData);
                                            } else {
                                                if(cb != null){
                                                    notifyCallback(activity,cb,requestCode,resultCode,resultData);
                                                    Log.d("回调码"+requestCode+"结果："+(resultCode == 0 ? "成功":"失败")+"," + resultData);
                                                    DHPlatform.resetLoginState(requestCode, resultCode, resultData);
                                                }
                                        }
                                        }
                                    },2, 0, payInfoJson);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    public float pluginVersion() {
        return 3.54f;
    }

    public void queryLinkedInfo(final Activity activity, final IDHSDKCallback sdkCallback) {
        Log.d("queryLinkedInfo");
        boolean isInitValid = this.checkInit(activity,24,sdkCallback);
        if (isInitValid) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    platformUnion.queryLinkedInfo(activity, sdkCallback);
                }
            });
        }
    }

    /**
     * The code 20 result goes to the game, and a failure also sends an Event_Pay analytics event
     * with the raw SKU list. Other codes are forwarded.
     */
    public void querySkus(final Activity activity, final ArrayList<String> skuList, IDHSDKCallback skuCallback) {
        Log.d("querySkus:"+skuList);
        final IDHSDKCallback cb = StackPrintUtils.callFunc(skuCallback, activity, skuCallback);
        boolean isInitValid = this.checkInit(activity,20,cb);
        if (isInitValid) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    platformUnion.querySkus(activity, skuList, new IDHSDKCallback() {
                        public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                            if (requestCode == 20) {
                                notifyCallback(activity,cb,requestCode,resultCode,resultData);
                                if (resultCode != 0) {
                                    DHLogAgent.getInstance().onEvent(activity, "Event_Pay", "querySkus", "fail:" + resultData + ", raw list:" + String.valueOf(skuList));
                                }
                            } else {
                                if(cb != null){
                                    notifyCallback(activity,cb,requestCode,resultCode,resultData);
                                    Log.d("回调码"+requestCode+"结果："+(resultCode == 0 ? "成功":"失败")+"," + resultData);
                                    DHPlatform.resetLoginState(requestCode, resultCode, resultData);
                                }
                        }
                        }
                    });
                }
            });
        }
    }

    public void realNameAuth(final Activity activity, final IDHSDKCallback sdkCallback) {
        Log.d("realNameAuth");
        boolean isInitValid = this.checkInit(activity,22,sdkCallback);
        if (isInitValid) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    platformUnion.realNameAuth(activity, sdkCallback);
                }
            });
        }
    }

    /**
     * shutdownNow interrupts running tasks and discards queued ones. Nulling the field lets init
     * build a fresh pool.
     */
    public void releaseTransThreadPool() {
        if (transThreadPool != null) {
            transThreadPool.shutdownNow();
            transThreadPool = null;
        }

    }

    /**
     * No checkInit and no UI-thread switch. The channel's result is relayed only when a callback
     * was given.
     */
    public void reservatMethod(String apiName, String args, final IDHSDKCallback callback) {
        platformUnion.reservatMethod(apiName, args, new IDHSDKCallback() {
            public void onDHSDKResult(int requestCode, int resultCode, String res) {
                if (callback != null) {
                    callback.onDHSDKResult(requestCode, resultCode, res);
                }
            }
        });
    }

    /**
     * Reports "0" until a channel has been loaded.
     */
    public String sdkVersion() {
        return platformUnion != null ? platformUnion.sdkVersion() : "0";
    }

    /**
     * The parsed value overwrites gameUserInfo before the null check, so bad JSON also clears the
     * previous role. On success the raw JSON is cached for handlePayResult's analytics, and the
     * LOGIN_GAME type marks the game server as logged in and starts the heartbeat before the
     * channel is told.
     */
    public void setGameUserInfo(final Activity activity, final String type, final String gameUserInfoJson) {
        String roleinfo = UnifiedFieldMapper.convertInfoString("ROLE_INFO",gameUserInfoJson);
        StackPrintUtils.callFunc(null, activity, type, roleinfo);
        Log.d("type:" + type + ";gameUserInfo: " + roleinfo);
        boolean isInitValid = this.checkInit(activity,0,null);
        if (isInitValid) {
            DHPlatform.gameUserInfo = DHJsonUtils.fromJson(roleinfo, DHPlatformGameUserInfo.class);
            if (DHPlatform.gameUserInfo == null) {
                Log.e("gameUserInfo不能为空");
            } else {
                String logMsg = type + ":" + roleinfo;
                DHLogger.d("000000::SDK_CLIENT_GAME_INFO", "401",
                        DHLogJson.Json().base("role_id", DHPlatform.gameUserInfo.getRoleId()).base("zid", DHPlatform.gameUserInfo.getZoneId()).base("sid", DHPlatform.gameUserInfo.getAreaId()+"").log(logMsg).toJson());
                CacheManager.put("gameUserInfo", roleinfo);
                if (DHPlatformGameUserInfo.LOGIN_GAME.equals(type)) {
                    DHPlatform.loginGameServer = true;
                    DHPlatformHelper.setHeartBeatStopped(false);
                    DHPlatformHelper.startHeartBeat();
                }
                this.platformUnion.setGameUserInfo(activity, type, DHPlatform.gameUserInfo);
            }
        }

    }

    /**
     * Runs on the UI thread with no checkInit, so an earlier call must have loaded the channel.
     */
    public void showFloat(final Activity activity) {
        Log.d("showFloat");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                platformUnion.showFloat(activity);
            }
        });
    }
}
