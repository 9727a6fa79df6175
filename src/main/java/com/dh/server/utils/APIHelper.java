/*
 * Builds the parameter maps for the account server's login, registration, binding, token and
 * friend-invite calls and hands them to the HTTP helpers inherited from ServerUtils, with results
 * reported through DHHttpCallBack. Most values come from the configuration Bundle returned by
 * DHFramework.getInstance().getConf(context).DATA, and getMode chooses between overseas and
 * domestic URLs or action names. The password flows (signup, signin, guestLinkSignup) chain two
 * requests: requestEncryptedPassword first fetches an RSA public key and encrypts the MD5 of the
 * password, and only then is the account request sent, with a loading dialog kept open across
 * both. Every public request method is asynchronous and returns before the server answers.
 */
package com.dh.server.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHSecurityUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.widget.DHLoadingDialog;
import com.dh.server.DHUrl;

import java.security.PublicKey;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;
import org.json.JSONException;
import org.json.JSONObject;

public class APIHelper extends ServerUtils
{
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static APIHelper instance = new APIHelper();
    
    /**
     * Passed as the cookie store argument of the signup, signin and guestLinkSignup requests.
     */
    private CookieStore cookieStore = null;
    
    /**
     * Private so that instance stays the only object of this class.
     */
    private APIHelper()
    {}
    
    public static APIHelper getInstance()
    {
        return instance;
    }
    
    /**
     * 快速登录
     * 
     * @param context
     * @param back
     */
    public void quickSignin(Context context, DHHttpCallBack<?> back)
    {
        // dh_mode 0 (OVERSEA) goes to guestSignin and 1 (DOMESTIC) to domesticGuestSignin; a
        // Bundle without dh_mode reads as 0 and so takes the overseas path, while any other value
        // matches no case, so no request is sent and back is never called.
        switch (getMode(context))
        {
            case APIHelper.OVERSEA:
            {
                guestSignin(context, back);
                break;
            }
            case APIHelper.DOMESTIC:
            {
                domesticGuestSignin(context, back);
                break;
            }
        }
    }
    
    /**
     * 游客登陆
     * 
     * @param context
     * @param back
     */
    public void guestSignin(Context context, final DHHttpCallBack<?> back)
    {
        // Bundle.getInt returns 0 for an absent key, so an unconfigured channel is sent as "0"
        // rather than failing.
        Bundle data = DHFramework.getInstance().getConf(context).DATA;
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
        params.put("action", "mobileuserlogin");
        params.put("mobileinfo", DHDeviceUtils.getDeviceMD5(context));
        // getAppId reads dh_appId; the overseas server takes it under "appid", while
        // domesticGuestSignin sends the same value as "ProductID".
        params.put("appid", getAppId(context) + "");
        params.put("channel", data.getInt("dh_guestChannelId") + "");
        params.put("mainChannel", data.getInt("dh_mainchannel") + "");
        params.put("secondChannel", data.getInt("dh_secochannel") + "");
        get(context, DHUrl.quickSigninUrl(context), params, back);
    }
    
    /**
     * 国内版游客登录
     * 
     * @param context
     * @param back
     */
    public void domesticGuestSignin(Context context, DHHttpCallBack<?> back)
    {
        Bundle data = DHFramework.getInstance().getConf(context).DATA;
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
        params.put("action", "mobileuserlogin");
        params.put("mobileinfo", DHDeviceUtils.getDeviceMD5(context));
        // Same parameters as guestSignin except that the app id travels under "ProductID" and the
        // request goes to the domestic guest URL.
        params.put("ProductID", getAppId(context) + "");
        params.put("channel", data.getInt("dh_guestChannelId") + "");
        params.put("mainChannel", data.getInt("dh_mainchannel") + "");
        params.put("secondChannel", data.getInt("dh_secochannel") + "");
        get(context, DHUrl.domesticGuestLoginUrl(context), params, back);
    }
    
