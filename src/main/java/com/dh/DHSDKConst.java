package com.dh;

/**
 * Base of the SDK's constants (com.dh.platform.constants.SdkConstants).
 */
public class DHSDKConst {
}
