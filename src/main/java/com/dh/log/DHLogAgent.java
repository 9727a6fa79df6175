/*
 * Singleton that reports SDK events to a log URL as HTTP GET parameters. initLog must run first to
 * store the two version strings, because onEvent drops every event while either of them is empty.
 * Each onEvent overload fills its missing arguments with empty strings and ends in the map
 * version. That version sends the event through sendAcEvent when logId is non-empty and through
 * uploadLog otherwise. Parameter maps are ConcurrentHashMaps, which reject null keys and values,
 * so a null argument raises NullPointerException when it is put.
 */
package com.dh.log;

import android.content.Context;
import android.os.Bundle;

import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.server.DHUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ConcurrentHashMap;

public class DHLogAgent {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static DHLogAgent instance = new DHLogAgent();

    private String logId = "";
    private String sdkVersion = "";
    private String sdkChannelVersion = "";
    /**
     * Set from the configuration bundle by initLog; -1 until then.
     */
    private int serverId;

    private DHLogAgent() {
        logId = "";
        sdkVersion = "";
        sdkChannelVersion = "";
        serverId = -1;
    }

    public static DHLogAgent getInstance(){
        return instance;
    }


    /**
     * Collects device and app facts for the initial report. Appending an empty string turns a null
     * network type or SDK version into the text "null" rather than letting the map throw; the
     * other values are put as returned.
     */
    private ConcurrentHashMap<String, String> buildBaseParams(Context context) {
        ConcurrentHashMap<String, String> baseParams = new ConcurrentHashMap<String, String>(12);
        baseParams.put("action", "sdkinit");
        baseParams.put("imei", DHDeviceUtils.getDeviceMD5(context));
        baseParams.put("deviceName", DHDeviceUtils.GetBrand() + " " + DHDeviceUtils.GetPhoneModelName());
        baseParams.put("networkType",
                DHDeviceUtils.GetNetTypeName(context) + "");
        baseParams.put("networkOperators", DHDeviceUtils.GetSimOperatorName(context));
        baseParams.put("ratio", DHDeviceUtils.GetRatio(context));
        baseParams.put("serial", DHDeviceUtils.GetSerial());
        baseParams.put("systemVersion", DHDeviceUtils.GetSystemVersionRelsase());
        baseParams.put("sdkVersion", sdkVersion + "");
        baseParams.put("sdkChannelVersion", sdkChannelVersion);
        baseParams.put("packName", context.getPackageName());
        baseParams.put("memo", "");
        return baseParams;
    }

    // The upload itself is disabled; only the parameters and URL are still built
    private void uploadLog(Context context, String dhEvent, String actionType, String logContent, ConcurrentHashMap<String, String> extraParams) {
        ConcurrentHashMap<String, String> baseParams = buildBaseParams(context);
        String path = DHUrl.logUrl(context);
        Log.d("2018-12-29 取消这套日志上传 . 代码保留");
    }

    private void httpGet(Context context, String path, ConcurrentHashMap<String, String> map) {

        // The callback only forwards failures to the base class and writes a successful response
        // body to the debug log; nothing is returned to the caller of httpGet.
        DHHttpUtils.get(context, path, map, new DHHttpCallBack<String>() {
            @Override
            public void onFailure(Throwable error, int errorNo, String strMsg) {
                super.onFailure(error, errorNo, strMsg);
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Log.d(s);

            }
        });
    }

    private void sendAcEvent(Context context, String dhEvent, String actionType, String logContent, ConcurrentHashMap<String, String> extraParams) {
        // The app id comes from the same configuration bundle that initLog reads; Bundle.getInt
        // yields 0 when the key is absent.
        Bundle bundle = DHFramework.getInstance().getConf(context).DATA;
        ConcurrentHashMap<String, String> baseParams = new ConcurrentHashMap<String, String>();

        baseParams.put("action", "acevent");
        baseParams.put("id", logId);
        baseParams.put("gameId", bundle.getInt("dh_appId") + "");
        baseParams.put("networkType", DHDeviceUtils.GetNetTypeName(context));
        baseParams.put("sdkAction", dhEvent);
        baseParams.put("actionType", actionType);
        // UTF-8 is a charset every Java runtime must support; if encoding still failed, the
        // content would be sent unencoded. For example "a b" becomes "a+b".
        try {
            logContent = URLEncoder.encode(logContent, "utf-8");
        } catch (UnsupportedEncodingException e) {
            new DHException(e).log();
        }
        baseParams.put("logContent", logContent);

        // Extra entries are added last, so a key already used above is replaced, e.g. an extra
        // "action" overrides "acevent".
        if (extraParams != null) {
            baseParams.putAll(extraParams);
        }

        String mUrl = DHUrl.logUrl(context);

        httpGet(context, mUrl, baseParams);

    }


    /**
     * @param context
     * @param sdkVersion
     * @param sdkChannelVersion
     */
    public void initLog(Context context, String sdkVersion, String sdkChannelVersion) {
        Log.d("initLog");
        this.sdkVersion = sdkVersion;
        this.sdkChannelVersion = sdkChannelVersion;
        // Reads the server id from the framework configuration; a missing key gives 0.
        Bundle bundle = DHFramework.getInstance().getConf(context).DATA;
        serverId = bundle.getInt("dh_serverId");
    }


    /**
     * 事件调用
     *
     * @param context
     * @param dhEvent
     */
    public void onEvent(Context context, String dhEvent) {
        onEvent(context, dhEvent, "");
    }

    /**
     * 事件调用
     *
     * @param context
     * @param dhEvent
     * @param actionType
     */
    public void onEvent(Context context, String dhEvent, String actionType) {
        onEvent(context, dhEvent, actionType, "");
    }

    /**
     * 事件调用
     *
     * @param context
     * @param dhEvent
     * @param actionType
     * @param logContent
     */
    public void onEvent(Context context, String dhEvent, String actionType, String logContent) {
        onEvent(context, dhEvent, actionType, logContent, "", "", "");
    }

    /**
     * 事件调用
     *
     * @param context
     * @param dhEvent
     * @param actionType
     * @param logContent
     * @param userId
     * @param areaId
     * @param roleId
     */
    public void onEvent(Context context, String dhEvent, String actionType, String logContent, String userId, String areaId, String roleId) {
        // The three ids travel as extra parameters, so a null id throws here before anything is
        // sent.
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>(3);
        params.put("userId", userId);
        params.put("areaId", areaId);
        params.put("roleId", roleId);
        onEvent(context, dhEvent, actionType, logContent, params);
    }

    /**
     * 事件调用
     *
     * @param context
     * @param dhEvent
     * @param actionType
     * @param logContent
     * @param map
     */
    public void onEvent(Context context, String dhEvent, String actionType, String logContent, ConcurrentHashMap<String, String> map) {
        Log.d("logId:" + logId, ", eventName:" + dhEvent);
        // Guard against use before initLog: the event is logged as skipped and dropped, not
        // queued.
        if (DHTextUtils.isEmpty(sdkVersion) || DHTextUtils.isEmpty(sdkChannelVersion)) {
            Log.d("log is not initial");
            return;
        }
        // An empty logId selects the uploadLog path; a set one sends an acevent request through
        // sendAcEvent.
        if (DHTextUtils.isEmpty(logId)) {
            uploadLog(context, dhEvent, actionType, logContent, map);
        } else {
            sendAcEvent(context, dhEvent, actionType, logContent, map);
        }

    }

}
