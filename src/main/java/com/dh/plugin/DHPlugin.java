/*
 * Routes SDK init, lifecycle, input and exit calls to eight feature plugins: platform, analysis,
 * share, ad, FAQ, push, voice and gamepad. init stores the caller's callback. If the config is
 * ready, doInit then builds each plugin on the UI thread, picking a loaded implementation when its
 * config key is non-empty and an empty one otherwise. Each plugin reports results through
 * sendPluginMsg, which tags them with the plugin's number and posts them to a main-looper Handler;
 * PluginCallback filters them, and sdkCallback posts the rest to the stored callback. Plugin
 * fields, init flags and the callback are static, and onDestroy resets all of them, so init must
 * run again after it.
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

public class DHPlugin implements IDHPlugin {
    /**
     * Created eagerly when the class loads; with the constructor private, getInstance is the only
     * way to reach it.
     */
    private static DHPlugin mDHUnionImpl = new DHPlugin();
    /**
     * Set by init and exit, cleared in onDestroy; while it is null, sdkCallback logs results and
     * drops them.
     */
    private static IDHSDKCallback mSdkCallback;

    /**
     * Holds the current plugin per feature, either a loaded one or an empty one; null before init
     * and after onDestroy, which is why every getter below has a fallback.
     */
    private static IDHPlatform mPlatform;
    private static IDHShare mShare;
    private static IDHAnalysis mAnalysis;
    private static IDHAd mAdvertise;
    private static IDHFaq mFaq;
    private static IDHPush mPush;
    private static IDHVoice mVoice;
    private static IDHGamePad mGamePad;
    /**
     * Runs PluginCallback on the main thread; messages carry what = plugin number (1 to 8), arg1 =
     * requestCode, arg2 = resultCode and obj = result string.
     */
    private final Handler pluginHandler = new Handler(Looper.getMainLooper(), new PluginCallback());
    private static final Object LOCK = new Object();
    /**
     * Maps plugin number to whether its config key was set; the presence of a key, not its value,
     * marks that plugin's init as done, so repeated init calls skip it until onDestroy clears the
     * map.
     */
    private static SparseBooleanArray plugins = new SparseBooleanArray(8);
    /**
     * Activity from the most recent init call, returned by getActivity; onDestroy does not clear
     * it.
     */
    private Activity mActivity;

    private DHPlugin() {
    }

    public static DHPlugin getInstance() {
        return mDHUnionImpl;
    }


    /**
     * Decides which plugin results are passed on to the caller's callback.
     */
    private class PluginCallback implements Handler.Callback {


        private boolean isInitFail = false;
        private boolean hasPlugin = false;
        private String initResult = "";


        @Override
        public boolean handleMessage(Message msg) {
            synchronized (LOCK) {
                // Example: (what 3, arg1 0, arg2 1) from share init is only logged, while (what 1,
                // arg1 0, arg2 0) from platform init reaches the caller as requestCode 0,
                // resultCode 0.
                int what = msg.what;
                int resultCode = msg.arg2;
                String resultData = (String) msg.obj;
                Log.d("what:" + what + ", requestCode:" + msg.arg1 + ", resultCode:" + resultCode + ", resultData:" + resultData);
                // init results (requestCode 0) are only forwarded from the platform plugin (what 1)
                if (msg.arg1 != 0) {
                    sdkCallback(msg.arg1, resultCode, resultData);
                } else if (what == 1) {
                    sdkCallback(0, resultCode, resultData);
                }
            }
            // Returning true marks the message as handled by this callback.
            return true;
        }
    }


    /**
     * If the config reports it is not initialised, reports requestCode 0, resultCode 1 and builds
     * no plugins; otherwise initialises all eight on the UI thread.
     */
    private void doInit(final Activity activity) {
        final DHFramework.DHConfig config = DHFramework.getInstance().getConf(activity);
        if (!config.isInit()) {
            sdkCallback(0, 1, "init params fail");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Platform goes first; log init goes last because getPluginsVersion reads the
                // plugin fields that the steps before it set.
                initPlatform(config, activity);
                initAnalysis(config, activity);
                intiShare(config, activity);
                initAdvertise(config, activity);
                initFaq(config, activity);
                initPush(config, activity);
                initVoice(config, activity);
                initGamePad(config, activity);
                DHLogAgent.getInstance().initLog(activity, "2.81", getPluginsVersion());
            }
        });
    }

    private String getPluginsVersion() {
        // Builds a string such as "platform-<v>|analysis-<v>|share-<v>|ad-<v>|faq-<v>" with no
        // entry for push, voice or gamepad; the getters supply fallback objects, so a null field
        // still yields a version.
        return "platform-" + getPlatform().pluginVersion() + "|analysis-" + getAnalysis().pluginVersion() + "|share-" + getShare().pluginVersion() + "|ad-" + getAd().pluginVersion() + "|faq-" + getFaq().pluginVersion();
    }

    /*
     * 判读配置文件中是否存在相关的配置
     * */
    private boolean hasConfigPlugin(DHFramework.DHConfig config, String key) {
        // A value that DHTextUtils.isEmpty treats as empty means the feature is not configured,
        // and its empty plugin is used.
        String value = config.DATA.getString(key);
        return !DHTextUtils.isEmpty(value);
    }

    private void initPlatform(DHFramework.DHConfig config, Activity activity) {
        // The field is reassigned on every call, but init and its callback are registered only the
        // first time key 1 is absent; results come back as what 1, the only plugin whose init
        // result reaches the caller.
        boolean hasPlugin = hasConfigPlugin(config, "dh_channelName");
        mPlatform = hasPlugin ? DHPluginUtils.getPlatform() : DHPluginUtils.getEmptyPlatform();
        if (plugins.indexOfKey(1) < 0) {
            // The flag is stored before init runs, so the key is already set even if init throws.
            plugins.put(1, hasPlugin);
            mPlatform.init(activity, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    sendPluginMsg(1, requestCode, resultCode, resultData);
                }
            });
        }
    }

    private void initAnalysis(DHFramework.DHConfig config, Activity activity) {
        // Same pattern as initPlatform with key "dh_analysisName" and number 2; PluginCallback
        // drops its requestCode 0 result and passes later results through.
        boolean hasPlugin = hasConfigPlugin(config, "dh_analysisName");
        mAnalysis = hasPlugin ? DHPluginUtils.getAnalysis() : DHPluginUtils.getEmptyAnalysis();
        if (plugins.indexOfKey(2) < 0) {
            plugins.put(2, hasPlugin);
            mAnalysis.init(activity, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    sendPluginMsg(2, requestCode, resultCode, resultData);
                }
            });
        }
    }

    /**
     * 如果没有不初始化任何东西不会报错
     */
    private void intiShare(DHFramework.DHConfig config, Activity activity) {
        // Key "dh_shareName", number 3; an init result with requestCode 0 is only logged.
        boolean hasPlugin = hasConfigPlugin(config, "dh_shareName");
        mShare = hasPlugin ? DHPluginUtils.getShare() : DHPluginUtils.getEmptyShare();
        if (plugins.indexOfKey(3) < 0) {
            plugins.put(3, hasPlugin);
            mShare.init(activity, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    sendPluginMsg(3, requestCode, resultCode, resultData);
                }
            });
        }
    }

    /**
     * 如果没有不初始化任何东西不会报错
     */
    private void initAdvertise(DHFramework.DHConfig config, Activity activity) {
        // Key "dh_adName", number 4; an init result with requestCode 0 is only logged.
        boolean hasPlugin = hasConfigPlugin(config, "dh_adName");
        mAdvertise = hasPlugin ? DHPluginUtils.getAdvertise() : DHPluginUtils.getEmptyAd();
        if (plugins.indexOfKey(4) < 0) {
            plugins.put(4, hasPlugin);
            mAdvertise.init(activity, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    sendPluginMsg(4, requestCode, resultCode, resultData);
                }
            });
        }
    }

    /**
     * 如果没有不初始化任何东西不会报错
     */
    private void initFaq(DHFramework.DHConfig config, Activity activity) {
        // Key "dh_faqName", number 5; an init result with requestCode 0 is only logged.
        boolean hasPlugin = hasConfigPlugin(config, "dh_faqName");
        mFaq = hasPlugin ? DHPluginUtils.getFaq() : DHPluginUtils.getEmptyFaq();
        if (plugins.indexOfKey(5) < 0) {
            plugins.put(5, hasPlugin);
            mFaq.init(activity, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    sendPluginMsg(5, requestCode, resultCode, resultData);
                }
            });
        }
    }

    /**
     * 如果没有不初始化任何东西不会报错
     */
    private void initPush(DHFramework.DHConfig config, Activity activity) {
        // Key "dh_pushName", number 6; an init result with requestCode 0 is only logged.
        boolean hasPlugin = hasConfigPlugin(config, "dh_pushName");
        mPush = hasPlugin ? DHPluginUtils.getPush() : DHPluginUtils.getEmptyPush();
        if (plugins.indexOfKey(6) < 0) {
            plugins.put(6, hasPlugin);
            mPush.init(activity, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    sendPluginMsg(6, requestCode, resultCode, resultData);
                }
            });
        }
    }

    /**
     * 如果没有不初始化任何东西不会报错
     */
    protected void initVoice(DHFramework.DHConfig config, Activity activity) {
        // Key "dh_voice", number 7; an init result with requestCode 0 is only logged.
        boolean hasPlugin = hasConfigPlugin(config, "dh_voice");
        mVoice = hasPlugin ? DHPluginUtils.getVoice() : DHPluginUtils.getEmptyVoice();
        if (plugins.indexOfKey(7) < 0) {
            plugins.put(7, hasPlugin);
            mVoice.init(activity, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    sendPluginMsg(7, requestCode, resultCode, resultData);
                }
            });
        }
    }

    protected void initGamePad(DHFramework.DHConfig config, Activity activity) {
        // Key "dh_gamepadName", number 8; the chosen object also receives every key and motion
        // event dispatched below.
        boolean hasPlugin = hasConfigPlugin(config, "dh_gamepadName");
        mGamePad = hasPlugin ? DHPluginUtils.getGamePad() : DHPluginUtils.getEmptyGamePad();
        if (plugins.indexOfKey(8) < 0) {
            plugins.put(8, hasPlugin);
            mGamePad.init(activity, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                    sendPluginMsg(8, requestCode, resultCode, resultData);
                }
            });
        }
    }

    @Override
    public void exec(Activity activity, String funcName, IDHSDKCallback callback) {
        // Unlike in init and exit, the wrapped callback here is not stored in mSdkCallback, so
        // results go only to PluginsManager's dispatch.
        callback = StackPrintUtils.callFunc(callback, activity, funcName, callback);
        PluginsManager.dispatchUnionPlugin(activity, DHUnified.invoke("PLUGIN_INFO", funcName), callback);
    }


    @Override
    public void exit(Activity activity, IDHSDKCallback callback) {
        // Replaces mSdkCallback, then calls exit on platform, analysis, share, ad, FAQ and push in
        // that order, all with this callback; voice and gamepad get no exit call.
        mSdkCallback = StackPrintUtils.callFunc(callback, activity, callback);
        getPlatform().exit(activity, mSdkCallback);
        getAnalysis().exit(activity, mSdkCallback);
        getShare().exit(activity, mSdkCallback);
        getAd().exit(activity, mSdkCallback);
        getFaq().exit(activity, mSdkCallback);
        getPush().exit(activity, mSdkCallback);
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public IDHAd getAd() {
        // Falls back to the shared empty ad object while the field is null, that is, before init
        // or after onDestroy.
        return mAdvertise != null ? mAdvertise : DHPluginUtils.getEmptyAd();
    }

    @Override
    public IDHAnalysis getAnalysis() {
        // Unlike the other getters, the fallback here is DHPluginUtils.getAnalysis, which tries to
        // load the analysis class and returns the empty one only when that lookup gives null.
        return mAnalysis != null ? mAnalysis : DHPluginUtils.getAnalysis();
    }

    @Override
    public IDHSDKCallback getDHSDKCallback() {
        // Returns null; the caller's callback lives in mSdkCallback and is not exposed through
        // this method.
        return null;
    }

    @Override
    public IDHFaq getFaq() {
        return mFaq != null ? mFaq : DHPluginUtils.getEmptyFaq();
    }

    @Override
    public IDHGamePad getGamePad() {
        return mGamePad != null ? mGamePad : DHPluginUtils.getEmptyGamePad();
    }

    @Override
    public IDHPlatform getPlatform() {
        return mPlatform != null ? mPlatform : DHPluginUtils.getEmptyPlatform();
    }

    @Override
    public IDHPush getPush() {
        return mPush != null ? mPush : DHPluginUtils.getEmptyPush();
    }

    @Override
    public IDHShare getShare() {
        return mShare != null ? mShare : DHPluginUtils.getEmptyShare();
    }

    @Override
    public IDHVoice getVoice() {
        return mVoice != null ? mVoice : DHPluginUtils.getEmptyVoice();
    }

    private void checkForceRestartByKillApp(Activity activity) {
        /*
        此方法用于判断闪屏标识是否被重置。
        false：闪屏标识被重置，这时会重新自动打开游戏(完全关闭，重新开启)。
        true：闪屏标识正常，进入游戏
        * */
        if (DHSDKHelper.sdkReady == false) {
            Log.d("闪屏标识被重置");
            // The target is the first launcher activity of this package; it is started with
            // NEW_TASK and CLEAR_TASK before killProcess ends the current process.
            String launcherActivityName = getLauncherActivityName(activity.getApplicationContext());
            if (TextUtils.isEmpty(launcherActivityName) == false) {
                Log.d("闪屏Activity:" + launcherActivityName);
                try {
                    Class<?> cls = Class.forName(launcherActivityName);
                    Intent intent = new Intent(activity, cls);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Exception e) {
                    // Any failure, such as an unknown class name, is only logged, and the current
                    // activity carries on without a restart.
                    Log.e("checkForceRestartByKillApp Exception:" + e.toString());
                }

            } else {
                Log.d("闪屏Activity 未找到");
            }

        } else {
            Log.d("闪屏标识正常，进入游戏");
        }
    }


    // 获取应用的Main Activity完整名称（包名 + 类名）
    public String getLauncherActivityName(Context context) {
        // Returns null if the package info lookup throws; otherwise returns the class name of the
        // first ACTION_MAIN plus CATEGORY_LAUNCHER match inside this package, or null if nothing
        // matches.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(packageInfo.packageName);

            List<ResolveInfo> resolveinfoList = context.getPackageManager()
                    .queryIntentActivities(resolveIntent, 0);

            // With several launcher entries, only the first one returned is used.
            ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.get(0);
            String className = null;
            if (resolveinfo != null) {
                className = resolveinfo.activityInfo.name;
                Log.d("getLauncherActivityName className:"+className);
            }

            return className;
        }

        return null;
    }

    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        // Stored before doInit so that its config-fail report and later plugin results can reach
        // the caller.
        mSdkCallback = StackPrintUtils.callFunc(callback, activity, callback);
        this.mActivity = activity;
        DHLogger.d("220000::SDK_CLIENT_INIT", "401", DHLogJson.Json().log("sdk init").toJson());
        DHUIHelper.setLanguage(activity);
        Log.e("SDK不检查权限");
        doInit(activity);
    }

    @Override
    public void initApplication(Application application) {
        System.out.println("initApplication:DHPlugin");
        // Goes straight to DHPluginUtils because mPlatform is only set in init; only the platform
        // plugin receives the Application.
        DHPluginUtils.getPlatform().initApplication(application);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Activity results go to the activity manager, then to platform, ad, share and analysis
        // only; FAQ, push, voice and gamepad don't receive them.
        DHActivityManager.onActivityResult(activity, requestCode, resultCode, data);
        getPlatform().onActivityResult(activity, requestCode, resultCode, data);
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
        // Runs first, so that when sdkReady is false the process is killed before any plugin sees
        // onCreate.
        checkForceRestartByKillApp(activity);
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
        // Unlike the one-argument form, this form neither logs a create event nor sets the
        // language.
        checkForceRestartByKillApp(activity);
        DHActivityManager.onCreate(activity);
        getPlatform().onCreate(activity, savedInstanceState);
        getAd().onCreate(activity, savedInstanceState);
        getShare().onCreate(activity, savedInstanceState);
        getAnalysis().onCreate(activity, savedInstanceState);
    }

    @Override
    public void onDestroy(Activity activity) {
        DHActivityManager.onDestroy(activity);
        // Plugins get onDestroy while the fields still hold them; after the reset below, getters
        // return fallbacks, and the next init runs every plugin's init again.
        getPlatform().onDestroy(activity);
        getAd().onDestroy(activity);
        getShare().onDestroy(activity);
        getAnalysis().onDestroy(activity);

        // Removes every pending post on the shared main-loop handler, including sdkCallback
        // deliveries, and every queued plugin result, so none of them reach the caller after
        // destroy.
        DHFramework.MAINLOOP_HANDLER.removeCallbacksAndMessages(null);
        pluginHandler.removeCallbacksAndMessages(null);
        plugins.clear();
        mSdkCallback = null;
        mPlatform = null;
        mAnalysis = null;
        mShare = null;
        mAdvertise = null;
        mFaq = null;
        mPush = null;
        mVoice = null;
        mGamePad = null;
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
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        getPlatform().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        getAd().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        getShare().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        getAnalysis().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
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
        // Voice gets only resume and stop among the lifecycle calls.
        getVoice().onResume(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the platform plugin receives saved state.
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
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        // Input goes only to the gamepad plugin, and its return value is what tells the caller
        // whether the event was consumed.
        return getGamePad().dispatchGenericMotionEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return getGamePad().dispatchKeyEvent(event);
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

    private void logCallbackResult(int requestCode, int resultCode, String resultData) {
        Log.d("requestCode: " + requestCode + ", resultCode: " + resultCode + ", resultData: " + resultData);
    }

    /**
     * Logs every result; if a callback is stored it is called later on
     * DHFramework.MAINLOOP_HANDLER, not directly on the current thread.
     */
    private void sdkCallback(final int requestCode, final int resultCode, final String resultData) {
        logCallbackResult(requestCode, resultCode, resultData);
        if (mSdkCallback != null) {
            DHFramework.MAINLOOP_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    mSdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
                }
            });
        }
    }

    private void sendPluginMsg(int what, int requestCode, int resultCode, String resultData) {
        // Packs the values the way PluginCallback unpacks them; delivery is always asynchronous on
        // the main looper, even when this is called from the main thread.
        pluginHandler.obtainMessage(what, requestCode, resultCode, resultData).sendToTarget();
    }
}
