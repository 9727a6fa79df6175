package com.dh.channel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dh.DHSDKHelper;
import com.dh.DeviceTestBase;
import com.game.example.TuijinzheBuild;
import com.game.platform.PlatformDianhun;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The example game built for the tuijinzhe channel (its manifest names that channel and its
 * Application): sign-in through the HuoUnion stand-in, verified by the login check; an order
 * left unpaid; exit through the channel's exit dialog.
 */
@Config(application = TuijinzheBuild.class)
public class TuijinzheTest extends DeviceTestBase {

    @Test
    public void loginIsVerifiedAnOrderIsLeftUnpaidAndExitAsks() throws Exception {
        startGame();

        device.command("login 7");
        await("lua[7] success|");
        assertTrue(output(), output().contains("|LoginType_Common|"));
        request("/huounion/login");
        request("/Wbsrv/AjaxLoginCheck.ashx", "mem_id", "user_token");

        device.command("chongzhi 11 u1 r1 p1 60 x gold acc o1 http://back");
        await("lua[11] fail");
        request("/pay/GetOrder.ashx", "proid=p1", "price=60");

        Activity game = PlatformDianhun.getGameActivity();
        device.command("exitGame 3");
        device.settle();
        device.command("click 取消");
        device.settle();
        assertFalse(game.isFinishing());
        final List<String> answers = new ArrayList<>();
        DHSDKHelper.getInstance().exit(game, (requestCode, resultCode, data) -> answers.add(requestCode + "," + resultCode));
        device.settle();
        device.command("click 退出");
        device.settle();
        assertTrue(answers.toString(), answers.contains("3,0"));
    }
}
