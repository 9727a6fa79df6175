package com.dh;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Process;
import android.webkit.WebView;

import com.game.example.Device;
import com.game.example.GameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;

/**
 * The splash's privacy gate before any agreement, and a game activity started around it.
 */
public class PrivacyGateTest extends DeviceTestBase {

    @Test
    public void refusingTwiceShowsTheReconfirmDialogThenQuits() throws Exception {
        device.launch();
        device.command("click 不同意");
        device.settle();
        // After one refusal the top window holds dh_ql_tv_agreement, and its text must begin
        // "阅读并同意"; if the check fails, the assertion message prints the view.
        assertTrue(Device.find(Device.topWindow(), "dh_ql_tv_agreement").toString(),
                ((android.widget.TextView) Device.find(Device.topWindow(), "dh_ql_tv_agreement")).getText().toString().startsWith("阅读并同意"));
        // The first refusal must leave the process alive; only the second one kills it.
        assertTrue(!ShadowProcess.wasKilled(Process.myPid()));

        device.command("click 拒绝");
        device.settle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // No "start GameActivity" line means the game activity was never reached before the kill.
        assertTrue(!output().contains("start GameActivity"));
    }

    @Test
    public void theAgreementLinksOpenThePolicyPage() throws Exception {
        device.launch();
        device.command("click 《隐私政策》");
        device.settle();
        WebView page = (WebView) Device.find(Device.topWindow(), "dh_privacy_webview");
        // The shadow records the URL last loaded, and a prefix check leaves room for anything
        // after the privacy path.
        assertTrue(shadowOf(page).getLastLoadedUrl(),
                shadowOf(page).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/agreement/privacy.html"));

        device.command("click dh_privacy_close");
        device.settle();
        // dh_dialog_btn_2 on top shows the terms dialog is back after the page closes.
        assertNotNull(Device.find(Device.topWindow(), "dh_dialog_btn_2"));
    }

    @Test
    public void aGameActivityStartedWithoutTheSplashRelaunchesTheApp() throws Exception {
        // setup runs GameActivity through create, start and resume with no splash before it.
        Robolectric.buildActivity(GameActivity.class).setup();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
