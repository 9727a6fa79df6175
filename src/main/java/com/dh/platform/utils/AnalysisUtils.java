/*
 * Builds analytics events and passes them to the SDK analysis component, always under the event
 * name "sdkmonitor". The getInstance overloads do more than return the shared instance. Each one
 * overwrites the static page id, button id and source-page fields, and track then attaches those
 * fields to the event. So the ids must be set by a getInstance call just before the matching track
 * call. The typed helpers fix the first-level catalog ("init", "page", "button" and so on) and
 * sometimes the event name, and trackInit also holds sending back while the first-install flag is
 * set.
 */
package com.dh.platform.utils;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.dh.DHSDKHelper;
import com.dh.platform.widget.splash.UserAgreedUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计事件
 */
public class AnalysisUtils {
    /**
     * Every caller shares this static state; an empty value makes track leave the page_id key out.
     */
    private static String pageId = "";

    private static AnalysisUtils mInstance = new AnalysisUtils();

    /**
     * Clears all three ids, so values set for an earlier event are not attached to the next one.
     */
    public static AnalysisUtils getInstance() {
        pageId = "";
        btnId = "";
        fromPage = "";
        return mInstance;
    }

    private static String btnId = "";

    /**
     * Sets only the button id and clears page and source page, so button_id is the only id sent.
     */
    public static AnalysisUtils getInstance(String btnId) {
        pageId = "";

        AnalysisUtils.btnId = btnId;

        fromPage = "";
        return mInstance;
    }

    private static String fromPage = "";

    public static AnalysisUtils getInstance(String pageId, String fromPageId) {
        AnalysisUtils.pageId = pageId;
        btnId = "";
        fromPage = fromPageId;
        return mInstance;
    }

