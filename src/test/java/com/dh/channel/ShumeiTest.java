/*
 * With initClass naming the shumei channel class next to DHUrl, starting the game stores the
 * SmAntiFraud device id in CacheManager under shumei_deviceid.
 */
package com.dh.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dh.DeviceTestBase;
import com.dh.framework.manager.CacheManager;
import com.ishumei.smantifraud.SmAntiFraud;

import org.junit.Test;

/**
 * A game whose config's initClass names shumei: at start its device id is kept in CacheManager.
 */
public class ShumeiTest extends DeviceTestBase {

    @Test
    public void theDeviceIdIsCachedAtStart() throws Exception {
        // Both entries are put before startGame so that they are in place when the start reads
        // them.
        CacheManager.put("isLoadLocal", "false");
        CacheManager.put("initClass", "{\"application\":[\"com.dh.server.DHUrl\","
                + "\"com.dh.platform.channel.shumei.DHPlatform2shumei\"],\"activity\":[]}");
        startGame();
        // The id must begin with "SM", and the cached copy must be the same id.
        assertTrue(SmAntiFraud.getDeviceId(), SmAntiFraud.getDeviceId().startsWith("SM"));
        assertEquals(SmAntiFraud.getDeviceId(), CacheManager.getString("shumei_deviceid"));
    }
}
