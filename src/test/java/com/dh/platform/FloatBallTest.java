package com.dh.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dh.DeviceTestBase;
import com.game.example.Device;

import org.junit.Test;

/**
 * The user-centre float ball of a build whose manifest turns meta-data dh_center on: it shows
 * after login (the person allowing the overlay on the settings screen that the SDK opens), hides
 * while a login runs, and a tap opens the user centre.
 */
public class FloatBallTest extends DeviceTestBase {

    @Test
    public void theBallShowsAfterLoginHidesDuringOneAndATapOpensTheUserCentre() throws Exception {
        System.setProperty("meta.dh_center", "true");
        startGame();
        assertTrue(output(), output().contains("intent android.settings.action.MANAGE_OVERLAY_PERMISSION"));
        device.command("login 7");
        await("lua[7] success|");
        assertEquals(1, Device.overlays().size());

        device.command("login 8");
        assertTrue(Device.overlays().isEmpty());
        await("lua[8] success|");
        assertEquals("FloatIconView", Device.overlays().get(0).getClass().getSimpleName());

        String token = output().split("lua\\[8] success\\|")[1].split("\\|")[1];
        device.command("click FloatIconView");
        device.settle();
        WebView page = (WebView) Device.findType(Device.topWindow(), WebView.class);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/usercenter/index.html?") && url.contains("token=" + token));
    }
}
