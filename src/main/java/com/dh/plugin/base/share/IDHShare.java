/*
 * Declares the sharing slot's three requests on top of the shared lifecycle calls. Each takes its
 * content as a map, and sharePhoto alone allows values that are not strings.
 */
package com.dh.plugin.base.share;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.base.IDHLifeCyclePlugin;

import java.util.Map;

/**
 * Slot 3: sharing (meta-data dh_shareName).
 */
public interface IDHShare extends IDHLifeCyclePlugin {
    void gameInvite(Activity activity, Map<String, String> info, IDHSDKCallback callback);

    void sharePhoto(Activity activity, Map<String, Object> info, IDHSDKCallback callback);

    void shareLinks(Activity activity, Map<String, String> info, IDHSDKCallback callback);
}
