/*
 * Serves as the JavaScript bridge for the login WebView: the page calls these @JavascriptInterface
 * methods to start logins, read device and app details, and manage users saved locally through
 * DBUserHelper. The QQ, Weibo and WeChat methods first choose the union platform with updateUnion
 * and then run unionLogin. On success unionLogin closes the login dialog and forwards the result
 * to DHPlatform2dianhun's mDhsdkCallback. Lookup methods return "" rather than null when nothing
 * is found, so the page always gets a string.
 */
package com.dh.platform.channel.dianhun;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dh.callback.IDHSDKCallback;
import com.dh.emulatorsdk.EmulatorLoginHelper;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.loginsdk.DHLoginSDKHelper;
import com.dh.loginsdk.db.DBUserHelper;
import com.dh.loginsdk.db.entities.UserInfo;
import com.dh.loginsdk.entities.AppPackInfo;
import com.dh.loginsdk.login.KDLoginHelper;
import com.dh.loginsdk.utils.AndroidUtlis;
import com.dh.logsdk.log.Log;
import com.dh.platform.WebJsBridge;
import com.dh.platform.listener.DialogListener;
import com.dh.platform.channel.qq.DHPlatform2qq;
import com.dh.platform.channel.sina.DHPlatform2sina;
import com.dh.platform.channel.wechat.DHPlatform2wechat;
import com.google.gson.Gson;

import java.util.List;

public class DHDomesticJs extends WebJsBridge {

	public DHDomesticJs(Context context, WebView webview, DialogListener dialog) {
		super(context, webview, dialog);
	}

	@JavascriptInterface
	public float getDensity() {
		// Gives the display's density scale factor (for example 2.0 on an xhdpi screen), which the
		// page can use to size its content.
		return mContext.getResources().getDisplayMetrics().density;
	}

	/**
	 * 实名认证结果
	 */
	@JavascriptInterface
	public void realNameAuthResult(String params) {
		// The params are only logged; the real status is fetched again through checkRealName,
		// which answers the stored callback with request code 31.
		Log.d("realNameAuthResult:" + params);
		DHAntiAddictHelper.getInstance().checkRealName();
	}

	@JavascriptInterface
	public boolean checkWeiXinEnvironment() {
		// Reports whether the WeChat app package is installed on the device.
		return DHAndroidUtils.isPackegeInstalled(mContext, "com.tencent.mm");
	}

	@Override
    @JavascriptInterface
    public boolean bindAccountResult(String old_uname,String old_uid,
    		String old_user_id, String old_token,
    		String new_uname,String new_uid, String new_user_id,
    		String new_token, String new_longin_type,String longin_type) {
		// After the parent's handling, a user record is saved: for a new_uid of
		// "LoginType_Quick_Visitor" the addUser arguments are old_user_id, old_token and new_uname
		// in that order; otherwise they are old_uid, old_uname and new_uname.
		super.bindAccountResult(old_uname, old_uid, old_user_id, old_token, new_uname, new_uid, new_user_id, new_token, new_longin_type, longin_type);
		if("LoginType_Quick_Visitor".equals(new_uid)){
			addUser(old_user_id, old_token, new_uname);
		}else{
			addUser(old_uid, old_uname, new_uname);
		}
    	return true;
    }
	
	@Override
    @JavascriptInterface
    public boolean bindAccountResult(String old_uname,String old_uid,
    		String old_user_id, String old_token,
    		String new_uname,String new_uid, String new_user_id,
    		String new_token, String new_longin_type,String longin_type, String updateBind) {
		// Stores the user with the same argument mapping as the ten-parameter overload; updateBind
		// only goes to the parent.
		super.bindAccountResult(old_uname, old_uid, old_user_id, old_token, new_uname, new_uid, new_user_id, new_token, new_longin_type, longin_type,updateBind);
		if("LoginType_Quick_Visitor".equals(new_uid)){
			addUser(old_user_id, old_token, new_uname);
		}else{
			addUser(old_uid, old_uname, new_uname);
		}
    	return true;
    }

	/**
	 * Reacts only to result code 0; on any other code the dialog stays open and nothing is
	 * forwarded.
	 */
	private void unionLogin(){
		DHPlatform2dianhun.getInstance().unionLogin(new IDHSDKCallback() {

			@Override
			public void onDHSDKResult(int what, int resultCode,
					String result) {
				if (resultCode == 0) {
					DHLoginSDKHelper.getInstance().getDialogLoginHelper().closeDialog(true);
					DHPlatform2dianhun.getInstance().mDhsdkCallback.onDHSDKResult(what, resultCode, result);
				}
			}
		});
	}

