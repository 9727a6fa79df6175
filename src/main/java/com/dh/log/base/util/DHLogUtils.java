package com.dh.log.base.util;

public class DHLogUtils {

    private DHLogUtils() {}

    /**
     * True on Android (android.os.Build can be loaded), false on a plain JVM.
     */
    public static boolean isAndroid() {
        try {
            Class.forName("android.os.Build");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
