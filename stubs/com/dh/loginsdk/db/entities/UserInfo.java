package com.dh.loginsdk.db.entities;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * Stand-in for the maker's sign-in SDK (not in this build): an account saved on the device.
 */
public class UserInfo {
    @Id
    private String uid;
    private String uname;
    private String token;
    private long time;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "UserInfo{uid=" + uid + ", uname=" + uname + ", time=" + time + "}";
    }
}
