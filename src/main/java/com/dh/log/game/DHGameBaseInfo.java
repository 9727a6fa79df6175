/*
 * Resolves log-record attributes for the game SDK. getTags names the keys to collect, and
 * valueFromTag turns one key into a string taken from manifest metadata (DHMetaDataUtils), device
 * queries (DHDeviceUtils), Build fields or fixed literals. valueFromTag also answers keys that
 * getTags does not list, such as session_id, record_time and dev_mac. It never returns null:
 * unknown keys, lookups that throw and null results all come back as an empty string.
 */
package com.dh.log.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.dh.log.DHBaseInfo;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.log.base.util.DHUtils;

import java.util.ArrayList;
import java.util.List;

public class DHGameBaseInfo extends DHBaseInfo {
	/**
	 * These back dev_lat and dev_lon; with their initial 0 they format through String.valueOf as
	 * "0.0".
	 */
	double latitude = 0f;
	double longitude = 0f;
	@SuppressLint("NewApi")
	public DHGameBaseInfo(Context context) {
		super(context);
	}

	@Override
	public List<String> getTags() {
		// A new list is built on each call. dev_os_custom and dev_osver_custom have no case in
		// valueFromTag, so they resolve to an empty string.
		List<String> list = new ArrayList<String>();
		list.add("dev_os");
		list.add("dev_osver");
		list.add("dev_res");
		list.add("network_type");
		list.add("dev_brand");
		list.add("dev_model");
		list.add("dev_os_custom");
		list.add("dev_osver_custom");
		list.add("dev_language");
		list.add("android_id");
		list.add("dev_lon");
		list.add("dev_lat");
		list.add("source_name");
		list.add("sdk_name");
		list.add("dev_name");
		list.add("cpu_model");
		list.add("cpu_cores");
		list.add("cpu_frequency");
		list.add("gpu_model");
		list.add("ram");
		list.add("product_id");
		list.add("pkg_name");
		list.add("channel_name");//dh_channelName
		list.add("ad_id");
		list.add("from_ch");
		list.add("user_ip");
		list.add("app_ver");
		list.add("ad_channel");
		list.add("ad_subchannel");
		list.add("dev_serial");
		list.add("LBCloudId");
		return list;
	}

	@Override
	public String valueFromTag(String key) {
		String value="";
		// Any exception from a lookup is swallowed, and since value is still empty at that point
		// the key resolves to "". A null key also ends up here, because switching on a null String
		// throws NullPointerException.
		try {
		switch (key) {
			case "product_id":
				value = DHMetaDataUtils.getString(context, "dh_appId");
				break;
			case "account_id":
				value = "";
				break;
			case "account_name":
				value = "";
				break;
			case "account_type":
				value = "";
				break;
			case "ad_id":
				value = "";
				break;
			case "ad_type":
				value = DHMetaDataUtils.getString(context, "dh_adName");
				break;
			case "app_ver":
				value = DHDeviceUtils.getVersionCode(context);
				break;
			case "channel_name":
				value = DHMetaDataUtils.getString(context, "dh_channelName");
				break;
			case "cpu_cores":
				value = DHDeviceUtils.getCPUCoreNum() + "";
				break;
			case "cpu_frequency":
				value = "";
				break;
			case "cpu_model":
				value = DHDeviceUtils.getCpuName();
				break;
			case "dev_brand":
				// Brand and model are lowercased first; when DHUtils.compileExChar returns true
				// for that text, the value is left empty instead.
				String brand = DHDeviceUtils.GetBrand().toLowerCase();
				if (!DHUtils.compileExChar(brand)) {
					value = brand;
				}
				break;
			case "dev_lat":
				value = String.valueOf(latitude);
				break;
			case "dev_lon":
				value = String.valueOf(longitude);
				break;
			case "dev_mac":
				value = DHDeviceUtils.getWifiMac(context, 0);
				break;
			case "dev_model":
				String model = DHDeviceUtils.GetPhoneModelName()
						.toLowerCase();
				if (!DHUtils.compileExChar(model)) {
					value = model;
				}
				break;
			case "dev_name":
				value = Build.DEVICE;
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
			case "gpu_model":
				value = "";
				break;
			case "network_type":
				value = DHDeviceUtils.GetNetTypeName(context);
				break;
			case "ram":
				value = DHDeviceUtils.getSTotalMemory();
				break;
			case "sdk_name":
				value = "ods_dh";
				break;
			case "source_name":
				value = "dh_ods";
				break;
			case "session_id":
				// session_id and record_id draw a new 32-character random string on every call, so
				// two lookups of the same key differ.
				value = DHDeviceUtils.getStringRandom(32);
				break;
			case "android_id":
				value = DHDeviceUtils.getAndroidId(context);
				break;
			case "pkg_name":
				value = context.getPackageName();
				break;
			case "ad_channel":
				value = DHMetaDataUtils.getString(context,"dh_mainchannel");
				break;
			case "ad_subchannel":
				value = DHMetaDataUtils.getString(context,"dh_secochannel");
				break;
			case "user_ip":
				value = "";
				break;
			case "from_ch":
				value = DHMetaDataUtils.getString(context,"dh_channelId");
				break;
			case "dev_language":
				value = DHDeviceUtils.getLanguage();
				break;
			case "dev_serial":
				value = DHDeviceUtils.GetSerial();
				break;
			case "record_time":
				value = DHDeviceUtils.getCurrentDate();
				break;
	  		case "record_id":
	  			value = DHDeviceUtils.getStringRandom(32);
	            break;
            case "LBCloudId":
                value = DHMetaDataUtils.getString(context,"LBCloudId");
                break;
			}
		} catch (Exception e) {
		}
		// Utility getters may yield null; normalising here keeps the no-null result for callers.
		if (value==null) {
			value = "";
		}
		return value;
	}
}
