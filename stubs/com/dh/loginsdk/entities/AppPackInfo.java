package com.dh.loginsdk.entities;

import com.google.gson.Gson;

/**
 * Stand-in for the maker's sign-in SDK (not in this build): an installed app's package.
 */
public class AppPackInfo {
    private String packageName;
    private int versionCode;
    private String versionName;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
