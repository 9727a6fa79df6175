package com.dh.paysdk.entities;

/**
 * Stand-in for the maker's pay SDK (not in this build): the payment of an order that the game
 * made.
 */
public class CPayInfo extends BasePayInfo {

    public void setAmount(int amount) {
        order.setPrice(amount);
    }

    public void setUid(String uid) {
        order.setUid(uid);
    }

    public void setCpOrderId(String cpOrderId) {
        order.setCpOrderId(cpOrderId);
    }
}
