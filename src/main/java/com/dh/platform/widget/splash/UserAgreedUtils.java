/*
 * Runs the privacy-agreement consent flow. Agreement entries come from a bundled JSON asset, or
 * from a server copy stored in preferences under "new_agreement"; either way only the current
 * channel's section is used, falling back to "common". Accepted versions are stored as a
 * key-to-version map, and any config entry whose version differs from it sets the update flag.
 * showUserAgreedsDialog picks a game-preview, update or first-install dialog, and dialogListener
 * turns that dialog's button codes into saved versions and an OK or FAIL for the caller's
 * listener. All state is static or on the one instance, so call getInstance(activity) before any
 * other method.
 */
package com.dh.platform.widget.splash;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.log.base.util.DHSPUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.DHPlatformHelper;
import com.dh.platform.widget.splash.UserAgreedDialog.MessageListener;
import com.dh.server.DHUrl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 隐私协议工具类
 */
public class UserAgreedUtils {
	/**
	 * Preference flag meaning stored versions lag the config; parseNewAgreements sets it, both
	 * save methods clear it.
	 */
	private static final String dh_user_agreed_updata_index = "user_agreed_updata_index";
	/**
	 * Preference flag written false when first-install consent is saved.
	 */
	private static final String dh_frist_install_index = "frist_install_index";
	/**
	 * OK and FAIL are reported to the caller, TYPE_* are dialog types, and the CLICK codes come
	 * back from dialogs into dialogListener.
	 */
	public final class SCHEME {
		public static final int FAIL = 1;
		public static final int OK = 0;
		public static final int TYPE_FRIST_INSTALL = 100;
		public static final int TYPE_UPDATA = 101;
		public static final int TYPE_GAME_PREVIEW = 102;
		public static final int FRIST_INSTALL_CLICK_OK = 10;
		public static final int FRIST_INSTALL_CLICK_FAIL = 11;
		public static final int UPDATA_CLICK_OK = 20;
		public static final int UPDATA_CLICK_FAIL = 21;
		public static final int RECONFIRM_CLICK_OK = 30;
		public static final int RECONFIRM_CLICK_FAIL = 31;
		public static final int GAME_PREVIEW_CLICK_OK = 40;
		public static final int GAME_PREVIEW_CLICK_FAIL = 41;
	}
	/**
	 * Set before the game-preview dialog opens and cleared on its refusal, so a repeat
	 * GAME_PREVIEW_CLICK_OK while set opens nothing.
	 */
	private static int gamePreviewFlags = 0;//位0=游戏预览协议弹框已弹出
	/**
	 * Type of the last dialog actually shown; a reconfirm acceptance saves as first install only
	 * when this is TYPE_FRIST_INSTALL, otherwise as an update.
	 */
	private static int dialogType = 0;
	/**
	 * Replaced on every getInstance call; the listener and link helpers show dialogs on it.
	 */
	private static Activity currentActivity;
	private static UserAgreedUtils instance = new UserAgreedUtils();
	/**
	 * Chosen by getInstance, and pickChannelAgreement overwrites it with "common" when the config
	 * has no such section.
	 */
	private static String channel = "";
	private UserAgreedUtils(){

	}
	
	private void setUpdataIndex(Context context) {
		Log.d("delRemark");
		DHSPUtils.getInstance(context).setBool(dh_user_agreed_updata_index, true);
	}
	
