package com.dh.tools;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dh.DHSDKHelper;
import com.dh.DeviceTestBase;
import com.game.example.Device;
import com.game.platform.PlatformDianhun;

import org.junit.Test;

/**
 * Email binding (tools event sendemail): posted at once, or through its dialog when none is given.
 */
public class SendEmailTest extends DeviceTestBase {

    private final StringBuilder answers = new StringBuilder();

    private void sendemail(String jsonstring) throws Exception {
        DHSDKHelper.getInstance().exec(PlatformDianhun.getGameActivity(), "{\"plugin_type\":\"tools\",\"unionsdk_type\":\"platform\","
                + "\"event_type\":\"sendemail\",\"jsonstring\":\"" + jsonstring + "\"}",
                (code, result, msg) -> answers.append(code).append(',').append(result).append(' '));
        device.settle();
    }

    @Test
    public void anEmailIsPostedAtOnceOrTypedInItsDialog() throws Exception {
        startGame();
        device.command("login 7");
        await("lua[7] success|");

        sendemail("{\\\"email\\\":\\\"a@b.com\\\",\\\"nickname\\\":\\\"Hero\\\"}");
        request("action=bindemail", "email=a@b.com", "nickname=Hero");
        assertNull(Device.find(Device.topWindow(), "dh_et_email"));

        sendemail("{}");
        device.command("type dh_et_email c@d.org");
        device.command("click dh_dialog_btn_2");
        request("action=bindemail", "email=c@d.org");
        for (int i = 0; i < 20 && !answers.toString().equals("99,0 99,0 "); i++) {
            device.settle();
        }
        assertTrue(answers.toString(), answers.toString().equals("99,0 99,0 "));
        assertNull(Device.find(Device.topWindow(), "dh_et_email"));
    }
}
