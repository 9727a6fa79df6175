/*
 * Checks the two ways a bound account reaches the SDK: the linkAccountResult script call from the
 * guest-bind page, and the bindAccountResult call. Each result must reach Lua under its request
 * code and become the stored last login. The link result must also be recorded with SigninManager
 * under its accountid.
 */
package com.dh.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dh.DeviceTestBase;
import com.dh.platform.signin.SigninManager;
import com.dh.platform.utils.DHPlatformHelper;
import com.game.example.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Account binding: the link page, and the bound account that its script reports.
 */
public class LinkTest extends DeviceTestBase {

    @Test
    public void theLinkPageResultReachesLuaAndIsSaved() throws Exception {
        startGame();
        device.command("login 7");
        await("lua[7] success|");

        // Request code 4 is the code the Lua answer below must carry.
        device.command("linkAccount 4");
        device.settle();
        WebView page = (WebView) Device.find(Device.topWindow(), "dh_web");
        assertEquals("http://127.0.0.1:18080/sdk2/guestbind.html", shadowOf(page).getLastLoadedUrl());
        // The test makes the script call here in place of the page's JavaScript. Its accountid,
        // token, logintype and sign come back in the Lua line.
        device.command("js CDLAndroid.linkAccountResult {\"account\":\"bob\",\"accountid\":\"42\",\"token\":\"t42\","
                + "\"logintype\":\"LoginType_Account\",\"sign\":\"s42\",\"timestamp\":\"1700000000\",\"region\":\"1\"}");
        // The Lua answer lists accountid, token, logintype and sign in that order, and the account
        // name ends the line.
        await("lua[4] success|42|t42|LoginType_Account|s42|");
        assertTrue(output().contains("|bob\n"));
        assertEquals("42", new JSONObject(DHPlatformHelper.getLastLoginInfo(RuntimeEnvironment.getApplication())).getString("accountid"));
        assertNotNull(SigninManager.getInstance(RuntimeEnvironment.getApplication()).getSignin(RuntimeEnvironment.getApplication(), "42"));
    }

    @Test
    public void aBindResultKeepsItsTimestampAndRegion() throws Exception {
        startGame();
        device.command("bingGameCenter 5");
        device.settle();
        // The arguments are positional. The last two, 1700000001 and 2, are the timestamp and
        // region checked below.
        device.command("js CDLAndroid.bindAccountResult bob 43 g43 m43 t43 LoginType_Account s43 memo bob 1700000001 2");
        await("lua[5] success|43|t43|LoginType_Account|s43|");
        JSONObject stored = new JSONObject(DHPlatformHelper.getLastLoginInfo(RuntimeEnvironment.getApplication()));
        assertEquals("1700000001", stored.getString("timestamp"));
        assertEquals("2", stored.getString("region"));
    }
}
