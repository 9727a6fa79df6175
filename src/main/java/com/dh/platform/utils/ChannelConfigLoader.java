/*
 * Reads a JSON object from the app asset dh_assets_config and uses it to override the two channel
 * ints in the framework configuration Bundle. Each value comes from the asset when the key is
 * present, and otherwise from the Bundle's current value. The result is written back into that
 * Bundle and kept in the static fields.
 */
package com.dh.platform.utils;

import android.content.Context;
import android.os.Bundle;

import com.dh.framework.DHFramework;
import com.dh.logsdk.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelConfigLoader {
	public static final String FILENAME = "dh_assets_config";
	/**
	 * Last loaded channel values; they stay 0 until a call to loadChannelConfig gets past parsing.
	 */
	private static int mainChannel = 0;
	private static int secondaryChannel = 0;

	public static void loadChannelConfig(Context c) {
		try {
			InputStreamReader streamReader = new InputStreamReader(c.getAssets().open(FILENAME), "UTF-8");
			BufferedReader reader = new BufferedReader(streamReader);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			streamReader.close();

			JSONObject json = new JSONObject(sb.toString());

			Bundle conf = DHFramework.getInstance().getConf(c).DATA;
			Log.d("dh_mainchannel:" + conf.getInt("dh_mainchannel"));
			Log.d("dh_secochannel:" + conf.getInt("dh_secochannel"));

			// optInt falls back to the Bundle value, and a missing Bundle key reads as 0; for
			// example, asset {"dh_mainchannel":5} with a Bundle secondary of 3 gives 5 and 3.
			mainChannel = json.optInt("dh_mainchannel",
					conf.getInt("dh_mainchannel"));
			secondaryChannel = json.optInt("dh_secochannel",
					conf.getInt("dh_secochannel"));

			Log.d("初始化");
			Log.d("dh_mainchannel:" + mainChannel);
			Log.d("dh_secochannel:" + secondaryChannel);

			DHFramework.getInstance().getConf(c).DATA.putInt("dh_mainchannel", mainChannel);
			DHFramework.getInstance().getConf(c).DATA.putInt("dh_secochannel", secondaryChannel);

			Log.d("更改后");
			Bundle updatedConf = DHFramework.getInstance().getConf(c).DATA;
			Log.d("dh_mainchannel:" + updatedConf.getInt("dh_mainchannel"));
			Log.d("dh_secochannel:" + updatedConf.getInt("dh_secochannel"));

		} catch (IOException e) {
			Log.i("未获取到主次渠道配置");
		} catch (JSONException e) {
			Log.i("主次渠道配置文件格式错误");
		}
	}
}
