/*
 * Forwards application lifecycle events to HuoUnionSDK after DHApplication has handled each one:
 * base-context attach, creation, configuration changes and termination.
 */
package com.dh.platform.channel.tuijinzhe;

import android.content.Context;
import android.content.res.Configuration;

import com.dh.framework.app.DHApplication;
import com.huosdk.huounion.sdk.HuoUnionSDK;

public class Application extends DHApplication {

    public Application() {
    }

    /**
     * The SDK hook receives both this application and the raw base context, but only after super
     * has attached that context.
     */
    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        HuoUnionSDK.getInstance().onAppAttachBaseContext(this, context);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HuoUnionSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HuoUnionSDK.getInstance().onAppCreate(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        HuoUnionSDK.getInstance().onAppTerminate();
    }

}
