/*
 * Provides a base DialogFragment that keeps its instance across configuration changes, applies a
 * no-title Holo dialog theme, and centres and sizes the window on start. showDialog holds the host
 * activity weakly and adds the fragment by tag, removing any fragment already under that tag in
 * the same transaction. onDismiss drops that reference. mActivity, set in onAttach, is the context
 * subclasses use for resources and sizing, so it is null until the fragment is attached.
 */
package com.dh.platform.widget.splash;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dh.logsdk.log.Log;
import com.dh.platform.utils.ScreenUtil;

import java.lang.ref.WeakReference;

public class BaseDialogFragment extends DialogFragment {
    /**
     * Set in onAttach and not cleared here. It is null before attachment, so onStart and subclass
     * resource lookups assume the fragment is attached.
     */
    protected Activity mActivity;

    /**
     * Simple name of the runtime subclass, used as the log tag in onCreate.
     */
    public final String tag = getClass().getSimpleName();
    /**
     * Weak so the host activity can still be collected. It is set by showDialog and cleared in
     * onDismiss.
     */
    private WeakReference<Activity> mShowActivity;

    private static void printSize(Context context) {
        Log.d("densityDpi:"+ context.getResources().getDisplayMetrics().densityDpi+
                "|scaledDensity:" + context.getResources().getDisplayMetrics().scaledDensity +
                "|density:" + context.getResources().getDisplayMetrics().density +
                "|xdpi:" + context.getResources().getDisplayMetrics().xdpi +
                "|ydpi:" + context.getResources().getDisplayMetrics().ydpi +
                "|width:" + context.getResources().getDisplayMetrics().widthPixels +
                "|height:" + context.getResources().getDisplayMetrics().heightPixels);
    }

    /**
     * Example: pxValue 300 at density 2.0 gives 300 / 3 * 2 = 200. The int cast truncates toward
     * zero, so 550 at 2.0 gives 366.
     */
    public static int px2abpx(Context context, float pxValue) {
        return (int) (pxValue / 3 * context.getResources().getDisplayMetrics().density);
    }


    public void cancelDialog() {
        Dialog dialog = getDialog();
        if (null != dialog && dialog.isShowing()) {
            Log.v("cancelDialog");
            dialog.cancel();
        }
    }

    public void dismissDialog() {
        Dialog dialog = getDialog();
        if (null != dialog && dialog.isShowing()) {
            Log.v("dismissDialog");
            // dismissAllowingStateLoss avoids the IllegalStateException a plain dismiss throws
            // once the host has saved its state.
            dismissAllowingStateLoss();
        }
    }

    public Activity getShowActivity() {
        Activity activity = null;
        if (null != mShowActivity) {
            activity = mShowActivity.get();
        }
        Log.v("host: " + ((activity != null) ? activity.getLocalClassName() : null));
        return activity;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(tag, "----> onCreate");
        super.onCreate(savedInstanceState);
        // Retaining keeps this fragment, its fields and listeners across activity recreation;
        // onAttach then points mActivity at the new activity.
        setRetainInstance(true);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }

    @NonNull

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.v("onDismiss");
        if (null != mShowActivity) {
            mShowActivity.clear();
        }
        mShowActivity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();

        window.addFlags(
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        WindowManager.LayoutParams attrs = window.getAttributes();

        // Landscape width removes the status bar height and any extra real-screen width. For
        // example, real 2340, usable 2200, bar 80 gives spanWidth 60 and width 2060. Real 2200
        // gives spanWidth -80 and width 2120.
        if (ScreenUtil.isLandscape(mActivity)) {
            final int statusBarHeight = ScreenUtil.getStatusBarHeight(mActivity);
            final int screenWidth = ScreenUtil.getScreenWidth(mActivity);
            final int deviceRealWidth = ScreenUtil.getDeviceRealWidth(mActivity);
            int spanWidth = deviceRealWidth - screenWidth - statusBarHeight;
            if (spanWidth < 0) {
                attrs.width = screenWidth - statusBarHeight;

            } else {
                attrs.width = screenWidth - statusBarHeight - spanWidth;
            }
        }

        attrs.gravity = Gravity.CENTER;

        // A negative width or height, such as WRAP_CONTENT, becomes MATCH_PARENT.
        if (attrs.width < 0) {
            attrs.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        if (attrs.height < 0) {
            attrs.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        window.setAttributes(attrs);

        printSize(mActivity);
    }


    public void showDialog(Activity activity, String tag) {
        mShowActivity = new WeakReference<>(activity);
        // This local shadows the field. It is null only when activity was null, since the caller
        // still holds a strong reference.
        Activity mActivity = getShowActivity();
        if (null != mActivity) {
            FragmentManager fragmentManager = mActivity.getFragmentManager();
            Fragment dialogFragment = fragmentManager.findFragmentByTag(tag);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Removing the existing fragment in the same transaction keeps at most one dialog per
            // tag.
            if (null != dialogFragment) {
                Log.d("aleady add:" + dialogFragment + " remove");
                ft.remove(dialogFragment);
            }
            ft.add(this, tag);
            // The transaction runs asynchronously on the main thread. commitAllowingStateLoss lets
            // it proceed even after the host has saved its state.
            ft.commitAllowingStateLoss();
        } else {
            Log.v("not attach to Activity");
        }

    }
}
