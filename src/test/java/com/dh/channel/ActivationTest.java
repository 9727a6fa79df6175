package com.dh.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dh.DeviceTestBase;
import com.game.example.Device;
import com.game.example.TuijinzheBuild;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A channel login that the login check answers 20 (the account needs activation): the
 * activation-code dialog, its empty-code check, then the code sent for the account.
 */
@Config(application = TuijinzheBuild.class)
public class ActivationTest extends DeviceTestBase {

    @Test
    public void aLoginNeedingActivationGoesOnWithTheCodeSentForTheAccount() throws Exception {
        System.setProperty("standin.activation", "on");
        startGame();
        device.command("login 7");
        await(" activation code ");
        device.settle();
        assertNotNull(Device.find(Device.topWindow(), "dh_edittext_activation"));

        device.command("click 激活");
        device.settle();
        assertEquals("请输入激活码", ShadowToast.getTextOfLatestToast());
        assertTrue(server().requests().stream().noneMatch(r -> r.contains("activateaccount")));

        // the code is "sent" to the player on the server's line
        String[] sent = output().replaceAll("(?s).* activation code (\\d+) for account (\\d+).*", "$1 $2").split(" ");
        String accountid = sent[1];
        device.command("type dh_edittext_activation " + sent[0]);
        device.command("click 激活");
        await("lua[7] success|" + accountid + "|");
        request("action=activateaccount", "accountid=" + accountid);
    }
}
