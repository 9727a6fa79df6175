/*
 * Checks that the mtr command from Lua starts a trace task only once the cached mtrTrack setting
 * is present. With no setting it logs that it is not configured and no task shows. With {"open":1}
 * an MTRTask becomes the showing task, and clicking its cancel button takes that text off the top
 * window.
 */
package com.dh.tools;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dh.DeviceTestBase;
import com.dh.framework.manager.CacheManager;
import com.dh.traceping.tools.task.CurrentRunningTask;
import com.dh.traceping.tools.task.MTRTask;
import com.game.example.Device;

import org.junit.Test;

/**
 * Network tracing asked by the game (exec from Lua, tools event mtr): queued only when configured.
 */
public class MtrTest extends DeviceTestBase {

    @Test
    public void aTraceIsQueuedOnlyWhenMtrTrackIsConfigured() throws Exception {
        startGame();
        device.command("exec mtr 592187547 game.example.org");
        device.settle();
        assertTrue(logged("未配置mtrTrack"));
        assertNull(CurrentRunningTask.getCurrentShowingTask());

        // Put into the cache after startGame, so one game run covers both cases, and the second
        // exec sees the setting the first did not.
        CacheManager.put("mtrTrack", "{\"open\":1}");
        device.command("exec mtr 592187547 game.example.org");
        device.settle();
        assertTrue(CurrentRunningTask.getCurrentShowingTask() instanceof MTRTask);
        device.command("click 取消");
        device.settle();
        assertTrue(Device.find(Device.topWindow(), "取消") == null);
    }
}
