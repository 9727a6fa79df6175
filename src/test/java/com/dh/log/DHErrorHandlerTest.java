/*
 * Tests the "401" error log path against an HttpServer on loopback port 18080, which all tests in
 * the class share. Its /log handler unzips each body and queues it behind its Content-Encoding
 * header, and the static answer sets the status of every later reply. next drains the queue until
 * a post holding the event turns up, skipping others. The tests cover the posted format, a crash
 * on another thread, and 500 replies, after which a record is posted four times and then saved to
 * dhlog.log.
 */
package com.dh.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dh.log.base.util.DHLogJson;
import com.dh.log.base.info.DHBaseHandler;
import com.dh.log.error.DHErrorHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class DHErrorHandlerTest {

    private static HttpServer server;
    private static final LinkedBlockingQueue<String> posts = new LinkedBlockingQueue<>();
    /**
     * volatile because the server's handler thread reads it while a test thread changes it.
     */
    private static volatile int answer = 200;

    @BeforeClass
    public static void startServer() throws Exception {
        // the log host that assets/dh_config.json names (logUrl)
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18080), 0);
        server.createContext("/log", exchange -> {
            String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
            // GZIPInputStream throws on a body that is not gzip, so any queued post was gzipped.
            byte[] body = new GZIPInputStream(exchange.getRequestBody()).readAllBytes();
            posts.add(encoding + " " + new String(body, StandardCharsets.UTF_8));
            // -1 sends the status with no response body.
            exchange.sendResponseHeaders(answer, -1);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** the next post of the event (a resent record of another test may come first) */
    private static String next(String event) throws InterruptedException {
        String post;
        do {
            // poll gives null after 30 seconds, which ends the loop and becomes the return value.
            post = posts.poll(30, TimeUnit.SECONDS);
        } while (post != null && !post.contains(event));
        return post;
    }

    /** the "401" handler that DHPlatform registered at start */
    private static DHErrorHandler handler() {
        // The handler is found by its class, not by its tag.
        for (DHBaseHandler handler : DHLogManager.handlers) {
            if (handler instanceof DHErrorHandler) {
                return (DHErrorHandler) handler;
            }
        }
        throw new AssertionError("no 401 handler");
    }

    @Test
    public void errorLogIsPostedAsGzippedJsonArray() throws Exception {
        answer = 200;
        DHLogger.d("100100::SDK_CLIENT_LAUNCH", "401", DHLogJson.Json().log("game launch").toJson());

        String post = next("SDK_CLIENT_LAUNCH");
        // "gzip " is five characters, so the JSON array starts at index 5.
        assertTrue(post, post.startsWith("gzip ["));
        JSONObject record = new JSONArray(post.substring(5)).getJSONObject(0);
        assertEquals("100100::SDK_CLIENT_LAUNCH", record.getString("event_id"));
        assertEquals("d", record.getString("log_level"));
        // product_id matches the dh_appId of 1001 that ConfigBootTest reads from the manifest.
        assertEquals("1001", record.getString("product_id"));
    }

    @Test
    public void aCrashOnAnotherThreadIsPosted() throws Exception {
        answer = 200;
        // The exception goes uncaught on a new thread, and join waits for that thread to die
        // before the crash post is awaited.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("worker crash");
        });
        worker.start();
        worker.join();

        String post = next("SDK_CLIENT_CRASH");
        // Only the arrival of a crash post is checked, not its content.
        assertTrue("no crash log", post != null);
    }

    @Test
    public void aRefusedLogIsTriedFourTimesThenSavedToFile() throws Exception {
        // The file sits in the directory of the 401 handler's entity.
        File file = new File(handler().getEntity().getFileDirectory(), "dhlog.log");
        answer = 500;
        try {
            DHLogger.e("000000::SDK_CLIENT_HTTP_ERR", "401", DHLogJson.Json().log("boom").toJson());
            // Each of the four attempts is a separate post under the 500 reply.
            for (int i = 0; i < 4; i++) {
                assertTrue("attempt " + i, next("SDK_CLIENT_HTTP_ERR") != null);
            }
            // The file is polled for up to 10 seconds, because saving happens after the last
            // attempt.
            long end = System.currentTimeMillis() + 10000;
            while (!file.exists() && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            // The saved record keeps its event and the "e" level from DHLogger.e.
            assertTrue(saved, saved.contains("SDK_CLIENT_HTTP_ERR") && saved.contains("\"log_level\":\"e\""));
        } finally {
            // 200 is restored even on failure, so that later tests' posts succeed.
            answer = 200;
        }
    }
}
