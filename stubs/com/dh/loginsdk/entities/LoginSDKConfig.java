package com.dh.loginsdk.entities;

import android.content.Context;

import com.google.gson.Gson;

/**
 * Stand-in for the maker's sign-in SDK (not in this build): the app's sign-in settings.
 */
public class LoginSDKConfig {
    private boolean showTourist;
    private int appId;
    private String appKey;
    private String regCode;
    private String mainChannel;
    private String secoChannel;

    public int getAppId() {
        return appId;
    }

    public void setShowTourist(boolean showTourist) {
        this.showTourist = showTourist;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setRegCode(String regCode) {
        this.regCode = regCode;
    }

    public void setMainChannel(String mainChannel) {
        this.mainChannel = mainChannel;
    }

    public void setSecoChannel(String secoChannel) {
        this.secoChannel = secoChannel;
    }

    public String toJson(Context context) {
        return new Gson().toJson(this);
    }
}
