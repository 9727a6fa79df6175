/*
 * Stores an order in TransDataDatabase before the game starts, as an earlier run would leave it.
 * It then checks that init succeeds and that the order is sent to the order server. The database
 * being empty afterwards shows the stored order was removed after it was resent.
 */
package com.dh.platform;

import static org.junit.Assert.assertTrue;

import com.dh.DeviceTestBase;
import com.dh.platform.entities.DHTransData;
import com.dh.platform.utils.TransDataDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's init through the dianhun channel, and the order that an earlier run left unsent.
 */
public class InitTest extends DeviceTestBase {

    @Test
    public void initAnswersOkAndResendsAStoredOrder() throws Exception {
        TransDataDatabase orders = TransDataDatabase.getInstance(RuntimeEnvironment.getApplication());
        DHTransData lost = new DHTransData();
        lost.setUserid("u1");
        lost.setRoleid("r1");
        lost.setProid("p9");
        lost.setProname("lost gold");
        lost.setPrice("6");
        lost.setPayurl("http://127.0.0.1:18080/pay/GetOrder.ashx");
        lost.setSdkClientOrder("lost-order-1");
        // The order must be in the database before startGame, because init picks it up.
        assertTrue(orders.saveTransData(lost) > 0);

        startGame();
        assertTrue(logged("=====Dianhun Init success."));
        request("/pay/GetOrder.ashx", "sdkclientorder=lost-order-1", "proname=lost gold");
        // Settles at most 50 times, stopping early once the stored order is gone.
        for (int i = 0; i < 50 && !orders.getAllTransData().isEmpty(); i++) {
            device.settle();
        }
        assertTrue(orders.getAllTransData().isEmpty());
    }
}
