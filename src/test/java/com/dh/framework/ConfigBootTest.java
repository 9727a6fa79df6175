/*
 * Checks what DHApplication leaves behind once the Robolectric app has started, with no activity
 * launched. CacheManager holds the manifest meta-data and the urlConfig and initClass entries from
 * assets/dh_config.json, and DHUrl, named in initClass.application, has filled its private static
 * urlCache. The second test puts a key through CacheManager and reads it back from CacheManager
 * and from DHSPUtils.
 */
package com.dh.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dh.framework.app.DHApplication;
import com.dh.framework.manager.CacheManager;
import com.dh.server.DHUrl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ConfigBootTest {

    @Test
    public void applicationBootsMetaDataConfigAndInitClasses() throws Exception {
        // Robolectric creates the manifest's application class, so this proves the manifest names
        // DHApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof DHApplication);

        // manifest meta-data
        assertEquals("1001", CacheManager.getString("dh_appId"));
        assertEquals("dianhun", CacheManager.getString("dh_channelName"));
        // assets/dh_config.json
        JSONObject urlConfig = new JSONObject(CacheManager.getString("urlConfig"));
        // The first url entry's path is "/log", the same path that later shows up in logUrl.
        assertEquals("/log", urlConfig.getJSONArray("urls").getJSONObject(0).getString("path"));
        assertEquals(new JSONObject(CacheManager.getString("initClass")).getJSONArray("application").getString(0),
                "com.dh.server.DHUrl");

        // initClass.application: DHUrl was loaded and its NOW_INIT observer built the url cache
        Field urlCache = DHUrl.class.getDeclaredField("urlCache");
        urlCache.setAccessible(true);
        JSONObject cache = (JSONObject) urlCache.get(null);
        assertNotNull(cache);
        assertEquals("http://127.0.0.1:18080/log", cache.getString("logUrl"));
    }

    @Test
    public void putIsReadBackAndStoredInPreferences() {
        CacheManager.put("dh_test_key", "v1");
        assertEquals("v1", CacheManager.getString("dh_test_key"));
        // Reading the key straight from DHSPUtils shows that put writes it through to preferences
        // as well as keeping it in memory.
        assertEquals("v1", com.dh.log.base.util.DHSPUtils.getInstance(RuntimeEnvironment.getApplication())
                .getString("dh_test_key", ""));
        // an unknown key falls through every tier to ""
        assertEquals("", CacheManager.getString("dh_no_such_key"));
    }
}
