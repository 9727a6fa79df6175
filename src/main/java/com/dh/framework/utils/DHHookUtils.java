package com.dh.framework.utils;

import com.dh.logsdk.log.Log;

import java.util.List;

public final class DHHookUtils {

    private DHHookUtils() {
    }

    /**
     * Loads and initialises each class, so that its static block runs (and registers its
     * observers). A class that is not there is skipped.
     */
    public static void loadClass(List<String> classNames) {
        for (String className : classNames) {
            try {
                Class.forName(className);
            } catch (Throwable e) {
                Log.e("loadClass " + className + " exception:" + e.toString());
            }
        }
    }

    /**
     * The object that the class's public static getInstance() gives, or null.
     */
    public static Object getClassSingleton(String className) {
        try {
            return Class.forName(className).getMethod("getInstance").invoke(null);
        } catch (Throwable e) {
            Log.d("getClassSingleton " + className + ": " + e.toString());
            return null;
        }
    }
}
