/*
 * Checks a login when the api setting names LoginIntercept as the login handler. The login first
 * asks the server for the account type and opens the real-name page in the dh_web view. Lua hears
 * of the login only after the page reports its result through the CDLAndroid bridge.
 */
package com.dh.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dh.DeviceTestBase;
import com.dh.framework.manager.CacheManager;
import com.game.example.Device;

import org.junit.Test;


/**
 * Real-name auth in China, through the login gate (the "api" setting's LoginIntercept) and the
 * anti-addiction page.
 */
public class RealNameTest extends DeviceTestBase {

    @Test
    public void theLoginGateRunsRealNameAuthBeforeTheGameIsTold() throws Exception {
        // Cached before startGame so the handler is in place when the login runs.
        CacheManager.put("api", "{\"login\":\"com.dh.platform.channel.tools.intercept.LoginIntercept\"}");
        startGame();
        device.command("login 7");
        device.settle();
        request("/Wbsrv/Check_Login_RealNameAuth.aspx", "action=getaccounttype");
        WebView page = (WebView) Device.find(Device.topWindow(), "dh_web");
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/passport/realname.html?appid=1001"));
        // No lua[7] line yet: the game has not been told of the login while the page is open.
        assertFalse(output().contains("lua[7]"));

        device.command("js CDLAndroid.realNameAuthResult {}");
        await("lua[7] success|");
    }
}
