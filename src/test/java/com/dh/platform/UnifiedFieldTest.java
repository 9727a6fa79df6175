/*
 * Sets dh_unified_field in CacheManager before the start so the platform maps field names both
 * ways. The login callback's data must carry accountId, accountName and loginType and must not
 * carry accountid. The pay JSON uses the unified names and must reach the order server as proid,
 * proname and price.
 */
package com.dh.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dh.DHSDKHelper;
import com.dh.DeviceTestBase;
import com.dh.framework.manager.CacheManager;
import com.game.platform.PlatformDianhun;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * A game that speaks the unified field names (dh_unified_field "true"): its input is mapped to
 * the internal names, and login results come back in the unified ones.
 */
public class UnifiedFieldTest extends DeviceTestBase {

    @Test
    public void payInputIsMappedAndLoginResultsUseTheUnifiedNames() throws Exception {
        CacheManager.put("dh_unified_field", "true");
        startGame();
        Activity game = PlatformDianhun.getGameActivity();

        final List<String> answers = new ArrayList<>();
        DHSDKHelper.getInstance().getPlatform().login(game, (requestCode, resultCode, data) -> answers.add(data));
        // Settles at most 50 times, stopping once the login callback has added its data.
        for (int i = 0; i < 50 && answers.isEmpty(); i++) {
            device.settle();
        }
        JSONObject login = new JSONObject(answers.get(0));
        assertTrue(login.toString(), login.getInt("accountId") > 0);
        assertTrue(login.has("accountName") && login.has("loginType") && !login.has("accountid"));

        String pay = new JSONObject().put("accountId", login.getInt("accountId")).put("accountName", "acc")
                .put("itemId", "p7").put("itemName", "gems").put("itemNum", 1).put("itemPrice", 30)
                .put("roleId", "r1").put("areaId", 609).put("currency", "CNY").toString();
        // The pay answer goes into the same list but is not checked. The assertion is that the
        // mapped request reaches the server.
        DHSDKHelper.getInstance().getPlatform().pay(game, pay, (requestCode, resultCode, data) -> answers.add(requestCode + "," + resultCode));
        request("/pay/GetOrder.ashx", "proid=p7", "proname=gems", "price=30");
    }
}
