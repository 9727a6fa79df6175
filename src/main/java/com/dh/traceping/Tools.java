/*
 * Runs one network diagnostic at a time against a host and reports the result through the logger.
 * init stores the run's settings, builds a ReportBean, registers on the Otto bus and calls
 * doTrace, which may first ask for consent in a dialog and then runs startTrace on a new thread.
 * startTrace fires three HTTPS checks and starts a TraceAsyncTask. Bus events drive the rest:
 * HttpCheckChangeEvents are counted until the HTTP result is recorded, and TraceFinishedEvent
 * either uploads and tears down at once or lets a pinger run for trace_time seconds first.
 * onDestroy ends the run and frees isRunning for the next init.
 */
package com.dh.traceping;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHAPPUtils;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.traceping.detection.HttpCheck;
import com.dh.traceping.detection.IDataPoolHandleImpl;
import com.dh.traceping.detection.NetWorkUtils;
import com.dh.traceping.eventbus.BusProvider;
import com.dh.traceping.eventbus.HttpCheckChangeEvent;
import com.dh.traceping.eventbus.MtrFinishedEvent;
import com.dh.traceping.eventbus.TraceFinishedEvent;
import com.dh.traceping.main.Hop;
import com.dh.traceping.main.Hops;
import com.dh.traceping.main.PingAsyncTask;
import com.dh.traceping.main.ProcessKiller;
import com.dh.traceping.main.TraceAsyncTask;
import com.dh.traceping.main.TracerConfig;
import com.dh.traceping.tools.bean.ReportBean;
import com.squareup.otto.Subscribe;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.SortedSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Tools {

    /**
     * Sets both how many HTTPS checks netWorkCheck starts and how many HttpCheckChangeEvents
     * onHttpCheckChange waits for; startTrace also passes it to the trace config.
     */
    private static final int checkNumber = 3;
    /**
     * Cached pool handed out by getExecutor; nothing in this class submits to it.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Counts HttpCheckChangeEvents since the last netWorkCheck reset; every read and write holds
     * the Tools.class lock.
     */
    private static int finishNumber = 0;

    public InetAddress targetIp;
    public String host = "";
    private String fqdn = "";
    private int trace_timeout = 5;
    private int hoplimit = 30;
    private int packetsize = 56;
    private InetAddress ownIp;
    private boolean useCanonical = true;
    private float interval = 1.0f;
    private String dontFragment = "";
    private String tos = "";
    private boolean enable_geoip = true;
    private boolean userPaused = false;

    private static TraceAsyncTask tracerTask;
    private static PingAsyncTask pingerTask;

    /**
     * Decides the path in doTrace: only a non-null Activity can lead to the consent dialog.
     */
    private Activity mActivity = null;

    private Context mContext = null;

    /**
     * Seconds that traceFinished waits after a successful trace before uploading; the init
     * overloads without a time reuse the current value.
     */
    private int trace_time = 15;//sec

    private String appid;
    private String areaid;
    private String uid;

    /**
     * Guards init under the Tools.class lock; cleared by onDestroy or when the consent dialog is
     * declined.
     */
    private boolean isRunning = false;

    /**
     * Built anew by each accepted init; getReportInfo, upHttpLog and upLog need it, so they fail
     * before the first init.
     */
    private ReportBean bean;
    /**
     * Volatile so that the double-checked locking in getSingleton never hands out a partly built
     * instance.
     */
    private volatile static Tools singleton;


    private Tools() {
    }

    /**
     * startTrace is always run on a new thread, because it resolves the host name and Android
     * forbids network work on the main thread.
     */
    private synchronized void doTrace() {

        if (mActivity == null && mContext != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    startTrace();
                }
            }).start();
        } else if (DHAPPUtils.isChina(mActivity)) {
            // The dialog must be built and shown on the UI thread, and doTrace may be called from
            // any thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity,
                            android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                    builder.setMessage("\t\t\t为了提高、优化游戏网络设置和游戏体验，我们将会采集您的个人信息（包括：IP、设备名称、操作系统、系统版本、网络类型、信号强度）。您在点同意后，将开始采集。我们保证将保护好您的个人信息，不会使用于其他途径，请放心使用。");
                    // Not cancelable, so the run waits until the user presses one of the two
                    // buttons.
                    builder.setCancelable(false);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    startTrace();
                                }
                            }).start();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Declining ends the run without a trace, so a later init can start
                            // again.
                            isRunning = false;
                            mActivity = null;
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    startTrace();
                }
            }).start();
        }
    }

    /**
     * The context is not used; the upload is upLog alone.
     */
    private void doUpload(Context context) {
        upLog();
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static Tools getSingleton() {
        if (singleton == null) {
            synchronized (Tools.class) {
                if (singleton == null) {
                    singleton = new Tools();
                }
            }
        }
        return singleton;
    }

    @SuppressLint("NewApi")
    private void startPinger() {
        Log.d("startPinger");
        // The new task takes over the userPaused state; stopAll later stops it through this static
        // reference.
        pingerTask = new PingAsyncTask();
        pingerTask.setPaused(userPaused);

        // Unlike the trace, the ping config keeps the interval and the canonical, TOS and
        // don't-fragment settings, and leaves the three count and limit values at zero.
        TracerConfig config = new TracerConfig(targetIp,
                ownIp,
                interval,
                0,
                0,
                0,
                packetsize,
                useCanonical,
                tos,
                dontFragment
        );
        // From Honeycomb on, execute runs AsyncTasks one at a time, so the pool executor lets the
        // pinger run beside any other task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            pingerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, config);
        } else {
            pingerTask.execute(config);
        }
    }

    @SuppressLint("NewApi")
    private void startTrace() {
        try {
            // The HTTPS checks start first and run on their own threads, alongside the trace.
            netWorkCheck();
            tracerTask = new TraceAsyncTask();
            try {
                targetIp = InetAddress.getByName(host);
                Log.d(targetIp.getHostAddress() + "");
            } catch (UnknownHostException e1) {
                e1.printStackTrace();
                // Ends the run as a failed trace does: its report is uploaded and the bus freed.
                BusProvider.getInstance().post(new TraceFinishedEvent(e1.toString()));
                return;
            }
            // ownIp is null on a device with no address but loopback.
            Log.d(ownIp + "");
            TracerConfig config = new TracerConfig(targetIp,
                    ownIp,
                    0,
                    checkNumber,
                    trace_timeout,
                    hoplimit,
                    packetsize,
                    false,
                    "",
                    ""
            );
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                tracerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, config);
            else
                tracerTask.execute(config);
        } catch (Exception e) {
            // Any other exception ends the method without posting TraceFinishedEvent, so
            // traceFinished is not reached for this run.
            return;
        }
    }

    /**
     * Only logs the host; none of the arguments is stored or run.
     */
    public synchronized void addTask(Context context, String appid, String areaid, String uid, String host, int time) {
        Log.d("addTask : " + host);
    }

    public void clearAll() {
        // Hops.getHops() is shared static state, so this resets the statistics that every holder
        // of the set can see before emptying it.
        SortedSet<Hop> hops = Hops.getHops();
        for (final Hop hop : hops) {
            hop.setAvgTime(0);
            hop.setCurrentTime(0);
            hop.setLossPct(100);
            hop.setMaxTime(0);
            hop.setStdev(0);
            hop.setMinTime(200000);
            hop.setRecvCount(0);
            hop.setSentCount(0);
            hop.setAvgJitter(0);
            hop.setJitter(0);
            hop.setVariance(0);
            hop.setMaxJitter(0);
            hop.setOldCurrent(0);
        }
        for (final Hop hop : hops) {
        }
        hops.clear();
    }

    /**
     * Returns the first non-loopback address found, IPv4 or IPv6, in the order the interfaces are
     * listed; the result is null if there is none or if listing them throws.
     */
    public InetAddress getLocalIpAddress() {
        InetAddress addr = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> addrs = intf.getInetAddresses(); addrs.hasMoreElements(); ) {
                    InetAddress inetAddress = addrs.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        addr = inetAddress;
                        Log.i("local address: " + addr.getHostAddress());
                        return addr;
                    }
                }
            }
        } catch (SocketException e) {
            new DHException(e).log();
        }
        return addr;
    }

    /**
     * Each hop becomes "text-stats" on its own line: text under 17 chars gets "--", which the
     * first replaceAll reduces to "-", and every space is then removed. For hop text "a b" and
     * stats "S" this gives "a b--S" then "a b-S" then "ab-S".
     */
    public String getMTRMessage() {
        StringBuilder sb = new StringBuilder("");
        for (final Hop hop : Hops.getHops()) {
            sb.append(hop.toString());
            if (hop.toString().length() < 17) {
                sb.append("-");
            }
            sb.append("-");
            sb.append(hop.getTotalStats()).append("\n");
        }
        return sb.toString().replaceAll("--", "-").replaceAll(" ", "");
    }

    public String getReportInfo() {
        return bean.getReportInfo();
    }

    public void init(Activity activity, String appid, String areaid, String uid, String host) {
        // Set before the isRunning check, so it is replaced even when that check hands the call to
        // addTask.
        mActivity = activity;
        init(activity.getBaseContext(), appid, areaid, uid, host, trace_time);
    }

    public void init(Activity activity, String appid, String areaid, String uid, String host, int time) {
        mActivity = activity;
        init(activity.getBaseContext(), appid, areaid, uid, host, time);
    }

    public void init(Context context, String appid, String areaid, String uid, String host, int time) {
        // The check and the setting of isRunning share one lock, so two callers cannot both start
        // a run.
        synchronized (Tools.class) {
            if (isRunning) {
                Tools.this.addTask(context, appid, areaid, uid, host, time);
            } else {

                isRunning = true;
                mContext = context;
                this.ownIp = getLocalIpAddress();
                this.appid = appid;
                this.areaid = areaid;
                this.uid = uid;
                this.host = host;
                this.trace_time = time;
                bean = new ReportBean();
                bean.setUrl(host);
                boolean isVPN = NetWorkUtils.isVPN(context);
                boolean isWifiProxy = NetWorkUtils.isWifiProxy(context);
                bean.setNetInfo(isVPN, isWifiProxy);
                // Registration comes before doTrace, so the events from the checks and the trace
                // find this subscriber.
                BusProvider.getInstance().register(this);
                doTrace();
            }

        }
    }

    public void netWorkCheck() {
        final String url = this.host + "/favicon.ico";
        IDataPoolHandleImpl.getInstance().initDataPool();
        // Reset before any check thread starts, so every event of this round is counted from zero.
        synchronized (Tools.class) {
            finishNumber = 0;
        }
        for (int i = checkNumber; i > 0; i--) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new HttpCheck().check("https://" + url);
                }
            }).start();
        }
    }

    public void onDestroy() {
        Log.d("onDestroy");
        // Order matters: tasks are stopped before their hop data is cleared, and isRunning is
        // cleared last, after the bus registration is gone.
        stopAll();
        clearAll();
        // Cleared before the post, so it cannot undo the Activity that the next queued task sets.
        mActivity = null;
        BusProvider.getInstance().post(new MtrFinishedEvent());
        BusProvider.getInstance().unregister(this);
        isRunning = false;
    }

    @Subscribe
    public void onHttpCheckChange(HttpCheckChangeEvent event) {
        Log.d("onHttpCheckChange");
        synchronized (Tools.class) {
            // With checkNumber 3, the first two events only count and the third records the HTTP
            // result; any further event before the next reset records it again.
            finishNumber++;
            if (finishNumber >= checkNumber) {
                upHttpLog();
            }
        }
    }

    public void setTraceTime(int time) {
        trace_time = time;
    }

    public void stopAll() {
        // The trace task reference is only dropped; the task itself is not told to stop.
        if (tracerTask != null) {
            tracerTask = null;
        }
        if (pingerTask != null && !pingerTask.isStopped()) {
            pingerTask.stop();
            pingerTask = null;
            // Runs only when a pinger was still active.
            ProcessKiller.killall();
        }

    }

    @Subscribe
    public void traceFinished(TraceFinishedEvent event) {
        Log.e("TraceFinishedEvent: " + event.getError() + " , isSuccessful: " + event.isSuccessful());
        // On success a waiting thread and the pinger start together, so the pinger gathers data
        // for trace_time seconds until onDestroy stops it.
        if (event.isSuccessful()) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (Thread.currentThread()) {
                        try {
                            // For trace_time 15 this waits 15000 ms; zero or less uploads at once.
                            // The thread waits on its own monitor, which the synchronized block
                            // holds, and an interrupt skips the upload and the teardown.
                            if (trace_time > 0) Thread.currentThread().wait(trace_time * 1000);
                            doUpload(mContext);
                            onDestroy();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            thread.start();
            startPinger();
        } else {
            // A failed trace uploads at once on the posting thread, with no ping phase.
            upLog();
            onDestroy();
        }

    }

    public void upHttpLog() {
        // Writes into the current run's bean only; the log call in upLog sends it.
        this.bean.setHttpCheckMsg();
    }

    public void upLog() {
        this.bean.setMtrMsg(getMTRMessage());
        // Sends the whole report as JSON under the fixed tag and code shown.
        DHLogger.d("000000::SDK_CLIENT_MTR", "401", DHLogJson.Json().log(getReportInfo()).toJson());
    }

}
