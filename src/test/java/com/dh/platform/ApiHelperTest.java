/*
 * Drives each account call of APIHelper against the local account server and checks the JSON it
 * hands back through a DHHttpCallBack. Every call gets its own Answer, which the callback fills;
 * await then runs the device until that answer is set and parses it. The first test chains the
 * calls: the signin's accountid and token feed refreshToken, and the refreshed token feeds
 * tokenCheck, so the steps must run in this order. The second test repeats the channel loginCheck
 * with meta.dh_regCode set to a numeric value.
 */
package com.dh.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.dh.DeviceTestBase;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.server.utils.APIHelper;
import com.game.platform.PlatformDianhun;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The account server's calls of APIHelper, each answered by the stand-in account server.
 */
public class ApiHelperTest extends DeviceTestBase {

    /**
     * Holds the single answer of one request. A failure is stored as text, so body is no longer
     * null and await stops waiting, but parsing that text as JSON then throws.
     */
    private static class Answer extends DHHttpCallBack<String> {
        /**
         * The field is volatile because the callback may write it on another thread than the one
         * that polls it in await.
         */
        volatile String body;

        @Override
        public void onSuccess(String data) {
            body = data;
        }

        @Override
        public void onFailure(Throwable t, int code, String msg) {
            body = "failure " + code + " " + msg;
        }
    }

    private JSONObject await(Answer answer) throws Exception {
        // Gives up after 50 settles. If no answer came, body is still null and building the
        // JSONObject from it throws.
        for (int i = 0; i < 50 && answer.body == null; i++) {
            device.settle();
        }
        return new JSONObject(answer.body);
    }

    @Test
    public void accountCallsReachTheAccountServerAndHandItsAnswerBack() throws Exception {
        startGame();
        Activity game = PlatformDianhun.getGameActivity();
        APIHelper api = APIHelper.getInstance();

        Answer guest = new Answer();
        api.quickSignin(game, guest);
        JSONObject guestLogin = await(guest);
        assertEquals(1, guestLogin.getInt("result"));
        assertEquals("LoginType_Quick_Visitor", guestLogin.getString("logintype"));

        // the password travels RSA-encrypted under the server's key
        Answer signup = new Answer();
        api.signup(game, "alice", "secret1", signup);
        assertEquals(1, await(signup).getInt("result"));
        Answer signin = new Answer();
        api.signin(game, "alice", "secret1", signin);
        JSONObject account = await(signin);
        assertEquals("alice", account.getString("account"));
        Answer wrong = new Answer();
        api.signin(game, "alice", "secret2", wrong);
        assertNotEquals(1, await(wrong).getInt("result"));

        Answer refresh = new Answer();
        api.refreshToken(game, account.getString("accountid"), account.getString("token"), "1", refresh);
        // The refreshed token sits under data, not at the top level like the fields of the other
        // answers.
        JSONObject refreshed = await(refresh).getJSONObject("data");
        assertNotEquals(account.getString("token"), refreshed.getString("token"));

        Answer check = new Answer();
        api.tokenCheck(game, new JSONObject().put("action", "checktoken").put("userid", account.getString("accountid"))
                .put("token", refreshed.getString("token")).toString(), check);
        assertEquals(1, await(check).getInt("result"));

        Answer channel = new Answer();
        api.loginCheck(game, -1, "{\"mem_id\":\"m7\"}", "", channel);
        JSONObject channelLogin = await(channel);
        assertEquals(1, channelLogin.getInt("result"));
    }

    @Test
    public void aLoginIsCheckedWhenTheManifestHoldsTheInviteCodeAsANumber() throws Exception {
        // Set before startGame so the start reads it. The finally block clears it so later tests
        // in the same JVM start without it.
        System.setProperty("meta.dh_regCode", "1001");
        try {
            startGame();
            Answer channel = new Answer();
            APIHelper.getInstance().loginCheck(PlatformDianhun.getGameActivity(), -1, "{\"mem_id\":\"m7\"}", "", channel);
            assertEquals(1, await(channel).getInt("result"));
        } finally {
            System.clearProperty("meta.dh_regCode");
        }
    }
}