    /**
     * Registers an account in two steps: requestEncryptedPassword turns the password into RSA
     * ciphertext, then a regaccount GET is sent with that ciphertext. On each outcome (key or
     * encryption failure, request failure, request success) the dialog is dismissed before
     * callback is told.
     */
    public <T> void signup(final Context context, final String username, final String password,
        final DHHttpCallBack<T> callback)
    {
        // Shown before the key request so it covers both round trips; each callback below
        // dismisses it.
        final DHLoadingDialog dialog = new DHLoadingDialog(context);
        dialog.showDialog();
        // onSuccess receives the hex ciphertext produced by encryptPassword as an Object and casts
        // it to String.
        requestEncryptedPassword(context, password, new DHHttpCallBack()
        {
            @Override
            public void onSuccess(Object o)
            {
                onPasswordEncrypted((String) o);
            }
            
            public void onPasswordEncrypted(String encryptedPassword)
            {
                super.onSuccess(encryptedPassword);
                ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
                params.put("action", "regaccount");
                params.put("accountName", username);
                params.put("accountPwd", encryptedPassword);
                // The confirmation field gets the same ciphertext as accountPwd, so the two always
                // match.
                params.put("accountPwdcheck", encryptedPassword);
                params.put("appid", getAppId(context) + "");
                Bundle data = DHFramework.getInstance().getConf(context).DATA;
                // getString returns null when dh_regCode is absent, and null + "" turns that into
                // the text "null".
                params.put("inviteCode", data.getString("dh_regCode") + "");
                params.put("mobileInfo", DHDeviceUtils.getDeviceMD5(context));
                // Registration uses dh_channelId, not the dh_guestChannelId sent by guest login.
                params.put("channel", data.getInt("dh_channelId") + "");
                
                get(context, DHUrl.signupUrl(context), params, new DHHttpCallBack<T>()
                {
                    
                    // Inner callback for the account request: both outcomes close the dialog, then
                    // pass the server's result or error to the caller unchanged.
                    @Override
                    public void onFailure(Throwable error, int errorCode, String msg)
                    {
                        super.onFailure(error, errorCode, msg);
                        dialog.dismissDialog();
                        callback.onFailure(error, errorCode, msg);
                    }
                    
                    @Override
                    public void onSuccess(T o)
                    {
                        super.onSuccess(o);
                        dialog.dismissDialog();
                        callback.onSuccess(o);
                    }
                }, cookieStore);
            }
            
            // Reached when the key cannot be fetched, parsed or used; the regaccount request is
            // then never sent.
            @Override
            public void onFailure(Throwable e, int errorCode, String msg)
            {
                super.onFailure(e, errorCode, msg);
                dialog.dismissDialog();
                callback.onFailure(e, errorCode, msg);
            }
        });
        
    }
    
    /**
     * Same two-step flow as signup, but the account request is a checklogin GET to the sign-in
     * URL, with the command under "type" rather than "action" and the user fields named username
     * and userpwd.
     */
    public <T> void signin(final Context context, final String username, final String password,
        final DHHttpCallBack<T> callback)
    {
        
        final DHLoadingDialog dialog = new DHLoadingDialog(context);
        dialog.showDialog();
        requestEncryptedPassword(context, password, new DHHttpCallBack()
        {
            @Override
            public void onSuccess(Object o)
            {
                onPasswordEncrypted((String) o);
            }
            
            public void onPasswordEncrypted(String encryptedPassword)
            {
                super.onSuccess(encryptedPassword);
                
                Bundle data = DHFramework.getInstance().getConf(context).DATA;
                
                ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
                params.put("type", "checklogin");
                params.put("username", username);
                params.put("userpwd", encryptedPassword);
                params.put("appid", getAppId(context) + "");
                params.put("referrer_url", "");
                params.put("channel", data.getInt("dh_channelId") + "");
                
                get(context, DHUrl.signinUrl(context), params, new DHHttpCallBack<T>()
                {
                    
                    @Override
                    public void onFailure(Throwable error, int errorCode, String msg)
                    {
                        super.onFailure(error, errorCode, msg);
                        dialog.dismissDialog();
                        callback.onFailure(error, errorCode, msg);
                    }
                    
                    @Override
                    public void onSuccess(T o)
                    {
                        super.onSuccess(o);
                        dialog.dismissDialog();
                        callback.onSuccess(o);
                    }
                }, cookieStore);
            }
            
            // Key or encryption failure: no checklogin request is made, but the dialog still
            // closes.
            @Override
            public void onFailure(Throwable e, int errorCode, String msg)
            {
                super.onFailure(e, errorCode, msg);
                dialog.dismissDialog();
                callback.onFailure(e, errorCode, msg);
            }
        });
    }
    
