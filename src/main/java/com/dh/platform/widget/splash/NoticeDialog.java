/*
 * Dialog fragment that shows a notice with two buttons and reports the user's choice to a
 * MessageListener. newInstance puts title and content in the arguments, onCreate reads them back,
 * onCreateView inflates the layout and fills it through initview, and onStart sizes the window by
 * orientation. The body text is built in initview and does not use the content argument. initview
 * starts from built-in text, swaps in an asset JSON entry when one exists, and swaps in a short
 * agreement notice when the title is non-empty. Tapping a link in the text opens
 * PrivacyPolicyTipsDialog with that URL.
 */
package com.dh.platform.widget.splash;

import android.content.Context;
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
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.logsdk.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDialog extends BaseDialogFragment implements View.OnClickListener {

    public interface MessageListener {
        void onSuccess(int id, String msg);

        void onFail(String msg);
    }

    /**
     * May stay null; onClick checks it before each call, so without a listener button 1 does
     * nothing and button 2 only dismisses.
     */
    private MessageListener messageListener;

    private TextView dh_dialog_health_game_title;
    private AgreementTextView dh_dialog_health_game_content;
    private Button dh_dialog_btn_1,dh_dialog_btn_2;
    private String noticeContent, title;

    /**
     * Values go through setArguments so they survive fragment recreation, when onCreate reads them
     * again.
     */
    public static NoticeDialog newInstance(String title, String content) {
        Bundle args = new Bundle();
        args.putString("content", content);
        args.putString("title", title);
        NoticeDialog f = new NoticeDialog();
        f.setArguments(args);
        return f;
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public NoticeDialog() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argument = getArguments();
        if (argument != null) {
            noticeContent = argument.getString("content");
            title = argument.getString("title");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout and every view id are looked up by name through DHResourceUtils against
        // mActivity, so mActivity must be set before the view is created.
        View view = inflater.inflate(DHResourceUtils.getLayout("dh_dialog_notice" , mActivity), container, false);
        //设置背景透明
        Window window = getDialog().getWindow();



        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Assigning flags replaces all existing window flags with FLAG_NOT_FOCUSABLE alone, so
            // the dialog window does not take input focus.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            window.setAttributes(layoutParams);
            window.setDimAmount(0.3f);
        }

        // Touches outside the dialog do not dismiss it, so the user must choose with a button.
        getDialog().setCanceledOnTouchOutside(false);
        initview(view);
        return view;
    }



    @Override
    public void onStart() {
        super.onStart();
        // 设置dialog大小、位置
        Window window = getDialog().getWindow();


        // 设置位置
        //获取Window的LayoutParams
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;
        int height ,width;
        // Landscape, which is the default when isLandScape is absent, gives width 1050 and height
        // 930; portrait gives 990 and 1020. Both pairs go through px2abpx before being set on the
        // window.
        if(DHFramework.getInstance().getConf(mActivity).DATA.getBoolean("isLandScape",true)){
            height = 930;
            width = 1050;
        }else{
            height = 1020;
            width = 990;
        }

        Log.d("h:"+height+"|w:"+width);

        height = px2abpx(mActivity, height);
        width = px2abpx(mActivity, width);
        Log.d("h:"+height+"|w:"+width);
        attributes.width = width;
        attributes.height = height;
        window.setAttributes(attributes);

    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Button 1 reports id 1 with "fail" and leaves the dialog open; button 2 reports id 0 with
        // "ok" and then dismisses. The listener always runs before the dismissal.
        if (vid == DHResourceUtils.getId("dh_dialog_btn_1", mActivity)) {
            if (messageListener != null) {
                messageListener.onSuccess(1, "fail");
            }
        } else if (vid == DHResourceUtils.getId("dh_dialog_btn_2",mActivity)) {
            if (messageListener != null) {
                messageListener.onSuccess(0, "ok");
            }
            dismissDialog();
        }
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    private void initview(View view) {
        dh_dialog_health_game_content = view.findViewById(DHResourceUtils.getId("dh_dialog_health_game_content" , mActivity));
        dh_dialog_health_game_title = view.findViewById(DHResourceUtils.getId("dh_dialog_health_game_title" , mActivity));
        dh_dialog_btn_1 = view.findViewById(DHResourceUtils.getId("dh_dialog_btn_1" , mActivity));
        dh_dialog_btn_2 = view.findViewById(DHResourceUtils.getId("dh_dialog_btn_2" , mActivity));
        dh_dialog_btn_1.setOnClickListener(this);
        dh_dialog_btn_2.setOnClickListener(this);

        noticeContent = "欢迎您下载体验云帆网络游戏" +
                "<br>我们非常重视用户的隐私协议和个人信息保护，我们承诺不会泄露您的个人信息。" +
                "为了提供更好的游戏体验，我们会根据您的授权获取和使用必要的信息，您可以仔细阅读";

        noticeContent = noticeContent + "</a><a href=" + "\"" + "https://passport.example/xy.html?scene=sdk" + "\"" + "><b>" + "《云帆用户服务协议》" +
                "</b></a>和<a href=" + "\"" + "https://passport.example/privacy.html?scene=sdk" + "\"" + "><b>《云帆游戏用户隐私政策》</b></a>，"
                + "若您点击“同意”，即可体验完整游戏服务和功能；若您点击“不同意”，将无法体验游戏服务和功能。";

        noticeContent = noticeContent + "<br><br>请您着重关注：" ;
        noticeContent = noticeContent + "<br>1、为了您可以正常游戏、游戏更新、日志文件保存和账号唯一性，我们将申请您的设备信息、文件权限。";
        noticeContent = noticeContent + "<br>2、为了您获得更好、更丰富的游戏体验，我们会在必要的时候申请您的相机、语音和定位、短信辅助权限。" ;

        // The asset key is user_agreed_version from CacheManager, or "common" when that value is
        // empty.
        String user_agreed_version;
        if(TextUtils.isEmpty(CacheManager.getString("user_agreed_version"))){
            user_agreed_version = "common";
        }else{
            user_agreed_version = CacheManager.getString("user_agreed_version");
        }
        Log.d("user_agreed_version:"+user_agreed_version);
        // The asset is read twice, once to test and once to use. A missing file, key or bad JSON
        // gives null, which isEmpty treats as empty, so the built-in text stays.
        if (!TextUtils.isEmpty(getAssetsContent(mActivity, user_agreed_version))) {
            noticeContent = getAssetsContent(mActivity, user_agreed_version);
        } else {
            Log.i("未配置温馨提醒文字信息");
        }

        // An empty title keeps the text chosen above and leaves the title view as inflated; a
        // non-empty title replaces both.
        if (title.length() > 0) {
            dh_dialog_health_game_title.setText(title);
            noticeContent = "感谢您使用本游戏。<br>" +
                    "您使用本游戏前应当阅读并同意 " +
                    "</a><a href=" + "\"" + "https://passport.example/xy.html?scene=sdk" + "\"" + "><b>" + "《云帆用户协议》," +"</b></a>" +
                    "<a href=" + "\"" + "https://passport.example/privacy.html?scene=sdk" + "\"" + "><b>《隐私协议》</b>" +
                    "<br>如您拒绝，将无法进入游戏。";
        }

        dh_dialog_health_game_content.setTextColor("#808080");
        dh_dialog_health_game_content.setClickTextColor("#f68900");
        dh_dialog_health_game_content.hideCheckBox();
        dh_dialog_health_game_content.setText(noticeContent);
        // Each tapped link opens PrivacyPolicyTipsDialog with the link's URL.
        dh_dialog_health_game_content.setOnLinkClickedleListener(new AgreementTextView.OnLinkClickedleListener() {
            @Override
            public void onLinkClicked(String url) {
                Log.d("url:"+url);
                PrivacyPolicyTipsDialog.newInstance(url).showDialog(mActivity, "PrivacyPolicyTipsDialog");
            }
        });
    }

    /**
     * Reads the whole asset as UTF-8, joins its lines without separators and returns the value at
     * key in the top-level JSON object. An IOException or JSONException gives null, and a missing
     * key counts as such because getString throws.
     */
    private String getAssetsContent(Context ctx, String key) {
        String info = null;
        InputStreamReader is = null;
        try {
            is = new InputStreamReader(ctx.getAssets().open("sdk_peimissions_config.json"), "UTF-8");
            BufferedReader br = new BufferedReader(is);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            is.close();

            String text = sb.toString();
            info = new JSONObject(text).getString(key);

        } catch (IOException | JSONException e) {
        }

        return info;
    }
}
