/*
 * Key-value lookup that layers an in-memory JSONObject over shared preferences, manifest metadata
 * and a final DHAndroidUtils lookup, and returns the first non-null value found as text. put
 * writes to memory and, once DHFramework holds a Context, to preferences as well, so values
 * survive a restart through the second layer. Writing the "dh_log" key also switches log printing
 * at once. registerObserver only forwards to InitManager.
 */
package com.dh.framework.manager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.log.base.util.DHSPUtils;
import com.dh.logsdk.log.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class CacheManager {

    private static String TAG = "CacheManager";
    /**
     * Lives for the process; a put with an existing key overwrites it, and a put with null data
     * removes the key, per org.json.
     */
    private static JSONObject object = new JSONObject();

    /**
     * 功能 : 获取缓存数据
     * 优先级: 1、CacheManager引擎缓存数据 -> 2、SPUtils缓存数据 -> 3、框架metaData配置 -> 4、android:name配置
     */
    public static String getString(final String key) {
        String ret = "";

        // Null or empty keys return "" without touching any layer.
        if (TextUtils.isEmpty(key)) {
            return ret;
        }
        if (object.has(key)) {
            try {
                // 获取内存缓存
                return object.getString(key);
            } catch (final JSONException e) {
                // A read failure here is only logged and the lookup falls through to the lower
                // layers.
                Log.e(TAG, "getString exception:" + e.toString());
            }
        }

        // The whole map is read so non-String entries still match and are turned into text; for
        // example a stored int 5 comes back as "5".
        Map<String, ?> spMap = DHSPUtils.getInstance(DHFramework.getInstance().getContext()).getSharedPreferences().getAll();
        if (spMap != null && spMap.containsKey(key)) {
            // 容错, String类型期望外的问题
            Object keyObj = spMap.get(key);
            if (keyObj != null) {
                // 2、SPUtils
                ret = String.valueOf(keyObj);
                Log.d(key, ret);
                return ret;
            }
        }

        // Going through getConf reloads the metadata and stores the Context if none was set yet.
        Bundle bundle = DHFramework.getInstance().getConf(DHFramework.getInstance().getContext()).DATA;
        if (bundle != null && bundle.containsKey(key)) {
            // 容错, String类型期望外的问题
            Object keyObj = bundle.get(key);
            if (keyObj != null) {
                // 3、metaData
                ret = String.valueOf(keyObj);
                Log.d(key, ret);
                return ret;
            }
        }

        // 4、android:name
        ret = DHAndroidUtils.toolByCacheManager(DHFramework.getInstance().getContext(), key);
        return ret;
    }

    /**
     * 功能 : 缓存数据
     */
    public static void put(final String key, final String data) {

        try {
            object.put(key, data);
        } catch (final JSONException e) {
            e.printStackTrace();
        }

        // Only the exact string "true" enables printing; any other value, including null, disables
        // it.
        if ("dh_log".equals(key)) {
            Log.setPrint("true".equals(data));
        }

        // Before DHFramework has a Context, the value lives only in memory and is lost with the
        // process.
        if(DHFramework.getInstance().getContext() != null) {
            DHSPUtils.getInstance(DHFramework.getInstance().getContext()).setString(key, data);
        }
    }

    public static void registerObserver(Observer observer) {
        InitManager.registerObserver(observer);
    }

    public interface Observer {
        int initType();
        void init(Context context);
    }
}
