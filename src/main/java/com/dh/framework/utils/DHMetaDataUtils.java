/*
 * Reads and overrides the app's manifest meta-data through one static Bundle that every method
 * shares. The first read copies the manifest meta-data from PackageManager into that Bundle, and
 * later reads return the same cached object. Values written by the put methods are therefore seen
 * by every later get, but they never reach the manifest. The typed getters fall back to false, -1
 * or an empty string when the key or Bundle is absent.
 */
package com.dh.framework.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.dh.framework.exception.DHException;

public final class DHMetaDataUtils {

    /**
     * Lazily filled cache. Emptiness is the only sign that loading is still needed, so a manifest
     * with no meta-data is queried again on each call.
     */
    private static Bundle bundle = new Bundle();

    public static boolean getBoolean(Context context, String key) {
        Bundle metaData = getMetaData(context);
        return getBoolean(metaData, key);
    }

    public static boolean getBoolean(Bundle bundle, String key) {
        // A missing key gives false.
        return bundle != null && bundle.containsKey(key) && bundle.getBoolean(key);
    }

    ////////////////////////////////////////////获取//////////////////////////////////////////////

    public static int getInt(Context context, String key) {
        Bundle metaData = getMetaData(context);
        return getInt(metaData, key);
    }

    public static int getInt(Bundle bundle, String key) {
        // -1 marks a missing key, so callers cannot tell it apart from a stored -1.
        return bundle != null && bundle.containsKey(key) ? bundle.getInt(key) : -1;
    }

    public static Bundle getMetaData(Context context) {
        if (bundle.isEmpty()) {
            int attempts = 0;
            try {
                // Tries up to four times while the copy stays empty; the first non-empty result
                // ends the loop.
                while (bundle.isEmpty() && attempts < 4) {
                    PackageManager pm = context.getPackageManager();
                    ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (null != info.metaData) {
                        bundle.putAll(info.metaData);
                    }
                    attempts++;
                }
            } catch (PackageManager.NameNotFoundException nameNF) {
                new DHException(nameNF).log();
            }
            Log.d("DHUnion", "initMetaData: " + bundle.toString());
        }
        return bundle;
    }

    public static String getString(Context context, String key) {
        Bundle metaData = getMetaData(context);
        return getString(metaData, key);
    }

    public static String getString(Bundle bundle, String key) {
        String str = "";
        if (bundle == null) {
            return str;
        } else {
            // Any stored type is turned into text with toString, e.g. an int meta-data value 5
            // becomes "5".
            Object value = bundle.get(key);
            if (value != null) {
                return value.toString();
            }
            return str;
        }
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (getMetaData(context) != null) {
            getMetaData(context).putBoolean(key, value);
        }
    }

    public static void putFloat(Context context, String key, float value) {
        if (getMetaData(context) != null) {
            getMetaData(context).putFloat(key, value);
        }
    }

    public static void putInt(Context context, String key, int value) {
        if (getMetaData(context) != null) {
            getMetaData(context).putInt(key, value);
        }
    }

    public static void putString(Context context, String key, String value) {
        getMetaData(context).putString(key, value);
    }

}
