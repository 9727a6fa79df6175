package com.dh.platform.channel.taptap;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.DHPlatformPayInfo;

/**
 * TapTap inside the dianhun channel, started when meta-data taptap_client_id is set. The TapTap
 * SDK is not part of this build, so it adds nothing to the channel.
 */
public class DHPlatform2taptap extends IDHPlatformUnion {
	private static final DHPlatform2taptap instance = new DHPlatform2taptap();

	private DHPlatform2taptap() {
	}

	public static DHPlatform2taptap getInstance() {
		return instance;
	}

	@Override
	public void pay(Activity activity, DHPlatformPayInfo info, IDHSDKCallback callback) {
		callback.onDHSDKResult(2, 1, "TapTap has no payment");
	}
}
