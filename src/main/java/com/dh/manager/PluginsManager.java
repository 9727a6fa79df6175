/*
 * Turns the JSON text of an exec call into a plugin call. dispatchUnionPlugin reads
 * "unionsdk_type", maps it to one of the SDK helper's slot plugins and forwards the whole info to
 * its execExtended. dispatchDetailPlugin reads "plugin_type", loads a channel singleton by class
 * name through reflection, and calls execExtended or exec depending on the extended flag. When no
 * plugin is found, the miss is logged and reported on whichever callback that path uses, so the
 * caller still gets an answer.
 */
package com.dh.manager;

import android.app.Activity;

import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.framework.utils.DHHookUtils;
import com.dh.logsdk.log.Log;
import com.dh.plugin.base.IDHPlugin;
import com.dh.plugin.base.IDHSlotPlugin;
import com.dh.plugin.base.platform.DHBasePlatform;

import org.json.JSONObject;

/**
 * Routes an exec call: "unionsdk_type" picks the slot plugin, "plugin_type" the channel class
 * com.dh.platform.channel.&lt;plugin_type&gt;.&lt;prefix&gt;&lt;plugin_type&gt; inside it. A call
 * that finds no plugin answers failure (request code 99).
 */
public final class PluginsManager {

    private PluginsManager() {
    }

    /**
     * A parse error or a missing key gives "", which matches no slot and builds no loadable class
     * name, so it ends in the failure answer.
     */
    private static String field(String info, String name) {
        try {
            return new JSONObject(info).optString(name);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Names are matched exactly and case-sensitively; an unknown name gives null, and so does a
     * getter that returns null, which the caller treats the same way.
     */
    private static IDHSlotPlugin slot(String unionType) {
        IDHPlugin sdk = DHSDKHelper.getInstance();
        switch (unionType) {
            case "platform":
                return sdk.getPlatform();
            case "analysis":
                return sdk.getAnalysis();
            case "share":
                return sdk.getShare();
            case "ad":
                return sdk.getAd();
            case "faq":
                return sdk.getFaq();
            case "push":
                return sdk.getPush();
            case "voice":
                return sdk.getVoice();
            case "gamepad":
                return sdk.getGamePad();
            default:
                return null;
        }
    }

    public static void dispatchUnionPlugin(Activity activity, String info, IDHSDKCallback callback) {
        String unionType = field(info, "unionsdk_type");
        IDHSlotPlugin plugin = slot(unionType);
        if (plugin == null) {
            Log.e("dispatchUnionPlugin no plugin for unionsdk_type " + unionType);
            // Failure on the extended callback: request code 99, status 1.
            callback.onDHSDKResult(99, 1, "no plugin " + unionType);
        } else {
            plugin.execExtended(activity, info, callback);
        }
    }

    public static void dispatchDetailPlugin(Activity activity, String prefix, String info, boolean extended,
                                            IDHSDKCallback callback, IDHUnionSDKCallback unionCallback) {
        String type = field(info, "plugin_type");
        // Example: type "qq" with prefix "DHPlatform2" loads
        // com.dh.platform.channel.qq.DHPlatform2qq and calls its getInstance; a missing class or
        // method gives null.
        Object plugin = DHHookUtils.getClassSingleton("com.dh.platform.channel." + type + "." + prefix + type);
        // instanceof is false for null as well, so a missing class and an object of another type
        // both take the failure branch.
        if (plugin instanceof DHBasePlatform) {
            if (extended) {
                ((DHBasePlatform) plugin).execExtended(activity, info, callback);
            } else {
                ((DHBasePlatform) plugin).exec(activity, info, unionCallback);
            }
        } else {
            Log.e("dispatchDetailPlugin no plugin for plugin_type " + type);
            // The failure goes to the callback kind the success path would use: extended callers
            // get code 99, the others onFailure with a null cause.
            if (extended) {
                callback.onDHSDKResult(99, 1, "no plugin " + type);
            } else {
                unionCallback.onFailure(null, 1, "no plugin " + type);
            }
        }
    }
}
