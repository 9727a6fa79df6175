/*
 * Routes every SDK call through one singleton to a fixed set of feature plugins: platform,
 * analysis, share, ad, faq, push, voice and gamepad. init stores the caller's callback and
 * activity, then initPlugins picks a real or empty implementation for each plugin on the UI thread
 * and starts it once. Plugin results come back as main-looper messages and are forwarded to the
 * stored callback. Lifecycle, input and exit calls are fanned out to the current plugins, and the
 * getters fall back to empty implementations before init or after onDestroy. onDestroy clears the
 * handlers, init flags and plugin fields, so the next init starts every plugin again.
 */
package com.dh.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.manager.DHActivityManager;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogAgent;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.manager.PluginsManager;
import com.dh.plugin.base.IDHPlugin;
import com.dh.plugin.base.ad.IDHAd;
import com.dh.plugin.base.analysis.IDHAnalysis;
import com.dh.plugin.base.faq.IDHFaq;
import com.dh.plugin.base.gamepad.IDHGamePad;
import com.dh.plugin.base.platform.IDHPlatform;
import com.dh.plugin.base.push.IDHPush;
import com.dh.plugin.base.share.IDHShare;
import com.dh.plugin.base.voice.IDHVoice;

import java.util.List;

/**
 * 所有接口的调度入口管理类
 */
public class PluginEntry implements IDHPlugin {
    /**
     * Turns the messages that sendMessage posts into results for the stored SDK callback. what is
     * the plugin id, arg1 the request code, arg2 the result code and obj the result text.
     */
    private class MessageCallback implements Handler.Callback {
        private boolean pending = false;
        private boolean flagged = false;
        private String lastData = "";

        @Override
        public boolean handleMessage(Message message) {
            // Takes the shared static lock, so results forwarded here do not overlap each other.
            synchronized (lock) {
                int eventId = message.what;
                int resultCode = message.arg2;
                String resultData = (String) message.obj;
                Log.d("what:"+message.what+", requestCode:"+message.arg1+", resultCode:"+resultCode+", resultData:"+resultData);
                // A nonzero request code is forwarded whichever plugin sent it. With request code
                // 0, only results from plugin id 1 (platform) go on, as request code 0; other
                // plugins' code-0 results are only logged. For example, what=1, arg1=0, arg2=0
                // reaches the callback, while what=4, arg1=0 does not.
                if (message.arg1 != 0) {
                    notifyResult(message.arg1, resultCode, resultData);
                } else if (eventId == 1) {
                    notifyResult(0, resultCode, resultData);
                }
            }
            // Returning true marks the message as handled, so the handler does not run any further
            // handling for it.
            return true;
        }
    }

    /**
     * Callback that init or exit stores and notifyResult calls. onDestroy sets it to null, and
     * while it is null results are only logged.
     */
    private static IDHSDKCallback sdkCallback;
    private static final Object lock = new Object();
    /**
     * The current plugin instances. The init methods set them and onDestroy nulls them. The public
     * getters replace a null with a fallback, so callers reach them through the getters.
     */
    private static IDHPlatform platform;
    private static IDHAnalysis analysis;
    private static IDHShare share;
    private static IDHAd ad;

    private static IDHFaq faq;
    private static IDHPush push;
    private static IDHVoice voice;
    private static IDHGamePad gamePad;

    /**
     * 单例对象
     */
    private static PluginEntry instance = new PluginEntry();
    private Activity mActivity;

