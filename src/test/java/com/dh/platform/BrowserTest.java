package com.dh.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dh.DeviceTestBase;
import com.game.example.Device;

import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The browser channel (the game's exec with plugin_type "browser"): a token exchanged for the
 * target app, then its web dialog on the target URL with that token.
 */
public class BrowserTest extends DeviceTestBase {

    @Test
    public void theTargetPageOpensWithATokenExchangedForTheTargetApp() throws Exception {
        startGame();
        device.command("login 7");
        await("lua[7] success|");
        String token = DHPlatform.getInstance().getSDKCfg().getLoginResult().token;
        String accountid = DHPlatform.getInstance().getSDKCfg().getLoginResult().accountid;

        device.command("execFun {\"plugin_type\":\"browser\",\"unionsdk_type\":\"platform\",\"event_type\":\"open\","
                + "\"url\":\"http://127.0.0.1:18080/web/event.html\",\"target_appid\":\"2002\"}");
        device.settle();
        request("action=exchangetoken", "target_appid=2002", "userid=" + accountid, "token=" + token);
        Matcher exchanged = Pattern.compile("action=exchangetoken.* -> .*\"token\":\"(\\w+)\"").matcher(output());
        assertTrue(output(), exchanged.find());
        WebView page = (WebView) Device.findType(Device.topWindow(), WebView.class);
        assertEquals("http://127.0.0.1:18080/web/event.html?token=" + exchanged.group(1) + "&orientation=portrait&accountid="
                + accountid + "&target_appid=2002", shadowOf(page).getLastLoadedUrl());

        // a page on the same site stays in the dialog; one of another site gets no bridge
        device.command("go http://127.0.0.1:18080/web/next.html");
        assertEquals("http://127.0.0.1:18080/web/next.html", shadowOf(page).getLastLoadedUrl());
        device.command("go https://other.example.org/page");
        device.settle();
        assertEquals("http://127.0.0.1:18080/web/next.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(output(), output().contains("intent android.intent.action.VIEW https://other.example.org/page"));
    }
}
