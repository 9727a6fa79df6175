package com.dh.update;

import com.dh.framework.manager.CacheManager;

import org.junit.Before;

/**
 * The heartbeat test again, for a config that gives no interval: only the first heartbeat goes
 * (its own process, as the config is read once).
 */
public class HeartbeatWithoutIntervalTest extends HeartbeatTest {

    @Before
    public void configWithoutAnInterval() {
        CacheManager.put("heartbeat", "{\"acptapi\":\"http://127.0.0.1:18080/heartbeat\",\"gamepart\":\"1\"}");
    }
}
