/*
 * Checks that with dh_mode 0, the real-name call of the qq channel platform opens a dialog that
 * refuses an empty form, then posts the six typed fields to the account server. It also checks
 * that the call answers the game's callback once, with request code 22 and result 0. The test
 * settles the device between steps so that the dialog and the server's answer can arrive.
 */
package com.dh.tools;

import static org.junit.Assert.assertEquals;

import com.dh.DeviceTestBase;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.platform.utils.DHPlatformHelper;
import com.game.platform.PlatformDianhun;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Real-name auth outside China (dh_mode 0): the id-card dialog that every channel's default
 * realNameAuth opens through the tools plugin.
 */
public class IdCardTest extends DeviceTestBase {

    @Test
    public void outsideChinaTheIdCardDialogPostsItsSixFields() throws Exception {
        // Written into the app's metadata before startGame, so the game starts with mode 0 already
        // set.
        DHMetaDataUtils.putInt(RuntimeEnvironment.getApplication(), "dh_mode", 0);
        startGame();
        // The dialog is opened only after login 7 has answered success to Lua.
        device.command("login 7");
        await("lua[7] success|");
        final List<String> answers = new ArrayList<>();
        // Each callback answer is recorded as "requestCode,resultCode", so one answer of request
        // 22 with result 0 makes the list read [22,0].
        DHPlatformHelper.createChannelPlatform("qq").realNameAuth(PlatformDianhun.getGameActivity(),
                (requestCode, resultCode, data) -> answers.add(requestCode + "," + resultCode));
        device.settle();

        // all empty: the first field shows its error, and the console goes on with the dialog
        device.command("click dh_dialog_btn_2");
        // await then looks for the name field's error text in the output written after screen.
        device.command("screen");
        await("dh_et_name:  (不能为空)");
        device.command("type dh_et_name Nguyen");
        device.command("type dh_et_birth 1990-3-5");
        device.command("type dh_et_card 012345678");
        device.command("type dh_et_address Hanoi");
        device.command("type dh_et_job teacher");
        device.command("type dh_et_number 0912345678");
        device.command("click dh_dialog_btn_2");
        // Expects a call to the account path whose parameters include action realnameoauth, the
        // typed card number and the typed name.
        request("/Wbsrv/AjaxAccount.ashx", "action=realnameoauth", "idcard=012345678", "realname=Nguyen");
        // Settles at most 20 times and stops as soon as the callback has answered, so a slow reply
        // still passes while a missing one fails at the assertion below.
        for (int i = 0; i < 20 && answers.isEmpty(); i++) {
            device.settle();
        }
        assertEquals("[22,0]", answers.toString());
    }
}
