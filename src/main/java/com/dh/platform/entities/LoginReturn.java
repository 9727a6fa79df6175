/*
 * Ten string fields, all filled by setters. Only accountid can be read back, through getAccountid.
 */
package com.dh.platform.entities;

/**
 * A login answer as the activation dialog takes it.
 */
public class LoginReturn {
	private String account;
	private String accountid;
	private String accountview;
	private String bindChannel;
	private String logintype;
	private String region;
	private String sign;
	private String timestamp;
	private String token;
	/**
	 * userinfo is held here as plain text, whereas NativeLoginReturn keeps it as a JsonElement.
	 */
	private String userinfo;

	public String getAccountid() {
		return accountid;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setAccountid(String accountid) {
		this.accountid = accountid;
	}

	public void setAccountview(String accountview) {
		this.accountview = accountview;
	}

	public void setBindChannel(String bindChannel) {
		this.bindChannel = bindChannel;
	}

	public void setLogintype(String logintype) {
		this.logintype = logintype;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserinfo(String userinfo) {
		this.userinfo = userinfo;
	}
}
