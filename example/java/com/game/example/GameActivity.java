/*
 * Relays the activity's life to the SDK plugin that DHSDKHelper.getInstance() returns. In each
 * lifecycle, result, intent, permission, configuration and saved-state override, the platform's
 * handler runs first and the plugin's second. Back presses and key events reach the plugin before
 * the platform, or only the plugin. The activity keeps no state of its own; what the plugin does
 * with each call is up to it.
 */
package com.game.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.dh.DHSDKHelper;
import com.game.platform.PlatformDianhun;

/**
 * The example game's activity, standing for the Cocos2d-x activity: it starts the SDK and hands
 * it the activity's lifecycle and input; its Lua script then calls PlatformDianhun.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty FrameLayout becomes the content view before either SDK call, so the window
        // already has a content root when they run.
        setContentView(new FrameLayout(this));
        // The plugin gets the activity first; PlatformDianhun is set up only after this call
        // returns, so code run from initPlatform can rely on the plugin's onCreate having already
        // been run.
        DHSDKHelper.getInstance().onCreate(this);
        PlatformDianhun.initPlatform(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DHSDKHelper.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        DHSDKHelper.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DHSDKHelper.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DHSDKHelper.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DHSDKHelper.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DHSDKHelper.getInstance().onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DHSDKHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DHSDKHelper.getInstance().onNewIntent(this, intent);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so a back press does not finish the activity by
        // itself; any closing or dialog is left to the plugin.
        DHSDKHelper.getInstance().onBackPressed(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DHSDKHelper.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DHSDKHelper.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The plugin writes into the same bundle after the platform has saved its view state, so
        // its keys sit beside the platform's.
        DHSDKHelper.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The plugin sees every key event first; when it returns true, the short-circuit skips
        // super, so the activity, its views and onBackPressed never get that event.
        return DHSDKHelper.getInstance().dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }
}
