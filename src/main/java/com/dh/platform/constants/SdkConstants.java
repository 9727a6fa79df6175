/*
 * Collects shared SDK constants on top of those inherited from DHSDKConst, so one class gives
 * access to both sets. It holds message strings, integer result and type codes, event identifiers
 * and string keys, with no logic or state. Each EVENT_ value joins a numeric code and an
 * upper-case name with "::".
 */
package com.dh.platform.constants;

import com.dh.DHSDKConst;

/**
 * sdk常量
 */
public class SdkConstants extends DHSDKConst {
    /**
     * The same number appears under several names: 3 is MODE_TRIPLE and LOGIN_TYPE_THREE, and 2 is
     * CODE_TWO and LOGIN_TYPE_TWO. A bare int cannot show which group it came from, so compare it
     * against the constant of the group being checked.
     */
    public static final int MODE_TRIPLE = 3;
    public static final int MODE_QUAD = 4;
    /**
     * init ok :初始化成功
     */
    public static final String INIT_OK = "init ok";
    /**
     * init fail :初始化失败
     */
    public static final String INIT_FAIL = "init fail";
    /**
     * login null
     */
    public static final String LOGIN_NULL_MSG = "login null";
    /**
     * net null
     */
    public static final String NET_NULL_MSG = "net null";
    /**
     * 2
     */
    public static final int CODE_TWO = 2;
    /**
     * 充值系统已关闭
     */
    public static final String RECHARGE_CLOSED_MSG = "充值系统已关闭";
    /**
     * fail to init platform ：初始化失败
     */
    public static final String INIT_PLATFORM_FAIL_MSG = "fail to init platform";
    /**
     * fail to get pay info : 获取支付信息失败
     */
    public static final String PAY_INFO_FETCH_FAIL_MSG = "fail to get pay info";
    /**
     * pay info incomplete : 支付信息不完整
     */
    public static final String PAY_INFO_INCOMPLETE_MSG = "pay info incomplete";
    /**
     * operation successed :操作成功
     */
    public static final String OPERATION_SUCCESS_MSG = "operation successed";
    /**
     * operation_failed : 操作失败
     */
    public static final String OPERATION_FAILED = "operation_failed";
    /**
     * operation_complete ：操作完毕
     */
    public static final String OPERATION_COMPLETE = "operation_complete";

    /**
     * user cancel ：用户取消
     */
    public static final String USER_CANCEL_MSG = "user cancel";
    /**
     * user close ：用户关闭
     */
    public static final String USER_CLOSE_MSG = "user close";
    /**
     * Success is 0 and pending is 1, so a test such as result != 0 treats pending the same as the
     * error value -1.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_ERROR = -1;
    public static final int RESULT_PENDING = 1;
    /**
     * load config success : 配置加载成功
     */
    public static final String CONFIG_LOAD_OK = "load config success";
    /**
     * load config failed : 配置加载失败
     */
    public static final String CONFIG_LOAD_FAIL = "load config failed";
    /**
     * restore config success : 恢复配置成功
     */
    public static final String CONFIG_RESTORE_OK = "restore config success";
    /**
     * loginType：普通登录
     */
    public static final String LOGIN_TYPE_COMMON_NAME = "LoginType_Common";
    /**
     * loginType：注册登录
     */
    public static final String LOGIN_TYPE_REG = "LoginType_Reg";
    /**
     * loginType：快速登录Tjl
     */
    public static final String LOGIN_TYPE_QUICK_TJL = "LoginType_Quick_Tjl";
    /**
     * loginType：快速登录游客
     */
    public static final String LOGIN_TYPE_QUICK_VISITOR = "LoginType_Quick_Visitor";
    /**
     * loginType：快速登录历史
     */
    public static final String LOGIN_TYPE_QUICK_HISTORY = "LoginType_Quick_History";
    /**
     * loginType：绑定
     */
    public static final String LOGIN_TYPE_BINDING = "LoginType_Binding";
    /**
     * loginType：kd登录
     */
    public static final String LOGIN_TYPE_KD = "LoginType_Kd";
    /**
     * Consumers receive these string values, which do not mirror the constant names word for word;
     * compare with the constants rather than retyped text.
     */
    public static final String PAY_ERROR = "PAY ERROY";
    public static final String PAY_USER_EXIT = "PAY USER EXIT";
    public static final String LOGOUT_OK = "login out success!";
    public static final String LOGOUT_FAIL = "login out failed!";
    public static final int CODE_OTHER = 99;

    /**
     * Bind events sit in the 4300xx block next to the login events. Within this class no two
     * EVENT_ values share a numeric part, so a new event needs a code not already listed here.
     */
    public static final String EVENT_BIND_FACEBOOK = "430014::SDK_CLIENT_BIND_FACEBOOK";
    public static final String EVENT_BIND_GOOGLE = "430015::SDK_CLIENT_BIND_GOOGLE";
    public static final String EVENT_BIND_SUCCESS = "430018::SDK_CLIENT_BIND_SUCCESS";
    public static final String EVENT_BIND_FAIL = "430019::SDK_CLIENT_BIND_FAIL";
    public static final String EVENT_BIND_CANCEL = "430020::SDK_CLIENT_BIND_CANCEL";


