package com.dh.traceping;

import static org.junit.Assert.assertTrue;

import com.dh.DeviceTestBase;
import com.dh.framework.manager.CacheManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The network diagnosis asked by the game (exec from Lua, tools event mtr, mtrTrack configured):
 * after consent, HTTP checks, a trace and pings to the host, reported to the log server.
 */
public class DiagnosisTest extends DeviceTestBase {

    private static final Pattern MTR_LOG = Pattern.compile("\"log\":\"([^\"]+)\"[^}]*\"event_id\":\"000000::SDK_CLIENT_MTR\"");

    /** Diagnoses the host from Lua, agrees to it, and returns the report that reaches /log. */
    private String diagnose(String host) throws Exception {
        device.command("exec mtr 592187547 " + host);
        device.settle();
        device.command("click 确定");
        for (int i = 0; i < 50; i++) {
            for (String request : server().requests()) {
                Matcher log = MTR_LOG.matcher(request);
                if (request.startsWith("POST /log ") && log.find()) {
                    String report = new String(Base64.getDecoder().decode(log.group(1).replace("\\n", "").replace("\\/", "/")), "UTF-8");
                    if (report.contains("|检测Url|" + host + "|")) {
                        return report;
                    }
                }
            }
            device.settle();
        }
        throw new AssertionError("no diagnosis report of " + host);
    }

    @Test
    public void aDiagnosisReportsTheRouteAfterAnUnknownHostEndedItsRun() throws Exception {
        startGame();
        CacheManager.put("mtrTrack", "{\"open\":1}");
        Tools.getSingleton().setTraceTime(2);

        diagnose("no-such-host.invalid");
        // The resolver adds its reason (": Name or service not known") unless the failed lookup was cached.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.msg != null && item.msg.matches(
                "TraceFinishedEvent: java.net.UnknownHostException: no-such-host.invalid(: .*)? , isSuccessful: false")));

        String report = diagnose("127.0.0.1");
        assertTrue(report, report.contains("路由信息"));
        // loopback loses nothing: as many sent as received, 0 % lost
        assertTrue(report, Pattern.compile("\n1\\|127\\.0\\.0\\.1\\|(\\d+)/\\1\\|0\\|").matcher(report).find());
    }

    @Test
    public void aDiagnosisWithNoPingTimeStillReports() throws Exception {
        startGame();
        CacheManager.put("mtrTrack", "{\"open\":1}");
        Tools.getSingleton().setTraceTime(0);

        String report = diagnose("127.0.0.1");
        assertTrue(report, report.contains("\n1|127.0.0.1|"));
    }
}
