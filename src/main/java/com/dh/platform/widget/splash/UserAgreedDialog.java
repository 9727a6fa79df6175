/*
 * Shows an agreement dialog whose title and body come from newInstance, and reports the user's
 * choice to a MessageListener as a code picked by dialog type. newInstance stores type, title and
 * content in static fields, so every instance shares them and the most recent call decides what
 * any instance shows and reports. onCreateView styles the window and calls initview to fill the
 * views, and onStart sizes the window by orientation and type. onClick maps a button tap to a
 * SCHEME code, calls the listener and cancels the dialog, while link taps in the body open
 * PrivacyPolicyTipsDialog.
 */
package com.dh.platform.widget.splash;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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

public class UserAgreedDialog extends BaseDialogFragment implements View.OnClickListener {
    private AgreementTextView dh_dialog_health_game_content;
    private TextView dh_dialog_health_game_title;
    private Button dh_dialog_btn_1, dh_dialog_btn_2;

    private static String agreementContent, dialogTitle;
    private static int dialogType;
    private MessageListener messageListener;


    public UserAgreedDialog() {
    }

    private void initview(View view) {
        dh_dialog_health_game_content = view.findViewById(DHResourceUtils.getId("dh_dialog_health_game_content", mActivity));
        dh_dialog_health_game_title = view.findViewById(DHResourceUtils.getId("dh_dialog_health_game_title", mActivity));
        // A null or empty title leaves the layout's own title text in place.
        if (!TextUtils.isEmpty(dialogTitle)) {
            dh_dialog_health_game_title.setText(dialogTitle);
        }
        dh_dialog_btn_1 = view.findViewById(DHResourceUtils.getId("dh_dialog_btn_1", mActivity));
        dh_dialog_btn_2 = view.findViewById(DHResourceUtils.getId("dh_dialog_btn_2", mActivity));
        dh_dialog_btn_1.setOnClickListener(this);
        dh_dialog_btn_2.setOnClickListener(this);

        dh_dialog_health_game_content.setTextColor("#808080");
        dh_dialog_health_game_content.setClickTextColor("#f68900");
        dh_dialog_health_game_content.hideCheckBox();
        // The content is set after the colors and the hidden checkbox are configured, and links in
        // it are reported through the listener below.
        dh_dialog_health_game_content.setText(agreementContent);
        dh_dialog_health_game_content.setOnLinkClickedleListener(new AgreementTextView.OnLinkClickedleListener() {
            @Override
            public void onLinkClicked(String url) {
                Log.d("url:" + url);
                PrivacyPolicyTipsDialog.newInstance(url).showDialog(mActivity, "PrivacyPolicyTipsDialog");
            }
        });
    }

    /**
     * The static fields are written before the fragment is constructed, and the fragment gets no
     * argument bundle. A fragment restored by the system therefore shows whatever values the
     * statics hold at that moment.
     */
    public static UserAgreedDialog newInstance(int type, String title,
                                               String content) {

        dialogType = type;
        dialogTitle = title;
        agreementContent = content;
        UserAgreedDialog fragment = new UserAgreedDialog();
        return fragment;
    }

    /**
     * Button 1 sends FRIST_INSTALL_CLICK_FAIL for TYPE_FRIST_INSTALL, GAME_PREVIEW_CLICK_FAIL for
     * TYPE_GAME_PREVIEW and UPDATA_CLICK_FAIL for any other type. Button 2 sends
     * FRIST_INSTALL_CLICK_OK for both named types and UPDATA_CLICK_OK otherwise. Either tap
     * cancels the dialog after the optional callback.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == DHResourceUtils.getId("dh_dialog_btn_1", mActivity)) {
            if (messageListener != null) {
                if (dialogType == UserAgreedUtils.SCHEME.TYPE_FRIST_INSTALL) {
                    messageListener.onBack(UserAgreedUtils.SCHEME.FRIST_INSTALL_CLICK_FAIL, "fail");
                } else if (dialogType == UserAgreedUtils.SCHEME.TYPE_GAME_PREVIEW) {
                    messageListener.onBack(UserAgreedUtils.SCHEME.GAME_PREVIEW_CLICK_FAIL, "fail");
                } else {
                    messageListener.onBack(UserAgreedUtils.SCHEME.UPDATA_CLICK_FAIL, "fail");
                }
            }
            cancelDialog();
        } else if (id == DHResourceUtils.getId("dh_dialog_btn_2", mActivity)) {
            if (messageListener != null) {
                if (dialogType == UserAgreedUtils.SCHEME.TYPE_FRIST_INSTALL) {
                    messageListener.onBack(UserAgreedUtils.SCHEME.FRIST_INSTALL_CLICK_OK, "ok");
                } else if (dialogType == UserAgreedUtils.SCHEME.TYPE_GAME_PREVIEW) {
                    messageListener.onBack(UserAgreedUtils.SCHEME.FRIST_INSTALL_CLICK_OK, "ok");
                } else {
                    messageListener.onBack(UserAgreedUtils.SCHEME.UPDATA_CLICK_OK, "ok");
                }
            }
            cancelDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(DHResourceUtils.getLayout("dh_dialog_user_agreed", mActivity), container, false);

        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // This assignment replaces every existing window flag with FLAG_NOT_FOCUSABLE alone,
            // so the window takes no key focus.
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            dialogWindow.setAttributes(lp);
            dialogWindow.setDimAmount(0.3f);
        }
        // Taps outside the window do not dismiss the dialog.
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
        // Landscape is assumed when the config key is missing. Sizes before px2abpx: other types
        // get 990x800 in portrait and 1050x800 in landscape, while first-install and game-preview
        // types get 990x1020 in portrait and 1050x930 in landscape.
        boolean isLandScape = DHFramework.getInstance().getConf(mActivity).DATA.getBoolean("isLandScape", true);
        int defaultH = 800;
        int defaultW = 990;
        if (isLandScape) {
            defaultH = 800;
            defaultW = 1050;

        }
        // registration-time dialogs (types 100 and 102) are taller
        if (dialogType == UserAgreedUtils.SCHEME.TYPE_FRIST_INSTALL || dialogType == UserAgreedUtils.SCHEME.TYPE_GAME_PREVIEW) {
            defaultH = 1020;
            defaultW = 990;
            if (isLandScape) {
                defaultH = 930;
                defaultW = 1050;

            }
        }
        int h = defaultH;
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
     * The listener may be null; clicks then only cancel the dialog.
     */
    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    /**
     * This result callback is shared with ReconfirmDialog: state is a UserAgreedUtils.SCHEME code,
     * and label is ok or fail.
     */
    public interface MessageListener {
        void onBack(int state, String label);
    }

}
