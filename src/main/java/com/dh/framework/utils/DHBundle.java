package com.dh.framework.utils;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This wraps a JSONObject with typed getters that return fallbacks instead of throwing.
 */
public class DHBundle {
	JSONObject bundle = new JSONObject();
	/**  
     *  获取JSON字符串  
     *  
     */ 
	@Override
	public String toString() {
		if(bundle != null) {
			return bundle.toString();
		}
		return "";
	}
	public boolean isEmpty() {
		// The bundle counts as empty when it has no keys.
		return bundle == null || !bundle.keys().hasNext();
	}
	/**  
     *  获取对象  
     *  
     * @param key  
     *            key
     * @return Object  
     */ 
	public Object get(String key) {
		if(bundle.has(key)) {
			try {
				return bundle.get(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**  
     *  获取getBoolean
     *  
     * @param key  
     *            key
     * @return boolean  
     */ 
	public boolean getBoolean(String key) {
		if(bundle.has(key)) {
			try {
				// org.json accepts a boolean or the strings "true" or "false" in any case.
				// Anything else falls back to false.
				return bundle.getBoolean(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**  
     *  获取boolean  
     * @param defaultValue
     *            
     * @param key  
     *            key
     * @return boolean  
     */ 
	public boolean getBoolean(String key,  boolean defaultValue) {
		if(bundle.has(key)) {
			try {
				return bundle.getBoolean(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return defaultValue;
	}
	/**  
     *  获取double  
     *  
     * @param key  
     *            key
     * @return double  
     */ 
	public double getDouble(String key) {
		if(bundle.has(key)) {
			try {
				return bundle.getDouble(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The -1 here cannot be told apart from a stored -1; the overload with a default avoids
		// that.
		return -1;
	}
	/**  
     *  获取double  
     *  
     * @param key  
     *            key
     *@param defaultValue 默认Value 
     * @return double  
     */ 
	public double getDouble(String key, double defaultValue) {
		if(bundle.has(key)) {
			try {
				return bundle.getDouble(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return defaultValue;
	}
	/**  
     *  获取int  
     *  
     * @param key  
     *            key
     * @return int  
     */ 
	public int getInt(String key) {
		if(bundle.has(key)) {
			try {
				// Numbers are truncated, so 2.9 gives 2, and numeric strings are converted.
				return bundle.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
	/**  
     *  获取int  
     *  
     * @param key  
     *            key
     *@param defaultValue 默认Value 
     * @return  int 
     */ 
	public int getInt(String key, int defaultValue) {
		if(bundle.has(key)) {
			try {
				return bundle.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return defaultValue;
	}
	/**  
     *  获取String  
     *  
     * @param key  
     *            key
     * @return String  
     */ 
	public String getString(String key) {
		if(bundle.has(key)) {
			try {
				// Non-string values come back as text, so 5 gives "5".
				return bundle.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
		
	}

	/**  
     *  获取String  
     * @param defaultValue
     *            
     * @param key  
     *            key
     * @return String  
     */ 
	public String getString(String key,  String defaultValue) {
		if(bundle.has(key)) {
			try {
				return bundle.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return defaultValue;
		
	}
	public void putAll(JSONObject bundle)
	{
		if(bundle != null)
		{
			// This replaces the whole content rather than merging. The object is held by
			// reference, so later changes to it show here. A null argument is ignored.
			this.bundle = bundle;
		}
	}
	public void putAll(Bundle data) {
		// Bundle 数据不做处理
	}
	
}
