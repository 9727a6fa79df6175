/*
 * Base DialogFragment that adds itself to a host activity under a tag and gives its window a
 * fixed, centred size on every start. showDialog keeps the host in a weak reference and replaces
 * any fragment already added under the same tag. dismissDialog and cancelDialog act only while the
 * dialog is showing; otherwise they set errClose, and the next onStart cancels the dialog.
 * onDismiss clears the host reference and the flag. The instance is retained across activity
 * re-creation.
 */
package com.dh.platform.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dh.framework.DHFramework;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.ScreenUtil;

import java.lang.ref.WeakReference;

/**
 * 统一添加与显示Dialog的容器
 */
public class DHBaseDialogFragment extends DialogFragment {
    /**
     * Holds the runtime subclass's simple name, which the log calls use.
     */
    public final String tag = getClass().getSimpleName();

    /**
     * Set in onAttach; onStart reads the config and screen scale through it, so the fragment must
     * be attached before it starts.
     */
    protected Activity mActivity;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;

    }

    //使用该字段记录Dialog开启时Activity
    private WeakReference<Activity> mShowActivity;

    /**
     * Records a close request made while the dialog was not showing, so the request is applied at
     * the next onStart.
     */
    private boolean errClose = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(tag, "----> onCreate");
        super.onCreate(savedInstanceState);

        // A retained instance keeps its fields, such as mShowActivity and errClose, when the
        // activity is re-created.
        setRetainInstance(true);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void showDialog(Activity context, String tag) {
        mShowActivity = new WeakReference<Activity>(context);
        Activity host = getShowActivity();
        if (host != null) {
            FragmentManager fm = host.getFragmentManager();

            // Removing the old fragment and adding this one in a single transaction means a second
            // show under the same tag replaces the first.
            final Fragment fragment = fm.findFragmentByTag(tag);
            final FragmentTransaction ft = fm.beginTransaction();
            if (fragment != null) {
                Log.d("aleady add:" + fragment + " remove");
                ft.remove(fragment);
            }
            ft.add(this, tag);
            // Allows the show to go through even after the host has saved its state; the
            // transaction may then be lost when the host is restored.
            ft.commitAllowingStateLoss();

        } else {
            Log.v("not attach to Activity");
        }
    }

    public void dismissDialog() {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.isShowing()) {
            Log.v("dismissDialog");
            dismissAllowingStateLoss();
        } else {
            errClose = true;
        }
    }

    public void cancelDialog() {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.isShowing()) {
            Log.v("cancelDialog");
            dialog.cancel();
        } else {
            errClose = true;
        }
    }

    public Activity getShowActivity() {
        Activity host = mShowActivity == null ? null : mShowActivity.get();
        Log.v("host: " + (host == null ? null : host.getLocalClassName()));
        return host;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.v("onDismiss");

        if (mShowActivity != null) {
            mShowActivity.clear();
        }
        mShowActivity = null;
        errClose = false;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies a deferred close request. Execution then continues, so the window is still sized
        // in the same call.
        if (errClose) {
            cancelDialog();
        }

        // 设置窗口居中及固定尺寸
        Window dialogWindow = getDialog().getWindow();

        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.gravity = Gravity.CENTER;

        final boolean isLandScape = DHFramework.getInstance().getConf(mActivity).DATA.getBoolean("isLandScape",true);
        // The base size is converted by ScreenUtil.px2abpx against the attached activity, and it
        // is logged before and after conversion.
        int height = 930;
        int width = 990;
        Log.d("h:"+height+"|w:" +width);
        height = ScreenUtil.px2abpx(mActivity, height);
        width = ScreenUtil.px2abpx(mActivity, width);
        Log.d("h:"+height+"|w:" +width);
        params.width = width;
        params.height = height;
        dialogWindow.setAttributes(params);
    }
}
