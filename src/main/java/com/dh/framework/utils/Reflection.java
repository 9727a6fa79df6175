package com.dh.framework.utils;

public final class Reflection {

    private Reflection() {
    }

    /**
     * Calls a public static method by name; types may be null for a method without parameters.
     */
    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] types, Object... args) throws Exception {
        return Class.forName(className).getMethod(methodName, types).invoke(null, args);
    }
}
