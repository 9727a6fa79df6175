package com.huosdk.huounion.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.huosdk.huounion.sdk.plugin.IHuoUnionSDKCallback;

/**
 * Stand-in for the HuoUnion channel SDK (a vendor SDK, not on a public registry): init answers
 * at once; exit leaves the choice to the channel's default exit dialog; there is no float button.
 */
public class HuoUnionHelper {
    private static final HuoUnionHelper INSTANCE = new HuoUnionHelper();
    private Activity activity;
    private IHuoUnionSDKCallback callback;

    public static HuoUnionHelper getInstance() {
        return INSTANCE;
    }

    /** Answers at once; the third argument changes nothing in the stand-in. */
    public void init(Activity activity, IHuoUnionSDKCallback callback, boolean option) {
        this.activity = activity;
        this.callback = callback;
        callback.onInitResult(1, "init ok");
    }

    /** The activity and listener that init was given, for the SDK's sign-in and billing. */
    public Activity activity() {
        return activity;
    }

    public IHuoUnionSDKCallback callback() {
        return callback;
    }

    /** The stand-in has no exit page of its own: -1 asks for the default one. */
    public void exitGame() {
        callback.onExitGameResult(-1);
    }

    public void showDefaultExitUI() {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setNegativeButton("取消", (dialog, which) -> callback.onExitGameResult(0))
                .setPositiveButton("退出", (dialog, which) -> callback.onExitGameResult(1))
                .show();
    }

    public void showFloatButton() {
    }

    public void hideFloatButton() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onRestart() {
    }

    public void onNewIntent(Intent intent) {
    }
}
