/*
 * Checks the sendemail tools event twice after a login. Given an email and a nickname, it posts
 * bindemail at once and opens no dialog. Given an empty object, it opens a dialog whose typed
 * email is posted. Each call must answer exactly once, with an answer starting 99,0, and the
 * dialog must be gone afterwards.
 */
package com.dh.tools;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dh.DeviceTestBase;
import com.game.example.Device;

import org.junit.Test;

import java.util.List;

/**
 * Email binding (tools event sendemail): posted at once, or through its dialog when none is given.
 */
public class SendEmailTest extends DeviceTestBase {

    /**
     * Wraps the given JSON in the tools event envelope as the string value of jsonstring, so the
     * caller must escape its quotes. Returns the answer list from exec, which the test later
     * awaits.
     */
    private List<String> sendemail(String jsonstring) throws Exception {
        List<String> answers = exec("{\"plugin_type\":\"tools\",\"unionsdk_type\":\"platform\","
                + "\"event_type\":\"sendemail\",\"jsonstring\":\"" + jsonstring + "\"}");
        device.settle();
        return answers;
    }

    @Test
    public void anEmailIsPostedAtOnceOrTypedInItsDialog() throws Exception {
        startGame();
        device.command("login 7");
        await("lua[7] success|");

        // Each \\\" becomes \" in the Java string, so the outer JSON holds the inner object as an
        // escaped string.
        List<String> atOnce = sendemail("{\\\"email\\\":\\\"a@b.com\\\",\\\"nickname\\\":\\\"Hero\\\"}");
        request("action=bindemail", "email=a@b.com", "nickname=Hero");
        awaitAnswers(atOnce, 1);
        assertNull(Device.find(Device.topWindow(), "dh_et_email"));

        // An empty object carries no email, so the dialog opens instead of a direct post.
        List<String> typed = sendemail("{}");
        device.command("type dh_et_email c@d.org");
        device.command("click dh_dialog_btn_2");
        request("action=bindemail", "email=c@d.org");
        awaitAnswers(typed, 1);
        for (List<String> answers : List.of(atOnce, typed)) {
            assertTrue(answers.toString(), answers.size() == 1 && answers.get(0).startsWith("99,0,"));
        }
        assertNull(Device.find(Device.topWindow(), "dh_et_email"));
    }
}
