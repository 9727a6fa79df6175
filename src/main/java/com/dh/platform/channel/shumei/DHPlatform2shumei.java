/*
 * Starts the anti-fraud SDK during app init and caches its device ID under "shumei_deviceid" for
 * other code to read. The static block registers an init observer, and its init call runs setup
 * only when the current process name matches the package name. getCurProcessName finds that name
 * by matching this process's pid against the running-process list.
 */
package com.dh.platform.channel.shumei;

import android.app.ActivityManager;
import android.content.Context;

import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.InitManager;
import com.dh.log.DHLogger;
import com.dh.logsdk.log.Log;
import com.ishumei.smantifraud.SmAntiFraud;

import java.util.HashSet;
import java.util.Set;

public class DHPlatform2shumei {
    static {
        // Runs once, when the class is loaded, so the observer is registered at most once per
        // class loader.
        InitManager.registerObserver(new CacheManager.Observer() {
            @Override
            public int initType() {
                return InitManager.NOW_INIT;
            }
            @Override
            public void init(Context context) {
                // 务必在主进程中初始化
                if (getCurProcessName(context) != null &&
                        getCurProcessName(context).equals(context.getPackageName())) {
                    SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
                    // These collection types are excluded from what the SDK gathers.
                    Set<String> notCollect = new HashSet<>();
                    notCollect.add("sensor");
                    notCollect.add("sensorsData");
                    option.setNotCollect(notCollect);
                    option.setOrganization("YOUR_SHUMEI_ORGANIZATION");//设置数美提供的组织标识
                    //设置逻辑渠道
                    option.setChannel(CacheManager.getString("dh_channelId"));
                    SmAntiFraud.create(context, option);
                    String deviceId = SmAntiFraud.getDeviceId();
                    // A null device ID is stored as an empty string, so the cache always gets a
                    // non-null value under this key.
                    if (deviceId == null) {
                        deviceId = "";
                    }
                    CacheManager.put("shumei_deviceid", deviceId);
                }
                // These logs sit outside the process check, so they also run in processes that
                // skip the setup above.
                Log.d("shumei sdk success : " + SmAntiFraud.getDeviceId());
                DHLogger.d("shumei sdk success : " + SmAntiFraud.getDeviceId());
            }
        });
    }

    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        // Reached when no running process entry has this pid, which makes the caller's
        // main-process check fail.
        return null;
    }

    public String sdkVersion() {
        return "2.9.8";
    }
}
