/*
 * Rewrites payloads in place so older field names become the unified ones, switched on or off once
 * by the cached dh_unified_field flag. Login results (actions 1 and 23) have keys renamed, typed
 * and pruned, and the login type mapped to a number, while action 103 runs that same login rewrite
 * on a nested bindAccount object. String-keyed overloads rename fields for tracking, FAQ, survey,
 * payment, role, plugin and other info blocks, in either JSON or Map form. The string-text
 * overloads parse, call the JSONObject overloads and serialize the result back. Every overload
 * that does work catches any Throwable and hands back the payload, changed as far as processing
 * got.
 */
package com.dh.plugin;

import android.util.Log;

import com.dh.framework.manager.CacheManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class DHUnified {

    /**
     * Read once when the class is initialized, so a later change to the cached value has no effect
     * on this loaded class; only the exact string "true" turns rewriting on, and any other value,
     * including null, leaves every overload a pass-through.
     */
    public static final boolean open = "true".equals(CacheManager.getString("dh_unified_field"));
    static final String TAG = "unified_log";

    /**
     * Rewrites a login-style result object in place and returns the same instance; actions other
     * than 1, 23 and 103 are only logged. With the flag on, a null json throws at the first log
     * call, which is caught, so null comes back.
     */
    public static JSONObject invoke(int action, JSONObject json) {
        try {
            if (open) {
                Log.d(TAG, json.toString());

                switch (action) {
                    case 1:
                    case 23: {
                        // Each setText or setInt call removes the old key and writes the new one,
                        // keeping a value already stored under the new key over the old one;
                        // setInt writes 0 and setText an empty string when neither key is present,
                        // so these fields always exist afterwards.
                        DHUnifiedUtils.setText(json, "account", "accountName");
                        DHUnifiedUtils.setInt(json, "accountid", "accountId");
                        DHUnifiedUtils.setText(json, "accountview", "accountView");
                        DHUnifiedUtils.setText(json, "sign", "sign");
                        DHUnifiedUtils.setText(json, "token", "token");
                        DHUnifiedUtils.setInt(json, "region", "region");
                        // These keys are dropped outright rather than renamed, so nothing
                        // downstream receives them.
                        json.remove("bindChannel");
                        json.remove("channelType");
                        json.remove("guestid");
                        json.remove("memo");
                        json.remove("mobileinfo");
                        json.remove("firstlogin");

                        // setText never returns null, so the switch below cannot throw on it; an
                        // absent logintype arrives as an empty string.
                        String text = DHUnifiedUtils.setText(json, "logintype", "loginType");
                        int value = 0;
                        // Known names map to fixed codes, e.g. "LoginType_Reg" becomes 9; anything
                        // else is read as a decimal number, so "7" becomes 7, while empty or
                        // non-numeric text fails to parse and leaves 0.
                        switch (text) {
                            case "LoginType_Common":
                                value = 1;
                                break;
                            case "LoginType_Quick_Tjl":
                                value = 2;
                                break;
                            case "LoginType_Binding":
                                value = 6;
                                break;
                            case "LoginType_Pay_Visitor":
                                value = 8;
                                break;
                            case "LoginType_Reg":
                                value = 9;
                                break;
                            case "LoginType_Quick_Visitor":
                                value = 10;
                                break;
                            case "LoginType_Quick_History":
                                value = 11;
                                break;
                            case "LoginType_Kd":
                                value = 5;
                                break;
                            default:
                                try {
                                    value = Integer.parseInt(text);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                        }

                        // Overwrites the string that setText stored under loginType with the
                        // numeric code, so the final field is an int.
                        json.put("loginType", value);

                        // setBean stores the object it returns under userExtraInfo, so removing
                        // and renaming keys on userExtraInfo changes the nested object inside json
                        // too; a missing userinfo becomes an empty object.
                        JSONObject userExtraInfo = DHUnifiedUtils.setBean(json, "userinfo", "userExtraInfo");
                        // The nested edits run only when that object has at least one key.
                        if (userExtraInfo.length() > 0) {
                            userExtraInfo.remove("channel");
                            userExtraInfo.remove("indulge");
                            DHUnifiedUtils.setText(userExtraInfo, "headimgurl", "avatar");
                            DHUnifiedUtils.setText(userExtraInfo, "nickname", "nickName");
                        }
                        // Strings such as "1700000000000" are parsed to longs and absent values
                        // become 0, so both timestamp fields are always written.
                        DHUnifiedUtils.setLong(json, "logintime", "loginTimestamp");
                        DHUnifiedUtils.setLong(json, "timestamp", "expireTimestamp");

                        break;
                    }
                    case 103: {
                        // optJSONObject yields null when bindAccount is missing or is not an
                        // object, and then nothing is rewritten; otherwise the nested object is
                        // changed in place, so json carries the rewritten version without being
                        // re-put.
                        JSONObject jsonObject = json.optJSONObject("bindAccount");
                        if (jsonObject != null) {
                            invoke(1, jsonObject);
                        }
                        break;
                    }
                }

                // Together with the first log line this shows each payload before and after
                // mapping.
                Log.d(TAG, json.toString());
            }
        } catch (Throwable e) {
            // Any failure stops the remaining renames, but steps already done stay applied to
            // json, which is still returned.
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
        return json;
    }

    /**
     * The Map overload returns the very map it was given, so the cast back to HashMap matches the
     * caller's type.
     */
    public static HashMap<String, Object> invoke(String key, HashMap<String, Object> json) {
        return (HashMap<String, Object>) invoke(key, (Map<String, Object>) json);
    }

    /**
     * Renames keys in place on a Map payload for the TRACK_INFO and FAQ_INFO kinds; other keys are
     * only logged. A null json or key throws inside the try and is caught like any other failure.
     */
    public static Map<String, Object> invoke(String key, Map<String, Object> json) {
        try {
            if (open) {
                Log.d(TAG, json.toString());

                switch (key) {
                    case "TRACK_INFO": {
                        // For each pair, the Map form of setData drops the camel-case key and
                        // keeps any value already under the snake-case key, moving the old value
                        // across only when the new key has none.
                        DHUnifiedUtils.setData(json, "trackPlatform", "track_platform");
                        // A present areaId is split into an empty sid plus a zid carrying its
                        // value; when areaId is absent neither key is touched, so existing sid and
                        // zid values survive.
                        Object areaId = json.remove("areaId");
                        if (areaId != null) {
                            json.put("sid", "");
                            json.put("zid", areaId);
                        }
                        DHUnifiedUtils.setData(json, "roleId", "role_id");
                        DHUnifiedUtils.setData(json, "roleName", "role_name");
                        DHUnifiedUtils.setData(json, "roleLevel", "role_level");
                        DHUnifiedUtils.setData(json, "roleVipLevel", "vip_level");

                        DHUnifiedUtils.setData(json, "stepId", "step_id");
                        DHUnifiedUtils.setData(json, "stepType", "step_type");
                        DHUnifiedUtils.setData(json, "stepState", "step_state");
                        DHUnifiedUtils.setData(json, "stepParam", "step_param");

                        DHUnifiedUtils.setData(json, "pageId", "page_id");

                        DHUnifiedUtils.setData(json, "eventId", "event_id");
                        DHUnifiedUtils.setData(json, "eventName", "event");
                        DHUnifiedUtils.setData(json, "subEventId", "sub_event_id");
                        DHUnifiedUtils.setData(json, "eventObj", "opt_obj");
                        DHUnifiedUtils.setData(json, "eventCode", "opt_reason");
                        DHUnifiedUtils.setData(json, "eventParam", "opt_param");
                        DHUnifiedUtils.setData(json, "eventResult", "opt_res");

                        DHUnifiedUtils.setData(json, "buttonId", "button_id");
                        DHUnifiedUtils.setData(json, "buttonType", "button_type");

                        DHUnifiedUtils.setData(json, "logType", "log_type");
                        DHUnifiedUtils.setData(json, "logLevel", "log_level");
                        DHUnifiedUtils.setData(json, "logContent", "log");

                        DHUnifiedUtils.setData(json, "extendParamJson", "extend_param_json");
                        break;
                    }
                    case "FAQ_INFO": {
                        DHUnifiedUtils.setData(json, "roleId", "role_id");
                        // FAQ payloads take nick and level as target names for role name and
                        // level, unlike TRACK_INFO.
                        DHUnifiedUtils.setData(json, "roleName", "nick");
                        DHUnifiedUtils.setData(json, "roleLevel", "level");
                        DHUnifiedUtils.setData(json, "uploadsReplayPath", "uploads_replay_path");
                        DHUnifiedUtils.setData(json, "uploadsReplayAlert", "uploads_replay_alert");
                        break;
                    }
                }

                Log.d(TAG, json.toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
        return json;
    }

    /**
     * Only PLUGIN_INFO, PAY_INFO and ROLE_INFO text is parsed and rewritten; any other key,
     * including UF_INFO, AQ_INFO and MTR_INFO, gets its text back unchanged from this overload.
     */
    public static String invoke(String key, String json) {
        try {
            if (open) {
                switch (key) {
                    case "PLUGIN_INFO":
                    case "PAY_INFO":
                    case "ROLE_INFO": {
                        // Invalid JSON makes the constructor throw before the assignment, so the
                        // original string is returned; on success the result is the compact
                        // serialization of the rewritten object.
                        json = invoke(key, new JSONObject(json)).toString();
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
        return json;
    }

    /**
     * Parses and rewrites only for actions 1, 23 and 103, returning other actions' text as given;
     * a parse failure likewise leaves the original string.
     */
    public static String invoke(int action, String json) {
        try {
            if (open) {
                switch (action) {
                    case 1:
                    case 23:
                    case 103: {
                        json = invoke(action, new JSONObject(json)).toString();
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
        return json;
    }

    /**
     * Handles the JSON-object kinds by renaming keys in place; unknown keys are only logged and
     * the same instance is returned.
     */
    public static JSONObject invoke(String key, JSONObject json) {
        try {
            if (open) {
                Log.d(TAG, json.toString());

                switch (key) {
                    case "UF_INFO": {
                        // serverId is dropped and unifiedField is added as the string "true", not
                        // a boolean.
                        json.remove("serverId");
                        json.put("unifiedField", "true");
                        break;
                    }
                    case "AQ_INFO": {
                        DHUnifiedUtils.setData(json, "roleId", "role_id");
                        DHUnifiedUtils.setData(json, "roleName", "nick");
                        DHUnifiedUtils.setData(json, "roleLevel", "level");
                        DHUnifiedUtils.setData(json, "areaId", "area_id");
                        DHUnifiedUtils.setData(json, "surveyId", "survey_id");
                        break;
                    }
                    case "PAY_INFO": {
                        // accountId and itemPrice are coerced to int, so uid and price are always
                        // written, as 0 when absent or unparsable; a price string such as "6.5"
                        // fails integer parsing and becomes 0, while the number 6.5 truncates to
                        // 6.
                        DHUnifiedUtils.setInt(json, "accountId", "uid");
                        // The remaining item fields are moved as they are and written only when a
                        // value exists.
                        DHUnifiedUtils.setData(json, "accountName", "uname");
                        DHUnifiedUtils.setData(json, "itemId", "proId");
                        DHUnifiedUtils.setData(json, "itemName", "proName");
                        DHUnifiedUtils.setData(json, "itemNum", "proNum");
                        DHUnifiedUtils.setData(json, "itemDesc", "proDesc");
                        DHUnifiedUtils.setInt(json, "itemPrice", "price");
                        break;
                    }
                    case "ROLE_INFO": {
                        DHUnifiedUtils.setData(json, "partyName", "userGuild");
                        DHUnifiedUtils.setData(json, "roleCreateTime", "roleCTime");
                        break;
                    }
                    case "PLUGIN_INFO": {
                        DHUnifiedUtils.setData(json, "pluginName", "plugin_type");
                        DHUnifiedUtils.setData(json, "pluginType", "unionsdk_type");

                        DHUnifiedUtils.setData(json, "methodName", "event_type");
                        DHUnifiedUtils.setData(json, "methodEvent", "event_key");
                        DHUnifiedUtils.setData(json, "methodParam", "jsonstring");
                        break;
                    }
                    case "MTR_INFO": {
                        DHUnifiedUtils.setData(json, "appId", "appid");
                        // Here the role id lands under uid, the same target name PAY_INFO uses for
                        // the account id.
                        DHUnifiedUtils.setData(json, "roleId", "uid");
                        DHUnifiedUtils.setData(json, "areaId", "areaid");
                        break;
                    }
                }

                Log.d(TAG, json.toString());
            }
        } catch (Throwable e) {
            // As in the other overloads, renames done before the failure remain on json.
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
        return json;
    }

}
