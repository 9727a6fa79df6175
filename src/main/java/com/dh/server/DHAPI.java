package com.dh.server;

import android.content.Context;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.server.utils.APIHelper;

/**
 * The account server's calls, as static methods over APIHelper.
 */
public final class DHAPI {

    private DHAPI() {
    }

    public static void loginCheck(Context context, int channelId, String cpData, String validUrl, DHHttpCallBack<?> back) {
        APIHelper.getInstance().loginCheck(context, channelId, cpData, validUrl, back);
    }

    public static void refreshToken(Context context, String userId, String token, String region, DHHttpCallBack<?> back) {
        APIHelper.getInstance().refreshToken(context, userId, token, region, back);
    }

    public static void tokenCheck(Context context, String tokenParam, DHHttpCallBack<?> back) {
        APIHelper.getInstance().tokenCheck(context, tokenParam, back);
    }

    /**
     * The token check of the stored login: its account name is the cached "account"; the server
     * needs no region for it.
     */
    public static void validToken(Context context, String userId, String token, String region, DHHttpCallBack<?> back) {
        APIHelper.getInstance().validToken(context, userId, CacheManager.getString("account"), token, back);
    }
}
