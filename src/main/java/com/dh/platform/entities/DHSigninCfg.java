/*
 * Validates sign-in and sign-up form input, turns server error codes into toast messages, and
 * stores two preference strings. Each check method trims an EditText's text and runs ordered
 * tests. On the first failure it sets that field's error from a string resource; it returns true
 * only when every test passes. Each show method parses a JSON response body, maps its integer
 * result to a string resource and shows one toast, falling back to a generic failure message.
 */
package com.dh.platform.entities;

import android.content.Context;
import android.widget.EditText;

import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.log.base.util.DHSPUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 登录常量
 */
public class DHSigninCfg {

  public static final String TAG_SIGNIN_DIALOG = "dh_signin_dialog";
  public static final String TAG_HISTORY_DIALOG = "dh_history_dialog";
  public static final String TAG_SIGNUP_DIALOG = "dh_signup_dialog";
  public static final String TAG_WEB_DIALOG = "dh_web_dialog";
  public static final String TAG_SIGNIN_LINK_DIALOG = "dh_link_signin_dialog";
  public static final String TAG_SIGNUP_LINK_DIALOG = "dh_link_signup_dialog";
  public static final String TAG_CROSS_DIALOG = "dh_cross_dialog";

  public static final String EMAIL_PATTERN = "^([a-zA-Z0-9._-])+@([a-zA-Z0-9_-])+((\\.[a-zA-Z0-9_-]{2,6}){1,2})$";
  //只允许数字、字母、下划线、点和@
  public final static String NAME_PATTERN = "^[0-9a-zA-Z_.@]+$";
  /**
   * checkPwd and checkSignupPwd reject input equal to this exact string with the no-record error,
   * before any length test runs.
   */
  public final static String DEFAULT_PWD = "******";
  /**
   * isPwdWeak treats any substring of this text as weak after lower-casing the password, so 4321
   * (inside the descending digit run) and QWERTY are both weak.
   */
  public final static String WEAK_PWD = "012345678909876543210qwertyuiopasdfghjklzxcvbnmabcdefghijklmnopqrstuvwxyz";

  /**
   * These are values of the result field in server JSON, matched by the show methods. Some values
   * repeat: -3 means both account-taken and token-expire, and 5 means both captcha and
   * guest-linked. So a code's meaning depends on which show method reads it.
   */
  public static final int err_signup_params = -1;
  public static final int err_signup_pwd_inconsistent = -2;
  public static final int err_account_is_taken = -3;
  public static final int err_token_expire = -3;
  public static final int err_signin_captcha = 5;
  public static final int err_signin_guest_linked = 5;
  public static final int err_signin_params = 4;
  public static final int err_signin_captcha_timeout = 6;
  public static final int err_signin_name_pwd = 7;
  public static final int err_signin_app = 10;
  public static final int err_signin_name_format = 11;
  public static final int err_signin_session_timeout = 12;

  /**
   * 检测用户名
   * 
   * @param context
   * @param nameTV
   * @return 是否通过
   */
  public static boolean checkName(Context context, EditText nameTV) {
    // Trimming first means leading and trailing spaces never count toward any rule below.
    String name = nameTV.getText().toString().trim();
    boolean isOK = false;
    if (DHTextUtils.isEmpty(name)) {
      nameTV.setError(DHResourceUtils.getString("dh_err_input_empty", context));
    } else if (DHTextUtils.isNum(name)) {
      nameTV.setError(DHResourceUtils.getString("dh_err_name_num", context));
    } else {
      return true;
    }
    return isOK;
  }

  /**
   * 检测密码
   * 
   * @param context
   * @param nameTV
   * @param pwdTV
   * @return 是否通过
   */
  public static boolean checkPwd(Context context,EditText nameTV, EditText pwdTV) {
    String pwd = pwdTV.getText().toString().trim();
    boolean isOK = false;
    if (DHTextUtils.isEmpty(pwd)) {
        pwdTV.setError(DHResourceUtils.getString("dh_err_input_empty", context));
      } else if (pwd.equals(DEFAULT_PWD)) {
        pwdTV.setError(DHResourceUtils.getString("dh_err_pwd_no_record",context));
      } else if (pwd.length() < 6 || pwd.length() > 20) {
        pwdTV.setError(DHResourceUtils.getString("dh_err_pwd_length",context));
      } else {
        return true;
      } 
    return isOK;
  }

  /**
   * 检测注册密码
   * 
   * @param context
   * @param nameTV
   * @param pwdTV
   * @return 是否通过
   */
  public static boolean checkSignupPwd(Context context, EditText nameTV, EditText pwdTV) {
    String pwd = pwdTV.getText().toString().trim();
    boolean isOK = false;
    if (DHTextUtils.isEmpty(pwd)) {
      pwdTV.setError(DHResourceUtils.getString("dh_err_input_empty", context));
    } else if (pwd.equals(DHSigninCfg.DEFAULT_PWD)) {
      pwdTV.setError(DHResourceUtils.getString("dh_err_pwd_no_record", context));
    } else if (pwd.length() < 6 || pwd.length() > 20) {
      pwdTV.setError(DHResourceUtils.getString("dh_err_pwd_length", context));
    } else if (DHTextUtils.equalStr(pwd)) {
      pwdTV.setError(DHResourceUtils.getString("dh_err_pwd_weak", context));
    } else {
      return true;
    }
    return isOK;
  }

