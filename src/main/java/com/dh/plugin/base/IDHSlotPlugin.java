package com.dh.plugin.base;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;

/**
 * What every slot plugin answers: its init, and the extended calls that PluginsManager routes to
 * it by "unionsdk_type".
 */
public interface IDHSlotPlugin {
    void init(Activity activity, IDHSDKCallback callback);

    void execExtended(Activity activity, String info, IDHSDKCallback callback);
}