    /**
     * 游客登录绑定
     */
    public <T> void guestLinkSignup(final Context context, final String username, final String password,
        final DHHttpCallBack<T> callback)
    {
        // Binds the current guest device to a new named account using the same key-then-encrypt
        // chain as signup, but as a POST that also carries mobileinfo and the main and second
        // channel ids.
        final DHLoadingDialog dialog = new DHLoadingDialog(context);
        dialog.showDialog();
        
        requestEncryptedPassword(context, password, new DHHttpCallBack()
        {
            @Override
            public void onSuccess(Object o)
            {
                onPasswordEncrypted((String) o);
            }
            
            public void onPasswordEncrypted(String encryptedPassword)
            {
                super.onSuccess(encryptedPassword);
                
                Bundle data = DHFramework.getInstance().getConf(context).DATA;
                ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
                params.put("action", "regaccountbind");
                params.put("appid", getAppId(context) + "");
                // The "" default keeps a missing dh_regCode from becoming a null value, which
                // ConcurrentHashMap would reject with NullPointerException.
                params.put("inviteCode", data.getString("dh_regCode", ""));
                params.put("mobileinfo", DHDeviceUtils.getDeviceMD5(context));
                params.put("accountName", username);
                params.put("accountPwd", encryptedPassword);
                params.put("accountPwdcheck", encryptedPassword);
                params.put("channel", data.getInt("dh_channelId") + "");
                params.put("mainChannel", data.getInt("dh_mainchannel") + "");
                params.put("secondChannel", data.getInt("dh_secochannel") + "");
                
                // Same signupUrl that signup uses with GET; the action regaccountbind is what
                // distinguishes it from signup's regaccount.
                post(context, DHUrl.signupUrl(context), params, new DHHttpCallBack<T>()
                {
                    
                    @Override
                    public void onFailure(Throwable error, int errorCode, String msg)
                    {
                        super.onFailure(error, errorCode, msg);
                        dialog.dismissDialog();
                        callback.onFailure(error, errorCode, msg);
                    }
                    
                    @Override
                    public void onSuccess(T o)
                    {
                        super.onSuccess(o);
                        dialog.dismissDialog();
                        callback.onSuccess(o);
                    }
                }, cookieStore);
            }
            
            // Key step failed; the dialog closes and the bind is not attempted.
            @Override
            public void onFailure(Throwable e, int errorCode, String msg)
            {
                super.onFailure(e, errorCode, msg);
                dialog.dismissDialog();
                callback.onFailure(e, errorCode, msg);
            }
        });
        
    }
    
    /**
     * 游客登录绑定
     * 
     * @param context
     * @param username
     * @param password
     * @param back
     */
    public void guestLinkSignin(Activity context, String gameId, String username, String password,
        DHHttpCallBack<?> back)
    {
        // Binds the guest to an existing account in a single POST, with no loading dialog and no
        // RSA step: the password is only MD5-hashed locally.
        Bundle data = DHFramework.getInstance().getConf(context).DATA;
        
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
        params.put("action", "mobileuserbind");
        params.put("appid", getAppId(context) + "");
        // gameId is sent as gameid and username as accountid; both must be non-null because
        // ConcurrentHashMap rejects null values.
        params.put("gameid", gameId);
        params.put("mobileinfo", DHDeviceUtils.getDeviceMD5(context));
        params.put("accountid", username);
        params.put("pwd", DHSecurityUtils.getMd5(password));
        params.put("mainChannel", data.getInt("dh_mainchannel") + "");
        params.put("secondChannel", data.getInt("dh_secochannel") + "");
        
        // Posts to the quick sign-in URL that guestSignin also uses, told apart by action
        // mobileuserbind.
        post(context, DHUrl.quickSigninUrl(context), params, back);
    }
    