	/**
	 * Receives every dialog's button code; acceptances save versions and report OK, while refusals
	 * escalate from reconfirm to game preview to FAIL.
	 */
	private MessageListener dialogListener = new MessageListener() {
		
		@Override
		public void onBack(int code, String msg) {
			Log.d("code:"+code);
			if (code == SCHEME.FRIST_INSTALL_CLICK_OK){
				saveRemark(currentActivity);
				messageListener.onBack(SCHEME.OK, msg);
			}else if (code == SCHEME.UPDATA_CLICK_OK){

				saveUpdataRemark(currentActivity);
				messageListener.onBack(SCHEME.OK, msg);

			} else if (code == SCHEME.FRIST_INSTALL_CLICK_FAIL || code == SCHEME.UPDATA_CLICK_FAIL) {
				// Refusing either dialog opens the reconfirm dialog, which reports back here with
				// RECONFIRM codes.
				showReconfirmDialog(currentActivity);
			}else if (code == SCHEME.RECONFIRM_CLICK_OK) {
				if (dialogType == SCHEME.TYPE_FRIST_INSTALL) {
					saveRemark(currentActivity);
					messageListener.onBack(SCHEME.OK, msg);
				}else {
					saveUpdataRemark(currentActivity);
					messageListener.onBack(SCHEME.OK, msg);
				}
			}else if (code == SCHEME.RECONFIRM_CLICK_FAIL) {
				// After a second refusal, a preview URL beginning with "http" opens a preview
				// dialog; otherwise the caller gets FAIL.
				String url = CacheManager.getString("game_preview_url");
				Log.d(url);
				if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
					// Wraps the caller's listener: an OK closes the preview and restores the
					// caller's listener, and every code is still forwarded to it.
					final MessageListener previousListener = messageListener;
					final PrivacyPolicyTipsDialog ppDialog = PrivacyPolicyTipsDialog.newInstance(url);
					messageListener = new MessageListener() {
						
						@Override
						public void onBack(int code, String msg) {
							if (code == SCHEME.OK) {
								ppDialog.dismissDialog();
								messageListener = previousListener;
							}
							previousListener.onBack(code, msg);
						}
					};
					// Preview clicks come back here; GAME_PREVIEW_CLICK_OK then opens the
					// game-preview agreement dialog, which reports through the wrapper.
					ppDialog.setMessageListener(dialogListener);
					ppDialog.showDialog(currentActivity, "PrivacyPolicyTipsDialog");
				}else {
					messageListener.onBack(SCHEME.FAIL, msg);
				}
			}else if (code == SCHEME.GAME_PREVIEW_CLICK_OK) {
				if ((gamePreviewFlags & 0x1) == 0) {
					gamePreviewFlags |= 0x1;
					showUserAgreedsDialog(currentActivity , SCHEME.TYPE_GAME_PREVIEW , messageListener);
				}
			}else if (code == SCHEME.GAME_PREVIEW_CLICK_FAIL) {
				gamePreviewFlags &= (~0x1);
			}else {
				// Any unrecognised code ends the flow with FAIL.
				messageListener.onBack(SCHEME.FAIL, msg);
			}
		}
	};

	
	/**
	 * Agreement key to version map, filled while building a description or diffing configs, and
	 * persisted only when the user accepts.
	 */
	private JSONObject remarkJson = new JSONObject();
	/**
	 * Caller's listener; replaced only when showUserAgreedsDialog receives a non-null one.
	 */
	private MessageListener messageListener;
	/**
	 * Each call resets the shared activity and channel, using "common" when no channel is cached.
	 */
	public static UserAgreedUtils getInstance(Activity activity) {

		currentActivity = activity;
		if(TextUtils.isEmpty(CacheManager.getString("user_agreed_channel"))){
			channel = "common";
		} else {
			channel = CacheManager.getString("user_agreed_channel");
		}
		return instance;
	}
	
	/**
	 * Returns "" if the asset cannot be read, and then the stored server copy is not consulted
	 * either.
	 */
	private String readAgreementConfig(Context context ) {
		String strRead = "";
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(context.getAssets().open("sdk_peimissions_config.json") , "UTF-8");
			BufferedReader bufReader = new BufferedReader(inputStreamReader);
			String line = "";
			StringBuilder result = new StringBuilder();
			while((line = bufReader.readLine()) != null) {
				result.append(line);
			}
			bufReader.close();
			inputStreamReader.close();
			
			strRead = result.toString();
			// A stored server copy, when present, fully replaces the asset content.
			strRead = DHSPUtils.getInstance(context).getString("new_agreement", strRead);
			strRead = pickChannelAgreement(context , strRead);
		} catch (IOException e) {
		}
		return strRead;
	}
	/**
	 * Replaces each "{key}" in the template with that entry's link and records its version; for
	 * example "Read {privacy}" with key "privacy" and name "Policy" yields "Read <a
	 * href=…><b>Policy</b></a>".
	 */
	private String buildFristInstallDesc(Context context) {
		String desc = "";
		try {			
			String strRead = readAgreementConfig(context);
			JSONObject jObject = new JSONObject(strRead);
			desc = jObject.getString("user_agreed_desc");
			//string模版插入链接
			JSONArray data = jObject.getJSONArray("agreements");
			for (int i = 0; i < data.length(); i++) {
				JSONObject object = data.getJSONObject(i);
				remarkJson.put(object.optString("key"), object.optString("version"));
				String strHtml = buildLinkHtml(object.optString("name"), object.optString("url"));
				desc = desc.replace("{" + object.optString("key") +"}", strHtml);
			}
			
		} catch (JSONException e) {
			// On a missing or malformed config the caller is told OK, and whatever desc holds at
			// this point is returned.
			e.printStackTrace();
			Log.d("\u672a\u914d\u7f6e\u7528\u6237\u534f\u8bae\u6216\u8005\u683c\u5f0f\u9519\u8bef , \u653e\u8fc7");
			if (messageListener != null) {
				messageListener.onBack(SCHEME.OK, "\u653e\u8fc7");
			}
		}
		return desc;
	}
	
	/**
	 * Builds one line per changed entry, each indented with two ideographic spaces, then fills the
	 * {remark}, {br} and {t} placeholders.
	 */
	private String buildUpdataDesc(Context context , JSONArray data) {
		String desc = DHResourceUtils.getString("user_agreed_updata_desc", context);
		// With no changed entries the result is "", so no update dialog is shown.
		if (data == null || data.length() == 0) {
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < data.length(); i++) {
			try {
				JSONObject object = data.getJSONObject(i);
				String strHtml = buildLinkHtml(object.optString("name"), object.optString("url"));
				buffer.append("&#12288;&#12288;" + strHtml + "<br>");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		desc = desc.replace("{remark}", buffer.toString()).replace("{br}", "<br>").replace("{t}", "&#12288;");
		return desc;
	}
	
	/**
	 * Wraps the bold name in an anchor whose URL first gets the channel info added.
	 */
	private String buildLinkHtml(String name, String url) {
		url = DHPlatformHelper.addChannelInfoToUrl(url);
		String strHtml = "<a href=\"" + url + "\"><b>" + name + "</b></a>";
		return strHtml;
	}
	
	/**
	 * First-install acceptance: clears both flags and stores the versions gathered while building
	 * the description.
	 */
	private void saveRemark(Context context) {
		Log.d("setRemark");
		DHSPUtils.getInstance(context).setBool(dh_frist_install_index, false);
		DHSPUtils.getInstance(context).setString("user_agreed_remark", remarkJson.toString());
		DHSPUtils.getInstance(context).setBool(dh_user_agreed_updata_index, false);
	}
	
	private void saveUpdataRemark(Context context) {
		Log.d("setUpdataRemark");
		DHSPUtils.getInstance(context).setString("user_agreed_remark", remarkJson.toString());
		DHSPUtils.getInstance(context).setBool(dh_user_agreed_updata_index, false);
		// This cached value is not "true", so isFristInstall returns true afterwards.
		CacheManager.put("user_perm_confirm" , "false");
	}

	/**
	 * Fetches the latest config unless the skip flag is cached as "true"; the request carries a
	 * seconds timestamp "t" and the appId.
	 */
	public void requestAgreementConfig(final Context context) {
		final String IS_JUMP_IGNORE_AGREEMENT_UPDATE = "jump_agreement_update_check";
		if ("true".equals(CacheManager.getString(IS_JUMP_IGNORE_AGREEMENT_UPDATE))) {
			Log.d("jump agreement_update_check");
			return;
		}
		
		ConcurrentHashMap<String, String> hashMap = new ConcurrentHashMap<String, String>();
		long time = System.currentTimeMillis() / 1000;
		hashMap.put("t", time + "");
		
		JSONObject body = new JSONObject();
		try {
			body.put("appId", CacheManager.getString("dh_appId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		DHHttpUtils.get(context, DHUrl.queryUrl(context, "agreementConfig", body), hashMap,new DHHttpCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A failed request changes nothing, so the previously stored or bundled config
				// stays in use.
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				//有效配置存入本地并比对新协议
				if (isValidConfig(t)) {
					DHSPUtils.getInstance(context).setString("new_agreement", t);
					parseNewAgreements(context , t);
				}else {
					Log.d("\u820d\u5f03\u5f02\u5e38\u6570\u636e:" + t );
				}
			}
		});
	}
	
	/**
	 * With nothing stored, channel picking yields "", the parse fails, and an empty array comes
	 * back.
	 */
	private JSONArray getNewAgreements(Context context) {
		String newAgreement = DHSPUtils.getInstance(context).getString("new_agreement", "");
		return parseNewAgreements(context , newAgreement);
	}
	
	/**
	 * Returns the entries whose version differs from the stored map; for example a stored
	 * {"privacy":"1"} against a config version "2" returns that entry.
	 */
	private JSONArray parseNewAgreements(Context context , String newAgreement) {
		JSONArray array = new JSONArray();
		String content = DHSPUtils.getInstance(context).getString("user_agreed_remark", "");
		// Before any acceptance there is nothing to diff, so the array stays empty; first install
		// is detected separately.
		if (TextUtils.isEmpty(content)) {
			Log.e("remark is empty");
		}else {
			try {
				String channelArray = pickChannelAgreement(currentActivity , newAgreement);
				
				JSONObject agreement = new JSONObject(channelArray);
				JSONArray data = agreement.getJSONArray("agreements");
				
				remarkJson = new JSONObject(content);
				Log.d(remarkJson.toString());
				for (int i = 0; i < data.length(); i++) {
					JSONObject object = data.getJSONObject(i);
					//新协议
					//比对
					if (!remarkJson.optString(object.getString("key")).equals(object.getString("version"))) {
						array.put(object);
						// Updates only the in-memory map, so a later acceptance persists the new
						// version.
						remarkJson.put(object.getString("key") , object.getString("version"));
					}
				}
				// The flag is only set here; an empty diff never clears it.
				if (array.length() > 0) {
					setUpdataIndex(context);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.d("\u672a\u914d\u7f6e\u7528\u6237\u534f\u8bae\u6216\u8005\u683c\u5f0f\u9519\u8bef");
			}
		}
		return array;
	}
	 
	/**
	 * Returns the channel's section as a string, or "" if the JSON fails to parse or neither the
	 * channel nor "common" exists.
	 */
	private String pickChannelAgreement( Context context , String jsonArray) {
		String result = "";
		try {
			JSONObject agreement = new JSONObject(jsonArray);
			//取出当前渠道的协议条目
			if (!agreement.has(channel)) {
				channel = "common";
			}
			result = agreement.getString(channel);
		} catch (JSONException e) {
		}
		return result;
	}
	
	/**
	 * A config counts as valid only if it is a non-empty JSON object with a top-level "common"
	 * section.
	 */
	private boolean isValidConfig(String config) {
		boolean result = false;
		if (!TextUtils.isEmpty(config)) {
			try {
				JSONObject jsonObj = new JSONObject(config);
				if (jsonObj.has("common")) {
					result = true;
				}
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	/**
	 * Returns 0 when the config is missing or malformed.
	 */
	public int getLinkSpanHtmlLength() {
		int lenght = 0;
		try {
			String data = readAgreementConfig(currentActivity);
			Log.d("json");
			JSONObject json = new JSONObject(data);
			JSONArray array = json.getJSONArray("agreements");
			lenght = array.length();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("\u672a\u914d\u7f6e\u7528\u6237\u534f\u8bae\u6216\u8005\u683c\u5f0f\u9519\u8bef");
		}
		return lenght;
	}
	
	/**
	 * Returns "" for an out-of-range index or an entry without a "name".
	 */
	public String getLinkSpanHtmlByIndex(int index) {
		String linkHtml = "";
		try {
			String data = readAgreementConfig(currentActivity);
			JSONObject json = new JSONObject(data);
			
			JSONArray array = json.getJSONArray("agreements");
			if (index >= 0 && index < array.length()) {
				JSONObject object = array.getJSONObject(index);
				Log.e(object.toString());
				linkHtml = buildLinkHtml(object.getString("name"), object.optString("url"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("\u672a\u914d\u7f6e\u7528\u6237\u534f\u8bae\u6216\u8005\u683c\u5f0f\u9519\u8bef");
		}
		return linkHtml;
	}
	
	/**
	 * True unless the cached "user_perm_confirm" is exactly "true", so a missing value also counts
	 * as first install.
	 */
	public boolean isFristInstall(Context context) {
		String confirm = CacheManager.getString("user_perm_confirm");
		return !"true".equals(confirm);
	}

	/**
	 * Reads the same preference key that setUpdataIndex writes.
	 */
	public boolean isUserAgreedUpdataIndex(Context context){
		return DHSPUtils.getInstance(context).getBool("user_agreed_updata_index", false);
	}
	
	
	private void showReconfirmDialog(final Activity activity) {
		ReconfirmDialog dialog = ReconfirmDialog.newInstance("" , "");
		dialog.setMessageListener(dialogListener);
		dialog.showDialog(activity, "ReconfirmDialog");
	}
	
	/**
	 * Tells up to two optional SDKs that consent was given, each looked up by reflection; if a
	 * class is absent its exception is swallowed and that step is skipped.
	 */
	public void setPrivacyChecked(Application app , Context context) {
		try {
			//乐变渠道
			Class<?> klass = Class.forName("com.excelliance.lbsdk.LebianSdk");
			Method m = klass.getDeclaredMethod("setPrivacyChecked", Application.class , Context.class);
			// The receiver argument is ignored for static methods, so passing the class object
			// works.
			m.invoke(klass, app,context);
			Log.d("\u4f7f\u7528\u4e50\u53d8 LebianSdk.setPrivacyChecked");
		} catch (Exception e) {
			Log.d("\u672a\u4f7f\u7528\u4e50\u53d8 , \u8df3\u8fc7LebianSdk.setPrivacyChecked");
		}

		try {
			//VIVO 渠道
			Class<?> klass = Class.forName("com.vivo.unionsdk.open.VivoUnionSDK");
			Method m = klass.getDeclaredMethod("onPrivacyAgreed", Context.class);
			m.invoke(klass, context);
			Log.d("\u4f7f\u7528Vivo VivoUnionSDK.onPrivacyAgreed");
		} catch (Exception e) {
		}

	}
	
	/**
	 * Opens the linked page of the entry at that index; an empty or missing URL only logs.
	 */
	public void showLinkDialogByIndex(int indexs) {
		String url = "";
		try {
			String data = readAgreementConfig(currentActivity);
			JSONObject json = new JSONObject(data);
			
			JSONArray array = json.getJSONArray("agreements");
			if (indexs >= 0 && indexs < array.length()) {
				JSONObject object = array.getJSONObject(indexs);
				Log.e(object.toString());
				url = object.optString("url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("\u672a\u914d\u7f6e\u7528\u6237\u534f\u8bae\u6216\u8005\u683c\u5f0f\u9519\u8bef");
			return;
		}
		
		if (TextUtils.isEmpty(url)) {
			Log.d("\u672a\u914d\u7f6e\u7528\u6237\u534f\u8bae\u6216\u8005\u683c\u5f0f\u9519\u8bef");
		} else {
			url = DHPlatformHelper.addChannelInfoToUrl(url);
			Log.d("\u8bf7\u6c42url:" + url);
			PrivacyPolicyTipsDialog dialog = PrivacyPolicyTipsDialog.newInstance(url);
			dialog.showDialog(currentActivity , "PrivacyPolicyTipsDialog");
		}
	}
	
	/**
	 * Matches on the entry's "key_id" field, not "key", and uses the first match.
	 */
	public void showLinkDialogByKey(String key) {
		String url = "";
		try {
			String data = readAgreementConfig(currentActivity);
			JSONObject json = new JSONObject(data);
			JSONArray array = json.getJSONArray("agreements");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				if (object.optString("key_id").equals(key)) {
					url = object.optString("url");
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("\u672a\u914d\u7f6e\u7528\u6237\u534f\u8bae\u6216\u8005\u683c\u5f0f\u9519\u8bef");
			return;
		}
		
		if (TextUtils.isEmpty(url)) {
			Log.d("\u672a\u914d\u7f6e\u7528\u6237\u534f\u8bae\u6216\u8005\u683c\u5f0f\u9519\u8bef");
		} else {
			url = DHPlatformHelper.addChannelInfoToUrl(url);
			Log.d("\u8bf7\u6c42url:" + url);
			PrivacyPolicyTipsDialog dialog = PrivacyPolicyTipsDialog.newInstance(url);
			dialog.showDialog(currentActivity , "PrivacyPolicyTipsDialog");
		}
	}
	
	public void showUserAgreedsDialog(Activity activity,  UserAgreedDialog.MessageListener messageListener) {
		// Type 0 matches no TYPE_* value, so only the update and first-install checks apply.
		showUserAgreedsDialog(activity, 0, messageListener);
	}

	/**
	 * Checks game preview first, then the update flag, then first install; if none applies, or the
	 * description is empty, no dialog opens and the listener is not called.
	 */
	public void showUserAgreedsDialog(Activity activity, int type, UserAgreedDialog.MessageListener messageListener){
		if (messageListener != null) {
			this.messageListener = messageListener;
		}
		if (type == SCHEME.TYPE_GAME_PREVIEW) {
			Log.d("is game preview");
			String desc = buildFristInstallDesc(activity);
			if (!TextUtils.isEmpty(desc)) {
				// dialogType changes only when a dialog is actually shown, so reconfirm handling
				// sees the visible dialog's type.
				dialogType = type;
				UserAgreedDialog dialog = UserAgreedDialog.newInstance(dialogType, "\u6e29\u99a8\u63d0\u9192", desc);
				dialog.setMessageListener(dialogListener);
				dialog.show(activity.getFragmentManager(), "GamePreview");
			}
		}else if (isUserAgreedUpdataIndex(activity)) {
			JSONArray array = getNewAgreements(activity);
			String desc = buildUpdataDesc(activity,array);
			if (!TextUtils.isEmpty(desc)) {
				dialogType = SCHEME.TYPE_UPDATA;
				UserAgreedDialog dialog = UserAgreedDialog.newInstance(dialogType, "\u66f4\u65b0\u63d0\u9192", desc);
				dialog.setMessageListener(dialogListener);
				dialog.show(activity.getFragmentManager(), "UserAgreedUpdata");
			}
		}else if (isFristInstall(activity)){
			Log.d("isFristInstall");
			String desc = buildFristInstallDesc(activity);
			if (!TextUtils.isEmpty(desc)) {
				dialogType = SCHEME.TYPE_FRIST_INSTALL;
				UserAgreedDialog dialog = UserAgreedDialog.newInstance(dialogType, "\u6e29\u99a8\u63d0\u9192", desc);
				dialog.setMessageListener(dialogListener);
				dialog.show(activity.getFragmentManager(), "FristInstall");
			}
		}
	}

}
