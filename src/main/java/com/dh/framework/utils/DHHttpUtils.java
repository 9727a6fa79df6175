/*
 * Sends asynchronous GET, form POST and JSON POST requests through OkHttp and hands the body
 * string or an error to a DHHttpCallBack. Each full request method checks the URL and the network,
 * builds a new client that shares one static host-keyed cookie jar, and enqueues the call. The
 * OkHttp callback records the elapsed time. It then routes 2xx to handlerResponse, 404 straight to
 * failure, and any other result through handleRetryOnFailure, which calls the same request method
 * again with a lower retry count and finally with a spare host. Results go to the UI thread when
 * the context is an Activity.
 */
package com.dh.framework.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.WebSettings;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieStore;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.client.HttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http 网络访问
 */
public class DHHttpUtils {

	/**
	 * These select which request method handleRetryOnFailure calls again; each request method
	 * passes its own value into the retry path.
	 */
	private static final int REQUEST_TYPE_GET = 1;
	private static final int REQUEST_TYPE_POST_FORM = 2;
	private static final int REQUEST_TYPE_POST_JSON = 3;

	/**
	 * 默认编码
	 */
	protected static final String DEFAULT_CHARSET = null;
	/**
	 * 访问超时时间(秒)
	 */
	protected static final int DEFAULT_SINGLE_TRY_TIMEOUT = 10;
	/**
	 * 重试次数
	 */
	protected static final int DEFAULT_RETRIES = 1;

	/**
	 * Used by every client built here and keyed by host name. Each save replaces the whole list
	 * for that host instead of merging. Access is synchronized on the map because OkHttp saves and
	 * loads cookies from its worker threads.
	 */
	private static HashMap<String, List<Cookie>> cookieStore = new HashMap<String, List<Cookie>>();

	private static CookieJar cookieJar = new CookieJar() {

		@Override
		public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
			Log.d("cookie save host:" + url);
			synchronized (cookieStore) {
				cookieStore.put(url.host(), cookies);
			}
		}

