/*
 * Connects a Cocos2d-x Lua game to the DH SDK on Android: Lua calls these static methods, and most
 * of them post an SDK call to the UI thread of the stored activity with a new DHSDKCallback.
 * Methods that expect an answer first store a Lua function handle in the shared static _luaFunc.
 * DHSDKCallback turns each SDK result into a string, and recallLua queues it on the GL thread to
 * that handle, then releases the handle. Results therefore go to whichever handle was stored last.
 * initPlatform or setCurrentActivity must run first, since most methods dereference _gameActivity.
 * Other methods only send analytics, role info or dialogs and give Lua no reply.
 */
package com.game.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHPluginParam;
import com.dh.framework.utils.DHSecurityUtils;
import com.dh.log.DHLogger;
import com.dh.log.DHTrackAgent;
import com.dh.log.base.util.DHLogJson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点魂渠道工具类
 */
public class PlatformDianhun {
	private static final String TAG = "JNI_GameSdk";

	/**
	 * Shared by almost every method and by DHSDKCallback; it stays null until initPlatform or
	 * setCurrentActivity assigns it.
	 */
	private static Activity _gameActivity;
	/**
	 * Handle of the Lua function waiting for the next SDK answer. Each request that expects a
	 * reply overwrites it, and recallLua releases it after one call, so each stored handle should
	 * be answered once.
	 */
	private static int _luaFunc;
	/**
	 * Sent as the area id in pay, exec and gameInvite requests.
	 */
	private static String appId = "609";
	/**
	 * Currency of the last product in the latest successful SKU query, or empty if no query has
	 * succeeded yet. The pay request sends it inside gameInfo.
	 */
	private static String logCurrency = "";

	/**
	 * Swaps only the activity reference; the SDK is not initialised again.
	 */
	public static void setCurrentActivity(Activity activity) {
		Log.e(TAG, "setCurrentActivity calling...");
		_gameActivity = activity;
	}

	public static Activity getGameActivity() {
		return _gameActivity;
	}

