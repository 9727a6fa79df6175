/*
 * Singleton entry point through which a game sends tracking events. init either reuses a config
 * stored under "track" or fetches one, then builds the logging pipeline once through DHLogInit in
 * initSdk. event, login and pay then forward JSON payloads to DHLogger under the tag "101". A call
 * made before initialisation finishes goes into a one-slot buffer, which initSdk replays. The
 * volatile isInit flag gates the public entry points, and the buffer is read and written only
 * under the instance lock.
 */
package com.dh.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.log.base.util.DHSPUtils;
import com.dh.log.base.util.DHUtils;
import com.dh.log.callback.DHHttpCallBack;
import com.dh.log.game.DHGameBaseInfo;
import com.dh.log.game.DHGameHandler;
import com.dh.server.DHUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class DHTrackAgent {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static DHTrackAgent agent = new DHTrackAgent();
    private static String TAG = DHTrackAgent.class.getName();
    /**
     * Becomes true only inside initSdk, right after the builder runs, and is never reset to false,
     * so the pipeline is built at most once. It is volatile so a check on another thread sees the
     * change.
     */
    private volatile boolean isInit = false;
    /**
     * One-slot buffer for a call made before init. Each pre-init event, login or pay overwrites
     * it, so only the latest is replayed: pay followed by login before init leaves only
     * account_login to send.
     */
    private String mEventName = "";
    private String mJson = "";

    private DHTrackAgent() {

    }

    public static DHTrackAgent getInstance() {
        return agent;
    }

    /**
     * Returns the first available directory: external cache, then internal cache, then the files
     * directory. If none is available it returns an empty string.
     */
    private String getLogCacheDir(Context context) {
        if (context.getExternalCacheDir() != null)
            return context.getExternalCacheDir().toString();
        else if (context.getCacheDir() != null)
            return context.getCacheDir().toString();
        else if (context.getFilesDir() != null)
            return context.getFilesDir().toString();
        return "";
    }

    /**
     * Builds the pipeline with the given config, which may be empty, then logs an appstart event,
     * hands the device value and a new session id to the callback, and finally flushes the
     * buffered pre-init call. It returns at once when already initialised, so a second call from
     * the init paths has no effect.
     */
    private void initSdk(Context context, String config, DHTrackCallback callback) {
        if (isInit) return;
        DHLogInit.builder()
                .context(context)
                .tag("101")
                .baseInfo(DHGameBaseInfo.class)
                .register(new DHGameHandler())
                .url(DHUrl.queryUrl(context, "trackUrl", null))
                .put("dev_uuid", DHDeviceUtils.getDeviceMD5(context))
                .put("dev_imei", DHDeviceUtils.GetPhoneIEMI(context))
                .put("sdk_ver", "1.8.28.240807")
                .config(config)
                .fileDirectory(getLogCacheDir(context))
                .build();
        // Set before the appstart log and the replay, so event calls arriving from here on go
        // straight to DHLogger instead of into the buffer.
        isInit = true;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("start_type", "1");
            DHLogger.log("appstart", "101", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (callback != null) {
            DHTrackEntity entity = new DHTrackEntity();
            entity.setDevUuid(DHDeviceUtils.getDeviceMD5(context));
            // A new session id is drawn on each initSdk run that gets this far; it is only handed
            // to the callback and not kept here.
            entity.setSessionId(DHDeviceUtils.getStringRandom(32));
            callback.onInit(entity);
        }
        // send the event that was recorded before the sdk was initialised
        synchronized (this) {
            // Replays only when both the name and the payload are non-empty, so a pre-init call
            // with an empty or null payload is dropped. The slot is cleared afterwards so the
            // event is sent only once.
            if (!TextUtils.isEmpty(mEventName) && !TextUtils.isEmpty(mJson)) {
                DHLogger.log(mEventName, "101", mJson);
                mEventName = "";
                mJson = "";
            }
        }
    }

    @SuppressLint("NewApi")
    public void appList(Context context) {
        if (!isInit) {
            Log.d(TAG, "please init sdk");
            return;
        }
        if (context == null) {
            Log.d(TAG, "context is null");
            return;
        }
    }

    public void event(String eventName, String json) {
        // The check and the buffering share the lock with the replay in initSdk. An event is
        // therefore either buffered before the flush reads the slot or sees isInit already true
        // and is logged directly.
        synchronized (this) {
            if (!isInit) {
                Log.d(TAG, "please init sdk");
                mEventName = eventName;
                mJson = json;
                return;
            }
        }
        DHLogger.log(eventName, "101", json);
    }

    public void init(final Context context) {
        Log.d(TAG, "dhtrack init");
        init(context, null);
    }

    /**
     * Follows one of two paths. With a stored config, the pipeline is built immediately and a
     * fresh config is fetched in the background only to be saved. Without one, the pipeline is
     * built after the fetch on the main looper, using the fetched config, or an empty one if the
     * request or parsing fails.
     */
    public void init(final Context context, final DHTrackCallback callback) {
        if (context == null) {
            Log.d(TAG, "context or productId is null");
            return;
        }
        // A repeat call after initialisation returns here. A repeat call while the first fetch is
        // still pending gets past this check and starts another request; initSdk's own isInit
        // check then skips the second build.
        if (isInit) return;
        String track_config = DHSPUtils.getInstance(context).getString("track", "");
        if (!TextUtils.isEmpty(track_config)) {
            initSdk(context, track_config, callback);
            DHExecutorManager.post(new Runnable() {
                @Override
                public void run() {

                    // The config endpoint is the trackUrl plus "getconf", queried with the
                    // manifest value dh_appId and the getDeviceMD5 value.
                    DHUtils.getConfig(context, DHUrl.queryUrl(context, "trackUrl", null) + "getconf", DHMetaDataUtils.getString(context, "dh_appId"), DHDeviceUtils.getDeviceMD5(context), new DHHttpCallBack<String>() {
                        // A failure is ignored here, because the pipeline was already built from
                        // the stored config.
                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {

                        }

                        @Override
                        public void onSuccess(final String t) {
                            try {
                                final JSONObject config = new JSONObject(t);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The value is only stored, so the running pipeline
                                            // keeps the config it was built with. A response
                                            // without a track key leaves the stored value
                                            // unchanged.
                                            String track = config.get("track").toString();
                                            DHSPUtils.getInstance(context).setString("track", track);
                                        } catch (JSONException e) {
                                            return;
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
            return;
        }
        DHExecutorManager.post(new Runnable() {
            @Override
            public void run() {
                DHUtils.getConfig(context, DHUrl.queryUrl(context, "trackUrl", null) + "getconf", DHMetaDataUtils.getString(context, "dh_appId"), DHDeviceUtils.getDeviceMD5(context), new DHHttpCallBack<String>() {
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        // On failure the pipeline is still built, with an empty config, so the
                        // buffered call is flushed anyway.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                initSdk(context, "", callback);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final String t) {
                        try {
                            final JSONObject config = new JSONObject(t);
                            // Storing the config and calling initSdk both happen on the main
                            // looper on this path.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String track = config.get("track").toString();
                                        DHSPUtils.getInstance(context).setString("track", track);
                                        initSdk(context, track, callback);
                                    } catch (JSONException e) {
                                        // The response parsed but has no track key: build with an
                                        // empty config and store nothing.
                                        initSdk(context, "", callback);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            // The response is not JSON at all: the same empty-config fallback,
                            // posted to the main looper.
                            e.printStackTrace();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    initSdk(context, "", callback);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Before init the payload is kept together with its event name.
     */
    public void login(String json) {
        synchronized (this) {
            if (!isInit) {
                Log.d(TAG, "please init sdk");
                mEventName = "account_login";
                mJson = json;
                return;
            }
        }
        DHLogger.log("account_login", "101", json);
    }

    /**
     * Buffers the same way as event under the fixed name pay, sharing the one slot with event and
     * login.
     */
    public void pay(String json) {
        synchronized (this) {
            if (!isInit) {
                Log.d(TAG, "please init sdk");
                mEventName = "pay";
                mJson = json;
                return;
            }
        }
        DHLogger.log("pay", "101", json);
    }

    /**
     * Invoked from initSdk, on the thread running it, after the appstart event is logged.
     */
    public interface DHTrackCallback {
        void onInit(DHTrackEntity entity);
    }

    /**
     * An inner, non-static class, so an instance needs an enclosing agent; initSdk creates it to
     * carry the device value and session id to the caller.
     */
    public class DHTrackEntity {
        public String devUuid;
        public String sessionId;

        public String getDevUuid() {
            return devUuid;
        }

        public String getSessionId() {
            return sessionId;
        }

        public void setDevUuid(String devUuid) {
            this.devUuid = devUuid;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }
    }

}
