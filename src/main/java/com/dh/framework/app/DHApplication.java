package com.dh.framework.app;

import android.app.Application;

import com.dh.DHSDKHelper;
import com.dh.framework.DHFramework;
import com.dh.framework.manager.ConfigManager;

/**
 * The game's Application (or its base class): loads the manifest meta-data, then
 * assets/dh_config.json into CacheManager and the initClass.application classes, then lets the
 * platform plugin see the Application.
 */
public class DHApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DHFramework.getInstance().getConf(this);
        ConfigManager.initApp(this);
        DHSDKHelper.getInstance().initApplication(this);
    }
}
