/*
 * Declares what a game can call on the SDK: set-up, a string-based exec, exit, and one getter for
 * each of the eight slots. The game must forward its activity's lifecycle, saved state and input
 * events to it. Nothing here is implemented, so each call's order and effect depends on the
 * implementing class.
 */
package com.dh.plugin.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.base.ad.IDHAd;
import com.dh.plugin.base.analysis.IDHAnalysis;
import com.dh.plugin.base.faq.IDHFaq;
import com.dh.plugin.base.gamepad.IDHGamePad;
import com.dh.plugin.base.platform.IDHPlatform;
import com.dh.plugin.base.push.IDHPush;
import com.dh.plugin.base.share.IDHShare;
import com.dh.plugin.base.voice.IDHVoice;

/**
 * The SDK as the game sees it: init, exec and exit, the eight plugin slots, and the game
 * activity's lifecycle and input, which the game forwards.
 */
public interface IDHPlugin {
    /**
     * Activity-level set-up, answered through the callback; initApplication is the separate
     * Application-level step.
     */
    void init(Activity activity, IDHSDKCallback callback);

    void initApplication(Application application);

    /**
     * A single entry that takes its request as the info string.
     */
    void exec(Activity activity, String info, IDHSDKCallback callback);

    void exit(Activity activity, IDHSDKCallback callback);

    Activity getActivity();

    IDHSDKCallback getDHSDKCallback();

    /**
     * The slot getters; for ad, analysis, FAQ and game pad an Empty class exists that answers in
     * place of a missing plugin.
     */
    IDHPlatform getPlatform();

    IDHAnalysis getAnalysis();

    IDHShare getShare();

    IDHAd getAd();

    IDHFaq getFaq();

    IDHPush getPush();

    IDHVoice getVoice();

    IDHGamePad getGamePad();

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onBackPressed(Activity activity);

    void onConfigurationChanged(Configuration newConfig);

    void onCreate(Activity activity);

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onPause(Activity activity);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    /**
     * Declared here, while IDHLifeCyclePlugin has no such call.
     */
    void onSaveInstanceState(Bundle outState);

    void onStart(Activity activity);

    void onStop(Activity activity);

    /**
     * The boolean, as in Android's dispatch methods, tells whether the event was consumed.
     */
    boolean dispatchGenericMotionEvent(MotionEvent event);

    boolean dispatchKeyEvent(KeyEvent keyEvent);
}