    /**
     * Lifecycle and launch events use the 1200xx and 1001xx blocks, apart from the login and pay
     * blocks below.
     */
    public static final String EVENT_RESUME = "120001::SDK_CLIENT_ANDROID_ONRESUME";
    public static final String EVENT_PAUSE = "120002::SDK_CLIENT_ANDROID_ONPAUSE";
    public static final String EVENT_LAUNCH = "100100::SDK_CLIENT_LAUNCH";
    public static final String EVENT_SPLASH_START = "100101::SDK_CLIENT_SPLASH_START";
    public static final String EVENT_SPLASH_END = "100109::SDK_CLIENT_SPLASH_END";


    /**
     * Plain snake_case keys; the writer and reader must use the same text, so change a value only
     * together with every place that reads it.
     */
    public static final String KEY_ERROR_CODE = "error_code";
    public static final String KEY_ERROR_MSG = "error_msg";
    public static final String KEY_ORI_PAY_INFO = "ori_pay_info";
    public static final String KEY_SDK_CLIENT_ORDER = "sdk_client_order";
    public static final String KEY_SDK_SERVER_ORDER = "sdk_server_order";
    public static final String KEY_CP_MEMO = "cp_memo";
    public static final String KEY_LOGIN_UNIQUE_ID = "sdk_login_unique_id";
    public static final String KEY_BIND_UNIQUE_ID = "sdk_bind_unique_id";
    public static final String KEY_CHANNEL_TYPE = "channel_type";

    /**
     * Integer login types, separate from the string LOGIN_TYPE_ constants above; an int and a
     * string are never equal, so use the form the receiving code compares against.
     */
    public static final int LOGIN_TYPE_ONE = 1;
    public static final int LOGIN_TYPE_TWO = 2;
    public static final int LOGIN_TYPE_THREE = 3;


    /**
     * One login event per sign-in route, all in the 4300xx block. The numbers do not follow route
     * order: NAVER is 430022, just after LOGOUT's 430021.
     */
    public static final String EVENT_LOGIN_START = "430002::SDK_CLIENT_LOGIN_START";
    public static final String EVENT_LOGIN_CANCEL = "430001::SDK_CLIENT_LOGIN_CANCEL";
    public static final String EVENT_LOGIN = "430000::SDK_CLIENT_LOGIN";
    public static final String EVENT_LOGIN_FACEBOOK = "430003::SDK_CLIENT_LOGIN_FACEBOOK";
    public static final String EVENT_LOGIN_GOOGLE = "430004::SDK_CLIENT_LOGIN_GOOGLE";
    public static final String EVENT_LOGIN_GUEST = "430005::SDK_CLIENT_LOGIN_GUEST";
    public static final String EVENT_LOGIN_SHANYAN = "430006::SDK_CLIENT_LOGIN_SHANYAN";
    public static final String EVENT_LOGIN_PHONE = "430007::SDK_CLIENT_LOGIN_PHONE";
    public static final String EVENT_LOGIN_QQ = "430008::SDK_CLIENT_LOGIN_QQ";
    public static final String EVENT_LOGIN_WECHAT = "430009::SDK_CLIENT_LOGIN_WECHAT";
    public static final String EVENT_LOGIN_TAPTAP = "430010::SDK_CLIENT_LOGIN_TAPTAP";
    public static final String EVENT_LOGIN_NAVER = "430022::SDK_CLIENT_LOGIN_NAVER";
    public static final String EVENT_LOGIN_ESOUL = "430023::SDK_CLIENT_LOGIN_ESOUL";
    public static final String EVENT_LOGIN_JCODE = "430024::SDK_CLIENT_LOGIN_JCODE";


    /**
     * Pay events share the 5300xx block: 530000 for the pay event itself, then start, order
     * success, order failure and cancel at 530001 to 530004.
     */
    public static final String EVENT_PAY_START = "530001::SDK_CLIENT_PAY_START";
    public static final String EVENT_PAY_CANCEL = "530004::SDK_CLIENT_PAY_CANCEL";
    public static final String EVENT_PAY = "530000::SDK_CLIENT_PAY";
    public static final String EVENT_PAY_ORDER_SUCC = "530002::SDK_CLIENT_PAY_ORDER_SUCC";
    public static final String EVENT_PAY_ORDER_FAIL = "530003::SDK_CLIENT_PAY_ORDER_FAIL";


    public static final String EVENT_LOGOUT = "430021::SDK_CLIENT_LOGOUT";
    public static final String EVENT_BIND_START = "430013::SDK_CLIENT_BIND_START";

    /**
     * The three privacy events take 111100 to 111102, and EVENT_ZID follows them at 111103.
     */
    public static final String EVENT_PRIVACY_AGREE = "111100::SDK_CLIENT_PRIVACY_AGREE";
    public static final String EVENT_PRIVACY_REFUSE = "111101::SDK_CLIENT_PRIVACY_REFUESE";
    public static final String EVENT_PRIVACY_RESUME = "111102::SDK_CLIENT_PRIVACY_RESUME";

    /**
     * Huawei login and bind take codes in the 4300xx block, 430025 and 430016, so they sit among
     * the other login and bind events.
     */
    public static final String EVENT_LOGIN_HUAWEI = "430025::SDK_CLIENT_LOGIN_HUAWEI";
    public static final String EVENT_BIND_HUAWEI = "430016::SDK_CLIENT_BIND_HUAWEI";
    public static final String EVENT_ZID = "111103::SDK_CLIENT_ZID";
}
