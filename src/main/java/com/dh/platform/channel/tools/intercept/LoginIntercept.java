/*
 * Post-processes SDK results before they reach the caller's callback. For a "login" result it
 * applies the real-name and anti-addiction checks found in the userinfo.indulge object. Depending
 * on those fields it passes the result through, runs the platform's real-name authentication, or
 * logs the user out and back in. In the last two cases it re-enters intercepor with the new result
 * so that result is checked again. Results of other types, and any result whose resultCode is 1,
 * reach the callback unchanged, and JSON errors in a login payload become code 1 with a "fail"
 * message.
 */
package com.dh.platform.channel.tools.intercept;

import android.app.Activity;
import android.content.Context;

import com.dh.api.base.DHBaseInterface;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.IDHPlatformUnion;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginIntercept implements DHBaseInterface {

	@Override
	public void intercepor(final Context context, final Object plugin,
						   final String type, final IDHSDKCallback callback,
						   final int requestCode, final int resultCode,
						   final String paramString) {
		Log.d("LoginIntercept " + type + " " + requestCode + " " + resultCode
				+ " " + paramString);
		// Code 1 is also what this method reports on its failure paths, so re-entered calls that
		// failed end here. For example, a relogin whose login code is 2 comes back as 1 and is
		// delivered at once with the login message.
		if (1 == resultCode) {
			if (callback != null) {
				callback.onDHSDKResult(requestCode, resultCode, paramString);
			}
			return;
		}

		switch (type) {
			case "login":
				try {
					JSONObject jsonObject = new JSONObject(paramString);
					if (jsonObject != null && jsonObject.has("userinfo")) {

						// logintype is read with get, so a payload that has userinfo but no
						// logintype key throws and ends in the "fail" result below.
						String logintype = String.valueOf(jsonObject
								.get("logintype"));
						JSONObject userJsonObject = null;
						String userinfoStr = "";
						// userinfo is first taken as a string holding JSON; if getString throws,
						// it is read as a nested object instead.
						try {
							userinfoStr = jsonObject.getString("userinfo");
						} catch (JSONException e) {
							userJsonObject = jsonObject.getJSONObject("userinfo");
						}
						if (userJsonObject == null) {
							userJsonObject = new JSONObject(userinfoStr);
						}
						if (!userJsonObject.has("indulge")) {
							if (callback != null) {
								callback.onDHSDKResult(requestCode, resultCode,
										paramString);
							}
							return;
						}
						JSONObject indulgeJsonObject = userJsonObject
								.getJSONObject("indulge");
						// All six integer fields and sdkInfo are required: if one is missing, a
						// JSONException is thrown and the caller gets code 1 instead of the login.
						int realNameAuthLevel = indulgeJsonObject
								.getInt("realNameAuthLevel");
						int indulgeLevel = indulgeJsonObject
								.getInt("indulgeLevel");
						int indulge = indulgeJsonObject.getInt("indulge");
						int isRealNameAuth = indulgeJsonObject
								.getInt("isRealNameAuth");
						int isAdult = indulgeJsonObject.getInt("isAdult");
						int age = indulgeJsonObject.getInt("age");
						String sdkInfo = indulgeJsonObject.getString("sdkInfo");
						final IDHPlatformUnion mPlatformUnion = (IDHPlatformUnion) plugin;
						// For an unverified user, level 0 passes the result through. Level 1 runs
						// authentication but then delivers the original login whatever the
						// outcome, and level 2 makes authentication mandatory.
						if (isRealNameAuth == 0) {
							if (realNameAuthLevel == 0) {
								if (callback != null) {
									callback.onDHSDKResult(requestCode,
											resultCode, paramString);
								}
							} else if (realNameAuthLevel == 1) {
								if (mPlatformUnion == null) {
									if (callback != null) {
										callback.onDHSDKResult(requestCode,
												resultCode, paramString);
									}
									return;
								}
								mPlatformUnion.realNameAuth(
										(Activity) context,
										new IDHSDKCallback() {
											@Override
											public void onDHSDKResult(
													int authRequestCode,
													int authResultCode,
													String msgJson) {
												if (callback != null) {
													callback.onDHSDKResult(
															requestCode,
															resultCode,
															paramString);
												}
											}
										});
							} else if (realNameAuthLevel == 2) {
								if (mPlatformUnion == null) {
									if (callback != null) {
										// Without a platform object the mandatory authentication
										// cannot run, so the login fails with sdkInfo as the
										// message.
										callback.onDHSDKResult(requestCode,
												1, sdkInfo + "");
									}
									return;
								}
								mPlatformUnion.realNameAuth(
										(Activity) context,
										new IDHSDKCallback() {
											@Override
											public void onDHSDKResult(
													int authRequestCode,
													int authResultCode,
													String msgJson) {
												Log.d(authRequestCode + ","
														+ authResultCode + ","
														+ msgJson);
												if (authResultCode == 0) {
													// A successful authentication replaces the payload
													// with msgJson and runs every check again on it,
													// rather than reusing the old indulge values.
													intercepor(context, plugin,
															type, callback,
															requestCode,
															resultCode, msgJson);
												} else {
													DHUIHelper.ShowToast(
															context, msgJson);
													if (callback != null) {
														callback.onDHSDKResult(
																requestCode, 1,
																msgJson);
													}
													return;
												}
											}
										});
							}
							return;
						} else {
							// For a verified user, indulge 1 forces a logout followed by a fresh
							// login; 0 or any other value passes the login through.
							if (indulge == 0) {
								if (callback != null) {
									callback.onDHSDKResult(requestCode,
											resultCode, paramString);
								}
								return;
							} else if (indulge == 1) {
								if (mPlatformUnion == null) {
									if (callback != null) {
										callback.onDHSDKResult(requestCode,
												1, sdkInfo + "");
									}
									return;
								}
								mPlatformUnion.logout(
										(Activity) context,
										new IDHSDKCallback() {
											@Override
											public void onDHSDKResult(
													int logoutRequestCode,
													int logoutResultCode,
													String logoutMsgJson) {
												mPlatformUnion
														.login((Activity) context,
																new IDHSDKCallback() {
																	@Override
																	public void onDHSDKResult(
																			int loginRequestCode,
																			int loginResultCode,
																			String loginMsgJson) {
																		// The new login's result is checked again; a nonzero
																		// login code becomes 1, so the early pass-through at
																		// the top delivers it.
																		intercepor(
																				context,
																				plugin,
																				type,
																				callback,
																				requestCode,
																				loginResultCode == 0 ? resultCode : 1,
																				loginMsgJson);
																	}
																});
											}
										});

								return;
							} else {
								if (callback != null) {
									callback.onDHSDKResult(requestCode,
											resultCode, paramString);
								}
								return;
							}

						}

					} else {
						if (callback != null) {
							callback.onDHSDKResult(requestCode, resultCode,
									paramString);
						}
						return;
					}

				} catch (JSONException e) {
					// Every branch of the login case returns, so control never falls through into
					// the logout case.
					if (callback != null) {
						callback.onDHSDKResult(requestCode, 1, "fail "
								+ e.toString());
					}
					return;
				}

			case "logout":
				if (callback != null) {
					callback.onDHSDKResult(requestCode, resultCode, paramString);
				}
				break;

			default:
				if (callback != null) {
					callback.onDHSDKResult(requestCode, resultCode, paramString);
				}
				break;
		}
	}
}
