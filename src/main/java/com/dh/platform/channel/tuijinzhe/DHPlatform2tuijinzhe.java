/*
 * Adapts the game-facing platform API to the HuoUnion SDK through one shared singleton. Each of
 * init, login, pay, logout and exit first stores the given Activity and IDHSDKCallback, then
 * starts a HuoUnion action. Results come back later through mHuoCallback, which reports them with
 * onDHSDKResult. The first argument is 0 for init, 1 for login, 2 for pay, 3 for exit and 4 for
 * logout, and the second is 0 for success and 1 otherwise. Login, pay and logout fail at once with
 * "Not initialized" until an init has succeeded.
 */
package com.dh.platform.channel.tuijinzhe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.callback.LoginCallback;
import com.dh.platform.callback.PayCallback;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformOrderResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.entities.ResultData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.huosdk.huounion.sdk.HuoUnionHelper;
import com.huosdk.huounion.sdk.domain.pojo.UserToken;
import com.huosdk.huounion.sdk.pay.HuoUnionPay;
import com.huosdk.huounion.sdk.pay.Order;
import com.huosdk.huounion.sdk.plugin.IHuoUnionSDKCallback;
import com.huosdk.huounion.sdk.user.HuoUnionUser;
import com.huosdk.huounion.sdk.user.HuoUnionUserInfo;

public class DHPlatform2tuijinzhe extends IDHPlatformUnion {

    private static final String TAG = "DHUnion#tuijinzhe";

    /**
     * Created eagerly, so every field below is state shared by all callers of getInstance.
     */
    private static final DHPlatform2tuijinzhe INSTANCE = new DHPlatform2tuijinzhe();

    private DHPlatform2tuijinzhe() {
    }

    public static DHPlatform2tuijinzhe getInstance() {
        return INSTANCE;
    }

    /**
     * Each public entry point overwrites these fields, so HuoUnion results go to whichever
     * callback was stored most recently.
     */
    protected Activity mActivity;

    protected IDHSDKCallback mCallback;

    /**
     * Only onInitResult sets this flag. It is volatile so that the value written there is seen by
     * whichever thread calls init, login, pay or logout next.
     */
    protected volatile boolean isInit;

    /**
     * Read only by the pay-success log line.
     */
    protected volatile String mItem;//记录当前支付的商品

