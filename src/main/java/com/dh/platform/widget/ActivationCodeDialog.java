/*
 * Shows a dialog that cannot be cancelled by touch or back key, takes an activation code for one
 * account id, posts it to the login server and reports the result through DialogCallBack. The
 * newInstance factories put the account id in the arguments bundle, and onCreate copies it into
 * uid. onCreateView inflates the layout, sets up the window and calls initview, which wires the
 * close button, the keyboard Done action and the activate button. The activate button sends the
 * trimmed code through activateaccount. A response whose resultCode is 10000 fires onSuccess and
 * then dismisses the dialog; any other code shows resultInfo in a toast and leaves the dialog open
 * for another try.
 */
package com.dh.platform.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHAPPUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.entities.LoginReturn;
import com.dh.platform.utils.AnalysisUtils;
import com.dh.server.DHUrl;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激活码输入界面
 */
public class ActivationCodeDialog extends DHBaseDialogFragment {

    /**
     * 回调接口
     */
    private DialogCallBack dialogCallBack;

    /**
     * The host learns the outcome only through this interface. onFail fires only from the close
     * button; server-side rejections, network errors and bad JSON never reach it, and the dialog
     * stays open after them.
     */
    public interface DialogCallBack {
        /**
         * 激活成功回调
         */
        void onSuccess();

        /**
         * 激活失败回调
         */
        void onFail();
    }

    /**
     * 账号ID
     */
    private String uid = "";
    /**
     * Hides the base class's tag field within this class. Both hold the same text here, because
     * the base takes the runtime simple class name.
     */
    private String tag = "ActivationCodeDialog";

    /**
     * Callers use the newInstance factories, which pass the account id through the arguments
     * bundle; the framework re-creates the dialog through this constructor and those arguments.
     */
    public ActivationCodeDialog() {
    }

