package com.dh.loginsdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for the maker's sign-in SDK (not in this build): installed apps.
 */
public class AndroidUtlis {

    /** The installed package, or null. */
    public static PackageInfo getAppInfoByPackageName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
