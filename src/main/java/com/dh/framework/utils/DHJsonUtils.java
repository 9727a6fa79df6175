/*
 * Converts between JSON text and objects with Gson or org.json, logging parse failures at verbose
 * level and returning null or an empty string instead of throwing.
 */
package com.dh.framework.utils;

import com.dh.logsdk.log.Log;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DHJsonUtils {
	/**
	 * Returns null when the text is not valid JSON for clazz.
	 */
	@SuppressWarnings("unchecked")
	public static<T> T fromJson(String obj, Class<T> clazz) {
		Object res = null;
		Gson gson = new Gson();
		try {
			res = gson.fromJson(obj, clazz);
		} catch (JsonSyntaxException e) {
			Log.v(e.getLocalizedMessage());
		}
		return (T) res;
	}

	public static JSONObject fromJson(String obj) {
		JSONObject res = null;
		try {
			res = new JSONObject(obj);
		} catch (JSONException e) {
			Log.v(e.getLocalizedMessage());
		}
		return res;
	}

	public static String toJson(Object obj) {
		String res = "";
		Gson gson = new Gson();
		try {
			res = gson.toJson(obj);
		} catch (Exception e) {
			Log.v(e.getLocalizedMessage());
		}
		return res;
	}

	/**
	 * Builds the text through org.json rather than Gson, and returns "" if the map cannot be
	 * converted.
	 */
	public static String toJson(HashMap<String, String> obj) {
		JSONObject json = null;
		try {
			json = new JSONObject(obj);
		} catch (Exception e) {
			Log.v(e.getLocalizedMessage());
		}
		return json != null ? json.toString() : "";
	}
}
