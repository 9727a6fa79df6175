package com.huosdk.huounion.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Stand-in for the HuoUnion channel SDK (a vendor SDK, not on a public registry): the
 * Application's hooks. The stand-in keeps no state of the Application, so they do nothing.
 */
public class HuoUnionSDK {
    private static final HuoUnionSDK INSTANCE = new HuoUnionSDK();

    public static HuoUnionSDK getInstance() {
        return INSTANCE;
    }

    public void onAppAttachBaseContext(Application application, Context context) {
    }

    public void onAppCreate(Application application) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onAppTerminate() {
    }
}
