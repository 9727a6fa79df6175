package com.dh.log;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertFalse;

import com.dh.DeviceTestBase;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/**
 * The game's tracking events (submitLoginInfo, DHTrackAgent, the "101" DHGameHandler) as they reach
 * the track URL; an upload that fails is kept in track.log and resent at the next start.
 */
public class TrackTest extends DeviceTestBase {

    @Test
    public void gameEventsArePostedAndARefusedOneIsKeptForTheNextStart() throws Exception {
        File saved = new File(logHandler("101").getLocalFilePath());
        // what a refused upload of the last run left
        Files.write(saved.toPath(), "[{\"log_type\":\"create_char\",\"role_id\":\"r0\"}]\n".getBytes(UTF_8));
        startGame();
        request("POST /track/", "\"role_id\":\"r0\"");

        device.command("submitLoginInfo createRole r1 hero 609 zone1 10 0 \"\" 0 1 guild 100");
        request("POST /track/", "\"log_type\":\"create_char\"", "\"role_id\":\"r1\"");
        device.command("submitLoginInfo onChargeSuccess r1 hero 609 zone1 10 0 o1 60 1 guild 100");
        request("POST /track/", "\"log_type\":\"pay_client\"", "\"role_id\":\"r1\"");
        DHTrackAgent.getInstance().pay("{\"order_id\":\"o1\"}");
        request("POST /track/", "\"log_type\":\"pay\"", "\"pay_cnt_all\":\"1\"");

        server().stop();
        device.command("submitLoginInfo loginSuccess r1 hero 609 zone1 10 0 \"\" 0 1 guild 100");
        awaitFile(saved, "\"log_type\":\"login\"");
        // the one resent at start is there no more
        assertFalse(new String(Files.readAllBytes(saved.toPath()), UTF_8).contains("\"role_id\":\"r0\""));
    }
}
