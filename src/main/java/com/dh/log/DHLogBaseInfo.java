/*
 * Supplies the concrete device, app and record fields that DHBaseInfo.pairValue writes into a JSON
 * object. getTags returns twenty fixed names in a fixed order. valueFromTag maps each name to a
 * value read from the device utilities, the app's context or metadata, or a constant. A new list
 * is built on every call, so changing a returned list does not affect later calls.
 */
package com.dh.log;

import android.content.Context;

import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHMetaDataUtils;

import java.util.ArrayList;
import java.util.List;

public class DHLogBaseInfo extends DHBaseInfo {

    public DHLogBaseInfo(Context c) {
        super(c);
    }

    @Override
    public List<String> getTags() {
        List<String> list = new ArrayList<>();

        list.add("dev_uuid");
        list.add("dev_os");
        list.add("dev_osver");
        list.add("dev_res");
        list.add("pkg_name");
        list.add("app_ver");
        list.add("network_type");
        list.add("dev_brand");
        list.add("dev_model");
        list.add("dev_imei");

        list.add("dev_mac");
        list.add("dev_language");

        list.add("record_id");
        list.add("record_time");
        list.add("session_id");
        list.add("source_name");
        list.add("sdk_name");
        list.add("sdk_ver");
        list.add("product_id");
        list.add("android_id");
        return list;
    }

    @Override
    public String valueFromTag(String tag) {
        // Starts empty; dev_uuid keeps that value, and sdk_ver and unknown tags are set to empty
        // explicitly.
        String value = "";
        // A switch on a String throws NullPointerException when tag is null, so callers must pass
        // a name.
        switch (tag) {
            case "dev_uuid":
                break;
            case "dev_os":
                value = "android";
                break;
            case "dev_osver":
                value = DHDeviceUtils.GetSystemVersionRelsase();
                break;
            case "dev_res":
                value = DHDeviceUtils.GetRatio(context);
                break;
            case "pkg_name":
                value = context.getPackageName();
                break;
            case "app_ver":
                value = DHDeviceUtils.getVersionCode(context);
                break;
            case "network_type":
                value = DHDeviceUtils.GetNetTypeName(context);
                break;
            case "dev_brand":
                value = DHDeviceUtils.GetBrand();
                break;
            case "dev_model":
                value = DHDeviceUtils.GetPhoneModelName();
                break;
            case "dev_imei":
                value = DHDeviceUtils.GetPhoneIEMI(context);
                break;
            case "dev_mac":
                value = DHDeviceUtils.getWifiMac(context, 0);
                break;
            case "dev_language":
                value = DHDeviceUtils.getLanguage();
                break;
            // record_id and session_id each draw a fresh random string of length 32 on every call,
            // so one pairValue pass gives them different values and a second pass changes both.
            case "record_id":
                value = DHDeviceUtils.getStringRandom(32);
                break;
            case "record_time":
                value = DHDeviceUtils.getCurrentDate();
                break;
            case "session_id":
                value = DHDeviceUtils.getStringRandom(32);
                break;
            case "source_name":
                value = "dh_ods";
                break;
            case "sdk_name":
                value = "ods_dh";
                break;
            case "sdk_ver":
                value = "";
                break;
            case "product_id":
                // Read from the app's metadata under dh_appId, the same key DHLogAgent reads from
                // its configuration bundle.
                value = DHMetaDataUtils.getString(context, "dh_appId");
                break;
            case "android_id":
                value = DHDeviceUtils.getAndroidId(context);
                break;
            default:
                value = "";
                break;
        }
        return value;
    }
}
