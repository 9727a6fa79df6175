package com.dh;

import static org.junit.Assert.assertTrue;

import com.game.example.VideoSplashBuild;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * A build that names the video splash as its launcher: without a splash video the splash goes on
 * to the game, after the privacy terms.
 */
@Config(application = VideoSplashBuild.class)
public class VideoSplashTest extends DeviceTestBase {

    @Test
    public void theVideoSplashLeadsToTheGame() throws Exception {
        startGame();
        assertTrue(output(), output().startsWith("start VideoSplashActivity\n"));
        assertTrue(output(), output().contains("start GameActivity\n"));
    }
}
