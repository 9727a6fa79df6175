/*
 * Adds exit, a version number and the game activity's lifecycle calls to a slot plugin. exit and
 * pluginVersion must be implemented; each lifecycle call has an empty default. A plugin therefore
 * overrides only the events it needs.
 */
package com.dh.plugin.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dh.callback.IDHSDKCallback;

/**
 * A slot plugin that follows the game activity (platform, analysis, share, ad); a lifecycle call
 * that it does not override does nothing.
 */
public interface IDHLifeCyclePlugin extends IDHSlotPlugin {
    void exit(Activity activity, IDHSDKCallback callback);

    /**
     * The empty slots and base classes shown here all answer 0.
     */
    float pluginVersion();

    /**
     * The same arguments that the activity received, passed on unchanged.
     */
    default void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    default void onBackPressed(Activity activity) {
    }

    default void onConfigurationChanged(Configuration newConfig) {
    }

    default void onCreate(Activity activity) {
    }

    default void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    default void onDestroy(Activity activity) {
    }

    default void onNewIntent(Activity activity, Intent intent) {
    }

    default void onPause(Activity activity) {
    }

    default void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    default void onRestart(Activity activity) {
    }

    default void onResume(Activity activity) {
    }

    default void onStart(Activity activity) {
    }

    default void onStop(Activity activity) {
    }
}
