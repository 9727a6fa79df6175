/*
 * Shows a non-cancelable, centered dialog with an optional title, HTML content and up to two
 * buttons whose text and click handlers the caller supplies through the setters. The setters only
 * store values in fields, and onCreateView reads those fields, so the setters must be called
 * before the fragment's view is created. Each button handler receives an AlertControl bound to
 * both buttons and to the fragment. With it the handler can disable either button or dismiss the
 * dialog. The instance is retained across configuration changes, which keeps these fields, since
 * they are never written to the arguments Bundle.
 */
package com.dh.platform.channel.tools.binding;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dh.framework.utils.DHResourceUtils;
import com.dh.platform.utils.ScreenUtil;

public class DHBindingPhoneAlert extends DialogFragment {

    /**
     * Handed to the click listeners so they can act on the live dialog; its only implementation
     * captures the two buttons found in onCreateView.
     */
    interface AlertControl {
        void agreeEnable(boolean enable);
        void cancelEnable(boolean enable);
        void closeDialog();
    }

    interface OnCancelClickListener {
        void onCancel(AlertControl control);
    }

    interface OnAgreeClickListener {
        void onAgree(AlertControl control);
    }

    private String mTitle;
    private String mContent;

    private String mCancelText;
    private OnCancelClickListener mCancelListener;

    private String mAgreeText;
    private OnAgreeClickListener mAgreeListener;

    /**
     * Set in the constructor so back presses and outside touches never dismiss the dialog; only
     * closeDialog or a direct dismiss call closes it.
     */
    public DHBindingPhoneAlert(){
        setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);

        // setStyle has to run before onCreateDialog, because getTheme() there returns the theme
        // chosen here.
        setStyle(DialogFragment.STYLE_NO_TITLE,
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme());
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message keeps the Dialog's teardown during a configuration change
        // from dismissing the retained fragment.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        Activity activity = getActivity();
        View rootView = inflater.inflate(DHResourceUtils.getLayout("dhsdk_binding_phone_alert", activity), null,
                false);

        Window window = dialog.getWindow();
        // Requested here, before the fragment's Dialog receives its content view, since a window
        // feature cannot be requested after that.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(DHResourceUtils.getDrawable("dhsdk_binding_phone_square", activity));

        if (mTitle != null) {
            TextView titleView = rootView.findViewById(DHResourceUtils.getId("dhsdk_binding_alert_title", activity));
            titleView.setText(mTitle);
        }

        if (mContent != null) {
            TextView contentView = rootView.findViewById(DHResourceUtils.getId("dhsdk_binding_alert_content", activity));
            // Content is parsed as HTML, so markup such as line breaks or bold text is rendered
            // rather than shown as tags.
            contentView.setText(new SpannableStringBuilder(Html.fromHtml(mContent)));
        }

        final Button agreeBtn = rootView.findViewById(DHResourceUtils.getId("dhsdk_binding_alert_agree", activity));
        final Button cancelBtn = rootView.findViewById(DHResourceUtils.getId("dhsdk_binding_alert_cancel", activity));

        final AlertControl control = new AlertControl() {
            @Override
            public void agreeEnable(boolean enable) {
                agreeBtn.setEnabled(enable);
            }

            @Override
            public void cancelEnable(boolean enable) {
                cancelBtn.setEnabled(enable);
            }

            @Override
            public void closeDialog() {
                DHBindingPhoneAlert.this.dismiss();
            }
        };

        // A button gets text, is made visible and is wired only when its text was set; with null
        // text it keeps whatever visibility and state the layout gives it. A null listener leaves
        // the button clickable but doing nothing.
        if (mAgreeText != null) {
            agreeBtn.setText(mAgreeText);
            agreeBtn.setVisibility(View.VISIBLE);
            agreeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mAgreeListener != null) {
                        mAgreeListener.onAgree(control);
                    }
                }
            });
        }

        if (mCancelText != null) {
            cancelBtn.setText(mCancelText);
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCancelListener != null) {
                        mCancelListener.onCancel(control);
                    }
                }
            });
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Activity activity = getActivity();

        Window window = dialog.getWindow();
        // The size is reapplied on every start: the width is a fixed 330 dp converted by
        // ScreenUtil for the screen density, and the height wraps the content.
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtil.dp2px(activity, 330);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setContent(String content) {
        mContent = content;
    }

    /**
     * Text and listener are stored as a pair, so passing null text leaves the button unwired even
     * when a listener is given.
     */
    public void setOnCancelClickListener(String text, OnCancelClickListener listener) {
        mCancelText = text;
        mCancelListener = listener;
    }

    public void setOnAgreeClickListener(String text, OnAgreeClickListener listener) {
        mAgreeText = text;
        mAgreeListener = listener;
    }
}