		@Override
		public List<Cookie> loadForRequest(HttpUrl url) {
			List<Cookie> cookies;
			synchronized (cookieStore) {
				cookies = cookieStore.get(url.host());
			}
			List<Cookie> result = new ArrayList<Cookie>();
			if (cookies != null) {
				long now = System.currentTimeMillis();
				for (Cookie cookie : cookies) {
					if (cookie.expiresAt() > now && (!cookie.secure() || url.isHttps())) {
						result.add(cookie);
					}
				}
			}
			return result;
		}

	};

	/**
	 * Reports the elapsed time to com.dh.platform.DHPlatform by reflection, so there is no
	 * compile-time reference to that class. Any failure, including that class being absent, is
	 * only logged.
	 */
	private static void addRequestTaken(String urlString, long requestTaken) {
		try {
			Reflection.invokeStaticMethod("com.dh.platform.DHPlatform", "addRequestTaken", new Class[] { String.class, long.class }, urlString, requestTaken);
		} catch (Exception e) {
			Log.e("DHHttpUtils addRequestTaken exception:" + e.toString());
		}
	}

	/**
	 * get请求http/https
	 */
	public static <T> HttpClient get(final Context context, final String url, final ConcurrentHashMap<String, String> params, final DHHttpCallBack<T> callback) {
		get(context, url, params, callback, DEFAULT_SINGLE_TRY_TIMEOUT, DEFAULT_RETRIES, DEFAULT_CHARSET);
		// Always returns null; the request runs asynchronously and its outcome arrives through the
		// callback.
		return null;
	}

	public static <T> HttpClient get(final Context context, final String url, final ConcurrentHashMap<String, String> params, final DHHttpCallBack<T> callback, final int timeout) {
		get(context, url, params, callback, timeout, DEFAULT_RETRIES, DEFAULT_CHARSET);
		return null;
	}

	public static <T> HttpClient get(final Context context, final String url, final ConcurrentHashMap<String, String> params, final DHHttpCallBack<T> callback, final int timeout, final int retry) {
		get(context, url, params, callback, timeout, retry, DEFAULT_CHARSET);
		return null;
	}

	public static <T> HttpClient get(final Context context, final String url, final ConcurrentHashMap<String, String> params, final DHHttpCallBack<T> callback, final int timeout, final int retry, final String encoding) {
		get(context, url, params, callback, timeout, retry, encoding, null);
		return null;
	}

	/**
	 * get请求http/https
	 */
	public static <T> HttpClient get(final Context context, final String url, final ConcurrentHashMap<String, String> params, final DHHttpCallBack<T> callback, final int timeout, final CookieStore store) {
		get(context, url, params, callback, timeout, DEFAULT_RETRIES, DEFAULT_CHARSET, store);
		return null;
	}

	/**
	 * get请求http/https
	 */
	public static <T> HttpClient get(final Context context, final String url, final ConcurrentHashMap<String, String> params, final DHHttpCallBack<T> callback, final CookieStore store) {
		get(context, url, params, callback, DEFAULT_SINGLE_TRY_TIMEOUT, DEFAULT_RETRIES, DEFAULT_CHARSET, store);

		return null;

	}

	/**
	 * get请求http/https
	 */

	public static <T> void get(final Context context, final String url, final ConcurrentHashMap<String, String> params, final DHHttpCallBack<T> callback, final int timeout, final int retry, final String encoding, final CookieStore store) {

		// Rejects empty or non-URL strings first. This failure goes straight to the callback with
		// code 0 on the calling thread, not through handlerResponseFail.
		if (TextUtils.isEmpty(url) || !Patterns.WEB_URL.matcher(url.toString()).matches()) {
			callback.onFailure(null, 0, "url is null " + url);
			return;
		}

		if (!isNetValid(context, callback))
			return;

		StringBuilder collectedUrl = new StringBuilder();
		// Fixed version query parameters are appended, joined with & if the URL already has a
		// query and with ? otherwise. Retries pass the original url back in, so these parameters
		// are not added twice.
		String urlParameters = url + (url.contains("?") ? "&dhunion_version=2.64&dhfre_v=1.8.7.2" : "?dhunion_version=2.64&dhfre_version=1.8.7.2");
		collectedUrl.append(urlParameters);

		if (params != null && params.keySet().size() > 0) {
			for (String key : params.keySet()) {
				// Only the values go through DHTextUtils.urlEncode; the keys are appended as
				// given.
				collectedUrl.append("&").append(key).append("=").append(DHTextUtils.urlEncode(params.get(key)));
			}
		}
		Log.d("get url: " + url + ", params: " + toString(params));

		OkHttpClient client = null;
		// Both branches build an equivalent client, and a new client is built for every call,
		// including retries. A timeout of 0 falls back to DEFAULT_SINGLE_TRY_TIMEOUT and limits
		// only connecting. The DNS resolver gets true as its second argument only on the attempt
		// whose retry count is 0.
		if (collectedUrl.toString().startsWith("https")) {
			client = new OkHttpClient.Builder()// 通过https访问的网络
					.dns(DhHttpDns.getInstance(collectedUrl.toString(), retry == 0))
					.cookieJar(cookieJar)
					.connectTimeout(timeout == 0 ? DEFAULT_SINGLE_TRY_TIMEOUT : timeout, TimeUnit.SECONDS)
					.build();
		} else {
			client = new OkHttpClient.Builder()// 没有通过https访问的网络
					.connectTimeout(timeout == 0 ? DEFAULT_SINGLE_TRY_TIMEOUT : timeout, TimeUnit.SECONDS)// 设置超时
					.cookieJar(cookieJar)
					.dns(DhHttpDns.getInstance(collectedUrl.toString(), retry == 0))
					.build();
		}

		// Headers are built from the same params map, whose "channel" entry becomes the channel_id
		// header.
		Request request = new Request.Builder()
				.get()
				.url(collectedUrl.toString())
				.headers(addHeader(context, params))
				.build();
		// Start time for the elapsed figure. That figure covers queueing, connecting and waiting
		// up to the OkHttp callback.
		final long readyRequest = System.currentTimeMillis();
		client.newCall(request).enqueue(new Callback() {

			@Override
			public void onResponse(Call call, Response response) {
				// Timing is recorded before the status is checked, so every attempt is reported,
				// including ones that go on to retry.
				long requestTaken = System.currentTimeMillis() - readyRequest;
				callback.setRequestTime(requestTaken);
				addRequestTaken(url, requestTaken);
				int code = response.code();
				// A non-2xx response is closed here because its body is never read. A 404 is
				// reported without a retry; any other status, such as 500, enters the retry path.
				if (code >= 200 && code < 300) {
					handlerResponse(context, callback, response);
				} else {
					response.close();
					String urlErr = "url:" + url + " ,code: " + code;
					if (code == 404) {
						handle404(context, url, callback, urlErr);
					} else {
						handleRetryOnFailure(context, url, params, callback, timeout, retry, encoding, store, urlErr, REQUEST_TYPE_GET);
					}
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				long requestTaken = System.currentTimeMillis() - readyRequest;
				callback.setRequestTime(requestTaken);
				addRequestTaken(url, requestTaken);
				// An IOException, such as a connect timeout, always enters the retry path.
				String urlErr = "url:" + url + ",IOException";
				if (e != null)
					urlErr = "url:" + url + "," + e.toString();
				handleRetryOnFailure(context, url, params, callback, timeout, retry, encoding, store, urlErr, REQUEST_TYPE_GET);
			}

		});

	}

	/**
	 * Looks up a replacement host in the cached "sparehosts" JSON object, keyed by the exact host
	 * string. Returns "" when the setting is absent, is not valid JSON, or has no entry for the
	 * host.
	 */
	private static String getSpareHosts(String hostname) {

		String spareHosts = "";
		String sparehosts = CacheManager.getString("sparehosts");
		if (TextUtils.isEmpty(sparehosts)) {
			Log.i("未配置spare hosts");
		} else {
			try {
				JSONObject json = new JSONObject(CacheManager.getString("sparehosts"));
				spareHosts = json.optString(hostname, "");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return spareHosts;
	}

	/**
	 * Uses the WebView default user agent on API 17 and later. It falls back to the http.agent
	 * system property on older versions or if that call throws.
	 */
	@SuppressLint("NewApi")
	private static String getUserAgent(Context context) {
		String userAgent = "";
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				userAgent = WebSettings.getDefaultUserAgent(context);
			} else {
				userAgent = System.getProperty("http.agent");
			}
		} catch (Exception e) {
			userAgent = System.getProperty("http.agent");
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0, length = userAgent.length(); i < length; i++) {
			char c = userAgent.charAt(i);
			if (c <= '\u001f' || c >= '\u007f') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {

				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * A 404 is tracked and reported as a failure at once; neither a retry nor a host switch is
	 * attempted.
	 */
	private static <T> void handle404(Context context, String url, DHHttpCallBack<T> callback, String urlErr) {
		trackHttpFail(urlErr);
		handlerResponseFail(context, callback, null, "url:" + url + " fail :" + urlErr);
	}

	/**
	 * The next attempt depends on retry. A positive count repeats the same URL with retry - 1. A
	 * count of 0 tries the spare host once with retry -1. A negative count, or 0 with no spare
	 * host, ends with a failure callback. With DEFAULT_RETRIES = 1 the sequence is original (1),
	 * original (0), spare (-1), then failure: at most three requests.
	 */
	private static <T> void handleRetryOnFailure(final Context context, final String url, final ConcurrentHashMap<String, String> params, final DHHttpCallBack<T> callback, final int timeout, final int retry, final String encoding, final CookieStore cookieStore, String urlErr, int reqeustType) {
		trackHttpFail(urlErr);
		// retry
		int hasRetry = 0;
		// refreshTimeout rewrites only a timeout of 7; every other value carries over unchanged.
		int nextTimeout = refreshTimeout(timeout);
		String nextUrl = url;
		int nextRetry = 0;
		if (retry > 0) {
			hasRetry = 1;
			nextRetry = retry - 1;
			// onRetry gets the count before it is decremented, and 0 when switching to a spare
			// host. It runs on the OkHttp thread, not the UI thread.
			callback.onRetry(retry);
		} else if (retry == 0) {
			hasRetry = 1;
			nextRetry = -1;

			// 重试次数用完后尝试切换到备用域名
			String spareUrl = switchSpareUrl(context, url);
			if (!TextUtils.isEmpty(spareUrl)) {
				callback.onRetry(0);
				nextUrl = spareUrl;
			} else {
				hasRetry = 0;
				nextRetry = 0;
			}

		}

		// The retry goes back through the full request method, which checks the URL and network
		// again and builds a new client. post and postJson are called again without the
		// cookieStore argument.
		if (hasRetry == 1) {
			switch (reqeustType) {
			case REQUEST_TYPE_GET:
				get(context, nextUrl, params, callback, nextTimeout, nextRetry, encoding, cookieStore);
				break;
			case REQUEST_TYPE_POST_FORM:
				post(context, nextUrl, params, callback, nextTimeout, nextRetry, encoding);
				break;
			case REQUEST_TYPE_POST_JSON:
				postJson(context, nextUrl, params, callback, nextTimeout, nextRetry, encoding);
				break;
			default:
				break;
			}
		} else {
			// Reports the url this attempt used, together with the last error text.
			handlerResponseFail(context, callback, null, "url:" + url + " fail :" + urlErr);
		}
	}

	/**
	 * Reads the whole body into memory and always decodes it as UTF-8. A read error is
	 * reported through onFailure. The unchecked cast means T must
	 * be String or a supertype of it.
	 */
	@SuppressWarnings("unchecked")
	private static <T> void handlerResponse(Context context, final DHHttpCallBack<T> callback, Response response) {
		String resultStr = "";
		byte[] bytes = new byte[1024];
		InputStream is = response.body().byteStream();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int res;
		try {
			while ((res = is.read(bytes)) != -1) {
				baos.write(bytes, 0, res);
			}
			resultStr = baos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			handlerResponseFail(context, callback, e, "read response fail :" + e.toString());
			return;
		}
		final String finalResult = resultStr;
		final int code = response.code();
		// OkHttp callbacks run on its worker threads. An Activity context therefore gets the
		// callback on its UI thread, and any other context, including null, gets it on the worker
		// thread.
		if (context != null && context instanceof Activity) {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (callback != null) {
						if (code >= 200 && code < 300) {
							callback.onSuccess((T) finalResult);
						} else {
							callback.onFailure(null, 1, finalResult);
						}
					}
				}
			});
		} else {
			if (callback != null) {
				if (code >= 200 && code < 300) {
					callback.onSuccess((T) finalResult);
				} else {
					callback.onFailure(null, 1, finalResult);
				}
			}

		}
	}

	/**
	 * Failure counterpart of handlerResponse with the same threading rule: the UI thread for an
	 * Activity context, the calling thread otherwise. The code passed to onFailure is always 1.
	 */
	private static <T> void handlerResponseFail(Context context, final DHHttpCallBack<T> callback, final IOException e, final String urlErr) {
		if (context != null && context instanceof Activity) {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (callback != null) {
						callback.onFailure(e, 1, urlErr);
					}
				}
			});
		} else {
			if (callback != null) {
				callback.onFailure(e, 1, urlErr);
			}
		}
	}

	public static boolean isFiltered(String urlErr) {
		String httpErrCnf = CacheManager.getString("httpERRTrack");
		if (TextUtils.isEmpty(httpErrCnf)) {
			Log.i("未配置httpERRTrack");
		} else {
			try {
				JSONObject json = new JSONObject(CacheManager.getString("httpERRTrack"));
				JSONArray array = json.optJSONArray("filter");
				for (int i = 0; array != null && i < array.length(); i++) {
					Log.d(array.getString(i));
					if (urlErr.contains(array.getString(i))) {
						return true;
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return false;
	}

	/**
	 * @return false if the device has no active network
	 */
	public static <T> boolean isNetValid(final Context context, final DHHttpCallBack<T> callback) {
		// A null context skips the connectivity check and counts as connected. With no network,
		// the callback gets code -1 and the event is logged only when a callback was supplied;
		// false is returned in both cases.
		if (context != null && !DHDeviceUtils.isNetConnected(context)) {
			if (callback != null) {
				callback.onFailure(null, -1, "device has no active network");
				DHLogger.e("000000::SDK_CLIENT_NETWORK_ERR", "401", DHLogJson.Json().log("device has no active network").toJson());
			}
			return false;
		}
		return true;
	}

	public static String parseHost(String url) {
		// When the string matches this pattern (http, https or ftp in any case) and URL can parse
		// it, only the host is returned. Otherwise the input comes back unchanged, so
		// switchSpareUrl then looks up the whole string as the host.
		String reg = "^([hH][tT]{2}[pP]:/*|[hH][tT]{2}[pP][sS]:/*|[fF][tT][pP]:/*)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+(\\?{0,1}(([A-Za-z0-9-~]+\\={0,1})([A-Za-z0-9-~]*)\\&{0,1})*)$";
		Pattern patt = Pattern.compile(reg);
		if (patt.matcher(url).matches()) {
			try {
				url = new URL(url).getHost();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * post请求http/https
	 */
	public static <T> HttpClient post(final Context context, final String url, final ConcurrentHashMap<String, String> params, final DHHttpCallBack<T> callback) {
		post(context, url, params, callback, DEFAULT_SINGLE_TRY_TIMEOUT, DEFAULT_RETRIES, DEFAULT_CHARSET);
		return null;
	}

	/**
	 * post请求http/https
	 */
	public static <T> HttpClient post(final Context context, final String url, final ConcurrentHashMap<String, String> params, final DHHttpCallBack<T> callback, final int timeout) {
		post(context, url, params, callback, timeout, DEFAULT_RETRIES, DEFAULT_CHARSET);
		return null;
	}

	public static <T> HttpClient post(final Context context, final String url, final ConcurrentHashMap<String, String> params, final DHHttpCallBack<T> callback, final int timeout, final int retry) {
		post(context, url, params, callback, timeout, retry, DEFAULT_CHARSET);
		return null;
	}

	public static <T> HttpClient post(final Context context, final String url, final ConcurrentHashMap<String, String> params, final DHHttpCallBack<T> callback, final int timeout, final int retry, final String encoding) {
		post(context, url, params, callback, timeout, retry, encoding, null);
		return null;
	}

	/**
	 * post请求http/https
	 */
	public static <T> HttpClient post(final Context context, final String url, final ConcurrentHashMap<String, String> params, final DHHttpCallBack<T> callback, final int timeout, final CookieStore cookieStore) {
		post(context, url, params, callback, timeout, DEFAULT_RETRIES, DEFAULT_CHARSET, cookieStore);
		return null;
	}

	/**
	 * post请求http/https
	 */
	public static <T> HttpClient post(final Context context, final String url, final ConcurrentHashMap<String, String> params, final DHHttpCallBack<T> callback, final CookieStore cookieStore) {
		post(context, url, params, callback, DEFAULT_SINGLE_TRY_TIMEOUT, DEFAULT_RETRIES, DEFAULT_CHARSET, cookieStore);

		return null;

	}

	/**
	 * post请求http/https
	 */

	public static <T> void post(final Context context, final String url, final ConcurrentHashMap<String, String> params, final DHHttpCallBack<T> callback, final int timeout, final int retry, final String encoding, final CookieStore cookieStore) {

		if (TextUtils.isEmpty(url) || !Patterns.WEB_URL.matcher(url.toString()).matches()) {
			callback.onFailure(null, 0, "url is null " + url);
			return;
		}
		if (!isNetValid(context, callback))
			return;

		OkHttpClient client = null;
		if (url.startsWith("https")) {
			// Only the HTTPS client gets its own pool, keeping up to 50 idle connections for 30
			// seconds. Because a new client is built per call, later calls do not reuse that pool.
			client = new OkHttpClient.Builder()// 通过https访问的网络
					.dns(DhHttpDns.getInstance(url, retry == 0))
					.connectionPool(new ConnectionPool(50, 30L, TimeUnit.SECONDS))
					.cookieJar(cookieJar)
					.connectTimeout(timeout == 0 ? DEFAULT_SINGLE_TRY_TIMEOUT : timeout, TimeUnit.SECONDS)
					.build();
		} else {
			client = new OkHttpClient.Builder()// 没有通过https访问的网络
					.connectTimeout(timeout == 0 ? DEFAULT_SINGLE_TRY_TIMEOUT : timeout, TimeUnit.SECONDS)// 设置超时
					.cookieJar(cookieJar)
					.dns(DhHttpDns.getInstance(url, retry == 0))
					.build();
		}

		Log.d("post url: " + url + ", params: " + toString(params));
		// An empty form is used when params is null, so the request is still a POST. A value
		// missing at read time is sent as an empty string.
		FormBody formBody = new FormBody.Builder().build();
		FormBody.Builder formBuilder = new FormBody.Builder();
		if (params != null) {
			for (String key : params.keySet()) {
				formBuilder.add(key, params.get(key) == null ? "" : params.get(key));
			}
			formBody = formBuilder.build();
		}

		// The form carries the params, and the same map also supplies the channel_id header.
		Request request = new Request.Builder().url(url).headers(addHeader(context, params)).post(formBody).build();

		final long readyRequest = System.currentTimeMillis();

		client.newCall(request).enqueue(new Callback() {

			@Override
			public void onResponse(Call call, Response response) {
				long requestTaken = System.currentTimeMillis() - readyRequest;
				callback.setRequestTime(requestTaken);
				addRequestTaken(url, requestTaken);
				int code = response.code();
				if (code >= 200 && code < 300) {
					handlerResponse(context, callback, response);
				} else {
					response.close();
					String urlErr = "url:" + url + " ,code: " + code;
					if (code == 404) {
						handle404(context, url, callback, urlErr);
					} else {
						handleRetryOnFailure(context, url, params, callback, timeout, retry, encoding, null, urlErr, REQUEST_TYPE_POST_FORM);
					}
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				long requestTaken = System.currentTimeMillis() - readyRequest;
				callback.setRequestTime(requestTaken);
				addRequestTaken(url, requestTaken);
				String urlErr = "url:" + url + ",IOException";
				if (e != null) {
					urlErr = "url:" + url + "," + e.toString();
				}
				handleRetryOnFailure(context, url, params, callback, timeout, retry, encoding, null, urlErr, REQUEST_TYPE_POST_FORM);
			}

		});

	}

	/**
	 * post json请求http/https
	 */

	public static <T> HttpClient postJson(final Context context, final String url, final ConcurrentHashMap<String, String> params, final DHHttpCallBack<T> callback) {
		postJson(context, url, params, callback, DEFAULT_SINGLE_TRY_TIMEOUT, DEFAULT_RETRIES, DEFAULT_CHARSET);
		return null;
	}

	/**
	 * The only full postJson variant. It takes no cookie store, and its short overload supplies
	 * the default timeout, retry count and charset.
	 */
	public static <T> void postJson(final Context context, final String url, final ConcurrentHashMap<String, String> params, final DHHttpCallBack<T> callback, final int timeout, final int retry, final String encoding) {

		if (TextUtils.isEmpty(url) || !Patterns.WEB_URL.matcher(url.toString()).matches()) {
			callback.onFailure(null, 0, "url is null " + url);
			return;
		}
		if (!isNetValid(context, callback))
			return;

		OkHttpClient client = null;
		if (url.startsWith("https")) {
			client = new OkHttpClient.Builder()// 通过https访问的网络
					.cookieJar(cookieJar)
					.dns(DhHttpDns.getInstance(url, retry == 0))
					.connectTimeout(timeout == 0 ? DEFAULT_SINGLE_TRY_TIMEOUT : timeout, TimeUnit.SECONDS)
					.build();
		} else {
			client = new OkHttpClient.Builder()// 没有通过https访问的网络
					.connectTimeout(timeout == 0 ? DEFAULT_SINGLE_TRY_TIMEOUT : timeout, TimeUnit.SECONDS)// 设置超时
					.cookieJar(cookieJar)
					.dns(DhHttpDns.getInstance(url, retry == 0))
					.build();
		}

		Log.d("post url: " + url + ", params: " + toString(params));
		// Every value is put as a JSON string, so {"n":"1"} is sent with "1" as text, not as a
		// number. A null params map sends {}.
		JSONObject json = new JSONObject();
		if (params != null) {
			for (String key : params.keySet()) {
				try {
					json.put(key, params.get(key));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
		Request request = new Request.Builder()
				.url(url)
				.headers(addHeader(context, params))
				.post(jsonBody)
				.build();

		final long readyRequest = System.currentTimeMillis();

		client.newCall(request).enqueue(new Callback() {

			@Override
			public void onResponse(Call call, Response response) {
				long requestTaken = System.currentTimeMillis() - readyRequest;
				callback.setRequestTime(requestTaken);
				addRequestTaken(url, requestTaken);
				int code = response.code();
				if (code >= 200 && code < 300) {
					handlerResponse(context, callback, response);
				} else {
					response.close();
					String urlErr = "url:" + url + " ,code: " + code;
					if (code == 404) {
						handle404(context, url, callback, urlErr);
					} else {
						handleRetryOnFailure(context, url, params, callback, timeout, retry, encoding, null, urlErr, REQUEST_TYPE_POST_JSON);
					}
				}
			}

			@Override
			public void onFailure(Call call, IOException e) {
				long requestTaken = System.currentTimeMillis() - readyRequest;
				callback.setRequestTime(requestTaken);
				addRequestTaken(url, requestTaken);
				String urlErr = "url:" + url + ",IOException";
				if (e != null) {
					urlErr = "url:" + url + "," + e.toString();
				}
				handleRetryOnFailure(context, url, params, callback, timeout, retry, encoding, null, urlErr, REQUEST_TYPE_POST_JSON);
			}

		});

	}

	/**
	 * Maps a timeout of 7 to DEFAULT_SINGLE_TRY_TIMEOUT (10) for the next attempt and leaves every
	 * other value, including 0, as is.
	 */
	private static int refreshTimeout(int timeout) {
		return timeout == 7 ? DEFAULT_SINGLE_TRY_TIMEOUT : timeout;
	}

	public static String switchSpareUrl(Context context, String url) {
		String hasSpareUrl = "";
		if (!TextUtils.isEmpty(url)) {
			String host = parseHost(url);
			if (TextUtils.isEmpty(host)) {
				Log.d("获取host失败");
			} else {
				String spareHost = getSpareHosts(host);
				if (TextUtils.isEmpty(spareHost)) {
					Log.i(host + ",未配置spare hosts");
				} else {
					hasSpareUrl = url.replace(host, spareHost);
					Log.d("newUrl:" + hasSpareUrl);
				}
			}
		}
		return hasSpareUrl;
	}

	/**
	 * 设置http/https访问公共信息
	 */
	private static Headers addHeader(Context context, ConcurrentHashMap<String, String> configParams) {
		// Every request gets User-Agent and channel_id. channel_id is the "channel" entry of
		// params, or "" when that entry or the map is absent.
		Headers.Builder builder = new Headers.Builder();
		builder.add("User-Agent", getUserAgent(context));
		String channel = "";
		if (configParams != null) {
			if (configParams.containsKey("channel")) {
				channel = configParams.get("channel");
			}
		}
		builder.add("channel_id", channel);

		// More header names come from DHAndroidUtils.headers(), and each value comes from
		// DHAndroidUtils.tool. A name whose value is empty is skipped, and an unreadable array
		// entry is only logged.
		JSONArray headersArray = DHAndroidUtils.headers();
		if (headersArray != null && headersArray.length() > 0) {
			for (int i = 0; i < headersArray.length(); i++) {
				try {
					String key = headersArray.getString(i);
					if (!TextUtils.isEmpty(DHAndroidUtils.tool(context, key))) {
						builder.add(headersArray.getString(i), DHAndroidUtils.tool(context, key));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return builder.build();
	}

	/**
	 * Joins entries as key=value pairs separated by &, without encoding, for log lines. The order
	 * follows the map's iteration, and null params gives "".
	 */
	public static String toString(ConcurrentHashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				sb.append(entry.getKey()).append("=").append(entry.getValue());
			}
		}
		return sb.toString();
	}

	/**
	 * Sends urlErr to the SDK error log unless isFiltered matches it. It runs before every retry
	 * decision and every 404 report.
	 */
	private static void trackHttpFail(String urlErr) {
		if (!isFiltered(urlErr)) {
			DHLogger.e("000000::SDK_CLIENT_HTTP_ERR", "401", DHLogJson.Json().log(urlErr).toJson());
		}
	}
}
