package com.dh.framework.utils;

public final class DHUnionUtils {

    private DHUnionUtils() {
    }

    /**
     * The channel's union class com.dh.platform.channel.<name>.DHPlatform2<name>, or null when the
     * build does not hold it.
     */
    public static Object getPlatformUnionImpl(String name) {
        return DHHookUtils.getClassSingleton("com.dh.platform.channel." + name + ".DHPlatform2" + name);
    }
}
