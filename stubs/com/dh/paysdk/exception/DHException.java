package com.dh.paysdk.exception;

/**
 * Stand-in for the maker's pay SDK (not in this build): a pay request that can't be made.
 */
public class DHException extends Exception {
    public DHException(String message) {
        super(message);
    }
}
