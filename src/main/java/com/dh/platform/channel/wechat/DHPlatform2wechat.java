package com.dh.platform.channel.wechat;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.DHPlatformPayInfo;

/**
 * WeChat sign-in inside the dianhun channel's login page. The WeChat SDK is not part of this build,
 * so its sign-in answers failure.
 */
public class DHPlatform2wechat extends IDHPlatformUnion {
	private static final DHPlatform2wechat instance = new DHPlatform2wechat();

	private DHPlatform2wechat() {
	}

	public static DHPlatform2wechat getInstance() {
		return instance;
	}

	@Override
	public void login(Activity activity, IDHSDKCallback callback) {
		callback.onDHSDKResult(1, 1, "WeChat sign-in is not in this build");
	}

	@Override
	public void pay(Activity activity, DHPlatformPayInfo info, IDHSDKCallback callback) {
		callback.onDHSDKResult(2, 1, "WeChat has no payment");
	}
}
