/*
 * Resolves per-path link settings from cached JSON and turns them into launchable URLs, optionally
 * after exchanging the login token with the server. getWebLinkValue is the single lookup that
 * getUrl and the boolean flag helpers build on. loadWebLink and openLinkWithToken append device,
 * game and account query parameters and hand the result to a LinkCallback, asynchronously when a
 * token exchange is needed. The static url and extraParams fields are shared by both builders, so
 * each one copies them into finals before posting. openLink and startActivityForUrl fire an
 * Intent, and ImageDialog shows a bitmap in a full-window dialog.
 */
package com.dh.platform.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.channel.tools.ParseURLUtils;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.server.DHUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WebLinkHelper {
	/**
	 * In-memory cache keyed by path; it holds only config objects that were found, so a missing
	 * path is looked up in CacheManager again on every call.
	 */
	private static JSONObject webLinkCache = null;

	/**
	 * Values compared with the integer "result" field of token-exchange responses and passed back
	 * as the success code.
	 */
	public interface ResultCode {
		int OK = 1;
		int FAIL = 0;
	}

	/**
	 * Looks first for a per-path entry "weblink_<path>", else takes the "<path>" member of the
	 * combined "webLink" JSON. For example, with dh_eng "true" and config
	 * {"url":"a","url_debug":"b"}, asking for "url" returns "b"; with url_debug empty or absent it
	 * falls back to "a". A missing key or path yields "", never null, and parse errors are
	 * swallowed.
	 */
	public static String getWebLinkValue(String path, String param) {
		String value = "";
		try {
			if (webLinkCache == null) {
				webLinkCache = new JSONObject();
			}
			JSONObject jsonObject = webLinkCache.optJSONObject(path);
			if (jsonObject == null) {
				String webLink = CacheManager.getString("weblink_" + path);
				if (!TextUtils.isEmpty(webLink)) {
					Log.d("weblink:" + webLink);
					jsonObject = new JSONObject(webLink);
				} else {
					webLink = CacheManager.getString("webLink");
					if (!TextUtils.isEmpty(webLink)) {
						Log.d("webLink:" + webLink);
						jsonObject = new JSONObject(webLink);
						jsonObject = jsonObject.optJSONObject(path);
					}
				}
				if (jsonObject != null) {
					webLinkCache.put(path, jsonObject);
				}
			}
			if (jsonObject != null) {
				if ("url".equals(param)
						&& "true".equals(CacheManager.getString("dh_eng"))) {
					value = jsonObject.optString("url_debug");
				}
				// Reached for every param other than "url", and for "url" when no debug URL
				// applies.
				if (value.isEmpty()) {
					value = jsonObject.optString(param);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("value:" + value);
		return value;
	}

	/**
	 * Shared by openLinkWithToken and loadWebLink; each call resets or overwrites them, which is
	 * why the async paths work from final copies.
	 */
	private static String url = "";
	private static String extraParams = "";

	public static void openLinkWithToken(Context context, String path,
			final LinkCallback callback) {
		String appid = "";
		url = "";
		extraParams = "";
		try {
			JSONObject jsonObject = new JSONObject(path);
			url = jsonObject.getString("url");
			Log.d(url);
			appid = jsonObject.getString("target_appid");
			Iterator it = jsonObject.keys();
			while (it.hasNext()) {
				// 获得key
				String key = (String) it.next();
				if (!"url".equals(key) && !"plugin_type".equals(key)
						&& !"unionsdk_type".equals(key)
						&& !"event_type".equals(key)) {
					extraParams += "&" + key + "=" + Uri.encode(jsonObject.getString(key));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(url)) {
			Log.d("url is null");
			if (callback != null) {
				callback.onFail("url is null");
			}
			return;
		}
		// The cached login result must carry both token and accountid; without an accountid the
		// user sees a toast and the callback fails before any request.
		String loginResult = CacheManager.getString("loginResult");
		String token = "";
		String userid = "";
		try {
			JSONObject jsonObject = new JSONObject(loginResult);
			token = jsonObject.getString("token");
			userid = jsonObject.getString("accountid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(userid)) {
			Log.d("userid: is null");
			DHUIHelper.ShowToast(context, "账号为空，请先登陆");
			if (callback != null) {
				callback.onFail("userid: is null");
			}
			return;
		}
		Log.d("param userid:" + userid);
		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
		params.put("action", "exchangetoken");
		params.put("appid", CacheManager.getString("dh_appId"));
		params.put("userid", userid);
		params.put("accountid", userid);
		params.put("token", token);
		params.put("target_appid", appid);
		// Final copies pin this request's values, because a later call may reset the static fields
		// before the response arrives.
		final String f_userid = userid;
		final String f_url = url;
		final String f_extraParams = extraParams;
		DHHttpUtils.post(context, DHUrl.linkedInfoUrl(context), params, new DHHttpCallBack<String>() {
			@Override
			public void onSuccess(String json) {
				String screenOrientation = "";
				if ("true".equals(CacheManager.getString("isLandScape"))) {
					screenOrientation = "landscape";
				} else {
					screenOrientation = "portrait";
				}
				try {
					JSONObject jo = new JSONObject(json);
					int ret = jo.getInt("result");
					if (ret == ResultCode.OK) {
						JSONObject data = jo.getJSONObject("data");
						String paramsStr = "token=" + URLEncoder.encode(data.getString("token"), "UTF-8");
						paramsStr += "&timestamp="
								+ URLEncoder.encode(data.getString("timestamp"), "UTF-8");
						paramsStr += "&orientation=" + screenOrientation;
						paramsStr += "&accountid=" + URLEncoder.encode(f_userid, "UTF-8");
						paramsStr += f_extraParams;

						String tmpUrl = f_url;
						// An existing query string is extended with "&" rather than opened a
						// second time with "?".
						if (f_url.contains("?")) {
							tmpUrl += "&" + paramsStr;
						} else {
							tmpUrl += "?" + paramsStr;
						}

						if (callback != null) {
							callback.onSuccess(ret, tmpUrl);
						}
					} else {
						if (callback != null) {
							callback.onFail("");
						}
					}
				} catch (JSONException e) {
					Log.e(e.toString());
					if (callback != null) {
						callback.onFail("");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					if (callback != null) {
						callback.onFail("");
					}
				}
				url = "";
				extraParams = "";
			}

			@Override
			public void onFailure(Throwable e, int errorNo, String strMsg) {
				Log.e(strMsg);
				if (callback != null) {
					callback.onFail("");
				}
			}
		});
	}


	/**
	 * Builds the URL for the configured path by concatenating values without encoding them. Keys
	 * from the params JSON override the cached game user info (serverId, roleId, areaId,
	 * roleName); other keys are appended as they are. Invalid params JSON is ignored and the
	 * defaults are used.
	 */
	public static void loadWebLink(Context context, String path,
			String params, final LinkCallback callback) {
		url = getUrl(path);
		StringBuilder p = new StringBuilder();
		String screenOrientation = "";
		if ("true".equals(CacheManager.getString("isLandScape"))) {
			screenOrientation = "landscape";
		} else {
			screenOrientation = "portrait";
		}
		p.append("orientation=" + screenOrientation);
		p.append("&isLandScape=" + CacheManager.getString("isLandScape"));
		p.append("&isSupport=1");
		p.append("&pv="
				+ CacheManager.getString("dh_packtool_version"));
		p.append("&vc=" + DHDeviceUtils.getVersionCode(context));
		DHPlatformGameUserInfo gameUserInfo = DHJsonUtils.fromJson(
				CacheManager.getString("gameUserInfo"), DHPlatformGameUserInfo.class);
		// A missing or unparsable gameUserInfo still lets the link load, using an empty info
		// object's values.
		if (gameUserInfo == null) {
			Log.e("gameUserInfo不能为空");
			gameUserInfo = new DHPlatformGameUserInfo();
		}
		int serverId = gameUserInfo.getAreaId();
		String roleId = gameUserInfo.getRoleId();
		int areaId = gameUserInfo.getAreaId();
		String roleName = gameUserInfo.getRoleName();
		String appid = "";
		// A target_appid already in the configured URL takes precedence over one passed in params,
		// which is then neither used nor appended.
		if (url.contains("target_appid=")) {
			appid = ParseURLUtils.URLRequest(url).get("target_appid");
			Log.d("use url target_appid:" + appid);
		}
		try {
			JSONObject jsonObject = new JSONObject(params);
			// 获得JSONObject 中的Iterator
			Iterator it = jsonObject.keys();
			while (it.hasNext()) {
				// 获得key
				String key = (String) it.next();
				if ("serverId".equals(key)) {
					serverId = jsonObject.optInt("serverId");
				} else if ("roleId".equals(key)) {
					roleId = jsonObject.optString("roleId");
				} else if ("areaId".equals(key)) {
					areaId = jsonObject.optInt("areaId");
				} else if ("roleName".equals(key)) {
					roleName = jsonObject.optString("roleName");
				} else if ("target_appid".equals(key)) {
					if (DHTextUtils.isEmpty(appid)) {
						Log.d("使用透传的 target_appid:" + appid);
						appid = jsonObject.optString("target_appid");
						p.append("&" + key + "=" + jsonObject.optString(key));
					}
				} else {
					p.append("&" + key + "=" + jsonObject.optString(key));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		p.append("&serverId=" + serverId);
		p.append("&roleId=" + roleId);
		p.append("&areaId=" + areaId);
		p.append("&roleName=" + roleName);
		p.append("&appid=" + CacheManager.getString("dh_appId"));
		p.append("&product_id=" + CacheManager.getString("dh_appId"));
		p.append("&device_id=" + CacheManager.getString("dev_id"));
		p.append("&login_type=" + CacheManager.getString("logintype"));
		p.append("&channel_id=" + CacheManager.getString("dh_channelId"));
		p.append("&package_name=" + context.getPackageName());

		// Only paths whose config has needExchangeToken "1" go through the server; all others
		// complete synchronously in the else branch below.
		if (shouldExchangeToken(path)) {
			String loginResult = CacheManager.getString("loginResult");
			String token = "";
			String userid = "";
			try {
				JSONObject jsonObject = new JSONObject(loginResult);
				token = jsonObject.getString("token");
				userid = jsonObject.getString("accountid");
				// userid and accountid are appended before the exchange, so they appear ahead of
				// token and timestamp in the final query.
				p.append("&userid=" + userid);
				p.append("&accountid=" + userid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(userid)) {
				Log.d("userid: is null");
				DHUIHelper.ShowToast(context, "账号为空，请先登陆");
				if (callback != null) {
					callback.onFail("userid: is null");
				}
				return;
			}
			// The static url may change before the exchange answers, so the callback builds from
			// this copy.
			final String baseUrl = url;
			exchangeToken(context, appid, userid, userid, token, new LinkCallback() {
				@Override
				public void onSuccess(int code, String json) {
					if (ResultCode.OK == code) {
						String token = "";
						String timestamp = "";
						try {
							JSONObject jsonObject = new JSONObject(json);
							token = jsonObject.getString("token");
							timestamp = jsonObject.getString("timestamp");
						} catch (Exception e) {
							Log.e("exchangeToken exception:" + e.toString());
						}

						p.append("&token=" + token);
						p.append("&timestamp=" + timestamp);

						String linkUrl = baseUrl;
						if (linkUrl.contains("?")) {
							linkUrl += "&" + p.toString();
						} else {
							linkUrl += "?" + p.toString();
						}
						if (callback != null) {
							String finalUrl = removeDuplicateParams(linkUrl);
							callback.onSuccess(ResultCode.OK, finalUrl);
						}
					} else {
						if (callback != null) {
							callback.onFail(json);
						}
					}
				}

				@Override
				public void onFail(String msg) {
					if (callback != null) {
						callback.onFail(msg);
					}
				}
			});
		} else {
			if (url.contains("?")) {
				url += "&" + p.toString();
			} else {
				url += "?" + p.toString();
			}
			Log.d(url);
			if (callback != null) {
				callback.onSuccess(ResultCode.OK, removeDuplicateParams(url));
			}
		}
	}

	/**
	 * Posts the exchangetoken request. On result 1 the callback receives the "data" object as a
	 * JSON string (expected to hold token and timestamp). Any other result, a parse error or an
	 * HTTP failure all reach onFail with an empty message.
	 */
	private static void exchangeToken(Context context, String appid,
			String userid, String reaccountid, String token,
			final LinkCallback callback) {
		if (TextUtils.isEmpty(userid)) {
			Log.d("userid: is null");
			DHUIHelper.ShowToast(context, "账号为空，请先登陆");
			if (callback != null) {
				callback.onFail("userid: is null");
			}
			return;
		}
		Log.d("param userid:" + userid);
		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
		params.put("action", "exchangetoken");
		params.put("appid", CacheManager.getString("dh_appId"));
		params.put("userid", userid);
		params.put("accountid", userid);
		params.put("token", token);
		params.put("target_appid", appid);
		DHHttpUtils.post(context, DHUrl.linkedInfoUrl(context), params, new DHHttpCallBack<String>() {
			@Override
			public void onSuccess(String json) {
				try {
					JSONObject jo = new JSONObject(json);
					int ret = jo.getInt("result");
					if (ret == ResultCode.OK) {
						JSONObject data = jo.getJSONObject("data");
						Log.d("retoken received");
						if (callback != null) {
							callback.onSuccess(ResultCode.OK, data.toString());
						}
					} else {
						if (callback != null) {
							callback.onFail("");
						}
					}
				} catch (JSONException e) {
					Log.e(e.toString());
					if (callback != null) {
						callback.onFail("");
					}
				}
			}

			@Override
			public void onFailure(Throwable e, int errorNo, String strMsg) {
				Log.e(strMsg);
				if (callback != null) {
					callback.onFail("");
				}
			}
		});
	}

	/**
	 * onSuccess gets a ResultCode value plus either a finished URL or, from exchangeToken, the
	 * response data JSON.
	 */
	public interface LinkCallback {
		void onSuccess(int ret, String msg);

		void onFail(String msg);
	}

	public static String getUrl(String path) {
		return getWebLinkValue(path, "url");
	}

	/**
	 * @return 如果path对应的链接不存在，返回false；否则返回打开链接的结果。
	 */
	public static boolean openLink(Activity con, String path) {

		String url = getUrl(path);

		if (TextUtils.isEmpty(url)) {
			return false;
		}

		return startActivityForUrl(con, url);

	}

	/**
	 * Web URLs are opened with ACTION_VIEW; other schemes get an Intent with only data set, so
	 * resolution relies on the URI alone. An exception from startActivity, such as no matching
	 * activity, is reported as false instead of being thrown.
	 */
	public static boolean startActivityForUrl(Activity con, String url) {
		if (url.startsWith("https:") || url.startsWith("http:")) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			try {
				con.startActivity(intent);
			} catch (Exception e) {
				return false;
			}
			return true;
		}
		Intent intent = new Intent();
		intent.setData(Uri.parse(url));
		try {
			con.startActivity(intent);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Flag helpers treat only the exact string "1" as true, so a missing key or path means false.
	 */
	public static boolean needBottomBar(String path) {
		return "1".equals(getWebLinkValue(path, "bottomBar"));
	}

	public static boolean needLogin(String path) {
		return "1".equals(getWebLinkValue(path, "needLogin"));
	}

	public static boolean shouldExchangeToken(String path) {
		return "1".equals(getWebLinkValue(path, "needExchangeToken"));
	}

	public static boolean needGameParams(String path) {
		return "1".equals(getWebLinkValue(path, "needGameParams"));
	}

	/**
	 * Unlike the flags above, a missing key or unconfigured path defaults to showing the button;
	 * any value other than "1" hides it.
	 */
	public static boolean showRefreshButton(String path) {
		String str = getWebLinkValue(path, "showRefreshBtn");
		if (str.equals("")) {
			return true;
		}
		return "1".equals(str);
	}

	public static boolean showBackForwardButton(String path) {
		String str = getWebLinkValue(path, "showBackFowardBtn");
		if (str.equals("")) {
			return true;
		}
		return "1".equals(str);
	}

	/**
	 * 通过 mqqopensdkapi 协议打开 QQ 的二维码页面，path 作为 k 参数传入。
	 */
	public boolean openQqBizAgent(Activity con, String path) {

		return startActivityForUrl(
				con,
				"mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D"
						+ path);
	}

	/**
	 * Cleared by ImageDialog.dismiss, which is why ImageDialog is an inner class and not a static
	 * nested one.
	 */
	ImageDialog dialog = null;

	/**
	 * Translucent, title-less dialog that shows a bitmap at double size, centred in the window.
	 */
	public class ImageDialog extends Dialog {
		private ImageView imageView;
		private Bitmap bitmap = null;
		private RelativeLayout layout;

		public ImageDialog(Context ctx, Bitmap bmp) {
			super(ctx, android.R.style.Theme_Translucent_NoTitleBar);
			bitmap = bmp;
			setAttribute(ctx);
			initView(ctx);
		}

		/**
		 * Centring uses margins computed from the doubled size. For a 1080x1920 screen and a
		 * 100x150 bitmap, w=200 and h=300, which gives leftMargin 440 and topMargin 810. A bitmap
		 * wider or taller than half the screen produces negative margins.
		 */
		private void initView(Context ctx) {
			DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
			layout = new RelativeLayout(ctx);
			imageView = new ImageView(ctx);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			int w = bitmap.getWidth() * 2;
			int h = bitmap.getHeight() * 2;
			params.leftMargin = (metrics.widthPixels - w) / 2;
			params.topMargin = (metrics.heightPixels - h) / 2;
			params.width = w;
			params.height = h;
			imageView.setImageBitmap(bitmap);
			this.setContentView(imageView, params);
		}

		@SuppressLint("InlinedApi")
		@TargetApi(23)
		private void setAttribute(Context ctx) {
			// Because the dialog is not cancelable, back does not close it by default; onKeyDown
			// below handles that explicitly.
			this.setCancelable(false);
			Window window = this.getWindow();
			if (window != null) {
				WindowManager.LayoutParams lp = window.getAttributes();
				if (lp != null) {
					lp.height = WindowManager.LayoutParams.MATCH_PARENT;
					lp.width = WindowManager.LayoutParams.MATCH_PARENT;
					lp.gravity = Gravity.CENTER;
				}
			}
		}

		@Override
		public void dismiss() {
			if (layout != null) {
				if (layout.getVisibility() == View.VISIBLE) {
					layout.removeAllViews();
				}
			}
			dialog = null;
			super.dismiss();
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {

			switch (keyCode) {
			// Dismisses on back and still passes the event to the base class.
			case KeyEvent.KEYCODE_BACK:
				dismiss(); 
				break;
			default:
				break;
			}
			return super.onKeyDown(keyCode, event);
		}

	}

	private static String removeDuplicateParams(String url) {
		String result = url;
		int count1 = url.split("=").length;
		if (url.contains("?")) {
			String[] urls = url.split("\\?", 2);
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(urls[0] + "?");
			Uri urlParams = Uri.parse(url);
			boolean isFrist = true;
			for (String key : urlParams.getQueryParameterNames()) {
				String value = Uri.encode(urlParams.getQueryParameter(key));
				if (isFrist) {
					strBuilder.append(key + "=" + value);
				} else {
					strBuilder.append("&" + key + "=" + value);
				}
				isFrist = false;
			}
			result = strBuilder.toString();
		}
		int count2 = result.split("=").length;
		if (count1 != count2) {
			Log.e("url去重成功：原始：" + url + ",处理后：" + result);
		}
		return result;
	}
}
