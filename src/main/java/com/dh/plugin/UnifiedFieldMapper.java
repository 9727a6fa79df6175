/*
 * Renames fields in login results, info payloads and tracking maps to a unified naming scheme,
 * using the JsonFieldHelper take methods to move each value from one key to another. All
 * conversion depends on unifiedFieldEnabled; when it is off, every method returns its input
 * untouched. The string entry points parse JSON text, pass it to the matching JSONObject converter
 * and serialize the result, and convertHashMap passes its map to convertTrackMap. Each converter
 * changes the object it is given, catches every Throwable, logs it and still returns the object.
 */
package com.dh.plugin;

import android.util.Log;

import com.dh.framework.manager.CacheManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import static com.dh.plugin.JsonFieldHelper.takeInteger;
import static com.dh.plugin.JsonFieldHelper.takeJsonObject;
import static com.dh.plugin.JsonFieldHelper.takeLong;
import static com.dh.plugin.JsonFieldHelper.takeMapValue;
import static com.dh.plugin.JsonFieldHelper.takeObject;
import static com.dh.plugin.JsonFieldHelper.takeString;

public class UnifiedFieldMapper {

    static final String LOG_TAG = "kraity";

    /**
     * Read once when the class is initialised, from the cached "dh_unified_field" setting. Only
     * the exact string "true" turns conversion on, and because the field is final, a later change
     * to the cache does not change it while the class stays loaded.
     */
    public static final boolean unifiedFieldEnabled = "true".equals(CacheManager.getString("dh_unified_field"));

    /**
     * The cast holds because convertTrackMap returns the same map instance it was given.
     */
    public static HashMap<String, Object> convertHashMap(String type, HashMap<String, Object> map) {
        return (HashMap<String, Object>) convertTrackMap(type,map);
    }

