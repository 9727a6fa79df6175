/*
 * Shows a dialog that collects six identity fields, namely name, ID card, birth date, address, job
 * and phone, and posts them with the current login's account id and token to the login host's
 * account endpoint. onCreateView inflates and styles the dialog, then initview binds the views and
 * the click handlers. Tapping the birth field opens a DatePickerDialog, and onDateSet writes the
 * chosen date back into that field. The second button checks every field with checkEditText and
 * then calls post, which builds the request with getCommonParamsMap and getUrl and passes each
 * outcome to the MessageListener. That listener must be set with setMessageListener before the
 * user submits.
 */
package com.dh.platform.channel.tools.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.icu.util.Calendar;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.channel.tools.MessageListener;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.utils.DHPlatformHelper;
import com.dh.platform.widget.splash.BaseDialogFragment;
import com.dh.server.DHUrl;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VNIdcardDialog extends BaseDialogFragment implements DatePickerDialog.OnDateSetListener, View.OnClickListener {
    /**
     * Each field is bound in initview, so it is null until onCreateView has run; its trimmed text
     * becomes one request parameter.
     */
    private EditText dh_et_name, dh_et_card, dh_et_birth, dh_et_address, dh_et_job,
            dh_et_number;
    private Button dh_dialog_btn_1, dh_dialog_btn_2;

    /**
     * Receives every result; the cancel button checks it for null, but the submit path calls it
     * directly, so it has to be set before the dialog is submitted.
     */
    private MessageListener messageListener;

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }


    public VNIdcardDialog() {
    }

    /**
     * Puts the message into the fragment arguments under "content", so the framework can hand it
     * back if it recreates the fragment.
     */
    public static VNIdcardDialog newInstance(String message) {
        Bundle args = new Bundle();
        args.putString("content", message);
        VNIdcardDialog fragment = new VNIdcardDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null after reporting onFail(0, …) when the stored last-login JSON does not parse to
     * a login result, and callers must stop on null. ConcurrentHashMap rejects null values, so a
     * null app id, account id or token throws NullPointerException at its put.
     */
    private ConcurrentHashMap<String, String> getCommonParamsMap() {
        ConcurrentHashMap<String, String> mParamsMap;
        String strJson = DHPlatformHelper.getLastLoginInfo(mActivity);
        DHPlatformLoginResult loginResult = DHJsonUtils.fromJson(strJson, DHPlatformLoginResult.class);
        if (loginResult == null) {
            Log.e("请先登录帐号");
            messageListener.onFail(0, "请先登录帐号");
            return null;
        }
        mParamsMap = new ConcurrentHashMap<>();
        mParamsMap.put("appid", CacheManager.getString("dh_appId"));
        mParamsMap.put("userid", loginResult.accountid);
        mParamsMap.put("token", loginResult.token);
        mParamsMap.put("address", dh_et_address.getText().toString().trim());
        mParamsMap.put("birthday", dh_et_birth.getText().toString().trim());
        mParamsMap.put("idcard", dh_et_card.getText().toString().trim());
        mParamsMap.put("job", dh_et_job.getText().toString().trim());
        mParamsMap.put("phone", dh_et_number.getText().toString().trim());
        mParamsMap.put("realname", dh_et_name.getText().toString().trim());
        return mParamsMap;
    }

    private String getUrl() {
        String loginHost = DHUrl.queryUrl(mActivity, "loginHost", null);
        String url = loginHost + "/Wbsrv/AjaxAccount.ashx";
        Log.d(url);
        return url;
    }

    /**
     * Views are found by resource name through DHResourceUtils rather than by generated ids; both
     * buttons send their clicks to this fragment's onClick.
     */
    private void initview(View view) {
        dh_dialog_btn_1 = view.findViewById(DHResourceUtils.getId("dh_dialog_btn_1", mActivity));
        dh_dialog_btn_2 = view.findViewById(DHResourceUtils.getId("dh_dialog_btn_2", mActivity));
        dh_dialog_btn_1.setBackgroundResource(DHResourceUtils.getDrawable("dh_dialog_btn_fail", mActivity));
        dh_dialog_btn_2.setBackgroundResource(DHResourceUtils.getDrawable("dh_dialog_btn_nor", mActivity));
        dh_dialog_btn_1.setOnClickListener(this);
        dh_dialog_btn_2.setOnClickListener(this);
        dh_et_name = view.findViewById(DHResourceUtils.getId("dh_et_name", mActivity));
        dh_et_card = view.findViewById(DHResourceUtils.getId("dh_et_card", mActivity));
        dh_et_number = view.findViewById(DHResourceUtils.getId("dh_et_number", mActivity));
        dh_et_birth = view.findViewById(DHResourceUtils.getId("dh_et_birth", mActivity));
        dh_et_address = view.findViewById(DHResourceUtils.getId("dh_et_address", mActivity));
        dh_et_job = view.findViewById(DHResourceUtils.getId("dh_et_job", mActivity));
        // The picker opens on today's date, and since this fragment is its listener, the chosen
        // date arrives in onDateSet; android.icu.util.Calendar needs API level 24 or higher.
        dh_et_birth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                new DatePickerDialog(mActivity,
                        android.R.style.Theme_DeviceDefault_Light_Dialog_Alert,
                        VNIdcardDialog.this,
                        c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * The parameter hides the field of the same name, so the callbacks below report to the
     * listener passed in here.
     */
    private void post(final MessageListener messageListener) {

        String url = getUrl();
        DHPlatformGameUserInfo userInfo = DHJsonUtils.fromJson(CacheManager.getString("gameUserInfo"), DHPlatformGameUserInfo.class);

        if (userInfo == null) {
            Log.e("gameUserInfo不能为空");
            userInfo = new DHPlatformGameUserInfo();
        }

        // On null, getCommonParamsMap has already called onFail, so returning here avoids a second
        // report.
        ConcurrentHashMap<String, String> mParamsMap = getCommonParamsMap();
        // not logged in: the failure has already been reported
        if (mParamsMap == null) {
            return;
        }
        mParamsMap.put("action", "realnameoauth");
        // Builds language-country from the default locale, for example vi and VN give "vi-VN"; an
        // empty country gives "vi-".
        mParamsMap.put("language", new StringBuilder()
                .append(Locale.getDefault().getLanguage())
                .append("-")
                .append(Locale.getDefault().getCountry()).toString());

        // A transport failure ends in onFail(0, …), but a server-side rejection still ends in
        // onSuccess with code -1, so listeners must check the code as well as the callback.
        DHHttpUtils.post(mActivity, url, mParamsMap, new DHHttpCallBack<String>(mActivity, true) {

            @Override
            public void onFailure(Throwable why, int errorNo, String strMsg) {
                super.onFailure(why, errorNo, strMsg);
                messageListener.onFail(0, "请求异常");
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // optInt yields 0 when "result" is missing, so a reply without it takes the -1
                    // branch and passes on "resultInfo".
                    int result = jsonObject.optInt("result");
                    if (result == 1) {
                        messageListener.onSuccess(1, jsonObject.optString("data"));
                    } else {
                        messageListener.onSuccess(-1, jsonObject.optString("resultInfo"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    messageListener.onFail(0, "解析异常");
                }

            }
        });
    }

    /**
     * 用来判断EditText是否为空，不为空返回true，为空则在该EditText下面显示提示信息，并且返回false
     */
    public boolean checkEditText(Context context, EditText editText) {
        boolean ret = false;
        // Text is trimmed first, so a field holding only spaces counts as empty and gets the error
        // message.
        if (DHTextUtils.isEmpty(editText.getText().toString().trim())) {
            editText.setError(DHResourceUtils.getString("dh_err_input_empty", context));
        } else {
            ret = true;
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are looked up by name on every click and compared one by one instead of in a switch
        // on constants.
        if (id == DHResourceUtils.getId("dh_dialog_btn_1", mActivity)) {
            dismissDialog();
            if (messageListener != null) {
                messageListener.onFail(0, "Hủy việc đệ trình");
            }
        } else if (id == DHResourceUtils.getId("dh_dialog_btn_2", mActivity)) {

            // && stops at the first empty field, so only that field shows an error; the order is
            // name, birth, card, address, job, then phone.
            if (checkEditText(mActivity, dh_et_name)
                    && checkEditText(mActivity, dh_et_birth)
                    && checkEditText(mActivity, dh_et_card)
                    && checkEditText(mActivity, dh_et_address)
                    && checkEditText(mActivity, dh_et_job)
                    && checkEditText(mActivity, dh_et_number)) {
                post(messageListener);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle mArgs = getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Clears the window background, centres the dialog and sets the dim to 0.3; the attributes
        // are written back unchanged.
        View inflate = inflater.inflate(DHResourceUtils.getLayout("dh_vn_idcard_dialog", mActivity), container, false); //查找实例化
        Window win = getDialog().getWindow();
        if (win != null) {
            win.setBackgroundDrawableResource(android.R.color.transparent);
            win.setGravity(Gravity.CENTER);

            WindowManager.LayoutParams params = win.getAttributes(); // 获得窗口属性
            win.setAttributes(params);
            win.setDimAmount(0.3f);
        }
        // An outside tap does not close the dialog, so it is closed through its buttons or
        // dismissDialog.
        getDialog().setCanceledOnTouchOutside(false);
        initview(inflate);
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months are zero-based
        dh_et_birth.setText(new StringBuilder()
                .append(year)
                .append("-")
                .append(month + 1)
                .append("-")
                .append(dayOfMonth)

                .toString());
    }
}