	@JavascriptInterface
	public void QQLogin() {
		// updateUnion must run before unionLogin because it chooses which platform unionLogin
		// signs in with.
		DHPlatform2dianhun.getInstance().updateUnion(DHPlatform2qq.getInstance());
		unionLogin();
	}

	@JavascriptInterface
	public void WeiBoLogin() {
		DHPlatform2dianhun.getInstance().updateUnion(DHPlatform2sina.getInstance());
		unionLogin();
	}

	@JavascriptInterface
	public void WeiXinLogin() {
		DHPlatform2dianhun.getInstance().updateUnion(DHPlatform2wechat.getInstance());
		unionLogin();
	}

	@JavascriptInterface
	public void kdLogin() {
		KDLoginHelper.getInstance().authorise(mContext);
	}

	@JavascriptInterface
	public void getOnLinePlayer() {
		EmulatorLoginHelper.getInstance().getOnlinePlayer(mContext);
	}

	@JavascriptInterface
	public void getPlayerSession(int index) {
		EmulatorLoginHelper.getInstance().getPlayerSession(mContext, index);
	}

	@JavascriptInterface
	public void quickTjlLogin(String account) {
		DHLoginSDKHelper.getInstance().quickTjlLogin(account);
	}

	@JavascriptInterface
	public String getTjlAccounts() {
		// A null list becomes "", otherwise the accounts are serialized to a JSON array with Gson.
		List users = DHLoginSDKHelper.getInstance().getTjlAccounts();
		if (users == null) {
			return "";
		}
		return new Gson().toJson(users);
	}

	@JavascriptInterface
	public String getAppInfoByPackageName(String packageName) {
		// Only the package name, version code and version name are returned, as JSON; a missing
		// package gives "".
		PackageInfo appInfo = AndroidUtlis.getAppInfoByPackageName(mContext, packageName);
		if (appInfo != null) {
			AppPackInfo appPackInfo = new AppPackInfo();
			appPackInfo.setPackageName(appInfo.packageName);
			appPackInfo.setVersionCode(appInfo.versionCode);
			appPackInfo.setVersionName(appInfo.versionName);
			return appPackInfo.toJson();
		}
		return "";
	}

	@JavascriptInterface
	public String getLoginConfig() {
		return DHLoginSDKHelper.getInstance().getLoginSDKConfig().toJson(mContext);
	}

	/**
	 * 保存当前用户
	 */
	@JavascriptInterface
	public boolean saveUser(String json) {
		// Parses the page's JSON into a UserInfo and returns whatever the database helper's add
		// reports.
		UserInfo info = DHJsonUtils.fromJson(json, UserInfo.class);
		Log.d(info.toString());
		return DBUserHelper.getIntance().add(mContext, info);
	}

	/**
	 * 将用户添加到数据库
	 */
	@JavascriptInterface
	public boolean addUser(String userId, String userName, String token) {
		Log.d("add User, uid:" + userId + ", uname:" + userName);
		UserInfo info = new UserInfo();
		info.setUid(userId);
		info.setUname(userName);
		info.setToken(token);
		// Stamps the record with the current epoch milliseconds.
		info.setTime(System.currentTimeMillis());
		return DBUserHelper.getIntance().add(mContext, info);
	}

	@JavascriptInterface
	public void deleteUser(String uid) {
		DBUserHelper.getIntance().delete(mContext, uid);
	}

	@JavascriptInterface
	public String findUserById(String uid) {
		UserInfo info = DBUserHelper.getIntance().findUserById(mContext, uid);
		if (info != null) {
			// Returns the stored user as Gson JSON, or "" when no user has that uid.
			return new Gson().toJson(info);
		}
		return "";
	}

	@JavascriptInterface
	public void deleteAllUser() {
		DBUserHelper.getIntance().deleteAll(mContext);
	}

	@JavascriptInterface
	public String findUser() {
		List users = DBUserHelper.getIntance().find(mContext);
		if (users != null) {
			return new Gson().toJson(users);
		}
		return "";
	}

	@JavascriptInterface
	public void closeWebView(){
		DHLoginSDKHelper.getInstance().closeDialog();
	}

	@JavascriptInterface
	public boolean isLoginOut() {
		// Reads DHLoginSDKHelper's static isLogout flag directly.
		return DHLoginSDKHelper.isLogout;
	}


	@JavascriptInterface
	public String getUniqueValue() {
		return DHLoginSDKHelper.getInstance().getUniqueValue(mContext);
	}
}