    protected final IHuoUnionSDKCallback mHuoCallback = new IHuoUnionSDKCallback() {
        @Override
        public void onLoginSuccess(final UserToken userToken) {
            // The HuoUnion member id and token are passed to the platform login as mem_id and
            // user_token. Only when that login succeeds is the float button shown and the result
            // sent as a login success.
            String cp_mem_id = userToken.cp_mem_id;
            String cp_user_token = userToken.cp_user_token;
            JsonObject obj = new JsonObject();
            obj.addProperty("mem_id", cp_mem_id);
            obj.addProperty("user_token", cp_user_token);
            Log.d(TAG, "login: id=" + cp_mem_id + ", token=" + (cp_user_token != null ? "***" : "null"));
            DHPlatform.getInstance().getSDKCfg()
                    .login(mActivity, obj, new LoginCallback() {
                        @Override
                        public void onFailed(int code, String desc) {
                            Log.d(TAG, "failure login: " + code + desc);
                            mCallback.onDHSDKResult(1, 1,
                                    new ResultData().code(code).desc(desc).toString());
                        }

                        @Override
                        public void onResult(DHPlatformLoginResult loginResult) {
                            Log.d(TAG, "success login");
                            HuoUnionHelper.getInstance().showFloatButton();
                            // If Gson throws, the login is reported as failed, with the exception
                            // message and no code.
                            try {
                                String json = new Gson().toJson(loginResult);
                                mCallback.onDHSDKResult(1, 0, json);
                            } catch (Exception e) {
                                e.printStackTrace();
                                mCallback.onDHSDKResult(1, 1,
                                        new ResultData().desc(e.getMessage()).toString());
                            }
                        }
                    });
        }

        @Override
        public void onLoginFail(int code, String desc) {
            // Code 0 is marked as a cancel in the ResultData and any other code as a plain
            // failure. onPayFail uses the same rule.
            Log.d(TAG, "failure login: " + code + desc);
            mCallback.onDHSDKResult(1, 1,
                    new ResultData().code(code).desc(desc).cancel(code == 0).toString());
        }

        @Override
        public void onPaySuccess() {
            // A success carries only the text "succeed", with no order data.
            Log.d(TAG, "success pay: " + mItem);
            mCallback.onDHSDKResult(2, 0, "succeed");
        }

        @Override
        public void onPayFail(int code, String desc) {
            Log.d(TAG, "failure pay: " + code + desc);
            mCallback.onDHSDKResult(2, 1,
                    new ResultData().code(code).desc(desc).cancel(code == 0).toString());
        }

        @Override
        public void onLogoutFinished(int code) {
            // Reported as a logout success (4, 0) whatever code HuoUnion passes.
            Log.d(TAG, "finally logout: " + code);
            mCallback.onDHSDKResult(4, 0,
                    "退出帐号");
        }

        @Override
        public void onExitGameResult(int code) {
            Log.d(TAG, "finally exit: " + code);
            // Code -1 shows the SDK's own exit dialog and reports nothing. Code 0 reports a
            // cancelled exit (3, 1) and code 1 a confirmed exit (3, 0). Any other code is ignored.
            switch (code) {
                default:
                    break;
                case -1:
                    //显示渠道默认退出框
                    HuoUnionHelper.getInstance().showDefaultExitUI();
                    break;
                case 0:
                    //取消退出游戏，继续游戏
                    mCallback.onDHSDKResult(3, 1, "exit close");
                    break;
                case 1:
                    //确定退出游戏，游戏自行处理
                    mCallback.onDHSDKResult(3, 0, "exit game");
                    break;
            }
        }

        @Override
        public void onInitResult(int code, String msg) {
            Log.d(TAG, "finally init: " + code + msg);
            // Only code 1 counts as success. For example, code 0 clears isInit and reports status
            // 1 with the code and message appended to the failure text.
            if (code == 1) {
                isInit = true;
                mCallback.onDHSDKResult(0, 0, "init ok");
            } else {
                isInit = false;
                mCallback.onDHSDKResult(0, 1, "初始化失败：" + code + msg);
            }
        }

        @Override
        public void submitRoleEventResult(int code, String msg) {
            // Role-event results are only logged; nothing reaches mCallback.
            Log.d(TAG, "finally report: " + code + msg);
        }
    };

    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        mActivity = activity;
        mCallback = callback;
        // A repeated init after success skips the SDK and answers "init ok" immediately. While
        // isInit is false, every call starts HuoUnion init again. The client key is masked in the
        // log.
        if (!isInit) {
            Bundle bundle = DHFramework.getInstance().getConf(mActivity).DATA;
            Log.d(TAG, "appId: " + bundle.get("HuoUnion_APPID")
                    + " clientId: " + bundle.get("HuoUnion_CLIENTID")
                    + " clientKey: " + (bundle.get("HuoUnion_CLIENTKEY") != null ? "***" : "null"));
            Log.d(TAG, "start init");
            HuoUnionHelper.getInstance().init(activity, mHuoCallback, true);
        } else {
            mCallback.onDHSDKResult(0, 0, "init ok");
        }
    }

    @Override
    public void login(final Activity activity, IDHSDKCallback callback) {
        mActivity = activity;
        mCallback = callback;
        Log.d(TAG, "start login");
        // This only starts the login; the outcome arrives through onLoginSuccess or onLoginFail.
        if (isInit) {
            HuoUnionUser.getInstance().login();
        } else {
            Log.d(TAG, "Not initialized");
            mCallback.onDHSDKResult(1, 1, "Not initialized");
        }
    }

    @Override
    public void pay(final Activity activity, final DHPlatformPayInfo orderInfo, IDHSDKCallback callback) {
        mActivity = activity;
        mCallback = callback;
        Log.d(TAG, "start pay");
        if (isInit) {
            mItem = orderInfo.getProId();//记录商品ID
            // If setGameUserInfo was never called, an empty DHPlatformGameUserInfo is stored and
            // attached, so the order still carries a user object.
            if (mGameUserInfo == null) {
                Log.d(TAG, "No call setGameUserInfo");
                mGameUserInfo = new DHPlatformGameUserInfo();
            }
            orderInfo.setGameUserInfo(mGameUserInfo);

            // The order is first created through the platform SDK config. A failure there reports
            // (2, 1) without the cancel flag. A success starts the HuoUnion payment, whose outcome
            // arrives through onPaySuccess or onPayFail.
            DHPlatform.getInstance().getSDKCfg()
                    .payDefault(activity, orderInfo, new PayCallback() {
                        @Override
                        public void onFailed(int code, String desc) {
                            Log.d(TAG, "failure pay: " + code + desc);
                            mCallback.onDHSDKResult(2, 1,
                                    new ResultData().code(code).desc(desc).toString());
                        }

                        @Override
                        public void onResult(DHPlatformOrderResult orderResult) {
                            // The platform order number becomes the CP order id, and the product
                            // id fills both the id and the description. The currency is fixed, and
                            // the price passes through DHTextUtils.priceFenToYuan.
                            Order order = new Order();
                            order.setCpOrderId(orderResult.getDh_order());//订单号
                            order.setCurrency("CNY");//货币
                            order.setIsStandard(2);
                            order.setProductId(orderResult.getProId());//商品ID
                            order.setProductCnt(orderResult.getProNum());//商品数量
                            order.setProductName(orderResult.getProName());//商品名称
                            order.setProductDesc(orderResult.getProId());//商品描述
                            order.setProductPrice(DHTextUtils.priceFenToYuan(orderResult.getPrice()));//商品单价
                            Log.d(TAG, "launch pay: " + order);
                            HuoUnionPay.getInstance().pay(order);
                        }
                    });
        } else {
            Log.d(TAG, "Not initialized");
            mCallback.onDHSDKResult(2, 1, "Not initialized");
        }
    }

    @Override
    public void logout(Activity activity, IDHSDKCallback callback) {
        mActivity = activity;
        mCallback = callback;
        Log.d(TAG, "logout");
        if (isInit) {
            // The logout outcome arrives through onLogoutFinished.
            HuoUnionUser.getInstance().logout();
        } else {
            Log.d(TAG, "Not initialized");
            mCallback.onDHSDKResult(4, 1, "Not initialized");
        }
    }

    @Override
    public void exit(Activity activity, IDHSDKCallback callback) {
        mActivity = activity;
        mCallback = callback;
        Log.d(TAG, "start exit");
        // Exit runs without an init check, and the decision comes back through onExitGameResult.
        HuoUnionHelper.getInstance().exitGame();
    }

    protected DHPlatformGameUserInfo mGameUserInfo;

    @Override
    public void setGameUserInfo(final Activity activity, String type, final DHPlatformGameUserInfo userInfo) {
        Log.d(TAG, type);
        // The user info is stored before the type check, so even an unrecognised type changes what
        // pay later attaches. Only the four known types go on to submitRoleEvent.
        mGameUserInfo = userInfo;
        String event;
        if (type.equals(DHPlatformGameUserInfo.CREATE_ROLE)) {
            event = "2";
        } else if (type.equals(DHPlatformGameUserInfo.LOGIN_GAME)) {
            event = "1";
        } else if (type.equals(DHPlatformGameUserInfo.LEVEL_UP)) {
            event = "3";
        } else if (type.equals(DHPlatformGameUserInfo.EXIT_GAME)) {
            event = "4";
        } else {
            return;
        }
        HuoUnionUserInfo info = new HuoUnionUserInfo();
        info.setEvent(event);
        // String concatenation turns the area id into text whatever its type, so 12 becomes "12".
        info.setServerId("" + userInfo.getAreaId());
        info.setServerName(userInfo.getAreaName());
        info.setRoleId(userInfo.getRoleId());
        info.setRoleName(userInfo.getRoleName());
        info.setRoleLevel(userInfo.getRoleLevel());
        info.setRoleVip(userInfo.getRoleVipLevel());
        HuoUnionUser.getInstance().submitRoleEvent(info);
    }

    @Override
    public void setDHSDKCallback(IDHSDKCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        HuoUnionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode,
                                           String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");
        HuoUnionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart(Activity activity) {
        Log.d(TAG, "onRestart");
        HuoUnionHelper.getInstance().onRestart();
    }

    @Override
    public void onResume(Activity activity) {
        Log.d(TAG, "onResume");
        // The float button is shown here on resume, hidden on pause, and also shown after each
        // successful login.
        HuoUnionHelper.getInstance().showFloatButton();
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        Log.d(TAG, "onNewIntent");
        HuoUnionHelper.getInstance().onNewIntent(intent);
    }

    @Override
    public void onPause(Activity activity) {
        Log.d(TAG, "onPause");
        HuoUnionHelper.getInstance().hideFloatButton();
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
        // Drops the Activity and callback references. isInit is kept, so a later init answers
        // "init ok" without initialising the SDK again.
        mActivity = null;
        mCallback = null;
    }

    @Override
    public String sdkVersion() {
        // This adapter's own version string, separate from VERSION in DHToolJSBase.
        return "1.0.8";
    }

}
