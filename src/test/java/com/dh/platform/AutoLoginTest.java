/*
 * Checks LoginManager's auto-login on a stored login whose token has already expired. A first
 * login stores the login, the clock moves past the token's lifetime, and a second
 * LoginManager.login refreshes the token. Each callback is recorded as
 * requestCode,resultCode,data, and awaitAnswer settles the device until one arrives. The token
 * check then runs on the newly stored login.
 */
package com.dh.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.dh.DeviceTestBase;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.platform.login.LoginManager;
import com.dh.platform.utils.DHPlatformHelper;
import com.game.example.Device;
import com.game.platform.PlatformDianhun;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * LoginManager's public calls, as a game may make them (a build with meta-data auto_login): the
 * auto-login of the stored login, whose token has expired, and the token check.
 */
public class AutoLoginTest extends DeviceTestBase {

    /**
     * Filled by the callbacks. It is cleared between the two calls so that answers.get(0) is
     * always the latest answer.
     */
    private final List<String> answers = new ArrayList<>();

    private void awaitAnswer() throws Exception {
        for (int i = 0; i < 50 && answers.isEmpty(); i++) {
            device.settle();
        }
    }

    @Test
    public void autoLoginRefreshesTheExpiredTokenShowsWhoLogsInAndTheTokenCheckHolds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A zero-second lifetime makes the first login's token expire once its second has passed.
        System.setProperty("standin.tokenSeconds", "0");
        DHMetaDataUtils.putBoolean(app, "auto_login", true);
        startGame();
        device.command("login 7");
        await("lua[7] success|");
        String oldToken = new JSONObject(DHPlatformHelper.getLastLoginInfo(app)).getString("token");
        Thread.sleep(1100); // the token's second has passed

        Activity game = PlatformDianhun.getGameActivity();
        LoginManager.login(game, "", (requestCode, resultCode, data) -> answers.add(requestCode + "," + resultCode + "," + data));
        // the dialog shows for 2 s of the app's time: it is looked at with the clock held
        for (int i = 0; i < 500 && Device.find(Device.topWindow(), "dh_signin_name") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("正在以 星游 账号登录…", ((TextView) Device.find(Device.topWindow(), "dh_signin_name")).getText().toString());
        // No callback has come yet: the answer follows the dialog and arrives only once
        // awaitAnswer settles the device.
        assertTrue(answers.isEmpty());
        awaitAnswer();
        // The server must have received a refreshtoken request that carries the expired token.
        request("action=refreshtoken", "token=" + oldToken);
        String newToken = new JSONObject(DHPlatformHelper.getLastLoginInfo(app)).getString("token");
        assertNotEquals(oldToken, newToken);
        // Result 1,0 with the new token in the data shows the refreshed login was handed back to
        // the game.
        assertTrue(answers.toString(), answers.get(0).startsWith("1,0,") && answers.get(0).contains(newToken));

        answers.clear();
        LoginManager.verifyLoginToken(game, DHPlatformHelper.getLastLoginInfo(app),
                (requestCode, resultCode, data) -> answers.add(requestCode + "," + resultCode + "," + data));
        awaitAnswer();
        request("action=valitoken", "token=" + newToken);
        assertTrue(answers.toString(), answers.get(0).startsWith("1,0,"));
    }
}
