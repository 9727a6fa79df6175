/*
 * Moves a value from an old key to a new key inside a JSONObject or Map, converting it to a fixed
 * type on the way. Each JSON take method removes both keys and prefers the value found under the
 * new key, falling back to the old one. It then converts that value, writes the result back under
 * the new key and returns it. The numeric and string variants use a zero or empty default when the
 * value is missing or cannot be converted.
 */
package com.dh.plugin;

import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonFieldHelper {

    /**
     * Conversion examples: a Double 3.9 becomes 3 because intValue truncates, and Boolean true
     * becomes 1. The String "42" becomes 42, while "4.2" or "abc" make Integer.valueOf throw,
     * which is logged and leaves the default 0. A value of any other type, or no value at all,
     * also gives 0.
     */
    public static Integer takeInteger(JSONObject obj, String oldKey, String key) throws JSONException {
        Object remove = obj.remove(oldKey);
        Object ret = obj.remove(key);
        ret = (ret != null)?ret:remove;

        // The variable is reused as the result holder and starts at the default that is written
        // back when no branch converts the value.
        remove = 0;
        if(ret instanceof Integer){
            remove = (Integer)ret;
        }else if(ret instanceof Number){
            remove = ((Number) ret).intValue();
        }else if(ret instanceof String){
            try {
                remove = Integer.valueOf((String)ret);
            }catch (Throwable e){
                e.printStackTrace();
                Log.e("kraity",e.toString());
            }
        }else if(ret instanceof Boolean){
            remove = (boolean)ret?1:0;
        }
        obj.put(key,remove);
        return (Integer)remove;
    }

    /**
     * Map version of takeObject, with no type conversion. Unlike the JSON variants, the new key is
     * read with get rather than removed, so a value already there stays in place. When neither key
     * holds a value, nothing is written and null is returned.
     */
    public static Object takeMapValue(Map<String, Object> obj, String oldKey, String key) throws JSONException {
        Object remove = obj.remove(oldKey);
        Object ret = obj.get(key);
        ret = (ret != null)?ret:remove;
        if(ret!=null) {
            obj.put(key, ret);
        }
        return ret;
    }

    /**
     * Same flow as takeInteger but converting to long with a default of 0L. A Double 2.7 becomes 2
     * and "123" parses to 123.
     */
    public static Long takeLong(JSONObject obj, String oldKey, String key) throws JSONException {
        Object remove = obj.remove(oldKey);
        Object ret = obj.remove(key);
        ret = (ret != null)?ret:remove;

        remove = 0L;
        if(ret instanceof Long){
            remove = (Long)ret;
        }else if(ret instanceof Number){
            remove = ((Number) ret).longValue();
        }else if(ret instanceof String){
            try {
                remove = Long.valueOf((String)ret);
            }catch (Throwable e){
                e.printStackTrace();
                Log.e("kraity",e.toString());
            }
        }else if(ret instanceof Boolean){
            remove = (boolean)ret?1L:0L;
        }
        obj.put(key,remove);
        return (long)remove;
    }
    
    /**
     * Any non-null value is turned into text with toString, so the number 5 becomes "5". A missing
     * value becomes the empty string, so callers never receive null from this method.
     */
    public static String takeString(JSONObject obj, String oldKey, String key) throws JSONException {
        Object remove = obj.remove(oldKey);
        Object ret = obj.remove(key);
        ret = (ret != null)?ret:remove;

        remove = "";
        if(ret != null){
            remove = ret.toString();
        }
        obj.put(key,remove);
        return (String) remove;
    }
    
    /**
     * Accepts either a nested JSONObject or a String holding JSON text. A missing value gives a
     * fresh empty object. A value of another type, or text that fails to parse, leaves the result
     * null.
     */
    public static JSONObject takeJsonObject(JSONObject obj, String oldKey, String key) throws JSONException {
        Object remove = obj.remove(oldKey);
        Object ret = obj.remove(key);
        ret = (ret != null)?ret:remove;

        JSONObject object = null;
        if(ret instanceof JSONObject){
            object = (JSONObject)ret;
        }else if(ret instanceof String){
            try {
                object = new JSONObject((String)ret);
            }catch (Throwable e){
                e.printStackTrace();
                Log.e("kraity",e.toString());
            }
        }
        // This check comes after the type branches, so only the absent case gets an empty object
        // and the failed-conversion case does not.
        if(ret == null){
            object = new JSONObject();
        }
        obj.put(key,object);
        return object;
    }
    
    /**
     * A Double 1.25 narrows to 1.25f through floatValue, "1.5" parses to 1.5f, and booleans become
     * 1.0f or 0.0f. Anything else gives 0.0f.
     */
    public static Float takeFloat(JSONObject obj, String oldKey, String key) throws JSONException {
        Object remove = obj.remove(oldKey);
        Object ret = obj.remove(key);
        ret = (ret != null)?ret:remove;

        remove = 0.0f;
        if(ret instanceof Float){
            remove = (Float)ret;
        }else if(ret instanceof Number){
            remove = ((Number) ret).floatValue();
        }else if(ret instanceof String){
            try {
                remove = Float.valueOf((String)ret);
            }catch (Throwable e){
                e.printStackTrace();
                Log.e("kraity",e.toString());
            }
        }else if(ret instanceof Boolean){
            remove = (boolean)ret?1.0f:0.0f;
        }
        obj.put(key,remove);
        return (float)remove;
    }
    
    /**
     * Same order as the other numeric takes: an Integer 3 widens to 3.0, "2.5" parses, and a
     * missing or unparsable value gives 0.0.
     */
    public static Double takeDouble(JSONObject obj, String oldKey, String key) throws JSONException {
        Object remove = obj.remove(oldKey);
        Object ret = obj.remove(key);
        ret = (ret != null)?ret:remove;

        remove = 0.0;
        if(ret instanceof Double){
            remove = (Double)ret;
        }else if(ret instanceof Number){
            remove = ((Number) ret).doubleValue();
        }else if(ret instanceof String){
            try {
                remove = Double.valueOf((String)ret);
            }catch (Throwable e){
                e.printStackTrace();
                Log.e("kraity",e.toString());
            }
        }else if(ret instanceof Boolean){
            remove = (boolean)ret?1.0:0.0;
        }
        obj.put(key,remove);
        return (double)remove;
    }
    
    /**
     * Uses opt, so a value already under the new key is kept as it is. The old key is removed on
     * every call, and its value is copied over only when the new key held nothing.
     */
    public static Object takeObject(JSONObject obj, String oldKey, String key) throws JSONException {
        Object remove = obj.remove(oldKey);
        Object ret = obj.opt(key);
        ret = (ret != null)?ret:remove;
        if(ret!=null) {
            obj.put(key, ret);
        }
        return ret;
    }
}
