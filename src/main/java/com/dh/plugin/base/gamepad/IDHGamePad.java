/*
 * Slot 8: game-pad plugins, which see key and motion events and answer whether they consumed them.
 */
package com.dh.plugin.base.gamepad;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dh.plugin.base.IDHSlotPlugin;

/**
 * Slot 8: game pads (meta-data dh_gamepadName).
 */
public interface IDHGamePad extends IDHSlotPlugin {
    boolean dispatchKeyEvent(KeyEvent keyEvent);

    boolean dispatchGenericMotionEvent(MotionEvent event);
}
