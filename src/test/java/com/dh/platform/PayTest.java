/*
 * Runs the dianhun pay commands after a login. An order is placed at the order server but left
 * unpaid, so Lua gets fail and no order stays stored. A zero price, an empty role, a CP order the
 * server refuses, and the product query each answer fail. Splitting the output at a lua[n] marker
 * counts the answers, which shows each one comes only once.
 */
package com.dh.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dh.DeviceTestBase;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.platform.utils.TransDataDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Payment through the dianhun channel: the order at the order server, the billing stand-in that
 * leaves it unpaid, the checks before it, and the product query.
 */
public class PayTest extends DeviceTestBase {

    @Test
    public void anOrderIsPlacedAndLeftUnpaidAndBadValuesFail() throws Exception {
        startGame();
        device.command("login 7");
        await("lua[7] success|");

        // The order request checked below must carry these fields, with o1 as its memo.
        device.command("chongzhi 11 u1 r1 p1 60 x gold acc o1 http://back");
        await("lua[11] fail");
        request("/pay/GetOrder.ashx", "proid=p1", "proname=gold", "price=60", "roleid=r1", "memo=o1", "currency=CNY");
        // No order is left stored for resending after the unpaid one.
        assertTrue(TransDataDatabase.getInstance(RuntimeEnvironment.getApplication()).getAllTransData().isEmpty());

        // The same order with price 0 must fail.
        device.command("chongzhi 12 u1 r1 p1 0 x gold acc o2 http://back");
        await("lua[12] fail");
    }

    @Test
    public void aPaymentWithoutARoleFailsOnceAndPlacesNoOrder() throws Exception {
        startGame();
        device.command("login 7");
        await("lua[7] success|");
        device.command("chongzhi 13 u1 \"\" p1 60 x gold acc o3 http://back");
        await("lua[13] fail");
        device.settle();
        // Splitting at lua[13] gives two parts for one answer and would give three for two.
        assertEquals(output(), 2, output().split("lua\\[13]").length);
        // memo=o3 never reaching the server shows that no order was placed.
        assertFalse(output(), output().contains("memo=o3"));
    }

    @Test
    public void aRefusedCpOrderFails() throws Exception {
        // Set on the app's meta-data before startGame. The finally block turns it off so other
        // tests run as non-CP.
        DHMetaDataUtils.putBoolean(RuntimeEnvironment.getApplication(), "isCP", true);
        try {
            startGame();
            device.command("login 7");
            await("lua[7] success|");
            // the CP order names no product, so the order server refuses it with a message
            device.command("chongzhi 14 u1 r1 p1 60 x gold acc o4 http://back");
            await("lua[14] fail");
        } finally {
            DHMetaDataUtils.putBoolean(RuntimeEnvironment.getApplication(), "isCP", false);
        }
    }

    @Test
    public void theProductQueryAnswersOnce() throws Exception {
        startGame();
        device.command("findGold 10 p1 p2 p3 p4 p5 p6 p7 p8 p9 p10");
        await("lua[10] fail");
        device.settle();
        // Two parts mean exactly one answer, as for the role check above.
        assertEquals(2, output().split("lua\\[10]").length);
    }
}
