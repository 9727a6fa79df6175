package com.game.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;

import com.dh.framework.app.DHApplication;
import com.dh.platform.widget.SplashActivity;
import com.dh.platform.widget.VideoSplashActivity;

import org.robolectric.shadows.ShadowPackageManager;

/**
 * The example game as a build that names the SDK's video splash as its launcher: that build's
 * manifest gives VideoSplashActivity the MAIN/LAUNCHER filter in place of SplashActivity (set here
 * in the installed package, before the device launches it, since the device has the one
 * manifest). It ships no splash video (res/raw/dh_video).
 */
public class VideoSplashBuild extends DHApplication {

    @Override
    public void onCreate() {
        ShadowPackageManager packages = shadowOf(getPackageManager());
        ComponentName splash = new ComponentName(this, SplashActivity.class);
        IntentFilter launcher = packages.getIntentFiltersForActivity(splash).get(0);
        packages.clearIntentFilterForActivity(splash);
        packages.addIntentFilterForActivity(new ComponentName(this, VideoSplashActivity.class), launcher);
        super.onCreate();
    }
}
