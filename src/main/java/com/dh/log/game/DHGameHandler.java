/*
 * Collects game event logs and network quality measurements and posts them as JSON to configured
 * server addresses. setEntity reads the report address and the optional ping, DNS, download and
 * test-mode settings from the entity's config. log hands each accepted event to an executor. There
 * postLog adds cached account data, timing and pay counters, filters fields by event type, and
 * sends the event through syncPost, which retries and then falls back to a local file. The first
 * accepted event also starts a once-a-minute loop that, only when a ping list is configured,
 * drives the DNS and download checks and pings each address, building dash-joined per-round values
 * and posting them when their interval or round count is reached. Account fields, the loop
 * counters and the measurement items are shared between the event path and the loop.
 */
package com.dh.log.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.dh.log.DHExecutorManager;
import com.dh.log.DHLogger;
import com.dh.log.base.info.DHBaseHandler;
import com.dh.log.base.info.DHInitEntity;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.log.base.util.DHLogJson;
import com.dh.log.base.util.DHUtils;
import com.dh.framework.utils.Reflection;
import com.dh.log.callback.DHHttpCallBack;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DHGameHandler extends DHBaseHandler {
    
    public class GameType {
        /**
         * Returned by tag() to identify this handler.
         */
        public static final String GAME_SERVER = "101";
    }

    // ping服务器配置
    public class Ping {
        /**
         * Addresses pinged on each loop run; startFpsLoop schedules the loop only when this list
         * is non-empty, so it also decides whether the DNS and download checks ever run.
         */
        public List<PingItem>   iplist;
        /**
         * Kept as text and parsed with Integer.parseInt on every loop run, so it must hold a
         * decimal integer; it is the number of one-minute runs between ping reports.
         */
        public String           time_interval = "0";
    }

    public class PingItem {
        public String   ip;
        public String   alias;
        /**
         * Average round-trip times, one per loop run, joined with "-"; "0" marks a run with no
         * ping binary, a skipped address or an I/O error, and a non-empty value is cleared after
         * each report.
         */
        public String   pingValue;
    }

    public class DNS {
        public List<DNSItem>    dns_list;
        public int              time_interval = 0;              // 当作分钟来算
        /**
         * Measurement rounds left; each round decrements it, and the single DNS report is posted
         * when it reaches 0.
         */
        public int              count = 0;
    }

    public class DNSItem {
        public String host;
        /**
         * Resolved addresses for each round, each in Arrays.toString form, joined with "-".
         */
        public String value;
        /**
         * Lookup durations in milliseconds for each round, joined with "-".
         */
        public String time;
    }

    public class Download {
        public List<DownloadItem>   download_list;
        public int                  time_interval = 0;              // 当作分钟来算
        /**
         * Rounds left before the single download report, counted down as in the DNS check.
         */
        public int                  count = 0;
    }

    public class DownloadItem {
        public String url;
        /**
         * Download durations in milliseconds for each round, joined with "-"; a failed round adds
         * "0".
         */
        public String time;
    }

    /**
     * These three are loaded from config in setEntity and stay null when the config lacks the
     * entry, which turns the matching check off.
     */
    private Ping ping;
    private DNS dnsCheck;
    private Download downloadCheck;
    /**
     * Set by the first accepted event so that startFpsLoop schedules the loop once per handler;
     * volatile makes the write visible to other threads calling log.
     */
    private volatile boolean isBegin = false;
    /**
     * The local-file resend happens at most once per handler instance, during the first postLog
     * call.
     */
    boolean isPostLocalLog = false;
    // 玩家的账号渠道信息
    private String account_id = "";
    /**
     * Cached from the latest event carrying account_id and copied into events and check reports
     * that lack it.
     */
    private String account_type = "";
    private String account_name = "";
    // 上报地址
    private String url = "";
    // 测试模式
    private boolean testMode = false;
    // 动态地址
    private String dynamicUrl = "";
    // 上次上报时间
    private long start_time = 0;
    
    /**
     * Loop runs since the last download round; compared with Download.time_interval.
     */
    int downloadConut = 0;
    
    /**
     * Loop runs since the last DNS round; compared with DNS.time_interval.
     */
    int dnsCount = 0;
    
    // dns 检测方法
    private void dnsHost() {
        // Called on each loop run, so dnsCount counts loop runs; nothing happens unless the config
        // had a dns_check entry.
        if(dnsCheck != null) {
            dnsCount++;
            // A round runs only when the counter equals time_interval exactly and rounds remain.
            // Example: time_interval 2 and count 3 resolve every host on the 2nd, 4th and 6th runs
            // and then post once; afterwards count stays 0 and no further rounds run.
            if(dnsCount == dnsCheck.time_interval && dnsCheck.count > 0 && dnsCheck.dns_list != null && dnsCheck.dns_list.size() > 0) {
                for(DNSItem item : dnsCheck.dns_list) {
                    // The measured time spans only the DHUtils.hostDns call for this host.
                    long startMs = System.currentTimeMillis();
                    String[] ret = DHUtils.hostDns(item.host);
                    long endMs = System.currentTimeMillis();
                    // The first round sets the value and later rounds append with "-", so after
                    // two rounds it reads like "[a]-[a]".
                    if(TextUtils.isEmpty(item.value)) {
                        item.value = Arrays.toString(ret);
                    }else {
                        item.value += "-" + Arrays.toString(ret);
                    }
                    if(TextUtils.isEmpty(item.time)) {
                        item.time = String.valueOf(endMs-startMs);
                    }else {
                        item.time += "-" + String.valueOf(endMs-startMs);
                    }
                    DHLogger.d("startFpsLoop host " + item.value);
                }
                // Resetting the counter makes the next round wait another time_interval runs.
                dnsCheck.count--;
                dnsCount = 0;
                // The report is built only after the last round, so it holds every round's values.
                if(dnsCheck.count == 0){
                    
                    // 拼装日志
                    final String base = entity.getBaseJson();
                    JSONArray array = new JSONArray();
                    JSONObject json = null;
                    for(DNSItem item : dnsCheck.dns_list) {
                        try {
                            json = new JSONObject(base);
                            json.put("log_type", "comm_delay");
                            json.put("account_id", account_id);
                            json.put("account_name", account_name);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            DHLogger.d("dns host " + item.host+" "+item.value);
                            json.put("host", item.host);
                            json.put("host_ip", item.value);
                            json.put("nslookup_delay", item.time);
                            array.put(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    // A second, smaller array with only the measurement fields goes to the local
                    // debug log, while the full rows are posted.
                    JSONArray array3 = new JSONArray();
                    for(DNSItem item : dnsCheck.dns_list) {
        
                        JSONObject json3 = new JSONObject();
                        try {
                            json3.put("host", item.host);
                            json3.put("host_ip", item.value);
                            json3.put("nslookup_delay", item.time);
                            array3.put(json3);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    DHLogger.d("000000::SDK_CLIENT_UPS_DNS", "401", DHLogJson.Json().log(array3.toString()).toJson());
                    final String data = array.toString();
                    // Posted once to the dns_check/ path under the config url; the callback only
                    // logs, so a failed post is neither retried nor stored.
                    DHUtils.syncPost((Context) entity.getContext(), dynamicUrl + "dns_check/", data, new DHHttpCallBack<String>() {

                        @Override
                        public void onFailure(Throwable e, int errorNo, String strMsg) {
                            DHLogger.d("DHGameHandler post fail "+dynamicUrl + "dns_check/ " + data);
                        }

                        @Override
                        public void onSuccess(String t) {
                            DHLogger.d("DHGameHandler post success "+dynamicUrl + "dns_check/ " + data);
                        }
                    });
                }
            }
        }
    }
    
    // 下载检测方法
    private void download() {
        // Same counting scheme as dnsHost: a round every time_interval loop runs until count
        // rounds are done, then one report.
        if(downloadCheck != null) {
            downloadConut++;
            if(downloadCheck.time_interval == downloadConut && downloadCheck.count > 0 && downloadCheck.download_list != null && downloadCheck.download_list.size() > 0) {
                
                for(DownloadItem item : downloadCheck.download_list) {
                    try {
                        // A malformed URL skips the transfer, and the outer catch records "0" for
                        // this round.
                        URL downloadUrl = new URL(item.url);
                        BufferedInputStream bis = null;
                        BufferedOutputStream bos = null;
                        
                        DHLogger.d("startFpsLoop download start "+item.url);
                        
                        try {
                            // 网络连接起始时间
                            long startMs = System.currentTimeMillis();
                            // HTTPS
                            if (item.url.startsWith("https")) {
                                // The cast to HttpsURLConnection depends on the https prefix check
                                // above; the timer started before openConnection covers
                                // connecting, headers and the full body read.
                                HttpsURLConnection httpsConn = (HttpsURLConnection) downloadUrl.openConnection();
                                // 设置请求方式
                                httpsConn.setRequestMethod("GET");
                                // 设置请求类型
                                httpsConn.setRequestProperty("Content-Type", "application/octet-stream");
    
                                // 获取文件流
                                httpsConn.setDoInput(true);
                                httpsConn.setRequestProperty("Connection", "Keep-Alive");
    
                                bis = new BufferedInputStream(httpsConn.getInputStream());
    
                            } else {
                                // HTTP
                                HttpURLConnection conn = (HttpURLConnection) downloadUrl.openConnection();
                                conn.setRequestMethod("GET");
                                conn.setRequestProperty("Content-Type", "application/octet-stream");
                                conn.setDoInput(true);
                                conn.setRequestProperty("Connection", "Keep-Alive");
                                bis = new BufferedInputStream(conn.getInputStream());
                            }
    
                            // Every item writes to the same test.rar in the entity's file
                            // directory; FileOutputStream truncates it, so only the last
                            // download's bytes remain.
                            bos = new BufferedOutputStream(new FileOutputStream(entity.getFileDirectory() + "/"
                                + "test.rar"));
                            byte[] buffer = new byte[1024];
                            int length = -1;
    
                            // The body is read in 1 KB chunks to the end, so the measured time
                            // covers the whole transfer.
                            while ((length = bis.read(buffer)) != -1) {
                                bos.write(buffer, 0, length);
                            }
    
                            long endMs = System.currentTimeMillis();
                            if(TextUtils.isEmpty(item.time)) {
                                item.time = String.valueOf(endMs-startMs);
                            }else {
                                item.time += "-" + String.valueOf(endMs-startMs);
                            }
                            DHLogger.d("download time "+item.time);
                            
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure during the transfer records "0" for this round, keeping
                            // one dash-separated entry per round.
                            if(TextUtils.isEmpty(item.time)) {
                                item.time = "0";
                            }else {
                                item.time += "-0";
                            }
                        } finally {
                            // Streams are closed whether or not the transfer succeeded; a close
                            // error is only printed.
                            try {
                                if (bis != null)
                                    bis.close();
                                if (bos != null)
                                    bos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        if(TextUtils.isEmpty(item.time)) {
                            item.time = "0";
                        }else {
                            item.time += "-0";
                        }
                    }
                }
                // The round is done for all URLs: one fewer round is left and the counter
                // restarts.
                downloadCheck.count--;
                downloadConut = 0;
                if(downloadCheck.count == 0) {
                    
                    // 拼装日志
                    final String base = entity.getBaseJson();
                    JSONArray array = new JSONArray();
                    JSONObject json = null;
                    for(DownloadItem item : downloadCheck.download_list) {
                        try {
                            json = new JSONObject(base);
                            json.put("log_type", "comm_delay");
                            json.put("account_id", account_id);
                            json.put("account_name", account_name);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            DHLogger.d("download host " + item.url+" "+item.time);
                            json.put("url", item.url);
                            // An item with no recorded time reports the fixed placeholder
                            // "0-0-0-0-0".
                            if(TextUtils.isEmpty(item.time)) {
                                json.put("download_delay", "0-0-0-0-0");
                            }else {
                                json.put("download_delay", item.time);
                            }
                            array.put(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    // This debug-log copy keeps only url and download_delay.
                    JSONArray array2 = new JSONArray();
                    for(DownloadItem item : downloadCheck.download_list) {
        
                        JSONObject json2 = new JSONObject();
                        try {
                            json2.put("url", item.url);
                            if(TextUtils.isEmpty(item.time)) {
                                json2.put("download_delay", "0-0-0-0-0");
                            }else {
                                json2.put("download_delay", item.time);
                            }
                            array2.put(json2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    DHLogger.d("000000::SDK_CLIENT_UPS_DOWNLOAD", "401", DHLogJson.Json().log(array2.toString()).toJson());
                    final String data = array.toString();
                    // Posted once to download_check/ under the config url; failures are only
                    // logged.
                    DHUtils.syncPost((Context) entity.getContext(), dynamicUrl + "download_check/", data, new DHHttpCallBack<String>() {

                        @Override
                        public void onFailure(Throwable e, int errorNo, String strMsg) {
                            DHLogger.d("DHGameHandler post fail "+dynamicUrl + "download_check/ " + data);
                        }

                        @Override
                        public void onSuccess(String t) {
                            DHLogger.d("DHGameHandler post success "+dynamicUrl + "download_check/ " + data);
                        }
                    });
                }
            }
        }
    }

    /**
     * 上传日志到服务端
     */
    private void postLog(final String event, final String source, final JSONObject json) {

        // 拼装日志的数据信息
        if (json.has("role_name")) {
            // role_name is replaced by its Base64 form; Base64.DEFAULT inserts line breaks, which
            // the replace removes so the value stays on one line. Example: "ab" becomes "YWI=".
            try {
                String str = json.getString("role_name");
                String s = new String(Base64.encode(str.getBytes(), Base64.DEFAULT), "UTF-8");
                json.put("role_name", s.replace("\n", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // 缓存账号信息，供后续事件及网络检测日志使用
        if (json.has("account_id")) {
            // An event carrying account_id refreshes the cache; account_name and account_type fall
            // back to empty strings through optString.
            try {
                account_id = json.getString("account_id");
                account_name = json.optString("account_name");
                account_type = json.optString("account_type");
            } catch (JSONException e) {
            }
        } else {
            // Events without account_id get the last cached values, which stay empty until some
            // event has carried them.
            try {
                json.put("account_id", account_id);
                json.put("account_name", account_name);
                json.put("account_type", account_type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // These fields share one try block, so an exception skips the remaining puts; the
        // reflective call comes last, so its failure leaves the earlier fields in place.
        try {
            json.put("client_time", DHDeviceUtils.getCurrentDate());
            json.put("log_type", event);
            json.put("timestamp", DHDeviceUtils.getCurrentTime());
            // session_id and record_id are new random strings for every event, of length 32 and
            // 64.
            json.put("session_id", DHDeviceUtils.getStringRandom(32));
            json.put("record_id", DHDeviceUtils.getStringRandom(64));
            json.put("is_simulator", DHDeviceUtils.getIsSimulator());
            // The result of a static method looked up by class name at run time is cast to String,
            // so a non-string result throws and is caught below.
            String request_duration = (String) Reflection.invokeStaticMethod("com.dh.platform.DHPlatform", "getRequestTakenJson", null);
            json.put("request_duration", request_duration);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 当前累计充值次数
        final long pay_cnt_all;
        // Only pay events touch the counter, which persists across sessions in SharedPreferences;
        // commit writes synchronously before the count is sent. Example: a stored 4 becomes 5, is
        // saved, and is sent as "5".
        if ("pay".equals(event)) {
            Context context = ((Context) entity.getContext());
            SharedPreferences sp = context.getSharedPreferences("dh_sdk_setting", Context.MODE_PRIVATE);
            pay_cnt_all = sp.getLong("pay_cnt_all", 0) + 1;
            sp.edit().putLong("pay_cnt_all", pay_cnt_all).commit();
            try {
                json.put("pay_cnt_all", String.valueOf(pay_cnt_all));
                // currency_unit is the fixed text "100" on every pay event.
                json.put("currency_unit", "100");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } 

        // 距上次上报的时间间隔
        final long now;
        final String time_delta;
        // The first event of this handler reports "0" and starts the clock; later ones report
        // milliseconds since the previous event, e.g. events at t and t+1500 ms give "1500".
        if (start_time == 0) {
            time_delta = "0";
            start_time = System.currentTimeMillis();
        } else {
            now = System.currentTimeMillis();
            time_delta = String.valueOf(now - start_time);
            start_time = now;
        }
        try {
            json.put("time_delta", time_delta);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 过滤相关信息
        trackFilter(event, json);

        // Filtering runs after the fields are added, so it can also strip the account fields added
        // above; the event is wrapped as a one-element JSON array, the same shape as the entries
        // stored in the local file.
        final String data = "[" + json.toString() + "]";
        DHLogger.d(event+" data compose success ");

        // 测试模式下改用测试地址
        String temp = url;
        // Test mode sends both the event and the resend below to dev_test/ under the config url
        // instead of the report url.
        if (testMode) {
            temp = dynamicUrl + "dev_test/";
        }
        final String url1 = temp;

        // 向目标地址发送日志
        syncPost((Context) entity.getContext(), event, url1, data, 0);
        
        // 发送本地存储数据
        if(!isPostLocalLog) {
            // 只补发一次
            isPostLocalLog = true;
            // The flag is set before reading, so later events skip the resend even if it fails;
            // each stored array is posted to the same address as the current event.
            List<JSONArray> array = DHUtils.readFile(getLocalFilePath());
            final List<JSONArray> removeArray = new ArrayList<>();
            if(array != null && array.size() > 0) {
                DHLogger.d("local+ array size " + array.size());
                for(final JSONArray item : array){
                    String str = item.toString();
                    DHLogger.d(str);
                    DHUtils.syncPost((Context) entity.getContext(), url1, str, new DHHttpCallBack<String>() {

                        @Override
                        public void onFailure(Throwable e, int errorNo, String strMsg) {
                        }

                        @Override
                        public void onSuccess(String t) {
                            // Successful posts add their array to removeArray, which the loop
                            // below subtracts from the list read from the file.
                            removeArray.add(item);
                        }
                    });
                }
                if(removeArray.size() != 0) {
                    for(JSONArray item : removeArray) {
                        array.remove(item);
                    }
                }
                // 清空本地日志文件，再写回未发送成功的数据
                DHUtils.clearInfoForFile(getLocalFilePath());
               
                // After the file is cleared, each remaining array is appended back, one write per
                // array.
                for(JSONArray item : array){
                    DHUtils.writeStringToFile(item.toString(), getLocalFilePath(), true);
                }
            }
        }
    }

    /**
     * Loop runs since the last ping report; compared with Ping.time_interval.
     */
    int count = 0;

    @Override
    public void log(final String eventName, final String source, final String json) {
        // ups_delay and ups_fps events are dropped here without being sent.
        if("ups_delay".equals(eventName) || "ups_fps".equals(eventName)) {
        }else {
            // With no report url nothing is sent; the url comes from setEntity.
            if(TextUtils.isEmpty(url)) {
                DHLogger.d("track url is null");
            } else {
                // A payload that getData cannot turn into a JSONObject is logged as an error and
                // dropped.
                final JSONObject jsonData = getData(json);
                if (jsonData == null) {
                    DHLogger.d("000000::SDK_CLIENT_TRACK_POST", "401", DHLogJson.Json().log(json).toJson());
                    return;
                }
                // The first accepted event starts the measurement loop, so no checks run before an
                // event with a valid payload arrives.
                if(!isBegin){
                    isBegin = true;
                    startFpsLoop();
                }
                // Adding fields and posting happen on the executor, off the caller's thread;
                // shared fields such as the account cache and start_time are updated there.
                DHExecutorManager.post(new Runnable() {

                    @Override
                    public void run() {
                        postLog(eventName, source, jsonData);
                    }
                });
            }
        }
    }

    @SuppressLint("NewApi")
    private void startFpsLoop() {
        // Without a configured ping list nothing is scheduled, so the DNS and download checks
        // never run either.
        if(ping != null && ping.iplist != null && ping.iplist.size() != 0){
            // The base JSON is captured once when the loop starts and reused in every ping report.
            final String base = entity.getBaseJson();
            DHLogger.d("startFpsLoop");
            // Runs at once, then one minute after each run finishes; this is the unit for all
            // three time_interval values.
            DHExecutorManager.scheduleWithFixedDelay(new Runnable() {
                
                @Override
                public void run() {
                    // DNS and download rounds run first on each run, on this scheduler thread,
                    // before the ping report and the pings.
                    dnsHost();
                    download();
                    // 拼装日志
                    if(count == Integer.parseInt(ping.time_interval)){
                        count = 0;
                        JSONArray array = new JSONArray();
                        JSONObject json = null;
                        for(PingItem item : ping.iplist) {
                            try {
                                json = new JSONObject(base);
                                json.put("log_type", "comm_delay");
                                json.put("account_id", account_id);
                                json.put("account_name", account_name);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                DHLogger.d("pingList item  " + item.ip+" "+item.pingValue);
                                json.put("p_ip", item.ip);
                                json.put("p_alias", item.alias);
                                if(TextUtils.isEmpty(item.pingValue)) {
                                    json.put("p_server", "0-0-0-0-0");
                                }else {
                                    json.put("p_server", item.pingValue);
                                }
                                array.put(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        
                        // The first array must be built before this loop, because this loop clears
                        // each non-empty pingValue so the next period starts fresh.
                        JSONArray array2 = new JSONArray();
                        for(PingItem item : ping.iplist) {
            
                            JSONObject json2 = new JSONObject();
                            try {
                                json2.put("p_ip", item.ip);
                                json2.put("p_alias", item.alias);
                                if(TextUtils.isEmpty(item.pingValue)) {
                                    json2.put("p_server", "0-0-0-0-0");
                                }else {
                                    json2.put("p_server", item.pingValue);
                                    item.pingValue = "";
                                }
                                array2.put(json2);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        
                        DHLogger.d("000000::SDK_CLIENT_UPS_PING", "401", DHLogJson.Json().log(array2.toString()).toJson());
                        final String data = array.toString();
                        // Posted to ping_ip_list/ under the config url; failures are only logged
                        // and the cleared values are not restored.
                        DHUtils.syncPost((Context) entity.getContext(), dynamicUrl + "ping_ip_list/", data, new DHHttpCallBack<String>() {

                            @Override
                            public void onFailure(Throwable e, int errorNo, String strMsg) {
                                DHLogger.d("DHGameHandler post fail "+dynamicUrl + "ping_ip_list/ " + data);
                            }

                            @Override
                            public void onSuccess(String t) {
                                DHLogger.d("DHGameHandler post success "+dynamicUrl + "ping_ip_list/ " + data);
                            }
                        });
                    }
                    // 无论是否上报，都继续本轮检测
                    for(PingItem item : ping.iplist) {
                        try
                        {
                            // Without the system ping binary, with a null address, or with one
                            // starting with "-" (which ping would read as an option), the run
                            // records "0".
                            File file = new File("/system/bin/ping");
                            boolean exists = file.exists();
                            if(exists && item.ip != null && !item.ip.startsWith("-")){
                                // Three echo requests with a one-second deadline; the command is
                                // passed as an argument array, so no shell parses the address.
                                String[] cmd = {"ping", "-c", "3", "-w", "1", item.ip};
                                Process process = Runtime.getRuntime().exec(cmd);
                                InputStream is = process.getInputStream();
                                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                                String line;
                                try {
                                while ((line = br.readLine()) != null) {
                                    // Only the summary line contains "min". For "rtt
                                    // min/avg/max/mdev = 10.1/12.3/15.0/2.1 ms", the text after
                                    // "=" without "ms" splits into four parts, and split[1], the
                                    // average 12.3, is appended. If no such line appears, nothing
                                    // is appended for this run.
                                    if (line.contains("min")) {
                                        int beginIndex = line.indexOf("=");
                                        String subStr = line.substring(beginIndex + 1);
                                        subStr = subStr.replace("ms", "").trim();
                                        String[] split = subStr.split("/");
                                        if(split != null && split.length > 2) {
                                            if(TextUtils.isEmpty(item.pingValue)) {
                                                item.pingValue = split[1];
                                            }else {
                                                item.pingValue += "-" + split[1];
                                            }
                                        }else {
                                            if(TextUtils.isEmpty(item.pingValue)) {
                                                item.pingValue = "0";
                                            }else {
                                                item.pingValue += "-0";
                                            }
                                        }
                                    }
                                }
                                } finally {
                                    // The reader and the process are released even if reading
                                    // fails.
                                    br.close();
                                    process.destroy();
                                }
                            }else {
                                if(TextUtils.isEmpty(item.pingValue)) {
                                    item.pingValue = "0";
                                }else {
                                    item.pingValue += "-0";
                                }
                            }
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            if(TextUtils.isEmpty(item.pingValue)) {
                                item.pingValue = "0";
                            }else {
                                item.pingValue += "-0";
                            }
                        }
                    }
                    // Counted after measuring, so count equals the number of runs measured since
                    // the last report.
                    count++;
                }
            }, 0, 1, TimeUnit.MINUTES);
        }else {
            DHLogger.d("startFpsLoop zise == 0");
        }
    }

    private void trackFilter(String eventName, JSONObject json) {
        // Fields are removed in place on the event object; JSONObject.remove on an absent key does
        // nothing, so events lacking a field pass through unchanged.
        if(TextUtils.isEmpty(eventName) || json == null) {
            return;
        }
        // login, create_char, pay_client and logout drop only the ad, third-party account, IP and
        // custom OS fields; map_pve, map_pvp, guidestep, mall and gmoney also drop device, app,
        // location and account name and type fields; any other event name falls to default and
        // keeps all fields.
        switch (eventName) {
            case "login":
                
                json.remove("ad_id");
                json.remove("third_account_id");
                json.remove("third_account_name");
                json.remove("user_ip");
                json.remove("dev_os_custom");
                json.remove("dev_osver_custom");
                break;
    
            case "create_char":
                
                json.remove("ad_id");
                json.remove("third_account_id");
                json.remove("third_account_name");
                json.remove("user_ip");
                json.remove("dev_os_custom");
                json.remove("dev_osver_custom");
                break;
    
            case "pay_client":
                
                json.remove("ad_id");
                json.remove("third_account_id");
                json.remove("third_account_name");
                json.remove("user_ip");
                json.remove("dev_os_custom");
                json.remove("dev_osver_custom");
                break;
    
            case "map_pve":
                
                json.remove("channel_name");
                json.remove("app_ver");
                json.remove("ad_id");
                json.remove("third_account_id");
                json.remove("third_account_name");
                json.remove("user_ip");
                json.remove("network_type");
                json.remove("dev_imei");
                json.remove("dev_mac");
                json.remove("dev_res");
                json.remove("dev_osver");
                json.remove("dev_os_custom");
                json.remove("dev_osver_custom");
                json.remove("dev_language");
                json.remove("dev_brand");
                json.remove("dev_model");
                json.remove("dev_lon");
                json.remove("dev_lat");
                json.remove("android_id");
                json.remove("account_name");
                json.remove("account_type");
                json.remove("pkg_name");
                break;
            case "map_pvp":
                
                json.remove("channel_name");
                json.remove("app_ver");
                json.remove("ad_id");
                json.remove("third_account_id");
                json.remove("third_account_name");
                json.remove("user_ip");
                json.remove("network_type");
                json.remove("dev_imei");
                json.remove("dev_mac");
                json.remove("dev_res");
                json.remove("dev_osver");
                json.remove("dev_os_custom");
                json.remove("dev_osver_custom");
                json.remove("dev_language");
                json.remove("dev_brand");
                json.remove("dev_model");
                json.remove("dev_lon");
                json.remove("dev_lat");
                json.remove("android_id");
                json.remove("account_name");
                json.remove("account_type");
                json.remove("pkg_name");
                break;
            case "guidestep":
    
                json.remove("ad_id");
                json.remove("third_account_id");
                json.remove("third_account_name");
                json.remove("user_ip");
                json.remove("dev_os_custom");
                json.remove("dev_osver_custom");
    
                json.remove("dev_lon");
                json.remove("dev_lat");
                json.remove("dev_imei");
                json.remove("dev_mac");
    
                json.remove("app_ver");
                json.remove("channel_name");
                json.remove("pkg_name");
                json.remove("account_type");
                json.remove("account_name");
                json.remove("android_id");
                json.remove("dev_language");
                json.remove("dev_brand");
                json.remove("dev_model");
                json.remove("network_type");
                json.remove("dev_res");
                json.remove("dev_osver");
                
                break;
                
            case "logout":
                
                json.remove("ad_id");
                json.remove("third_account_id");
                json.remove("third_account_name");
                json.remove("user_ip");
                json.remove("dev_os_custom");
                json.remove("dev_osver_custom");
                
                break;
                
            case "mall":
                
                json.remove("ad_id");
                json.remove("third_account_id");
                json.remove("third_account_name");
                json.remove("user_ip");
                json.remove("dev_os_custom");
                json.remove("dev_osver_custom");
                
                json.remove("dev_lon");
                json.remove("dev_lat");
                json.remove("dev_imei");
                json.remove("dev_mac");
    
                json.remove("app_ver");
                json.remove("channel_name");
                json.remove("pkg_name");
                json.remove("account_type");
                json.remove("account_name");
                json.remove("android_id");
                json.remove("dev_language");
                json.remove("dev_brand");
                json.remove("dev_model");
                json.remove("network_type");
                json.remove("dev_res");
                json.remove("dev_osver");
                
                break;
                
            case "gmoney":
                
                json.remove("ad_id");
                json.remove("third_account_id");
                json.remove("third_account_name");
                json.remove("user_ip");
                json.remove("dev_os_custom");
                json.remove("dev_osver_custom");
                
                json.remove("dev_lon");
                json.remove("dev_lat");
                json.remove("dev_imei");
                json.remove("dev_mac");
    
                json.remove("app_ver");
                json.remove("channel_name");
                json.remove("pkg_name");
                json.remove("account_type");
                json.remove("account_name");
                json.remove("android_id");
                json.remove("dev_language");
                json.remove("dev_brand");
                json.remove("dev_model");
                json.remove("network_type");
                json.remove("dev_res");
                json.remove("dev_osver");
                
                break;
                
            // ups_delay keeps dev_lon and dev_lat, while ups_fps removes them; both drop the ad
            // channel fields, dev_mac, android_id and account name and type.
            case "ups_delay":
                
                json.remove("ad_channel");
                json.remove("ad_subchannel");
                json.remove("ad_id");
                json.remove("third_account_id");
                json.remove("third_account_name");
                json.remove("ad_type");
                json.remove("user_ip");
                json.remove("dev_os_custom");
                json.remove("dev_osver_custom");
                
                json.remove("dev_mac");
                json.remove("android_id");
    
                json.remove("channel_name");
                json.remove("account_type");
                json.remove("account_name");
                
                break;
                
            case "ups_fps":
                
                json.remove("ad_channel");
                json.remove("ad_subchannel");
                json.remove("ad_id");
                json.remove("third_account_id");
                json.remove("third_account_name");
                json.remove("ad_type");
                json.remove("user_ip");
                json.remove("dev_os_custom");
                json.remove("dev_osver_custom");
                
                json.remove("dev_lon");
                json.remove("dev_lat");
                json.remove("dev_mac");
                json.remove("android_id");
    
                json.remove("channel_name");
                json.remove("account_type");
                json.remove("account_name");
                
                break;
                
            default:
                break;
        }
        
    }

    // 上报事件日志，失败时重试，多次失败后写入本地文件
    public void syncPost(final Context context, final String eventName, final String url, final String json, final int count) {
        // Each failure retries the same URL with count one higher; attempts with count 0 to 3
        // retry, so the event is tried five times before being appended to the local file for the
        // one-time resend in postLog.
        DHUtils.syncPost(context, url, json, new DHHttpCallBack<String>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                DHLogger.d("DHGameHandler post error "+url+" "+strMsg);
                // 上报失败时使用原地址重试
                if (count < 4) {
                    syncPost(context, eventName, url, json, count + 1);
                } else {
                    // The failure message is logged as an error before the raw event array is
                    // stored.
                    DHLogger.e("000000::SDK_CLIENT_TRACK_POST", "401", DHLogJson.Json().log(strMsg).toJson());
                    DHUtils.writeStringToFile(json, getLocalFilePath(), true);
                }
            }

            @Override
            public void onSuccess(String t) {
                // On success a SDK_CHECK line with a fixed title and the event name is written to
                // the Android log; any error while building it is ignored.
                DHLogger.d("DHGameHandler post success "+url+" "+json);
                try {
                    JSONObject checkJson = new JSONObject();
                    checkJson.put("title","星辰数据埋点上报成功");
                    checkJson.put("value",eventName);
                    checkJson.put("operate","show");
                    Log.d("SDK_CHECK","SDK_CHECK::"+checkJson.toString());
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * This overload takes no action in this handler.
     */
    @Override
    public void log(String eventType, String source, String json, char myclass) {
    }

    @Override
    public void setEntity(DHInitEntity entity) {
        super.setEntity(entity);
        // The entity's url is the default report address; a url in the config replaces it and also
        // becomes the base for the check and test paths.
        url = entity.getUrl();
        String config = entity.getConfig();
        DHLogger.d("DHGameHandler  config "+config);
        if(!TextUtils.isEmpty(config)) {
            try {
                // All entries share one try block, so a malformed entry stops parsing of the ones
                // after it; keys are read in the order url, ping_ip_list, dns_check,
                // download_check, dev_test.
                JSONObject json = new JSONObject(config);
                if(json.has("url")) {
                    dynamicUrl = json.getString("url");
                    url = dynamicUrl;
                }
                if(json.has("ping_ip_list")) {
                    // Each check entry is read as text and converted by DHJsonUtils into the
                    // matching inner class; empty text leaves that check off.
                    String ping_ip_list = json.getString("ping_ip_list");
                    if(!TextUtils.isEmpty(ping_ip_list)) {
                        ping = DHJsonUtils.fromJson(ping_ip_list, Ping.class);
                    }
                }
                if(json.has("dns_check")) {
                    String dns_check = json.getString("dns_check");
                    if(!TextUtils.isEmpty(dns_check)) {
                        dnsCheck = DHJsonUtils.fromJson(dns_check, DNS.class);
                    }
                }
                if(json.has("download_check")) {
                    String download_check = json.getString("download_check");
                    if(!TextUtils.isEmpty(download_check)) {
                        downloadCheck = DHJsonUtils.fromJson(download_check, Download.class);
                    }
                }
                if(json.has("dev_test")) {
                    // dev_test must be a JSON object; test mode turns on only when its status
                    // reads "true", and nothing here turns it back off.
                    JSONObject dev_test = json.getJSONObject("dev_test");
                    if(dev_test.has("status")) {
                        String s = dev_test.getString("status");
                        if("true".equals(s)) {
                            testMode = true;
                        }
                    }
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String tag() {
        // Returns "101", the GameType.GAME_SERVER tag for this handler.
        return GameType.GAME_SERVER;
    }

}
