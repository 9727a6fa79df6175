package com.dh;

import android.app.Activity;

import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.ConfigManager;
import com.dh.plugin.PluginEntry;
import com.dh.plugin.base.IDHPlugin;

/**
 * The game's handle on the SDK.
 */
public final class DHSDKHelper {
    /**
     * Set by the splash when it hands over to the game activity; until then the game activity's
     * onCreate relaunches the app from its splash.
     */
    public static boolean sdkReady = false;

    private DHSDKHelper() {
    }

    public static IDHPlugin getInstance() {
        return PluginEntry.getInstance();
    }

    /**
     * A CacheManager value (cache, settings, meta-data or device value).
     */
    public static String query(String key) {
        return CacheManager.getString(key);
    }

    /**
     * Called by the splash before its super.onCreate: the process' configuration, for a game
     * whose Application is not a DHApplication.
     */
    public static void doOnCreate(Activity activity) {
        DHFramework.getInstance().getConf(activity.getApplicationContext());
        ConfigManager.initApp(activity.getApplicationContext());
    }
}
