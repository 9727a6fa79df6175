package com.dh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.dh.framework.manager.CacheManager;
import com.dh.platform.widget.SplashActivity;
import com.game.example.Device;
import com.game.example.GameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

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

        // a launch link sets its own names, but not the SDK's entries
        String appId = CacheManager.getString("dh_appId");
        String confirm = CacheManager.getString("user_perm_confirm");
        assertFalse(confirm.isEmpty());
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("game://open?room=5&dh_appId=9&user_perm_confirm=x"))).create();
        assertEquals("5", CacheManager.getString("room"));
        assertEquals(appId, CacheManager.getString("dh_appId"));
        assertEquals(confirm, CacheManager.getString("user_perm_confirm"));

        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?room=6"))).create();
        assertEquals("6", CacheManager.getString("room"));
    }
}
