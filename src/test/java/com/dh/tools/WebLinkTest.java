/*
 * Drives the tools web features after a login and checks the URLs shown in the top WebView or sent
 * as intents. Pages opened by key get an exchanged token in place of the login token, and a page
 * of another site goes to the browser. The exchanUrlGetoken event answers with the page URL plus a
 * token and the target app. jumpOtherApp sends an intent for its scheme URL.
 */
package com.dh.tools;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dh.DeviceTestBase;
import com.dh.platform.DHPlatform;
import com.game.example.Device;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/**
 * The tools' web links: pages by key, the browser, token exchange and jumps to other apps.
 */
public class WebLinkTest extends DeviceTestBase {

    /**
     * Robolectric's shadow keeps the URL last loaded into the first WebView found in the top
     * window, which is the page that window shows.
     */
    private String shownUrl() {
        return shadowOf((WebView) Device.findType(Device.topWindow(), WebView.class)).getLastLoadedUrl();
    }

    @Test
    public void pagesByKeyCarryAnExchangedTokenWhereTheirLinkAsks() throws Exception {
        startGame();
        device.command("login 7");
        await("lua[7] success|");
        String token = DHPlatform.getInstance().getSDKCfg().getLoginResult().token;

        // Opens the questionnaire page; of its arguments the test checks only that s9 comes back
        // as survey_id.
        device.command("questionnaireSurvey 8 r1 10 Hero s9 3 2");
        device.settle();
        request("action=exchangetoken", "token=" + token);
        String url = shownUrl();
        // The URL must carry a token, yet not the login token itself, which shows that the
        // exchange took place.
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/web/questionnaire.html?") && url.contains("&survey_id=s9&")
                && url.contains("&token=") && !url.contains(token));
        // a page of another site gets no bridge: it opens in the browser
        device.command("go https://other.example.org/page");
        device.settle();
        // The web view keeps its page, and a VIEW intent for the other site appears in the output
        // instead.
        assertTrue(shownUrl(), shownUrl().equals(url) && output().contains("intent android.intent.action.VIEW https://other.example.org/page"));
        device.command("back");

        device.command("execFun {\"plugin_type\":\"tools\",\"unionsdk_type\":\"platform\",\"event_type\":\"showWebviewByKey\","
                + "\"event_key\":\"serviceCenter\",\"jsonstring\":\"{}\"}");
        device.settle();
        url = shownUrl();
        // The serviceCenter link asks for no token, so no exchange adds one to its URL.
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/web/service.html?") && !url.contains("token="));
    }

    @Test
    public void linksGetTheirTokenAndAnotherAppIsStarted() throws Exception {
        startGame();
        device.command("login 7");
        await("lua[7] success|");
        List<String> answers = exec("{\"plugin_type\":\"tools\",\"unionsdk_type\":\"platform\","
                + "\"event_type\":\"exchanUrlGetoken\",\"jsonstring\":\"{\\\"url\\\":\\\"http://127.0.0.1:18080/web/news.html\\\","
                + "\\\"target_appid\\\":\\\"1002\\\"}\"}");
        awaitAnswers(answers, 1);
        assertTrue(answers.get(0), answers.get(0).startsWith("99,0,"));
        // Answers begin with "99,0," (five characters), so substring(5) leaves the JSON whose data
        // field is the URL.
        String url = new JSONObject(answers.get(0).substring(5)).getString("data");
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/web/news.html?token=") && url.endsWith("&target_appid=1002"));
        // The exchange must name target app 1002, as given in the event.
        request("action=exchangetoken", "target_appid=1002");

        device.command("execFun {\"plugin_type\":\"tools\",\"unionsdk_type\":\"platform\",\"event_type\":\"browser\","
                + "\"jsonstring\":\"{\\\"url\\\":\\\"http://127.0.0.1:18080/web/news.html\\\",\\\"target_appid\\\":\\\"1002\\\"}\"}");
        device.settle();
        assertTrue(shownUrl(), shownUrl().startsWith("http://127.0.0.1:18080/web/news.html?token="));
        device.command("back");

        device.command("execFun {\"plugin_type\":\"tools\",\"unionsdk_type\":\"platform\",\"event_type\":\"jumpOtherApp\","
                + "\"event_key\":\"weixin://dl/chat\"}");
        device.settle();
        // jumpOtherApp sends an intent with no action, shown as null in the output, for the weixin
        // scheme URL.
        assertTrue(output().contains("intent null weixin://dl/chat"));
    }
}
