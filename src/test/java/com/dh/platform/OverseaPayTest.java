package com.dh.platform;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dh.DeviceTestBase;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHMetaDataUtils;
import com.game.example.Device;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Overseas pay (a build with meta-data dh_mode 0 and the "api" setting naming otherpay for pay):
 * the pay types from the pay server, their list, a web type's page, whose end decides.
 */
public class OverseaPayTest extends DeviceTestBase {

    private String uid;

    private void startOverseas() throws Exception {
        DHMetaDataUtils.putInt(RuntimeEnvironment.getApplication(), "dh_mode", 0);
        CacheManager.put("api", "{\"pay\":\"com.dh.platform.channel.otherpay.DHPlatform2otherpay\"}");
        startGame();
        device.command("login 7");
        await("lua[7] success|");
        uid = DHPlatform.getInstance().getSDKCfg().getLoginResult().accountid;
    }

    /** Runs the app until the top window shows the view (the pay types come from the server). */
    private void awaitView(String name) throws Exception {
        for (int i = 0; i < 50 && Device.find(Device.topWindow(), name) == null; i++) {
            device.settle();
        }
    }

    private String shownUrl() {
        return shadowOf((WebView) Device.findType(Device.topWindow(), WebView.class)).getLastLoadedUrl();
    }

    @Test
    public void aWebTypeFromTheListOpensItsPageWhoseEndDecides() throws Exception {
        startOverseas();
        device.command("chongzhi 11 " + uid + " r1 p1 60 x gold acc o1 http://back");
        request("/app_pay/OverseaPayAction.ashx", "op=getpaytype", "userId=" + uid, "roleId=r1", "proId=p1");
        awaitView("E-wallet");
        device.command("click E-wallet");
        device.settle();
        String url = shownUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/app_pay/Billing.aspx?type=wallet&token=")
                && url.contains("&userId=" + uid + "&") && url.contains("&price=60&"));

        // the billing page, as the WebView shows it: its way out ends unpaid
        String page;
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), "UTF-8");
        }
        Matcher end = Pattern.compile("id=\"end\" href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, end.find());
        device.command("go " + new URL(new URL(url), end.group(1).replace("&amp;", "&")));
        await("lua[11] fail");

        // a paid end, which only a test makes
        device.command("chongzhi 12 " + uid + " r1 p1 60 x gold acc o2 http://back");
        awaitView("Card");
        device.command("click Card");
        device.settle();
        device.command("go http://127.0.0.1:18080/app_pay/GamePayCallback.aspx?type=card&status=success");
        await("lua[12] success");
    }

    @Test
    public void closingThePayPageFails() throws Exception {
        startOverseas();
        device.command("chongzhi 11 " + uid + " r1 p1 60 x gold acc o1 http://back");
        awaitView("Card");
        device.command("click Card");
        device.settle();
        device.command("click dh_web_close");
        await("lua[11] fail");
    }

    @Test
    public void aPaymentWithoutARoleFails() throws Exception {
        startOverseas();
        device.command("chongzhi 11 " + uid + " \"\" p1 60 x gold acc o1 http://back");
        await("lua[11] fail");
    }
}
