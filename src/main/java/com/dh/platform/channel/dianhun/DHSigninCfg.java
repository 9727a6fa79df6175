/*
 * Persists two strings through the shared DHSPUtils store for a context: the login channel list
 * under "oauthValueAndroid" and the pay types under "payType". Each query returns an empty string
 * when nothing has been saved.
 */
package com.dh.platform.channel.dianhun;

import android.content.Context;

import com.dh.log.base.util.DHSPUtils;

public class DHSigninCfg {

	public static void saveOauthValue(Context context, String oauthValueAndroid) {
		DHSPUtils dhsp = DHSPUtils.getInstance(context);
		dhsp.setString("oauthValueAndroid", oauthValueAndroid);
	}

	public static String queryOauthValue(Context context) {
		DHSPUtils dhsp = DHSPUtils.getInstance(context);
		return dhsp.getString("oauthValueAndroid", "");
	}

	public static String queryPayType(Context context) {
		DHSPUtils dhsp = DHSPUtils.getInstance(context);
		return dhsp.getString("payType", "");
	}

	public static void savePayType(Context context, String payType) {
		DHSPUtils dhsp = DHSPUtils.getInstance(context);
		dhsp.setString("payType", payType);
	}

}
