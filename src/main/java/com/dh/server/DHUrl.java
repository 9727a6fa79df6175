/*
 * Builds the server URLs used for login, account, payment and related requests by looking up keys
 * in a JSONObject cache that is filled on first use. queryUrl parses the "urlConfig" string from
 * CacheManager and joins each url entry's path with the debug or release address of its named
 * host, choosing by "dh_eng". It stores each result under the entry's key, and later calls read
 * from that cache. Most public getters either append a fixed path to the "loginHost" entry or
 * return a cache entry unchanged, and a few return an empty string. clearUrlCahche drops the cache
 * so the next query rebuilds it from the current config.
 */
package com.dh.server;

import android.content.Context;

import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.InitManager;
import com.dh.framework.utils.DHTextUtils;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.server.utils.ServerUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DHUrl {

    /**
     * Null means the cache has not been built yet. Both writers, queryUrl and clearUrlCahche, are
     * static synchronized, so they hold the class lock and a build and a reset cannot interleave.
     */
    private static JSONObject urlCache ;

    static {
        // The observer's init calls queryUrl at NOW_INIT time and throws away the result. The call
        // exists to fill urlCache early. Even if "logUrl" is absent, the cache has already been
        // filled before that lookup fails.
        CacheManager.registerObserver(new CacheManager.Observer(){

            @Override
            public void init(Context context) {
                DHUrl.queryUrl(context,"logUrl", null) ;
            }

            @Override
            public int initType() {
                return InitManager.NOW_INIT ;
            }
        });
    }

    /**
     * Logs a message and returns an empty string without reading the cache.
     */
    public static String logUrl(Context context) {
        Log.d("logUrl:废弃");
        return "";
    }

    public static String getTrackLogUrl(Context context) {
        return "";
    }

    public static String getTracErrkLogUrl(Context context) {
        return "";
    }

    public static String voiceLogUrl(Context context) {
        return "";
    }

    public static String rsaUrl(Context context) {
        // If "loginHost" is missing, getLoginHost yields "", so this and every other host-based
        // getter returns only its path, for example "/Wbsrv/AjaxGetMsg.ashx".
        String url = getLoginHost(context) + "/Wbsrv/AjaxGetMsg.ashx";
        logInfo("rsaUrl:" + url);
        return url;
    }

    public static String signinUrl(Context context) {
        String url = getLoginHost(context) + "/Wbsrv/AjaxLoginHandler_v2.ashx";
        logInfo("signinUrl:" + url);
        return url;
    }

    /**
     * quickSignin, refreshToken, historySignin, domesticRefreshToken, gameInvite,
     * getAjaxQuickLogin, getTokenCheck and linkedInfo all build the same AjaxQuickLoginSDK.ashx
     * address.
     */
    public static String quickSigninUrl(Context context) {
        String url = getLoginHost(context) + "/Wbsrv/AjaxQuickLoginSDK.ashx";
        logInfo("quickSigninUrl:" + url);
        return url;
    }

    public static String refreshToken(Context context) {
        String url = getLoginHost(context) + "/Wbsrv/AjaxQuickLoginSDK.ashx";
        logInfo("refreshToken:" + url);
        return url;
    }

    public static String signupUrl(Context context) {
        String url = getLoginHost(context) + "/Wbsrv/AjaxAccount.ashx";
        logInfo("signupUrl:" + url);
        return url;
    }

    public static String securityHintUrl(Context context) {
        String url = getLoginHost(context) + "/Wbsrv/AjaxAccount.ashx";
        logInfo("securityHintUrl:" + url);
        return url;
    }

    public static String historySigninUrl(Context context) {
        String url = getLoginHost(context) + "/Wbsrv/AjaxQuickLoginSDK.ashx";
        logInfo("historySigninUrl:" + url);
        return url;
    }

    public static String domesticGuestLoginUrl(Context context) {
        // Reads the complete URL from the "guesturl" entry instead of joining it to the login
        // host.
        String url = queryUrl(context, "guesturl", null);
        Log.d("domesticGuestLogin:" + url);
        return url;
    }

    public static String payTypeUrl(Context context) {
        return "";
    }

    public static String appCfgUrl(Context context) {
        Log.d("取消获取app config");
        return "";
    }

    public static String antiAddictUrl(Context context) {
        String url = queryUrl(context, "passporturl", null);
        logInfo("antiAddictUrl:" + url);
        return url;
    }

    public static String getOverseaPayUrl(Context context) {
        // If "payHost" is missing, queryUrl returns "", and the result is only
        // "/app_pay/OverseaPayAction.ashx".
        String url = queryUrl(context, "payHost", null) + "/app_pay/OverseaPayAction.ashx";
        logInfo("getOverseaPayUrl:" + url);
        return url;
    }

    public static String domesticRegistrationUrl(Context context) {
        String url = getLoginHost(context) + "/wbsrv/AjaxActivateAccount.ashx";
        logInfo("domesticRegistrationUrl:" + url);
        return url;
    }

    public static String appDomesticUrl(Context context) {
        String url = getLoginHost(context) + "/public/SdkOAuth.js";
        logInfo("appDomesticUrl:" + url);
        return url;
    }

    public static String domesticRefreshToken(Context context) {
        String url = getLoginHost(context) + "/Wbsrv/AjaxQuickLoginSDK.ashx";
        logInfo("domesticRefreshToken:" + url);
        return url;
    }

    public static String gameInviteUrl(Context context) {
        String url = getLoginHost(context) + "/Wbsrv/AjaxQuickLoginSDK.ashx";
        logInfo("gameInviteUrl:" + url);
        return url;
    }

    public static String domesticGustLinkUrl(Context context) {
        String url = getLoginHost(context) + "/sdk2/guestbind.html";
        logInfo("domesticGustLinkUrl:" + url);
        return url;
    }

    public static String domesticGuestlinkThirdPartyUrl(Context context) {
        String url = getLoginHost(context) + "/DHSDK/Action_UserLogin.ASPX";
        logInfo("domesticGuestlinkThirdPartyUrl:" + url);
        return url;
    }

    public static String passportUrl(Context context) {
        String url = queryUrl(context, "passporturl", null);
        logInfo("passportUrl:" + url);
        return url;
    }

    public static String overseaGuestlinkThirdPartyUrl(Context context) {
        String url = getLoginHost(context) + "/DHSDK/Action_UserLogin.ASPX";
        logInfo("overseaGuestlinkThirdPartyUrl:" + url);
        return url;
    }

    public static String getAjaxQuickLoginUrl(Context context) {
        String url = getLoginHost(context) + "/Wbsrv/AjaxQuickLoginSDK.ashx";
        logInfo("getAjaxQuickLoginUrl:" + url);
        return url;
    }

    public static String getAjaxBindUserInfo(Context context) {
        String url = getLoginHost(context) + "/wbsrv/AjaxBindUserPhone.ashx";
        logInfo("getAjaxBindUserInfo:" + url);
        return url;
    }


    public static String getTokenCheckUrl(Context context) {
        String url = getLoginHost(context) + "/Wbsrv/AjaxQuickLoginSDK.ashx";
        logInfo("getTokenCheckUrl:" + url);
        return url;
    }

    public static String accountTypeUrl(Context context) {
        String url = getLoginHost(context) + "/Wbsrv/Check_Login_RealNameAuth.aspx";
        logInfo("accountTypeUrl:" + url);
        return url;
    }

    public static String queryAddictUrl(Context context) {
        String url = getLoginHost(context) + "/Wbsrv/Check_Login_RealNameAuth.aspx";
        logInfo("queryAddictUrl:" + url);
        return url;
    }

    public static String linkedInfoUrl(Context context) {
        String host = getLoginHost(context);
        logInfo("linkedInfoUrl:" + host + "/Wbsrv/AjaxQuickLoginSDK.ashx");
        return host + "/Wbsrv/AjaxQuickLoginSDK.ashx";
    }

    public static String forgorPwdUrl(Context context) {
        // Because url starts empty, the isEmpty branch always runs and the page under the login
        // host is returned.
        String url = "";
        if (DHTextUtils.isEmpty(url)) {
            url = getLoginHost(context) + "/usercenter/forgetpwd.html";
        }
        Log.d("forgorPwd:" + url);
        return url;
    }

    public static String termsUrl(Context context) {
        String url = "";
        if (DHTextUtils.isEmpty(url)) {
            url = getLoginHost(context) + "/usercenter/serviceAgree.html";
        }
        Log.d("termsUrl:" + url);
        return url;
    }

    public static String userCenterUrl(Context context) {
        String url = "";
        if (DHTextUtils.isEmpty(url)) {
            url = new StringBuilder(String.valueOf(getLoginHost(context))).append("/usercenter/index.html").toString();
        }
        Log.d("userCenter:" + url);
        return url;
    }

    public static String japanCodeUrl(Context context) {
        return "";
    }


    public static String getCPOrderUrl(Context context) {
        String url = queryUrl(context, "cpPayurl", null);
        Log.d("getCPOrder:" + url);
        return url;
    }

    public static String getOrderUrl(Context context) {
        // "dh_mode" must hold an integer string. A missing or non-numeric value makes
        // Integer.valueOf throw NumberFormatException, and nothing here catches it.
        int mode = Integer.valueOf(CacheManager.getString("dh_mode"));
        // The "newPayurl" lookup runs in every mode. In DOMESTIC mode its value is then replaced
        // by the "getorder" entry.
        String url = queryUrl(context, "newPayurl", null);
        if (mode == ServerUtils.DOMESTIC) {
            url = getRequestOrderUrl(context);
        }
        Log.d("getOrder:" + url);
        return url;
    }

    public static String getRequestOrderUrl(Context context) {
        String url = queryUrl(context, "getorder", null);
        Log.d("requestOrder:" + url);
        return url;
    }

    public static String getYYBAppPayUrl(Context context, boolean isKidProtect) {
        String url = queryUrl(context, "yybPayurl", null);
        logInfo("getYYBAppPayUrl:" + url);
        return url;
    }

    public static String loginCheckUrl(Context context) {
        // queryUrl returns "" for a missing key, so this isEmpty check falls back to "loginurl"
        // whether "unLoginurl" is absent or holds an empty value.
        String url = queryUrl(context, "unLoginurl", null);
        if (DHTextUtils.isEmpty(url)) {
            url = queryUrl(context, "loginurl", null);
        }
        Log.d("loginCheck:" + url);
        return url;
    }

    private static String getLoginHost(Context context) {
        return queryUrl(context, "loginHost", null);
    }

    public synchronized static void clearUrlCahche()
    {
        // After this, the next queryUrl call re-reads "urlConfig", which picks up a config stored
        // since the last build.
        urlCache = null ;
    }


    // Replaces every "{key}" placeholder in the url with the matching value from params
    private static String fillTemplate(String url,JSONObject params) {
        String result = url ;
        try {
            Iterator<String> iterator = params.keys();

            while (iterator.hasNext()) {

                String key = iterator.next() ;

                String value = params.getString(key) ;

                result = result.replace("{" + key + "}",value) ;
            }

            // If getString throws partway through, the catch logs the error and the string is
            // returned with only the replacements made so far.
            return result ;
        } catch (JSONException e) {
            e.printStackTrace();

            DHLogger.d("000000::SDK_QUERY_URL", "401", DHLogJson.Json().log("query url releaseParam , JSONException : " + e.toString()).toJson());
        }

        return result ;
    }


    // On first use builds the url cache from the cached "urlConfig" (hosts + urls), then looks up the key
    public synchronized static String queryUrl(Context context, String key ,JSONObject params) {

        // This branch runs on the first call and after clearUrlCahche. Every later call takes the
        // else branch and never re-reads "urlConfig".
        if(urlCache == null) {

            String urlConfig = CacheManager.getString("urlConfig");

            Log.d("queryUrl urlConfig :" + urlConfig);

            // An empty config is only logged here. Parsing it below throws JSONException, the call
            // returns "", and urlCache stays null, so the next call tries again.
            if( DHTextUtils.isEmpty(urlConfig) ) {
                DHLogger.d("000000::SDK_QUERY_URL", "401", DHLogJson.Json().log("query url fail : urlConfig isEmpty").toJson());
            }

            try {
                JSONObject json = new JSONObject(urlConfig);

                // A config missing "hosts" or "urls" throws at this point. The call then returns
                // "" without creating the cache.
                JSONObject hosts = json.getJSONObject("hosts");

                JSONArray urls = json.getJSONArray("urls") ;

                // Only the exact value "true" selects each host's "debug" address. Any other
                // value, including a missing one, selects "release".
                String attr = "true".equals(CacheManager.getString("dh_eng")) ? "debug" : "release";

                // An empty urls array returns before urlCache is created, so every call re-parses
                // the config until it has entries.
                if(urls == null || urls.length() <= 0) return "";

                Log.d("queryUrl add url") ;

                if(urlCache == null)
                    urlCache = new JSONObject() ;

                for(int i = 0 ; i < urls.length() ; i++)
                {
                    JSONObject url = urls.optJSONObject(i) ;

                    // Entries that are not JSON objects are skipped.
                    if(url == null) continue ;

                    if(url.has("host"))
                    {
                        String hostKey = url.getString("host") ;

                        if(hosts == null) continue ;

                        JSONObject host = hosts.optJSONObject(hostKey) ;

                        // An entry whose host name is not in hosts is dropped silently, so lookups
                        // of its key return "".
                        if(host == null)continue ;

                        // A host without the selected attribute, or an entry without "key" or
                        // "path", throws and stops the loop. urlCache is already non-null at that
                        // point, so it keeps only the entries added before the failure until
                        // clearUrlCahche is called.
                        String hostAddress = host.getString(attr) ;

                        String urlKey = url.getString("key") ;

                        String urlAddress = url.getString("path") ;

                        urlCache.put(urlKey,hostAddress + urlAddress) ;
                    }
                    else
                    {
                        // An entry without "host" stores its path as the full URL.
                        String urlKey = url.getString("key") ;

                        String urlAddress = url.getString("path") ;

                        urlCache.put(urlKey,urlAddress) ;
                    }
                }

                // A key missing from the cache makes getString throw. The catch below logs it and
                // the method returns "", but the cache built so far stays in place.
                return params== null ? urlCache.getString(key) : fillTemplate(urlCache.getString(key),params) ;
            } catch (JSONException e) {
                e.printStackTrace();

                DHLogger.d("000000::SDK_QUERY_URL", "401", DHLogJson.Json().log("query url JSONException : " + e.toString()).toJson());
            }

        } else {

            try {
                // When params is null the cached value is returned unchanged. Otherwise its
                // "{key}" placeholders are filled by fillTemplate.
                return params== null ? urlCache.getString(key) : fillTemplate(urlCache.getString(key),params) ;
            } catch (JSONException e) {
                e.printStackTrace();

                DHLogger.d("000000::SDK_QUERY_URL", "401", DHLogJson.Json().log("query url use urlCache , JSONException : " + e.toString()).toJson());
            }
        }

        // Every failed lookup and every failed build ends here with an empty string rather than
        // null.
        return "";
    }

    private static void logInfo(String message) {
        Log.d(message);
    }
}
