package com.game.example;

import static org.robolectric.Shadows.shadowOf;

import com.dh.platform.channel.tuijinzhe.Application;

/**
 * The example game as its tuijinzhe build makes it: the channel's Application, and the meta-data
 * dh_channelName tuijinzhe, which that build's manifest holds (set here in the installed
 * package, before the SDK reads it at start, since the device has the one manifest).
 */
public class TuijinzheBuild extends Application {

    @Override
    public void onCreate() {
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName())
                .applicationInfo.metaData.putString("dh_channelName", "tuijinzhe");
        super.onCreate();
    }
}
