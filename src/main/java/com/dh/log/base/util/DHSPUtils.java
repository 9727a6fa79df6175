/*
 * Reads and writes one SharedPreferences file, dh_sdk_setting, through a lazily created single
 * instance. Typed getters fall back to a caller-given default, and setters write one key each.
 * getInstance keeps the Context from its first call; later calls return the same instance and
 * ignore their argument. Every accessor reopens the file through getSharedPreferences.
 */
package com.dh.log.base.util;

import android.content.Context;
import android.content.SharedPreferences;

public class DHSPUtils {
    private static final String ConfigName = "dh_sdk_setting";
    private Context mContext;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DHSPUtils appConfig;

    public static DHSPUtils getInstance(Context context) {
        if (appConfig == null) {
            appConfig = new DHSPUtils();
            appConfig.mContext = context;
        }
        return appConfig;
    }

    public boolean getBool(String key, boolean def) {
        return getSharedPreferences().getBoolean(key, def);
    }

    public int getInt(String key, int def) {
        return getSharedPreferences().getInt(key, def);
    }

    public long getLong(String key, long def) {
        return getSharedPreferences().getLong(key, def);
    }

    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences(ConfigName);
    }

    /**
     * Other file names can be reached through this overload; MODE_MULTI_PROCESS asks the platform
     * to reload the file when another process has changed it.
     */
    public SharedPreferences getSharedPreferences(String cfgName) {
        // 使用简单的明文方式
        return mContext.getSharedPreferences(cfgName, Context.MODE_MULTI_PROCESS);
    }

    public String getString(String key, String def) {
        return getSharedPreferences().getString(key, def);
    }

    public boolean setBool(String key, boolean value) {
        // commit() writes synchronously on the calling thread and returns whether the write
        // succeeded; each setter opens its own editor, so several values are written one call at a
        // time.
        return getSharedPreferences().edit().putBoolean(key, value).commit();
    }

    public boolean setInt(String key, int value) {
        return getSharedPreferences().edit().putInt(key, value).commit();
    }

    public boolean setLong(String key, long value) {
        return getSharedPreferences().edit().putLong(key, value).commit();
    }

    public boolean setString(String key, String value) {
        return getSharedPreferences().edit().putString(key, value).commit();
    }

}
