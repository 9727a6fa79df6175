package com.dh.update;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dh.DeviceTestBase;
import com.dh.framework.manager.CacheManager;
import com.game.example.Device;

import org.junit.Test;

/**
 * The anti-addiction heartbeat that the "api" login gate starts for a watched login.
 */
public class HeartbeatTest extends DeviceTestBase {

    @Test
    public void aLogoutAnswerShowsTheAntiAddictionScreenAndLogsTheGameOut() throws Exception {
        System.setProperty("standin.heartbeat", "logout");
        CacheManager.put("api", "{\"login\":\"com.dh.api.intercept.LoginIntercept\"}");
        startGame();
        device.command("login 7");
        await("lua[7] success|");
        request("/heartbeat?ttl=");
        await("start AntiAddictActivity");
        assertNotNull(Device.find(Device.topWindow(), "防沉迷提醒"));
        // the game's callback got request 32, and the SDK marked the game server logged out
        assertTrue(logged("\"requestCode\":\"32\",\"resultCode\":\"0\",\"data\":\"{\\\"action\\\":\\\"logout\\\"}\""));
        assertTrue(logged("防沉迷登出"));
    }
}