    //激活按钮
    private Button dhsdk_btn_activation;
    //激活码输入框
    private EditText dhsdk_edittext_activation;
    /**
     * Runs from onCreateView after inflation. It finds views by resource name through mActivity,
     * which the base class sets in onAttach.
     */
    private void initview(View view) {
        Log.d(tag + " initview");
        //关闭按钮：关闭界面并回调激活失败
        view.findViewById(DHResourceUtils.getId("dh_iv_close",mActivity)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and reports failure afterwards. A callback that reopens the
                // dialog therefore runs after this instance is already closing.
                dismiss();
                DHLogger.d("600300::SDK_CLIENT_ACTIVATE_FAILED", "401", DHLogJson.Json().log("activate failed , cancel").toJson());

                if (dialogCallBack != null){
                    dialogCallBack.onFail();
                }
            }
        });

        dhsdk_edittext_activation = view.findViewById(DHResourceUtils.getId("dh_edittext_activation", mActivity));
        dhsdk_edittext_activation.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed, and it just hides the keyboard without
                // submitting. Other IME actions return false, so the EditText keeps its default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.d("按下完成");
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(dhsdk_edittext_activation.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        dhsdk_btn_activation = view.findViewById(DHResourceUtils.getId("dh_btn_activation", mActivity));
        dhsdk_btn_activation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a code made only of spaces counts as empty and never reaches the
                // server.
                String activatecode = dhsdk_edittext_activation.getText().toString().trim();
                if (TextUtils.isEmpty(activatecode)) {
                    DHUIHelper.ShowToast(mActivity, DHResourceUtils.getString("dh_activation_code_alert", mActivity));
                    return;
                }

                AnalysisUtils.getInstance("pg_activation", "btn_activation", "").trackButton(mActivity);
                //开始激活
                activateaccount(mActivity, uid, activatecode, new DHHttpCallBack<String>(mActivity) {
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        // A network failure is only logged; no callback fires and the dialog stays
                        // open.
                        DHLogger.d("600300::SDK_CLIENT_ACTIVATE_FAILED", "401", DHLogJson.Json().log("activate failed , 网络异常" + errorNo).toJson());;
                    }
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);

                        try {
                            JSONObject jobj = new JSONObject(content);
                            int resultCode = jobj.optInt("resultCode");
                            String resultInfo = jobj.optString("resultInfo");
                            // 10000 is the only success code. If resultCode is missing, optInt
                            // returns 0, so the failure branch runs and toasts resultInfo, which
                            // optString returns as an empty string when that key is absent.
                            if (resultCode == 10000) {
                                //激活成功
                                if (DHAPPUtils.isChina(mActivity)) {
                                    DHUIHelper.ShowToast(mActivity, "激活成功");
                                }
                                DHLogger.d("600200::SDK_CLIENT_ACTIVATE_SUCCESS", "401", DHLogJson.Json().log("activate success").toJson());;

                                if (dialogCallBack != null){
                                    dialogCallBack.onSuccess();
                                }
                                // Dismisses only after the callback has run, so onSuccess still
                                // sees the dialog attached.
                                dismiss();

                            } else {
                                //激活失败,提示返回的错误信息
                                DHUIHelper.ShowToast(mActivity, resultInfo);
                                DHLogger.d("600300::SDK_CLIENT_ACTIVATE_FAILED", "401", DHLogJson.Json().log(resultInfo).toJson());

                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON is logged without a toast or callback,
                            // leaving the user on the dialog.
                            e.printStackTrace();
                            DHLogger.d("600300::SDK_CLIENT_ACTIVATE_FAILED", "401", DHLogJson.Json().log("activate failed , json异常").toJson());
                        }
                    }
                });
            }
        });

    }

    /**
     * Takes the id straight from the login result; onCreate reads it back under the "accountid"
     * key.
     */
    public static ActivationCodeDialog newInstance(LoginReturn loginReturn) {
        Bundle args = new Bundle();
        args.putString("accountid", loginReturn.getAccountid());

        ActivationCodeDialog fragment = new ActivationCodeDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Expects a JSON object text such as {"accountid":"123"}, which yields "123". If parsing fails
     * or the key is missing, the exception is swallowed and no id is stored, so onCreate leaves
     * uid as "".
     */
    public static ActivationCodeDialog newInstance(String accountid) {
        Bundle args = new Bundle();
        try {
            JSONObject json = new JSONObject(accountid);
            args.putString("accountid", json.getString("accountid"));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        ActivationCodeDialog fragment = new ActivationCodeDialog();
        fragment.setArguments(args);
        return fragment;
    }


    //激活账号
    public void activateaccount(Context context, String accountid, String activatecode, DHHttpCallBack<?> callBack) {
        // The endpoint is the login base URL from DHUrl plus a fixed path. The code goes in the
        // "seq" field, and the app id is read from the framework config as an int and sent as its
        // decimal text.
        String url = DHUrl.queryUrl(context, "login", null) + "/Native/AjaxQuickLoginSDK.ashx";
        ConcurrentHashMap<String, String> paramMap = new ConcurrentHashMap<>();
        paramMap.put("action","activateaccount");
        paramMap.put("appid", DHFramework.getInstance().getConf(context).DATA.getInt("dh_appId")+"");
        paramMap.put("accountid",accountid);
        paramMap.put("seq",activatecode);
        DHHttpUtils.post(context,url, paramMap, callBack);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag + " onCreate");

        // With no bundle or no key, uid stays "" and is still sent with the request.
        Bundle bundle = getArguments();
        if (bundle != null) {
            uid = bundle.getString("accountid", "");
            Log.d(tag + " arguments: accountid=" + uid);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(tag + " onCreateView");
        View contentview = inflater.inflate(DHResourceUtils.getLayout("dh_dialog_activation_code", mActivity), container, false);

        // Touching outside and pressing back are both ignored, so only the close button or a
        // successful activation ends the dialog.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        // Returns true for every key, so every key event that reaches the dialog is consumed here.
        // Delete on key-up drops the last character whatever the cursor position and moves the
        // cursor to the end: "AB12" becomes "AB1" with the cursor at 3.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
                        String trim = dhsdk_edittext_activation.getText().toString();
                        int length = trim.length();
                        if (length > 0) {
                            String s = trim.substring(0, length - 1);
                            dhsdk_edittext_activation.setText(s);
                            dhsdk_edittext_activation.setSelection(s.length());
                        }
                }
                return true;
            }
        });

            Window window = getDialog().getWindow();
            if (window != null) {
                Log.d("设置ActivationCodeDialog 背景为透明");
                // A transparent window background lets the layout's own shape show.
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setGravity(Gravity.CENTER);

                WindowManager.LayoutParams params = window.getAttributes();
                params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
                // Asks for the soft keyboard to be shown whenever this window takes focus.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                window.setAttributes(params);
                window.setDimAmount(0.2f);
            }else {
                Log.e("设置ActivationCodeDialog window is null");
            }

        initview(contentview);

        // Page tracking and the 600100 log run on every view creation, so they repeat if the view
        // is rebuilt.
        AnalysisUtils.getInstance("pg_activation", "").trackPage(mActivity);

        DHLogger.d("600100::SDK_CLIENT_ACTIVATION", "401", DHLogJson.Json().log("activation").toJson());;

        return contentview;
    }

    @Override
    public void onStart() {
        Log.d(tag + " onStart");
        // The base onStart centres and sizes the window after this log line.
        super.onStart();
    }

    /**
     * Replaces any earlier callback; passing null turns notifications off, while toasts and logs
     * still happen.
     */
    public void setDialogCallBack(DialogCallBack dialogCallBack) {
        this.dialogCallBack = dialogCallBack;
    }
}
