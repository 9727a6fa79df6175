/*
 * Sends error log records to a configured URL and keeps failed ones in a local file for later
 * resending. setEntity must run first, since it fixes url from the entity's JSON config or plain
 * URL; log with a level then queues work on DHExecutorManager, postLog enriches the record, and
 * syncPost sends it inside a JSON array, retrying on failure and finally appending it to
 * dhlog.log. Each syncPost call also triggers reportFailLog, which replays the stored file once
 * per handler instance.
 */
package com.dh.log.error;

import android.content.Context;
import android.text.TextUtils;

import com.dh.log.DHExecutorManager;
import com.dh.log.DHLogger;
import com.dh.log.base.info.DHBaseHandler;
import com.dh.log.base.info.DHInitEntity;
import com.dh.log.base.util.DHUtils;
import com.dh.log.callback.DHHttpCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DHErrorHandler extends DHBaseHandler {
    private String filter = "";
    /**
     * Set on the first reportFailLog call that finds a file directory, so the stored file is
     * replayed at most once per instance.
     */
    boolean isPostLocalLog = false;

    private String url = "";

    public DHErrorHandler() {
    }

    private void postLog(String eventId, String type, String log, char level) {
        // getData comes from DHBaseHandler; a null result is only logged and nothing is sent.
        final JSONObject jsonObject = getData(log);
        if (jsonObject == null) {
            DHLogger.d("DHErrorHandler data error " + log);
        } else {
            try {
                if (jsonObject.has("log")) {
                    try {
                        String str = (String) jsonObject.remove("log");
                        // Raw newline characters are stripped from the log text before it is put
                        // back.
                        str = str.replace("\n", "");
                        jsonObject.put("log", str);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                jsonObject.put("log_level", String.valueOf(level));
                jsonObject.put("log_type", "debug");
                jsonObject.put("event_id", eventId);

            } catch (JSONException e) {
                e.printStackTrace();
            }


            syncPost((Context) this.entity.getContext(), url, jsonObject, 0);
        }

    }


    private void reportFailLog(final String url) {
        if (entity.getFileDirectory() == null) {
            return;
        }
        final String filePath = entity.getFileDirectory() + File.separator + "dhlog.log";
        if (!isPostLocalLog) {
            isPostLocalLog = true;

            // Each stored entry is resent; entries whose callback has reported success by the time
            // the loop ends are dropped, and the file is cleared and rewritten with the rest.
            final List array = DHUtils.readFile(filePath);
            final List removeArray = new ArrayList();
            if (array != null && array.size() > 0) {
                DHLogger.d("local+ fail array size " + array.size());
                for (final Object object : array) {
                    final String json = object.toString();
                    DHLogger.d(json);
                    DHUtils.syncPost((Context) entity.getContext(), url, json, new DHHttpCallBack<String>() {
                        @Override
                        public void onFailure(Throwable throwable, int code, String message) {
                        }

                        @Override
                        public void onSuccess(String result) {
                            removeArray.add(object);
                        }
                    });


                }
                if (removeArray.size() != 0) {
                    for (Object object : removeArray) {
                        array.remove(object);
                    }
                }
                DHUtils.clearInfoForFile(filePath);
                for (Object object : array) {
                    DHUtils.writeStringToFile(object.toString(), filePath, true);

                }

            }


        }

    }

    private void saveFailLogToFile(JSONArray object) {

        if (entity.getFileDirectory() == null) {
            return;
        }
        String filePath = entity.getFileDirectory() + File.separator + "dhlog.log";
        // The whole array is appended as one entry to dhlog.log; nothing is written when the
        // entity has no file directory.
        DHUtils.writeStringToFile(object.toString(), filePath, true);
    }

    public void log(String eventName, String string, String log) {

    }

    public void log(final String eventName, final String string, final String log, final char level) {
        // Without a URL the record is dropped after a debug message.
        if (TextUtils.isEmpty(url)) {

            DHLogger.d("eventname in filter " + filter + "  " + url);
            return;
        }
        {
            DHLogger.d("log " + eventName);
            // Posting runs on DHExecutorManager, so log returns before the record is built or
            // sent.
            DHExecutorManager.post(new Runnable() {
                @Override
                public void run() {
                    postLog(eventName, string, log, level);
                }
            });
        }

    }


    public void setEntity(DHInitEntity entity) {
        super.setEntity(entity);

        String config = entity.getConfig();
        DHLogger.d("DHErrorHandler  config " + config);
        if (TextUtils.isEmpty(config)) {
            url = entity.getUrl();
        } else {
            try {
                JSONObject json = new JSONObject(config);
                // getString throws when a key is missing: with config {"url":"u"} url becomes "u",
                // the filter lookup throws, and filter stays "".
                url = json.getString("url");
                filter = json.getString("filter");
                if (filter == null) {
                    filter = "";
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * count is the number of earlier attempts: a record first sent with 0 fails at 0, 1 and 2 and
     * is retried, and a fourth failure at count 3 writes it to the file instead.
     */
    public void syncPost(final Context context, final String url, final JSONObject map, final int count) {
        final JSONArray jarray = new JSONArray();
        jarray.put(map);
        String eventId = "";
        if (map.has("event_id")) {
            try {
                eventId = map.getString("event_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        final String printEvent = eventId;
        DHUtils.syncPost((Context) entity.getContext(), url, jarray.toString(), new DHHttpCallBack<String>() {

            @Override
            public void onFailure(Throwable throwable, int code, String message) {
                DHLogger.d("DHErrorHandler post error" + url + " " + message);
                if (count < 3) {
                    syncPost(context, url, map, count + 1);
                } else {
                    saveFailLogToFile(jarray);
                }
            }

            @Override
            public void onSuccess(String result) {
                DHLogger.d("DHErrorHandler post success " + printEvent);

            }
        });
        // Runs right after this send is started, replaying the stored failures to the same URL.
        reportFailLog(url);
    }


    @Override
    public String tag() {
        return GameType.ERROR_SERVER;
    }

    /**
     * ERROR_SERVER is this handler's tag and is also used by DHErrorBaseInfo when logging lookup
     * errors.
     */
    public class GameType {
        //log数据
        public static final String ERROR_SERVER = "401";
    }

}
