package com.dh.log;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertFalse;

import com.dh.DeviceTestBase;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/**
 * The game's error log (submitStatistics with a result other than success, the "401"
 * DHErrorHandler): a post that fails is kept in dhlog.log and resent at the next start.
 */
public class ErrorLogTest extends DeviceTestBase {

    @Test
    public void aRefusedErrorLogIsKeptForTheNextStart() throws Exception {
        File saved = new File(logHandler("401").getEntity().getFileDirectory(), "dhlog.log");
        // what a refused post of the last run left
        Files.write(saved.toPath(), "[{\"event_id\":\"900000::GAME_CLIENT_LAST_RUN\",\"log_level\":\"e\"}]\n".getBytes(UTF_8));
        startGame();
        request("POST /log", "900000::GAME_CLIENT_LAST_RUN");

        server().stop();
        device.command("submitStatistics 900001::GAME_CLIENT_TEST fail boom");
        awaitFile(saved, "\"event_id\":\"900001::GAME_CLIENT_TEST\"");
        String kept = new String(Files.readAllBytes(saved.toPath()), UTF_8);
        // the one resent at start is there no more
        assertFalse(kept, kept.contains("900000::GAME_CLIENT_LAST_RUN"));
    }
}
