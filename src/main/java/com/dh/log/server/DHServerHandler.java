/*
 * Base server handler that turns a JSON log record into an upload. log(tag, lv, content) enriches
 * the parsed record, Base64-encodes its "log" field and sends a one-element JSON array as a gzip
 * POST with retries. The four-argument overload forwards to the inherited log(content, level) and
 * then appends a timestamped line to a file under entity's directory. getCurrentDate and
 * getStringRandom are shared with DHGameServerHandler.
 */
package com.dh.log.server;

import com.dh.log.base.info.DHBaseHandler;
import com.dh.log.base.util.AndroidLog;
import com.dh.log.server.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class DHServerHandler extends DHBaseHandler {
	public static final String TAG = "301";
	public class ServerType{
		public static final String LOCAL = "301";
	}
	@Override
	public String tag() {
		return TAG;
	}
	/**
	 * 生成日志
	 */
	private void logHandler(String tag, String msg, char lv){
		// The pattern puts two spaces between date and time and a trailing space, so lines read
		// "<date>  <time>  : <tag>: <msg>".
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd  HH:mm:ss ");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate)+" : " + tag+ ": " + msg;
		// 进行写文件的操作
		FileUtils.writeLog(entity.getFileDirectory(), str, tag, lv);
	}
	@Override
	public void log(String tag, String lv, String content) {
		JSONObject dic =getData(content);
		if (dic != null) {
			try {
				dic.put("source_name", "dh_ods");
				dic.put("sdk_name", "ods_dh");
				dic.put("session_id", getStringRandom(32));
				dic.put("record_id", getStringRandom(64));
				dic.put("timestamp",System.currentTimeMillis() + "");
				dic.put("client_time", getCurrentDate());

				dic.put("log_id", getStringRandom(64));
				dic.put("subevent_id", "0");
				dic.put("log_type","debug");
				dic.put("event_id",tag);


				// getString throws JSONException when "log" is absent; the catch below then skips
				// the upload.
				String origin_log = dic.getString("log");
				dic.remove("log");
				// The text is encoded as UTF-8 before Base64, and the result is decoded as UTF-8.
				byte[] encoder = Base64.getEncoder().encode(origin_log.getBytes("UTF-8"));
				// Base64 output is plain ASCII, so decoding it as UTF-8 is exact.
				String base64_log =new String(encoder, "UTF-8");
				dic.put("log", base64_log);

				String payload = "["+dic.toString()+"]";

				// Uploads only with a non-null entity and a non-empty URL; otherwise a debug
				// message is the only effect.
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
			}catch (JSONException | UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
   }

	@Override
	public void log(String tag, String lv, String content, char level) {
		// Forwarding happens before the file write, so both sinks receive the same content.
		log(content, level);
		logHandler(tag, content, level);
	}

	/***
	 * 上传
	 */
	public void postHTTPServer(String baseurl, String payload) {
		// Starts at attempt 0; the retry cap below allows up to five attempts, all on the calling
		// thread.
		tryPostHTTPServer(baseurl,payload,0);
	}
	/**
	 * Retry trace: attempts run with num 0 to 4, and each failure waits 10 s before the next. At
	 * num 4, a non-200 prints "post failed" and an IOException stops silently.
	 * MalformedURLException is caught first and never retries.
	 */
	private void tryPostHTTPServer(String baseurl, String payload,int num) {
		HttpURLConnection connection = null;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
			byte[] data_input = payload.getBytes(Charset.forName("UTF-8"));
			gzipOutputStream.write(data_input);
			// finish writes the gzip trailer, so toByteArray below returns a complete stream.
			gzipOutputStream.finish();
			URL url = new URL(baseurl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			connection.setRequestProperty("Charset","UTF-8");
			connection.setRequestProperty("Content-Encoding","gzip");
			connection.setRequestProperty("Accept-Encoding","gzip");
			connection.setConnectTimeout(60000); //超时1分钟
			// A response slower than 2 s raises SocketTimeoutException, an IOException, and takes
			// the retry path.
			connection.setReadTimeout(2000);
			byte[] gzipData = byteArrayOutputStream.toByteArray();
			// The length is that of the compressed bytes, which are what is written.
			connection.setRequestProperty("Content-Length", String.valueOf(gzipData.length));

			connection.setDoOutput(true);
			OutputStream outputStream = connection.getOutputStream();
			outputStream.write(gzipData);
			outputStream.flush();
			outputStream.close();

			if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
				// A non-200 response prints "post failed" only when no retry is left.
				System.out.println("post success data " +payload);
			}else {
				try {
					Thread.sleep(10 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(num <4){
					tryPostHTTPServer(baseurl, payload,num+1);
				}else {
					System.out.println("post failed " +payload);
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			try {
				Thread.sleep(10 * 1000);
			} catch (InterruptedException e_) {
				e_.printStackTrace();
			}
			if(num <4){
				tryPostHTTPServer(baseurl, payload,num+1);
			}
		}finally {
			// Retries recurse inside the try block, so each connection is released only after any
			// nested retry returns.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * 获取当前时间
	 */
	public String getCurrentDate() {
		// Uses the device's default time zone with a 24-hour clock.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}
	/**
	 * 获取随机字符串
	 */
	public String getStringRandom(int length) {
		// Each character is a letter or a digit with even odds; a letter is uppercase from 65 or
		// lowercase from 97, so random.nextInt(26) = 2 gives 'C' or 'c'. A length of 0 returns "".
		String val = "";
		Random random = new Random();
		// 参数length，表示生成几位随机数
		for (int i = 0; i < length; i++) {
			String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
			// 输出字母还是数字
			if ("char".equalsIgnoreCase(charOrNum)) {
				// 输出是大写字母还是小写字母
				int letterBase = random.nextInt(2) % 2 == 0 ? 65 : 97;
				val += (char) (random.nextInt(26) + letterBase);
			} else if ("num".equalsIgnoreCase(charOrNum)) {
				val += String.valueOf(random.nextInt(10));
			}
		}
		return val;
	}

}
