package com.dh.platform.entities;

import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.platform.DHPlatform;
import com.dh.platform.utils.DHPlatformHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Changes fields of the current login, e.g. set("token", t) or
 * set("userinfo.indulge.bindPhone", 1), then action(): both the stored login (SP "loginResult",
 * userinfo kept as JSON text) and the SDK's login result take the new values.
 */
public class LoginUpdate {
	private final Map<String, Object> changes = new LinkedHashMap<>();

	public LoginUpdate set(String path, Object value) {
		changes.put(path, value);
		return this;
	}

	public boolean action() {
		try {
			JSONObject login = DHJsonUtils.fromJson(DHPlatformHelper.getLastLoginInfo(DHFramework.getInstance().getContext()));
			if (login == null) {
				login = new JSONObject();
			}
			for (Map.Entry<String, Object> change : changes.entrySet()) {
				String[] names = change.getKey().split("\\.");
				if (names.length == 1) {
					login.put(names[0], change.getValue());
					continue;
				}
				// a nested path below the first field, which holds its object as JSON text
				JSONObject top = DHJsonUtils.fromJson(login.optString(names[0], "{}"));
				JSONObject node = top == null ? new JSONObject() : top;
				JSONObject root = node;
				for (int i = 1; i < names.length - 1; i++) {
					JSONObject child = node.optJSONObject(names[i]);
					if (child == null) {
						child = new JSONObject();
						node.put(names[i], child);
					}
					node = child;
				}
				node.put(names[names.length - 1], change.getValue());
				login.put(names[0], root.toString());
			}
			DHPlatformLoginResult stored = DHJsonUtils.fromJson(login.toString(), DHPlatformLoginResult.class);
			DHPlatformLoginResult current = DHPlatform.getInstance().getSDKCfg().getLoginResult();
			for (Field field : DHPlatformLoginResult.class.getFields()) {
				field.set(current, field.get(stored));
			}
			return DHPlatformHelper.saveLoginInfo(DHFramework.getInstance().getContext(), login.toString());
		} catch (JSONException | IllegalAccessException e) {
			return false;
		}
	}
}
