/*
 * Checks account cancellation from Lua's cancelAccount. openTheUnregisterPage logs in and asserts
 * that the unregister page URL carries the app id and the login token. The page's callbackGame end
 * with ret 0 must log out, and closing the page with back must keep the login. Both cases, and a
 * cancel with no login, answer Lua with 4 under request code 8.
 */
package com.dh.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dh.DeviceTestBase;
import com.dh.platform.DHPlatform;
import com.game.example.Device;

import org.junit.Test;

/**
 * Account cancellation (cancelAccount from Lua): the unregister page, then logout or failure.
 */
public class DestroyAccountTest extends DeviceTestBase {

    private void openTheUnregisterPage() throws Exception {
        startGame();
        device.command("login 7");
        await("lua[7] success|");
        device.command("cancelAccount 8");
        device.settle();
        String url = shadowOf((WebView) Device.findType(Device.topWindow(), WebView.class)).getLastLoadedUrl();
        String token = DHPlatform.getInstance().getSDKCfg().getLoginResult().token;
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/usercenter/unregister.html?from=sdk&appid=1001")
                && url.contains("&token=" + token));
    }

    @Test
    public void thePagesResultLogsOut() throws Exception {
        openTheUnregisterPage();
        // Loading the callbackGame end with ret=0 is what ends the account and logs out.
        device.command("go http://127.0.0.1:18080/usercenter/done.html?mod=callbackGame&ret=0");
        await("lua[8] 4");
        assertTrue(logged("destroyAccount success"));
        assertFalse(DHPlatform.getInstance().getSDKCfg().isLogin());
    }

    @Test
    public void closingThePageKeepsTheLogin() throws Exception {
        openTheUnregisterPage();
        // Back closes the page without that end, so the game gets its answer while the login
        // stays.
        device.command("back");
        await("lua[8] 4");
        assertFalse(logged("destroyAccount success"));
        assertTrue(DHPlatform.getInstance().getSDKCfg().isLogin());
    }

    @Test
    public void cancellingBeforeAnyLoginAnswersTheGame() throws Exception {
        startGame();
        device.command("cancelAccount 8");
        await("lua[8] 4");
    }
}
