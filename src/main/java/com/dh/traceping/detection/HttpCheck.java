package com.dh.traceping.detection;

import com.dh.framework.utils.DhHttpDns;
import com.dh.logsdk.log.Log;
import com.dh.traceping.eventbus.BusProvider;
import com.dh.traceping.eventbus.HttpCheckChangeEvent;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Checks that a URL can be reached with one HTTP GET and stores the result in the data pool.
 */
public class HttpCheck {

    private static final int TIMEOUT_MS = 10000;

    /**
     * Numbers the checks, so checks of the same URL get their own keys in the pool.
     */
    private static final AtomicLong SEQUENCE = new AtomicLong();

    /**
     * Blocks until the GET has finished, so it must run off the main thread. A 2xx or 3xx answer
     * counts as success and records the time taken (at least 1 ms); any other answer, or none,
     * records a time of 0 with the code (-1 when no answer came). Posts an HttpCheckChangeEvent
     * either way.
     */
    public void check(String url) {
        int code = -1;
        long time = 0;
        String dns = "";
        HttpURLConnection connection = null;
        try {
            URL target = new URL(url);
            try {
                dns = InetAddress.getByName(target.getHost()).getHostAddress();
            } catch (Exception e) {
                Log.e("HttpCheck dns failed: " + e.getMessage());
            }
            long start = System.nanoTime();
            connection = (HttpURLConnection) target.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            code = connection.getResponseCode();
            long elapsed = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
            if (code >= 200 && code < 400) {
                time = Math.max(1, elapsed);
            }
        } catch (Exception e) {
            Log.e("HttpCheck failed: " + url + " " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        Log.d("HttpCheck " + url + " code:" + code + " time:" + time + " dns:" + dns);

        NetworkTraceBean bean = new NetworkTraceBean(url, code, time, dns, DhHttpDns.initAliDns);
        IDataPoolHandleImpl.getInstance().getNetworkTraceMap().put(url + "#" + SEQUENCE.incrementAndGet(), bean);
        BusProvider.getInstance().post(new HttpCheckChangeEvent());
    }
}
