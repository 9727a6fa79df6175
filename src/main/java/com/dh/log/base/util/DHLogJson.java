/*
 * Builds JSON log records from one process-wide instance: base(...) stages fields meant for every
 * record, data(...) and log(...) fill the current record, and toJson() emits it. toJson() first
 * folds the staged base fields into a serialized snapshot. It then stamps the record with id,
 * time, device and ad identifiers, copies the snapshot's fields over it, returns the text and
 * clears the record. Base fields therefore carry over into every later record, while data fields
 * last for one record only. Every method locks the single instance and works on its fields.
 */
package com.dh.log.base.util;

import android.util.Base64;
import android.util.Log;

import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.Reflection;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DHLogJson {

    /**
     * The only instance, since the constructor is private. References to json and to this reach
     * the same state, and locking on it makes builders on different threads take turns.
     */
    private static final DHLogJson json = new DHLogJson();

    /**
     * Staged base fields not yet folded into the snapshot; non-null only between a base(...) call
     * and the next toJson().
     */
    private JSONObject base;
    /**
     * Record being built; null until the first data(...) or log(...) call after a toJson(), which
     * resets it.
     */
    private volatile JSONObject object;
    /**
     * Serialized base fields as of the last toJson() that had staged fields; seeds both new staged
     * objects and new records.
     */
    private String baseData;

    private DHLogJson() {}

    public static DHLogJson Json() {
        return json;
    }

    public DHLogJson base(String key, String value) {
        synchronized (json) {
            // Rebuilding from the snapshot keeps earlier base fields, so base calls across several
            // toJson() calls accumulate instead of replacing; a snapshot that fails to parse is
            // dropped and staging restarts empty.
            if (json.base == null) {
                if (json.baseData == null) {
                    json.base = new JSONObject();
                } else {
                    try {
                        json.base = new JSONObject(json.baseData);
                    } catch (JSONException e) {
                        json.base = new JSONObject();
                    }
                }
            }

            try {
                // org.json removes the key when the value is null, so passing null clears that
                // base field.
                json.base.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return json;
        }
    }

    public DHLogJson base(Map<String, String> params) {
        synchronized(json) {
            // A null or empty map leaves all state untouched and does not even create the staged
            // object.
            if (params != null && !params.isEmpty()) {
                if (json.base == null) {
                    if (json.baseData == null) {
                        json.base = new JSONObject();
                    } else {
                        try {
                            json.base = new JSONObject(json.baseData);
                        } catch (JSONException e) {
                            json.base = new JSONObject();
                        }
                    }
                }

                try {
                    // Entries are put one by one; a JSONException ends the loop and keeps the
                    // entries already added.
                    Iterator keys = params.keySet().iterator();

                    while(keys.hasNext()) {
                        String key = (String)keys.next();
                        json.base.put(key, params.get(key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return json;
            } else {
                return json;
            }
        }
    }

    public DHLogJson data(String key, String value) {
        synchronized(json) {
            // A new record starts as a copy of the base snapshot, so base fields from earlier
            // toJson() calls are present at once; fields staged since then arrive only in
            // toJson().
            if (json.object == null) {
                if (json.baseData != null) {
                    try {
                        json.object = new JSONObject(json.baseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        json.object = new JSONObject();
                    }
                } else {
                    json.object = new JSONObject();
                }
            }

            try {
                // A repeated key overwrites the earlier value, but a snapshot field with the same
                // key still wins, because toJson() copies it last.
                json.object.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return json;
        }
    }

    public DHLogJson data(Map<String, String> params) {
        synchronized(json) {
            // Same empty-map shortcut as for base fields; no record is created for a null or empty
            // map.
            if (params != null && !params.isEmpty()) {
                if (json.object == null) {
                    if (json.baseData != null) {
                        try {
                            json.object = new JSONObject(json.baseData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            json.object = new JSONObject();
                        }
                    } else {
                        json.object = new JSONObject();
                    }
                }

                try {
                    Iterator keys = params.keySet().iterator();

                    while(keys.hasNext()) {
                        String key = (String)keys.next();
                        json.object.put(key, params.get(key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return json;
            } else {
                return json;
            }
        }
    }

    public DHLogJson log(String logger) {
        synchronized(json) {
            if (json.object == null) {
                if (json.baseData != null) {
                    try {
                        json.object = new JSONObject(json.baseData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        json.object = new JSONObject();
                    }
                } else {
                    json.object = new JSONObject();
                }
            }

            try {
                // getBytes() uses the platform default charset, and Base64.DEFAULT wraps lines and
                // ends with a newline, so "hi" is stored as "aGk=" followed by a newline.
                String log = new String(Base64.encode(logger.getBytes(), Base64.DEFAULT), "UTF-8");
                json.object.put("log", log);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return json;
        }
    }

    public String toJson() {
        synchronized(json) {
            // Committing staged fields here means base(...) calls made before this toJson() apply
            // to this record and to every later one.
            if (json.base != null) {
                json.baseData = json.base.toString();
                json.base = null;
            }

            // Returned when no data(...) or log(...) call has created a record since the last
            // toJson(); staged base fields are still committed in that case.
            String jsonStr = "";
            if (json.object != null) {
                // A record without sub_event_id gets "0"; a value set through data(...) or
                // inherited from the snapshot is kept.
                if (!json.object.has("sub_event_id")) {
                    try {
                        json.object.put("sub_event_id", "0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // These stamps share one try block, so the first failure skips the remaining
                // stamps, only logs the error and still emits the record. A result from the
                // reflective call that is not a String fails the cast this way, and a null result
                // makes put remove request_duration.
                try {
                    json.object.put("record_id", DHDeviceUtils.getStringRandom(64));
                    json.object.put("record_time", DHDeviceUtils.getCurrentDate());
                    json.object.put("is_simulator", DHDeviceUtils.getIsSimulator());
                    json.object.put("dev_oaid", CacheManager.getString("dev_oaid"));
                    json.object.put("gps_adid", CacheManager.getString("gps_adid"));
                    json.object.put("adjust_adid", CacheManager.getString("adjust_adid"));

                    String requestJson = (String) Reflection.invokeStaticMethod("com.dh.platform.DHPlatform", "getRequestTakenJson", null);
                    json.object.put("request_duration", requestJson);
                } catch (Exception ex) {
                    Log.e("DHUnion", "DHLogJson toJson() exception:" + ex.toString());
                }

                // Snapshot fields are copied last and overwrite any data field or stamp with the
                // same key; getString turns each value into its string form.
                if (json.baseData != null) {
                    try {
                        JSONObject mainJson = new JSONObject(json.baseData);
                        Iterator iter = mainJson.keys();

                        while(iter.hasNext()) {
                            String key = (String)iter.next();
                            String value = mainJson.getString(key);
                            json.object.put(key, value);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (json != null && json.object != null) {
                    // Clearing the record makes the next data(...) or log(...) call start again
                    // from the snapshot, so data fields do not leak into the next record.
                    jsonStr = json.object.toString();
                    json.object = null;
                }
            }

            return jsonStr;
        }
    }
}
