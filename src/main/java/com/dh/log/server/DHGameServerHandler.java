/*
 * Game-event variant of the server handler. It parses the content through getData, stamps fixed
 * audit-log fields plus fresh random IDs and the current time, and wraps the object in a
 * one-element JSON array. It posts that array through the inherited postHTTPServer when entity has
 * a non-empty URL. The four-argument overload does nothing here.
 */
package com.dh.log.server;

import com.dh.log.base.util.AndroidLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DHGameServerHandler extends DHServerHandler {
	public static final String TAG = "201";
	public class OpType {
		public static final String LOGIN = "1";
		public static final String LOGOUT = "2";
		public static final String CHANGE = "3";
		public static final String INTO  = "4";
	}
	@Override
	public String tag() {
		return TAG;
	}
	@Override
	public void log(String tag, String lv, String content) {
			// When getData returns null, nothing is sent and nothing is logged.
			JSONObject dic =getData(content);
			if (dic != null) {
				try {
					dic.put("source_name", "dh_ods");
					dic.put("sdk_name", "ods_dh");
					dic.put("log_type", "auditlog");
					dic.put("sdk_ver", "1.0");
					dic.put("sdk_type", "java");
					dic.put("session_id", getStringRandom(32));
					dic.put("record_id", getStringRandom(64));
					dic.put("record_time", getCurrentDate());
					
					String payload = "["+dic.toString()+"]";
					if(entity!=null) {
						String serUrl = entity.getUrl();
						if(serUrl ==null || "".equals(serUrl)){
							AndroidLog.d("未配置URL取消上传");
						}else{
							postHTTPServer(serUrl, payload);
						}
					}else{
						AndroidLog.d("未配置URL取消上传");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	}
	@Override
	public void log(String tag, String lv, String content, char level) {
	}
}
