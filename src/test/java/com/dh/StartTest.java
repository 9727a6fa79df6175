package com.dh;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.game.example.Device;
import com.game.example.GameActivity;

import org.junit.Test;

/**
 * The start, through the example game on its device: agreeing to the privacy terms leads on to
 * the game and its SDK init; each test class is one app process.
 */
public class StartTest extends DeviceTestBase {

    @Test
    public void agreeingLeadsThroughTheSplashToTheGameAndASecondLaunchSkipsTheAgreement() throws Exception {
        device.launch();
        assertNotNull(Device.find(Device.topWindow(), "dh_dialog_btn_2"));

        device.command("click 同意");
        device.settle();
        assertTrue(output(), output().contains("start GameActivity"));
        assertTrue(logged("=====Dianhun init result code:"));
        assertTrue(DHSDKHelper.sdkReady);

        out.reset();
        device.launch();
        assertNull(Device.find(Device.topWindow(), "dh_dialog_btn_2"));
        assertTrue(output(), output().contains("start GameActivity"));
    }
}
