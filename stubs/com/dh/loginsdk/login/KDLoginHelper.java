package com.dh.loginsdk.login;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's sign-in SDK (not in this build): the KD sign-in, which this build
 * does not have.
 */
public class KDLoginHelper {
    private static final KDLoginHelper INSTANCE = new KDLoginHelper();

    public static KDLoginHelper getInstance() {
        return INSTANCE;
    }

    public void authorise(Context context) {
        Log.w("DHUnion", "KD sign-in is not in this build");
    }
}
