/*
 * Supplies the request plumbing APIHelper builds on: GET and POST overloads that fill in default
 * timeout, retry count and charset, plus readers for the dh_appId and dh_mode configuration
 * values. Each path through getRequest or postRequest adds the public parameters to the map before
 * calling the full-argument get or post. The defaults used are 10 for the timeout, 1 for the retry
 * count and DEFAULT_CHARSET.
 */
package com.dh.server.utils;

import android.content.Context;
import android.os.Bundle;

import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHttpUtils;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;

public class ServerUtils extends DHHttpUtils
{
    /**
     * Compared against getMode; a configuration without dh_mode reads as 0 and so counts as
     * OVERSEA.
     */
    public static final int OVERSEA = 0;
    public static final int DOMESTIC = 1;
    
    public ServerUtils()
    {
    }
    
    /**
     * getDefault, getWithTimeout and getWithTimeoutAndRetry call the full-argument get directly
     * and so add no public parameters; getWithCharset and the cookie-store overloads go through
     * getRequest.
     */
    public static void getDefault(Context context, String url, ConcurrentHashMap<String, String> params,
            DHHttpCallBack<?> back)
    {
        get(context, url, params, back, 10, 1, DEFAULT_CHARSET);
    }
    
    public static void getWithTimeout(Context context, String url, ConcurrentHashMap<String, String> params,
            DHHttpCallBack<?> back, int timeOutSec)
    {
        get(context, url, params, back, timeOutSec, 1, DEFAULT_CHARSET);
    }
    
    public static void getWithTimeoutAndRetry(Context context, String url, ConcurrentHashMap<String, String> params,
            DHHttpCallBack<?> back, int maxTimeOutSec, int retryTime)
    {
        get(context, url, params, back, maxTimeOutSec, retryTime, DEFAULT_CHARSET);
    }
    
    public static void getWithCharset(Context context, String url, ConcurrentHashMap<String, String> params,
            DHHttpCallBack<?> back, int maxTimeOutSec, int retryTime, String charset)
    {
        getRequest(context, url, params, back, maxTimeOutSec, retryTime, charset, null);
    }
    
    public static void get(Context context, String url, ConcurrentHashMap<String, String> params,
            DHHttpCallBack<?> back, int maxTimeOutSec, CookieStore cookieStore)
    {
        getRequest(context, url, params, back, maxTimeOutSec, 1, DEFAULT_CHARSET, cookieStore);
    }
    
    /**
     * Overload reached by APIHelper's signup and signin: timeout 10, a single try, default
     * charset.
     */
    public static void get(Context context, String url, ConcurrentHashMap<String, String> params,
            DHHttpCallBack<?> back, CookieStore cookieStore)
    {
        getRequest(context, url, params, back, 10, 1, DEFAULT_CHARSET, cookieStore);
    }
    
    /**
     * Bundle.getInt returns 0 when dh_appId is absent, so requests then carry appid "0".
     */
    public static int getAppId(Context context)
    {
        Bundle data = DHFramework.getInstance().getConf(context).DATA;
        return data.getInt("dh_appId");
    }
    
    public static int getMode(Context context)
    {
        Bundle data = DHFramework.getInstance().getConf(context).DATA;
        return data.getInt("dh_mode");
    }
    
    /**
     * Builds a new map on each call, so callers may modify it freely; it holds only sdkversion
     * "2.81".
     */
    public static ConcurrentHashMap<String, String> getPublicParams()
    {
        ConcurrentHashMap<String, String> publicParams = new ConcurrentHashMap<String, String>();
        publicParams.put("sdkversion", "2.81");
        return publicParams;
    }
    
    public static void getRequest(Context context, String url, ConcurrentHashMap<String, String> params,
            DHHttpCallBack<?> back, int maxTimeOutSec, int retryTime, String charset, CookieStore cookieStore)
    {
        // A null params map is replaced so the public parameters can still be added.
        if (params == null)
        {
            params = new ConcurrentHashMap<String, String>(1);
        }
        // putAll writes into the caller's map, so after the call that map contains sdkversion, and
        // any sdkversion the caller had set is overwritten.
        params.putAll(getPublicParams());
        get(context, url, params, back, maxTimeOutSec, retryTime, charset);
    }
    
    // /////////// Post
    public static void postDefault(Context context, String url, ConcurrentHashMap<String, String> params,
            DHHttpCallBack<?> back)
    {
        // Like their GET counterparts, postDefault, postWithTimeout and postWithTimeoutAndRetry
        // skip postRequest and add no public parameters.
        post(context, url, params, back, 10, 1, DEFAULT_CHARSET);
    }
    
    public static void postWithTimeout(Context context, String url, ConcurrentHashMap<String, String> params,
            DHHttpCallBack<?> back, int maxTimeOutSec)
    {
        post(context, url, params, back, maxTimeOutSec, 1, DEFAULT_CHARSET);
    }
    
    public static void postWithTimeoutAndRetry(Context context, String url, ConcurrentHashMap<String, String> params,
            DHHttpCallBack<?> back, int maxTimeOutSec, int retryTime)
    {
        post(context, url, params, back, maxTimeOutSec, retryTime, DEFAULT_CHARSET);
    }
    
    public static void postWithCharset(Context context, String url, ConcurrentHashMap<String, String> params,
            DHHttpCallBack<?> back, int maxTimeOutSec, int retryTime, String charset)
    {
        postRequest(context, url, params, back, maxTimeOutSec, retryTime, charset, null);
    }
    
    public static void post(Context context, String url, ConcurrentHashMap<String, String> params,
            DHHttpCallBack<?> back, int maxTimeOutSec, CookieStore cookieStore)
    {
        postRequest(context, url, params, back, maxTimeOutSec, 1, DEFAULT_CHARSET, cookieStore);
    }
    
    /**
     * Overload reached by APIHelper's guestLinkSignup: timeout 10 and one try through postRequest.
     */
    public static void post(Context context, String url, ConcurrentHashMap<String, String> params,
            DHHttpCallBack<?> back, CookieStore cookieStore)
    {
        postRequest(context, url, params, back, 10, 1, DEFAULT_CHARSET, cookieStore);
    }
    
    public static void postRequest(Context context, String url, ConcurrentHashMap<String, String> params,
            DHHttpCallBack<?> back, int maxTimeOutSec, int retryTime, String charset, CookieStore cookieStore)
    {
        
        if (params == null)
        {
            params = new ConcurrentHashMap<String, String>(1);
        }
        // Same rule as getRequest: the caller's map gains sdkversion, replacing any value already
        // there.
        params.putAll(getPublicParams());
        post(context, url, params, back, maxTimeOutSec, retryTime, charset);
        
    }
    
}
