package com.dh.platform.channel.sina;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.DHPlatformPayInfo;

/**
 * Weibo sign-in inside the dianhun channel's login page. The Weibo SDK is not part of this build,
 * so its sign-in answers failure.
 */
public class DHPlatform2sina extends IDHPlatformUnion {
	private static final DHPlatform2sina instance = new DHPlatform2sina();

	private DHPlatform2sina() {
	}

	public static DHPlatform2sina getInstance() {
		return instance;
	}

	@Override
	public void login(Activity activity, IDHSDKCallback callback) {
		callback.onDHSDKResult(1, 1, "Weibo sign-in is not in this build");
	}

	@Override
	public void pay(Activity activity, DHPlatformPayInfo info, IDHSDKCallback callback) {
		callback.onDHSDKResult(2, 1, "Weibo has no payment");
	}
}