    /**
     * 历史登陆
     * 
     * @param userId
     * @param token
     * @param back
     */
    public void historySignin(Context context, final String userId, final String username, final String token,
        String region, DHHttpCallBack<?> back)
    {
        // Re-logs a remembered user by userid and token with action checktoken; no password is
        // sent.
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
        params.put("action", "checktoken");
        params.put("appid", getAppId(context) + "");
        params.put("userid", userId);
        params.put("token", token);
        params.put("username", username);
        // getRegion substitutes the mode number when region is null or empty, e.g. "" with dh_mode
        // 1 sends "1".
        params.put("region", getRegion(context, region));
        
        get(context, DHUrl.historySigninUrl(context), params, back);
    }
    
    /**
     * 游客登录第三方账号
     * 
     * @param context
     * @param channelId 渠道号
     * @param source
     * @param sourcetype
     * @param cpData
     * @param back
     */
    public void guestLinkSso(Context context, int channelId, String source, String sourcetype, String memo,
        String cpData, DHHttpCallBack<?> back)
    {
        // The initial capacity is only a sizing hint; the map grows as entries are added.
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>(10);
        
        Bundle bundle = DHFramework.getInstance().getConf(context).DATA;
        
        params.put("action", "oauthbindaccount");
        // channelId is the caller's channel for the third-party account, not the configured
        // dh_channelId.
        params.put("channel", channelId + "");
        params.put("appid", getAppId(context) + "");
        
        params.put("invitecode", bundle.getString("dh_regCode", ""));
        params.put("mainChannel", bundle.getInt("dh_mainchannel") + "");
        params.put("secondChannel", bundle.getInt("dh_secochannel") + "");
        
        params.put("mobileinfo", DHDeviceUtils.getDeviceMD5(context));
        
        // cpData, source (sent as accountid), sourcetype (sent as token) and memo go in unchanged
        // and must be non-null, since ConcurrentHashMap rejects null values.
        params.put("cpdata", cpData);
        params.put("accountid", source);
        
        params.put("token", sourcetype);
        params.put("memo", memo);
        
        String url = "";
        
        // Only modes 0 and 1 assign a URL; for any other dh_mode, post receives url still at its
        // initial value.
        switch (getMode(context))
        {
        
            case ServerUtils.OVERSEA:
            {
                url = DHUrl.overseaGuestlinkThirdPartyUrl(context);
                break;
            }
            case ServerUtils.DOMESTIC:
            {
                url = DHUrl.domesticGuestlinkThirdPartyUrl(context);
                break;
            }
        }
        
        post(context, url, params, back);
    }
    
    /**
     * 验证登录
     * 
     * @param context
     * @param channelId 渠道号，-1代表使用配置中的渠道号，反之，以传入的渠道号为准
     * @param cpData
     * @param validUrl 验证登录接口地址
     * @param back
     */
    public void loginCheck(Context context, int channelId, String cpData, String validUrl, DHHttpCallBack<?> back)
    {
        
        Bundle data = DHFramework.getInstance().getConf(context).DATA;
        
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
        
        // e.g. channelId -1 with dh_channelId 205 sends "205", while channelId 7 sends "7".
        int channel = channelId == -1 ? data.getInt("dh_channelId") : channelId;
        
        params.put("cpdata", cpData);
        params.put("appid", getAppId(context) + "");
        params.put("channel", channel + "");
        // getBoolean defaults to false, so an absent dh_eng sends "false".
        params.put("isdebug", data.getBoolean("dh_eng") + "");
        params.put("invitecode", data.getString("dh_regCode", ""));
        params.put("mainChannel", data.getInt("dh_mainchannel") + "");
        params.put("secondChannel", data.getInt("dh_secochannel") + "");
        
        // validUrl replaces the configured check URL whenever DHTextUtils.isEmpty reports it
        // non-empty.
        String url = DHTextUtils.isEmpty(validUrl) ? DHUrl.loginCheckUrl(context) : validUrl;
        post(context, url, params, back);
    }
    
