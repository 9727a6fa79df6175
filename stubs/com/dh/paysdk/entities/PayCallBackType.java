package com.dh.paysdk.entities;

/**
 * Stand-in for the maker's pay SDK (not in this build): how a payment ended.
 */
public enum PayCallBackType {
    PayCallBackGame, PayGiveUpOrder, PayFailure
}
