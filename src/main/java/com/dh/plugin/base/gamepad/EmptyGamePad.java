/*
 * A single shared instance stands in for slot 8. init and exec report through
 * DHPluginUtils.emptyPluginCallback with slot 8 and codes 0 and 99. Both input calls answer false,
 * so no key or motion event is consumed.
 */
package com.dh.plugin.base.gamepad;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.DHPluginUtils;

/**
 * The game-pad slot when no game-pad plugin is there: it handles no input.
 */
public final class EmptyGamePad implements IDHGamePad {
    private static final EmptyGamePad INSTANCE = new EmptyGamePad();

    private EmptyGamePad() {
    }

    public static EmptyGamePad getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        // There is no exit here, since the game-pad slot has none.
        DHPluginUtils.emptyPluginCallback(8, 0, 1, "init", callback);
    }

    @Override
    public void execExtended(Activity activity, String info, IDHSDKCallback callback) {
        DHPluginUtils.emptyPluginCallback(8, 99, 1, "exec", callback);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // false lets the event go on as if no plugin had seen it.
        return false;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return false;
    }
}
