/*
 * Reads device, network, locale, build and /proc values for the SDK's requests and logs. Many
 * helpers turn a missing value into an empty string rather than null, so callers can concatenate
 * them directly. The only state is the cached Wi-Fi address and the ConfigManager flag that
 * createGoogleId sets and clears. Failures of file reads and of the advertising-id lookup are
 * logged through the log SDK rather than thrown.
 */
package com.dh.framework.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.ConfigManager;
import com.dh.logsdk.log.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Device values for the SDK's requests and logs (framework and log SDK alike).
 */
public final class DHDeviceUtils {

    /**
     * Process-wide cache: empty means not yet read; once set it is never cleared, so later
     * getWifiMac calls return it without asking the WifiManager.
     */
    private static String wifiMac = "";

    private DHDeviceUtils() {
    }

    /**
     * Immutable pixel pair; its constructor is package-private, so outside code gets one only from
     * getScreenRatio.
     */
    public static class Screen {
        private final int width;
        private final int height;

        Screen(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * A stable id of this device: the MD5 of its Android id, brand and model.
     */
    public static String getDeviceMD5(Context context) {
        // The parts are joined with no separator before hashing, so id "abc", brand "X" and model
        // "Y" hash as "abcXY"; an empty part simply drops out and still yields a hash.
        return DHSecurityUtils.getMd5(getAndroidId(context) + GetBrand() + GetPhoneModelName());
    }

    public static String getAndroidId(Context context) {
        // The setting can be absent, and null becomes "" so the concatenation in getDeviceMD5
        // never contains the text "null".
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The Wi-Fi MAC address, read at most {@code tries} more times while it is unknown and kept
     * for the process once read.
     */
    @SuppressLint("HardwareIds")
    public static String getWifiMac(Context context, int tries) {
        // tries counts extra reads: 0 reads once, 2 reads up to three times, with no pause between
        // reads. An already cached value skips the loop entirely, and it ends at the first
        // non-empty address.
        for (int i = 0; TextUtils.isEmpty(wifiMac) && i <= tries; i++) {
            try {
                WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
                // A null address leaves the cache empty, so the next call asks again.
                if (info != null && info.getMacAddress() != null) {
                    wifiMac = info.getMacAddress();
                }
            } catch (Exception e) {
                Log.e("getWifiMac exception:" + e.toString());
                // After an exception, such as a missing permission, no further read is tried in
                // this call.
                break;
            }
        }
        return wifiMac;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String GetPhoneIEMI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            // no READ_PHONE_STATE, or a system that no longer gives it
            return "";
        }
    }

    public static String GetSimOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getSimOperatorName();
        return name == null ? "" : name;
    }

    public static String getCountry(Context context) {
        // This is the country as the app's resources see it; Locale.getCountry gives "" for a
        // locale without a country.
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Follows the app's resource configuration, which can differ from the JVM default used
        // below; a locale with no country gives "en-", with the dash kept.
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * The default locale as language-country, e.g. "zh-CN".
     */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static boolean isNetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one still connecting, counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * "wifi", "mobile" or "none".
     */
    public static String GetNetTypeName(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, such as Ethernet, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static Screen getScreenRatio(Context context) {
        // The width and height follow the current orientation, so a rotation swaps them between
        // calls.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Screen(dm.widthPixels, dm.heightPixels);
    }

    /**
     * The screen as "WxH".
     */
    public static String GetRatio(Context context) {
        Screen screen = getScreenRatio(context);
        // e.g. 1080 wide and 2340 high gives "1080x2340".
        return screen.getWidth() + "x" + screen.getHeight();
    }

    @SuppressLint("HardwareIds")
    public static String GetSerial() {
        // Returned as the platform gives it, with no mapping of null to "" as the brand and model
        // have.
        return Build.SERIAL;
    }

    public static String GetSystemVersionRelsase() {
        return Build.VERSION.RELEASE;
    }

    public static String GetBrand() {
        // Null becomes "", because string concatenation in getDeviceMD5 would otherwise add the
        // literal "null".
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    public static String GetPhoneModelName() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The int version code is turned into decimal text; a package-lookup failure gives "".
            return String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Letters and digits, e.g. 4 gives "a7Qz".
     */
    public static String getStringRandom(int length) {
        // The 62 letters and digits are each drawn independently from java.util.Random; length 0
        // gives "".
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(chars.charAt(random.nextInt(chars.length())));
        }
        return builder.toString();
    }

    public static String getCurrentDate() {
        // Locale.ENGLISH keeps the digits ASCII whatever the device language; the time zone is the
        // device default.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    /**
     * Milliseconds since the epoch, as text.
     */
    public static String getCurrentTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static int getCPUCoreNum() {
        // The count the VM reports at call time, which can change while the process runs.
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * The "Hardware" (or else the first "model name") line of /proc/cpuinfo, or "".
     */
    public static String getCpuName() {
        String name = "";
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A Hardware line wins wherever it appears, even after a model name line, and only
                // the first model name is kept. The value is the trimmed text after the first
                // colon, so "model name : X" gives "X".
                if (line.startsWith("Hardware") || (name.isEmpty() && line.startsWith("model name"))) {
                    name = line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception e) {
            // On a read error, whatever name was found before it is returned.
            Log.e("getCpuName exception:" + e.toString());
        }
        return name;
    }

    /**
     * Total memory in kB, from the "MemTotal" line of /proc/meminfo, or "".
     */
    public static String getSTotalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal")) {
                    // Every non-digit is stripped, so "MemTotal:  3891240 kB" gives "3891240"; the
                    // kB unit is dropped.
                    return line.replaceAll("[^0-9]", "");
                }
            }
        } catch (Exception e) {
            Log.e("getSTotalMemory exception:" + e.toString());
        }
        return "";
    }

    /**
     * "1" on an emulator, else "0".
     */
    public static String getIsSimulator() {
        String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
        // Any one of these four matches is enough to report an emulator.
        boolean emulator = fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || GetPhoneModelName().contains("Emulator") || GetPhoneModelName().contains("Android SDK built for");
        return emulator ? "1" : "0";
    }

    /**
     * Puts the Google advertising id under "gps_adid" when Google Play services are on the device;
     * one request at a time.
     */
    public static void createGoogleId(Activity activity) {
        // A call made while a request is still running returns at once, without waiting for that
        // request or getting an id.
        if (ConfigManager.requestGoogleIdRuning) {
            return;
        }
        ConfigManager.requestGoogleIdRuning = true;
        try {
            // Reflection means the advertising library only has to be present at run time; without
            // it, ClassNotFoundException lands in the catch below and gps_adid stays as it was.
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, activity);
            // An exception thrown inside the library arrives wrapped by reflection and is logged
            // below like any other failure.
            Object id = info.getClass().getMethod("getId").invoke(info);
            if (id != null) {
                CacheManager.put("gps_adid", id.toString());
            }
        } catch (Exception e) {
            Log.d("createGoogleId: no advertising id, " + e.toString());
        } finally {
            // The flag is cleared even after a failure, so one failed attempt does not block the
            // next.
            ConfigManager.requestGoogleIdRuning = false;
        }
    }
}
