/*
 * Adds activity resume and stop hooks, without callbacks, to the voice slot's shared slot-plugin
 * calls.
 */
package com.dh.plugin.base.voice;

import android.app.Activity;

import com.dh.plugin.base.IDHSlotPlugin;

/**
 * Slot 7: voice chat (meta-data dh_voice).
 */
public interface IDHVoice extends IDHSlotPlugin {
    void onResume(Activity activity);

    void onStop(Activity activity);
}