    /**
     * Posts getoauthfriendid to the game-invite URL with the caller's friendIds; userid, token and
     * region come from userInfo via optString, which yields "" for absent keys, so only friendIds
     * must be non-null here.
     */
    public void facebookIdToDianhunId(Context context, JSONObject userInfo, HashMap<String, String> userMap,
        String friendIds, DHHttpCallBack<?> backCallBack)
    {
        Bundle data = DHFramework.getInstance().getConf(context).DATA;
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
        String action = "getoauthfriendid";
        params.put("action", action);
        params.put("appid", getAppId(context) + "");
        params.put("userid", userInfo.optString("accountid"));
        params.put("token", userInfo.optString("token"));
        params.put("friendids", friendIds);
        // The channel is the configured FACEBOOK_CHANNELID regardless of the channel the user
        // signed in with.
        params.put("channel", data.getInt("FACEBOOK_CHANNELID") + "");
        params.put("region", getRegion(context, userInfo.optString("region")));
        
        post(context, DHUrl.gameInviteUrl(context), params, backCallBack);
    }
    
    /**
     * Same request as facebookIdToDianhunId except for the action getoauthchannelid.
     */
    public void dianhunIdToFacebookId(Context context, JSONObject userInfo, HashMap<String, String> userMap,
        String friendIds, DHHttpCallBack<?> backCallBack)
    {
        Bundle data = DHFramework.getInstance().getConf(context).DATA;
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
        String action = "getoauthchannelid";
        
        params.put("action", action);
        params.put("appid", getAppId(context) + "");
        params.put("userid", userInfo.optString("accountid"));
        params.put("token", userInfo.optString("token"));
        params.put("friendids", friendIds);
        params.put("channel", data.getInt("FACEBOOK_CHANNELID") + "");
        params.put("region", getRegion(context, userInfo.optString("region")));
        
        post(context, DHUrl.gameInviteUrl(context), params, backCallBack);
    }
    
    /**
     * Sends one Invitefriend request for friendId to the game-invite URL, with memo and areaId
     * taken from userMap.
     */
    public void gameInvite(Context context, JSONObject userInfo, HashMap<String, String> userMap, String friendId,
        DHHttpCallBack<?> backCallBack)
    {
        Bundle data = DHFramework.getInstance().getConf(context).DATA;
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
        String action = "Invitefriend";
        params.put("action", action);
        params.put("appid", getAppId(context) + "");
        params.put("userid", userInfo.optString("accountid"));
        params.put("token", userInfo.optString("token"));
        params.put("beInviteId", friendId);
        params.put("channel", data.getInt("FACEBOOK_CHANNELID") + "");
        // memo defaults to "" because ConcurrentHashMap rejects null values; areaId has no such
        // default, so userMap must contain it or the next put throws NullPointerException.
        params.put("memo", userMap.get("memo") == null ? "" : userMap.get("memo"));
        params.put("areaId", userMap.get("areaId"));
        params.put("region", getRegion(context, userInfo.optString("region")));
        post(context, DHUrl.gameInviteUrl(context), params, backCallBack);
    }
    
