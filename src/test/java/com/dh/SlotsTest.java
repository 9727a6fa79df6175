/*
 * Checks the slots this build leaves without a plugin and how PluginsManager routes exec calls.
 * The first test sends Lua commands through the device after agreeing, then waits for each
 * numbered callback's fail line in the captured output. The second test calls the dispatch methods
 * directly with a collecting callback and checks request code 99, result 1 and each message. It
 * then starts the game and sends an execFun for the browser plugin, checking that plugin's log
 * line.
 */
package com.dh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dh.callback.IDHSDKCallback;
import com.dh.manager.PluginsManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The slots that this build leaves empty, and the routing of exec calls.
 */
public class SlotsTest extends DeviceTestBase {

    @Test
    public void slotsWithoutAPluginAnswerLuaWithTheirFailure() throws Exception {
        device.launch();
        device.command("click 同意");
        device.settle();

        // The share answer is checked only for its fail result, so its message is not matched.
        device.command("shareLink 7 http://share t http://img d");
        await("lua[7] fail");
        device.command("couldPlayAd 8 p1 1");
        // For the ad commands the failure message after the bar is part of the awaited text.
        await("lua[8] fail|广告准备失败");
        device.command("showAd 9 p1 1");
        await("lua[9] fail|广告播放失败");
        // kefu has no callback id to await, so the test only settles and checks that no "error
        // java" line was printed.
        device.command("kefu r1 role 10 609");
        device.settle();
        assertTrue(output(), !output().contains("error java"));
    }

    @Test
    public void execRoutesByTypeAndAnUnknownPluginAnswersFailure() throws Exception {
        // The answers are read right after the three calls with no settle, so the test needs each
        // dispatch to call back before it returns.
        final List<String> answers = new ArrayList<>();
        IDHSDKCallback callback = new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                answers.add(requestCode + "," + resultCode + "," + resultData);
            }
        };
        // A share type with an event_type reaches the empty share slot, which answers "No.3 plugin
        // empty exec".
        PluginsManager.dispatchUnionPlugin(null, "{\"unionsdk_type\":\"share\",\"event_type\":\"x\"}", callback);
        // An unknown unionsdk_type and an unknown plugin_type give the same "no plugin" message,
        // which names the missing type.
        PluginsManager.dispatchUnionPlugin(null, "{\"unionsdk_type\":\"nope\"}", callback);
        PluginsManager.dispatchDetailPlugin(null, "DHPlatform2", "{\"plugin_type\":\"nope\"}", true, callback, null);
        // The answers are indexed in call order: share first, then the two unknown types.
        assertEquals("99,1,No.3 plugin empty exec", answers.get(0));
        assertEquals("99,1,no plugin nope", answers.get(1));
        assertEquals("99,1,no plugin nope", answers.get(2));

        // a channel that exists: the game's exec reaches its execExtended
        startGame();
        device.command("execFun {\"plugin_type\":\"browser\",\"unionsdk_type\":\"platform\",\"event_type\":\"open\"}");
        device.settle();
        // "browser into" in the log shows the exec reached the browser plugin's execExtended.
        assertTrue(logged("browser into"));
    }
}
