/*
 * Runs the real-name verification flow for the logged-in account and reports each outcome to one
 * stored IDHSDKCallback. realNameAuth asks the server for the account type and links the account
 * first when needed. It then calls openRealNameAuthDialog, which queries the verification status
 * through queryAddict and shows a web dialog from getRealNameAuthUrl only while the account is
 * unverified. Results of this flow use request code 22, with result code 0 for success and 1 for
 * failure; checkRealName instead reports a raw status query with request code 31. The class is a
 * singleton, so mCallback, mActivity and dialog are shared: a later realNameAuth or checkRealName
 * call replaces the listener that earlier pending requests will answer.
 */
package com.dh.platform.channel.dianhun;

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
import com.dh.platform.channel.dianhun.ui.AntiAddictDialog;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.server.DHUrl;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class DHAntiAddictHelper {
    /**
     * Created eagerly when the class loads; every caller of getInstance gets this one object and
     * its shared fields.
     */
    private static DHAntiAddictHelper mDHAntiAddictHelper = new DHAntiAddictHelper();
    private Activity mActivity;
    /**
     * Receives every result of this class; realNameAuth and checkRealName(Activity,
     * IDHSDKCallback) overwrite it.
     */
    private IDHSDKCallback mCallback;

    /**
     * Used internally between HTTP steps: onSuccess gets the unwrapped "data" field from
     * queryAddict but the whole response body from queryAccountType.
     */
    public interface AntiAddictCallback {
        void onFailed(String response);

        void onSuccess(String response);
    }

    private DHAntiAddictHelper() {
    }

    public static DHAntiAddictHelper getInstance() {
        return mDHAntiAddictHelper;
    }

    /**
     * Reads the app id from the framework config and the current login result at call time, so it
     * reflects whichever account is logged in when the dialog opens.
     */
    private String getRealNameAuthUrl(Activity activity) {
        DHFramework dhFramework = DHFramework.getInstance();
        int appId = dhFramework.getConf(activity).DATA.getInt("dh_appId");

        DHPlatformLoginResult dhPlatformLoginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        String accountid = dhPlatformLoginResult.accountid;
        String userName = dhPlatformLoginResult.account;
        String token = dhPlatformLoginResult.token;
        String loginType = dhPlatformLoginResult.logintype;
        StringBuilder antiAddictUrl = new StringBuilder();
        // Each user value is URL-encoded, while the rd parameter is a fixed string appended as is;
        // for example, appId 1001 gives a query that starts "?appid=1001&userid=".
        antiAddictUrl.append(DHUrl.antiAddictUrl(activity))
                .append("?appid=" + appId)
                .append("&userid=" + DHTextUtils.urlEncode(accountid))
                .append("&username=" + DHTextUtils.urlEncode(userName))
                .append("&logintype=" + DHTextUtils.urlEncode(loginType))
                .append("&token=" + DHTextUtils.urlEncode(token))
                .append("&rd=%2fusercenter%2fidcard.aspx%3ftype%3dgameverify");
        return antiAddictUrl.toString().trim();
    }

    /**
     * Holds the last dialog shown so that checkRealName can dismiss it once the web page reports a
     * result.
     */
    AntiAddictDialog dialog;

    /**
     * Queries the status first and opens the dialog only when verification is still needed; an
     * account that is already verified succeeds at once.
     */
    private void openRealNameAuthDialog(final Activity activity) {
        DHFramework dhFramework = DHFramework.getInstance();
        final int appId = dhFramework.getConf(activity).DATA.getInt("dh_appId");

        final DHPlatformLoginResult dhPlatformLoginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        final String accountid = dhPlatformLoginResult.accountid;
        final String token = dhPlatformLoginResult.token;

        queryAddict(activity,appId+"", accountid, token, new AntiAddictCallback() {
            @Override
            public void onFailed(String response) {
                callbackFail(response);
            }

            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject = DHJsonUtils.fromJson(response);
                if (jsonObject != null) {
                    int isRealNameAuth = jsonObject.optInt("isRealNameAuth");
                    // optInt yields 0 for a missing key, so a reply without isRealNameAuth is
                    // treated as unverified and opens the dialog.
                    if(isRealNameAuth==0){//0未实名,1已实名
                        DHLogger.d("000000::SDK_CLIENT_OPEN_REAL", "401", DHLogJson.Json().base("account_id", dhPlatformLoginResult.accountid).log("real success").toJson());

                        String url = getRealNameAuthUrl(activity);
                        dialog = AntiAddictDialog.newInstance(url);
                        dialog.setDHSDKCallback(22, new IDHSDKCallback() {
                            @Override
                            public void onDHSDKResult(int requestCode, int resultCode, String results) {
                                // A dialog result of 0 is not trusted on its own: the server is
                                // queried again, and success is reported only when isRealNameAuth
                                // is then nonzero.
                                if (resultCode == 0) {
                                    queryAddict(activity, appId+"", accountid, token, new AntiAddictCallback() {
                                        @Override
                                        public void onFailed(String response) {
                                            DHLogger.e("000000::SDK_CLIENT_OPEN_REAL_FAIL", "401", DHLogJson.Json().base(
                                                    "account_id", dhPlatformLoginResult.accountid).log("real fail " + response).toJson()
                                            );
                                            callbackFail(response);
                                        }

                                        @Override
                                        public void onSuccess(String response) {
                                            JSONObject jsonObject = DHJsonUtils.fromJson(response);
                                            if (jsonObject != null && jsonObject.optInt("isRealNameAuth") != 0) {
                                                DHLogger.d("000000::SDK_CLIENT_OPEN_REAL_SUCCESS", "401", DHLogJson.Json().base(
                                                        "account_id", dhPlatformLoginResult.accountid).log("real success").toJson()
                                                );
                                                callbackOk(response);
                                            } else {
                                                DHLogger.e("000000::SDK_CLIENT_OPEN_REAL_FAIL", "401", DHLogJson.Json().base(
                                                        "account_id", dhPlatformLoginResult.accountid).log("real fail " + response).toJson()
                                                );
                                                DHUIHelper.ShowToast(activity, "实名认证查询验证失败, 请重试");
                                                callbackFail(response);
                                            }
                                        }
                                    });
                                } else {
                                    callbackFail(results);
                                    DHLogger.e("000000::SDK_CLIENT_OPEN_REAL_FAIL", "401", DHLogJson.Json().base(
                                            "account_id", dhPlatformLoginResult.accountid).log("real fail " + results).toJson()
                                    );
                                }
                            }
                        });
                        dialog.showDialog(activity, "AntiAddictDialog");
                    }else{
                        // Any nonzero value counts as already verified, so the caller gets success
                        // with the status data and no dialog is shown.
                        callbackOk(response);
                    }
                } else {
                    callbackFail(response);
                }
            }
        });
    }

    /**
     * callbackFail and callbackOk both use request code 22 and differ only in result code; the
     * result is dropped when no callback is stored.
     */
    void callbackFail(String response) {
        if (mCallback != null) {
            mCallback.onDHSDKResult(22, 1, response);
        }
    }

    void callbackOk(String response) {
        if (mCallback != null) {
            mCallback.onDHSDKResult(22, 0, response);
        }
    }

    /**
     * The web bridge's realNameAuthResult calls this variant, so it reuses the stored callback and
     * falls back to DHSDKHelper's activity when the stored one is null or finishing.
     */
    public void checkRealName() {
        if (mActivity == null || mActivity.isFinishing()) {
            mActivity = DHSDKHelper.getInstance().getActivity();
        }
        checkRealName(mActivity, mCallback);
    }

    /**
     * Storing the activity and callback first lets the no-argument variant repeat this check
     * later.
     */
    public void checkRealName(final Activity activity, IDHSDKCallback callback) {
        this.mCallback = callback;
        this.mActivity = activity;
        DHFramework dhFramework = DHFramework.getInstance();
        final int appId = dhFramework.getConf(activity).DATA.getInt("dh_appId");

        DHPlatformLoginResult dhPlatformLoginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        final String accountid = dhPlatformLoginResult.accountid;
        final String token = dhPlatformLoginResult.token;

        // Closes any open verification dialog before querying, so the web page is dismissed
        // whatever the answer turns out to be.
        if (dialog != null) {
            dialog.dismissDialog();
        }

        queryAddict(activity,appId+"", accountid, token,new AntiAddictCallback() {
            @Override
            public void onFailed(String response) {
                if (mCallback != null) {
                    // Request code 31 keeps this plain status report apart from the code-22
                    // results of the dialog flow.
                    mCallback.onDHSDKResult(31, 1, response);
                }
            }

            @Override
            public void onSuccess(String response) {
                Log.d(response);
                if (mCallback != null) {
                    mCallback.onDHSDKResult(31, 0, response);
                }
            }
        });
    }

    /**
     * Posts action getaccounttype with the app id and user id; on success the raw body goes
     * unchanged to the callback, and realNameAuth parses result and accountType from it.
     */
    public void queryAccountType(final Activity activity, final String userId, final AntiAddictCallback callback) {
        DHFramework dhFramework = DHFramework.getInstance();
        int appId = dhFramework.getConf(activity).DATA.getInt("dh_appId");
        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>(3);
        map.put("action", "getaccounttype");
        map.put("appid", appId + "");
        map.put("userid", userId);

        DHHttpUtils.post(activity, DHUrl.accountTypeUrl(activity), map, new DHHttpCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                callback.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // On transport failure a connection-failed message is shown, and the callback gets
                // one string joining the throwable message, strMsg and errorNo.
                DHUIHelper.showConnectionFailed(activity, strMsg);
                if (callback != null) {
                    callback.onFailed(
                            new StringBuilder(" Throwable-->>").append(t == null ? "" : t.getMessage())
                                    .append("strMsg -->>").append(strMsg).append("  errorno -->>").append(errorNo)
                                    .toString()
                    );
                }
            }
        });
    }

    /**
     * Posts action gettokenauth; success needs parsable JSON with result equal to 1, and then only
     * the "data" field is passed on as a string, so {"result":1,"data":X} yields X.
     */
    public void queryAddict(final Activity activity, String appId,String userId, String token,final AntiAddictCallback callback) {
        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>(4);
        map.put("action", "gettokenauth");
        map.put("appid", appId);
        map.put("userid", userId);
        map.put("token", token);
        DHHttpUtils.post(activity, DHUrl.queryAddictUrl(activity), map, new DHHttpCallBack<String>(activity) {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (callback != null) {
                    callback.onFailed(
                            new StringBuilder(" Throwable-->>").append(t == null ? "" : t.getMessage())
                                    .append("strMsg -->>").append(strMsg).append("  errorno -->>").append(errorNo)
                                    .toString()
                    );
                }
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                JSONObject jsonObject = DHJsonUtils.fromJson(response);
                if (jsonObject != null && jsonObject.optInt("result") == 1) {
                    String data = jsonObject.optString("data");
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                } else {
                    if (callback != null) {
                        // A parse failure or any result other than 1 passes the full response text
                        // to onFailed.
                        callback.onFailed(response);
                    }
                }
            }
        });
    }

    /**
     * Starts the full flow: first the account type, then either the dialog, an account link, or a
     * failure. Every outcome reaches the stored callback through callbackOk or callbackFail.
     */
    public void realNameAuth(final Activity activity, IDHSDKCallback callback) {
        this.mCallback = callback;
        String userId = DHPlatform.getInstance().getSDKCfg().getLoginResult().accountid;

        queryAccountType(activity, userId, new AntiAddictCallback() {
            @Override
            public void onFailed(String response) {
                callbackFail(response);
            }

            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject = DHJsonUtils.fromJson(response);
                if (jsonObject != null) {
                    int result = jsonObject.optInt("result");
                    int accountType = jsonObject.optInt("accountType");
                    if (result == 1) {
                        // Types 1 and 2 go straight to the dialog, type 3 must be linked first,
                        // and any other value, including a missing one read as 0, fails with the
                        // response.
                        switch (Integer.valueOf(accountType)) {
                            case 1:
                                openRealNameAuthDialog(activity);
                                break;
                            case 2:
                                openRealNameAuthDialog(activity);
                                break;
                            case 3:
                                // The account must be linked before real-name verification
                                DHUIHelper.ShowToast(activity, "您需要先绑定账号");
                                DHPlatform2dianhun.getInstance().link(activity, "dianhun", new IDHSDKCallback() {
                                    @Override
                                    public void onDHSDKResult(int requestCode, int resultCode, String results) {
                                        // Only request code 23 with result 0 counts as a completed
                                        // link; any other report ends the flow as a failure
                                        // carrying the link's result text.
                                        if (requestCode == 23 && resultCode == 0) {
                                            openRealNameAuthDialog(activity);
                                        } else {
                                            callbackFail(results);
                                        }
                                    }
                                });
                                break;
                            default:
                                callbackFail(response);
                                break;
                        }
                    } else {
                        callbackFail(response);
                    }
                } else {
                    callbackFail(response);
                }
            }
        });
    }
}
