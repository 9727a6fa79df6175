/*
 * Abstract base for SDK dialogs that report results to an IDHSDKCallback together with a request
 * code, using resultCode 0 for success and 1 for failure. Subclasses build their view through the
 * layout-name overloads of onCreateView. With a header, the back button cancels, which makes
 * onCancel send a user-cancel JSON, and the close button sends the force-close text and dismisses.
 * showDialog adds the fragment under a tag and replaces any earlier one. hideDialog and
 * reShowDialog toggle visibility, and onResume re-applies a hidden state. The SDK language is
 * applied on attach, on resume and on configuration change, and onDismiss clears the views, the
 * host reference, the request code and the hidden flag.
 */
package com.dh.platform.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.entities.SDKCallbackBean;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DHPlatformBaseDialog extends DialogFragment {

    /**
     * -1 marks no particular request. setDHSDKCallback(callback) uses it, and onDismiss resets to
     * it.
     */
    protected int mRequestCode = -1;
    protected Context mCtx;
    protected IDHSDKCallback mCallback;

    private final static String FORCE_CLOSE = "force close";
    private final static String USER_CANCEL = "user cancel";

    protected ImageButton mBackBtn;
    protected ImageView mLogo;
    protected ImageButton mCloseBtn;

    private WeakReference<Activity> mShowActivity;



    protected boolean isHidden = false;

    /**
     * When the result equals the force-close text, it is wrapped as an SDKCallbackBean with
     * isCancel "true" and serialized with Gson. The wrapped result is reported as a failure, the
     * dialog is dismissed and the method returns true. Any other text reshows the dialog and
     * returns false.
     */
    protected boolean isForceClose(String jsonResult) {
        if (FORCE_CLOSE.equals(jsonResult)) {
            Log.v(FORCE_CLOSE);
            SDKCallbackBean scb = new SDKCallbackBean();
            scb.setIsCancel("true");
            scb.setErrMsg(FORCE_CLOSE);
            jsonResult = new Gson().toJson(scb);

            callbackFail(mRequestCode, jsonResult);
            dismissDialog();
            return true;
        } else {
            reShowDialog();
            return false;
        }
    }

    public DHPlatformBaseDialog() {
        Log.v("new DHDialog");
    }

    @Override
    public void onAttach(Activity context) {
        // Sets the SDK language on the activity before the fragment attaches.
        DHUIHelper.setLanguage(context);
        super.onAttach(context);
        mCtx = context;
        Log.v("onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v("onCreate");
        super.onCreate(savedInstanceState);

        // Retained so mCallback, mRequestCode and mShowActivity survive activity re-creation.
        setRetainInstance(true);

        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Dialog);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             String layoutName) {
        return onCreateView(inflater, container, true, layoutName);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                boolean isHead, String layoutName) {
        Log.v("onCreateView");
        View contentView;
        // An empty layout name returns a null view, and the window background is left unchanged.
        if (!DHTextUtils.isEmpty(layoutName)) {
            contentView = inflater.inflate(DHResourceUtils.getLayout(layoutName, mCtx), container, false);
            // With isHead false, the header views stay null, and showHideHead leaves them alone.
            if (isHead) {
                initView(contentView);
            }

            Window window = getDialog().getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        } else {
            contentView = null;
        }
        return contentView;
    }

    private void initView(View contentView) {
        mLogo = (ImageView) DHUIHelper.findViewById(contentView, "dh_logo", mCtx);

        mBackBtn = (ImageButton) DHUIHelper.findViewById(contentView, "dh_back", mCtx);
        // The layout must contain dh_back and dh_close, because their listeners are set without a
        // null check.
        mBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling goes through onCancel, which reports a user cancel to the callback.
                cancelDialog();
            }
        });
        mCloseBtn = (ImageButton) DHUIHelper.findViewById(contentView, "dh_close", mCtx);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the bare force-close text, not the JSON form that isForceClose builds.
                callbackFail(mRequestCode, FORCE_CLOSE);
                dismissDialog();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v("onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v("onDestroyView");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v("onStart");
    }

    @Override
    @SuppressLint("NewApi")
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.v("onViewStateRestored");

        // If the weakly held host is gone by the time view state is restored, the dialog closes
        // itself.
        if (getShowActivity() == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        DHUIHelper.setLanguage(mCtx);
        super.onResume();
        Log.v("onResume");
        // Re-hides the dialog after resume if it was hidden before, because resuming brings the
        // window back.
        if (isHidden) {
            hideDialog();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.v("onSaveInstance");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.v("onDetach");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.v("onDismiss");

        // mCallback is not cleared here, so a result reported after dismissal still reaches it
        // with request code -1.
        mCtx = null;
        mLogo = null;
        mBackBtn = null;
        mCloseBtn = null;

        if (mShowActivity != null) {
            mShowActivity.clear();
        }
        mShowActivity = null;
        mRequestCode = -1;
        isHidden = false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.v("onCreateDialog");
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touching outside does nothing, but the back key still cancels and reaches onCancel.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Every cancel, whether from the back button or the back key, is reported as a failure
        // with isCancel "true" and the user-cancel message.
        super.onCancel(dialog);
        Log.v("onCancel");
        SDKCallbackBean scb = new SDKCallbackBean();
        scb.setIsCancel("true");
        scb.setErrMsg(USER_CANCEL);
        String json = new Gson().toJson(scb);
        callbackFail(mRequestCode, json);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v("onPause");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DHUIHelper.setLanguage(mCtx);
    }

    protected void callbackSDKResult(int requestCode, int resultCode,
                                     String resultData, String channelType) {
        if (mCallback != null) {
            Log.d("DHPlatformBaseDialog callbackSDKResult:{requestCode:"
                    + requestCode + ",resultCode:" + resultCode
                    + ",resultData:" + resultData + ",channelType:" + channelType);
            // Adds channelType to a JSON result: {"uid":"1"} with channel "x" becomes
            // {"uid":"1","channelType":"x"}. Text that is not JSON becomes
            // {"channelType":"x","errMsg":"timeout"} only when resultCode is 1; otherwise it
            // passes through unchanged. Nothing is sent when mCallback is null.
            String result = resultData;
            try {
                JSONObject object = new JSONObject(result);
                object.put("channelType", channelType);
                result = object.toString();
            } catch (Exception e) {
                Log.e("DHPlatformBaseDialog callbackLoginResult exception:"+e.toString());

                // 结果不是JSON且为失败时，将其包装为错误信息
                if (resultCode == 1) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("channelType", channelType);
                        object.put("errMsg", result);
                    } catch (JSONException e1) {
                        Log.e("DHPlatformBaseDialog callbackLoginResult exception:"+e.toString());
                    }
                    result = object.toString();
                }
            }
            mCallback.onDHSDKResult(requestCode, resultCode, result);
        }
    }

    /**
     * 设置标题栏各按钮的可见性
     *
     * @param backVis  返回按钮可见性
     * @param closeVis 关闭按钮可见性
     * @param logoVis  Logo可见性
     */
    protected void showHideHead(int backVis, int closeVis, int logoVis) {
        // Each header view is touched only when present, so a dialog built without a header can
        // call this safely.
        if (mBackBtn != null) {
            mBackBtn.setVisibility(backVis);
        }
        if (mCloseBtn != null) {
            mCloseBtn.setVisibility(closeVis);
        }
        if (mLogo != null) {
            mLogo.setVisibility(logoVis);
        }
    }

    protected void showHead() {
        showHideHead(View.VISIBLE, View.VISIBLE, View.VISIBLE);
    }

    protected void hideHead() {
        showHideHead(View.GONE, View.GONE, View.GONE);
    }

    /**
     * Uses request code -1.
     */
    public void setDHSDKCallback(IDHSDKCallback callback) {
        setDHSDKCallback(-1, callback);
    }

    public void setDHSDKCallback(int requestCode, IDHSDKCallback callback) {
        mCallback = callback;
        mRequestCode = requestCode;
    }

    /**
     * Failure always carries resultCode 1, and callbackOk always carries 0; both do nothing
     * without a callback.
     */
    protected void callbackFail(int requestCode, String errMsg) {
        Log.d("callbackFail, request:" + requestCode + ", result:" + errMsg);
        if (mCallback != null) {
            mCallback.onDHSDKResult(requestCode, 1, errMsg);
        }
    }

    protected void callbackOk(int requestCode, String jsonResult) {
        if (mCallback != null) {
            mCallback.onDHSDKResult(requestCode, 0, jsonResult);
        }
    }

    public void showDialog(Activity context, String tag) {
        mShowActivity = new WeakReference<Activity>(context);
        Activity host = getShowActivity();
        if (host != null) {
            FragmentManager fm = host.getFragmentManager();

            // Same replacement rule as in DHBaseDialogFragment: the old fragment is removed and
            // this one added in one transaction.
            final Fragment fragment = fm.findFragmentByTag(tag);
            final FragmentTransaction ft = fm.beginTransaction();
            if (fragment != null) {
                Log.d("aleady add:" + fragment + " remove");
                ft.remove(fragment);
            }

            Log.v("showDialog");

            ft.add(this, tag);

            ft.commitAllowingStateLoss();


        } else {
            Log.v("not attach to Activity");
        }
    }

    /**
     * Hides the dialog without dismissing it, and only while it is showing and the host activity
     * is still held. isHidden makes onResume hide it again.
     */
    public void hideDialog() {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.isShowing()) {
            Activity host = getShowActivity();
            if (host != null) {
                dialog.hide();
                isHidden = true;
                Log.v("hideDialog");
            }
        }
    }

    /**
     * Shows the dialog again and clears isHidden, under the same showing and host checks as
     * hideDialog.
     */
    public void reShowDialog() {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.isShowing()) {
            Activity host = getShowActivity();
            if (host != null) {
                dialog.show();
                isHidden = false;
                Log.v("reShowDialog");
            }
        }
    }

    /**
     * A request made while the dialog is not showing is logged and dropped, not deferred as it is
     * in DHBaseDialogFragment.
     */
    public void dismissDialog() {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.isShowing()) {
            Log.v("dismissDialog");
            dismissAllowingStateLoss();
        }else{
            Log.e("dismissDialog fail");
        }
    }

    /**
     * Cancelling triggers onCancel, which reports the user-cancel failure; nothing happens if the
     * dialog is not showing.
     */
    public void cancelDialog() {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.isShowing()) {
            Log.v("cancelDialog");
            dialog.cancel();
        }
    }

    public Activity getShowActivity() {
        Activity host = mShowActivity == null ? null : mShowActivity.get();
        Log.v("host: " + (host == null ? null : host.getLocalClassName()));
        return host;
    }

    /**
     * Dialog控制器
     */
    public interface DialogController {
        void dismiss();

        void cancel();
    }
}
