/*
 * Checks the exit confirmation twice. It is first opened by the game's exitGame command and
 * cancelled, then opened through DHSDKHelper.exit and confirmed. Cancelling must leave the
 * activity unfinished, and confirming must deliver (3,0) to the callback.
 */
package com.dh.platform;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dh.DHSDKHelper;
import com.dh.DeviceTestBase;
import com.game.example.Device;
import com.game.platform.PlatformDianhun;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The exit confirmation: cancel keeps the game, confirm answers (3,0), on which the game ends.
 */
public class ExitTest extends DeviceTestBase {

    @Test
    public void cancelKeepsTheGameAndConfirmAnswersExit() throws Exception {
        startGame();
        Activity game = PlatformDianhun.getGameActivity();
        device.command("exitGame 3");
        device.settle();
        assertTrue(Device.find(Device.topWindow(), "你确定要离开吗？") != null);
        device.command("click 取消");
        device.settle();
        // isFinishing being false shows that cancel did not end the activity.
        assertFalse(game.isFinishing());

        final List<String> answers = new ArrayList<>();
        // Each callback is recorded as requestCode,resultCode.
        DHSDKHelper.getInstance().exit(game, (requestCode, resultCode, data) -> answers.add(requestCode + "," + resultCode));
        device.settle();
        device.command("click 确定");
        device.settle();
        assertTrue(answers.toString(), answers.contains("3,0"));
    }
}
