/*
 * Holds per-app login channel settings and writes the entry for one app id, or a pay type string,
 * into DHSigninCfg storage.
 */
package com.dh.platform.channel.dianhun.entity;

import android.content.Context;

import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.channel.dianhun.DHSigninCfg;

public class DHSigninInit {

	/** 配置app的登录渠道*/
	public DHSigninAppCfg[] appList = null;

	public void saveInitInfo(Context context, int appid) {

		// Stops at the first entry whose appid matches. A null list or no match saves nothing, and
		// an empty channel array leaves any earlier value in place.
		if (appList != null) {
			for (DHSigninAppCfg item : appList) {
				if (appid == item.appid) {
					Log.d("当前Appid:" + item.appid);
					Log.d("当前AppName:" + item.appName);
					String[] oauthValueAndroid = item.oauthValueAndRoid;
					String oauthValueAndRoidJson = DHJsonUtils.toJson(oauthValueAndroid);
					Log.d("当前登录渠道:" + oauthValueAndRoidJson);
					if (oauthValueAndroid.length > 0) {
						Log.d("当前登录渠道不为空,保存登录渠道");
						DHSigninCfg.saveOauthValue(context, oauthValueAndRoidJson);
					} else {
						Log.d("当前登录渠道为空,不保存");
					}
					break;
				}
			}
		}
	}

	public void savePayTypes(Context context, String types) {
		// Null or empty input is ignored; otherwise the string is trimmed before it is saved.
		if (!DHTextUtils.isEmpty(types)) {
			DHSigninCfg.savePayType(context, types.trim());
		}
	}

}
