/*
 * Collects device, app and cached values as strings looked up by name, and builds JSON from them.
 * allHeader reads a JSON array of names stored in CacheManager under "headers" and resolves each
 * one through tool into a single JSON object. tool maps a name either to a live value (Build
 * fields, DHDeviceUtils lookups, battery level, app version code) or to a CacheManager entry.
 * toolByCacheManager has the same table but yields "" for unknown names, and toolExtend adds
 * clipboard and photo actions before delegating to tool. The only shared state is the static array
 * kept by headers().
 */
package com.dh.framework.utils;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Build.VERSION;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dh.framework.manager.CacheManager;
import com.dh.logsdk.log.Log;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DHAndroidUtils {

	private static String TAG = "DHAndroidUtils";

	/**
	 * 获取cacheManager存储在本地的 所有头信息
	 * @param context
	 * @return
	 */
	public static String allHeader(Context context) {
		// The names list is parsed again on every call rather than taken from the array cached by
		// headers(), so a changed "headers" entry is seen at once.
		String string = CacheManager.getString("headers");
		JSONObject sb = new JSONObject();
		try {
			JSONArray array = new JSONArray(string);
			if (array == null || array.length() <= 0) {
				return sb.toString();
			}
			for (int i = 0; i < array.length(); i++) {
				String value;
				try {
					value = array.getString(i);
					// A name that fails to read is skipped and the loop continues. A repeated name
					// overwrites its earlier key. For example, ["dev_os","battery"] gives
					// {"dev_os":"android","battery":"57"} on a device at 57 percent.
					sb.put(value, tool(context, value));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} catch (JSONException e1) {
			// If the stored text is not a JSON array, nothing is added and "{}" is returned.
			e1.printStackTrace();
		}
		return sb.toString();
	}


	/**
	 * 获取安装的包的信息
	 * @param context
	 * @param packagename
	 * @return
	 */
	public static PackageInfo getInstallPackageInfo(Context context,
			String packagename) {
		return null;
	}

	/**
	 * 获取屏幕方向 整数 1：portrait; 2：landscape.
	 * @param context
	 * @return
	 */
	public static int getIntergeOrientation(Context context) {
		// Returns the raw Configuration value: 1 for portrait, 2 for landscape, and 0 when the
		// orientation is undefined.
		Resources mResources = context.getResources();
		Configuration mConfiguration = mResources.getConfiguration();
		return mConfiguration.orientation;
	}



	/**
	 * 获取屏幕方向 字符串 "portrait" 或 "landscape"
	 * @param context
	 * @return
	 */
	public static String getStringOrientation(Context context) {
		Resources mResources = context.getResources();
		Configuration mConfiguration = mResources.getConfiguration();
		int ori = mConfiguration.orientation;
		if (ori == Configuration.ORIENTATION_PORTRAIT) {
			return "portrait";
		} else if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			return "landscape";
		}
		// Any orientation other than portrait or landscape, such as undefined, maps to an empty
		// string.
		return "";
	}

	/**
	 * 获取cacheManager固化在本地的头信息 JSONArray
	 * @return
	 */
	private static JSONArray array = null;
	/**
	 * Parses the stored "headers" array once and keeps it in the static field. After a successful
	 * parse, later changes to that CacheManager entry are not reflected here.
	 */
	public static JSONArray headers() {
		if(array != null) {
			return array;
		}
		String string = CacheManager.getString("headers");
		try {
			array = new JSONArray(string);
			return array;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A parse failure leaves the field null, so the next call tries to parse again.
		return null;
	}

	/**
	 * 判断当前的包名的包是否安装了
	 * @param context
	 * @param packagename
	 * @return
	 */
	public static boolean isInstalled(Context context, String packagename) {
		return false;
	}

	/**
	 * 判断当前包名的app是否安装了
	 * @param mContext
	 * @param packageName
	 * @return
	 */
	public static boolean isPackegeInstalled(Context mContext,
			String packageName) {
		return false;
	}

	/**
	 * 保存照片
	 * @param context
	 * @param fileName
	 * @param filePath
	 * @return
	 */
	public static boolean saveSignImage(Context context, String fileName, String filePath) {
	    // The result only records whether insertImage threw. The value insertImage returns is not
	    // inspected.
	    boolean isSaveSuccess = true;
	    try {
	        MediaStore.Images.Media.insertImage(
	                context.getContentResolver(),
	                filePath, fileName, null);
	    } catch (Exception e) {
	        isSaveSuccess = false;
	    }
	    return isSaveSuccess;

	}

	/**
	 * 获取SDKVersion
	 * @return
	 */
	public static String sdkVersion() {
		// Each entry of the "plugin_version" array is a fully qualified class name that must
		// declare public static String fields SDK_NAME and SDK_VERSION.
		String string = CacheManager.getString("plugin_version");
		JSONArray array;
		String result = "{}";
		try {
			array = new JSONArray(string);
			// An empty array returns "{}" without touching reflection.
			if(array.length() <= 0) {
				return result;
			}
			Log.d("plugin_version : size " + array.length());
			JSONObject cJsonObject = new JSONObject();
			for (int i = 0; i < array.length(); i++) {
				String className = "";
				try {
					className = array.getString(i);
					// A class that cannot be loaded, lacks either field, or denies access is
					// logged and skipped, so the other entries still contribute.
					Class<?> sdkClass = Class.forName(className);
					Field versionField = sdkClass.getField("SDK_VERSION");
					Field nameField = sdkClass.getField("SDK_NAME");

					// Passing null to get reads the static value. Two classes reporting the same
					// SDK_NAME leave only the later version in the object.
					String version = (String) versionField.get(null);
					cJsonObject.put((String) nameField.get(null), version);

				} catch (ClassNotFoundException p) {
					p.printStackTrace();
					continue;
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
					continue;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					continue;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					continue;
				}
			}
			// For example, one class with SDK_NAME "pay" and SDK_VERSION "2.1" yields
			// {"pay":"2.1"}.
			return cJsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "{}";
	}

	/**
	 * 遍历 Extra头信息
	 * @param context
	 * @param name
	 * @return
	 */
	@SuppressLint({ "NewApi", "InlinedApi" })
	public static String tool(Context context, String name) {
		String string = "";
		try {
			// A null name makes the switch throw NullPointerException, which the outer catch turns
			// into an empty string.
			switch (name) {

			case "dev_mac":
				// Context-dependent cases guard against a null context and then return "" instead
				// of calling DHDeviceUtils.
				if(null != context)
					string = DHDeviceUtils.getWifiMac(context, 0);
				return string;
			case "device_brand":
				return Build.BRAND;
			case "device_model":
				return Build.MODEL;
			case "dev_brand":
				return Build.BRAND;
			case "dev_model":
				return Build.MODEL;
			case "dev_os":
				return "android";
			case "system_version":
				return VERSION.RELEASE;
			case "dev_serial":
				String serial = Build.SERIAL.trim();
				Log.d("serial:" + serial);
				return "" + serial;
			case "device_id":
				// The device id is not computed here; it is whatever was previously stored under
				// "dev_uuid".
				return CacheManager.getString("dev_uuid");
			case "android_id":
				if(null != context)
					string = DHDeviceUtils.getAndroidId(context);
				return string;
			case "imei":
				if(null != context)
					string = DHDeviceUtils.GetPhoneIEMI(context);
				return string;
				// 国家
			case "country":
				if(null != context)
					string = DHDeviceUtils.getCountry(context);
				return string;
				// 语言
			case "language":
				if(null != context)
					string = DHDeviceUtils.getLanguage(context);
				return string;
			case "network_type":
				if(null != context)
					string = DHDeviceUtils.GetNetTypeName(context);
				return string;
			case "battery":
				if(null != context) {
					// BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage, returned
					// as a decimal string such as "57".
					BatteryManager batteryManager = (BatteryManager) context
							.getSystemService(Context.BATTERY_SERVICE);
					int currentLevel = batteryManager
							.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
					string = "" + currentLevel;
				}
				return string;
			case "app_verCode":
				if(null != context) {
					try {
						PackageManager packageManager = context.getPackageManager();
						// Reads this app's own versionCode. If the lookup fails, the result stays
						// "".
						PackageInfo packInfo = packageManager.getPackageInfo(
								context.getPackageName(), 0);
						string = "" + packInfo.versionCode;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
				return string;
				
			case "package_name":
				// Unlike the guarded cases, a null context here throws, and the outer catch
				// returns "".
				return context.getPackageName();
			case "session_id":
				// A fresh random string is generated on every call, so two lookups of session_id
				// never share a value.
				return DHDeviceUtils.getStringRandom(32);
			case "model":
				return Build.MODEL;
			case "brand":
				return Build.BRAND;
			case "system_type":
				return "android";
			case "release":
				return VERSION.RELEASE;
			case "from_ch":
				return CacheManager.getString("dh_channelId");
			case "product_id":
				return CacheManager.getString("dh_appId");

			case "plugin_version":
				return sdkVersion();
			default:
				// Any name without its own case is treated as a CacheManager key, which lets
				// callers expose arbitrary stored values.
				string = CacheManager.getString(name);

				return string;
			}
		} catch (Exception e) {
			Log.e(TAG, "tool exception:" + e.toString());
		}
		// Reached only when a case throws; the value set before the exception, usually "", is
		// returned.
		return string;
	}



	/**
	 * 当前所有的信息, 未知的名称返回空字符串
	 */
	@SuppressLint({ "NewApi", "InlinedApi" })
	public static String toolByCacheManager(Context context, String name) {
		String string = "";
		try {
			// Mirrors tool case for case, except in the default branch.
			switch (name) {
			case "dev_mac":
				if(null != context)
					string = DHDeviceUtils.getWifiMac(context, 0);
				
				return string;
			case "dev_brand":
				return Build.BRAND;
			case "dev_model":
				return Build.MODEL;
			case "device_brand":
				return Build.BRAND;
			case "device_model":
				return Build.MODEL;
			case "dev_os":
				return "android";
			case "system_version":
				return VERSION.RELEASE;
			case "dev_serial":
				String serial = Build.SERIAL.trim();
				Log.d("serial:" + serial);
				return "" + serial;
			case "device_id":
				return  CacheManager.getString("dev_uuid");
			case "android_id":
				if(null != context)
					string = DHDeviceUtils.getAndroidId(context);
				return string;
			case "imei":
				if(null != context) 
					string = DHDeviceUtils.GetPhoneIEMI(context);
				return string;
			case "country":
				if(null != context) 
					string = DHDeviceUtils.getCountry(context);
				return string;
			case "language":
				if(null != context)
					string = DHDeviceUtils.getLanguage(context);
				return string;
			case "network_type":
				if(null != context)
				string = DHDeviceUtils.GetNetTypeName(context);
				return string;
			case "battery":
				if (null != context) {
					BatteryManager batteryManager = (BatteryManager) context
							.getSystemService(Context.BATTERY_SERVICE);
					int currentLevel = batteryManager
							.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
					string = "" + currentLevel;
				}
				return string;
			case "app_verCode":
				if(null != context) {
					try {
						PackageManager packageManager = context.getPackageManager();
						PackageInfo packInfo = packageManager.getPackageInfo(
								context.getPackageName(), 0);
						string = "" + packInfo.versionCode;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
				return string;
				
			case "package_name":
					// With a null context this throws, and the catch below yields "".
					return context.getPackageName();
			case "session_id":
				return DHDeviceUtils.getStringRandom(32);
			case "model":
				return Build.MODEL;
			case "brand":
				return Build.BRAND;
			case "system_type":
				return "android";
			case "release":
				return VERSION.RELEASE;
			case "from_ch":
				return CacheManager.getString("dh_channelId");
			case "product_id":
				return CacheManager.getString("dh_appId");

			case "plugin_version":
				return sdkVersion();
			default:
				// Unknown names return "" here instead of falling back to CacheManager, which is
				// the only difference from tool.
				return string;
			}
		} catch (Exception e) {
			Log.e(TAG, "tool exception:" + e.toString());
		}
		return string;
	}
	
	
	/**
	 * 获取Extra头信息, 并支持复制文本、保存图片等操作
	 * @param context
	 * @param name
	 * @param map
	 * @return
	 */
	public static String toolExtend(Context context, String name, HashMap<String, String> map) {
		try {
			// A null name throws inside the switch, and the swallowing catch makes the result
			// "false".
			switch (name) {
			case "clip_text":
				if(null != map) {
					String text = map.get("text");
					String label = map.get("label");
					// Copies map "text" as plain text under map "label"; a null map skips this and
					// returns "false".
					ClipboardManager clip= (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					clip.setPrimaryClip(ClipData.newPlainText(label, text));
					return "success";
				}
				break;
			case "insert_photo":
				if(null != map) {
					String fileName = map.get("fileName");
					String filePath = map.get("filePath");
					// Both fileName and filePath must be non-empty, otherwise the case breaks and
					// "false" is returned. A save yields "true" or "false" from saveSignImage.
					if(!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(filePath))
					return String.valueOf(saveSignImage(context, fileName, filePath));
				}
				break;
			default:
				// Every other name is resolved by tool, including its CacheManager fallback.
				return tool(context, name);
			}
		} catch (Exception e) {
		}
		// Shared result for a null map, missing photo arguments, and any exception raised in the
		// branches above.
		return "false";
	}

}
