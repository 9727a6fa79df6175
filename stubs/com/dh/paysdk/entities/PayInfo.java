package com.dh.paysdk.entities;

/**
 * Stand-in for the maker's pay SDK (not in this build): a product to buy.
 */
public class PayInfo extends BasePayInfo {

    public void setAreaId(String areaId) {
        order.setAreaId(Integer.parseInt(areaId));
    }

    public void setUserId(String userId) {
        order.setUid(userId);
    }

    public void setRoleId(String roleId) {
        order.setRoleId(roleId);
    }

    public void setPrice(String price) {
        order.setPrice(Integer.parseInt(price));
    }

    public void setProId(String proId) {
        order.setProId(proId);
    }

    public void setProName(String proName) {
        order.setProName(proName);
    }
}
