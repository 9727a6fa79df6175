/*
 * Keeps a logged-in session reporting to a heartbeat server, and ends that session at a daily
 * curfew or when the server asks for a logout. startHeartbeat stores login fields from a JSON
 * string in static state and loads the heartbeat and anti-addiction configs once from
 * CacheManager. Guarded by the loop flag, it then calls start, which arms an AddictionSchedule
 * countdown to the curfew and a scheduled executor running HeartbeatSchedule. Each run builds a
 * GET URL from the shared statics and parses the reply. A logout action, like the countdown's end,
 * goes to stopAddiction, which stops everything, opens AntiAddictActivity and notifies the saved
 * callback.
 */
package com.dh.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DHHeartbeatManager {

	/**
	 * Login code sent in the URL. It is set by startHeartbeat and may be overwritten by
	 * getHeartbeatUrl's name mapping.
	 */
	private static int type = 0;
	/**
	 * The login fields up to accountid are written by startHeartbeat and read on executor threads
	 * each time a URL is built. A later startHeartbeat call while a session runs therefore changes
	 * what the next heartbeats send.
	 */
	private static long logintime=0L;
	private static String logintype="";
	private static String dev_uuid = "";
	private static String token = "";
	private static String accountid = "";
	
	/**
	 * Both configs are cached after the first successful parse and are never reloaded.
	 */
	private static HeartbeatItem mHeartbeat;
	private static Addiction mAddiction;
	private static IDHSDKCallback mDhsdkCallback;
	private static CountDownTimer shutdown;
	private static ScheduledExecutorService executor;
	private static final Object lock = new Object();
	/**
	 * True while a session runs. It lets only one startHeartbeat proceed at a time, and tasks
	 * already queued check it so they do nothing after a stop.
	 */
	private static volatile boolean loop = false;
	
	
	/**
	 * Daily curfew: when open, the session ends at hour:minute in timeZone, and getShutdownNum
	 * falls back to GMT+8 if the zone is empty.
	 */
	static class Addiction {
		boolean open;
		int hour;
		int minute;
		String timeZone;

		public int getHour() {
			return hour;
		}

		public int getMinute() {
			return minute;
		}

		public String getTimeZone() {
			return timeZone;
		}

		public boolean isOpen() {
			return open;
		}

		public void setHour(int hour) {
			this.hour = hour;
		}

		public void setMinute(int minute) {
			this.minute = minute;
		}

		public void setOpen(boolean open) {
			this.open = open;
		}

		public void setTimeZone(String timeZone) {
			this.timeZone = timeZone;
		}

	}

	static class AddictionSchedule extends CountDownTimer {

		Context context;
		
		AddictionSchedule(long durationInMillis) {
			// Ticks every 30 seconds only to log the remaining time.
			super(durationInMillis, 30 * 1000);
		}

		public AddictionSchedule(long millisInFuture, Context context) {
			this(millisInFuture);
			this.context = context;
		}

		@Override
		public void onFinish() {
			// A stop that came first clears loop, so a late finish does not log the player out
			// twice.
			if (loop) {
				stopAddiction(context);
				Log.d("dh heartbeat: shutdown by addiction");
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.d("dh heartbeat: left with " + millisUntilFinished / 1000);
		}

	}

	static class HeartbeatItem {
		boolean autoStart = true;
		String acptapi;
		String acpttestapi;
		String gamepart;
		/**
		 * Minutes between heartbeats; zero or less sends a single one.
		 */
		int interval;

		public String getAcptapi() {
			return acptapi;
		}

		public String getAcpttestapi() {
			return acpttestapi;
		}

		public String getGamepart() {
			return gamepart;
		}

		public int getInterval() {
			return interval;
		}
		
		public boolean isAutoStart(){
			return autoStart;
		}

		public void setAcptapi(String acptapi) {
			this.acptapi = acptapi;
		}

		public void setAcpttestapi(String acpttestapi) {
			this.acpttestapi = acpttestapi;
		}
		
		public void setAutoStart(boolean autoStart){
			this.autoStart = autoStart;
		}
		
		public void setGamepart(String gamepart) {
			this.gamepart = gamepart;
		}

		public void setInterval(int interval) {
			this.interval = interval;
		}

	}

	static class HeartbeatSchedule implements Runnable {

		Context context;
		String acptapi;

		public HeartbeatSchedule(String acptapi, Context context) {
			this.acptapi = acptapi;
			this.context = context;
		}

		@Override
		public void run() {

			// A task still queued when stopHeartbeat runs returns here without sending.
			if (loop == false) {
				return;
			}
			String heartbeatUrl = getHeartbeatUrl(acptapi, context);
			HttpURLConnection connection = null;
			try {
				URL url = new URL(heartbeatUrl);
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(6000);
				connection.setReadTimeout(6000);
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Charset", "UTF-8");
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				int status = connection.getResponseCode();
				if (status == HttpURLConnection.HTTP_OK) {
					Log.d("dh heartbeat: send success");
					InputStream inStream = connection.getInputStream();
					if (inStream != null) {
						byte[] buf = new byte[256];
						int n = 0;
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						// Reads the whole body in 256-byte chunks until read returns -1 at end of
						// stream.
						while ((n = inStream.read(buf)) > 0) {
							os.write(buf, 0, n);
						}
						String content = os.toString("UTF-8");
						if (!TextUtils.isEmpty(content)) {
							Log.d(content);
							try {
								JSONObject jo = new JSONObject(content);
								// A reply without a data object throws JSONException and is only
								// logged.
								JSONObject data = jo.getJSONObject("data");
								if (data.has("action")) {
									String act = data.getString("action");
									// The loop check keeps a reply that arrives after a stop from
									// logging out a second time.
									if ("logout".equals(act) && loop) {
										// This runs on an executor thread. stopHeartbeat's
										// shutdown lets the current run finish and prevents later
										// runs.
										stopAddiction(context);
										Log.d("dh heartbeat: shutdown by heartbeat");
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					Log.d("dh heartbeat: send failure, code=" + status);
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("dh heartbeat: failure; error=" + e);
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}

		}
		
	}
	
	public static void autoStart(Context context, String json, IDHSDKCallback dhsdkCallback) {
		
		initConfig(context);
		// No heartbeat config means nothing starts; with autoStart false the caller must call
		// startHeartbeat itself.
		if (mHeartbeat == null) {
			return;
		}
		if (mHeartbeat.isAutoStart()) {
			startHeartbeat(context, json, dhsdkCallback);
		}
		
	}

	private static String getHeartbeatApi(Context context) {
		
		if (mHeartbeat != null) {
			boolean test = DHFramework.getInstance().getConf(context).DATA
					.getBoolean("dh_eng");
			String api = null;
			// With the engineering flag set, the test endpoint is used if present, and otherwise
			// the production one. Null means neither is configured, and start gives up.
			if (test) {
				api = mHeartbeat.getAcpttestapi();
				if (!TextUtils.isEmpty(api)) {
					return api;
				}
			}
			api = mHeartbeat.getAcptapi();
			if (!TextUtils.isEmpty(api)) {
				return api;
			}
		}
		return null;
	}

	private static String getHeartbeatUrl(String acptapi, Context context) {

		// A name not listed leaves type as it is, for example the value optInt read from a numeric
		// logintype, or 0.
		switch (logintype) {
			case "LoginType_Common":
			   type = 1;
			   break;
			case "LoginType_Quick_Tjl":
			   type = 2;
			   break;
			case "LoginType_Kd":
			   type = 5;
			   break;
			case "LoginType_Reg":
			   type = 9;
			   break;
			case "LoginType_Quick_Visitor":
			   type = 10;
			   break;
			case "LoginType_Quick_History":
			   type = 11;
			   break;
		}
		
		StringBuilder builder = new StringBuilder(String.valueOf(acptapi));
		// Example: the query becomes ttl=accountid,appId,type,token,deviceMD5,gamepart,channelId.
		// These are seven comma-joined values appended without URL encoding.
		builder.append("?ttl=");
		builder.append(accountid);
		builder.append(",");
		builder.append(CacheManager.getString("dh_appId"));
		builder.append(",");
		builder.append(type);
		builder.append(",");
		builder.append(token);
		builder.append(",");
		builder.append(DHDeviceUtils.getDeviceMD5(context));
		builder.append(",");
		builder.append(mHeartbeat.getGamepart());
		builder.append(",");
		builder.append(CacheManager.getString("dh_channelId"));
		String format_url = builder.toString();
		Log.d(format_url);
		return format_url;
	}

	private static long getShutdownNum(Context context) {
		long num = 0L;
		// Returns 0 when the curfew is off or the calculation throws, and start then arms no
		// timer.
		if (mAddiction != null && mAddiction.isOpen()) {
			try {
				String tz = mAddiction.getTimeZone();
				if (TextUtils.isEmpty(tz)) {
					tz = "GMT+8";
				}
				// logintime is in seconds; zero or missing falls back to the current time, so the
				// cutoff falls on the login day when known.
				long now = logintime*1000L;
				if (now < 1) {
					now = System.currentTimeMillis();
				}
				Calendar cal = Calendar.getInstance(TimeZone
						.getTimeZone(tz));
				cal.setTimeInMillis(now);
				// The cutoff is placed on the day of the login time. A login from an earlier day
				// thus gives a past cutoff and an immediate finish.
				cal.set(Calendar.HOUR_OF_DAY, mAddiction.getHour());
				cal.set(Calendar.MINUTE, mAddiction.getMinute());
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				long time = cal.getTimeInMillis();
				// Worked example: started at 20:00, cutoff 22:00 in the same zone gives 7,200,000 ms. A
				// start after the cutoff gives a negative count, and CountDownTimer then calls
				// onFinish at once on start.
				num = time - System.currentTimeMillis();
				Log.d("dh heartbeat: shutdown{" + time + "," + now + "," + num
						+ "}");
			} catch (Throwable ex) {
				ex.printStackTrace();
			}

		}
		return num;
	}

	private static void initAddiction(Context context) {
		// Once parsed, the config stays. An empty or unparseable cache entry is retried on the
		// next call.
		if (mAddiction != null) {
			return;
		}
		String antiConfig = CacheManager.getString("dh_client_anti_addiction");
		if (TextUtils.isEmpty(antiConfig)) {
			Log.d("dh heartbeat: addiction is null");
			return;
		}
		Log.d("dh heartbeat: antiConfig=" + antiConfig);
		Addiction addiction = DHJsonUtils.fromJson(antiConfig,
				Addiction.class);
		if (addiction == null) {
			Log.d("dh heartbeat: addiction is null");
			return;
		}
		mAddiction = addiction;
		Log.d("dh heartbeat: addiction=" + addiction.isOpen());
	}

	private static void initConfig(Context context) {

		initAddiction(context);
		initHeartbeat(context);

	}

	private static void initHeartbeat(Context context) {
		if (mHeartbeat != null) {
			return;
		}
		String gameConfig = CacheManager.getString("heartbeat");
		if (TextUtils.isEmpty(gameConfig)) {
			Log.d("dh heartbeat: gameConfig is null");
			return;
		}
		Log.d("dh heartbeat: gameConfig=" + gameConfig);
		DHLogger.d("000000::SDK_CLIENT_LOGIN_HEARTBEAT",
				"401",
				DHLogJson.Json().log(gameConfig).toJson());
		HeartbeatItem heartbeat = DHJsonUtils.fromJson(gameConfig,
				HeartbeatItem.class);
		if (heartbeat == null) {
			Log.d("dh heartbeat is null");
			return;
		}
		mHeartbeat = heartbeat;
		Log.d("dh heartbeat: init config");
		try {
			JSONObject json = new JSONObject(gameConfig);
			// A missing key means auto-start whatever the JSON parser left in the field.
			if (!json.has("autoStart")) {
				heartbeat.setAutoStart(true);
			}
			
			Log.d("dh heartbeat: autoStart=" + heartbeat.isAutoStart());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private static void showAntiAddictDialog(Context context) {
		Log.d("dh heartbeat: showAntiAddictDialog");
		try {
			if (context != null) {
				// Only an Activity context can launch the dialog; any other context skips it
				// silently.
				if (context instanceof Activity) {
					Activity act = (Activity) context;
					Intent intent = new Intent(act, AntiAddictActivity.class);
					act.startActivity(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static void start(Context context) {

		if (mHeartbeat == null) {
			Log.d("dh heartbeat is null");
			return;
		}
		String acptapi = getHeartbeatApi(context);
		if (acptapi == null) {
			Log.d("dh heartbeat: acptapi is null");
			return;
		}
		// Cancels any leftover timer and executor so that restarting never leaves two schedules
		// running.
		if (shutdown != null) {
			shutdown.cancel();
			shutdown = null;
		}
		if (executor != null) {
			ScheduledExecutorService temp = executor;
			executor = null;
			if (!temp.isShutdown()) {
				try {
					temp.shutdown();
				} catch (Throwable e) {

				}

			}
		}
		Log.d("dh heartbeat: STARTED");
		try {
			long time = getShutdownNum(context);
			// Zero means no curfew. A negative count still arms the timer, which then finishes at
			// once.
			if (time != 0L) {
				shutdown = new DHHeartbeatManager.AddictionSchedule(
						time, context).start();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		// Two threads, though only one recurring task is scheduled.
		executor = Executors.newScheduledThreadPool(2);
		// First heartbeat is sent at once, then every interval minutes after the previous one
		// finishes. A config without an interval (0) gets only the first one, since
		// scheduleWithFixedDelay rejects a non-positive delay.
		if (mHeartbeat.getInterval() <= 0) {
			executor.execute(new DHHeartbeatManager.HeartbeatSchedule(acptapi, context));
			return;
		}
		executor.scheduleWithFixedDelay(
				new DHHeartbeatManager.HeartbeatSchedule(
						acptapi, context), 0L, mHeartbeat.getInterval(),
				TimeUnit.MINUTES);
	}

	/**
	 * 游戏心跳起线程
	 */
	public static void startHeartbeat(Context context, String json, IDHSDKCallback dhsdkCallback) {

		initConfig(context);
		Log.d("dh heartbeat: " + json);
		try {
			  JSONObject jo = new JSONObject(json);
			  // optInt gives 0 for a non-numeric logintype; getHeartbeatUrl may replace it with a
			  // code mapped from the name.
			  type = jo.optInt("logintype");
			  logintime = jo.optInt("logintime");
			  logintype = jo.optString("logintype");
			  dev_uuid = jo.optString("mobileinfo");
			  // A missing token or accountid throws, and the catch clears accountid so the method
			  // returns below. Fields assigned before the throw keep their new values.
			  token = jo.getString("token");
			  accountid = jo.getString("accountid");
			  if (TextUtils.isEmpty(dev_uuid)) {
				  dev_uuid = DHDeviceUtils.getDeviceMD5(context);
			  }
		} catch (JSONException e) {
			 e.printStackTrace();
			 accountid = "";
		}
		if (TextUtils.isEmpty(accountid)) {
			Log.d("dh heartbeat: accountid is null");
			return;
		}

		// Check and set happen under the lock, so two concurrent calls cannot both start a
		// session.
		synchronized (lock) {
			if (loop) {
				return;
			}
			loop = true;
		}
		// The callback is kept for stopAddiction's logout notice.
		mDhsdkCallback = dhsdkCallback;
		Log.d("dh heartbeat: begin start");
		start(context);
	}

	public static void stopAddiction(Context context) {
		// Stopping first clears loop, so pending heartbeats and the countdown do not repeat this
		// logout.
		stopHeartbeat();
		DHLogger.d("000000::SDK_CLIENT_LOGIN_HEARTBEAT_LOGOUT",
				"401",
				DHLogJson.Json().log("user logout").toJson());
		showAntiAddictDialog(context);
		// tells the game its player is logged out (request 32)
		if (mDhsdkCallback != null) {
			mDhsdkCallback.onDHSDKResult(32, 0, "{\"action\":\"logout\"}");
		}
	}

	public static void stopHeartbeat() {
		// Cleared before anything is cancelled, so a run already in progress sees the stop when it
		// checks loop.
		loop = false;
		if (shutdown != null) {
			shutdown.cancel();
			shutdown = null;
		}
		if (executor != null) {
			// The field is cleared before the shutdown, so a later start sees no executor.
			// shutdown lets a running heartbeat finish but drops queued ones.
			ScheduledExecutorService temp = executor;
			executor = null;
			if (!temp.isShutdown()) {
				try {
					temp.shutdown();
				} catch (Throwable e) {

				}

			}
		}
		Log.d("dh heartbeat: FINISHED");
	}
}
