/*
 * Sends the game's httpRequest event through exec to the echo endpoint, with event_key set to get,
 * postForm or postJson, and reads back the echoed request. send checks that the first answer
 * starts with 125,0, and parses the rest as the echo's JSON. The tests check the method for each
 * kind, the level parameter, and that a GET value containing spaces, & and = arrives whole.
 */
package com.dh.tools;

import static org.junit.Assert.assertTrue;

import com.dh.DeviceTestBase;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/**
 * The game's own requests through the tools (event httpRequest): their body comes back as 125.
 */
public class HttpRequestTest extends DeviceTestBase {

    private JSONObject send(String kind, String role) throws Exception {
        String request = new JSONObject().put("url", "http://127.0.0.1:18080/echo")
                .put("paramJsonObject", new JSONObject().put("role", role).put("level", 10)).toString();
        List<String> answers = exec(new JSONObject().put("plugin_type", "tools").put("unionsdk_type", "platform")
                .put("event_type", "httpRequest").put("event_key", kind).put("jsonstring", request).toString());
        awaitAnswers(answers, 1);
        assertTrue(answers.get(0), answers.get(0).startsWith("125,0,"));
        // Skips the six characters of the "125," and "0," prefix to leave the echoed JSON.
        return new JSONObject(answers.get(0).substring(6));
    }

    @Test
    public void getFormAndJsonRequestsReachTheServerAndAnswer125() throws Exception {
        startGame();
        for (String kind : new String[]{"get", "postForm", "postJson"}) {
            JSONObject body = send(kind, "r1");
            assertTrue(kind + " " + body, body.getString("method").equals(kind.equals("get") ? "GET" : "POST")
                    && body.getJSONObject("params").getString("level").equals("10"));
        }
    }

    @Test
    public void aGetValueWithSpacesAndSeparatorsArrivesWhole() throws Exception {
        startGame();
        // Unless the value is encoded, the & and = would split it into extra parameters and
        // overwrite level with 99.
        JSONObject params = send("get", "r 1&level=99=x 角色").getJSONObject("params");
        assertTrue(params.toString(), params.getString("role").equals("r 1&level=99=x 角色") && params.getString("level").equals("10"));
    }
}
