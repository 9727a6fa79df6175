/*
 * Tests DHHttpUtils against a JDK HttpServer that each test starts on a free loopback port. The
 * server records each request's method, raw query and body, and answers 404 for /missing, 500 for
 * /flaky and 200 for any other path, always with "answer " plus the body. Result turns the
 * asynchronous callback into a blocking wait. The tests cover GET query building and POST bodies,
 * retries after a refused connection or a 500, the switch to a spare host named in CacheManager,
 * no retry on 404, and failure code 0 for a malformed URL.
 */
package com.dh.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHHttpUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DHHttpUtilsTest {

    private HttpServer server;
    private String base;
    /** method, query and body of each request */
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The body is read in full before the response, and it is echoed back in the answer.
            in.transferTo(body);
            String path = exchange.getRequestURI().getPath();
            // A request with no query string records its raw query as "null".
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " " + body);
            // The status depends only on the path: /missing gives 404, /flaky gives 500, and every
            // other path gives 200.
            int code = path.equals("/missing") ? 404 : path.equals("/flaky") ? 500 : 200;
            byte[] answer = ("answer " + body).getBytes(StandardCharsets.UTF_8);
            // The byte length of the answer is sent as its fixed content length.
            exchange.sendResponseHeaders(code, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static class Result extends DHHttpCallBack<String> {
        /**
         * A count of one lets whichever callback comes first release await.
         */
        final CountDownLatch done = new CountDownLatch(1);
        volatile String success;
        /**
         * MIN_VALUE tells "no failure yet" apart from a failure with code 0, which a malformed URL
         * gives.
         */
        volatile int failureCode = Integer.MIN_VALUE;

        @Override
        public void onSuccess(String data) {
            success = data;
            done.countDown();
        }

        @Override
        public void onFailure(Throwable t, int code, String msg) {
            failureCode = code;
            done.countDown();
        }

        Result await() throws InterruptedException {
            // If neither callback comes within 30 seconds, the test fails with "no answer".
            assertTrue("no answer", done.await(30, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void getAndPostDeliverTheBody() throws Exception {
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("uid", "42");
        Result get = new Result();
        DHHttpUtils.get(RuntimeEnvironment.getApplication(), base + "/q", params, get);
        // A GET has no body, so the echo is just "answer ".
        assertEquals("answer ", get.await().success);
        // The query carries the two version parameters ahead of uid, so DHHttpUtils adds them to
        // every GET.
        assertTrue(requests.get(0), requests.get(0).contains("GET dhunion_version=2.64&dhfre_version=1.8.7.2&uid=42"));

        Result post = new Result();
        DHHttpUtils.post(RuntimeEnvironment.getApplication(), base + "/p", params, post);
        // The POST sends its params as a form body, so "uid=42" comes back in the echo.
        assertEquals("answer uid=42", post.await().success);
    }

    @Test
    public void refusedConnectionFailsAfterRetries() throws Exception {
        int deadPort;
        // The socket closes at the end of the block, leaving a port with nothing listening, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            deadPort = socket.getLocalPort();
        }
        Result result = new Result();
        DHHttpUtils.get(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + deadPort + "/q", null, result);
        assertEquals(1, result.await().failureCode);
    }

    @Test
    public void serverErrorIsRetriedOnceThenFails() throws Exception {
        Result result = new Result();
        DHHttpUtils.post(RuntimeEnvironment.getApplication(), base + "/flaky", null, result);
        // A 500 ends in failure code 1, after the server has seen the request twice.
        assertEquals(1, result.await().failureCode);
        // the same url twice: retry 1, then retry 0 with no spare host
        assertEquals(2, requests.size());
    }

    @Test
    public void aRefusedHostSwitchesToItsSpareHost() throws Exception {
        // the server listens on 127.0.0.1 only, so 127.0.0.2 refuses
        CacheManager.put("sparehosts", "{\"127.0.0.2\":\"127.0.0.1\"}");
        // The finally block clears sparehosts, because CacheManager also writes it to preferences
        // and a later test could otherwise inherit the mapping.
        try {
            Result result = new Result();
            DHHttpUtils.get(RuntimeEnvironment.getApplication(), "http://127.0.0.2:" + server.getAddress().getPort() + "/q", null, result);
            assertEquals("answer ", result.await().success);
            assertEquals(1, requests.size());
        } finally {
            CacheManager.put("sparehosts", "");
        }
    }

    @Test
    public void notFoundIsNotRetriedAndBadUrlFailsAtOnce() throws Exception {
        Result missing = new Result();
        DHHttpUtils.get(RuntimeEnvironment.getApplication(), base + "/missing", null, missing);
        assertEquals(1, missing.await().failureCode);
        // A single request shows a 404 is not retried.
        assertEquals(1, requests.size());

        Result bad = new Result();
        DHHttpUtils.get(RuntimeEnvironment.getApplication(), "not a url", null, bad);
        // A malformed URL fails with code 0 and sends nothing, unlike the code 1 of a failed
        // request.
        assertEquals(0, bad.await().failureCode);
    }
}
