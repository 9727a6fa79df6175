/*
 * A sign-in record that afinal stores in a table, with the account id uid as its key, the display
 * name and account, token, region and a long time. Only uid, uname and accountview have getters.
 */
package com.dh.platform.entities;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * A saved sign-in (SigninManager's table DHSigninInfo), keyed by the account id.
 */
public class DHSigninInfo {
	@Id
	private String uid;
	private String uname;
	private String token;
	private String accountview;
	private String region;
	private long time;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getAccountview() {
		return accountview;
	}

	public void setAccountview(String accountview) {
		this.accountview = accountview;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public String toString() {
		// Prints every field except token.
		return "DHSigninInfo{uid=" + uid + ", uname=" + uname + ", accountview=" + accountview + ", region=" + region
				+ ", time=" + time + "}";
	}
}