  /**
   * 检测注册用户名
   * 
   * @param context
   * @param nameTV
   * @return 是否通过
   */
  public static boolean checkSignupName(Context context, EditText nameTV) {
    String name = nameTV.getText().toString().trim();
    boolean isOK = false;
    if (DHTextUtils.isEmpty(name)) {
      nameTV.setError(DHResourceUtils.getString("dh_err_input_empty", context));
    } else if (name.length() < 6 || name.length() > 20) {
      nameTV.setError(DHResourceUtils.getString("dh_err_name_length", context));
    } else if (!DHTextUtils.isPattern(name, DHSigninCfg.NAME_PATTERN)) {
      nameTV.setError(DHResourceUtils.getString("dh_err_name_letter_num_underline", context));
    } else if (DHTextUtils.isNum(name)) {
      nameTV.setError(DHResourceUtils.getString("dh_err_name_num", context));
    } else if (DHTextUtils.equalStr(name)) {
      nameTV.setError(DHResourceUtils.getString("dh_err_pwd_weak", context));
    } else {
      return true;
    }
    return isOK;
  }

  /**
   * 检测注册邮箱
   * 
   * @param context
   * @param emailTV
   * @return 是否通过
   */
  public static boolean checkSignupEmail(Context context, EditText emailTV) {
    String email = emailTV.getText().toString().trim();
    boolean isOK = false;
    if (DHTextUtils.isEmpty(email)) {
      emailTV.setError(DHResourceUtils.getString("dh_err_input_empty", context));
    } else if (!DHTextUtils.isPattern(email, DHSigninCfg.EMAIL_PATTERN)) {
      emailTV.setError(DHResourceUtils.getString("dh_err_invalid_email", context));
    } else {
      return true;
    }
    return isOK;
  }

  /**
   * 判断密码是否太弱(为空、被用户名包含、属于 WEAK_PWD 中的连续字符)
   * 
   * @param name
   * @param password
   * @return 是否太弱
   */
  public static boolean isPwdWeak(String name, String password) {
    // The password is weak if any test holds; for name alice2024, the password 2024 is weak
    // because the name contains it. Locale.ENGLISH keeps lower-casing independent of the device
    // locale. A null name throws NullPointerException at contains once the empty test is false.
    if (DHTextUtils.isEmpty(password) || name.contains(password)
        || WEAK_PWD.contains(password.toLowerCase(Locale.ENGLISH)) || DHTextUtils.equalStr(password)) {
      return true;
    }
    return false;
  }

  /**
   * 获得保存的 oauthValue
   * 
   * @param ctx
   * @return oauthValue
   */
  public static String queryOauthValue(Context ctx) {
    // Returns an empty string when nothing was saved. saveOauthValue writes the same oauthValue
    // key, so the two must change together.
    return DHSPUtils.getInstance(ctx).getString("oauthValue", "");
  }

  /**
   * 获得上次使用支付渠道
   * 
   * @param ctx
   * @return payType
   */
  public static String queryPayType(Context ctx) {
      // Reads the payType key that savePayType writes, and returns an empty string when none was
      // stored.
      return DHSPUtils.getInstance(ctx).getString("payType", "");
  }

  public static void saveOauthValue(Context ctx, String oauth) {
      DHSPUtils.getInstance(ctx).setString("oauthValue", oauth);
  }

  public static void savePayType(Context ctx, String payType) {
      DHSPUtils.getInstance(ctx).setString("payType", payType);
  }

  public static void showQuickFail(Context ctx, String responseBody) {
    // When ctx is null, nothing is shown. When json is null, msg stays empty, so the generic
    // sign-in failure text appears.
    JSONObject json = DHJsonUtils.fromJson(responseBody);
    if (ctx != null) {
      String msg = "";
      if (json != null) {
        // optInt returns 0 when result is missing or not numeric, and 0 takes the server-busy
        // branch.
        int result = json.optInt("result");
        if (result == err_signin_guest_linked) {
          msg = DHResourceUtils.getString("dh_err_signin_guest_linked", ctx);
        } else {
          msg = DHResourceUtils.getString("dh_err_server_busy", ctx);
        }
      }
      // The fallback also covers a resource lookup that returns an empty string.
      DHUIHelper.ShowToast(ctx, (DHTextUtils.isEmpty(msg) ? DHResourceUtils.getString("dh_err_signin_fail", ctx) : msg));
    }
  }

