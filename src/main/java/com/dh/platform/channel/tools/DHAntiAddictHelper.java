/*
 * Drives real-name verification for the logged-in account through one shared instance.
 * realNameAuth first posts an account-type query. For types 1 to 3 it runs a token-auth query, and
 * if the account is unverified it shows a web dialog and queries again once the dialog reports
 * success. That flow reports to mCallback with id 22, while checkRealName reports a single
 * token-auth query with id 31. The callback, last activity and open dialog are instance fields
 * shared by every flow, so a newer call replaces the listener of one still waiting on the network.
 */
package com.dh.platform.channel.tools;

import android.app.Activity;

import com.dh.DHSDKHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.channel.tools.ui.AntiAddictDialog;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.server.DHUrl;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class DHAntiAddictHelper {

    /**
     * Created eagerly with the class; the private constructor leaves getInstance as the only way
     * to reach it.
     */
    private static DHAntiAddictHelper mDHAntiAddictHelper = new DHAntiAddictHelper();

    /**
     * Each entry point that takes a callback overwrites this field, and callbackOk and
     * callbackFail skip reporting when it is null.
     */
    private IDHSDKCallback mCallback;

    public static DHAntiAddictHelper getInstance() {
        return mDHAntiAddictHelper;
    }

    private DHAntiAddictHelper() {
    }


    /**
     * Builds the verification page URL from the configured app id and the current login result,
     * which must be non-null since its fields are read unchecked. appId is an int and goes in
     * unencoded; the four account fields go through urlEncode.
     */
    private String getRealNameAuthUrl(Activity activity) {
        int appId = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_appId");
        DHPlatformLoginResult loginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        String userid = loginResult.accountid;
        String username = loginResult.account;
        String token = loginResult.token;
        String logintype = loginResult.logintype;
        StringBuilder builder = new StringBuilder();
        // Query values are URL-encoded. The rd value is already percent-encoded and is
        // inserted verbatim.
        String result = builder.append(DHUrl.antiAddictUrl(activity))
                .append("?appid=" + appId)
                .append("&userid=" + DHTextUtils.urlEncode(userid))
                .append("&username=" + DHTextUtils.urlEncode(username))
                .append("&logintype=" + DHTextUtils.urlEncode(logintype))
                .append("&token=" + DHTextUtils.urlEncode(token))
                .append("&rd=%2fusercenter%2fidcard.aspx%3ftype%3dgameverify")
                .toString()
                .trim();

        return result;
    }

    private void openRealNameAuthDialog(final Activity activity) {
        int appId = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_appId");
        DHPlatformLoginResult loginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        // This first query decides whether verification is needed; its failure message goes
        // straight to callbackFail.
        queryAddict(activity, "" + appId, loginResult.accountid, loginResult.token, new AntiAddictCallback() {
            @Override
            public void onFailed(String message) {
                callbackFail(message);
            }

            @Override
            public void onSuccess(String data) {
                JSONObject jsonData = DHJsonUtils.fromJson(data);
                if (jsonData != null) {
                    // optInt yields 0 when the key is absent, so a missing flag counts as
                    // unverified and opens the dialog; any nonzero value skips the dialog and
                    // reports the data as success.
                    if (jsonData.optInt("isRealNameAuth") == 0) {
                        DHLogger.d("000000::SDK_CLIENT_OPEN_REAL", "401", DHLogJson.Json().base("account_id", loginResult.accountid).log("real success").toJson());
                        // Kept in the field so a later checkRealName can dismiss it.
                        dialog = AntiAddictDialog.newInstance(getRealNameAuthUrl(activity));
                        dialog.setDHSDKCallback(22, new IDHSDKCallback() {
                            @Override
                            public void onDHSDKResult(int idhsdk, int code, String result) {
                                // A code of 0 from the dialog is not taken as proof: the account
                                // is queried again, and only a nonzero flag in that answer reports
                                // success.
                                if (code == 0) {
                                    queryAddict(activity, "" + appId, loginResult.accountid, loginResult.token, new AntiAddictCallback() {
                                        @Override
                                        public void onFailed(String message) {
                                            DHLogger.e("000000::SDK_CLIENT_OPEN_REAL_FAIL", "401", DHLogJson.Json().base("account_id", loginResult.accountid).log("real fail " + message).toJson());
                                            callbackFail(message);
                                        }

                                        @Override
                                        public void onSuccess(String data) {
                                            JSONObject temp = DHJsonUtils.fromJson(data);
                                            // Only valid JSON with a nonzero auth flag
                                            // passes.
                                            if (temp != null && temp.optInt("isRealNameAuth") != 0) {
                                                DHLogger.d("000000::SDK_CLIENT_OPEN_REAL_SUCCESS", "401", DHLogJson.Json().base("account_id", loginResult.accountid).log("real success").toJson());
                                                callbackOk(data);
                                            } else {
                                                DHLogger.e("000000::SDK_CLIENT_OPEN_REAL_FAIL", "401", DHLogJson.Json().base("account_id", loginResult.accountid).log("real fail " + data).toJson());
                                                DHUIHelper.ShowToast(activity, "实名认证查询验证失败, 请重试");
                                                callbackFail(data);
                                            }
                                        }
                                    });
                                } else {
                                    // Any nonzero dialog code forwards the dialog's result string
                                    // as the failure.
                                    callbackFail(result);
                                    DHLogger.e("000000::SDK_CLIENT_OPEN_REAL_FAIL", "401", DHLogJson.Json().base("account_id", loginResult.accountid).log("real fail " + result).toJson());
                                }

                            }
                        });
                        dialog.showDialog(activity, "AntiAddictDialog");
                    } else {
                        callbackOk(data);
                    }
                } else {
                    // Data that does not parse as JSON is reported as failure unchanged.
                    callbackFail(data);
                }
            }
        });
    }

    /**
     * The last dialog opened by the auth flow; null until one is shown.
     */
    AntiAddictDialog dialog;

    /**
     * Reports failure under id 22 with code 1; does nothing when no callback is stored.
     */
    void callbackFail(String error) {
        if (mCallback != null) {
            mCallback.onDHSDKResult(22, 1, error);
        }
    }

    /**
     * Same as callbackFail but with code 0.
     */
    void callbackOk(String data) {
        if (mCallback != null) {
            mCallback.onDHSDKResult(22, 0, data);
        }
    }

    /**
     * The last activity passed to checkRealName, reused by the no-argument overload.
     */
    private Activity mActivity;

    /**
     * Reuses the last activity and callback, and looks up the SDK activity only if none was stored
     * yet or the stored one is finishing.
     */
    public void checkRealName() {
        if (mActivity == null || mActivity.isFinishing()) {
            mActivity = DHSDKHelper.getInstance().getActivity();
        }
        // Passing mCallback back in keeps the stored listener, because the overload assigns it to
        // itself.
        checkRealName(mActivity, mCallback);
    }

    /**
     * Stores the activity and callback, closes any open verification dialog, then runs one
     * token-auth query. Results use id 31: code 0 with the response's data field, or code 1 with
     * the failure message.
     */
    public void checkRealName(final Activity activity, IDHSDKCallback callback) {
        mCallback = callback;
        mActivity = activity;
        int appId = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_appId");
        DHPlatformLoginResult loginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        // Closes a dialog left from an earlier auth flow before the new query starts.
        if (dialog != null) {
            dialog.dismissDialog();
        }
        queryAddict(activity, "" + appId, loginResult.accountid, loginResult.token, new AntiAddictCallback() {
            @Override
            public void onFailed(String message) {
                if (mCallback != null) {
                    mCallback.onDHSDKResult(31, 1, message);
                }
            }

            @Override
            public void onSuccess(String data) {
                Log.d(data);
                if (mCallback != null) {
                    mCallback.onDHSDKResult(31, 0, data);
                }
            }
        });
    }

    /**
     * Posts an account-type request for authSid and hands the raw response body to
     * callback.onSuccess without checking its result field; realNameAuth does that check.
     */
    public void queryAccountType(final Activity activity, String authSid, final AntiAddictCallback callback) {
        // ConcurrentHashMap rejects null values, so a null authSid throws here before any request
        // is sent.
        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<String, String>(3);
        int appId = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_appId");
        map.put("action", "getaccounttype");
        map.put("appid", appId + "");
        map.put("userid", authSid);
        DHHttpUtils.post(activity, DHUrl.accountTypeUrl(activity), map, new DHHttpCallBack<String>() {
            @Override
            public void onSuccess(String string) {
                super.onSuccess(string);
                callback.onSuccess(string);
            }

            @Override
            public void onFailure(final Throwable ex, final int errorNo, final String strMsg) {
                super.onFailure(ex, errorNo, strMsg);
                // Shows a connection-failed message on the activity before reporting.
                DHUIHelper.showConnectionFailed(activity, strMsg);
                if (callback != null) {
                    // The failure text joins the three parts; for example a null throwable,
                    // message "timeout" and errorNo 500 give " Throwable-->>strMsg -->>timeout
                    // errorno -->>500".
                    callback.onFailed(new StringBuilder()
                            .append(" Throwable-->>").append(ex == null ? "" : ex.getMessage())
                            .append("strMsg -->>").append(strMsg)
                            .append("  errorno -->>").append(errorNo)
                            .toString());
                }
            }
        });
    }


    /**
     * Posts a token-auth request and succeeds only when the response parses and its result field
     * is 1. For {"result":1,"data":{"isRealNameAuth":1}} onSuccess receives the data object as the
     * string {"isRealNameAuth":1}. Any other response, including one with no result field (which
     * optInt reads as 0), goes whole to onFailed.
     */
    public void queryAddict(final Activity activity, String appId, String userid, String token, final AntiAddictCallback callback) {
        // Every value must be non-null because ConcurrentHashMap rejects nulls; a missing token or
        // user id throws instead of calling back.
        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<String, String>(4);
        map.put("action", "gettokenauth");
        map.put("appid", appId);
        map.put("userid", userid);
        map.put("token", token);
        String address = DHUrl.queryAddictUrl(activity);

        DHHttpUtils.post(activity, address, map, new DHHttpCallBack<String>(activity) {
            @Override
            public void onFailure(final Throwable ex, final int errorNo, final String strMsg) {
                super.onFailure(ex, errorNo, strMsg);
                if (callback != null) {
                    callback.onFailed(new StringBuilder()
                            .append(" Throwable-->>").append(ex == null ? "" : ex.getMessage())
                            .append("strMsg -->>").append(strMsg)
                            .append("  errorno -->>").append(errorNo)
                            .toString());
                }
            }

            @Override
            public void onSuccess(String jsonString) {
                super.onSuccess(jsonString);
                JSONObject jsonObject = DHJsonUtils.fromJson(jsonString);

                if (jsonObject != null && jsonObject.optInt("result") == 1) {
                    String data = jsonObject.optString("data");
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                } else if (callback != null) {
                    callback.onFailed(jsonString);
                }
            }
        });
    }

    /**
     * Entry point for the id-22 flow; the login result must already exist because its account id
     * is read without a check.
     */
    public void realNameAuth(final Activity activity, IDHSDKCallback callback) {
        mCallback = callback;
        DHPlatformLoginResult loginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        queryAccountType(activity, loginResult.accountid, new AntiAddictCallback() {
            @Override
            public void onFailed(String message) {
                callbackFail(message);

            }

            @Override
            public void onSuccess(String data) {
                // data here is the full account-type response, since queryAccountType does not
                // unwrap it.
                JSONObject jsonData = DHJsonUtils.fromJson(data);
                if (jsonData != null) {
                    // Account types 1, 2 and 3 open the auth flow. Any other type, a result other
                    // than 1, or an unparseable response reports failure through mCallback.
                    if (jsonData.optInt("result") == 1) {
                        int type = jsonData.optInt("accountType");
                        switch (Integer.valueOf(type)) {
                            case 1:
                                openRealNameAuthDialog(activity);
                                break;
                            case 2:
                                openRealNameAuthDialog(activity);
                                break;
                            case 3:
                                openRealNameAuthDialog(activity);
                                break;
                            default:
                                callbackFail(data);
                                break;
                        }
                    } else {
                        callbackFail(data);
                    }
                } else {
                    callbackFail(data);
                }
            }
        });
    }


    /**
     * Callbacks for the two queries: onSuccess gets the data field from queryAddict or the whole
     * response from queryAccountType, and onFailed gets a composed message or the unparsed
     * response.
     */
    public interface AntiAddictCallback {
        void onFailed(String message);

        void onSuccess(String data);
    }
}
