/*
 * Moves a value from an old key to a new key inside a JSON object or a map, optionally coercing it
 * to a fixed type. Every helper first removes the old key, then lets a value already present under
 * the new key win over the moved one. The typed JSON helpers always write the new key, using zero,
 * an empty string or an empty object when no value is found, while both setData forms write only
 * when a value exists. Parse failures are logged under DHUnified's tag rather than thrown.
 */
package com.dh.plugin;

import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DHUnifiedUtils {

    /**
     * Example: {"roleId":5} becomes {"role_id":5} and returns 5; with {"roleId":5,"role_id":7} the
     * old key is dropped, role_id stays 7 and 7 is returned; with neither key nothing is written
     * and null is returned. opt leaves the new key in place, so the put just rewrites the same
     * value.
     */
    public static Object setData(JSONObject json, String key, String newKey) throws JSONException {
        Object value = json.remove(key);
        Object data = json.opt(newKey);
        if (data != null) {
            value = data;
        }
        if (value != null) {
            json.put(newKey, value);
        }
        return value;
    }

    /**
     * Numbers are narrowed with intValue, so 3.9 becomes 3 and a long beyond the int range wraps;
     * strings must be whole decimal integers, so "12" gives 12 but "12.5" or "" logs an error and
     * gives 0; true gives 1; any other type, or no value, gives 0.
     */
    public static Integer setInt(JSONObject json, String key, String newKey) throws JSONException {
        Object value = json.remove(key);
        Object data = json.remove(newKey);
        if (data != null) {
            value = data;
        }
        int result = 0;
        if (value instanceof Integer) {
            result = (Integer) value;
        } else if (value instanceof Number) {
            result = ((Number) value).intValue();
        } else if (value instanceof String) {
            try {
                result = Integer.valueOf((String) value);
            } catch (Throwable e) {
                e.printStackTrace();
                Log.e(DHUnified.TAG, e.toString());
            }
        } else if (value instanceof Boolean) {
            result = (Boolean) value ? 1 : 0;
        }
        json.put(newKey, result);
        return result;
    }

    /**
     * Same removal and precedence as setInt, converting with floatValue, so a double can lose
     * precision; "2.5" parses to 2.5 and unparsable text gives 0.
     */
    public static Float setFloat(JSONObject json, String key, String newKey) throws JSONException {
        Object value = json.remove(key);
        Object data = json.remove(newKey);
        if (data != null) {
            value = data;
        }
        Float result = 0f;
        if (value instanceof Float) {
            result = (Float) value;
        } else if (value instanceof Number) {
            result = ((Number) value).floatValue();
        } else if (value instanceof String) {
            try {
                result = Float.valueOf((String) value);
            } catch (Throwable e) {
                e.printStackTrace();
                Log.e(DHUnified.TAG, e.toString());
            }
        } else if (value instanceof Boolean) {
            result = (Boolean) value ? 1f : 0f;
        }
        json.put(newKey, result);
        return result;
    }

    /**
     * Same flow for longs: 1.9 truncates to 1, and a millisecond timestamp such as "1700000000000"
     * parses exactly, which int parsing could not hold.
     */
    public static Long setLong(JSONObject json, String key, String newKey) throws JSONException {
        Object value = json.remove(key);
        Object data = json.remove(newKey);
        if (data != null) {
            value = data;
        }
        long result = 0L;
        if (value instanceof Long) {
            result = (Long) value;
        } else if (value instanceof Number) {
            result = ((Number) value).longValue();
        } else if (value instanceof String) {
            try {
                result = Long.valueOf((String) value);
            } catch (Throwable e) {
                e.printStackTrace();
                Log.e(DHUnified.TAG, e.toString());
            }
        } else if (value instanceof Boolean) {
            result = (Boolean) value ? 1L : 0L;
        }
        json.put(newKey, result);
        return result;
    }

    /**
     * Same flow for doubles; a Long is widened with doubleValue, so magnitudes above 2^53 can lose
     * their last digits.
     */
    public static Double setDouble(JSONObject json, String key, String newKey) throws JSONException {
        Object value = json.remove(key);
        Object data = json.remove(newKey);
        if (data != null) {
            value = data;
        }
        double result = 0d;
        if (value instanceof Double) {
            result = (Double) value;
        } else if (value instanceof Number) {
            result = ((Number) value).doubleValue();
        } else if (value instanceof String) {
            try {
                result = Double.valueOf((String) value);
            } catch (Throwable e) {
                e.printStackTrace();
                Log.e(DHUnified.TAG, e.toString());
            }
        } else if (value instanceof Boolean) {
            result = (Boolean) value ? 1d : 0d;
        }
        json.put(newKey, result);
        return result;
    }

    /**
     * Any value is stringified, so the number 42 is stored as "42"; with neither key present an
     * empty string is stored and returned, never null.
     */
    public static String setText(JSONObject json, String key, String newKey) throws JSONException {
        Object value = json.remove(key);
        Object data = json.remove(newKey);
        if (data != null) {
            value = data;
        }
        String result = "";
        if (value != null) {
            result = value.toString();
        }
        json.put(newKey, result);
        return result;
    }

    /**
     * A JSONObject value is stored back as the same instance, so edits through the returned object
     * show up in json; a string is parsed into a new object; when both keys are absent a fresh
     * empty object is stored.
     */
    public static JSONObject setBean(JSONObject json, String key, String newKey) throws JSONException {
        Object value = json.remove(key);
        Object data = json.remove(newKey);
        if (data != null) {
            value = data;
        }
        JSONObject result = null;
        if (value instanceof JSONObject) {
            result = (JSONObject) value;
        } else if (value instanceof String) {
            try {
                result = new JSONObject((String) value);
            } catch (Throwable e) {
                e.printStackTrace();
                Log.e(DHUnified.TAG, e.toString());
            }
        }
        if (value == null) {
            result = new JSONObject();
        }
        json.put(newKey, result);
        return result;
    }

    /**
     * Unlike the JSON form, a value already under newKey is returned and left untouched, and the
     * put happens only when newKey had no value or mapped to null; the old key is removed either
     * way. Example: {"roleId":5} becomes {"role_id":5}.
     */
    public static Object setData(Map<String, Object> json, String key, String newKey) throws JSONException {
        Object value = json.remove(key);
        Object data = json.get(newKey);
        if (data == null) {
            data = value;
            if (data != null) {
                json.put(newKey, data);
            }
        }
        return data;
    }

}
