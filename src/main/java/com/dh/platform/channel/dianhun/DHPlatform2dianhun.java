/*
 * Adapts the platform's generic union interface to the in-house login and pay SDKs. init reads the
 * app id, key and channels from the framework config bundle, configures the login SDK, starts the
 * optional qq, wechat, sina and taptap channels, sets up the float ball and loads the login types.
 * login opens the login SDK, and DHSDKLoginCallback copies the result into the login result shared
 * through DHPlatform, saves it as JSON and reports it; pay goes through doPay, with
 * DHSDKPayCallback mapping the outcomes. mActivity and mDhsdkCallback are overwritten by each
 * entry point, and appId stays -1 and the float ball stays off until init runs. Lifecycle calls go
 * on to mUnion once updateUnion sets it, and exec dispatches the phone-binding requests.
 */
package com.dh.platform.channel.dianhun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHPluginParam;
import com.dh.framework.utils.DHTextUtils;
import com.dh.loginsdk.DHLoginSDKHelper;
import com.dh.loginsdk.entities.LoginReturn;
import com.dh.loginsdk.entities.LoginSDKConfig;
import com.dh.loginsdk.listener.LoginListening;
import com.dh.logsdk.log.Log;
import com.dh.paysdk.DHPaySDKHelper;
import com.dh.paysdk.entities.CPayInfo;
import com.dh.paysdk.entities.PayCallBackInfo;
import com.dh.paysdk.entities.PayCallBackType;
import com.dh.paysdk.entities.PayInfo;
import com.dh.paysdk.exception.DHException;
import com.dh.paysdk.listening.PayListening;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.channel.dianhun.entity.DHSigninInit;
import com.dh.platform.channel.dianhun.ui.LinkDialog;
import com.dh.platform.channel.qq.DHPlatform2qq;
import com.dh.platform.channel.sina.DHPlatform2sina;
import com.dh.platform.channel.taptap.DHPlatform2taptap;
import com.dh.platform.channel.wechat.DHPlatform2wechat;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.utils.DHPlatformHelper;
import com.dh.platform.widget.floatball.FloatBallManager;
import com.dh.server.DHUrl;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DHPlatform2dianhun extends IDHPlatformUnion {
	/**
	 * Single eager instance; the private constructor makes getInstance the only way to obtain it.
	 */
	private static DHPlatform2dianhun mDHPlatform2dianhun = new DHPlatform2dianhun();
	/**
	 * Static, and -1 until init reads dh_appId; openUserCenter and the three phone requests send
	 * it as "appid", while doPay reads its own copy from the bundle.
	 */
	private static int appId = -1;
	/**
	 * Either split from the manifest's dh_signinType or parsed as a JSON string array from the
	 * stored server value.
	 */
	public String[] logintype;
	/**
	 * Both this and mDhsdkCallback are replaced by init, login, logout, pay, exit and link; the
	 * inner listeners read the fields only when they fire, so results go to whichever caller set
	 * them last.
	 */
	public Activity mActivity;
	public IDHSDKCallback mDhsdkCallback;
	public boolean hasGuest;
	private DHPlatformPayInfo mPayInfo;
	/**
	 * Replaced by dh_center in init and combined with channel in showCenter().
	 */
	private boolean showCenter = true;
	private String channel = "";
	private IDHSDKCallback mFloatCallback;
	/**
	 * Set only through updateUnion; while null, lifecycle forwarding and unionLogin do nothing and
	 * exit reports directly.
	 */
	private IDHPlatformUnion mUnion;

	private DHPlatform2dianhun() {

	}

	public static DHPlatform2dianhun getInstance() {
		return mDHPlatform2dianhun;
	}

	@Override
	public String sdkVersion() {
		return "2.3.3";
	}

	/**
	 * Attached to the float ball in init: a tap opens the user center when the shared login result
	 * says logged in, otherwise it starts login with the last stored activity and callback.
	 */
	private class FloatViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			DHPlatformLoginResult mDHLoginResult = DHPlatform.getInstance()
					.getSDKCfg().getLoginResult();
			if (mDHLoginResult.isLogin()) {
				DHPlatform2dianhun.this.openUserCenter(mActivity);
			} else {
				login(mActivity, mDhsdkCallback);
			}

		}

	}

	/**
	 * Maps pay SDK outcomes onto result type 2: errorNo 0 with the raw result for PayCallBackGame,
	 * errorNo 1 for a given-up order or PayFailure; any other callback type reports nothing.
	 */
	private class DHSDKPayCallback extends PayListening {
		@Override
		public void OnFailure(int errcode, String errmsg) {
			super.OnFailure(errcode, errmsg);
			mDhsdkCallback.onDHSDKResult(2, 1, errmsg);
		}

		@Override
		public void OnSuccess(PayCallBackInfo info) {
			super.OnSuccess(info);
			if (info.getCallBackType() == PayCallBackType.PayCallBackGame) {
				try {
					new JSONObject(info.getResult());

				} catch (JSONException e) {
					e.printStackTrace();
				}
				mDhsdkCallback.onDHSDKResult(2, 0,
						info.getResult());
			} else if (info.getCallBackType() == PayCallBackType.PayGiveUpOrder) {
				mDhsdkCallback.onDHSDKResult(2, 1,
						"give up order");
			} else if (info.getCallBackType() == PayCallBackType.PayFailure) {
				mDhsdkCallback.onDHSDKResult(2, 1,
						info.getResult());
			}

		}
	}

	/**
	 * Both paths show the float ball again, because login hid it before opening the SDK.
	 */
	private class DHSDKLoginCallback extends LoginListening {

		@Override
		public void OnFailure(int errcode, String errmsg) {
			super.OnFailure(errcode, errmsg);
			Log.d("OnFailure:" + errmsg);
			showFloat(mActivity);
			mDhsdkCallback.onDHSDKResult(1, 1,
					errmsg);
		}

		@Override
		public void OnSuccess(LoginReturn loginReturn) {
			super.OnSuccess(loginReturn);
			showFloat(mActivity);
			DHPlatformLoginResult mDHPlatformLoginResult = DHPlatform
					.getInstance().getSDKCfg().getLoginResult();
			// Cleared first so no field from a previous account survives; every field is then
			// taken from loginReturn.
			mDHPlatformLoginResult.clear();
			mDHPlatformLoginResult.token = loginReturn.getToken();
			// Stored as a string; openUserCenter compares it with "LoginType_Quick_Visitor" to
			// choose the guest id over the account id.
			mDHPlatformLoginResult.logintype = "" + loginReturn.getLoginType();
			mDHPlatformLoginResult.guestid = loginReturn.getGuestid();
			mDHPlatformLoginResult.mobileinfo = loginReturn.getMobileInfo();
			mDHPlatformLoginResult.account = loginReturn.getAccount();
			mDHPlatformLoginResult.accountid = loginReturn.getAccountId();
			mDHPlatformLoginResult.timestamp = loginReturn.getTimestamp();
			mDHPlatformLoginResult.sign = loginReturn.getSign();
			mDHPlatformLoginResult.region = loginReturn.getRegion();
			mDHPlatformLoginResult.userinfo = loginReturn.getUserinfo();
			Gson gson = new Gson();
			try {
				String json = gson.toJson(mDHPlatformLoginResult);
				// Copies the current dh_channelId cache entry to login_channelId, replacing the
				// value init put there.
				CacheManager.put("login_channelId",
						CacheManager.getString("dh_channelId"));
				DHPlatformHelper.saveLoginInfo(mActivity, json);
				mDhsdkCallback.onDHSDKResult(1, 0,
						json);
			} catch (Exception e) {
				new com.dh.framework.exception.DHException(e).log();
				mDhsdkCallback.onDHSDKResult(1, 1,
						"login exception:" + e.getLocalizedMessage());
			}
		}
	}

	@Override
	public void init(Activity ctx, final IDHSDKCallback callback) {
		mActivity = ctx;
		mDhsdkCallback = callback;
		Bundle b = DHFramework.getInstance().getConf(mActivity).DATA;
		appId = b.getInt("dh_appId");
		String key = b.getString("dh_appKey");
		String regCode = b.getString("dh_regCode");
		boolean isCp = b.getBoolean("isCP",false);
		int mainChannel = b.getInt("dh_mainchannel");
		int secoChannel = b.getInt("dh_secochannel");
		LoginSDKConfig loginSDKConfig = DHLoginSDKHelper.getInstance()
				.getLoginSDKConfig();
		// Tourist login is offered only when isCP is false.
		loginSDKConfig.setShowTourist(!isCp);
		loginSDKConfig.setAppId(appId);
		loginSDKConfig.setAppKey(key);
		loginSDKConfig.setRegCode(regCode);
		// The login SDK takes channels as strings, so a channel of 12 becomes "12".
		loginSDKConfig.setMainChannel(mainChannel + "");
		loginSDKConfig.setSecoChannel(secoChannel + "");
		DHLoginSDKHelper.getInstance().setLoginConfig(mActivity,loginSDKConfig);

		// Each sub-channel starts only when its manifest id is positive (taptap when its client id
		// is non-empty), and each gets a null callback, so none of them reports back here.
		if(b.getInt("qq_channelId") > 0) {
			DHPlatform2qq.getInstance().init(mActivity, null);
		}
		if(b.getInt("wechat_channelId") > 0) {
			DHPlatform2wechat.getInstance().init(mActivity, null);
		}
		if(b.getInt("sina_channelId") > 0) {
			DHPlatform2sina.getInstance().init(mActivity, null);
		}
		String taptap_client_id = b.getString("taptap_client_id", "");
		if(taptap_client_id.length() > 0) {
			DHPlatform2taptap.getInstance().init(mActivity, null);
		}
		// Both dh_center and dh_channelName must be read before the float ball decision, since
		// showCenter() needs both.
		showCenter = b.getBoolean("dh_center", true);
		channel = DHFramework.getInstance().getConf(ctx).DATA
				.getString("dh_channelName");
		if (showCenter()) {
			FloatBallManager.getInstance(ctx).init(ctx,
					new FloatViewClickListener());
			FloatBallManager.getInstance(ctx).release(ctx);
		}
		// Local types are set first, so logintype is filled whatever the network does;
		// fetchLoginType never changes logintype itself and only hands the server reply to
		// DHSigninInit.saveInitInfo.
		initLoginTypeFromLocal(b);
		fetchLoginType(appId);
		// A later successful login overwrites this with the cached dh_channelId.
		CacheManager.put("login_channelId", "1058");
		// Result type 0 with errorNo 0 is sent at once, without waiting for fetchLoginType.
		mDhsdkCallback.onDHSDKResult(0, 0, "init ok");

	}

	/**
	 * A stored server value wins over the manifest; without one, hasGuest defaults to true and the
	 * types come from dh_signinType.
	 */
	private void initLoginTypeFromLocal(Bundle metaData) {
		String storedOauthValue = DHSigninCfg.queryOauthValue(mActivity);
		if (DHTextUtils.isEmpty(storedOauthValue)) {
			hasGuest = metaData.getBoolean("dh_guest", true);
			String signinTypes = metaData.getString("dh_signinType");
			if (TextUtils.isEmpty(signinTypes)) {
				signinTypes = metaData.getInt("dh_signinType") + "";
			}
			if (TextUtils.isEmpty(signinTypes)) {
				Log.e("清单dh_signinType 未配置任何登录方式");
			}
			Log.d("logintype: " + signinTypes);
			// For example "1|3|5" gives {"1","3","5"}, and a value without "|" becomes a
			// one-element array.
			if (signinTypes.contains("|")) {
				logintype = signinTypes.split("\\|");
			} else {
				logintype = new String[] { signinTypes };
			}
		}else{
			initLoginTypeFormServer(storedOauthValue);
		}
	}

	/**
	 * Asynchronous GET; a body that parses into DHSigninInit is saved under the given appId, while
	 * a null parse or a network failure changes nothing beyond the base callback's handling.
	 */
	private void fetchLoginType(final int appId) {
		Log.i("use config url : " + DHUrl.appDomesticUrl(mActivity));

		DHHttpUtils.get(mActivity, DHUrl.appDomesticUrl(mActivity), null,
				new DHHttpCallBack<String>(mActivity, false, false) {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						DHSigninInit mDHSigninInit = DHJsonUtils.fromJson(t,
								DHSigninInit.class);
						if (mDHSigninInit != null) {
							mDHSigninInit.saveInitInfo(DHPlatform2dianhun.this.mActivity, appId);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

				}, 3, 1);
	}

	@Override
	public void login(Activity ctx, IDHSDKCallback callback) {
		// An empty token means a plain login through the three-argument form.
		login(ctx, "", callback);
	}

	@Override
	public void login(Activity ctx, String token, IDHSDKCallback callback) {
		mActivity = ctx;
		mDhsdkCallback = callback;
		// Hidden before the login UI opens; DHSDKLoginCallback shows it again on both success and
		// failure.
		hideFloat(mActivity);
		DHLoginSDKHelper.getInstance().OpenLogin(mActivity, token,
				new DHSDKLoginCallback());
	}

	@Override
	public void logout(Activity ctx, IDHSDKCallback callback) {
		mActivity = ctx;
		mDhsdkCallback = callback;
		// Clears the shared login result, then logs out of the SDK with a null listener; type 4,
		// errorNo 0 is reported without waiting for the SDK.
		DHPlatform.getInstance().getSDKCfg().clearLogin();
		DHLoginSDKHelper.getInstance().logout(mActivity, null);
		mDhsdkCallback.onDHSDKResult(4, 0,
				"login out success!");
	}

	@Override
	public void pay(Activity ctx, DHPlatformPayInfo payinfo,
					IDHSDKCallback callback) {
		mActivity = ctx;
		mDhsdkCallback = callback;
		this.mPayInfo = payinfo;
		// openPay defaults to true; when it is false, pay fails at once with type 2, errorNo 1,
		// and the pay SDK is never opened.
		boolean isOpen = DHFramework.getInstance().getConf(mActivity).DATA
				.getBoolean("openPay", true);
		if (!isOpen) {
			mDhsdkCallback.onDHSDKResult(2, 1,
					"充值系统已关闭");
			return;
		}
		doPay(payinfo);
	}

	@Override
	public void openUserCenter(Activity ctx) {
		DHPlatformLoginResult login = DHPlatform.getInstance().getSDKCfg()
				.getLoginResult();
		String userid;
		String username;
		// Guests are identified by guestid and mobileinfo, every other login by accountid and
		// account.
		if ("LoginType_Quick_Visitor".equals(login.logintype)) {
			userid = login.guestid;
			username = login.mobileinfo;
		} else {
			userid = login.accountid;
			username = login.account;
		}
		String token = login.token;
		String logintype = login.logintype;
		// ConcurrentHashMap rejects null values with NullPointerException, so this needs a login
		// result whose id, name, token and type are all set.
		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
		params.put("appid", appId + "");
		params.put("userid", userid);
		params.put("username", username);
		params.put("token", token);
		params.put("logintype", logintype);
		try {
			// The optional JSON cached under openUserCenter must hold both areaId and page; if
			// either is missing, the JSONException is printed and neither areaId nor rd is added.
			// With page "phone", rd becomes "%2fusercenter%2ftelbind.aspx", the encoded path
			// lower-cased.
			String _params = CacheManager.getString("openUserCenter");
			if (!TextUtils.isEmpty(_params)) {
				try {
					JSONObject obj = new JSONObject(_params);
					String areaId = obj.getString("areaId");
					String page = obj.getString("page");
					params.put("areaId", areaId);
					if (page.equals("phone")) {
						String rd = URLEncoder.encode(
								"/usercenter/TelBind.aspx", "UTF-8")
								.toLowerCase();
						params.put("rd", rd);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(ctx, WebViewActivity.class);
		// The page opens in WebViewActivity with the parameters appended as a query string to
		// userCenterUrl.
		intent.putExtra(WebViewActivity.KEY_URL, DHUrl.userCenterUrl(ctx) + "?" + DHHttpUtils.toString(params));
		ctx.startActivity(intent);
	}

	@Override
	public void showFloat(Activity ctx) {
		// Unless showCenter() is true, the float ball is never touched, so with any other channel
		// name these calls do nothing.
		if (showCenter()) {
			FloatBallManager.getInstance(ctx).showBall(ctx);
		}
	}

	@Override
	public void hideFloat(Activity ctx) {
		if (showCenter()) {
			FloatBallManager.getInstance(ctx).hideBall();
		}
	}

	@Override
	public void exit(Activity ctx, final IDHSDKCallback callback) {
		mActivity = ctx;
		mDhsdkCallback = callback;
		// The base exit runs first; its result then goes to mUnion's exit when a union is set,
		// otherwise to the stored callback with the base type and errorNo and "exit success".
		super.exit(ctx, new IDHSDKCallback() {
			@Override
			public void onDHSDKResult(int type, int errorNo, String data) {
				if (mUnion != null) {
					mUnion.exit(mActivity, mDhsdkCallback);
				} else {
					mDhsdkCallback.onDHSDKResult(
							type, errorNo,
							"exit success");
				}
			}
		});
	}

	@Override
	public void realNameAuth(Activity ctx, IDHSDKCallback callback) {
		DHAntiAddictHelper.getInstance().realNameAuth(ctx, callback);
	}

	@Override
	public void checkRealName(Activity ctx, IDHSDKCallback callback) {
		DHAntiAddictHelper.getInstance().checkRealName(ctx, callback);
	}

	@Override
	public void onStart(Activity ctx) {
		if (mUnion != null) {
			mUnion.onStart(ctx);
		}
	}

	@Override
	public void onResume(Activity ctx) {
		if (mUnion != null) {
			mUnion.onResume(ctx);
		}
		// Forwards first and then shows the float ball; onPause mirrors this by hiding it.
		showFloat(ctx);
	}

	@Override
	public void onPause(Activity ctx) {
		if (mUnion != null) {
			mUnion.onPause(ctx);
		}
		hideFloat(ctx);
	}

	@Override
	public void onStop(Activity ctx) {
		if (mUnion != null) {
			mUnion.onStop(ctx);
		}
	}

	@Override
	public void onDestroy(Activity ctx) {
		if (mUnion != null) {
			mUnion.onDestroy(ctx);
		}
	}

	@Override
	public void onCreate(Activity ctx) {
		if (mUnion != null)
			mUnion.onCreate(ctx);
	}

	@Override
	public void onActivityResult(Activity ctx, int requestCode,
								 int resultCode, Intent data) {
		if (mUnion != null)
			mUnion.onActivityResult(ctx, requestCode, resultCode, data);
	}

	@Override
	public void exec(Activity ctx, String jsonParams,
					 IDHUnionSDKCallback callback) {
		// Dispatches on event_type, and each handler receives the full original JSON. An unknown
		// non-empty event_type matches no case, so no callback fires; an empty one or invalid JSON
		// fails with errorNo 1.
		try {
			JSONObject json = new JSONObject(jsonParams);
			if (json != null) {
				String extType = json.optString("event_type");
				if (!TextUtils.isEmpty(extType)) {
					switch (extType) {
						case "queryBindPhone":
							queryBindPhone(ctx, jsonParams, callback);
							break;
						case "bindPhone":
							bindPhone(ctx, jsonParams, callback);
							break;
						case "sendSMS":
							sendSMS(ctx, jsonParams, callback);
							break;
					}
				} else {
					if (callback != null) {
						callback.onFailure(null, 1, "event_type is null");
					}
				}
			} else {
				if (callback != null) {
					callback.onFailure(null, 1, "json data is null");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure(null, 1, "json data error  please check data");
			}
		}
	}

	@Override
	public void updateUnion(IDHPlatformUnion unionProxy) {
		mUnion = unionProxy;
	}

	/**
	 * Logs in through the union with the activity stored by the last entry point; nothing happens
	 * if no union is set.
	 */
	public void unionLogin(IDHSDKCallback callback) {
		if (mUnion != null) {
			mUnion.login(mActivity, callback);
		}
	}

	@Override
	public void link(Activity ctx, String token, IDHSDKCallback callback) {
		mActivity = ctx;
		mDhsdkCallback = callback;
		LinkDialog newInstance = LinkDialog
				.newInstance(DHUrl.domesticGustLinkUrl(mActivity));
		// The dialog reports through the stored callback with result type 23.
		newInstance.setDHSDKCallback(23,
				mDhsdkCallback);
		newInstance.showDialog(mActivity, "dh_link_dialog");
	}

	/**
	 * Re-reads the config on every call. isCP selects CPayInfo through Pay (amount, CP order id)
	 * or PayInfo through OpenPay (area, role, product). Both carry the channels, currency, region
	 * and remark and report through DHSDKPayCallback, and a DHException from either start is
	 * logged and reported as type 2, errorNo 1.
	 */
	private void doPay(DHPlatformPayInfo payinfo) {
		Bundle b = DHFramework.getInstance().getConf(mActivity).DATA;
		final int appId = b.getInt("dh_appId");
		boolean isCP = b.getBoolean("isCP", false);
		boolean sdktest = b.getBoolean("dh_eng");
		int mainChannel = b.getInt("dh_mainchannel");
		int secoChannel = b.getInt("dh_secochannel");
		// dh_eng sets the pay SDK's test mode before either pay path starts.
		DHPaySDKHelper.getInstance().setSDKTest(sdktest);
		if (isCP) {
			CPayInfo payInfo = new CPayInfo();
			payInfo.setAppId(appId);
			payInfo.setAmount(payinfo.getPrice());
			payInfo.setUid(payinfo.getUid());
			payInfo.setCpOrderId(payinfo.getCpOrderId());
			payInfo.setMemo(payinfo.getMemo());
			payInfo.setMainChannel(mainChannel);
			payInfo.setSecoChannel(secoChannel);
			payInfo.setCurrency(payinfo.getCurrency());
			payInfo.setRegion(payinfo.getRegion() + "");
			payInfo.setRemark(payinfo.getRemark());
			try {
				DHPaySDKHelper.getInstance().Pay(mActivity,
						new DHSDKPayCallback(), payInfo);
			} catch (DHException e) {
				new com.dh.framework.exception.DHException(e).log();
				mDhsdkCallback.onDHSDKResult(2, 1,
						e.getLocalizedMessage());
			}
		} else {
			PayInfo p = new PayInfo();
			// The area id and price are turned into strings by concatenation, because PayInfo
			// takes strings.
			final String areaId = payinfo.getAreaId() + "";
			final String uid = payinfo.getUid();
			final String roleId = payinfo.getRoleId();
			final String price = payinfo.getPrice() + "";
			p.setAppId(appId);
			p.setAreaId(areaId);
			p.setUserId(uid);
			p.setRoleId(roleId);
			p.setPrice(price);
			p.setProId(payinfo.getProId());
			p.setProName(payinfo.getProName());
			p.setMemo(payinfo.getMemo());
			p.setMainChannel(mainChannel);
			p.setSecoChannel(secoChannel);
			p.setCurrency(payinfo.getCurrency());
			p.setRegion(payinfo.getRegion() + "");
			p.setRemark(payinfo.getRemark());
			try {
				DHPaySDKHelper.getInstance().OpenPay(mActivity,
						new DHSDKPayCallback(), p);
			} catch (DHException e) {
				new com.dh.framework.exception.DHException(e).log();
				mDhsdkCallback.onDHSDKResult(2, 1,
						e.getLocalizedMessage());
			}
		}
	}

	// The float center is used only when enabled and the channel is "dianhun"
	private boolean showCenter() {
		return showCenter && "dianhun".equals(channel);
	}

	/**
	 * Sends action "1" with the logged-in accountid. bindPhone and sendSMS work the same way: they
	 * POST to getAjaxBindUserInfo, a reply whose "success" is "1" goes to onSuccess with the raw
	 * body, any other reply or an unparsable body goes to onFailure with that body, and a network
	 * failure sends a string built with success "-100".
	 */
	private void queryBindPhone(final Activity ctx, String jsonString,
								final IDHUnionSDKCallback callback) {
		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
		DHPlatformLoginResult login = DHPlatform.getInstance().getSDKCfg()
				.getLoginResult();
		params.put("action", "1");
		params.put("appid", appId + "");
		params.put("userid", login.accountid);
		Log.d(params.toString() + login.toString());
		DHHttpUtils.post(ctx, DHUrl.getAjaxBindUserInfo(ctx),
				params, new DHHttpCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						Log.d(t);
						try {
							JSONObject obj = new JSONObject(t);
							// A reply without a "success" key throws JSONException and is reported
							// through the catch below as a failure.
							if (((String) obj.get("success"))
									.equals("1")) {
								if (callback != null) {
									callback.onSuccess(t);
								}
							} else {
								if (callback != null) {
									callback.onFailure(null, 1, t);
								}
							}
						} catch (JSONException e) {
							if (callback != null) {
								callback.onFailure(null, 1, t);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
										  String strMsg) {
						if (callback != null) {
							// A null strMsg becomes "", so info is always present in the failure
							// data.
							String data = DHPluginParam
									.Builder()
									.put("success", "-100")
									.put("info", strMsg == null ? "" : strMsg)
									.toString();
							callback.onFailure(null, 1, data);
						}
					}
				});
	}

	/**
	 * Sends action "3" with the accountid, a device MD5 as mobileinfo, and mobile and code from
	 * the request JSON. Both keys are required; if one is missing, the call fails locally with
	 * success "-100" before any request is sent.
	 */
	private void bindPhone(final Activity ctx, String jsonString,
						   final IDHUnionSDKCallback callback) {
		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
		DHPlatformLoginResult login = DHPlatform.getInstance().getSDKCfg()
				.getLoginResult();
		params.put("action", "3");
		params.put("appid", appId + "");
		params.put("userid", login.accountid);
		params.put("mobileinfo", DHDeviceUtils.getDeviceMD5(ctx));
		try {
			JSONObject object = new JSONObject(jsonString);
			String mobile = object.getString("mobile");
			String code = object.getString("code");
			params.put("mobile", mobile);
			params.put("code", code);
			Log.d(params.toString());
			DHHttpUtils.post(ctx, DHUrl.getAjaxBindUserInfo(ctx),
					params, new DHHttpCallBack<String>() {
						@Override
						public void onSuccess(String t) {
							Log.d(t);
							try {
								JSONObject obj = new JSONObject(t);
								if (((String) obj.get("success"))
										.equals("1")) {
									if (callback != null) {
										callback.onSuccess(t);
									}
								} else {
									if (callback != null) {
										callback.onFailure(null, 1, t);
									}
								}
							} catch (JSONException e) {
								if (callback != null) {
									callback.onFailure(null, 1, t);
								}
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
											  String strMsg) {
							if (callback != null) {
								String data = DHPluginParam
										.Builder()
										.put("success", "-100")
										.put("info", strMsg == null ? ""
												: strMsg).toString();
								callback.onFailure(null, 1, data);
							}
						}
					});
		} catch (JSONException e) {
			if (callback != null) {
				String data = DHPluginParam
						.Builder()
						.put("success", "-100")
						.put("info",
								"json data error  please check data "
										+ e.toString()).toString();
				callback.onFailure(null, 1, data);
			}
		}
	}

	/**
	 * Sends action "2" and needs only mobile from the request JSON; like bindPhone, it fails
	 * locally with success "-100" when mobile is missing.
	 */
	private void sendSMS(final Activity ctx, String jsonString,
						 final IDHUnionSDKCallback callback) {
		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
		DHPlatformLoginResult login = DHPlatform.getInstance().getSDKCfg()
				.getLoginResult();
		params.put("action", "2");
		params.put("appid", appId + "");
		params.put("userid", login.accountid);
		try {
			JSONObject object = new JSONObject(jsonString);
			String mobile = object.getString("mobile");
			params.put("mobile", mobile);
			Log.d(params.toString());
			DHHttpUtils.post(ctx, DHUrl.getAjaxBindUserInfo(ctx),
					params, new DHHttpCallBack<String>() {
						@Override
						public void onSuccess(String t) {
							Log.d(t);
							try {
								JSONObject obj = new JSONObject(t);
								if (((String) obj.get("success"))
										.equals("1")) {
									if (callback != null) {
										callback.onSuccess(t);
									}
								} else {
									if (callback != null) {
										callback.onFailure(null, 1, t);
									}
								}
							} catch (JSONException e) {
								if (callback != null) {
									callback.onFailure(null, 1, t);
								}
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
											  String strMsg) {
							if (callback != null) {
								String data = DHPluginParam
										.Builder()
										.put("success", "-100")
										.put("info", strMsg == null ? ""
												: strMsg).toString();
								callback.onFailure(null, 1, data);
							}
						}
					});
		} catch (JSONException e) {
			if (callback != null) {
				String data = DHPluginParam
						.Builder()
						.put("success", "-100")
						.put("info",
								"json data error  please check data "
										+ e.toString()).toString();
				callback.onFailure(null, 1, data);
			}
		}
	}

	/**
	 * The whole value must be a JSON string array; for example ["guest","phone"] gives two types
	 * and sets hasGuest true. A value without "guest" leaves hasGuest unchanged.
	 */
	private synchronized void initLoginTypeFormServer(@NonNull String loginChannels) {
		Log.d("loginChannels: " + loginChannels);
		if (loginChannels.contains("guest")) {
			hasGuest = true;
		}
		logintype = DHJsonUtils.fromJson(loginChannels, String[].class);
	}
}
