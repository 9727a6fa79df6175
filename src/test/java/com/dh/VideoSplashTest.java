package com.dh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.VideoView;

import com.game.example.Device;
import com.game.example.VideoSplashBuild;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.annotation.Config;

/**
 * A build that names the video splash as its launcher: without a splash video the splash goes on
 * to the game, after the privacy terms.
 */
@Config(application = VideoSplashBuild.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the terms show until agreed once: the case that stops at them runs first
public class VideoSplashTest extends DeviceTestBase {

    @Test
    public void aVideoReadyBehindTheTermsWaitsForThem() throws Exception {
        device.launch();
        // the terms are up over the splash, whose player has the video ready
        Context splash = Device.find(Device.topWindow(), "dh_dialog_btn_2").getContext();
        while (!(splash instanceof Activity)) {
            splash = ((ContextWrapper) splash).getBaseContext();
        }
        VideoView video = (VideoView) Device.findType(((Activity) splash).getWindow().getDecorView(), VideoView.class);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        device.settle();
        assertTrue(output(), !output().contains("start GameActivity"));
    }

    @Test
    public void theVideoSplashLeadsToTheGame() throws Exception {
        startGame();
        assertTrue(output(), output().startsWith("start VideoSplashActivity\n"));
        assertTrue(output(), output().contains("start GameActivity\n"));
    }
}
