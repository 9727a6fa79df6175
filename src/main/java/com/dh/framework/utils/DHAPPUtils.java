package com.dh.framework.utils;

import android.content.Context;

import com.dh.framework.constant.DHConst;

public final class DHAPPUtils {

    private DHAPPUtils() {
    }

    /**
     * Meta-data dh_mode 1: the domestic (China) build.
     */
    public static boolean isChina(Context context) {
        return DHMetaDataUtils.getInt(context, "dh_mode") == DHConst.MODE_DOMESTIC;
    }

    /**
     * Meta-data dh_mode 0: the overseas build. Without dh_mode neither holds.
     */
    public static boolean isOversea(Context context) {
        return DHMetaDataUtils.getInt(context, "dh_mode") == DHConst.MODE_OVERSEA;
    }
}