	/**
	 * The activity is assigned before anything else because submitStatistics posts through
	 * _gameActivity. The launch event is logged, the SDK and track agent are initialised, and the
	 * start event is logged. The init result comes back later as request code 0, where the end or
	 * error statistic is sent. A thrown exception is only logged.
	 */
	public static void initPlatform(Activity activity) {
		_gameActivity = activity;
		try {
			submitStatistics("110000::GAME_CLIENT_LAUNCH", "success", "game client open");
			DHSDKHelper.getInstance().init(_gameActivity, new DHSDKCallback());
			DHTrackAgent.getInstance().init(_gameActivity);
			submitStatistics("211000::GAME_CLIENT_INIT_START", "success", "sdk init start");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 用户接入登录接口，获得认证的信息
	 *
	 * @param luaFunc 回调LUA
	 */
	public static void login(final int luaFunc) {
		Log.e(TAG, "login calling...");
		// The handle is stored inside the runnable, so it takes effect when the UI thread runs it,
		// not when Lua calls. The SDK answers with request code 1.
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.e(TAG, "login run calling...");
					PlatformDianhun.setLuaFunc(luaFunc);
					DHSDKHelper.getInstance().getPlatform().login(_gameActivity, new DHSDKCallback());
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * 用户接入登出接口，获得关闭登录的信息
	 *
	 * @param luaFunc 回调LUA
	 */
	public static void logout(final int luaFunc) {
		// A successful logout (request code 4) calls the global Lua function floatSwitchAccount
		// rather than recallLua. The handle stored here is therefore neither called nor released
		// by that result.
		Log.e(TAG, "logout calling...luaFunc=" + luaFunc);
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.e(TAG, "logout run calling...");
					PlatformDianhun.setLuaFunc(luaFunc);
					DHSDKHelper.getInstance().getPlatform().logout(_gameActivity, new DHSDKCallback());
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * 游戏内充值接口，获得关闭游戏内充值的信息
	 *
	 * @param luaFunc     回调LUA
	 * @param productID   item商品id
	 * @param money       价格
	 * @param productName 商品名称
	 */
	public static void chongzhi(final int luaFunc, final String uid, final String roleId, final String productID,
								final int money, final String extra, final String productName, final String account, final String orderId, final String backUrl) {
		// Builds the pay parameters as one flat JSON object of strings. money becomes a decimal
		// string, for example 600 becomes "600". The quantity is fixed at "1", the rate at "10",
		// and the order id and callback URL travel as memo and remark.
		Log.e(TAG, "pay calling..." + productID);
		Log.e(TAG, "luaFunc=" + luaFunc);
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					PlatformDianhun.setLuaFunc(luaFunc);
					Map<String, String> map = new HashMap<>(12);
					map.put("uid", uid);
					map.put("proId", productID);
					map.put("price", String.valueOf(money));
					map.put("proNum", "1");
					map.put("roleId", roleId);
					map.put("uname", account);
					map.put("areaId", appId);
					// A null productName throws here; the catch only logs it, so no payment starts
					// and Lua gets no reply.
					map.put("proName", productName.trim());
					map.put("rate", "10");
					map.put("memo", orderId);
					map.put("remark", backUrl);
					map.put("currency", PlatformConfig.currency);
					JsonObject gameInfo = new JsonObject();
					// Stays empty unless findGold has already succeeded, because only the SKU
					// result sets logCurrency.
					gameInfo.addProperty("currencyType", logCurrency);
					Log.v(TAG, "=====pay logCurrency "  + logCurrency);
					// gameInfo is embedded as a JSON string value, not as a nested object.
					map.put("gameInfo", gameInfo.toString());
					String param = DHJsonUtils.toJson(map);
					DHSDKHelper.getInstance().getPlatform().pay(_gameActivity, param, new DHSDKCallback());
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * Wraps one JSON string inside another: the inner part holds an empty appid, the area id, the
	 * uid and exParams as host. The outer part sends it as jsonstring with event type "mtr" and an
	 * empty event key.
	 */
	public static void exec(String event, String uid, String exParams) {
		String json = DHPluginParam.Builder()
				.put("appid", "")
				.put("areaid", appId)
				.put("uid", uid)
				.put("host", exParams)
				.toString();
		String execParams = DHPluginParam.Builder()
				.put("plugin_type", "tools")
				.put("unionsdk_type", "platform")
				.put("event_type", "mtr")
				.put("event_key", "")
				.put("jsonstring", json)
				.toString();
		execFun(execParams);
	}

	/**
	 * Runs on the caller's thread, unlike most methods here, and its callback ignores every
	 * result, so Lua is never told the outcome.
	 */
	public static void execFun(String json) {
		DHSDKHelper.getInstance().exec(_gameActivity, json, new IDHSDKCallback() {

			@Override
			public void onDHSDKResult(int resultCode, int state, String message) {
			}

		});
	}

	/**
	 * 游戏退出
	 *
	 * @param luaFunc 回调LUA
	 */
	public static void exitGame(final int luaFunc) {
		// The SDK answers with request code 3, where only a zero result code finishes the activity
		// and ends the process.
		Log.e(TAG, "exit calling...");
		Log.e(TAG, "luaFunc=" + luaFunc);
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.e(TAG, "exitGame run calling...");
					PlatformDianhun.setLuaFunc(luaFunc);
					DHSDKHelper.getInstance().exit(_gameActivity, new DHSDKCallback());
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * 查询商品详细信息
	 *
	 * @param luaFunc 回调LUA
	 */
	public static void findGold(final int luaFunc, final String sku1, final String sku2, final String sku3,
			final String sku4, final String sku5, final String sku6, final String sku7, final String sku8,
			final String sku9, final String sku10) {
		// All ten SKUs are added in order, including null ones, without removing duplicates. The
		// SDK answers with request code 20, which builds the productId-to-price map sent to Lua
		// and updates logCurrency.
		Log.e(TAG, "findGold calling...");
		Log.e(TAG, "luaFunc=" + luaFunc);
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					PlatformDianhun.setLuaFunc(luaFunc);
					ArrayList<String> productIds = new ArrayList<>();
					productIds.add(sku1);
					productIds.add(sku2);
					productIds.add(sku3);
					productIds.add(sku4);
					productIds.add(sku5);
					productIds.add(sku6);
					productIds.add(sku7);
					productIds.add(sku8);
					productIds.add(sku9);
					productIds.add(sku10);
					DHSDKHelper.getInstance().getPlatform().querySkus(_gameActivity, productIds, new DHSDKCallback());
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * 游戏客服
	 *
	 * @param rid   角色id
	 * @param rname 角色名字
	 * @param rlv   角色等级
	 * @param zid   游戏区id
	 */
	public static void kefu(final String rid, final String rname, final String rlv, final String zid) {
		// Opens the SDK FAQ screen with the role's nickname, level, role id and area id; Lua gets
		// no reply.
		Log.e(TAG, "kefu calling...");
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, Object> map = new HashMap<>();
					map.put("nick", rname);
					map.put("level", rlv);
					map.put("role_id", rid);
					map.put("area_id", zid);
					DHSDKHelper.getInstance().getFaq().showFaqs(_gameActivity, map);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	/*
	 * Json转成LUA
	 * 
	 * @param luaFunctionName:Lua函数名
	 * 
	 * @param info:数据（json打包为string）
	 */
	public static void javaCallLuaFunc(final String luaFunctionName, final String info) {
		// Calls a Lua global function by name on the GL thread and never touches _luaFunc. It is
		// used for events, such as an account switch, that no pending request is waiting for.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				try {
					Log.e(TAG, "javaCallLuaFunc calling...;luaFunctionName=" + luaFunctionName + ";value=" + info);
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(luaFunctionName, info);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	/*
	 * Json回调LUA
	 * 
	 * 参数data：数据（Json）
	 */
	public static void recallLua(final String data) {
		// The runnable copies _luaFunc when recallLua is called. A setLuaFunc that happens before
		// the GL thread runs the event therefore does not change which function gets this result.
		class InnerLuaRunable implements Runnable {
			public int luaFunc;
			public String data;

			public InnerLuaRunable(int retLuafunc, String retdata) {
				luaFunc = retLuafunc;
				data = retdata;
			}

			@Override
			public void run() {
				try {
					Log.e(TAG, "recallLua calling...luaFunc=" + luaFunc + ";data=" + data);
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, data);
					// Releasing right after the single call means the handle cannot be reused. A
					// later recallLua needs a newly stored handle.
					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
		// queueEvent moves the Lua call onto the GL thread, since SDK callbacks and UI-thread code
		// are not on that thread.
		InnerLuaRunable innerRunable = new InnerLuaRunable(_luaFunc, data);
		Cocos2dxGLSurfaceView.getInstance().queueEvent(innerRunable);
	}

	public static void setLuaFunc(int luaFunc) {
		Log.e(TAG, "setLuaFunc calling...luaFunc=" + luaFunc);
		_luaFunc = luaFunc;
	}

	/**
	 * 切换账号，弹出提示框，用户点击确定后返回游戏与服务器登录状态
	 */
	public static void changeAccountTip() {
		// The dialog cannot be dismissed with back or an outside tap, so the user must press the
		// button. The button triggers the same Lua account switch as a successful logout.
		AlertDialog.Builder builder = new AlertDialog.Builder(_gameActivity);
		builder.setMessage("请重新登录游戏！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				javaCallLuaFunc("floatSwitchAccount", "");
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * 保存用户信息
	 *
	 * @param eventType   事件类型
	 * @param zid         游戏区id
	 * @param zname       游戏区name
	 * @param rid         角色id
	 * @param rname       角色name
	 * @param rlv         角色等级
	 * @param vip         VIP等级
	 * @param guild       公会名称
	 * @param gmoney      元宝数量
	 * @param register_ct 创建角色时间（时间戳）
	 */
	private static void setGameUserInfo(String eventType, String zid, String zname, String rid, String rname,
			String rlv, String vip, String guild, String gmoney, String register_ct) {
		// Sent only for the named actions that submitLoginInfo maps: CREATE_ROLE, LEVEL_UP,
		// LOGIN_GAME and EXIT_GAME. It runs on the UI thread because that method calls it from its
		// runnable.
		Log.e(TAG, "setGameUserInfo log type: " + eventType);
		Log.e(TAG, "setGameUserInfo log role name: " + rname);

		Map<String, String> userinfo = new HashMap<>();
		userinfo.put("areaId", zid);
		userinfo.put("areaName", zname);
		userinfo.put("roleId", rid);
		userinfo.put("roleName", rname);
		userinfo.put("roleLevel", rlv);
		userinfo.put("roleVipLevel", vip);
		userinfo.put("userGuild", guild);
		userinfo.put("roleBalance", gmoney);
		userinfo.put("roleCTime", register_ct);
		String gameUserInfoPamar = DHJsonUtils.toJson(userinfo);
		DHSDKHelper.getInstance().getPlatform().setGameUserInfo(_gameActivity, eventType, gameUserInfoPamar);
	}

	/**
	 * 绑定账号
	 */
	public static void linkAccount(final int luaFunc) {
		// The SDK answers with request code 23. Unlike login, a nonzero result sends nothing to
		// Lua.
		Log.e(TAG, "linkAccount calling...");
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.e(TAG, "linkAccount run calling...");
					PlatformDianhun.setLuaFunc(luaFunc);
					DHSDKHelper.getInstance().getPlatform().link(_gameActivity, new DHSDKCallback());
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * Dispatches SDK results by request code: 0 init, 1 login, 2 generic success or failure, 3
	 * exit, 4 logout, 5 ad play, 20 SKU query, 23 link, 25 ad ready. Other codes are ignored.
	 * Result code 0 means success in every case.
	 */
	private static class DHSDKCallback implements IDHSDKCallback {
		@Override
		public void onDHSDKResult(int requestCode, int resultCode, String message) {
			// Every branch that answers Lua goes through recallLua, so it reaches whichever handle
			// was stored last, whatever request produced this result.
			switch (requestCode) {
				// 广告准备结果
				case 25 :
					if (resultCode == 0) {
						// Ad readiness is answered as "success|" or "fail|" followed by a fixed
						// text, so Lua can split on the first pipe.
						recallLua("success|广告准备就绪");
						Log.i(TAG, "success|广告准备就绪");
					} else {
						recallLua("fail|广告准备失败");
						Log.i(TAG, "fail|广告准备失败");
					}
					break;
				// 成功/失败结果回调
				case 2 :
					if (resultCode == 0) {
						// No payload is added; Lua gets only the bare word.
						recallLua("success");
					} else {
						recallLua("fail");
					}
					break;
				// 初始化结果
				case 0 :
					Log.i(TAG, "=====Dianhun init result code: " + resultCode);
					if (resultCode == 0) {
						Log.i(TAG, "=====Dianhun Init success.");
						submitStatistics("211001::GAME_CLIENT_INIT_END", "success", "sdk init success");
					} else {
						Log.e(TAG, "=====Dianhun Init failed.");
						submitStatistics("211002::GAME_CLIENT_INIT_ERR", "error", "sdk init failed");
					}
					break;
				// 退出结果
				case 3 :
					if (resultCode == 0) {
						// Only a zero result code ends the app; any other result code leaves the game running.
						_gameActivity.finish();
						System.exit(0);
					}
					break;
				// 登录结果
				case 1 :
					Log.i(TAG, "=====Dianhun login result code: " + resultCode);
					if (resultCode == 0) {
						try {
							// optString returns an empty string for a missing key, so absent
							// fields become empty segments instead of failing. Only malformed JSON
							// reaches the catch.
							JSONObject loginData = new JSONObject(message);
							String loginType = loginData.optString("logintype");  //logintype
							String uid = loginData.optString("accountid");    //uid
							String token = loginData.optString("token");  //token
							String username = loginData.optString("account"); //username
							String sign = loginData.optString("sign");
							String timestamp = loginData.optString("timestamp");
							// The timestamp comes from the SDK message, not from the device clock,
							// and is packed into the Base64 login parameters.
							String loginParam = getLoginParam(timestamp);  //验签信息
							// Lua gets seven pipe-separated fields in this fixed order: success,
							// uid, token, logintype, sign, the Base64 login parameters and the
							// account name. A nonzero result code sends "fail" to Lua, and a JSON
							// error is only printed.
							String ret = "success|" + uid + "|" + token + "|" + loginType + "|" + sign + "|" + loginParam
									+ "|" + username;
							Log.d(TAG, "=====Dianhun ret: success|" + uid);
							recallLua(ret);
						} catch (Exception e) {
							// On a parse error Lua is not called, so the stored handle stays
							// unreleased until another result uses it.
							e.printStackTrace();
						}
					} else {
						recallLua("fail");
					}
					break;
				// 绑定结果
				case 23 :
					Log.i(TAG, "=====Dianhun link result code: " + resultCode);
					if (resultCode == 0) {
						try {
							JSONObject linkData = new JSONObject(message);
							String loginType = linkData.optString("logintype");  //logintype
							String uid = linkData.optString("accountid");    //uid
							String token = linkData.optString("token");  //token
							String username = linkData.optString("account"); //username
							String sign = linkData.optString("sign");
							String timestamp = linkData.optString("timestamp");
							String loginParam = getLoginParam(timestamp);  //验签信息
							// Same seven-field layout as the login result, so Lua can share one
							// parser for login and link.
							String ret = "success|" + uid + "|" + token + "|" + loginType + "|" + sign + "|" + loginParam
									+ "|" + username;
							Log.d(TAG, "=====Dianhun ret: success|" + uid);
							recallLua(ret);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				// 登出结果
				case 4 :
					if (resultCode == 0) {
						Log.i(TAG, "=========Dianhun logout success.");
						// Lua is not called back through the stored handle here; a nonzero result
						// does nothing.
						javaCallLuaFunc("floatSwitchAccount", "");
					}
					break;
				// 广告播放结果
				case 5 :
					if (resultCode == 0) {
						recallLua("success|广告播放成功");
						Log.i(TAG, "success|广告播放成功");
					} else {
						recallLua("fail|广告播放失败");
						Log.i(TAG, "fail|广告播放失败");
					}
					break;
			// 商品查询结果
			case 20:
				if(resultCode == 0){
					try {
						Log.v(TAG,"=====Dianhun REQ_SKUS "+ message);
						// Example:
						// [{"productId":"a","productPrice":"1.99","productCurrency":"X"},{"productId":"b","productPrice":"4.99","productCurrency":"X"}]
						// yields success|{"a":"1.99","b":"4.99"} and sets logCurrency to "X". A
						// repeated productId keeps the later price.
						JSONObject productJSON = new JSONObject();
						JSONArray products = new JSONArray(message);
						JSONObject eachObj;
						for(int index = 0; index<products.length(); index++){
							eachObj = products.getJSONObject(index);
							productJSON.put(eachObj.optString("productId"), eachObj.optString("productPrice"));
							// Overwritten on every item, so the last product decides the currency.
							// An empty array leaves the previous value and sends "success|{}".
							logCurrency = eachObj.optString("productCurrency");
							Log.v(TAG, "=====Dianhun logCurrency " + logCurrency);
						}
						recallLua("success|"+ productJSON.toString());
					}catch(Exception e){
						e.printStackTrace();
					}
				}else{
					recallLua("fail");
				}
				break;
				default :
					break;
			}
		}

	}

	public static String getLoginParam(String timestamp) {
		// Reads five values from the SDK and packs them, with the given timestamp, under the keys
		// ts, fch, adch, adsub, duuid and dos. getBytes uses the platform default charset before
		// the Base64 encoding.
		String fch = DHSDKHelper.query("dh_channelId");
		String adch = DHSDKHelper.query("dh_mainchannel");
		String adsub = DHSDKHelper.query("dh_secochannel");
		String duuid = DHSDKHelper.query("dev_uuid");
		String dos = DHSDKHelper.query("dev_os");
		JSONObject json;
		String paramStr = "";
		try {
			json = new JSONObject();
			json.put("ts", timestamp);
			json.put("fch", fch);
			json.put("adch", adch);
			json.put("adsub", adsub);
			json.put("duuid", duuid);
			json.put("dos", dos);
			paramStr = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.v(TAG, "=====Dianhun getLoginParam paramStr: " + paramStr);
		return DHSecurityUtils.Base64Utils.encode(paramStr.getBytes());
	}

	/**
	 * 保存用户信息打点
	 *
	 * @param eventType   事件类型
	 * @param zid         游戏区id
	 * @param zname       游戏区name
	 * @param rid         角色id
	 * @param rname       角色name
	 * @param rlv         角色等级
	 * @param vip         VIP等级
	 * @param guild       公会名称
	 * @param gmoney      元宝数量
	 * @param register_ct 创建角色时间（时间戳）
	 */
	@SuppressWarnings("deprecation")
	private static void setEventData(String eventType, String zid, String zname, String rid, String rname, String rlv,
			String vip, String guild, String gmoney, String register_ct) {
		Log.e(TAG, "setEventData log type: " + eventType);
		Log.e(TAG, "setEventData log ranem: " + rname);
		try {
			JSONObject eventInfo = new JSONObject();
			// zid is always the string "1", while the caller's zone id goes under sid. The record
			// is sent as a JSON string to the track agent.
			eventInfo.put("zid", "1");
			eventInfo.put("sid", zid);
			eventInfo.put("role_id", rid);
			eventInfo.put("role_level", rlv);
			eventInfo.put("vip_level", vip);
			eventInfo.put("role_name", rname);
			eventInfo.put("gmoney", gmoney);
			DHTrackAgent.getInstance().event(eventType, eventInfo.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Sends the same role fields as setEventData, but as a map through the SDK analysis module,
	 * tagged with track_platform. For button events it adds button_id set to the full event name,
	 * for example "button_shop". A null eventType throws and is only logged.
	 */
	private static void setDianhunEventData(String eventType, String zid, String zname, String rid, String rname,
			String rlv, String vip, String guild, String gmoney, String register_ct, String eventName) {
		Log.e(TAG, "setDianhunEventData log type: " + eventType);
		Log.e(TAG, "setDianhunEventData log rname: " + rname);
		try {
			Map<String, Object> eventInfo = new HashMap<>();
			eventInfo.put("track_platform", "dianhun");
			if (eventType.equals("button")) {
				eventInfo.put("button_id", eventName);
			}
			eventInfo.put("zid", "1");
			eventInfo.put("sid", zid);
			eventInfo.put("role_id", rid);
			eventInfo.put("role_level", rlv);
			eventInfo.put("vip_level", vip);
			eventInfo.put("role_name", rname);
			eventInfo.put("gmoney", gmoney);
			DHSDKHelper.getInstance().getAnalysis().trackEvent(_gameActivity, eventType, eventInfo);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 用户信息提交
	 *
	 * @param event       事件类型
	 * @param rid         游戏内选择的角色id
	 * @param rname       游戏内角色名称
	 * @param zid         游戏内选择的游戏区id
	 * @param zname       游戏区名称
	 * @param rlv         游戏内选择的角色的等级
	 * @param register_ct 创建角色时间
	 * @param orderId     订单号
	 * @param amount      充值金额
	 * @param vip         游戏内选择的角色的vip等级
	 * @param fname       游戏内选择的角色的公会名称
	 * @param gmoney      游戏币数量
	 */
	public static void submitLoginInfo(String event, String rid, String rname, int zid, String zname, String rlv,
			String register_ct, String orderId, int amount, String vip, String fname, String gmoney) {
		// Each event name picks a path. Role creation and login send a track event plus role info
		// under their action. Level-up and exit send role info only. onChargeSuccess logs
		// statistics and a pay event, then, with no action, tracks the event with revenue,
		// currency and order id. Any other event name leaves the action empty.
		Log.v(TAG, "submitLoginInfo action: " + event);
		Log.v(TAG, "submitLoginInfo uname: " + rname);
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, Object> params = new HashMap<>();
					String action = "";
					// A null event throws inside the switch and is only logged.
					switch (event) {
						// 创建角色
						case "createRole" :
						case "CREATE_ROLE" :
							setEventData("create_char", Integer.toString(zid), zname, rid, rname, rlv, vip, fname,
									gmoney, register_ct);
							action = "CREATE_ROLE";
							break;
						// 充值成功的订单
						case "onChargeSuccess" :
							params.put("revenue", amount);
							params.put("currency", PlatformConfig.currency);
							params.put("orderId", orderId);
							submitStatistics("510000::GAME_CLIENT_PAY_SUCCESS", "success", "game pay success");
							setEventData("pay_client", Integer.toString(zid), zname, rid, rname, rlv, vip, fname,
									gmoney, register_ct);
							break;
						// 玩家升级
						case "levelUp" :
						case "LEVEL_UP" :
							action = "LEVEL_UP";
							break;
						// 进入游戏
						case "loginSuccess" :
						case "LOGIN_GAME" :
							submitStatistics("450000::GAME_CLIENT_LOGIN_SUCCESS", "success", "enter game success");
							setEventData("login", Integer.toString(zid), zname, rid, rname, rlv, vip, fname, gmoney,
									register_ct);
							action = "LOGIN_GAME";
							break;
						// 退出游戏
						case "exitGame" :
						case "EXIT_GAME" :
							action = "EXIT_GAME";
							break;
						default :
							action = "";
							break;
					}

					if (action.equals("")) {
						// 判断button event
						String formatStr = "";
						// Only the text before the first underscore is compared. "button_shop"
						// gives "button" and goes to setDianhunEventData, while "button" alone or
						// "tutorial" gives an empty prefix and is tracked with an empty params
						// map.
						if (event.indexOf("_") >= 0) {
							formatStr = event.substring(0, event.indexOf("_"));
						}
						if (formatStr.equals("button")) {
							Log.v(TAG, "button event: " + event);
							setDianhunEventData("button", Integer.toString(zid), zname, rid, rname, rlv, vip, fname,
									gmoney, register_ct, event);
						} else {
							Log.v(TAG, "adjust token: " + event);
							DHSDKHelper.getInstance().getAnalysis().trackEvent(_gameActivity, event, params);
						}
					} else {
						// Named actions never reach the button check, so "LEVEL_UP" is not treated
						// as a button event despite its underscore.
						setGameUserInfo(action, Integer.toString(zid), zname, rid, rname, rlv, vip, fname, gmoney,
								register_ct);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * 提交打点统计
	 */
	public static void submitStatistics(final String eventName, final String result, final String logInfo) {
		// A null result logs nothing. "success" is logged at debug level, and any other result at
		// error level, both under the same code "401".
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (result != null) {
						Log.i(TAG, "=====eventName: " + eventName + "   result: " + result + "   logInfo: " + logInfo);
						if (result.equals("success")) {
							DHLogger.d(eventName, "401", DHLogJson.Json().log(logInfo).toJson());
						} else {
							DHLogger.e(eventName, "401", DHLogJson.Json().log(logInfo).toJson());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * Sends only the review plugin request, without the score or userId. It runs on the caller's
	 * thread, and the callback logs a line when its second argument is 0. Lua gets no reply.
	 */
	public static void rateStar(String score, String userId) {
		Log.v(TAG, "=====rateStar");
		String execParams = DHPluginParam.Builder()
				.put("plugin_type", "google")
				.put("unionsdk_type", "platform")
				.put("event_type", "review")
				.toString();
		DHSDKHelper.getInstance().exec(_gameActivity, execParams, new IDHSDKCallback() {

			@Override
			public void onDHSDKResult(int resultCode, int state, String message) {
				if (state == 0) {
					Log.v(TAG, "评价成功");
				}
			}

		});
	}

	/**
	 * The SDK gets title, msg, memo and the area id. No handle is stored, so if the result reaches
	 * a branch that calls recallLua, it goes to the handle from an earlier request.
	 */
	public static void gameInvite(final String title, final String msg, final String memo, final String data) {
		Log.e(TAG, "kefu calling...");
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("title", title);
					map.put("msg", msg);
					map.put("memo", memo);
					map.put("areaId", appId);
					DHSDKHelper.getInstance().getShare().gameInvite(_gameActivity, map, new DHSDKCallback());
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	public static void shareImg(final int luaFunc, final String info, final String shareText) {
		Log.e(TAG, "kefu calling...");
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					PlatformDianhun.setLuaFunc(luaFunc);
					Map<String, Object> map = new HashMap<>();
					// BitmapFactory.decodeFile returns null for an unreadable or undecodable path,
					// so the SDK may receive a null bitmap.
					map.put("bitmap", BitmapFactory.decodeFile(info));
					map.put("text", shareText);
					DHSDKHelper.getInstance().getShare().sharePhoto(_gameActivity, map, new DHSDKCallback());
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * url is sent as contentURL, and contentUrl is sent as imageURL, the image link.
	 */
	public static void shareLink(final int luaFunc, final String url, final String contentTitle,
			final String contentUrl, final String desc) {
		Log.e(TAG, "shareLink calling...");
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					PlatformDianhun.setLuaFunc(luaFunc);
					Map<String, String> map = new HashMap<>();
					map.put("contentURL", url);
					map.put("contentTitle", contentTitle);
					map.put("imageURL", contentUrl);
					map.put("contentDescription", desc);
					DHSDKHelper.getInstance().getShare().shareLinks(_gameActivity, map, new DHSDKCallback());
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * Ends the app directly, without the SDK exit flow that request code 3 follows.
	 */
	public static void destroyGame() {
		_gameActivity.finish();
		System.exit(0);
	}

	/**
	 * The SDK answers with request code 5, which sends a success or failure text to the stored
	 * handle.
	 */
	public static void showAd(final int luaFunc, final String placementid, final int showtype) {
		Log.e(TAG, "showAd calling...");
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					PlatformDianhun.setLuaFunc(luaFunc);
					DHSDKHelper.getInstance().getAd().playAd(_gameActivity, placementid, showtype, new DHSDKCallback());
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * Makes the same SDK link call as linkAccount, so its result is also handled as request code
	 * 23.
	 */
	public static void bingGameCenter(final int luaFunc) {
		Log.e(TAG, "kefu calling...");
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					PlatformDianhun.setLuaFunc(luaFunc);
					DHSDKHelper.getInstance().getPlatform().link(_gameActivity, new DHSDKCallback());
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	public static void questionnaireSurvey(final int luaFunc, final String rid, final String rlv, final String rname, final String survey_id, final String zid, final String areaId) {
		Log.e(TAG, "kefu calling...");
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// zid goes out as server_id and areaId as area_id, and the role fields go
					// inside the jsonstring of a questionnaire web-view request.
					String params = DHPluginParam.Builder()
							.put("nick", rname)
							.put("role_id", rid)
							.put("level", rlv)
							.put("server_id", zid)
							.put("survey_id", survey_id)
							.put("area_id", areaId)
							.toString();
					String execParams = DHPluginParam.Builder()
							.put("plugin_type", "tools")
							.put("unionsdk_type", "platform")
							.put("event_type", "showWebviewByKey")
							.put("event_key", "questionnaire")
							.put("jsonstring", params)
							.toString();
					Log.d(TAG, "数据 = " + execParams);
					DHSDKHelper.getInstance().exec(_gameActivity, execParams, new IDHSDKCallback() {

						@Override
						public void onDHSDKResult(int resultCode, int state, String message) {
							Log.d(TAG, message);
							// The handle is stored again just before the reply, so this answer
							// reaches this call's Lua function even if another request changed it
							// meanwhile. Lua gets the first int argument as decimal text, for
							// example "0".
							PlatformDianhun.setLuaFunc(luaFunc);
							recallLua(String.valueOf(resultCode));
						}

					});
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}



	/**
	 * Same store-then-reply pattern as questionnaireSurvey, with the account-destroy plugin event.
	 * Lua gets the first int argument as a string.
	 */
	public static void cancelAccount(final int luaFunc) {
		Log.e(TAG, "zhuxiao calling...");
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					String params = DHPluginParam.Builder()
							.put("plugin_type", "tools")
							.put("unionsdk_type", "platform")
							.put("event_type", "destroyAccount")
							.toString();
					DHSDKHelper.getInstance().exec(_gameActivity, params, new IDHSDKCallback() {

						@Override
						public void onDHSDKResult(int resultCode, int state, String message) {
							Log.d(TAG, message);
							PlatformDianhun.setLuaFunc(luaFunc);
							recallLua(String.valueOf(resultCode));
						}

					});
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	/**
	 * The SDK answers with request code 25, which sends "success|" or "fail|" with a fixed text to
	 * the stored handle.
	 */
	public static void couldPlayAd(final int luaFunc, final String placementid, final int showtype) {
		Log.e(TAG, "couldPlayAd calling.." + "placementid:" + placementid + "adType:" + showtype);
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					PlatformDianhun.setLuaFunc(luaFunc);
					DHSDKHelper.getInstance().getAd().couldPlayAd(_gameActivity, placementid, showtype, new DHSDKCallback());
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

}
