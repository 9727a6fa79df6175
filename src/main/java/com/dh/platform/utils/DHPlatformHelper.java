/*
 * Static helpers for the platform layer: turning native login results into LoginReturn, keeping
 * channel id, login type and the last login info in DHSPUtils preferences, reading log switches
 * and a heartbeat interval from CacheManager, loading a channel implementation by class name, and
 * adding channel parameters to URLs. Heartbeat state lives in two static flags: startHeartBeat
 * arms a repeating timer once, and setHeartBeatStopped can later silence its ticks without
 * cancelling it. The values written by setChannelId, setLoginType and saveLoginInfo are read back
 * by getChannelId, getLoginType and getLastLoginInfo under the same preference keys.
 */
package com.dh.platform.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.dh.DHSDKHelper;
import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHHookUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.log.base.util.DHSPUtils;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.LoginReturn;
import com.dh.platform.entities.NativeLoginReturn;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class DHPlatformHelper {
	/**
	 * Set on the first startHeartBeat call and never cleared here, so the timer is created at most
	 * once per process.
	 */
	private static boolean heartBeatStarted = false;
	/**
	 * Checked on every timer tick; while true, the tick only logs and skips the upload, and the
	 * timer keeps running.
	 */
	private static boolean heartBeatStopped = false;

	private static boolean initialized = false;

	/**
	 * Copies the fields onto a new LoginReturn; a null argument gives an empty LoginReturn rather
	 * than null. The userinfo object is stored as the string its toJson method returns.
	 */
	public static LoginReturn toLoginReturn(
			NativeLoginReturn loginReturn) {
		LoginReturn ret = new LoginReturn();
		if (loginReturn != null) {
			ret.setAccount(loginReturn.getAccount());
			ret.setAccountid(loginReturn.getAccountid());
			ret.setAccountview(loginReturn.getAccount());
			ret.setBindChannel(loginReturn.getBindChannel());
			ret.setLogintype(loginReturn.getLogintype());
			ret.setRegion(loginReturn.getRegion());
			ret.setSign(loginReturn.getSign());
			ret.setTimestamp(loginReturn.getTimestamp());
			ret.setToken(loginReturn.getToken());
			ret.setUserinfo(loginReturn.getUserinfo().toJson());
		}
		return ret;
	}

	// 设置渠道Id
	public static void setChannelId(Context context, int id) {
		DHSPUtils.getInstance(context).setInt("channelID", id);
	}

	// 设置是否停止心跳
	public static void setHeartBeatStopped(boolean stoped) {
		heartBeatStopped = stoped;
		Log.d("设置停止心跳:" + (stoped ? "true" : "false"));
	}

	/**
	 * Enabled only when the cached "logcat_pay" value is exactly "true"; a missing value or other
	 * text such as "TRUE" reads as false.
	 */
	public static boolean isPayLogEnabled() {
		return "true".equals(CacheManager.getString("logcat_pay"));
	}

	/**
	 * Same exact "true" test as isPayLogEnabled, on the "logcat_login" key.
	 */
	public static boolean isLoginLogEnabled() {
		return "true".equals(CacheManager.getString("logcat_login"));
	}
	
	// 设置登录方式
	public static void setLoginType(Context context, int loginType) {
		DHSPUtils.getInstance(context).setInt("loginType", loginType);
	}

	// 启动心跳上报
	public static void startHeartBeat() {
		if (!heartBeatStarted) {
			heartBeatStarted = true;
			// Default interval of one minute, replaced below when CacheManager holds a non-empty
			// value.
			long period = 60000l;

			// 如果存在动态配置的心跳时间间隔(毫秒), 则使用动态配置
			String dynamicHeartbeatIntervalMillis = CacheManager
					.getString("dhGameHeartBeatInteval");
			if (!TextUtils.isEmpty(dynamicHeartbeatIntervalMillis)) {
				// The value must be a plain millisecond count. Long.parseLong throws
				// NumberFormatException on other text, and that exception leaves this method after
				// heartBeatStarted is already true, so later calls do not try again. Zero or a
				// negative value makes Timer.schedule throw IllegalArgumentException.
				period = Long.parseLong(dynamicHeartbeatIntervalMillis);
				Log.d("发现动态配置心跳间隔：" + period);
			}

			// An initial delay of 0 runs the first tick at once, then every period milliseconds on
			// the Timer's own background thread.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					// Both conditions are read again on each tick, so reporting resumes by itself
					// once the game server login is back and heartBeatStopped is cleared.
					boolean isLogin = DHPlatform.isLoginGameServer();
					if (!heartBeatStopped && isLogin) {
						// sid is the area id turned into a string by concatenating it with ""; zid
						// and role_id are passed as returned.
						String content = DHLogJson.Json()
								.data("zid",
										DHPlatform.getGameUserInfo()
												.getZoneId())
								.data("sid",
										""
												+ DHPlatform.getGameUserInfo()
														.getAreaId())
								.data("role_id",
										DHPlatform.getGameUserInfo()
												.getRoleId()).data("is_login", "1")
								.toJson();
						Log.d("游戏心跳开始上报:" + content);

						DHLogger.log("ttl", "101", content);
					} else {
						Log.d("切后台或游戏登出，停止游戏心跳上报");
					}
				}
			}, 0, period);
		}
	}

	/**
	 * Stores the string under "loginResult". When it parses as JSON with a userinfo field, that
	 * field is replaced by its toString text, so a nested object becomes a string value:
	 * {"token":"t","userinfo":{"id":1}} is stored with userinfo as the string {"id":1}. When
	 * parsing or the rewrite throws, or there is no userinfo field, the input is stored unchanged.
	 * The result is whatever DHSPUtils.setString returns.
	 */
	public static boolean saveLoginInfo(Context context, String loginInfo) {
		try {
			JSONObject jsonObject = DHJsonUtils.fromJson(loginInfo);
			// 如果里面有userinfo字段，把它转成字符串的
			if (jsonObject.has("userinfo")) {
				try {
					Object userinfo = jsonObject.get("userinfo");
					if (userinfo != null) {
						String str = userinfo.toString();
						jsonObject.remove("userinfo");
						jsonObject.put("userinfo", str);

						Log.d("save current login info: "
								+ jsonObject.toString());
						return DHSPUtils.getInstance(context).setString(
								"loginResult", jsonObject.toString());
					}
				} catch (Exception ex) {
					Log.d(ex.toString());
				}
			}
		} catch (Exception ex) {
			Log.d(ex.toString());
		}

		return DHSPUtils.getInstance(context).setString("loginResult", loginInfo);
	}

	/**
	 * Code "abc" resolves to class com.dh.platform.channel.abc.DHPlatform2abc through
	 * DHHookUtils.getClassSingleton, and an empty code falls back to "test". Returns null when the
	 * lookup gives null or an object that does not implement IDHPlatformUnion. channelCode must
	 * not be null, because equals is called on it.
	 */
	public static IDHPlatformUnion createChannelPlatform(String channelCode) {
		if (channelCode.equals("")) {
			channelCode = "test";
			android.util.Log.d("DH_", "母包默认使用测试渠道");
		}
		String clssName = "DHPlatform2" + channelCode;
		String entryClassName = "com.dh.platform.channel." + channelCode
				+ "." + clssName;
		Object obj = DHHookUtils.getClassSingleton(entryClassName);
		if (obj instanceof IDHPlatformUnion) {
			return (IDHPlatformUnion) obj;
		}
		return null;
	}

	/**
	 * Returns the trimmed application label, or "" when the package lookup throws
	 * NameNotFoundException.
	 */
	public static String getAppName(Context context) {
		String appName = "";
		PackageManager pm = context.getPackageManager();
		try {
			appName = pm.getPackageInfo(context.getPackageName(), 0).applicationInfo
					.loadLabel(pm).toString().trim();
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(e.getLocalizedMessage());
		}
		return appName;
	}

	/**
	 * A value saved by setChannelId under "channelID" wins; otherwise the configured dh_channelId
	 * is used, with 9999 mapped to 3000. Example: config 9999 with nothing saved gives 3000, and
	 * config 9999 with 42 saved gives 42. The log shows the configured value, not the returned
	 * one.
	 */
	public static int getChannelId(Context context) {
		int configId = DHFramework.getInstance().getConf(context).DATA.getInt("dh_channelId");

		// 渠道Id为9999时使用渠道3000
		int defaultId = configId == 9999 ? 3000 : configId;
		Log.d("channelId =========== " + configId);
		// 从存储中读入渠道值
		return DHSPUtils.getInstance(context).getInt("channelID",
				defaultId);
	}

	/**
	 * Reads the value setLoginType writes under "loginType".
	 */
	public static int getLoginType(Context context) {
		// 默认登录方式值-2
		return DHSPUtils.getInstance(context).getInt("loginType", -2);
	}

	// 返回最近一次登录信息
	public static String getLastLoginInfo(Context context) {
		// Gives "" when nothing has been saved under "loginResult".
		String loginResult = DHSPUtils.getInstance(context).getString("loginResult",
				"");
		Log.d("query last login info: " + loginResult);
		return loginResult;
	}

	// 清理登录信息
	public static boolean clearLoginInfo(Context context) {
		// Overwrites "loginResult" through saveLoginInfo instead of removing the key, so
		// getLastLoginInfo returns "" afterwards, as it does when nothing was ever saved.
		return DHPlatformHelper.saveLoginInfo(context, "");
	}

	public static String addChannelInfoToUrl(String url) {
		String appendParam = url;
		String appId = DHSDKHelper.query("dh_appId");
		String channelId = DHSDKHelper.query("dh_channelId");
		String mainCh = DHSDKHelper.query("dh_mainchannel");
		String subCh = DHSDKHelper.query("dh_secochannel");
		try {
			Uri uri = Uri.parse(url);
			String experienceAppIdParam = uri.getQueryParameter("appid");
			String channelIdParam = uri.getQueryParameter("channel_id");
			String mainChannel = uri.getQueryParameter("main_channel");
			String subChannel = uri.getQueryParameter("sub_channel");
			String tmpIsAppIdEmpty = TextUtils.isEmpty(experienceAppIdParam)?"&appid="+appId:"";
			String tmpIsChannelId = TextUtils.isEmpty(channelIdParam)?"&channel_id="+channelId:"";
			String tmpIsMainChannel = TextUtils.isEmpty(mainChannel)?"&main_channel="+mainCh:"";
			String tmpIsSubChannel = TextUtils.isEmpty(subChannel)?"&sub_channel="+subCh:"";
			
			// The "?" test is on the whole string; when one is already there, the new parameters
			// are simply joined with "&".
			if (!url.contains("?")) {
				appendParam = url + "?";
			}
			appendParam += tmpIsAppIdEmpty;
			appendParam += tmpIsChannelId;
			appendParam += tmpIsMainChannel;
			appendParam += tmpIsSubChannel;
		} catch (Exception ex) {
			// Parsing and lookups run before anything is appended, so if they throw, for example
			// getQueryParameter on an opaque URI, the original url is returned as it came in.
			Log.e("addChannelInfoToUrl exception:" + url + "," + ex.toString());
		}
		return appendParam;
	}

}