    /**
     * 查询绑定的账号信息
     * 
     * @param context
     * @param userid
     * @param token
     * @param backCallBack
     */
    public void queryLinkedInfo(Context context, String userid, String token, String region,
        DHHttpCallBack<?> backCallBack)
    {
        // Posts getbindchannel to the linked-info URL.
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
        String action = "getbindchannel";
        params.put("action", action);
        params.put("appid", getAppId(context) + "");
        params.put("userid", userid);
        params.put("token", token);
        // Unlike the other token calls, region is sent as given rather than through getRegion, so
        // it must be non-null and an empty value is not replaced by the mode.
        params.put("region", region);
        post(context, DHUrl.linkedInfoUrl(context), params, backCallBack);
    }
    
    /**
     * token验证
     * 
     * @param context
     * @param tokenParam token验证的参数
     * @param backCallBack
     */
    public void tokenCheck(Context context, String tokenParam, DHHttpCallBack<?> backCallBack)
    {
        // Both failure paths report code 1 through backCallBack.onFailure with a fresh Throwable,
        // and no request is sent.
        if (!TextUtils.isEmpty(tokenParam))
        {
            try
            {
                JSONObject params = new JSONObject(tokenParam);
                ConcurrentHashMap<String, String> map = new ConcurrentHashMap<String, String>();
                
                // appid goes in first, so a tokenParam that also has an "appid" key replaces the
                // configured value.
                map.put("appid", getAppId(context) + "");
                Iterator<String> iterator = params.keys();
                while (iterator.hasNext())
                {
                    String key = iterator.next();
                    // String.valueOf flattens each JSON value to text:
                    // {"userid":42,"token":"ab","ext":{"a":1}} gives userid "42", token "ab" and
                    // ext the text {"a":1}, and a JSON null becomes "null".
                    String value = String.valueOf(params.get(key));
                    map.put(key, value);
                }
                post(context, DHUrl.getTokenCheckUrl(context), map, backCallBack);
            }
            catch (JSONException e)
            {
                // A JSONException means tokenParam is not a parsable JSON object; its message is
                // appended to the failure text.
                backCallBack.onFailure(new Throwable(), 1, "error info " + e.toString());
            }
        }
        else
        {
            backCallBack.onFailure(new Throwable(), 1, "param is null");
        }
        
    }
    
    /**
     * Posts viewsdksafe to the security-hint URL; the gameId argument is sent under the key
     * username, and region is resolved through getRegion.
     */
    public void showSecurityHint(Context mContext, String userid, String gameId, String token, String region,
        DHHttpCallBack<?> backCallBack)
    {
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
        String action = "viewsdksafe";
        params.put("action", action);
        params.put("appid", getAppId(mContext) + "");
        params.put("userid", userid);
        params.put("token", token);
        params.put("username", gameId);
        params.put("region", getRegion(mContext, region));
        post(mContext, DHUrl.securityHintUrl(mContext), params, backCallBack);
    }
    
    /**
     * Sends refreshtoken with the same action and parameters in both modes; only the URL depends
     * on dh_mode.
     */
    public void refreshToken(Context context, String userId, String token, String region, DHHttpCallBack<?> back)
    {
        String url = "";
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
        
        params.put("action", "refreshtoken");
        params.put("appid", getAppId(context) + "");
        params.put("userid", userId);
        params.put("token", token);
        params.put("region", getRegion(context, region));
        
        // As in guestLinkSso, a dh_mode other than 0 or 1 leaves url at its initial value.
        switch (getMode(context))
        {
        
            case ServerUtils.OVERSEA:
            {
                url = DHUrl.refreshToken(context);
                break;
            }
            case ServerUtils.DOMESTIC:
            {
                url = DHUrl.domesticRefreshToken(context);
                break;
            }
        }
        post(context, url, params, back);
    }
    
