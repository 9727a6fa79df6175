/*
 * Checks a forced update. With standin.minVersion set to 2 and the app at version 1, the update
 * config request leads to a dialog with Update but no Later button. The test then saves the game
 * activity's state and rebuilds the activity from it, and the rebuilt activity must not show the
 * old dialog again. Finally, clicking Update must send a VIEW intent to the market page of
 * com.dh.sdk.
 */
package com.dh.update;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.dh.DeviceTestBase;
import com.game.example.Device;
import com.game.example.GameActivity;
import com.game.platform.PlatformDianhun;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * The update check at init: the stand-in's config for an app below the lowest allowed version.
 */
public class UpdateTest extends DeviceTestBase {

    @Test
    public void aForcedUpdateShowsTheDialogWithoutCancelAndConfirmOpensTheStore() throws Exception {
        System.setProperty("standin.minVersion", "2");
        startGame();
        request("/update/1001/com.dh.sdk/1?");
        // Settles up to 50 times until the Update button shows, since the dialog appears only
        // after the config request is answered.
        for (int i = 0; i < 50 && Device.find(Device.topWindow(), "Update") == null; i++) {
            device.settle();
        }
        View dialog = Device.topWindow();
        assertNotNull(Device.find(dialog, "New version"));
        assertNotNull(Device.find(dialog, "Version 2 is out (you have 1)"));
        assertNull(Device.find(dialog, "Later"));

        // the system restores the game with the dialog (its process was ended behind it)
        Bundle state = new Bundle();
        // performSaveInstanceState is not public API, so it is called through reflection to fill
        // the bundle as the system would.
        ReflectionHelpers.callInstanceMethod(Activity.class, PlatformDianhun.getGameActivity(), "performSaveInstanceState",
                ReflectionHelpers.ClassParameter.from(Bundle.class, state));
        Activity restored = Robolectric.buildActivity(GameActivity.class).setup(state).get();
        device.settle();
        DialogFragment stale = (DialogFragment) restored.getFragmentManager().findFragmentByTag("update");
        // The restored fragment may be absent, have no dialog or have a hidden one; any of these
        // passes.
        assertTrue(stale == null || stale.getDialog() == null || !stale.getDialog().isShowing());

        device.command("click Update");
        device.settle();
        assertTrue(output(), output().contains("intent android.intent.action.VIEW market://details?id=com.dh.sdk"));
    }
}
