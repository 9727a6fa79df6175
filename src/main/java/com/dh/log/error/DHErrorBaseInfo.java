/*
 * Describes the device and app fields attached to error records: getTags gives the ordered tag
 * names, and valueFromTag resolves one tag to a string from device utilities, manifest meta-data,
 * the context inherited from DHBaseInfo or fixed constants. A caller can walk getTags and pass
 * each name to valueFromTag to build a record. valueFromTag also knows tags that getTags does not
 * list, such as record_time, dev_mac and session_id, and it never returns null.
 */
package com.dh.log.error;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.dh.log.DHBaseInfo;
import com.dh.log.DHLogger;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHMetaDataUtils;

import java.util.ArrayList;
import java.util.List;

public class DHErrorBaseInfo extends DHBaseInfo {

    /**
     * Coordinates start at 0.0 and are reported by dev_lat and dev_lon as the string "0.0" unless
     * assigned elsewhere in the package.
     */
    double latitude = 0.0;
    double longitude = 0.0;

    @SuppressLint("NewApi")
    public DHErrorBaseInfo(Context context) {
        super(context);
    }

    public List<String> getTags() {
        // Positions are given explicitly, so list index i matches the i-th tag; the list holds 16
        // names, ending with LBCloudId.
        List<String> list = new ArrayList();
        list.add(0, "dev_os");
        list.add(1, "dev_osver");
        list.add(2, "network_type");
        list.add(3, "dev_brand");
        list.add(4, "dev_model");
        list.add(5, "android_id");
        list.add(6, "source_name");
        list.add(7, "sdk_name");
        list.add(8, "product_id");
        list.add(9, "pkg_name");
        list.add(10, "from_ch");
        list.add(11, "app_ver");
        list.add(12, "dev_osver_orig");
        list.add(13, "dh_eng");
        list.add(14, "dev_serial");

        list.add(15, "LBCloudId");
        return list;
    }

    public String valueFromTag(String tag) {
        // Starts as empty, so tags without a case, such as an unknown name, yield "".
        String result = "";
        try {
            // A null tag makes the string switch throw NullPointerException, which the catch below
            // logs, leaving the result "".
            switch (tag) {
                case "account_id":
                    result = "";
                    break;
                case "account_type":
                    result = "";
                    break;
                case "record_time":
                    result = DHDeviceUtils.getCurrentDate();
                    break;
                case "dev_os":
                    result = "android";
                    break;
                case "dev_osver":
                    result = DHDeviceUtils.GetSystemVersionRelsase();
                    break;
                case "dev_brand":
                    // If the brand comes back null, toLowerCase throws and the catch turns the
                    // value into ""; the same holds for dev_model.
                    result = DHDeviceUtils.GetBrand().toLowerCase();
                    break;
                case "network_type":
                    result = DHDeviceUtils.GetNetTypeName(context);
                    break;
                case "dev_mac":
                    result = DHDeviceUtils.getWifiMac(context, 0);
                    break;
                case "dev_model":
                    result = DHDeviceUtils.GetPhoneModelName().toLowerCase();
                    break;
                case "android_id":
                    result = DHDeviceUtils.getAndroidId(context);
                    break;
                case "product_id":
                    result = DHMetaDataUtils.getString(context, "dh_appId");
                    break;
                case "sdk_name":
                    result = "ods_dh";
                    break;
                case "sdk_ver":

                    result = "";
                    break;
                case "source_name":
                    result = "dh_ods";
                    break;
                case "channel_name":
                    result = DHMetaDataUtils.getString(context, "dh_channelName");
                    break;
                case "from_ch":

                    result = DHMetaDataUtils.getString(context, "dh_channelId");
                    break;
                case "dev_lat":

                    result = String.valueOf(latitude);
                    break;
                case "dev_lon":

                    result = String.valueOf(longitude);
                    break;
                case "dev_language":

                    result = DHDeviceUtils.getLanguage();
                    break;
                case "dev_res":

                    result = DHDeviceUtils.GetRatio(context);
                    break;
                case "dev_osver_orig":

                    // Reports the numeric API level as text, for example 30 becomes "30", while
                    // dev_osver holds the release string.
                    result = String.valueOf(Build.VERSION.SDK_INT);
                    break;
                case "app_ver":

                    result = DHDeviceUtils.getVersionCode(context);
                    break;
                case "pkg_name":

                    result = context.getPackageName();
                    break;
                case "dh_eng":

                    result = DHMetaDataUtils.getString(context, "dh_eng");
                    break;
                case "dev_serial":

                    result = DHDeviceUtils.GetSerial();
                    break;
                case "session_id":

                    // session_id and record_id are each filled from getStringRandom with length
                    // argument 32 on every call.
                    result = DHDeviceUtils.getStringRandom(32);
                    break;
                case "record_id":

                    result = DHDeviceUtils.getStringRandom(32);
                    break;

                case "LBCloudId":
                 result= DHMetaDataUtils.getString(context, "LBCloudId");
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            // Failures in any lookup are logged under the ERROR_SERVER tag of DHErrorHandler and
            // do not propagate.
            DHLogger.d("track_catch", DHErrorHandler.GameType.ERROR_SERVER, "logHandlerBase error " + " " + e.toString());
        }

        // Lookups that return null are turned into "" so callers get no null.
        if (result == null) {
            return "";
        }
        return result;
    }

}
