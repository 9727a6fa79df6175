package com.dh.platform.channel.qq;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.DHPlatformPayInfo;

/**
 * QQ sign-in inside the dianhun channel's login page. The QQ SDK is not part of this build,
 * so its sign-in answers failure.
 */
public class DHPlatform2qq extends IDHPlatformUnion {
	private static final DHPlatform2qq instance = new DHPlatform2qq();

	private DHPlatform2qq() {
	}

	public static DHPlatform2qq getInstance() {
		return instance;
	}

	@Override
	public void login(Activity activity, IDHSDKCallback callback) {
		callback.onDHSDKResult(1, 1, "QQ sign-in is not in this build");
	}

	@Override
	public void pay(Activity activity, DHPlatformPayInfo info, IDHSDKCallback callback) {
		callback.onDHSDKResult(2, 1, "QQ has no payment");
	}
}