    /**
     * Events 1 and 23 are converted directly. Event 103 carries its login data in a nested
     * bindAccount object, which is converted in place as event 1. Any other event code is only
     * logged.
     */
    public static JSONObject convertLoginJson(int event, JSONObject obj){
        try {
            if(unifiedFieldEnabled){
                final String TAG = "kraity";
                Log.d(TAG,obj.toString());
                switch (event) {
                    case 1:
                    case 23:
                        takeString(obj,"account","accountName");
                        takeInteger(obj,"accountid","accountId");
                        takeString(obj,"accountview","accountView");
                        takeString(obj,"sign","sign");
                        takeString(obj,"token","token");
                        takeInteger(obj,"region","region");
                        // These fields get no unified name and are dropped from the result.
                        obj.remove("bindChannel");
                        obj.remove("channelType");
                        obj.remove("guestid");
                        obj.remove("memo");
                        obj.remove("mobileinfo");
                        obj.remove("firstlogin");
                        // takeString never returns null, so the string switch below cannot throw
                        // on a null value. It also writes the raw text under loginType, which is
                        // replaced with the numeric code after the switch.
                        String logintype = takeString(obj,"logintype","loginType");
                        int loginType = 0;
                        switch (logintype){
                            case "LoginType_Common"://普通登录
                                loginType = 1;
                                break;
                            case "LoginType_Kd"://快登
                                loginType = 5;
                                break;
                            case "LoginType_Binding"://绑定
                                loginType = 6;
                                break;
                            case "LoginType_Reg"://注册
                                loginType = 9;
                                break;
                            //游客登录
                            case "LoginType_Quick_Visitor":
                                loginType = 10;
                                break;
                            case "LoginType_Quick_History":
                                loginType = 11;
                                break;
                            case "LoginType_Quick_Tjl":
                                loginType = 2;
                                break;
                            case "LoginType_Pay_Visitor":
                                loginType = 8;
                                break;
                            default:
                                // A name that is not in the list is tried as a number, so "7"
                                // becomes 7. Text that is neither a known name nor a number,
                                // including the empty default, leaves loginType at 0.
                                try {
                                    loginType = Integer.parseInt(logintype);
                                }catch (Throwable e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                        obj.put("loginType", loginType);

                        // takeJsonObject returns an empty object when neither key is present, so
                        // the length check skips the renames in that case.
                        JSONObject userinfo = takeJsonObject(obj,"userinfo","userExtraInfo");
                        if(userinfo.length()>0){
                            userinfo.remove("channel");
                            userinfo.remove("indulge");
                            takeString(userinfo, "headimgurl", "avatar");
                            takeString(userinfo, "nickname", "nickName");
                        }

                        // The login and expiry times are converted to long, so a string "123456"
                        // is stored as the number 123456.
                        takeLong(obj,"logintime","loginTimestamp");
                        takeLong(obj,"timestamp","expireTimestamp");
                        break;
                    case 103: {
                        JSONObject bindAccount = obj.optJSONObject("bindAccount");
                        if(bindAccount!=null) {
                            // The nested object is changed in place, so obj already holds the
                            // converted bindAccount without being reassigned.
                            convertLoginJson(1, bindAccount);
                        }
                    }
                    break;
                }
                Log.d(TAG,obj.toString());
            }
        }catch (Throwable e){
            e.printStackTrace();
            Log.e("kraity",e.toString());
        }
        return obj;
    }

    /**
     * Each type maps a fixed set of keys, moving the value under the first name to the second
     * name; an unknown type is returned unchanged. Only accountId and itemPrice in PAY_INFO are
     * converted to integers. The other values keep their original type because they go through
     * takeObject.
     */
    public static JSONObject convertInfoJson(String type, JSONObject obj){
        try {
            if(unifiedFieldEnabled) {
                final String TAG = "kraity";
                Log.d(TAG,obj.toString());
                switch (type){
                    case "PAY_INFO":
                        takeInteger(obj, "accountId", "uid");
                        takeObject(obj, "accountName", "uname");
                        takeObject(obj, "itemId", "proId");
                        takeObject(obj, "itemName", "proName");
                        takeObject(obj, "itemNum", "proNum");//购买数量
                        takeObject(obj, "itemDesc", "proDesc");
                        takeInteger(obj, "itemPrice", "price");
                        break;
                    case "PLUGIN_INFO":
                        takeObject(obj,"pluginName","plugin_type");
                        takeObject(obj,"pluginType","unionsdk_type");
                        takeObject(obj,"methodName","event_type");
                        takeObject(obj,"methodEvent","event_key");
                        takeObject(obj,"methodParam","jsonstring");
                        break;
                    case "ROLE_INFO":
                        takeObject(obj,"partyName","userGuild");
                        takeObject(obj,"roleCreateTime","roleCTime");
                        break;
                    case "AQ_INFO":
                        takeObject(obj, "roleId", "role_id");
                        takeObject(obj, "roleName", "nick");
                        takeObject(obj, "roleLevel", "level");
                        takeObject(obj, "areaId", "area_id");
                        takeObject(obj, "surveyId", "survey_id");
                        break;
                    case "UF_INFO":
                        // UF_INFO removes serverId and adds a unifiedField entry holding the
                        // string "true".
                        obj.remove("serverId");
                        obj.put("unifiedField","true");
                        break;
                    case "MTR_INFO":
                        takeObject(obj, "appId", "appid");
                        takeObject(obj, "roleId", "uid");
                        takeObject(obj, "areaId", "areaid");
                        break;
                }
                Log.d(TAG,obj.toString());
            }
        }catch (Throwable e){
            e.printStackTrace();
            Log.e("kraity",e.toString());
        }
        return obj;
    }

    /**
     * Only events 1, 23 and 103 are parsed, and any other event returns the input string
     * unchanged. If the text is not valid JSON, the exception is logged and the original string is
     * returned.
     */
    public static String convertLoginString(int event, String obj){
        try {
            if(unifiedFieldEnabled) {
                switch (event) {
                    case 1:
                    case 23:
                    case 103:
                        JSONObject  jsonObject = new JSONObject(obj);
                        obj = convertLoginJson(event, jsonObject).toString();
                        break;
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
            Log.e("kraity",e.toString());
        }
        return obj;
    }

    /**
     * The trackPlatform argument chooses the mapping table and is not read from the map.
     * TRACK_INFO and FAQ_INFO are handled, and any other value leaves the map as it was.
     */
    public static Map<String, Object> convertTrackMap(String trackPlatform, Map<String, Object> map){
        try{
            if(unifiedFieldEnabled) {
                final String TAG = "kraity";
                Log.d(TAG,map.toString());
                switch (trackPlatform){
                    case "TRACK_INFO":
                        takeMapValue(map, "trackPlatform", "track_platform");
                        // areaId is split into two fields: when it is present, zid gets its value
                        // and sid is set to the empty string. When it is absent, neither field is
                        // written.
                        Object areaId = map.remove("areaId");
                        if(areaId!=null){
                            map.put("sid","");
                            map.put("zid",areaId);
                        }
                        takeMapValue(map, "roleId", "role_id");
                        takeMapValue(map, "roleName", "role_name");
                        takeMapValue(map, "roleLevel", "role_level");
                        takeMapValue(map, "roleVipLevel", "vip_level");

                        takeMapValue(map, "stepId", "step_id");
                        takeMapValue(map, "stepType", "step_type");
                        takeMapValue(map, "stepState", "step_state");
                        takeMapValue(map, "stepParam", "step_param");

                        takeMapValue(map, "pageId", "page_id");

                        takeMapValue(map, "eventId", "event_id");
                        takeMapValue(map, "eventName", "event");
                        takeMapValue(map, "subEventId", "sub_event_id");
                        takeMapValue(map, "eventObj", "opt_obj");
                        takeMapValue(map, "eventCode", "opt_reason");
                        takeMapValue(map, "eventParam", "opt_param");
                        takeMapValue(map, "eventResult", "opt_res");

                        takeMapValue(map, "buttonId", "button_id");
                        takeMapValue(map, "buttonType", "button_type");

                        takeMapValue(map, "logType", "log_type");
                        takeMapValue(map, "logLevel", "log_level");
                        takeMapValue(map, "logContent", "log");

                        takeMapValue(map, "extendParamJson", "extend_param_json");
                        break;
                    // These are the same roleId, roleName and roleLevel renames that AQ_INFO uses
                    // in convertInfoJson, here applied to a map.
                    case "FAQ_INFO":
                        takeMapValue(map, "roleId", "role_id");
                        takeMapValue(map, "roleName", "nick");
                        takeMapValue(map, "roleLevel", "level");
                        takeMapValue(map, "uploadsReplayPath", "uploads_replay_path");
                        takeMapValue(map, "uploadsReplayAlert", "uploads_replay_alert");
                        break;
                }
                Log.d(TAG,map.toString());
            }
        }catch (Throwable e){
            e.printStackTrace();
            Log.e("kraity",e.toString());
        }
        return map;
    }

    /**
     * Only PAY_INFO, PLUGIN_INFO and ROLE_INFO are parsed here. The other types that
     * convertInfoJson handles, such as AQ_INFO, UF_INFO and MTR_INFO, come back as the unchanged
     * input string.
     */
    public static String convertInfoString(String trackPlatform, String obj){
        try{
            if(unifiedFieldEnabled) {
                switch (trackPlatform){
                    case "PAY_INFO":
                    case "PLUGIN_INFO":
                    case "ROLE_INFO":
                        JSONObject  jsonObject = new JSONObject(obj);
                        obj = convertInfoJson(trackPlatform,jsonObject).toString();
                        break;
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
            Log.e("kraity",e.toString());
        }
        return obj;
    }
}
