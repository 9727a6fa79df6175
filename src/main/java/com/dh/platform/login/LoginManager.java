/*
 * Manages the account session: it reads the login record stored on the device, refreshes or checks
 * its token with the server, and reports outcomes through IDHSDKCallback with requestCode 1 and
 * resultCode 0 for success or 1 for failure (logout uses requestCode 4). login() reads the stored
 * record, refreshes an expired token when the manifest enables auto login, then lets
 * showHistoryLogin offer an account switch before it passes the record on. verifyLoginToken
 * instead parses a fresh login response into the static currentLoginResult and checks its token,
 * then branches on the server's result code. getLocalLoginResult also copies the stored record
 * into the login result object of the SDK config, which it keeps in cachedLoginResult.
 */
package com.dh.platform.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHAPPUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHPluginParam;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.log.base.util.DHSPUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.SDKCallbackBean;
import com.dh.platform.utils.DHPlatformHelper;
import com.dh.platform.widget.SignInHistoryDialog;
import com.dh.platform.widget.SignInHistoryDialog.SignInCallback;
import com.dh.server.DHAPI;
import com.dh.server.DHUrl;
import com.google.gson.Gson;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LoginManager {
	/**
	 * Preference key read by handleTokenState. An absent value reads as 3, and only the value 0
	 * triggers a clear.
	 */
	private static final String tokenStateKey = "token_state";
	/**
	 * Replaced on each verifyLoginToken call and set to null when parsing fails. The tokenCheck
	 * callbacks and the deletion dialog later overwrite its token, sign, timestamp and userinfo
	 * and read its channelType, so they depend on the most recent verifyLoginToken call.
	 */
	private static DHPlatformLoginResult currentLoginResult = null;  // 成功登陆后的响应数据
	/**
	 * Set by getLocalLoginResult to the object returned by getSDKCfg().getLoginResult(), and set
	 * to null when checkTokenValid finds the token rejected.
	 */
	private static DHPlatformLoginResult cachedLoginResult;
	
	/**
	 * Stores the channel id that getChannelId and PayTransDataFactory read back through
	 * DHPlatformHelper.
	 */
	public static void setPlatformType(Activity act, int channelId) {
		DHPlatformHelper.setChannelId(act, channelId);
	}

	/**
	 * 检查token 是否还在有效期内
	 *                        过期  刷新  刷新成功  保存并返回新的数据
	 *                        刷新失败  返回失败
	 *                        未过期    直接返回本地数据
	 * @param act
	 * @param callback
	 */
	private static void refreshLoginToken(final Activity act, final IDHSDKCallback callback) {
		// Works from the locally saved record only. The refresh request uses its accountid, token
		// and region, and nothing from currentLoginResult.
		final DHPlatformLoginResult result = getLocalLoginResult(act);
		
		if(result == null||DHTextUtils.isEmpty(result.timestamp)){
			callback.onDHSDKResult(1, 1, "no existslocal data ");
			return ;
		}
		// The stored timestamp is an expiry time in epoch seconds, so a negative difference means
		// it has passed. For example, timestamp 1700000000 at 1700000060000 ms gives secondsLeft = -60,
		// which triggers a refresh. The value must be a decimal string, or Long.valueOf throws
		// here instead of reporting through the callback.
		long secondsLeft = ((Long.valueOf(result.timestamp) - System.currentTimeMillis()/1000));
		if (secondsLeft < 0) {		// 过期了  刷新  
			// The refreshed record is reported only when the response has result 1 and a data
			// object. Any other response is passed back raw with resultCode 1.
			DHAPI.refreshToken(act, result.accountid, result.token, result.region, new DHHttpCallBack<String>(act) {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					JSONObject jsobj = DHJsonUtils.fromJson(t);
					if (jsobj != null && jsobj.optInt("result") == 1) {
						JSONObject data = jsobj.optJSONObject("data");
						if (data != null) {
							DHPlatformLoginResult refreshed = DHJsonUtils.fromJson(data.toString(), DHPlatformLoginResult.class);
							// Copies the region saved at login onto the refreshed record, so it
							// survives the refresh whatever the response holds, and
							// LocalLoginHelper keeps finding it in the stored record.
							refreshed.region = result.region;
							
							String refreshedJson = DHJsonUtils.toJson(refreshed);
							
							// Saved before the callback runs, so anything the callback does with
							// the stored record, such as getLocalLoginResult, already sees the new
							// token.
							DHPlatformHelper.saveLoginInfo(act, refreshedJson);
							
							callback.onDHSDKResult(1, 0, refreshedJson);
							return ;
						}
					}
					callback.onDHSDKResult(1, 1, t);
				}

				public void onFailure(Throwable error, int errorNo, String errorMsg) {
					super.onFailure(error, errorNo, errorMsg);
					callback.onDHSDKResult(1, 1, errorMsg);
				}
			});
			
		} else {
			// The token has not expired, so the stored record is returned as JSON at once with no
			// network request.
			callback.onDHSDKResult(1, 0, DHJsonUtils.toJson(result));
		}
	}

	/**
	 * On every success path, str is passed through to the callback unchanged. Only the dialog can
	 * turn the result into a failure, and only after the user has asked to change account.
	 */
	public static void showHistoryLogin(final Activity act, final IDHSDKCallback callback, final String str) {
        String history = DHSPUtils.getInstance(act).getString("platform_name", "");
        // No platform name is stored, so there is nothing to show and the login result goes
        // straight to the caller.
        if (TextUtils.isEmpty(history)) {
            callback.onDHSDKResult(1, 0, str);
        } else {
            // The channel id is the one stored at login (setPlatformType). -2 is the "absent"
            // marker and is never a real channel id here.
            final int channelId = DHSPUtils.getInstance(act).getInt("channelID", -2);
            if (channelId == -2) {
                callback.onDHSDKResult(1, 0, str);
            } else {
                // getSavedPlatform builds the platform from the stored name only. A null result
                // means the name was empty or no platform could be created, and the dialog is
                // skipped.
                final IDHPlatformUnion platform = getSavedPlatform(act, channelId);
                if (platform == null) {
                    if (null != callback) {
                        callback.onDHSDKResult(1, 0, str);
                    }
                    return;
                }
                /*
                 * 显示 昵称切换界面
                 */
                final SignInHistoryDialog guide = SignInHistoryDialog.newInstance(channelId);
                guide.setCallback(new SignInCallback() {
                    // Set by onChangeRequested and read only in dismiss, so the result is reported
                    // once, when the dialog closes. cancel reports nothing on its own.
                    boolean isChangeAcc = false;

                    @Override
                    public void onChangeRequested() {
                        isChangeAcc = true;
                    }

                    @Override
                    public void cancel() {
                    }

                    @Override
                    public void dismiss() {
                        // If the user asked for a change of account, the caller gets resultCode 1
                        // with "change account " and must start a new login. Otherwise the record
                        // passed in as str counts as a successful login.
                        if (isChangeAcc) {
                            callback.onDHSDKResult(1,
                                    1, "change account ");
                        } else {
                            callback.onDHSDKResult(1, 0, str);
                        }
                    }
                });
                guide.showDialog(act, "dh_history_dialog");
            }
        }
    }

    /**
     * 解析登录数据并向服务器校验token
     *
     * @param act
     * @param resultInfo
     *            登录返回的json数据
     */
    public static void verifyLoginToken(final Activity act, String resultInfo, final IDHSDKCallback callback) {
        // Stays "" when the response has no channelType. Every SDKCallbackBean built later carries
        // this value through channelTypeFinal.
        String channelType = "";
        try {
            // A new object is created on each call. Any exception while reading, such as a null or
            // unreadable JSON object, ends in the catch below, which sets it to null.
            currentLoginResult = new DHPlatformLoginResult();
            JSONObject  dataJSON = DHJsonUtils.fromJson(resultInfo);
            // account, accountid, token, sign and timestamp are required. If one is missing, a
            // JSONException skips the remaining assignments and the login is reported as failed.
            currentLoginResult.account = dataJSON.getString("account");
            currentLoginResult.accountid = dataJSON.getString("accountid");
            currentLoginResult.token = dataJSON.getString("token");
            // Optional fields go through String.valueOf, so numeric values are stored as text
            // (region 3 becomes "3"), and a missing field becomes "".
            currentLoginResult.accountview = dataJSON.has("accountview") ? String.valueOf(dataJSON.get("accountview")) : "";
            currentLoginResult.guestid = dataJSON.has("guestid") ? String.valueOf(dataJSON.get("guestid")) : "";
            currentLoginResult.mobileinfo = dataJSON.has("mobileinfo") ? dataJSON.getString("mobileinfo") : "";
            currentLoginResult.logintype = dataJSON.has("logintype") ? String.valueOf(dataJSON.get("logintype")) : "";
            currentLoginResult.sign = dataJSON.getString("sign");
            currentLoginResult.timestamp = dataJSON.getString("timestamp");
            currentLoginResult.memo = dataJSON.has("memo") ? String.valueOf(dataJSON.get("memo")) : "";
            currentLoginResult.region = dataJSON.has("region") ? String.valueOf(dataJSON.get("region")) : "";
            if (dataJSON.has("channelType")) {
                channelType = dataJSON.getString("channelType");
            }
            currentLoginResult.channelType = channelType;
            // bindChannel is stored as the array's JSON text. When the value is not an array, its
            // own toString is stored instead and the exception is logged.
            if (dataJSON.has("bindChannel")) {
                try{
                    JSONArray ja = dataJSON.getJSONArray("bindChannel");
                    currentLoginResult.bindChannel = ja.toString();
                }catch (Exception e){
                    currentLoginResult.bindChannel =dataJSON.get("bindChannel").toString();
                    Log.e(e.toString());
                }
            }
        } catch (Exception e) {
            Log.e(e.toString());
            currentLoginResult = null;
        }
        // A final copy that the anonymous tokenCheck callback can capture.
        final String channelTypeFinal = channelType;

        if (currentLoginResult == null) {
            callback.onDHSDKResult(1, 1, "param isNull");
        } else {
            // China builds use action valitoken with region, and overseas builds use checktoken
            // with username and no region. If neither test matches, param stays null and is sent
            // as it is.
            String param = null;
            if (DHAPPUtils.isChina(act)) {
                param = DHPluginParam.Builder()
                        .put("action", "valitoken")
                        .put("userid", currentLoginResult.accountid)
                        .put("token", currentLoginResult.token)
                        .put("region", currentLoginResult.region)
                        .toString();
            } else if (DHAPPUtils.isOversea(act)) {
                param = DHPluginParam.Builder()
                        .put("action", "checktoken")
                        .put("userid", currentLoginResult.accountid)
                        .put("token", currentLoginResult.token)
                        .put("username", currentLoginResult.account)
                        .toString();
            }
            // 验证token是否需要刷新
            DHAPI.tokenCheck(act, param, new DHHttpCallBack<String>(act, false) {
                // A network failure is reported as SDKCallbackBean JSON carrying the channel type,
                // the error number as text and the message.
                @Override
                public void onFailure(Throwable error, int errorNo, String errorMsg) {
                    SDKCallbackBean bean = new SDKCallbackBean();
                    bean.setChannelType(channelTypeFinal);
                    bean.setErrCode(errorNo + "");
                    bean.setErrMsg(errorMsg);
                    String tokenJson = new Gson().toJson(bean);
                    callback.onDHSDKResult(1, 1, tokenJson);
                }

                @Override
                public void onSuccess(String response) {
                    // A response that does not parse as JSON takes the last else branch.
                    // Otherwise, tokenJson (the channel type plus the raw response) is the failure
                    // payload used by most branches.
                    JSONObject json = DHJsonUtils.fromJson(response);
                    if (json != null) {
                        JSONObject dataJSON = null;
                        SDKCallbackBean bean = new SDKCallbackBean();
                        bean.setChannelType(channelTypeFinal);
                        bean.setResult(response);
                        String tokenJson = new Gson().toJson(bean);
                        // Result 1 means the token is valid. token, sign and timestamp from data
                        // overwrite the parsed login values, and the whole currentLoginResult goes
                        // back with resultCode 0. If data or one of those three fields is missing,
                        // a JSONException reports a failure instead.
                        if (json.optInt("result") == 1) { // token有效
                            try {
                                dataJSON = json.getJSONObject("data");
                                currentLoginResult.token = dataJSON.getString("token");
                                currentLoginResult.sign = dataJSON.getString("sign");
                                currentLoginResult.timestamp = dataJSON
                                        .getString("timestamp");

                                // userinfo is optional. If it is not a JSON object, the exception
                                // is swallowed and userinfo keeps its earlier value.
                                if (dataJSON.has("userinfo")) {
                                    try {
                                        currentLoginResult.userinfo = dataJSON.get("userinfo") == null ? "" : dataJSON.getJSONObject("userinfo").toString();
                                    } catch (Exception e) {
									}
                                }

                                if (null != callback) {
                                    callback.onDHSDKResult(
                                            1,
                                            0,
                                            DHJsonUtils.toJson(currentLoginResult));
                                }
                            } catch (JSONException e) {
                                if (null != callback) {
                                    callback.onDHSDKResult(
                                            1,
                                            1,
                                            tokenJson);
                                }
                            }
                        } else if (json.optInt("result") == 20) {
                            // Result 20 fails without clearing the stored login info, unlike the
                            // final else branch.
                            if (null != callback) {
                                callback.onDHSDKResult(
                                        1,
                                        1,
                                        tokenJson);
                            }

                        } else if (json.optInt("result") >= 9000
                                && json.optInt("result") <= 9002) {
                            // For results 9000 to 9002, the server's resultInfo is shown to the
                            // user as a toast before the failure is reported.
                            String resultInfo = json.optString("resultInfo");
                            Log.d("resultInfo: " + resultInfo);
                            Log.d("resultInfo: "
                                    + act.getClass().toString());
                            DHUIHelper.ShowToast(act, resultInfo);
                            
                            if (null != callback) {
                                callback.onDHSDKResult(
                                        1,
                                        1,
                                        tokenJson);
                            }
                        } else if (json.optInt("result") == 11036) {

                            // Result 11036 shows the account-destroyed toast and passes the raw
                            // response, not the SDKCallbackBean JSON, as the failure payload.
                            DHUIHelper.ShowToast(act, DHResourceUtils.getString("dh_account_destoryed", act));
                            Log.d("DHPlatform2dhunion guestLogin callback: {"
                                    + "requestCode:" + 1 + ",resultCode:" + 1
                                    + ",resultData:" + response + "}");
                            if (null != callback) {
                                callback.onDHSDKResult(
                                        1,
                                        1, response);
                            }
                        } else if (json.optInt("result") == 11035) {
                            // Result 11035 is the account-in-deletion case. token and uid are read
                            // from the top level of the response, not from data, and are used only
                            // if the user chooses to continue.
                            final String tokenValue = json.optString("token", "");
                            final String uid = json
                                    .optString("uid", "");
                            // Nothing reaches the callback until the user presses one of the two
                            // buttons.
                            AlertDialog.Builder builder = new AlertDialog.Builder(act,
                                    android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                            String title = DHResourceUtils.getString("dh_tips", act);
                            String message = DHResourceUtils.getString("dh_account_in_destory", act);
                            String cancelText = DHResourceUtils.getString("dh_cancel", act);
                            String continueText = DHResourceUtils.getString("dh_continue", act);
                            
                            builder.setTitle(title)
                                    .setMessage(message)
                                    .setNegativeButton(
                                            cancelText,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // Choosing cancel ends the login with resultCode 1
                                                    // and the message "destroy account cancel login".
                                                    if (null != callback) {
                                                        SDKCallbackBean bean = new SDKCallbackBean();
                                                        bean.setErrMsg("destroy account cancel login");
                                                        bean.setChannelType(currentLoginResult.channelType);
                                                        String tokenJson = new Gson().toJson(bean);
                                                        callback.onDHSDKResult(
                                                                1,
                                                                1,
                                                                tokenJson);
                                                    }
                                                }
                                            }).setPositiveButton(continueText,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // Choosing continue posts action cancellogoff with
                                                    // the app id, the uid as accountid and the token to
                                                    // the guesturl address, asking the server to
                                                    // withdraw the deletion.
                                                    ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
                                                    params.put(
                                                            "action",
                                                            "cancellogoff");
                                                    params.put(
                                                            "appid",
                                                            CacheManager
                                                                    .getString("dh_appId"));
                                                    params.put(
                                                            "accountid",
                                                            uid);
                                                    params.put(
                                                            "token",
                                                            tokenValue);
                                                    final String loginUrl = DHUrl
                                                            .queryUrl(act,
                                                                    "guesturl",
                                                                    null);
                                                    DHHttpUtils.post(
                                                            act,
                                                            loginUrl,
                                                            params,
                                                            new DHHttpCallBack<String>(
                                                                    act, false) {
                                                                public void onFailure(
                                                                        Throwable error,
                                                                        int errorNo,
                                                                        String errorMsg) {
                                                                    if (null != callback) {
                                                                        SDKCallbackBean bean = new SDKCallbackBean();
                                                                        bean.setErrMsg("destroy account login fail,"
                                                                                + errorMsg);
                                                                        bean.setErrCode(errorNo
                                                                                + "");
                                                                        bean.setChannelType(currentLoginResult.channelType);
                                                                        String tokenJson = new Gson()
                                                                                .toJson(bean);
                                                                        callback.onDHSDKResult(
                                                                                1,
                                                                                1,
                                                                                tokenJson);
                                                                    }
                                                                }

                                                                public void onSuccess(
                                                                        String response) {
                                                                    Log.d("cancellogoff result: "
                                                                            + response);
                                                                    try {
                                                                        JSONObject obj = new JSONObject(
                                                                                response);
                                                                        int resultCode = obj
                                                                                .getInt("resultCode");
                                                                        // This reply is checked under "resultCode", not
                                                                        // "result". On 10000, the token fields come from
                                                                        // data in the original tokenCheck response captured
                                                                        // as json, as in the result-1 branch, and the login
                                                                        // then succeeds.
                                                                        if (resultCode == 10000) {
                                                                            JSONObject dataJSON = null;
                                                                            // 使用校验token时返回的数据
                                                                            dataJSON = json
                                                                                    .getJSONObject("data");
                                                                            currentLoginResult.token = dataJSON
                                                                                    .getString("token");
                                                                            currentLoginResult.sign = dataJSON
                                                                                    .getString("sign");
                                                                            currentLoginResult.timestamp = dataJSON
                                                                                    .getString("timestamp");
                                                                            if (dataJSON.has("userinfo")) {
                                                                                try {
                                                                                    currentLoginResult.userinfo = dataJSON.get("userinfo") == null ? "" : dataJSON.getJSONObject("userinfo").toString();
                                                                                } catch (Exception e) {
                                                                                }
                                                                            }

                                                                            if (null != callback) {
                                                                                callback.onDHSDKResult(
                                                                                        1,
                                                                                        0,
                                                                                        DHJsonUtils
                                                                                                .toJson(currentLoginResult));
                                                                            }
                                                                        } else {
                                                                            // Any other resultCode fails, with that code and the
                                                                            // raw response in the message.
                                                                            if (null != callback) {
                                                                                SDKCallbackBean bean = new SDKCallbackBean();
                                                                                bean.setErrMsg("destroy account login fail,"
                                                                                        + response);
                                                                                bean.setErrCode(resultCode
                                                                                        + "");
                                                                                bean.setChannelType(currentLoginResult.channelType);
                                                                                String tokenJson = new Gson()
                                                                                        .toJson(bean);
                                                                                callback.onDHSDKResult(
                                                                                        1,
                                                                                        1,
                                                                                        tokenJson);
                                                                            }
                                                                        }
                                                                    } catch (JSONException e) {
                                                                        // A reply that is not JSON or has no resultCode
                                                                        // fails, with the raw response in the message.
                                                                        Log.e("DHPlatfromCfg loginCheck Exception:"
                                                                                + e.toString());
                                                                        if (null != callback) {
                                                                            SDKCallbackBean bean = new SDKCallbackBean();
                                                                            bean.setErrMsg("destroy account login fail,"
                                                                                    + response);
                                                                            bean.setChannelType(currentLoginResult.channelType);
                                                                            String tokenJson = new Gson()
                                                                                    .toJson(bean);
                                                                            callback.onDHSDKResult(
                                                                                    1,
                                                                                    1,
                                                                                    tokenJson);
                                                                        }
                                                                    }
                                                                }
                                                            });

                                                }
                                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            // Any result code not handled above clears the stored login info
                            // before the failure is reported, so the next login() finds no local
                            // record.
                            DHPlatformHelper.clearLoginInfo(act);

                            if (null != callback) {
                                callback.onDHSDKResult(1,
                                        1,
                                        tokenJson);
                            }
                        }
                    } else {
                        // The response was not JSON, so the raw text goes back inside the bean
                        // with resultCode 1.
                        if (null != callback) {
                            SDKCallbackBean bean = new SDKCallbackBean();
                            bean.setChannelType(channelTypeFinal);
                            bean.setResult(response);
                            String tokenJson = new Gson().toJson(bean);
                            callback.onDHSDKResult(1,
                                    1, tokenJson);
                        }
                    }
                }

            });
        }
    }

    /**
     * Sends no callback. On network failure only the base class handler runs and nothing is
     * cleared. A reply that is not JSON or has a result other than 1 clears the stored record,
     * cachedLoginResult and the login held by the SDK config.
     */
    private static void checkTokenValid(final Activity act, String acid, String token, String region) {
        DHAPI.validToken(act, acid, token, region, new DHHttpCallBack<String>(act) {
            public void onFailure(Throwable error, int errorNo, String errorMsg) {
                super.onFailure(error, errorNo, errorMsg);
            }

            public void onSuccess(String response) {
                super.onSuccess(response);
                JSONObject obj = DHJsonUtils.fromJson(response);
                if (obj == null || obj.optInt("result") != 1) {
                    DHPlatformHelper.clearLoginInfo(act);
                    cachedLoginResult = null;
                    DHPlatform.getInstance().getSDKCfg().clearLogin();
                }
            }
        });
    }

    /**
     * Logging out empties the saved login record before the isLogin flag is written. Logging in
     * leaves the record as it is.
     */
    public static void setLoginState(Activity act, boolean islogin) {
        if (!islogin) {
            saveLoginResult(act, "");
        }
        DHSPUtils.getInstance(act).setBool("isLogin", islogin);
    }

    /**
     * channelId is not read. The platform comes only from the stored platform_name, and null is
     * returned when that name is empty.
     */
    public static IDHPlatformUnion getSavedPlatform(Activity act, int channelId) {
        String channelName = DHSPUtils.getInstance(act).getString("platform_name", "");
        return TextUtils.isEmpty(channelName) ? null
                : DHPlatformHelper.createChannelPlatform(channelName);
    }

    public static void saveLoginResult(Activity context, String resultInfo) {
        DHPlatformHelper.saveLoginInfo(context, resultInfo);
    }

    /**
     * Reads the auto_login meta-data entry. login() uses it to decide between refreshing the
     * stored session and reporting "no auto login".
     */
    public static boolean isAutoLogin(Activity act) {
        return DHMetaDataUtils.getBoolean(act, "auto_login");
    }

    /**
     * Maps a numeric login type to its name: 2, 3 and 4 all give LoginType_Quick_Tjl, 7 gives
     * LoginType_Quick_History, and an unknown code such as 11 gives "".
     */
    private static String loginTypeName(int login) {
        String name = "";
        switch (login) {
            case 5:
                name = "LoginType_Kd";
                break;
            case 1:
                name = "LoginType_Common";
                break;
            case 6:
                name = "LoginType_Binding";
                break;
            case 9:
                name = "LoginType_Reg";
                break;
            case 8:
                name = "LoginType_Pay_Visitor";
                break;
			case 10:
				name = "LoginType_Quick_Visitor";
				break;
            case 7:
                name = "LoginType_Quick_History";
                break;
			case 2:
			case 3:
			case 4:
				name = "LoginType_Quick_Tjl";
				break;
		}
		return name;
	}

	/**
	 * Despite its name, this stores the value as the login type, which getSubChannelId reads back.
	 * It does not touch the channel id that setPlatformType stores.
	 */
	public static void saveChannelId(Activity act, int loginType) {
		DHPlatformHelper.setLoginType(act, loginType);
	}

	/**
	 * Reads the flag written by setLoginState. It is false until that method has stored true.
	 */
	public static boolean isLoggedIn(Activity act) {
        return DHSPUtils.getInstance(act).getBool("isLogin", false);
	}

	public static void resetSession(Activity act) {
	}

	public static int getChannelId(Activity act) {
		return DHPlatformHelper.getChannelId(act);
	}

	public static int getSubChannelId(Activity act) {
		return DHPlatformHelper.getLoginType(act);
	}

	/**
	 * Returns null when nothing is stored. Otherwise it parses the record and, as a side effect,
	 * clears the SDK config's login result and copies twelve fields into it. channelType and
	 * userinfo are not among the copied fields.
	 */
	public static DHPlatformLoginResult getLocalLoginResult(Activity context) {
		String localResult = DHPlatformHelper.getLastLoginInfo(context);
		DHPlatformLoginResult loginInfo = null;
		if (DHTextUtils.isEmpty(localResult)) {
			return loginInfo;
		} else {
			loginInfo = DHJsonUtils.fromJson(localResult, DHPlatformLoginResult.class);
			if (loginInfo != null) {
				cachedLoginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
				cachedLoginResult.clear();
				cachedLoginResult.account = loginInfo.account;
				cachedLoginResult.accountid = loginInfo.accountid;
				cachedLoginResult.token = loginInfo.token;
				cachedLoginResult.accountview = loginInfo.accountview;
				cachedLoginResult.guestid = loginInfo.guestid;
				cachedLoginResult.mobileinfo = loginInfo.mobileinfo;
				cachedLoginResult.logintype = loginInfo.logintype;
				cachedLoginResult.sign = loginInfo.sign;
				cachedLoginResult.timestamp = loginInfo.timestamp;
				cachedLoginResult.memo = loginInfo.memo;
				cachedLoginResult.region = loginInfo.region;
				cachedLoginResult.bindChannel = loginInfo.bindChannel;
			}
			return loginInfo;
		}
	}

	public static void handleTokenState(Activity act) {
		// An absent value reads as 3. Only a stored 0 wipes the saved login record, after which
		// the state is reset to 3 so the wipe does not repeat until 0 is written again.
		int tokenState = DHSPUtils.getInstance(act).getInt(tokenStateKey, 3);
		Log.d(tokenState + "");
		if (tokenState == 0) {
			DHPlatformHelper.saveLoginInfo(act, "");
			DHSPUtils.getInstance(act).setInt(tokenStateKey, 3);
		}
	}

	public static void login(final Activity act, String open_pwd, final IDHSDKCallback callback) {
		DHPlatformLoginResult result = getLocalLoginResult(act);
        // A record without a timestamp is treated the same as no record, because refreshLoginToken
        // needs the expiry time.
        if (result == null || DHTextUtils.isEmpty(result.timestamp)) {
            if (null != callback) {
                callback.onDHSDKResult(1, 1, "local no data from login ");
            }
            return;
        }
        Log.d("loginmanager  login");
        // With auto login off, the caller gets resultCode 1 even when a valid record exists, so a
        // manual login is needed each time.
        boolean booAuto = isAutoLogin(act);
        if (booAuto) {
            Log.d("loginmanager  islogin  true");
            refreshLoginToken(act, new IDHSDKCallback() {

                @Override
                public void onDHSDKResult(int requestCode, int resultCode,
                                          String resultData) {
                    Log.d("loginmanager  refreshTokenIfNeeded  reuslt  " + resultCode);
                    // A failed refresh or a missing record empties the saved login so the next
                    // attempt starts clean. On success, resultData holds the current record as
                    // JSON and goes to showHistoryLogin, which may still turn it into a change of
                    // account.
                    if (resultCode == 1) {
                        saveLoginResult(act, "");
                        if (null != callback) {
                            callback.onDHSDKResult(1,
                                    1, "刷新token失败  需要重新登陆");
                        }
                    } else {
                        /*
                         * 显示历史登录界面
                         */
                        showHistoryLogin(act, callback, resultData);
                    }
                }

            });
        } else {
            Log.d("loginmanager  非自动登陆  每次主动登陆");
            if (null != callback) {
                callback.onDHSDKResult(1,
                        1, "no auto login ");
            }
        }
    }

    /**
     * Only reports requestCode 4 with resultCode 0. It clears no saved state and needs a non-null
     * callback.
     */
    public static void logout(final Activity act, IDHSDKCallback callback) {
        Log.d("loginmanager  logout");
        callback.onDHSDKResult(4, 0, "login out success!");
    }
}
