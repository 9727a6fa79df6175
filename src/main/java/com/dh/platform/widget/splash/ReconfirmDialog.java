/*
 * Shows a second-chance consent prompt that asks the user to accept two agreements before entering
 * the game, and reports the choice through a UserAgreedDialog.MessageListener. onCreateView styles
 * the dialog window and calls initview to bind the views and fill the text. onStart then fixes the
 * window size, and onClick turns a button tap into a RECONFIRM code for the listener and closes
 * the dialog. Links in the text open a PrivacyPolicyTipsDialog for the tapped URL.
 */
package com.dh.platform.widget.splash;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.logsdk.log.Log;

public class ReconfirmDialog extends BaseDialogFragment implements View.OnClickListener {
    private AgreementTextView dh_dialog_health_game_content;
    private TextView dh_dialog_health_game_title;
    private Button dh_dialog_btn_1, dh_dialog_btn_2;

    private static String title, hint;
    private UserAgreedDialog.MessageListener messageListener;

    public ReconfirmDialog() {
    }

    /**
     * Views are looked up by resource name through DHResourceUtils, using mActivity from the base
     * class, so the layout must define views with exactly these four names.
     */
    private void initview(View view) {
        dh_dialog_health_game_content = view.findViewById(DHResourceUtils.getId("dh_dialog_health_game_content", mActivity));
        dh_dialog_health_game_title = view.findViewById(DHResourceUtils.getId("dh_dialog_health_game_title", mActivity));

        dh_dialog_btn_1 = view.findViewById(DHResourceUtils.getId("dh_dialog_btn_1", mActivity));
        dh_dialog_btn_2 = view.findViewById(DHResourceUtils.getId("dh_dialog_btn_2", mActivity));
        dh_dialog_btn_1.setOnClickListener(this);
        dh_dialog_btn_2.setOnClickListener(this);

        // The shared layout's title view is hidden here, and only the first button is given the
        // refusal label; the second keeps the layout's text.
        dh_dialog_health_game_title.setVisibility(View.GONE);
        dh_dialog_btn_1.setText("拒绝");

        // The body is one sentence built around the agreement links at indexes 0 and 1 of
        // UserAgreedUtils; AgreementTextView reports taps on them through the listener set below.
        String content = "阅读并同意" + UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(0) + "和" + UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(1) + "后方可进入游戏体验。";
        dh_dialog_health_game_content.setText(content);
        dh_dialog_health_game_content.setTextSize(16);
        dh_dialog_health_game_content.setTextColor("#808080");
        dh_dialog_health_game_content.setClickTextColor("#f68900");
        dh_dialog_health_game_content.hideCheckBox();
        dh_dialog_health_game_content.setOnLinkClickedleListener(new AgreementTextView.OnLinkClickedleListener() {
            @Override
            public void onLinkClicked(String url) {
                Log.d("url:" + url);
                PrivacyPolicyTipsDialog.newInstance(url).showDialog(mActivity, "PrivacyPolicyTipsDialog");
            }
        });
    }


    public static ReconfirmDialog newInstance(String text,
                                              String title) {
        Bundle args = new Bundle();
        ReconfirmDialog fragment = new ReconfirmDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Ids are compared against name lookups made at tap time. dh_dialog_btn_1 sends
     * RECONFIRM_CLICK_FAIL with label fail, and dh_dialog_btn_2 sends RECONFIRM_CLICK_OK with
     * label ok. Both close the dialog after the optional callback, and any other id does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == DHResourceUtils.getId("dh_dialog_btn_1", mActivity)) {
            if (messageListener != null) {
                messageListener.onBack(UserAgreedUtils.SCHEME.RECONFIRM_CLICK_FAIL, "fail");
            }
            dismissDialog();
        } else if (id == DHResourceUtils.getId("dh_dialog_btn_2", mActivity)) {
            if (messageListener != null) {
                messageListener.onBack(UserAgreedUtils.SCHEME.RECONFIRM_CLICK_OK, "ok");
            }
            dismissDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(DHResourceUtils.getLayout("dh_dialog_notice", mActivity), container, false);
        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Assigning rather than OR-ing replaces the window's whole flag set with
            // FLAG_NOT_FOCUSABLE alone, so the window does not take key focus.
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            dialogWindow.setAttributes(lp);
            dialogWindow.setDimAmount(0.3f);
        }
        getDialog().setCanceledOnTouchOutside(false);
        initview(view);
        return view;
    }
    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // Orientation comes from the framework config and is taken as landscape when the key is
        // missing. Before px2abpx the size is 990 wide by 600 high in portrait and 1050 by 600 in
        // landscape; the two logs show the values before and after conversion.
        boolean isLandScape = DHFramework.getInstance().getConf(mActivity).DATA.getBoolean("isLandScape", true);
        int defaultW = 990;
        if (isLandScape) {
            defaultW = 1050;

        }
        int h = 600;
        int w = defaultW;
        Log.d("h:" + h + "|w:" + w);
        h = px2abpx(mActivity, h);
        w = px2abpx(mActivity, w);
        Log.d("h:" + h + "|w:" + w);
        layoutParams.width = w;
        layoutParams.height = h;
        dialogWindow.setAttributes(layoutParams);
    }

    /**
     * Set this before the dialog is shown; with a null listener a tap only closes the dialog.
     */
    public void setMessageListener(UserAgreedDialog.MessageListener messageListener) {
        this.messageListener = messageListener;
    }
}