  public static void showSigninFail(Context ctx, String responseBody) {
    JSONObject json = DHJsonUtils.fromJson(responseBody);
    if (ctx != null) {
      String msg = "";
      if (json != null) {
        int result = json.optInt("result");
        // Every other value, including 0 from a missing result, becomes server busy. Result 5
        // reads as a captcha error here but as guest-linked in showQuickFail.
        switch (result) {
          case err_signin_captcha:
            msg = DHResourceUtils.getString("dh_err_captcha", ctx);
            break;
          case err_signin_captcha_timeout:
            msg = DHResourceUtils.getString("dh_err_captcha_timeout", ctx);
            break;
          case err_signin_name_pwd:
            msg = DHResourceUtils.getString("dh_err_name_pwd", ctx);
            break;
          case err_signin_app:
            msg = DHResourceUtils.getString("dh_err_app", ctx);
            break;
          case err_signin_name_format:
            msg = DHResourceUtils.getString("dh_err_name_format", ctx);
            break;
          case err_signin_session_timeout:
            msg = DHResourceUtils.getString("dh_err_session_timeout", ctx);
            break;
          case err_signin_params:
            msg = DHResourceUtils.getString("dh_err_params", ctx);
            break;
          case err_token_expire:
            msg = DHResourceUtils.getString("dh_err_token_expire", ctx);
            break;
          default:
            msg = DHResourceUtils.getString("dh_err_server_busy", ctx);
            break;
        }
      }
      DHUIHelper.ShowToast(ctx, (DHTextUtils.isEmpty(msg) ? DHResourceUtils.getString("dh_err_signin_fail", ctx) : msg));
    }
  }

  public static void showSignupFail(Context ctx, String responseBody) {
    JSONObject json = DHJsonUtils.fromJson(responseBody);
    String msg = "";
    if (ctx != null) {
      if (json != null) {
        int result = json.optInt("result");
        // Only -3, -1 and -2 get specific text and anything else shows server busy. The sign-up
        // failure text appears only when json is null or a lookup comes back empty.
        switch (result) {
          case DHSigninCfg.err_account_is_taken:
            msg = DHResourceUtils.getString("dh_err_account_is_taken", ctx);
            break;
          case DHSigninCfg.err_signup_params:
            msg = DHResourceUtils.getString("dh_err_params", ctx);
            break;
          case DHSigninCfg.err_signup_pwd_inconsistent:
            msg = DHResourceUtils.getString("dh_err_pwd_inconsistent", ctx);
            break;
          default:
            msg = DHResourceUtils.getString("dh_err_server_busy", ctx);
            break;
        }
      }
      DHUIHelper.ShowToast(ctx, DHTextUtils.isEmpty(msg) ? DHResourceUtils.getString("dh_err_signup_fail", ctx) : msg);
    }
  }

  public static void showLinkSignupFail(Context ctx, String responseBody) {
    JSONObject json = DHJsonUtils.fromJson(responseBody);
    String msg = "";
    if (ctx != null) {
      if (json != null) {
        int result = json.optInt("result");
        // Here msg holds a resource key rather than text, and the toast call resolves it once.
        // Codes without a case leave msg empty, so the generic link error key is used.
        switch (result) {
          case DHSigninCfg.err_signup_params:
            msg = "dh_err_params";
            break;
          case DHSigninCfg.err_signup_pwd_inconsistent:
            msg = "dh_err_pwd_inconsistent";
            break;
          case DHSigninCfg.err_account_is_taken:
            msg = "dh_err_account_is_taken";
            break;
          case 7:
            msg = "dh_err_link_has_created";
            break;
          case 11:
            msg = "dh_err_link_guest";
            break;
          case 8:
            msg = "dh_err_link_not_login";
            break;
          case 13:
            msg = "dh_err_link_to_max";
            break;
          case 12:
            msg = "dh_err_link_has_linked";
            break;
          case -8:
            msg = "dh_err_server_busy";
            break;
          default:
            break;
        }
      }
      DHUIHelper.ShowToast(ctx, DHResourceUtils.getString(DHTextUtils.isEmpty(msg) ? "dh_err_link" : msg, ctx));
    }
  }

  public static void showLinkSingninFail(Context ctx, String responseBody) {
    JSONObject json = DHJsonUtils.fromJson(responseBody);
    String msg = "";
    if (ctx != null) {
      if (json != null) {
        int result = json.optInt("result");
        // This follows the same key-then-resolve pattern with its own table: 3 maps to the wrong
        // name or password message, and 9 maps to the generic link error that unknown codes also
        // reach.
        switch (result) {
          case 9:
            msg = "dh_err_link";
            break;
          case 3:
            msg = "dh_err_name_pwd";
            break;
          case 7:
            msg = "dh_err_link_has_created";
            break;
          case 11:
            msg = "dh_err_link_guest";
            break;
          case 8:
            msg = "dh_err_link_not_login";
            break;
          case 13:
            msg = "dh_err_link_to_max";
            break;
          case 12:
            msg = "dh_err_link_has_linked";
            break;
          default:
            break;
        }
      }
      DHUIHelper.ShowToast(ctx, DHResourceUtils.getString(DHTextUtils.isEmpty(msg) ? "dh_err_link" : msg, ctx));
    }
  }
}
