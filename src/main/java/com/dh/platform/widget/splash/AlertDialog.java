/*
 * Shows a centred confirmation dialog asking the user to confirm a refusal. It reuses the notice
 * layout with its title hidden and an AgreementTextView body whose checkbox is hidden. Button 1
 * reports onSuccess(1, "fail") and leaves the dialog open; button 2 reports onSuccess(0, "ok") and
 * dismisses it. onCreateView styles the window and fills the views. onStart then runs the base
 * sizing and overrides width and height with fixed values scaled by px2abpx.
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

public class AlertDialog extends BaseDialogFragment implements View.OnClickListener {


    private static String title;
    private Button dh_dialog_btn_1;
    private Button dh_dialog_btn_2;
    private TextView dh_dialog_health_game_title;

    private AgreementTextView dh_dialog_health_game_content;
    private NoticeDialog.MessageListener messageListener;
    private static String healthNotice;



    /**
     * Called from onCreateView after inflation. Resource id lookups rely on mActivity, which is
     * set in onAttach.
     */
    private void initview(View v) {
        dh_dialog_health_game_content = v.findViewById(DHResourceUtils.getId("dh_dialog_health_game_content", mActivity));
        dh_dialog_health_game_title = v.findViewById(DHResourceUtils.getId("dh_dialog_health_game_title", mActivity));
        dh_dialog_btn_1 = v.findViewById(DHResourceUtils.getId("dh_dialog_btn_1", mActivity));
        dh_dialog_btn_2 = v.findViewById(DHResourceUtils.getId("dh_dialog_btn_2", mActivity));
        dh_dialog_btn_1.setOnClickListener(this);
        dh_dialog_btn_2.setOnClickListener(this);

        dh_dialog_health_game_title.setVisibility(View.GONE);
        dh_dialog_btn_1.setText("仍然拒绝");
        // The <br> is HTML markup: AgreementTextView.setText parses it with Html.fromHtml, so it
        // becomes a line break.
        dh_dialog_health_game_content.setText("您确定要继续操作吗？<br>如果您拒绝，我们将无法提供正常游戏服务和功能哦~");
        dh_dialog_health_game_content.hideCheckBox();
        dh_dialog_health_game_content.setTextSize(16);
    }

    public AlertDialog() {
    }

    public static AlertDialog newInstance(String title, String healthNotice) {
        Bundle args = new Bundle();
        AlertDialog dialog = new AlertDialog();
        dialog.setArguments(args);
        return dialog;

    }

    @Override
    public void onClick(View view) {
        int clickid = view.getId();
        // Ids are resolved by resource name through DHResourceUtils on each click rather than held
        // as constants.
        if (clickid == DHResourceUtils.getId("dh_dialog_btn_1", mActivity)) {
            if (messageListener != null) {
                // Button 1 reports code 1 but leaves the dialog showing; closing it is left to the
                // listener or to button 2.
                messageListener.onSuccess(1, "fail");
            }
        } else if (clickid == DHResourceUtils.getId("dh_dialog_btn_2", mActivity)) {
            if (messageListener != null) {
                messageListener.onSuccess(0, "ok");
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
        View v = inflater.inflate(DHResourceUtils.getLayout("dh_dialog_notice", mActivity), container, false);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
            // Assigning flags replaces every existing window flag with FLAG_NOT_FOCUSABLE alone
            // rather than adding it.
            windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            window.setAttributes(windowLayoutParams);
            window.setDimAmount(0.3f);
        }
        // Touches outside the window do not dismiss the dialog.
        getDialog().setCanceledOnTouchOutside(false);
        initview(v);
        return v;
    }


    @Override
    public void onStart() {
        super.onStart();


        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // Orientation comes from the isLandScape config value, defaulting to true, not from the
        // current screen.
        boolean isLandScape = DHFramework.getInstance().getConf(mActivity).DATA.getBoolean("isLandScape", true);
        // Example at density 3.0: height 550 / 3 * 3 = 550 px and landscape width 1050 px. At
        // density 2.0 these become 366 and 700 px.
        int width = 990;
        if (isLandScape) {
            width = 1050;
        }
        Log.d("h:" + 550 + "|w:" + width);
        int h = px2abpx(mActivity, 550);
        int w = px2abpx(mActivity, width);
        Log.d("h:" + h + "|w:" + w);
        // These replace the width and height that BaseDialogFragment.onStart has just set.
        params.width = w;
        params.height = h;
        window.setAttributes(params);
    }

    public void setMessageListener(NoticeDialog.MessageListener messageListener) {
        this.messageListener = messageListener;
    }
}
