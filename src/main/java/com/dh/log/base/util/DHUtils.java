/*
 * Helper routines for the log SDK: storage paths, line-based JSON files, uploads of log batches, a
 * config download, DNS lookup and reflective calls. Stored logs hold one JSON object per line. The
 * List-plus-File post splits them into batches of at most ten, and each batch goes out as a
 * gzip-compressed JSON array on an executor thread. On HTTP 200, localDeletePostLog rewrites the
 * file without the entries just sent. A non-200 reply or an I/O error calls retry, which asks
 * DHHttpUtils for a spare URL and reposts there before the failure callback runs. Each upload's
 * write time is reported to a platform class through Reflection.
 */
package com.dh.log.base.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.Reflection;
import com.dh.log.DHExecutorManager;
import com.dh.log.DHLogger;
import com.dh.log.callback.DHHttpCallBack;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DHUtils {

    /**
     * Reports how long a post took to com.dh.platform.DHPlatform.addRequestTaken through
     * reflection. Any exception from that call is logged under the "LogSDK" tag and swallowed, so
     * the caller's post goes on.
     */
    private static void addRequestTaken(final String urlString, final long rTime) {
        try {
            Reflection.invokeStaticMethod("com.dh.platform.DHPlatform", "addRequestTaken",
                    new Class[] {String.class, long.class}, urlString, rTime);
        } catch (final Exception e) {
            Log.e("LogSDK", "LogSDK DHUtils addRequestTaken exception:" + e.toString());
        }
    }
    /**
     * Only the MEDIA_MOUNTED state counts, so read-only mounts and every other state give false.
     * getDiskCacheDir uses this to choose between external and internal storage.
     */
    public static boolean checkSDCard() {

        /*
         * 验证sd卡
         */
        final String flag = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(flag);
    }

    /**
     * Opening a FileWriter in non-append mode is what empties the file; it is created first when
     * missing. An IOException is printed and not rethrown, so the caller cannot tell whether
     * truncation worked.
     */
    public static void clearInfoForFile(final File file) {
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            final FileWriter fileWriter = new FileWriter(file);
            fileWriter.write("");
            fileWriter.flush();
            fileWriter.close();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty name is ignored, and nothing is created.
     */
    public static void clearInfoForFile(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            clearInfoForFile(new File(fileName));
        }
    }


    /**
     * True when str contains at least one character from the class below. For example "abc_1-2"
     * gives false, because underscore, hyphen, letters and digits are not in it, while "a.b" gives
     * true. Space, backslash and the ASCII double quote are not in the class either.
     */
    public static boolean compileExChar(final String str) {

        // Inside the brackets, '.', '?', '*', '$' and the escaped '[' and ']' are literal
        // characters. The class covers ASCII punctuation plus full-width and CJK punctuation, and
        // entries listed twice (such as '~') change nothing.
        final String regEx =
                "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f]";

        final Pattern p = Pattern.compile(regEx);
        final Matcher m = p.matcher(str);
        return m.find();
    }

    /**
     * Uses the device's default time zone and locale. Colons separate the date parts as well as
     * the time parts. A new SimpleDateFormat is built on each call; that class is not thread-safe,
     * so it is not shared between calls.
     */
    public static String formatDate(long lCurrentTime) {
        final SimpleDateFormat sdfDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        return sdfDateFormat.format(new Date(lCurrentTime));
    }

    /**
     * Internal cache path, which getDiskCacheDir falls back to when external storage is not
     * mounted.
     */
    public static String getAppCacheDir(final Context context) {
        return context.getCacheDir().getPath();
    }

    public static String getAppFilesDir(final Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Blocking GET on the caller's thread, over https or plain http. The body goes to
     * callback.onSuccess.
     */
    public static void getConfig(Context context, final String url, final String pid,
                                 final String deviceId, final DHHttpCallBack callback) {

        // context must be non-null: getPackageName is called inside the try, but the
        // NullPointerException it would throw is not among the caught types.
        HttpURLConnection connection = null;
        try {
            final URL portURL = new URL(url);
            final StringBuilder sb = new StringBuilder();

            connection = (HttpURLConnection) portURL.openConnection();

            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("product_id", pid);
            connection.setRequestProperty("device_id", deviceId);
            // The imei header is always sent as an empty string. The other headers identify the
            // product, the device and the host app's package.
            connection.setRequestProperty("imei", "");
            // 获取宿主的包名
            String packageName = context.getPackageName();
            connection.setRequestProperty("package_name", packageName);
            // Connecting may wait up to 60 s, but each read gives up after 2 s. The timeout
            // surfaces as an IOException and reaches onFailure.
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(2000);

            connection.setDoInput(true);
            connection.setRequestMethod("GET");

            InputStream inputStream;
            // Only 200 counts as success. Any other code, other 2xx codes included, goes to
            // onFailure with the code in the message.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                if ((inputStream = connection.getInputStream()) != null) {
                    final BufferedReader rd =
                            new BufferedReader(new InputStreamReader(inputStream));
                    // readLine drops line terminators and the lines are joined with nothing
                    // between them, so a multi-line body reaches onSuccess as one string.
                    // InputStreamReader uses the platform default charset, which is UTF-8 on
                    // Android.
                    while (true) {
                        String line;
                        if ((line = rd.readLine()) == null) {
                            break;
                        }
                        sb.append(line);
                    }
                    String configInfo = sb.toString();
                    if (callback != null) {
                        callback.onSuccess(configInfo);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(null, 0, " response content is null ");
                    }
                }
            } else {
                if (callback != null) {
                    callback.onFailure(null, 0, " response code " + connection.getResponseCode());
                }
            }
        } catch (MalformedURLException e) {
            if (callback != null) {
                callback.onFailure(e, 0, "post json error " + e.toString());
            }
        } catch (IOException e) {
            if (callback != null) {
                callback.onFailure(e, 0, "post json error " + e.toString());
            }
        } finally {
            // disconnect runs on success, on failure and on exception, so no connection outlives
            // the call.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }


    public static String getDiskCacheDir(final Context context) {
        String cachePath;
        // Gives the external log_cache path only when storage is mounted. Neither branch creates
        // the directory.
        if (checkSDCard()) {
            cachePath = getExternalCacheDir(context).getPath();
        } else {
            cachePath = getAppCacheDir(context);
        }
        return cachePath;
    }

    public static File getExternalCacheDir(final Context context) {

        // Example: package com.x.y gives <external storage root>/com.x.y/log_cache/.
        // writeStringToFile creates missing parent directories when it writes under this path.
        final String cacheDir = "/" + context.getPackageName() + "/log_cache/";

        return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
    }


    /**
     * A blocking name lookup. It returns one textual address per resolved InetAddress, in resolver
     * order, and an empty array (never null) when the host is unknown.
     */
    public static String[] hostDns(String hostName) {
        String ip[] = new String[] {};
        InetAddress[] address = null;

        try {
            address = InetAddress.getAllByName(hostName);
            if (address != null && address.length > 0) {
                ip = new String[address.length];

                for (int i = 0; i < address.length; i++) {
                    ip[i] = address[i].getHostAddress();
                }
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return ip;
    }


    public static Object instance(Class<?> clazzz, Object content) {
        Object object = null;
        try {
            if (clazzz != null) {
                // Needs a public constructor that takes exactly one Context. A content value that
                // is not a Context makes newInstance throw IllegalArgumentException, which is
                // caught, so the result is null. Null is also returned when clazzz is null and on
                // any other caught reflection failure.
                object = clazzz.getConstructor(Context.class).newInstance(content);
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return object;
    }

    public static boolean isInMainThread() {
        // A thread without a looper gets null from myLooper, which never equals the main looper,
        // so the result is false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 发往网络请求成功后删除本地日志
     */
    private static void localDeletePostLog(final JSONArray array, final File file) {
        // Matches by exact toString text and removes only the first stored copy for each sent
        // object, so duplicates drop as many times as they were sent. Example: the file holds A,
        // B, A and the array is [A, C]; the first A is removed, C matches nothing, and B, A
        // remain.
        List<JSONObject> netLogs = readFile(file);
        JSONObject jsonObjectTemp, jsonObject;

        for (int i = 0; i < array.length(); i++) {
            try {
                jsonObjectTemp = array.getJSONObject(i);
                for (int j = 0; j < netLogs.size(); j++) {
                    jsonObject = netLogs.get(j);
                    if (jsonObject.toString().equals(jsonObjectTemp.toString())) {
                        netLogs.remove(j);
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The whole file is truncated, then the surviving entries are appended back one per line.
        // Append mode adds the newline, which keeps the one-object-per-line format readFile
        // expects.
        clearInfoForFile(file);

        for (JSONObject object : netLogs) {
            writeStringToFile(object.toString(), "", file, true);
        }
    }

    @SuppressLint("NewApi")
    public static void post(final Context context, final String url, final String json,
                            final DHHttpCallBack callBack) {
        // postServer blocks on network I/O, so it is wrapped and queued on DHExecutorManager
        // rather than run on the caller's thread. callBack runs on whichever thread executes the
        // runnable.
        final Runnable postRunnable = new Runnable() {
            @Override
            public void run() {
                postServer(context, url, json, callBack);
            }
        };
        DHExecutorManager.post(postRunnable);
    }


    public static void post(final Context context, final String url,
                            final List<JSONObject> netLogs, final File file) {

        // Null or empty input sends nothing and leaves the file untouched.
        if (netLogs == null || netLogs.size() <= 0) {
            return;
        }

        // Up to ten entries go out as a single array. Its success callback deletes exactly those
        // entries from the file.
        if (netLogs.size() <= 10) {
            final JSONArray darray = new JSONArray();
            for (int i = 0; i < netLogs.size(); i++) {
                darray.put(netLogs.get(i));
            }

            post(context, url, darray.toString(), new DHHttpCallBack<String>() {
                @Override
                public void onFailure(Throwable e, int errorNo, String strMsg) {
                    super.onFailure(e, errorNo, strMsg);
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    localDeletePostLog(darray, file);
                }
            });
        } else {

            // parNum counts full batches of ten. isRemainder is true when the size is an exact
            // multiple of ten, and only then is the tail batch skipped. Example: 23 logs give
            // parNum 2 and isRemainder false, so the batches are indices 0-9, 10-19 and a tail of
            // 20-22. With 30 logs there are three full batches and no tail.
            int parNum = netLogs.size() / 10;
            final boolean isRemainder = netLogs.size() % 10 == 0;

            for (int i = 0; i < parNum; i++) {
                // Each batch gets its own final array, so every callback deletes only the entries
                // it sent, whatever order the replies come back in.
                final JSONArray darray = new JSONArray();
                for (int j = i * 10; j < (i + 1) * 10; j++) {
                    darray.put(netLogs.get(j));
                }
                post(context, url, darray.toString(), new DHHttpCallBack<String>() {
                    @Override
                    public void onFailure(Throwable e, int errorNo, String strMsg) {
                        super.onFailure(e, errorNo, strMsg);
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        localDeletePostLog(darray, file);
                    }
                });
            }


            if (!isRemainder) {
                final JSONArray darray = new JSONArray();
                for (int i = parNum * 10; i < netLogs.size(); i++) {
                    darray.put(netLogs.get(i));
                }
                post(context, url, darray.toString(), new DHHttpCallBack<String>() {
                    @Override
                    public void onFailure(Throwable e, int errorNo, String strMsg) {
                        super.onFailure(e, errorNo, strMsg);
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        localDeletePostLog(darray, file);
                    }
                });
            }
        }
    }

    public static void post(final Context context, final String url,
                            final ConcurrentHashMap<String, String> params, final DHHttpCallBack back) {
        // The map becomes one JSON object, so the body sent is a one-element array.
        JSONObject jObj = new JSONObject(params);
        post(context, url, jObj, back);
    }

    @SuppressLint("NewApi")
    public static void post(final Context context, final String url, final JSONObject params,
                            final DHHttpCallBack callBack) {
        // A single object is wrapped in a one-element array, so the server receives the same array
        // shape as a batched post.
        final JSONArray array = new JSONArray();
        array.put(params);
        post(context, url, array.toString(), callBack);
    }

    @SuppressLint("NewApi")
    private static void postHTTPSServer(final Context context, final String url,
                                        final String json, final DHHttpCallBack<String> callBack) {

        HttpsURLConnection connection = null;
        final String charsetName = "UTF-8";
        try {
            // The body is compressed fully in memory first, so Content-Length can carry the exact
            // compressed size.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(baos);
            gzipOutputStream.write(json.getBytes(Charset.forName(charsetName)));
            // finish writes the gzip trailer without closing baos. Measuring the length before
            // this would give an incomplete stream.
            gzipOutputStream.finish();
            int conLength = baos.toByteArray().length;
            connection = (HttpsURLConnection) new URL(url).openConnection();
            String contentType = "application/json;"; // 以json格式提交
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", contentType + " charset=" + charsetName);
            connection.setRequestProperty("Charset", charsetName);
            connection.setRequestProperty("Content-Encoding", "gzip");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setRequestProperty("Content-Length", String.valueOf(conLength));
            connection.setConnectTimeout(60000);
            // The read timeout is 6 s here, against 2 s on the plain HTTP path.
            connection.setReadTimeout(6000);
            connection.setDoOutput(true);
            connection.setUseCaches(false);


            // getOutputStream opens the connection, so rTime covers connecting and writing the
            // body but not waiting for the response. The response is awaited later, inside
            // getResponseCode.
            final long sendTime = System.currentTimeMillis();
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(baos.toByteArray());
            outputStream.flush();
            outputStream.close();
            final long rTime = System.currentTimeMillis() - sendTime;
            addRequestTaken(url, rTime);


            // On a non-200 reply, retry runs synchronously before onFailure. If the spare URL
            // succeeds, the callback receives onSuccess from the retry and then this onFailure.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                if (callBack != null) {
                    callBack.onSuccess("post json success");
                }
            } else {
                retry(context, url, json, callBack);
                if (callBack != null) {
                    callBack.onFailure(null, 0, " response code " + connection.getResponseCode());
                }
            }

        } catch (MalformedURLException e) {
            // Malformed URLs and I/O errors take the same retry-then-fail route as a bad status
            // code.
            retry(context, url, json, callBack);
            if (callBack != null) {
                callBack.onFailure(e, 0, "post json error " + e.toString());
            }
        } catch (IOException e) {
            retry(context, url, json, callBack);
            if (callBack != null) {
                callBack.onFailure(e, 0, "post json error " + e.toString());
            }
        } finally {

            if (connection != null) {
                connection.disconnect();
            }

        }

    }

    @SuppressLint("NewApi")
    private static void postHTTPServer(final Context context, final String url, final String json,
                                       final DHHttpCallBack<String> callBack) {

        // Same flow as the HTTPS variant, except the read timeout is 2 s and setUseCaches is left
        // at its default.
        HttpURLConnection connection = null;
        final String charsetName = "UTF-8";
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(baos);
            gzipOutputStream.write(json.getBytes(Charset.forName(charsetName)));
            gzipOutputStream.finish();
            int conLength = baos.toByteArray().length;
            connection = (HttpURLConnection) new URL(url).openConnection();
            String contentType = "application/json;"; // 以json格式提交
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", contentType + " charset=" + charsetName);
            connection.setRequestProperty("Charset", charsetName);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Encoding", "gzip");
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(2000);


            connection.setRequestProperty("Content-Length", String.valueOf(conLength));

            connection.setDoOutput(true);


            final long sendTime = System.currentTimeMillis();
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(baos.toByteArray());
            outputStream.flush();
            outputStream.close();
            final long rTime = System.currentTimeMillis() - sendTime;
            addRequestTaken(url, rTime);


            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                if (callBack != null) {
                    callBack.onSuccess("post json success");
                }
            } else {
                // The retry goes through postServer, which picks the transport by the spare URL's
                // scheme, not this one's.
                retry(context, url, json, callBack);
                if (callBack != null) {
                    callBack.onFailure(null, 0, " response code " + connection.getResponseCode());
                }
            }

        } catch (MalformedURLException e) {
            retry(context, url, json, callBack);
            if (callBack != null) {
                callBack.onFailure(e, 0, "post json error " + e.toString());
            }
        } catch (IOException e) {
            retry(context, url, json, callBack);
            if (callBack != null) {
                callBack.onFailure(e, 0, "post json error " + e.toString());
            }
        } finally {

            if (connection != null) {
                connection.disconnect();
            }

        }
    }

    @SuppressLint("NewApi")
    private static void postServer(final Context context, final String url, final String json,
                                   final DHHttpCallBack callBack) {

        String uriAPI = new String(url);

        boolean issHTTPS = uriAPI.toLowerCase().startsWith("https");
        if (issHTTPS) {
            postHTTPSServer(context, url, json, callBack);
        } else {
            postHTTPServer(context, url, json, callBack);
        }
    }

    public static void pushInfo(Class<?> clazz, JSONObject json, Object context) {
        // Nothing is pushed when instance returns null because construction failed.
        Object object = instance(clazz, context);
        if (object != null) {
            pushInfo(object, json, context);
        }
    }

    /**
     * 调用第一个名称含 pairValue 的方法，参数为 json
     */
    public static void pushInfo(Object object, JSONObject json, Object context) {
        // getMethods lists public methods, inherited ones included, in no fixed order. When
        // several names contain "pairValue", which one is invoked is not determined.
        Method[] methods = object.getClass().getMethods();
        for (Method method : methods) {
            if (method.getName().contains("pairValue")) {
                try {
                    // The method must take a single parameter that accepts a JSONObject. Otherwise
                    // IllegalArgumentException is printed.
                    method.invoke(object, json);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                // The loop stops after the first matching name even when its invoke failed, so no
                // other matching method is tried.
                break;
            }
        }
    }

    /**
     * One JSON object per line. Returns null if the file is missing. A malformed line is logged
     * and skipped, and reading goes on with the next line.
     */
    public static List<JSONObject> readFile(File file) {
        List<JSONObject> msgs = new ArrayList<JSONObject>();
        try {

            if (!file.exists()) {
                // Returning null here lets callers tell a missing file from an empty one, which
                // yields an empty list.
                msgs = null;
            } else {
                FileInputStream fis = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                String readString;

                try {
                    while ((readString = reader.readLine()) != null) {
                        try {
                            msgs.add(new JSONObject(readString));
                        } catch (JSONException e) {
                            DHLogger.e(e.toString());
                        }
                    }
                } catch (IOException e) {
                    DHLogger.e(e.toString());
                } finally {
                    // Both streams close whether or not reading hit an IOException. Any other
                    // exception is logged by the outer catch, and the entries parsed so far are
                    // returned.
                    fis.close();
                    reader.close();
                }
            }

        } catch (Exception e) {
            DHLogger.e(e.toString());
        } catch (OutOfMemoryError oom) {
            // On OutOfMemoryError the list still holds the entries parsed before it, and that
            // partial list is returned.
            oom.printStackTrace();
        }

        return msgs;
    }


    /**
     * Same contract as readFile(File), except each line must parse as a JSONArray. Malformed lines
     * are logged and skipped, and a missing file gives null.
     */
    public static List<JSONArray> readFile(String fileName) {
        List<JSONArray> msgs = new ArrayList<JSONArray>();
        try {

            File readFile = new File(fileName);
            if (!readFile.exists()) {
                msgs = null;
            } else {
                FileInputStream fis = new FileInputStream(readFile);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                String readString;

                try {
                    while ((readString = reader.readLine()) != null) {
                        try {
                            msgs.add(new JSONArray(readString));
                        } catch (JSONException e) {
                            DHLogger.e(e.toString());
                        }
                    }
                } catch (IOException e) {
                    DHLogger.e(e.toString());
                } finally {
                    fis.close();
                    reader.close();
                }
            }

        } catch (Exception e) {
            DHLogger.e(e.toString());
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        }

        return msgs;
    }


    /**
     * 切换到备用地址后重新发送
     */
    private static void retry(final Context context, final String url, final String json,
                              final DHHttpCallBack<String> callBack) {
        // A null or empty spare URL ends the chain. Otherwise postServer's own failure path calls
        // retry again with the spare URL, so resending goes on as long as trySwitchSpareUrl keeps
        // returning a non-empty URL.
        String spareUrl = trySwitchSpareUrl(context, url);
        if (!TextUtils.isEmpty(spareUrl)) {
            DHLogger.d("retry : " + spareUrl);
            postServer(context, spareUrl, json, callBack);
        }
    }

    @SuppressLint("NewApi")
    public static void syncPost(final Context context, final String url, final String json,
                                final DHHttpCallBack callBack) {

        // Same as the asynchronous String post, but the network call and the callback both run on
        // the caller's thread, which blocks until the request ends.
        postServer(context, url, json, callBack);
    }

    /**
     * 通过反射确认 DHHttpUtils.switchSpareUrl 存在后再调用，不存在时返回空串
     */
    public static String trySwitchSpareUrl(final Context context, final String url) {

        try {
            Class cls = Class.forName("com.dh.framework.utils.DHHttpUtils");
            // The returned Method is discarded; the lookup only proves the method exists before
            // the direct call. Only the two exceptions caught here are turned into an empty
            // string, and anything thrown by switchSpareUrl itself propagates.
            cls.getMethod("switchSpareUrl", Context.class, String.class);
            return DHHttpUtils.switchSpareUrl(context, url);
        } catch (NoSuchMethodException e) {
            DHLogger.d("switchSpareUrl 不存在");
            return "";
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            DHLogger.d("DHHttpUtils 不存在");
        }
        return "";
    }

    public static boolean writeStringToFile(final String log, final String cacheTextFolder,
                                            final File filePath, final boolean isAppend) {
        // Null or empty text returns false without touching the disk.
        if (TextUtils.isEmpty(log)) {
            return false;
        }
        // 得到总容量
        final int byteSize = log.length();
        boolean writeStatus = false;

        File parentFile = filePath.getParentFile();// 获得父目录
        // filePath must have a parent directory. This check runs before the try, so a bare file
        // name with no parent throws out of the method instead of returning false.
        if (!parentFile.exists()) { // 如果父目录不存在
            parentFile.mkdirs();// 创建父目录文件
        }
        try {
            // 若文件不存在
            if (!filePath.exists()) {
                // 则创建日志文件
                filePath.createNewFile();
            }
            // 开启文件输出流，传入文件路径和是否追加
            FileOutputStream outputStream;
            outputStream = new FileOutputStream(filePath, isAppend);

            byte[] buffer = new byte[byteSize];
            try {

                // getBytes uses the platform default charset, which is UTF-8 on Android. The
                // newline is added only in append mode, so an overwrite stores the text without a
                // trailing line break.
                outputStream.write(log.getBytes());
                if (isAppend) {
                    // 添加换行
                    outputStream.write("\n".getBytes());
                }
                // 数据刷出
                outputStream.flush();
                // The result is true only after the write and flush succeed. Failures while
                // creating or opening the file are caught by the outer handler and give false.
                writeStatus = true;

            } catch (IOException e) {
                DHLogger.e(e.toString());
                writeStatus = false;
            } finally {
                outputStream.close();
            }
        } catch (Exception e) {
            DHLogger.e(e.toString());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return writeStatus;
    }

    public static boolean writeStringToFile(final String logContent, final String cacheTextFolder,
                                            final String logFileName, final boolean isAppend) {
        if (TextUtils.isEmpty(logContent)) {
            return false;
        }
        // 得到总容量
        final int byteSize = logContent.length();
        boolean writeStatus = false;

        try {
            // 拼接文件磁盘路径
            File filePath = new File(logFileName);
            File parentFile = filePath.getParentFile();// 获得父目录
            // Unlike the File variant, this parent check sits inside the try, so a path with no
            // parent is caught and gives false.
            if (!parentFile.exists()) { // 如果父目录不存在
                parentFile.mkdirs();// 创建父目录文件
            }
            // 若文件不存在
            if (!filePath.exists()) {
                // 则创建日志文件
                filePath.createNewFile();
            }

            FileOutputStream outputStream = new FileOutputStream(filePath, isAppend);

            byte[] buffer = new byte[byteSize];
            try {

                outputStream.write(logContent.getBytes());
                if (isAppend) {
                    // 添加换行
                    outputStream.write("\n".getBytes());
                }
                outputStream.flush();
                writeStatus = true;

            } catch (IOException e) {
                DHLogger.e(e.toString());
                writeStatus = false;
            } finally {
                outputStream.close();
            }
        } catch (Exception e) {
            DHLogger.e(e.toString());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return writeStatus;
    }


    public static boolean writeStringToFile(final String logContent, final String logFileName,
                                            boolean isAppend) {


        // Writes with no folder given. The Javadoc-free String overload it calls does not use that
        // argument.
        return writeStringToFile(logContent, "", logFileName, isAppend);
    }


}
