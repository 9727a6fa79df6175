package com.dh.loginsdk.entities;

import org.json.JSONObject;

/**
 * Stand-in for the maker's sign-in SDK (not in this build): a sign-in as the account server
 * answered it.
 */
public class LoginReturn {
    private final JSONObject json;

    public LoginReturn(JSONObject json) {
        this.json = json;
    }

    public String getToken() {
        return json.optString("token");
    }

    public String getLoginType() {
        return json.optString("logintype");
    }

    public String getGuestid() {
        return json.optString("guestid");
    }

    public String getMobileInfo() {
        return json.optString("mobileinfo");
    }

    public String getAccount() {
        return json.optString("account");
    }

    public String getAccountId() {
        return json.optString("accountid");
    }

    public String getTimestamp() {
        return json.optString("timestamp");
    }

    public String getSign() {
        return json.optString("sign");
    }

    public String getRegion() {
        return json.optString("region");
    }

    /** The account's details, as JSON text. */
    public String getUserinfo() {
        return json.optString("userinfo");
    }
}
