/*
 * Resolves each feature plugin by fully qualified class name through
 * DHHookUtils.getClassSingleton. When that lookup gives null, it falls back to the matching Empty*
 * singleton, so DHPlugin gets either a loaded implementation or the feature's empty one.
 * emptyPluginCallback builds the result that reports an action run against an empty plugin.
 */
package com.dh.plugin;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHHookUtils;
import com.dh.plugin.base.ad.EmptyAd;
import com.dh.plugin.base.ad.IDHAd;
import com.dh.plugin.base.analysis.EmptyAnalysis;
import com.dh.plugin.base.analysis.IDHAnalysis;
import com.dh.plugin.base.faq.EmptyFaq;
import com.dh.plugin.base.faq.IDHFaq;
import com.dh.plugin.base.gamepad.EmptyGamePad;
import com.dh.plugin.base.gamepad.IDHGamePad;
import com.dh.plugin.base.platform.EmptyPlatform;
import com.dh.plugin.base.platform.IDHPlatform;
import com.dh.plugin.base.push.EmptyPush;
import com.dh.plugin.base.push.IDHPush;
import com.dh.plugin.base.share.EmptyShare;
import com.dh.plugin.base.share.IDHShare;
import com.dh.plugin.base.voice.EmptyVoice;
import com.dh.plugin.base.voice.IDHVoice;

/**
 * 插件方式处理类
 */
public class DHPluginUtils {

    /**
     * 获取平台扩展
     */
    public static IDHPlatform getPlatform() {
        Object object = getPluginSingleton("com.dh.platform.DHPlatform");
        // A null lookup selects the empty platform; a non-null object that does not implement
        // IDHPlatform fails the cast with ClassCastException, and each getter below behaves the
        // same way for its own type.
        return object != null ? (IDHPlatform) object : getEmptyPlatform();
    }

    /**
     * 获取统计扩展
     */
    public static IDHAnalysis getAnalysis() {
        Object object = getPluginSingleton("com.dh.analysis.DHAnalysis");
        return object != null ? (IDHAnalysis) object : getEmptyAnalysis();
    }

    /**
     * 获取广告扩展
     */
    public static IDHAd getAdvertise() {
        Object object = getPluginSingleton("com.dh.ad.DHAd");
        return object != null ? (IDHAd) object : getEmptyAd();
    }

    /**
     * 获取分享扩展
     */
    public static IDHShare getShare() {
        Object object = getPluginSingleton("com.dh.share.DHShare");
        return object != null ? (IDHShare) object : getEmptyShare();
    }

    /**
     * 获取FAQ扩展
     */
    public static IDHFaq getFaq() {
        Object object = getPluginSingleton("com.dh.faq.DHFaq");
        return object != null ? (IDHFaq) object : getEmptyFaq();
    }

    /**
     * 获取推送扩展
     */
    public static IDHPush getPush() {
        Object object = getPluginSingleton("com.dh.push.DHPush");
        return object != null ? (IDHPush) object : getEmptyPush();
    }


    /**
     * 获取声音扩展
     */
    public static IDHVoice getVoice() {
        Object object = getPluginSingleton("com.dh.voice.DHVoice");
        return object != null ? (IDHVoice) object : getEmptyVoice();
    }

    public static IDHGamePad getGamePad() {
        Object object = getPluginSingleton("com.dh.gamepad.DHGamePad");
        // Gamepad lookup follows the same null-to-empty fallback as the other features.
        return object != null ? (IDHGamePad) object : getEmptyGamePad();
    }

    /**
     * 获取平台空对象
     */
    public static IDHPlatform getEmptyPlatform() {
        // Each getEmpty* method returns its type's shared instance via getInstance; DHPlugin uses
        // them when a plugin key is not configured or a field is null.
        return EmptyPlatform.getInstance();
    }

    /**
     * 获取统计空对象
     */
    public static IDHAnalysis getEmptyAnalysis() {
        return EmptyAnalysis.getInstance();
    }

    /**
     * 获取广告空对象
     */
    public static IDHAd getEmptyAd() {
        return EmptyAd.getInstance();
    }


    public static IDHGamePad getEmptyGamePad() {
        return EmptyGamePad.getInstance();
    }


    /**
     * 获取分享空对象
     */
    public static IDHShare getEmptyShare() {
        return EmptyShare.getInstance();
    }

    /**
     * 获取FAQ空对象
     */
    public static IDHFaq getEmptyFaq() {
        return EmptyFaq.getInstance();
    }

    /**
     * 获取推送空对象
     */
    public static IDHPush getEmptyPush() {
        return EmptyPush.getInstance();
    }


    /**
     * 获取声音空对象
     */
    public static IDHVoice getEmptyVoice() {
        return EmptyVoice.getInstance();
    }

    public static void emptyPluginCallback(int plugin, int actionType, int sdkType, String action, final IDHSDKCallback callback) {
        // Reports at once on the calling thread: for example, plugin 3 with action "share" gives
        // requestCode = actionType, resultCode = sdkType and the data "No.3 plugin empty share";
        // callback must not be null.
        callback.onDHSDKResult(actionType, sdkType, "No." + plugin + " plugin empty " + action);
    }

    public static Object getPluginSingleton(String className) {
        // Every plugin lookup in this class goes through here, so the class-name strings above
        // must match the plugin classes' fully qualified names.
        return DHHookUtils.getClassSingleton(className);
    }


}
