/*
 * Base for log handlers: each is identified by tag(), merges caller JSON over a shared base record
 * taken from its DHInitEntity, and resolves a track.log path in the entity's directory. Subclasses
 * supply tag and the four-argument log. setEntity must run before getLocalFilePath, which reads
 * the entity directly.
 */
package com.dh.log.base.info;

import com.dh.log.DHLogger;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DHBaseHandler {
	public DHInitEntity entity;

	private String path = null;

	/**
	 * Equality rests on tag() alone, so two handlers of any subclass with the same tag are equal.
	 */
	@Override
	public boolean equals(Object o) {

		if (o instanceof DHBaseHandler) {
			DHBaseHandler handler = (DHBaseHandler) o;
			return tag().equals(handler.tag());
		}

		return super.equals(o);
	}

	/**
	 * Copies the base JSON, then writes each key of the caller's JSON over it as a string. For
	 * example, base {"a":"1","b":"2"} plus {"b":3} gives {"a":"1","b":"3"}. Null or empty input
	 * returns null, and with no entity the result is an empty object.
	 */
	public JSONObject getData(String json) {
		JSONObject jsonObject = null;

		if (!"".equals(json) && json != null) {

			if (entity != null) {
				String baseJson = entity.getBaseJson();
				try {
					jsonObject = new JSONObject(baseJson);
					JSONObject json2 = new JSONObject(json);

					Iterator<String> iterator = json2.keys();
					Object key;

					while (iterator.hasNext()) {
						key = iterator.next();

						jsonObject.put(key + "", json2.getString(key + ""));

					}
				} catch (JSONException e) {
					// If the base fails to parse, the result stays null; if only the caller's JSON
					// fails, the unmerged base is returned.
					e.printStackTrace();
				}
			} else {
				jsonObject = new JSONObject();
			}

		}
		return jsonObject;
	}

	public DHInitEntity getEntity() {
		return entity;
	}

	/**
	 * Computed once and cached, so a later change to the entity's directory is not picked up.
	 */
	public String getLocalFilePath() {
		if (path == null && entity.getFileDirectory() != null) {
			path = entity.getFileDirectory() + File.separator
					+ "track.log";
		}
		return path;
	}

	/**
	 * Wraps the message in separator lines at the matching level; a type matching none of the
	 * three cases logs nothing.
	 */
	public void log(String msg, char type) {
		switch (type) {
		case DHLogger.LoggerLevel.ERROR:
			DHLogger.e("========================");
			DHLogger.e(msg);
			DHLogger.e("========================");
			break;
		case DHLogger.LoggerLevel.NOMAL:
			DHLogger.d("========================");
			DHLogger.d(msg);
			DHLogger.d("========================");
			break;
		case DHLogger.LoggerLevel.WRONG:
			DHLogger.w("========================");
			DHLogger.w(msg);
			DHLogger.w("========================");
			break;

		}

	}

	/**
	 * Does nothing here; a subclass may override it.
	 */
	public void log(String typeCode, String productId, String json) {

	}

	public abstract void log(String typeCode, String productId, String json,
			char type);

	public void setEntity(DHInitEntity entity) {
		this.entity = entity;
	}

	public abstract String tag();

}
