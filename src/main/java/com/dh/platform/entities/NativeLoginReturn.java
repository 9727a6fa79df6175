/*
 * Holds the login answer's plain fields as strings with getters. userinfo keeps whatever JSON
 * shape arrived, and UserInfo turns it back into text.
 */
package com.dh.platform.entities;

import com.google.gson.JsonElement;

/**
 * The login server's answer as Gson reads it, with userinfo kept as the JSON it was.
 */
public class NativeLoginReturn {
	private String account;
	private String accountid;
	private String bindChannel;
	private String logintype;
	private String region;
	private String sign;
	private String timestamp;
	private String token;
	/**
	 * A JsonElement, so an object, array or primitive in the answer is all kept without a fixed
	 * class.
	 */
	private JsonElement userinfo;

	public static class UserInfo {
		private final JsonElement json;

		UserInfo(JsonElement json) {
			this.json = json;
		}

		public String toJson() {
			// Gives null, not the text "null", when the answer had no userinfo.
			return json == null ? null : json.toString();
		}
	}

	public String getAccount() {
		return account;
	}

	public String getAccountid() {
		return accountid;
	}

	public String getBindChannel() {
		return bindChannel;
	}

	public String getLogintype() {
		return logintype;
	}

	public String getRegion() {
		return region;
	}

	public String getSign() {
		return sign;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getToken() {
		return token;
	}

	public UserInfo getUserinfo() {
		// Wraps a new UserInfo on each call, so the result itself is never null even when userinfo
		// is.
		return new UserInfo(userinfo);
	}
}
