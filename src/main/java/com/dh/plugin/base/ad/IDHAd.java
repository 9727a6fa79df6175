/*
 * Slot 4: ad plugins, which get the full lifecycle and two ad calls keyed by a placement id and a
 * show type.
 */
package com.dh.plugin.base.ad;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.base.IDHLifeCyclePlugin;

/**
 * Slot 4: ads (meta-data dh_adName).
 */
public interface IDHAd extends IDHLifeCyclePlugin {
    void playAd(Activity activity, String placementId, int showType, IDHSDKCallback callback);

    void couldPlayAd(Activity activity, String placementId, int showType, IDHSDKCallback callback);
}
