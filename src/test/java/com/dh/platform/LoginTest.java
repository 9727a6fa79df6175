/*
 * Checks login, logout and the switch-account prompt through the device's Lua commands. A login's
 * answer line must match the stored last login, and after a logout the next login must return the
 * same accountid. With the server stopped, a login must answer fail.
 */
package com.dh.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dh.DeviceTestBase;
import com.dh.platform.utils.DHPlatformHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Sign-in through the dianhun channel and the account server, sign-out, and the switch-account
 * prompt.
 */
public class LoginTest extends DeviceTestBase {

    @Test
    public void loginAnswersLuaAndIsStoredAndASecondLoginFollowsLogout() throws Exception {
        startGame();
        device.command("login 7");
        await("lua[7] success|");
        // Takes the text after lua[7] up to the end of the line and splits it at each |. With
        // success first, the seven fields put accountid at 1, token at 2 and logintype at 3.
        String[] answer = output().split("lua\\[7] ")[1].split("\n")[0].split("\\|");
        assertEquals(7, answer.length);
        assertEquals("LoginType_Quick_Visitor", answer[3]);
        JSONObject stored = new JSONObject(DHPlatformHelper.getLastLoginInfo(RuntimeEnvironment.getApplication()));
        assertEquals(answer[1], stored.getString("accountid"));
        assertEquals(answer[2], stored.getString("token"));
        assertTrue(stored.getString("userinfo").contains("indulge"));

        device.command("logout 8");
        await("lua floatSwitchAccount()");
        device.command("login 9");
        // The new login must carry the same accountid as the first one.
        await("lua[9] success|" + answer[1] + "|");
    }

    @Test
    public void aLoginThatFailsAnswersLuaWithFail() throws Exception {
        startGame();
        // With the server down, the login request gets no answer.
        server().stop();
        device.command("login 7");
        await("lua[7] fail");
    }

    @Test
    public void theSwitchAccountPromptTellsLua() throws Exception {
        startGame();
        device.command("changeAccountTip");
        device.settle();
        device.command("click 确定");
        await("lua floatSwitchAccount()");
    }
}
