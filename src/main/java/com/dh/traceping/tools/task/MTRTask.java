/*
 * Runs an MTR trace to one host at most once per app launch. enqueue queues the task only when an
 * mtrTrack config exists and the host's stored timestamp predates the launch, then stamps the
 * host. doTask fills in missing parameters and starts the trace through Tools, and the finished
 * event ends the task.
 */
package com.dh.traceping.tools.task;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dh.framework.manager.CacheManager;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.traceping.Tools;
import com.dh.traceping.eventbus.BusProvider;
import com.dh.traceping.eventbus.MtrFinishedEvent;
import com.squareup.otto.Subscribe;

public class MTRTask extends BaseTask {
	private static final String ConfigName = "dh_mtrtask";
	private Activity mActivity;
	private String appid = "";
	private String areaid = "";
	private String uid = "";
	private String host;
	private int trace_time = 35;//默认最大追踪时间

	private Context mContext;

	public MTRTask(Activity activity, String host) {
		this(activity, "", "", "", host, 35);
	}

	public MTRTask(Activity activity, String host, int trace_time) {
		this(activity, "", "", "", host, trace_time);
	}

	public MTRTask(Activity activity, String appid, String areaid, String uid, String host, int trace_time) {
		mActivity = activity;
		mContext = activity;
		this.appid = appid;
		this.areaid = areaid;
		this.uid = uid;
		this.host = host;
		this.trace_time = trace_time;
		// Duration is the trace time plus 15 seconds, in milliseconds; the default 35 gives (35 +
		// 15) * 1000 = 50000 ms.
		this.duration = (this.trace_time + 15) * 1000;// 追踪时间+15秒
	}

	/**
	 * This constructor leaves mActivity null, so doTask takes the context form of Tools.init, and
	 * the task runs at low priority.
	 */
	public MTRTask(Context context, String host, int trace_time) {
		mContext = context;
		this.host = host;
		this.trace_time = trace_time;
		this.duration = (this.trace_time + 15) * 1000;
		setPriority(TaskPriority.LOW);
	}

	@Override
	public void enqueue() {
		if (mContext == null) {
			Log.e("MTRTask context is null");
			return;
		}
		if (canEnqueue(host)) {
			super.enqueue();
			// The timestamp is written after queuing, so a later enqueue of the same host in this
			// launch is refused by canEnqueue.
			setLong(host, System.currentTimeMillis());
		}
	}

	private boolean canEnqueue(String host) {
		boolean result = false;
		try {
			// Only the presence of the mtrTrack config is checked, not its content; an empty value
			// or a failed read disables tracing.
			String configStr = CacheManager.getString("mtrTrack");
			if (TextUtils.isEmpty(configStr)) {
				Log.i("未配置mtrTrack,默认不检测");
				return false;
			}
		} catch (Exception e) {
			Log.i("未配置mtrTrack,默认不检测");
			return result;
		}

		long time = getLong(host, 0);
		DHPlatform.getInstance();
		// A stored time at or after the launch time means this host was already traced since
		// launch; the default 0 lets a never-traced host through.
		if (time >= DHPlatform.getLaunchTime()) {
			android.util.Log.e("DHUnion", host + "在本次启动已检测mtr,跳过");
		} else {
			result = true;
		}
		return result;
	}

	@Override
	public void doTask() {
		Log.d("appid:" + getMateValue(mContext, "dh_appId"));
		Log.d("areaid:" + areaid);
		Log.d("uid:" + uid);
		Log.d("host:" + host);
		Log.d("trace_time:" + trace_time);
		if (TextUtils.isEmpty(appid)) {
			this.appid = getMateValue(mContext, "dh_appId");
		}
		// The duration is only a timeout: the task ends when the run reports it has finished.
		BusProvider.getInstance().register(finishedListener);
		Tools singleton = Tools.getSingleton();
		// Only the context path passes trace_time to Tools; the activity form of init omits it.
		if (mActivity == null) {
			singleton.init(mContext, appid, areaid, uid, host, trace_time);
		} else {
			singleton.init(mActivity, appid, areaid, uid, host);
		}
	}

	// Otto finds only the methods a class declares itself, so the subscriber is its own object.
	private final Object finishedListener = new Object() {
		@Subscribe
		public void onMtrFinished(MtrFinishedEvent event) {
			// The listener detaches itself from the shared bus on the first finished event before
			// ending the task early.
			BusProvider.getInstance().unregister(this);
			finishNow();
		}
	};

	/**
	 * Returns "" when there is no context, no metadata bundle or the package isn't found; an
	 * absent key yields the text "null" through String.valueOf.
	 */
	public String getMateValue(Context context, String key) {
		if (context != null) {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = null;
			try {
				applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				if (applicationInfo != null) {
					if (applicationInfo.metaData != null) {
						return String.valueOf(applicationInfo.metaData.get(key));
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	private SharedPreferences getSharedPreferences() {
		// MODE_MULTI_PROCESS makes the file reload on access, so per-host timestamps written by
		// other processes are seen.
		return mContext.getSharedPreferences(ConfigName, Context.MODE_MULTI_PROCESS);
	}

	private long getLong(String key, long defValue) {
		return getSharedPreferences().getLong(key, defValue);
	}

	private boolean setLong(String key, long value) {
		return getSharedPreferences().edit().putLong(key, value).commit();
	}
}