    /**
     * 插件初始化标记
     */
    private static SparseBooleanArray initFlags = new SparseBooleanArray(8);
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread a plugin
     * reports from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new MessageCallback());

    private PluginEntry() {
        super();
    }

    public static PluginEntry getInstance() {
        return instance;
    }

    /**
     * Builds a string such as "platform-X|analysis-Y|share-Z|ad-A|faq-B" from each plugin's
     * pluginVersion. It goes through the getters, so an empty implementation's version appears
     * when a plugin is missing. Push, voice and gamepad are not included.
     */
    private String buildVersionString() {
        String version = "platform-"+getPlatform().pluginVersion()+
                "|analysis-"+getAnalysis().pluginVersion()+
                "|share-"+getShare().pluginVersion()+
                "|ad-"+getAd().pluginVersion()+
                "|faq-"+getFaq().pluginVersion();
        return version;
    }

    /**
     * Wraps a plugin result in a handler message so it is handled on the main looper by
     * MessageCallback.
     */
    private void sendMessage(int eventId, int requestCode, int resultCode, String resultData) {
        handler.obtainMessage(eventId, requestCode, resultCode, resultData).sendToTarget();
    }

    /**
     * Always logs the result. It posts to the framework's main-loop handler only when a callback
     * is set, so the caller's onDHSDKResult runs on that handler's thread.
     */
    private void notifyResult(final int requestCode, final int resultCode, final String resultData) {
        logResult(requestCode, resultCode, resultData);
        if (sdkCallback != null) {
            DHFramework.MAINLOOP_HANDLER.post(new Runnable() {
                public void run() {
                    sdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
                }
            });
        }
    }

    /**
     * Reads the configuration first. If it is not initialized, the caller gets (0, 1, "init params
     * fail") and no plugin is started.
     */
    private void initPlugins(final Activity activity) {
        final DHFramework.DHConfig config = DHFramework.getInstance().getConf(activity);
        if (!config.isInit()) {
            notifyResult(0, 1, "init params fail");
            return;
        }
        // The plugins are started on the UI thread in a fixed order, with platform first. Log
        // setup runs last, so buildVersionString sees the plugin fields that were just assigned.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initPlatform(config, activity);
                initAnalysis(config, activity);
                initShare(config, activity);
                initAd(config, activity);
                initFaq(config, activity);
                initPush(config, activity);
                initVoice(config, activity);
                initGamePad(config, activity);
                DHLogAgent.getInstance().initLog(activity, "2.81", buildVersionString());
            }
        });
    }

    private void logResult(int requestCode, int resultCode, String resultData) {
        Log.d("requestCode: " + requestCode + ", resultCode: " + resultCode + ", resultData: " + resultData);
    }

    /**
     * A plugin counts as configured when its config key holds a non-empty string.
     */
    private boolean isConfigured(DHFramework.DHConfig config, String name) {
        String obj = config.DATA.getString(name);
        return !DHTextUtils.isEmpty(obj);
    }

    /**
     * Chooses the real ad plugin when "dh_adName" is configured, and the empty one otherwise.
     * getAdOrDefault still falls back to the empty ad if no implementation class is found. The
     * field is reassigned on every call, but init and the callback hookup run only the first time
     * id 4 is seen after a clear. The other init methods follow the same pattern with their own
     * key and id.
     */
    private void initAd(DHFramework.DHConfig config, Activity activity) {
        boolean support = isConfigured(config, "dh_adName");
        ad = support ? PluginFactory.getAdOrDefault() : PluginFactory.defaultAd();
        int index = initFlags.indexOfKey(4);
        if (index < 0) {
            initFlags.put(4, support);
            // Results from this plugin are tagged with id 4 and go through the main-looper
            // handler, not straight to the SDK callback.
            ad.init(activity, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    sendMessage(4, requestCode, resultCode, resultData);
                }
            });
        }
    }

    /**
     * Share plugin, id 3, key "dh_shareName".
     */
    private void initShare(DHFramework.DHConfig config, Activity activity) {
        boolean support = isConfigured(config, "dh_shareName");
        share = support ? PluginFactory.getShare() : PluginFactory.defaultShare();
        int index = initFlags.indexOfKey(3);
        if (index < 0) {
            initFlags.put(3, support);
            share.init(activity, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    sendMessage(3, requestCode, resultCode, resultData);
                }
            });
        }
    }

    /**
     * Push plugin, id 6, key "dh_pushName".
     */
    private void initPush(DHFramework.DHConfig config, Activity activity) {
        boolean support = isConfigured(config, "dh_pushName");
        push = support ? PluginFactory.getPush() : PluginFactory.defaultPush();
        int index = initFlags.indexOfKey(6);
        if (index < 0) {
            initFlags.put(6, support);
            push.init(activity, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    sendMessage(6, requestCode, resultCode, resultData);
                }
            });
        }
    }

    /**
     * Analysis plugin, id 2, key "dh_analysisName".
     */
    private void initAnalysis(DHFramework.DHConfig config, Activity activity) {
        boolean support = isConfigured(config, "dh_analysisName");
        analysis = support ? PluginFactory.getAnalysis() : PluginFactory.defaultAnalysis();

        int index = initFlags.indexOfKey(2);
        if (index < 0) {
            initFlags.put(2, support);
            analysis.init(activity, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    sendMessage(2, requestCode, resultCode, resultData);
                }
            });
        }
    }

    /**
     * Faq plugin, id 5, key "dh_faqName".
     */
    private void initFaq(DHFramework.DHConfig config, Activity activity) {
        boolean support = isConfigured(config, "dh_faqName");
        faq = support ? PluginFactory.getFaq() : PluginFactory.defaultFaq();
        int index = initFlags.indexOfKey(5);
        if (index < 0) {
            initFlags.put(5, support);
            faq.init(activity, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    sendMessage(5, requestCode, resultCode, resultData);
                }
            });
        }
    }

    /**
     * Platform plugin, id 1, key "dh_channelName". Only this id's request-code-0 results reach the
     * caller through MessageCallback.
     */
    private void initPlatform(DHFramework.DHConfig config, Activity activity) {
        boolean support = isConfigured(config, "dh_channelName");
        platform = support ? PluginFactory.getPlatform() : PluginFactory.defaultPlatform();

        int index = initFlags.indexOfKey(1);
        if (index < 0) {
            initFlags.put(1, support);
            platform.init(activity, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    sendMessage(1, requestCode, resultCode, resultData);
                }
            });
        }
    }

    /**
     * When DHSDKHelper.sdkReady is false, relaunches the package's launcher activity as a new task
     * that clears the old one, then kills the current process. If the launcher name cannot be
     * found, or starting it throws, the problem is only logged and the current activity goes on.
     */
    private void checkSplashRestart(Activity activity) {
        if(!DHSDKHelper.sdkReady){
            Log.d("闪屏标识被重置");
            String mainAcvivityName = getLauncherActivityName(activity.getApplicationContext());
            if (!TextUtils.isEmpty(mainAcvivityName)) {
                Log.d("闪屏Activity:" + mainAcvivityName);
                try {
                    Class mainClass = Class.forName(mainAcvivityName);
                    Intent intentRestart = new Intent(activity, mainClass);
                    intentRestart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intentRestart);
                    // Runs only after startActivity returns without an exception. If Class.forName
                    // fails, the process is not killed.
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Exception e) {
                    Log.e("checkForceRestartByKillApp Exception:" + e.toString());
                }
            }else {
                Log.d("闪屏Activity 未找到");
            }
        }else {
            Log.d("闪屏标识正常，进入游戏");
        }
    }

    /**
     * Returns the first activity of this package that answers MAIN with the LAUNCHER category.
     * Returns null if the package info lookup throws or no activity matches.
     */
    public String getLauncherActivityName(Context ctx) {
        PackageInfo pi = null;
        try {
            pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pi != null) {
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN,null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(pi.packageName);
            List<ResolveInfo> apps = ctx.getPackageManager().queryIntentActivities(resolveIntent, 0);
            ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
            if (ri != null) {
                String className = ri.activityInfo.name;
                Log.d("getLauncherActivityName className:"+className);
                return className;
            }
        }
        return null;
    }

    /**
     * Gamepad plugin, id 8, key "dh_gamepadName". The input dispatch methods send their events
     * here.
     */
    protected void initGamePad(DHFramework.DHConfig config, Activity activity) {
        boolean support = isConfigured(config, "dh_gamepadName");
        gamePad = support ? PluginFactory.getGamePad() : PluginFactory.defaultGamePad();

        int index = initFlags.indexOfKey(8);
        if (index < 0) {
            initFlags.put(8, support);
            gamePad.init(activity, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    sendMessage(8, requestCode, resultCode, resultData);
                }
            });
        }
    }

    /**
     * Voice plugin, id 7, key "dh_voice".
     */
    protected void initVoice(DHFramework.DHConfig config, Activity activity) {
        boolean support = isConfigured(config, "dh_voice");
        voice = support ? PluginFactory.getVoice() : PluginFactory.defaultVoice();

        int index = initFlags.indexOfKey(7);
        if (index < 0) {
            initFlags.put(7, support);
            voice.init(activity, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    sendMessage(7, requestCode, resultCode, resultData);
                }
            });
        }
    }

    /**
     * Input events go only to the gamepad plugin. Before init, or after onDestroy, the empty
     * gamepad handles them.
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        return getGamePad().dispatchGenericMotionEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        return getGamePad().dispatchKeyEvent(keyEvent);
    }

    /**
     * The callback is passed through StackPrintUtils.callFunc before use. The info string is
     * converted under the "PLUGIN_INFO" key and handed to PluginsManager together with the
     * activity.
     */
    @Override
    public void exec(Activity activity, String info, IDHSDKCallback callback) {
        callback = StackPrintUtils.callFunc(callback, activity, info, callback);
        PluginsManager.dispatchUnionPlugin(activity, UnifiedFieldMapper.convertInfoString("PLUGIN_INFO", info), callback);
    }

    /**
     * Replaces the stored SDK callback, then calls exit on six plugins, passing each the same
     * callback. Voice and gamepad are not told to exit.
     */
    @Override
    public void exit(Activity activity, IDHSDKCallback callback) {
        sdkCallback = StackPrintUtils.callFunc(callback, activity, callback);
        getPlatform().exit(activity, sdkCallback);
        getAnalysis().exit(activity, sdkCallback);
        getShare().exit(activity, sdkCallback);
        getAd().exit(activity, sdkCallback);
        getFaq().exit(activity, sdkCallback);
        getPush().exit(activity, sdkCallback);
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public IDHAd getAd() {
        return ad != null ? ad : PluginFactory.defaultAd();
    }

    @Override
    public IDHAnalysis getAnalysis() {
        // Unlike the other getters, a null field here triggers a new reflective lookup through
        // PluginFactory.getAnalysis, not an immediate return of the empty implementation.
        return analysis != null ? analysis : PluginFactory.getAnalysis();
    }

    /**
     * Always returns null, whatever callback init or exit stored.
     */
    @Override
    public IDHSDKCallback getDHSDKCallback() {
        return null;
    }

    @Override
    public IDHFaq getFaq() {
        return faq != null ? faq : PluginFactory.defaultFaq();
    }

    @Override
    public IDHGamePad getGamePad() {
        return gamePad != null ? gamePad : PluginFactory.defaultGamePad();
    }

    @Override
    public IDHPlatform getPlatform() {
        return platform != null ? platform : PluginFactory.defaultPlatform();
    }

    @Override
    public IDHPush getPush() {
        return push != null ? push : PluginFactory.defaultPush();
    }

    @Override
    public IDHShare getShare() {
        return share != null ? share : PluginFactory.defaultShare();
    }

    @Override
    public IDHVoice getVoice() {
        return voice != null ? voice : PluginFactory.defaultVoice();
    }

    /**
     * Must be called before plugin results can reach a caller, because it stores the callback that
     * notifyResult uses. It then starts every plugin through initPlugins.
     */
    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        sdkCallback = StackPrintUtils.callFunc(callback, activity, callback);

        mActivity = activity;
        DHLogger.d("220000::SDK_CLIENT_INIT", "401", DHLogJson.Json().log("sdk init").toJson());
        DHUIHelper.setLanguage(activity);
        Log.e("SDK不检查权限");
        initPlugins(activity);
    }

    /**
     * Looks up the platform plugin directly from the factory, because the platform field is only
     * assigned later, in initPlatform during init.
     */
    @Override
    public void initApplication(Application application) {
        System.out.println("initApplication:DHPlugin");
        PluginFactory.getPlatform().initApplication(application);
    }

    /**
     * Lifecycle forwarding follows one order: the activity manager first, then platform, ad, share
     * and analysis. Faq, push, voice and gamepad do not receive these calls, except voice in
     * onResume and onStop.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        DHActivityManager.onActivityResult(activity, requestCode,
                resultCode, data);
        getPlatform()
                .onActivityResult(activity, requestCode, resultCode, data);
        getAd().onActivityResult(activity, requestCode, resultCode, data);
        getShare().onActivityResult(activity, requestCode, resultCode, data);
        getAnalysis().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed(Activity activity) {
        getPlatform().onBackPressed(activity);
        getAd().onBackPressed(activity);
        getShare().onBackPressed(activity);
        getAnalysis().onBackPressed(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        getPlatform().onConfigurationChanged(newConfig);
        getAd().onConfigurationChanged(newConfig);
        getShare().onConfigurationChanged(newConfig);
        getAnalysis().onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Activity activity) {
        // The restart check runs first. If it relaunches, the process is killed before any
        // plugin's onCreate runs.
        checkSplashRestart(activity);

        DHLogger.d("100200::SDK_CLIENT_INVOKE_CREATE", "401", DHLogJson.Json().log("onCreate").toJson());
        DHActivityManager.onCreate(activity);
        DHUIHelper.setLanguage(activity);
        getPlatform().onCreate(activity);
        getAd().onCreate(activity);
        getShare().onCreate(activity);
        getAnalysis().onCreate(activity);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        checkSplashRestart(activity);

        DHActivityManager.onCreate(activity);
        getPlatform().onCreate(activity, savedInstanceState);
        getAd().onCreate(activity, savedInstanceState);
        getShare().onCreate(activity, savedInstanceState);
        getAnalysis().onCreate(activity, savedInstanceState);
    }

    @Override
    public void onDestroy(Activity activity) {
        DHActivityManager.onDestroy(activity);
        getPlatform().onDestroy(activity);
        getAd().onDestroy(activity);
        getShare().onDestroy(activity);
        getAnalysis().onDestroy(activity);
        // Drops pending posts on both handlers, so no queued plugin result reaches a caller after
        // destroy. The flag clear and the nulled fields then make the next init pick and start
        // every plugin again.
        DHFramework.MAINLOOP_HANDLER.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        initFlags.clear();
        sdkCallback = null;
        platform = null;
        analysis = null;
        share = null;
        ad = null;
        faq = null;
        push = null;
        voice = null;
        gamePad = null;
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        DHActivityManager.onNewIntent(activity, intent);
        getPlatform().onNewIntent(activity, intent);
        getAd().onNewIntent(activity, intent);
        getShare().onNewIntent(activity, intent);
        getAnalysis().onNewIntent(activity, intent);
    }

    @Override
    public void onPause(Activity activity) {
        DHActivityManager.onPause(activity);
        getPlatform().onPause(activity);
        getAd().onPause(activity);
        getShare().onPause(activity);
        getAnalysis().onPause(activity);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode,
                                           String[] permissions, int[] grantResults) {
        getPlatform().onRequestPermissionsResult(activity, requestCode,
                permissions, grantResults);
        getAd().onRequestPermissionsResult(activity, requestCode, permissions,
                grantResults);
        getShare().onRequestPermissionsResult(activity, requestCode,
                permissions, grantResults);
        getAnalysis().onRequestPermissionsResult(activity, requestCode,
                permissions, grantResults);
    }

    @Override
    public void onRestart(Activity activity) {
        DHActivityManager.onRestart(activity);
        getPlatform().onRestart(activity);
        getAd().onRestart(activity);
        getShare().onRestart(activity);
        getAnalysis().onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        DHActivityManager.onResume(activity);
        DHUIHelper.setLanguage(activity);
        getPlatform().onResume(activity);
        getAd().onResume(activity);
        getShare().onResume(activity);
        getAnalysis().onResume(activity);
        getVoice().onResume(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the platform plugin gets the saved-state bundle.
        getPlatform().onSaveInstanceState(outState);
    }

    @Override
    public void onStart(Activity activity) {
        DHActivityManager.onStart(activity);
        getPlatform().onStart(activity);
        getAd().onStart(activity);
        getShare().onStart(activity);
        getAnalysis().onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        DHActivityManager.onStop(activity);
        getPlatform().onStop(activity);
        getAd().onStop(activity);
        getShare().onStop(activity);
        getAnalysis().onStop(activity);
        getVoice().onStop(activity);
    }
}
