/*
 * Adds an exit call with a callback to the push slot's shared slot-plugin calls.
 */
package com.dh.plugin.base.push;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.base.IDHSlotPlugin;

/**
 * Slot 6: push messages (meta-data dh_pushName).
 */
public interface IDHPush extends IDHSlotPlugin {
    void exit(Activity activity, IDHSDKCallback callback);
}
