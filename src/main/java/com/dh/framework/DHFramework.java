/*
 * Holds one process-wide instance that keeps the first Context it is given, plus a DHConfig built
 * from the app's manifest metadata. getConf stores the Context if none is stored yet. It then
 * reloads the metadata into DATA on every call, and sets up logging only on the first call.
 * Logging setup reads the "dh_log" flag through DHSPUtils with the stored Context, which works on
 * the first call because getConf stores the Context before it calls initConf. MAINLOOP_HANDLER
 * targets the main thread; its callback returns true for every sent message, so
 * Handler.handleMessage is never reached, while posted Runnables still run.
 */
package com.dh.framework;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dh.framework.constant.DHConst;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.log.base.util.DHSPUtils;
import com.dh.logsdk.log.Log;

public final class DHFramework {
    public final static float VERSION = 1.872f;// 框架版本
    public static final String SDK_VERSION = "1.8.7.2"; // SDK版本
    public static final String SDK_NAME = "framework"; // SDK模块名

    public static final Handler MAINLOOP_HANDLER = new Handler(Looper.getMainLooper(), new MainCallback());
    private final static DHFramework instance = new DHFramework();
    private final DHConfig conf = new DHConfig();
    private Context mContext = null;

    private DHFramework() {
    }

    public class DHConfig {
        public Bundle DATA = null;
        /**
         * Set after the first initConf, so logging is configured once per DHConfig while metadata
         * is still reloaded on every initConf.
         */
        boolean logInited = false;

        private DHConfig() {
        }

        public void initConf(Context context) {
            initMetaData(context);
            if (!logInited) {
                initLog(context);
                logInited = true;
            }
        }

        public void initLog(Context context) {
            if (context != null) {
                // 初始化日志
                String dhName = "dh_log";
                // A stored preference wins; the manifest metadata value under the same key is only
                // the default used when no preference exists.
                String log = DHSPUtils.getInstance(DHFramework.getInstance().getContext()).getSharedPreferences().getString(dhName,
                        DHMetaDataUtils.getString(context, dhName));
                // Printing turns on only for the exact string "true"; null, empty or any other
                // text such as "TRUE" leaves it off.
                Log.setPrint(TextUtils.isEmpty(log) ? false : "true".equals(log));
                Log.setCustomTagPrefix(DHConst.LOG_TAG);
                Log.setPath(context.getPackageName());
                android.util.Log.i(DHConst.LOG_TAG, "initLog: " + log);
            }
        }

        /**
         * Replaces DATA on each call and returns true only when metadata was found and holds at
         * least one entry.
         */
        public boolean initMetaData(Context context) {
            // 获取并初始化manifest配置
            DATA = DHMetaDataUtils.getMetaData(context);
            return isInit();
        }

        public boolean isInit() {
            return DATA != null && !DATA.isEmpty();
        }

        @Override
        public String toString() {
            String config = DATA.toString();
            Log.d(config);
            return config;
        }
    }

    private static class MainCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }
    }

    /**
     * 功能 : 获取实例对象
     */
    public static DHFramework getInstance() {
        return instance;
    }

    /**
     * get config
     */
    public DHConfig getConf(Context context) {
        // The first non-null Context is kept for the process; later calls reload config with their
        // own Context but never replace the stored one.
        if (mContext == null) mContext = context;
        conf.initConf(context);
        return conf;
    }

    /**
     * 功能 : 获取上下文
     */
    public Context getContext() {
        return mContext;
    }
}
