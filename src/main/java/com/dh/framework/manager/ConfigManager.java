/*
 * Loads startup configuration and triggers class initialization through InitManager. The
 * "isLoadLocal" value picks the source. The exact string "false" takes the "initClass" JSON from
 * CacheManager. Any other value reads dh_config.json from assets once, copies each of its
 * top-level keys into CacheManager, and uses its "initClass" object. In both modes the
 * "application" list is initialized at once and the "activity" list is kept in activityClasses for
 * initActivity. initCpsConfig separately resolves two channel ints from metadata, lets an assets
 * file override them, and writes them back into the metadata Bundle.
 */
package com.dh.framework.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.log.base.util.DHSPUtils;
import com.dh.log.DHExecutorManager;
import com.dh.logsdk.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigManager {

    public static final String FILENAME = "dh_assets_config";
    public static final String CONFIG_NAME = "dh_config.json";
    private static String TAG = "ConfigManager";
    private static int dh_mainchannel = 0;
    private static int dh_secochannel = 0;
    /**
     * Set only after a complete local load; if a JSONException interrupts the load it stays false,
     * so the next call retries, while any keys already copied into CacheManager remain.
     */
    private static boolean isInit = false;// 本地配置初始化标识
    /**
     * JSON array text of activity class names; empty means it has not been loaded, or that it was
     * consumed in cached mode.
     */
    private static String activityClasses = "";
    public static volatile boolean requestGoogleIdRuning = false;

    private ConfigManager(){}

    /**
     * JSONArray转List对象
     */
    private static List<String> arrayToList(JSONArray array) {

        // Null or empty input gives an empty list; each element becomes text through
        // String.valueOf, so a number 3 becomes "3", and an element that fails to read is logged
        // and skipped.
        List<String> list = new ArrayList<>();
        if (array == null || array.length() == 0) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                list.add(String.valueOf(array.get(i)));
            } catch (JSONException e) {
                Log.e(TAG, "ConfigManager arrayToList exception: " + e.toString());
            }
        }
        return list;
    }

    /**
     * 初始化指定的类
     */
    public static void initActivity(final Activity activity) {
        // The DHDeviceUtils call is handed to DHExecutorManager.post rather than made inline, and
        // it is requested on every initActivity call.
        DHExecutorManager.post(new Runnable() {
            @Override
            public void run() {
                DHDeviceUtils.createGoogleId(activity);
            }
        });
        // If local config is already loaded, initAppConfig returns early, so in local mode the list
        // loaded on the first call is kept and reused for every activity.
        if (TextUtils.isEmpty(activityClasses)) {
            initAppConfig(activity);
        }

        try {
            // If activityClasses is still empty here, new JSONArray("") throws JSONException,
            // which is caught below, so InitManager.init is skipped for this activity.
            List<String> classList = arrayToList(new JSONArray(activityClasses));
            InitManager.init(activity, classList);

            // In cached mode it is cleared once used, so the next activity triggers a fresh load
            // instead of reusing this list.
            if ("false".equals(CacheManager.getString("isLoadLocal"))) {
                activityClasses = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point at app startup; printLaunch only writes a fixed JSON line to logcat.
     */
    public static void initApp(Context context) {
        printLaunch();
        initAppConfig(context);
        initCpsConfig(context);
    }

    /**
     * 初始化指定的类
     */
    synchronized public static void initAppConfig(Context context) {
        Log.d("initAppConfig");
        // Cached mode needs "isLoadLocal" to be exactly "false"; a missing or empty value selects
        // the assets path.
        if ("false".equals(CacheManager.getString("isLoadLocal"))) {
            String jsonStr = CacheManager.getString("initClass");

            // With nothing cached there is nothing to initialize, and activityClasses keeps its
            // previous value.
            if (TextUtils.isEmpty(jsonStr)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(jsonStr);
                if (json != null) {
                    try {
                        // The inner catch lets the "activity" array still be stored when
                        // "application" is missing; a missing "activity" array is handled by the
                        // outer catch.
                        List<String> classList = arrayToList(json.getJSONArray("application"));
                        InitManager.init(context, classList);
                    } catch (JSONException e) {
                        Log.e(TAG, "ConfigManager initAppConfig exception: " + e.toString());
                    }
                    activityClasses = json.getJSONArray("activity").toString();
                }
            } catch (JSONException e) {
                Log.e(TAG, "ConfigManager initAppConfig exception: " + e.toString());
            }
        } else {
            // After one successful load, later calls in the process only log and return.
            if (isInit) {
                Log.d(TAG, "ConfigManager initAppConfig has inited");
                return;
            }

            try {
                String jsonStr = readAssetsConfig(context, CONFIG_NAME);
                JSONObject json = new JSONObject(jsonStr);
                // 缓存的版本号
                String remark_verCode = CacheManager.getString("app_verCode");
                // 本地版本号
                String app_verCode = DHAndroidUtils.tool(context, "app_verCode");
                Log.d("remark_app_verCode:" + remark_verCode);
                Log.d("app_verCode:" + app_verCode);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object object = json.get(key);
                    // 如果appVersion升级了
                    if(key.equals("urlConfig") && !remark_verCode.equals(app_verCode)) {
                        // 清除urlConfig下的缓存数据
                        Log.d("app版本提升,清除urlConfig缓存");
                        // CacheManager.put also writes to preferences once a Context is held, so
                        // file values persist after the first run and later edits to the file are
                        // ignored for those keys. urlConfig is the exception: if the cached
                        // app_verCode is "3" and the current one is "4", urlConfig is re-taken
                        // from the file while every other key keeps its preference value.
                        CacheManager.put(key, String.valueOf(object));
                    } else {
                        // 优先以SP中的数据为准
                        CacheManager.put(key, DHSPUtils.getInstance(context).getString(key, String.valueOf(object)));
                    }
                }
                // Stored after the loop, so this run compares against the previous run's value and
                // the next run compares against this one.
                CacheManager.put("app_verCode", app_verCode);
                // A missing "initClass" throws into the outer catch, leaving isInit false.
                JSONObject initClass = json.getJSONObject("initClass");
                if (initClass != null) {
                    try {
                        List<String> classList = arrayToList(initClass.getJSONArray("application"));
                        InitManager.init(context, classList);
                    } catch (JSONException e) {
                        Log.e(TAG, "ConfigManager initAppConfig exception: " + e.toString());
                    }
                    activityClasses = initClass.getJSONArray("activity").toString();
                }
                isInit = true;
                Log.d(TAG, "ConfigManager initAppConfig finish,isInit true");
            } catch (JSONException e) {
                Log.e(TAG, "ConfigManager initAppConfig exception: " + e.toString());
            }
        }

    }

    /**
     * 初始化CPS渠道配置
     */
    public static void initCpsConfig(Context context) {
        try {
            Log.d("initCpsConfig");
            Bundle bundle = DHFramework.getInstance().getConf(context).DATA;
            Log.d("dh_mainchannel:" + bundle.getInt("dh_mainchannel"));
            Log.d("dh_secochannel:" + bundle.getInt("dh_secochannel"));
            dh_mainchannel = bundle.getInt("dh_mainchannel");
            dh_secochannel = bundle.getInt("dh_secochannel");
            // Assets values override metadata only for keys present in the file; a missing or
            // unreadable file yields "" and keeps the metadata values. For example, metadata main
            // 5 with a file of {"dh_mainchannel":7} gives main 7, and the second channel keeps its
            // metadata value.
            String jsonStr = readAssetsConfig(context, FILENAME);
            if (jsonStr != null && !jsonStr.isEmpty()) {

                // A malformed file throws JSONException, skipping the write-back below while the
                // static fields keep the metadata values read above.
                JSONObject json = new JSONObject(jsonStr);
                if(json.has("dh_mainchannel")) {
                    dh_mainchannel = json.getInt("dh_mainchannel");
                }
                if(json.has("dh_secochannel")) {
                    dh_secochannel = json.getInt("dh_secochannel");
                }
            }
            Log.d("初始化");
            Log.d("dh_mainchannel:" + dh_mainchannel);
            Log.d("dh_secochannel:" + dh_secochannel);
            // Writes the resolved ints into the DATA Bundle returned by getConf, where
            // CacheManager's metadata layer reads values.
            DHFramework.getInstance().getConf(context).DATA.putInt("dh_mainchannel", dh_mainchannel);
            DHFramework.getInstance().getConf(context).DATA.putInt("dh_secochannel", dh_secochannel);
            Log.d("更改后");
            Bundle bundleChanged = DHFramework.getInstance().getConf(context).DATA;
            Log.d("dh_mainchannel:" + bundleChanged.getInt("dh_mainchannel"));
            Log.d("dh_secochannel:" + bundleChanged.getInt("dh_secochannel"));
        } catch (JSONException e) {
            Log.e(TAG, "ConfigManager initCpsConfig exception: " + e.toString());
        }
    }

    /**
     * Writes one fixed JSON line to logcat at debug level; any failure is only printed.
     */
    private static void printLaunch() {
        try {
            JSONObject object = new JSONObject();
            object.put("method", "initApp");
            object.put("tag", "HisokaAnd");
            object.put("class", "com.dh.framework.manager");
            android.util.Log.d("HisokaAnd", object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins lines without separators, so line breaks are dropped; any failure is logged and the
     * text read so far is returned, which is "" for a missing file.
     */
    private static String readAssetsConfig(Context context, String fileName) {
        String jsonString = "";
        StringBuilder stringBuilder = new StringBuilder();
        String line = ""; //每行
        try {
            Log.d("readAssetsConfig fileName:" + fileName);
            InputStream inputStream = context.getAssets().open(fileName);
            InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader bufReader = new BufferedReader(reader);
            while ((line = bufReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            bufReader.close();
            reader.close();
        } catch (UnsupportedEncodingException e) {
            Log.e("ConfigManager readAssetsConfig " + fileName + " exception:" + e.toString());
        } catch (IOException e) {
            Log.e("ConfigManager readAssetsConfig " + fileName + " exception:" + e.toString());
        } catch (Exception e) {
            Log.e("ConfigManager readAssetsConfig " + fileName + " exception:" + e.toString());
        }
        jsonString = stringBuilder.toString();
        Log.d(fileName + " " + jsonString);
        return jsonString;
    }
}
