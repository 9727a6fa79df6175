package com.dh.paysdk.entities;

import com.dh.platform.entities.DHPlatformPayInfo;

/**
 * Stand-in for the maker's pay SDK (not in this build): what every payment carries, kept as the
 * SDK's order.
 */
public class BasePayInfo {
    public final DHPlatformPayInfo order = new DHPlatformPayInfo();

    public void setAppId(int appId) {
        order.setGameid(String.valueOf(appId));
    }

    public void setMemo(String memo) {
        order.setMemo(memo);
    }

    public void setMainChannel(int mainChannel) {
    }

    public void setSecoChannel(int secoChannel) {
    }

    public void setCurrency(String currency) {
        order.setCurrency(currency);
    }

    public void setRegion(String region) {
        order.setRegion(Integer.parseInt(region));
    }

    public void setRemark(String remark) {
        order.setRemark(remark);
    }
}