    /**
     * Sets all three ids at once; an empty or null argument makes track leave that key out.
     */
    public static AnalysisUtils getInstance(String pageId, String btnId, String fromPageId) {
        AnalysisUtils.pageId = pageId;
        AnalysisUtils.btnId = btnId;
        fromPage = fromPageId;
        return mInstance;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class,
     * because the instance is created in a static initializer; trackInit's delayed retries run on
     * that thread.
     */
    private Handler handler = new Handler();

    private AnalysisUtils() {
    }

    public interface Init {
        String LAUNCH = "init_launch";   //初始化相关
        String LOAD_SDK_VIEW = "init_load_sdk_view"; // 加载sdk view
    }

    public interface Page {
        String MAIN = "pg_main";
        String ACCOUNT = "pg_account";         //游客登录页面
        String REGISTER = "pg_register";         //账户注册页面
        String SWITCH = "pg_switch";         //账号切换页面
        String BIND_ACCOUNT = "pg_bind_account";         //账号绑定效果展示页面
        String NAME = "pg_name";         //实名认证页
        String FORGET1 = "pg_forget1"; //验证页
        String FORGET2 = "pg_forget2"; //重置页


        String BIND = "pg_bind"; // 帐号绑定页
        String MSGCODE = "pg_msgcode";    // 短信验证码

        String OPERATORS = "pg_operators";    // 短信登录
        String HISTORICAL = "pg_historical";    //   历史记录

        String ACTIVATION = "pg_activation"; //  激活码
        String PRIVATE = "pg_private";  // 隐私弹框
        String PRIVATEDIALOG = "pg_private_dialog";  // 隐私详细弹框

        String HEALTHTIPS = "pg_healthtips";  // 健康提示
    }

    public interface Button {
        // 首页
        String SWITCH = "btn_switch";
        String PHONE = "btn_phone";
        String WECHAT = "btn_wechat";
        String NAVER = "btn_naver";
        String MORE_LOGIN = "btn_more_login";

        String ACCOUNT = "btn_account";
        String GG = "btn_gg";
        String FB = "btn_fb";
        String TAPTAP = "btn_taptap";
        String QUICK = "btn_quick";
        String QQ = "btn_qq";

        // 注册页
        String REGISTER = "btn_register";
        String REGISTER_CONFIRM = "btn_register_confirm";

        // 修改密码
        String NEWPASSWORD = "btn_newpassword";

        //忘记密码
        String FORGET = "btn_forget";
        String FORGET_NEXT = "btn_forget_next";

        //切换账号页  btn列表
        String SWITCH_OTHER = "btn_switch_other";       //切换其他账号
        String BAND = "btn_band";           //绑定按钮
        String NAME = "btn_name";           //实名认证
        String PRIVATE_Y = "btn_private_y";         //同意隐私同意
        String PRIVATE_N = "btn_private_n";          //不同意隐私
        String OPERATORS = "btn_operators";      // 短信登陆

        // 绑定
        String BIND_NAVER = "btn_bind_naver";  //绑定naver
        String BIND_WECHAT = "btn_bind_wechat"; //绑定微信
        String BIND_QQ = "btn_bind_qq";       //绑定QQ
        String BIND_FB = "btn_bind_fb";       //绑定FB
        String BIND_GC = "btn_bind_gc";       //绑定GamerCentral
        String BIND_GG = "btn_bind_gg";          //绑定google
        String BIND_TAPTAP = "btn_bind_taptap";    //绑定taptap
        String BIND_APPLE = "btn_bind_apple";      //绑定apple
        String BIND_PHONE = "btn_bind_phone";   //绑定手机号
        String BIND_ACCOUNT = "btn_bind_account";      //绑定账号
        String BIND_REGISTER = "btn_bind_register";    //绑定注册按钮
        String BIND_REGISTER_CONFIRM = "btn_bind_register_confirm";//绑定注册页点击注册

        //重置密码
        String BIND_FORGET = "btn_bind_forget";       //重置密码
        String BIND_NEWPASSWORD = "btn_bind_newpassword";  //绑定更新新密码
        String BIND_FORGET_NEXT = "btn_bind_forget_next" ; //重置密码下一步

        // -- 激活码
        String ACTIVATION = "btn_activation"; // 激活码使用

        String NAME_SWITCH= "btn_name_switch"; // 实名认证切换方式
    }

    /**
     * Sent as event_result with every event.
     */
    public interface Result {
        int OK = 0;
        int FAIL = 1;
        int UNKNOW = 2;
    }

    public interface Login {
        String TYPE_WECHAT = "wechat";
        String TYPE_QQ = "qq";
        String TYPE_TAPTAP = "taptap";
        String TYPE_FLASHLOGIN = "flashlogin";  // 一键登录
        String TYPE_PHONE = "phone";  // 短信登录
        String TYPE_GUEST = "guest";
        String TYPE_DIANHUN = "account";
        String TYPE = "login_type";
        String QUICK= "login_quick";
    }

    public interface CODE {
        String SEND_MODIFY = "code_send_modify"; // 修改密码需要短信验证
        String SEND_LOGIN = "code_send_login"; // 登录需要短信
    }

    /**
     * 记录跑点相关动作
     *
     * @param context    上下文
     * @param first_path 一级事件 一般为按钮，页面，init
     * @param event_name 二级事件 具体测跑点id地址
     * @param result     当前事件的结果，0-成功，1-失败，2-未知
     * @param extend     扩展内容
     */
    public void track(Activity context, String first_path, String event_name, int result, String extend) {
        // Each call builds a new map whose four keys are always present; the optional keys below
        // are added only when their value is non-empty.
        Map<String, Object> params = new HashMap<>();
        params.put("track_platform", "examplevendor");
        params.put("first_catalog", first_path);
        params.put("event_name", event_name);
        params.put("event_result", result);

        // Reads whatever the last getInstance call left behind, so calling track without a fresh
        // getInstance reuses ids from an earlier event.
        if (!TextUtils.isEmpty(pageId)) {
            params.put("page_id", pageId);
        }
        if (!TextUtils.isEmpty(btnId)) {
            params.put("button_id", btnId);
        }
        if (!TextUtils.isEmpty(fromPage)) {
            params.put("from_page", fromPage);
        }
        if (!TextUtils.isEmpty(extend)) {
            params.put("extend_info", extend);
        }
        DHSDKHelper.getInstance().getAnalysis().trackEvent(context, "sdkmonitor", params);

    }


    /**
     * While the first-install flag is set, the call reschedules itself every 1000 ms with the same
     * arguments and keeps the Activity referenced by the runnable. It sends only once the flag is
     * cleared. For example, if the flag clears 2.5 s after the first check, the checks at 1 s and
     * 2 s still see it set and the one at 3 s sends.
     */
    public void trackInit(final Activity context, final String event_name, final int result, final String extend) {
        // 首次安装时延迟重试，直到不再是首次安装状态
        if (UserAgreedUtils.getInstance(context).isFristInstall(context)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    trackInit(context, event_name, result, extend);
                }
            }, 1000);
        } else {
            track(context, "init", event_name, result, extend);
        }
    }


    /**
     * Uses the static page id both as the event name and as page_id, so it must follow a
     * getInstance overload that sets pageId; after the no-argument getInstance the event name is
     * empty.
     */
    public void trackPage(Activity context) {
        track(context, "page", pageId, 0, "");
    }

    public void trackClose(Activity context, String event_name, int result, String extend) {
        track(context, "close", event_name, result, extend);
    }

    /**
     * The quick-login event has the fixed name "login_quick". The overload below sends
     * "login_type" instead, with the login type name, such as "wechat" from Login, as extend_info.
     */
    public void trackLogin(Activity context) {
        track(context, "login", Login.QUICK, Result.OK, "");
    }

    public void trackLogin(Activity context, String name) {
        track(context, "login", Login.TYPE, Result.OK, name);
    }

    /**
     * Like trackPage, takes its event name from the static button id, so a getInstance overload
     * that sets btnId must come first.
     */
    public void trackButton(Activity context) {
        track(context, "button", btnId, Result.OK, "");
    }

    public void trackCode(Activity context, String event_name, int result, String extend) {
        track(context, "code", event_name, result, extend);
    }


}
