package com.huosdk.huounion.sdk.plugin;

import com.huosdk.huounion.sdk.domain.pojo.UserToken;

/**
 * Stand-in for the HuoUnion channel SDK (a vendor SDK, not on a public registry): the game's
 * listener for the SDK's answers.
 */
public interface IHuoUnionSDKCallback {
    void onInitResult(int code, String msg);

    void onLoginSuccess(UserToken userToken);

    void onLoginFail(int code, String desc);

    void onPaySuccess();

    void onPayFail(int code, String desc);

    void onLogoutFinished(int code);

    void onExitGameResult(int code);

    void submitRoleEventResult(int code, String msg);
}
