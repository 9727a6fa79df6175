/*
 * Holds the fields of one login response as public strings that callers write directly. isLogin
 * reads them to decide whether a user is signed in, and clear puts every field back to its
 * starting value, so an instance reports logged out after clear.
 */
package com.dh.platform.entities;

import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;

public class DHPlatformLoginResult {

	public String accountid = "";
	public String account = "";
	public String guestid = "";
	public String token = "";
	public String logintime = "";
	public String logintype = "";
	public String mobileinfo = "";
	public String sign = "";
	public String timestamp = "";
	public String memo = "";
	public String accountview = "";
	public String bindChannel = "";
	public String region = "";
	/**
	 * This is the only field that starts as null and is cleared to null rather than to an empty
	 * string, so anyone reading it must check for null.
	 */
	public String userinfo = null;
	public String channelType = "";

	public void clear() {
		this.accountid = "";
		this.account = "";
		this.guestid = "";
		this.token = "";
		this.logintime = "";
		this.logintype = "";
		this.mobileinfo = "";
		this.sign = "";
		this.timestamp = "";
		this.memo = "";
		this.accountview = "";
		this.bindChannel = "";
		this.region = "";
		this.userinfo = null;
		this.channelType = "";

	}

	/**
	 * Returns true when either pair is filled: guestid with mobileinfo for a guest, or accountid
	 * with token for an account. For example, an accountid with an empty token counts only if the
	 * guest pair is filled, and each call writes a verbose log line.
	 */
	public boolean isLogin() {
		boolean isGuestLogin = !DHTextUtils.isEmpty(guestid) && !DHTextUtils.isEmpty(mobileinfo);
		boolean isAccountLogin = !DHTextUtils.isEmpty(accountid) && !DHTextUtils.isEmpty(token);
		Log.v("isGuestLogin: " + isGuestLogin + ", isAccountLogin: " + isAccountLogin);
		return (isGuestLogin || isAccountLogin);
	}

	@Override
	public String toString() {
		return "DHPlatformLoginResult [accountid=" + accountid + ", account=" + account + ", guestid=" + guestid + ", token=" + token + ", logintime=" + logintime + ", logintype=" + logintype + ", mobileinfo=" + mobileinfo + ", sign=" + sign + ", timestamp=" + timestamp + ", memo=" + memo + ", accountview=" + accountview + ", bindChannel=" + bindChannel + ", region=" + region + ", userinfo=" + userinfo + ", channelType=" + channelType + "]";
	}

}
