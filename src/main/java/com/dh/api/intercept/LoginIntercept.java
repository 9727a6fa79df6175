/*
 * Post-processes login and logout results before they reach the caller's callback, applying the
 * real-name and anti-addiction rules carried in the login response. intercepor parses the login
 * JSON and reads the "indulge" block under "userinfo". Depending on that block it forwards the
 * response, starts the heartbeat through DHHeartbeatManager, shows a tip, or drives the platform
 * plugin through account linking, real-name verification, or a forced logout and fresh login.
 * Those plugin calls answer asynchronously, and their callbacks re-enter intercepor with the new
 * response, so one request can pass through the method several times before the caller hears back.
 * Results with code 1, non-China environments and other API types are forwarded untouched.
 */
package com.dh.api.intercept;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.dh.api.base.DHBaseInterface;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHAPPUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.IDHPlatformUnion;
import com.dh.update.DHHeartbeatManager;

import org.json.JSONException;
import org.json.JSONObject;

//登录拦截器，用于拦截登录响应之后，从响应中额外的参数进行判定
public class LoginIntercept implements DHBaseInterface {

	//长消息用对话框显示，短消息用Toast显示
	private void showUITips(final Context context, final String msg) {
		// A null context or an empty message shows nothing and returns quietly.
		if (DHTextUtils.isEmpty(msg) || context == null) {
			return;
		}
		
		// The cut-off is the message length: an 80-character notice gets a dialog, while a
		// 20-character one gets a toast.
		if (msg.length() > 70) {
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// This runs on the UI thread through runOnUiThread, so context must be an
					// Activity whenever a long message reaches this branch.
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(msg);
					// The only button just closes the dialog; dismissing it has no effect on the
					// login flow.
					builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					
					builder.create().show();
				}
			});
		} else {
			DHUIHelper.ShowToast(context, msg);
		}
	}
	
	/**
	 * Every path ends in at most one call to callback.onDHSDKResult with the original requestCode.
	 * That call may come later from a plugin callback rather than before this method returns.
	 * resultCode is forwarded unchanged unless a rule rejects the login with 1, or parsing fails.
	 */
	@Override
	public void intercepor(final Context context, final Object plugin, final String apiType, final IDHSDKCallback callback, final int requestCode, final int resultCode, final String result) {

		Log.d("LoginIntercept " + apiType + " " + requestCode + " " + resultCode + " " + result);
		
		//结果码为1时直接返回结果
		if (1 == resultCode) {
			// Code 1 is passed straight through. This is also how the forced-relogin loops below
			// end: a failed fresh login re-enters with code 1 and stops here.
			if (callback != null) {
				callback.onDHSDKResult(requestCode, resultCode, result);
			}
			
			return;
		}
		
		//海外环境直接返回结果
		if (!DHAPPUtils.isChina(context)) {
			// Outside China none of the verification rules apply, so the raw result goes back at
			// once.
			if (callback != null) {
				callback.onDHSDKResult(requestCode, resultCode, result);
			}
			
			return;
		}
		
		// Only "logout" and "login" get special handling. Any other apiType falls to default and
		// is forwarded at the end of the method.
		switch (apiType) {
		case "logout":
			// The heartbeat is stopped only when the cached channel id is "1058"; the logout
			// result is forwarded either way.
			if("1058".equals(CacheManager.getString("dh_channelId"))) {
				DHHeartbeatManager.stopHeartbeat();
			}
			if (callback != null) {
				callback.onDHSDKResult(requestCode, resultCode, result);
			}
			return;

		case "login":
			try {
				// A JSONException thrown here or while reading the fields below, before any plugin
				// call starts, is caught at the end and turns into a code 1 "fail" result.
				JSONObject json = new JSONObject(result);
				if (json != null && json.has("userinfo")) {
					// logintype is read before anything else, so a response with "userinfo" but no
					// "logintype" fails with code 1.
					String logintype = String.valueOf(json.get("logintype"));
					String userinfo = "";
					JSONObject jsonuserinfo = null;
					try {
						// userinfo may hold JSON text or a nested object. If reading it as a
						// string throws, the object is taken directly; otherwise the text is
						// parsed just below.
						userinfo = json.getString("userinfo");
					} catch(JSONException e) {
						jsonuserinfo = json.getJSONObject("userinfo");
					}
					// 处理防沉迷相关信息
					if (jsonuserinfo == null) {
						jsonuserinfo = new JSONObject(userinfo);
					}
					// Without an "indulge" block there is nothing to enforce, so the login passes
					// unchanged.
					if (!jsonuserinfo.has("indulge")) {
						if (callback != null) {
							callback.onDHSDKResult(requestCode, resultCode, result);
						}
						return;
					}
					JSONObject indulge = jsonuserinfo.getJSONObject("indulge");
					
					// All nine fields are required. A missing or non-numeric one throws and ends
					// in the code 1 failure result.
					int realNameAuthLevel = indulge.getInt("realNameAuthLevel");
					int indulgeLevel = indulge.getInt("indulgeLevel");
					int bindPhone = indulge.getInt("bindPhone");
					int indulges = indulge.getInt("indulge");
					int isRealNameAuth = indulge.getInt("isRealNameAuth");
					int isAdult = indulge.getInt("isAdult");
					int age = indulge.getInt("age");
					int heartbeatValue = indulge.getInt("heartbeatValue");
					String sdkInfo = indulge.getString("sdkInfo");
					
					Log.d("indulge values " + bindPhone + " " + indulges + " " + heartbeatValue);
					
					// plugin may be null; each verification level below checks for that before
					// using it.
					final IDHPlatformUnion mPlatformUnion = (IDHPlatformUnion) plugin;

					//未实名认证
					if (isRealNameAuth == 0) {
						//不弹出实名认证框
						if (realNameAuthLevel == 0) {
							// With realNameAuthLevel 0 the login is accepted first, then the
							// heartbeat and tip follow. Verification is never prompted here.
							if (callback != null) {
								callback.onDHSDKResult(requestCode, resultCode, result);
							}
							
							//启动防沉迷心跳
							if (heartbeatValue == 1) {
								Log.d("dh start heartbeat");
								// The heartbeat gets the original login result and the caller's
								// callback, not a copy made here.
								DHHeartbeatManager.autoStart(context, result, callback);
							}
							
							// indulgeLevel 2 only adds a toast here; the login has already been
							// accepted.
							if (indulgeLevel == 2 && !TextUtils.isEmpty(sdkInfo)) {
								DHUIHelper.ShowToast(context, sdkInfo);
							}
							
							return;
						} 
						//需要弹出实名认证框
						else if (realNameAuthLevel == 1) {
							// Without a platform plugin there is no way to prompt verification, so
							// at level 1 the login simply passes.
							if (mPlatformUnion == null) {
								if (callback != null) {
									callback.onDHSDKResult(requestCode, resultCode, result);
								}

								return;
							}

							// Common logins and any unknown type go straight to real-name
							// verification. Quick visitor logins are first asked to link an
							// account.
							switch (logintype) {
							case "LoginType_Common":
								mPlatformUnion.realNameAuth((Activity) context, new IDHSDKCallback() {
									@Override
									public void onDHSDKResult(int code, int status, String data) {
										// A non-zero status means the player left verification
										// unfinished, and indulges decides the outcome. With 0 the
										// login passes, plus the heartbeat and a level-2 tip. With
										// 1, indulgeLevel 0 passes with the heartbeat, 1 adds a
										// toast, and 2 shows the tip and forces a relogin.
										if (status != 0) {
											if (indulges == 0) {
												if (callback != null) {
													callback.onDHSDKResult(requestCode, resultCode, result);
												}
												
												//启动防沉迷心跳
												if (heartbeatValue == 1) {
													Log.d("dh start heartbeat");
													DHHeartbeatManager.autoStart(context, result, callback);
												}
												
												if (indulgeLevel == 2 && !TextUtils.isEmpty(sdkInfo)) {
													DHUIHelper.ShowToast(context, sdkInfo);
												}
											} else if (indulges == 1) {
												if (indulgeLevel == 0) {
													if (callback != null) {
														callback.onDHSDKResult(requestCode, resultCode, result);
													}
													
													//启动防沉迷心跳
													if (heartbeatValue == 1) {
														Log.d("dh start heartbeat");
														DHHeartbeatManager.autoStart(context, result, callback);
													}
												} else if (indulgeLevel == 1) {
													if (callback != null) {
														callback.onDHSDKResult(requestCode, resultCode, result);
													}
													
													//启动防沉迷心跳
													if (heartbeatValue == 1) {
														Log.d("dh start heartbeat");
														DHHeartbeatManager.autoStart(context, result, callback);
													}
													
													//底部弹框提示
													DHUIHelper.ShowToast(context, sdkInfo + "");
												} else if (indulgeLevel == 2) {
													// The tip is shown before the logout starts, so the
													// player sees why the session is being dropped.
													DHUIHelper.ShowToast(context, sdkInfo + "");
													
													mPlatformUnion.logout((Activity) context, new IDHSDKCallback() {
														@Override
														public void onDHSDKResult(int code, int status,
																String data) {
															mPlatformUnion.login((Activity) context, new IDHSDKCallback() {
																@Override
																public void onDHSDKResult(int code, int status, String data) {
																	// The fresh login is checked again from scratch. For
																	// example, with resultCode 0, a fresh login with
																	// status 0 re-enters with code 0 and its new data is
																	// examined. Any other status re-enters with 1 and is
																	// forwarded at once.
																	intercepor(context, plugin, apiType, callback, requestCode, status == 0 ? resultCode : 1, data);
																}
															});
														}
													});
												}
											}
											return;
										}
										
										// Status 0 re-runs the whole check on the data returned by
										// verification, in place of the original result.
										intercepor(context, plugin, apiType, callback, requestCode, resultCode, data);
									}
								});
								break;

							case "LoginType_Quick_Visitor":
								//被动绑定
								String topic = "singlesdk".equals(CacheManager.getString("dh_channelName")) ? "singlesdk" : "dianhun";
								
								mPlatformUnion.link((Activity) context, topic, new IDHSDKCallback() {
									@Override
									public void onDHSDKResult(int code, final int status, String data) {
										Log.d(code + " " + data);
										// A failed or declined link is handled by the same
										// indulges and indulgeLevel table as an unfinished
										// verification, and verification is not attempted.
										if (status != 0) {
											if (indulges == 0) {
												Log.d(String.valueOf(callback));
												if (callback != null) {
													callback.onDHSDKResult(requestCode, resultCode, result);
												}
												
												//启动防沉迷心跳
												if (heartbeatValue == 1) {
													Log.d("dh start heartbeat");
													DHHeartbeatManager.autoStart(context, result, callback);
												}
												
												if (indulgeLevel == 2 && !TextUtils.isEmpty(sdkInfo)) {
													DHUIHelper.ShowToast(context, sdkInfo);
												}
											} else if (indulges == 1) {
												if (indulgeLevel == 0) {
													if (callback != null) {
														callback.onDHSDKResult(requestCode, resultCode, result);
													}
													
													//启动防沉迷心跳
													if (heartbeatValue == 1) {
														Log.d("dh start heartbeat");
														DHHeartbeatManager.autoStart(context, result, callback);
													}
												} else if (indulgeLevel == 1) {
													if (callback != null) {
														callback.onDHSDKResult(requestCode, resultCode, result);
													}
													
													//启动防沉迷心跳
													if (heartbeatValue == 1) {
														Log.d("dh start heartbeat");
														DHHeartbeatManager.autoStart(context, result, callback);
													}
													
													//底部弹框提示
													DHUIHelper.ShowToast(context, sdkInfo + "");
												} else if (indulgeLevel == 2) {
													DHUIHelper.ShowToast(context, sdkInfo + "");
													
													mPlatformUnion.logout((Activity) context, new IDHSDKCallback() {
														@Override
														public void onDHSDKResult(int code, int status,
																String data) {
															mPlatformUnion.login((Activity) context, new IDHSDKCallback() {
																@Override
																public void onDHSDKResult(int code, int status, String data) {
																	intercepor(context, plugin, apiType, callback, requestCode, status == 0 ? resultCode : 1, data);
																}
															});
														}
													});
												}
											}
											
											return;
										}

										// Only a successful link moves on to real-name
										// verification. Its outcome is handled exactly as in the
										// common login case.
										mPlatformUnion.realNameAuth((Activity) context, new IDHSDKCallback() {
											@Override
											public void onDHSDKResult(int code, int status, String data) {
												if (status != 0) {
													if (indulges == 0) {
														if (callback != null) {
															callback.onDHSDKResult(requestCode, resultCode, result);
														}
														
														//启动防沉迷心跳
														if (heartbeatValue == 1) {
															Log.d("dh start heartbeat");
															DHHeartbeatManager.autoStart(context, result, callback);
														}
														
														if (indulgeLevel == 2 && !TextUtils.isEmpty(sdkInfo)) {
															DHUIHelper.ShowToast(context, sdkInfo);
														}
													} else if (indulges == 1) {
														if (indulgeLevel == 0) {
															if (callback != null) {
																callback.onDHSDKResult(requestCode, resultCode, result);
															}
															
															//启动防沉迷心跳
															if (heartbeatValue == 1) {
																Log.d("dh start heartbeat");
																DHHeartbeatManager.autoStart(context, result, callback);
															}
														} else if (indulgeLevel == 1) {
															if (callback != null) {
																callback.onDHSDKResult(requestCode, resultCode, result);
															}
															
															//启动防沉迷心跳
															if (heartbeatValue == 1) {
																Log.d("dh start heartbeat");
																DHHeartbeatManager.autoStart(context, result, callback);
															}
															
															//底部弹框提示
															DHUIHelper.ShowToast(context, sdkInfo + "");
														} else if (indulgeLevel == 2) {
															DHUIHelper.ShowToast(context, sdkInfo + "");
															
															mPlatformUnion.logout((Activity) context, new IDHSDKCallback() {
																@Override
																public void onDHSDKResult(int code, int status,
																		String data) {
																	mPlatformUnion.login((Activity) context, new IDHSDKCallback() {
																		@Override
																		public void onDHSDKResult(int code, int status, String data) {
																			intercepor(context, plugin, apiType, callback, requestCode, status == 0 ? resultCode : 1, data);
																		}
																	});
																}
															});
														}
													}
													
													return;
												}
												
												intercepor(context, plugin, apiType, callback, requestCode, resultCode, data);
											}
										});
									}
								});
								break;

							default:
								// Unknown login types follow the same verification flow as
								// "LoginType_Common".
								mPlatformUnion.realNameAuth((Activity) context, new IDHSDKCallback() {
									@Override
									public void onDHSDKResult(int code, int status, String data) {
										if (status != 0) {
											if (indulges == 0) {
												if (callback != null) {
													callback.onDHSDKResult(requestCode, resultCode, result);
												}
												
												//启动防沉迷心跳
												if (heartbeatValue == 1) {
													Log.d("dh start heartbeat");
													DHHeartbeatManager.autoStart(context, result, callback);
												}
												
												if (indulgeLevel == 2 && !TextUtils.isEmpty(sdkInfo)) {
													DHUIHelper.ShowToast(context, sdkInfo);
												}
											} else if (indulges == 1) {
												if (indulgeLevel == 0) {
													if (callback != null) {
														callback.onDHSDKResult(requestCode, resultCode, result);
													}
													
													//启动防沉迷心跳
													if (heartbeatValue == 1) {
														Log.d("dh start heartbeat");
														DHHeartbeatManager.autoStart(context, result, callback);
													}
												} else if (indulgeLevel == 1) {
													if (callback != null) {
														callback.onDHSDKResult(requestCode, resultCode, result);
													}
													
													//启动防沉迷心跳
													if (heartbeatValue == 1) {
														Log.d("dh start heartbeat");
														DHHeartbeatManager.autoStart(context, result, callback);
													}
													
													//底部弹框提示
													DHUIHelper.ShowToast(context, sdkInfo + "");
												} else if (indulgeLevel == 2) {
													DHUIHelper.ShowToast(context, sdkInfo + "");
													
													mPlatformUnion.logout((Activity) context, new IDHSDKCallback() {
														@Override
														public void onDHSDKResult(int code, int status,
																String data) {
															mPlatformUnion.login((Activity) context, new IDHSDKCallback() {
																@Override
																public void onDHSDKResult(int code, int status, String data) {
																	intercepor(context, plugin, apiType, callback, requestCode, status == 0 ? resultCode : 1, data);
																}
															});
														}
													});
												}
											}
											
											return;
										}
										
										intercepor(context, plugin, apiType, callback, requestCode, resultCode, data);
									}
								});
								break;
							}
						}
						//提示玩家进行实名认证，否则无法玩游戏
						else if (realNameAuthLevel == 2) {
							if (mPlatformUnion == null) {
								if (callback != null) {
									// At level 2 verification is mandatory. Without a plugin to
									// run it, the login is rejected with code 1 and sdkInfo as the
									// message.
									callback.onDHSDKResult(requestCode, 1, sdkInfo + "");
								}

								return;
							}

							switch (logintype) {
							case "LoginType_Common":
								mPlatformUnion.realNameAuth((Activity) context, new IDHSDKCallback() {
									@Override
									public void onDHSDKResult(int code, int status, String data) {
										// At level 2 a non-zero status never lets the login
										// through. It forces a logout and a fresh login, and this
										// repeats until verification returns status 0 or the new
										// response no longer requires it; a failed fresh login ends
										// it with code 1.
										if (status != 0) {
											mPlatformUnion.logout((Activity) context, new IDHSDKCallback() {
												@Override
												public void onDHSDKResult(int code, int status, String data) {
													mPlatformUnion.login((Activity) context, new IDHSDKCallback() {
														@Override
														public void onDHSDKResult(int code, int status, String data) {
															intercepor(context, plugin, apiType, callback, requestCode, status == 0 ? resultCode : 1, data);
														}
													});
												}
											});
											
											return;
										}
										
										intercepor(context, plugin, apiType, callback, requestCode, resultCode, data);
									}
								});
								break;

							case "LoginType_Quick_Visitor":
								//被动绑定
								String topic = "singlesdk".equals(CacheManager.getString("dh_channelName")) ? "singlesdk" : "dianhun";
								
								mPlatformUnion.link((Activity) context, topic, new IDHSDKCallback() {
									@Override
									public void onDHSDKResult(int code, final int status, String data) {
										// A visitor who does not link an account at level 2 is
										// rejected with code 1 and sdkInfo. The forced relogin is
										// not tried.
										if (status != 0) {
											if (callback != null) {
												callback.onDHSDKResult(requestCode, 1, sdkInfo + "");
											}
											
											return;
										}

										// After a successful link, verification follows the same
										// mandatory rule as a common login at this level.
										mPlatformUnion.realNameAuth((Activity) context, new IDHSDKCallback() {
											@Override
											public void onDHSDKResult(int code, int status, String data) {
												if (status != 0) {
													mPlatformUnion.logout((Activity) context, new IDHSDKCallback() {
														@Override
														public void onDHSDKResult(int code, int status, String data) {
															mPlatformUnion.login((Activity) context, new IDHSDKCallback() {
																@Override
																public void onDHSDKResult(int code, int status, String data) {
																	intercepor(context, plugin, apiType, callback, requestCode, status == 0 ? resultCode : 1, data);
																}
															});
														}
													});
													
													return;
												}
												
												intercepor(context, plugin, apiType, callback, requestCode, resultCode, data);
											}
										});
									}
								});
								break;

							default:
								mPlatformUnion.realNameAuth((Activity) context, new IDHSDKCallback() {
									@Override
									public void onDHSDKResult(int code, int status, String data) {
										// Unknown login types at level 2 get the same mandatory
										// verification as common logins.
										if (status != 0) {
											mPlatformUnion.logout((Activity) context, new IDHSDKCallback() {
												@Override
												public void onDHSDKResult(int code, int status, String data) {
													mPlatformUnion.login((Activity) context, new IDHSDKCallback() {
														@Override
														public void onDHSDKResult(int code, int status, String data) {
															intercepor(context, plugin, apiType, callback, requestCode, status == 0 ? resultCode : 1, data);
														}
													});
												}
											});
											
											return;
										}
										
										intercepor(context, plugin, apiType, callback, requestCode, resultCode, data);
									}
								});
								break;
							}
						}
						
						// Any verification started above answers asynchronously; the caller's
						// result comes from those callbacks, not from here.
						return;
					}
					
					// From here on the player is already verified, so only indulges and
					// indulgeLevel decide the outcome.
					if (indulges == 0) {
						if (callback != null) {
							callback.onDHSDKResult(requestCode, resultCode, result);
						}
						
						//启动防沉迷心跳
						if (heartbeatValue == 1) {
							Log.d("dh start heartbeat");
							DHHeartbeatManager.autoStart(context, result, callback);
						}
						
						if (indulgeLevel == 2 && !TextUtils.isEmpty(sdkInfo)) {
							// Unlike the verification callbacks, these already-verified paths use
							// showUITips, so a notice longer than 70 characters appears as a
							// dialog.
							showUITips(context, sdkInfo);
						}
					} else if (indulges == 1) {
						if (indulgeLevel == 0) {
							// In this branch the heartbeat is started before the result is
							// forwarded; the indulgeLevel 1 branch does it the other way round.
							if (heartbeatValue == 1) {
								Log.d("dh start heartbeat");
								DHHeartbeatManager.autoStart(context, result, callback);
							}
							
							if (callback != null) {
								callback.onDHSDKResult(requestCode, resultCode, result);
							}
						} else if (indulgeLevel == 1) {
							if (callback != null) {
								callback.onDHSDKResult(requestCode, resultCode, result);
							}
							
							if (heartbeatValue == 1) {
								Log.d("dh start heartbeat");
								DHHeartbeatManager.autoStart(context, result, callback);
							}
							
							showUITips(context, sdkInfo);
						} else if (indulgeLevel == 2) {
							// The tip is shown even when the plugin is missing and the login is
							// rejected right after.
							showUITips(context, sdkInfo);
							if (mPlatformUnion == null) {
								if (callback != null) {
									callback.onDHSDKResult(requestCode, 1, sdkInfo + "");
								}

								return;
							}
							// Logout then fresh login, re-entering intercepor with the new result
							// as in the verification flows. A failed fresh login ends the loop
							// with code 1.
							mPlatformUnion.logout((Activity) context, new IDHSDKCallback() {
								@Override
								public void onDHSDKResult(int code, int status,
										String data) {
									mPlatformUnion.login((Activity) context, new IDHSDKCallback() {
										@Override
										public void onDHSDKResult(int code, int status, String data) {
											intercepor(context, plugin, apiType, callback, requestCode, status == 0 ? resultCode : 1, data);
										}
									});
								}
							});
						}
					}
					
					return;
				} else {
					// A response with no "userinfo" key is not checked and goes back as received.
					if (callback != null) {
						callback.onDHSDKResult(requestCode, resultCode, result);
					}
					
					return;
				}
			} catch (JSONException e) {
				if (callback != null) {
					// The exception text is prefixed with "fail " and reported with code 1,
					// whatever the incoming resultCode was.
					callback.onDHSDKResult(requestCode, 1, "fail " + e.toString());
				}
				
				return;
			}

		default:
			// Unrecognized API types reach the final forward below unchanged.
			break;
		}
		
		// Logout, login and verification paths all return earlier, so only default-case API types
		// reach this forward.
		if (callback != null) {
			callback.onDHSDKResult(requestCode, resultCode, result);
		}
	}
	
}
