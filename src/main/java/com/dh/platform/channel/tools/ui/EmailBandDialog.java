/*
 * Binds an email address to the last logged-in account through the account server. postEmail can
 * be called directly after setActivity, or is reached from the dialog's confirm button once
 * onCreateView has wired the views. Both paths read the saved login, post a "bindemail" request to
 * the login host, and turn the reply into MessageListener calls. The cancel button dismisses the
 * dialog and reports onFail(0, "cancel"). mActivity, held by the base dialog, must be set before
 * any resource lookup or post.
 */
package com.dh.platform.channel.tools.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.channel.tools.MessageListener;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.utils.DHPlatformHelper;
import com.dh.platform.widget.splash.BaseDialogFragment;
import com.dh.server.DHUrl;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds an email address to the logged-in account (action "bindemail" on the account server),
 * either at once (postEmail) or after the player types it in this dialog. Success is
 * onSuccess(1, data); a refusal is onSuccess(-1, resultInfo); a failed request is onFail.
 */
public class EmailBandDialog extends BaseDialogFragment implements View.OnClickListener {
    private EditText dh_et_email;
    /**
     * Listener for the dialog's own buttons. It must be set before a button is pressed, because
     * onClick calls it without checking for null. postEmail takes its own listener, so a direct
     * call does not use this one.
     */
    private MessageListener messageListener;

    public EmailBandDialog() {
    }

    public static EmailBandDialog newInstance(String message) {
        Bundle args = new Bundle();
        args.putString("content", message);
        EmailBandDialog fragment = new EmailBandDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /** The activity to post from when the dialog is not shown. */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public void postEmail(String email, String nickname, final MessageListener listener) {
        // The saved login is parsed into a result object; when none comes back, the player is
        // asked to log in and no request is sent.
        DHPlatformLoginResult login = DHJsonUtils.fromJson(DHPlatformHelper.getLastLoginInfo(mActivity), DHPlatformLoginResult.class);
        if (login == null) {
            listener.onFail(0, "请先登录帐号");
            return;
        }
        // The request carries the cached app id, the account id and token of that login, and the
        // email and nickname as given; the dialog path sends an empty nickname. ConcurrentHashMap
        // rejects null values, so each of these values must be non-null.
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        params.put("action", "bindemail");
        params.put("appid", CacheManager.getString("dh_appId"));
        params.put("userid", login.accountid);
        params.put("token", login.token);
        params.put("email", email);
        params.put("nickname", nickname);
        // The endpoint is the "loginHost" address from DHUrl followed by
        // "/Wbsrv/AjaxAccount.ashx".
        String url = DHUrl.queryUrl(mActivity, "loginHost", null) + "/Wbsrv/AjaxAccount.ashx";
        DHHttpUtils.post(mActivity, url, params, new DHHttpCallBack<String>(mActivity, true) {
            @Override
            public void onFailure(Throwable why, int errorNo, String strMsg) {
                super.onFailure(why, errorNo, strMsg);
                listener.onFail(0, "请求异常");
            }

            @Override
            public void onSuccess(String data) {
                // The base callback's handling runs first, before the listener hears the result.
                super.onSuccess(data);
                try {
                    JSONObject json = new JSONObject(data);
                    // Example: {"result":1,"data":"x"} gives onSuccess(1, "x"). Any other result
                    // value, including a missing key (optInt returns 0), gives onSuccess(-1,
                    // resultInfo), so a refusal arrives on onSuccess, not onFail.
                    if (json.optInt("result") == 1) {
                        listener.onSuccess(1, json.optString("data"));
                    } else {
                        listener.onSuccess(-1, json.optString("resultInfo"));
                    }
                } catch (JSONException e) {
                    // Only a body that is not JSON object text ends here.
                    listener.onFail(0, "解析异常");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Button 1 cancels; any other click, which can only be button 2, is treated as confirm.
        if (v.getId() == DHResourceUtils.getId("dh_dialog_btn_1", mActivity)) {
            dismissDialog();
            messageListener.onFail(0, "cancel");
        } else if (DHTextUtils.isEmpty(dh_et_email.getText().toString().trim())) {
            dh_et_email.setError(DHResourceUtils.getString("dh_err_input_empty", mActivity));
        } else {
            // The dialog is not dismissed here; it stays shown while the request runs, and the
            // listener decides what happens next.
            postEmail(dh_et_email.getText().toString().trim(), "", messageListener);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(DHResourceUtils.getLayout("dh_dialog_email", mActivity), container, false);
        // The transparent window background lets the layout draw its own background, and a tap
        // outside the dialog does not close it, so only the buttons do.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        getDialog().setCanceledOnTouchOutside(false);
        // Views are found by resource name at runtime. Both buttons share this dialog as their
        // listener, and onClick tells them apart by id.
        dh_et_email = view.findViewById(DHResourceUtils.getId("dh_et_email", mActivity));
        view.findViewById(DHResourceUtils.getId("dh_dialog_btn_1", mActivity)).setOnClickListener(this);
        view.findViewById(DHResourceUtils.getId("dh_dialog_btn_2", mActivity)).setOnClickListener(this);
        Log.d("EmailBandDialog shown");
        return view;
    }
}
