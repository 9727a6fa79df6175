/*
 * Supplies plugin implementations by fixed class name. Each get method asks DHHookUtils for a
 * singleton of its named class and returns it cast to the plugin interface. When the lookup
 * returns null, it returns the matching empty implementation from the default methods instead. The
 * default methods never look anything up and always return the empty singleton.
 */
package com.dh.plugin;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHHookUtils;
import com.dh.plugin.base.ad.IDHAd;
import com.dh.plugin.base.analysis.IDHAnalysis;
import com.dh.plugin.base.faq.IDHFaq;
import com.dh.plugin.base.gamepad.IDHGamePad;
import com.dh.plugin.base.platform.IDHPlatform;
import com.dh.plugin.base.push.IDHPush;
import com.dh.plugin.base.share.IDHShare;
import com.dh.plugin.base.voice.IDHVoice;

/**
 * 功能插件工厂
 */
public class PluginFactory {
    public static IDHPlatform defaultPlatform() {
        return com.dh.plugin.base.platform.EmptyPlatform.getInstance();
    }

    public static IDHAnalysis defaultAnalysis() {
        return com.dh.plugin.base.analysis.EmptyAnalysis.getInstance();
    }

    public static IDHFaq defaultFaq() {
        return com.dh.plugin.base.faq.EmptyFaq.getInstance();
    }

    public static IDHShare defaultShare() {
        return com.dh.plugin.base.share.EmptyShare.getInstance();
    }

    /**
     * Looks up "com.dh.ad.DHAd". When the lookup returns null, the empty ad comes back, so the
     * caller never gets null.
     */
    public static IDHAd getAdOrDefault() {
        String className = "com.dh.ad.DHAd";

        Object object = getClassSingleton(className);

        if (object != null) {
            return (IDHAd) object;
        } else {
            return defaultAd();
        }
    }
    public static IDHAd defaultAd() {
        return com.dh.plugin.base.ad.EmptyAd.getInstance();
    }

    public static IDHPush defaultPush() {
        return com.dh.plugin.base.push.EmptyPush.getInstance();
    }

    public static IDHVoice defaultVoice() {
        return com.dh.plugin.base.voice.EmptyVoice.getInstance();
    }

    public static IDHGamePad defaultGamePad() {
        return com.dh.plugin.base.gamepad.EmptyGamePad.getInstance();
    }

    /**
     * Calls the callback directly on the caller's thread. For example, id 3, requestCode 7,
     * resultCode 1 and requestData "x" send (7, 1, "No.3 plugin empty x").
     */
    public static void reportPluginEmpty(int id, int requestCode, int resultCode, String requestData, IDHSDKCallback callback) {
        callback.onDHSDKResult(requestCode, resultCode, "No." + id + " plugin empty " + requestData);
    }

    /**
     * The same lookup pattern, applied in turn to the analysis, faq, gamepad, platform, push,
     * share and voice class names.
     */
    public static IDHAnalysis getAnalysis() {
        String className = "com.dh.analysis.DHAnalysis";
        Object object = getClassSingleton(className);
        if (object != null) {
            return (IDHAnalysis) object;
        } else {
            return defaultAnalysis();
        }
    }

    public static IDHFaq getFaq() {
        String className = "com.dh.faq.DHFaq";
        Object object = getClassSingleton(className);
        if (object != null) {
            return (IDHFaq) object;
        } else {
            return defaultFaq();
        }
    }

    public static IDHGamePad getGamePad() {
        String className = "com.dh.gamepad.DHGamePad";
        Object object = getClassSingleton(className);
        if (object != null) {
            return (IDHGamePad) object;
        } else {
            return defaultGamePad();
        }
    }

    public static IDHPlatform getPlatform() {
        String className = "com.dh.platform.DHPlatform";
        Object object = getClassSingleton(className);
        if (object != null) {
            return (IDHPlatform) object;
        } else {
            return defaultPlatform();
        }
    }

    public static IDHPush getPush() {
        String className = "com.dh.push.DHPush";
        Object object = getClassSingleton(className);
        if (object != null) {
            return (IDHPush) object;
        } else {
            return defaultPush();
        }
    }

    public static IDHShare getShare() {
        String className = "com.dh.share.DHShare";
        Object object = getClassSingleton(className);
        if (object != null) {
            return (IDHShare) object;
        } else {
            return defaultShare();
        }
    }

    public static IDHVoice getVoice() {
        String className = "com.dh.voice.DHVoice";
        Object object = getClassSingleton(className);
        if (object != null) {
            return (IDHVoice) object;
        } else {
            return defaultVoice();
        }
    }

    /**
     * The single place where class names are resolved. Every get method depends on it returning
     * null when no instance is available.
     */
    public static Object getClassSingleton(String className) {
        return DHHookUtils.getClassSingleton(className);
    }
}
