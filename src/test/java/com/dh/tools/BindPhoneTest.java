/*
 * Opens the phone-binding dialog through a tools execFun after a login, with security 1 in the
 * event's jsonstring. A rejected number keeps the next button disabled, and a valid one moves on
 * to the code step. There the test types the code the server sent to that number. Binding must
 * send bindphoneopr and finally set bindPhone to 1 in the stored login's userinfo.
 */
package com.dh.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dh.DeviceTestBase;
import com.dh.platform.utils.DHPlatformHelper;
import com.game.example.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Phone binding (tools event bindUserPhone): number, captcha, code, bind, security phone.
 */
public class BindPhoneTest extends DeviceTestBase {

    @Test
    public void theBindingDialogBindsThePhoneAndUpdatesTheStoredLogin() throws Exception {
        startGame();
        device.command("login 7");
        await("lua[7] success|");
        device.command("execFun {\"plugin_type\":\"tools\",\"unionsdk_type\":\"platform\",\"event_type\":\"bindUserPhone\","
                + "\"event_key\":\"delegate\",\"jsonstring\":\"{\\\"security\\\":\\\"1\\\"}\"}");
        device.settle();

        device.command("type dhsdk_view_binding_edittext_phone 12345678901");
        device.settle();
        // The dialog rejects 12345678901, so the next button stays disabled.
        assertFalse(Device.find(Device.topWindow(), "dhsdk_view_binding_edittext_next").isEnabled());

        device.command("type dhsdk_view_binding_edittext_phone 13800000000");
        device.command("click 下一步");
        device.settle();
        // The code step shows the number that was entered.
        assertTrue(Device.find(Device.topWindow(), "13800000000") != null);

        device.command("type dhsdk_view_edittext_code_input " + server().smsCode("13800000000"));
        device.settle();
        device.command("click 绑定");
        device.settle();
        request("/Native/AjaxBindUserPhone.ashx", "action=bindphoneopr");
        // The check matches the escaped quote because userinfo is stored as a JSON string inside
        // the login JSON. It stops after at most 20 settles.
        for (int i = 0; i < 20 && !DHPlatformHelper.getLastLoginInfo(RuntimeEnvironment.getApplication()).contains("bindPhone\\\":1"); i++) {
            device.settle();
        }
        JSONObject stored = new JSONObject(DHPlatformHelper.getLastLoginInfo(RuntimeEnvironment.getApplication()));
        assertEquals(1, new JSONObject(stored.getString("userinfo")).getJSONObject("indulge").getInt("bindPhone"));
    }
}