    /**
     * token有效性验证
     * 
     * @param context
     * @param userId
     * @param username
     * @param token
     * @param back
     */
    public void validToken(Context context, String userId, String username, String token, DHHttpCallBack<?> back)
    {
        // The modes differ in action, extra parameters and URL, so only the keys common to both
        // are added before the switch.
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
        int mode = getMode(context);
        params.put("appid", getAppId(context) + "");
        params.put("userid", userId);
        params.put("token", token);
        String url = "";
        
        switch (mode)
        {
        
            case ServerUtils.OVERSEA:
            {
                // Overseas reuses historySignin's checktoken request and URL, including username
                // but without region.
                params.put("action", "checktoken");
                params.put("username", username);
                url = DHUrl.historySigninUrl(context);
                break;
            }
            case ServerUtils.DOMESTIC:
            {
                // Domestic validation uses action valitoken on the domestic refresh-token URL and
                // sends no username.
                params.put("action", "valitoken");
                url = DHUrl.domesticRefreshToken(context);
                break;
            }
        }
        // For a dh_mode other than 0 or 1 no action key is set and url is still its initial value.
        post(context, url, params, back);
    }
    
    /**
     * Hashes with MD5 first, so the RSA ciphertext covers the digest rather than the raw password;
     * the result is hex text, or null when encryptDataWithPadding returns null.
     */
    private static String encryptPassword(String password, PublicKey pk)
    {
        password = DHSecurityUtils.getMd5(password);
        byte[] encryptByte = DHSecurityUtils.RSAUtils.encryptDataWithPadding(DHTextUtils.stringToByte(password), pk);
        if (encryptByte != null)
            return DHTextUtils.byteToHexString(encryptByte);
        else
            return null;
    }
    
    /**
     * Expects a JSON object whose ModulusKey and ExponentKey hold hex strings, read with radix 16;
     * absent keys become "" through optString, and null is returned when fromJson yields null or
     * getPublicKey cannot build a key.
     */
    private static PublicKey parsePublicKey(String publicKey)
    {
        PublicKey pk = null;
        
        JSONObject json = DHJsonUtils.fromJson(publicKey);
        if (json != null)
        {
            String moduleHex = json.optString("ModulusKey");
            String publicHex = json.optString("ExponentKey");
            pk = DHSecurityUtils.RSAUtils.getPublicKey(moduleHex, 16, publicHex, 16);
            if (pk != null)
            {
                DHSecurityUtils.RSAUtils.printPublicKeyInfo(pk);
            }
        }
        
        return pk;
    }
    
    /**
     * Fetches the RSA public key with a GET to rsaUrl and no parameters, then reports to callback
     * either onSuccess with the hex ciphertext or onFailure; the password itself is never sent by
     * this request.
     */
    private void requestEncryptedPassword(final Context context, final String password, final DHHttpCallBack<String> callback)
    {
        get(context, DHUrl.rsaUrl(context), null, new DHHttpCallBack()
        {
            @Override
            public void onSuccess(Object o)
            {
                onRsaResponse((String) o);
            }
            
            // Local failures call this callback's own onFailure with code -1, a null Throwable and
            // the raw response text as msg, so callers get one failure path for network, parse and
            // encryption errors.
            public void onRsaResponse(String publicKeyJsonString)
            {
                super.onSuccess(publicKeyJsonString);
                PublicKey publickey = parsePublicKey(publicKeyJsonString);
                if (publickey != null)
                {
                    String encryptedPassword = encryptPassword(password, publickey);
                    if (encryptedPassword != null)
                    {
                        callback.onSuccess(encryptedPassword);
                    }
                    else
                    {
                        onFailure(null, -1, publicKeyJsonString);
                    }
                }
                else
                {
                    onFailure(null, -1, publicKeyJsonString);
                }
            }
            
            @Override
            public void onFailure(Throwable error, int errorCode, String msg)
            {
                // Network errors keep their original Throwable and code when forwarded to
                // callback.
                super.onFailure(error, errorCode, msg);
                callback.onFailure(error, errorCode, msg);
            }
        }, 10);
    }
    
    /**
     * Returns region unchanged when it has text; for null or "" it falls back to the dh_mode value
     * as a string, so mode 0 gives "0" and mode 1 gives "1".
     */
    public static String getRegion(Context context, String region)
    {
        if (TextUtils.isEmpty(region))
        {
            return getMode(context) + "";
        }
        else
        {
            return region;
        }
    }
    
}
