package com.dh.platform;

import com.dh.DeviceTestBase;

import org.junit.Test;

/**
 * The game's role and statistics reports, as they reach the log server.
 */
public class ReportTest extends DeviceTestBase {

    @Test
    public void roleInfoAndStatisticsArePosted() throws Exception {
        startGame();
        device.command("submitLoginInfo loginSuccess r1 hero 609 zone1 10 0 \"\" 0 1 guild 100");
        request("POST /log", "SDK_CLIENT_GAME_INFO", "\"role_id\":\"r1\"");
        // LOGIN_GAME starts the game heartbeat on the track server
        request("POST /track/", "\"log_type\":\"ttl\"", "\"role_id\":\"r1\"");
        request("POST /log", "450000::GAME_CLIENT_LOGIN_SUCCESS");

        device.command("submitStatistics 900001::GAME_CLIENT_TEST fail boom");
        request("POST /log", "900001::GAME_CLIENT_TEST", "\"log_level\":\"e\"");
    }
}
