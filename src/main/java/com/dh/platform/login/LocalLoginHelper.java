/*
 * Reads the region out of the last login record, which DHPlatformHelper keeps as JSON, and returns
 * it either as text or as a number. Both public methods use one parser, so a missing or unreadable
 * record gives "" or 0.
 */
package com.dh.platform.login;

import android.content.Context;
import android.text.TextUtils;

import com.dh.logsdk.log.Log;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.utils.DHPlatformHelper;
import com.google.gson.Gson;

public class LocalLoginHelper {
	/**
	 * 获取本地登录信息中的地区 如果获取不到
	 * 返回空字符串
	 * @param context
	 * @return
	 */
	public static String getRegion(Context context){
	    return  readLocalRegion(context);
	}
	
	
	/**
	 * Turns the stored region into an int: "" gives 0 and "3" gives 3. A region that is not a
	 * decimal integer makes parseInt throw NumberFormatException to the caller.
	 */
	public static int getRegionCode(Context context){
	    String region = readLocalRegion(context);
	    int res = 0;
	    if(!TextUtils.isEmpty(region)){
	    	res = Integer.parseInt(region);
	    }
	    
		return res;
	}
	
	private static String readLocalRegion(Context context) {
		String local = DHPlatformHelper.getLastLoginInfo(context);
		DHPlatformLoginResult loginResult = null;
		 Gson gson = new Gson();
	        // Any exception from parsing or logging is only logged. When nothing was parsed,
	        // loginResult stays null and "" is returned.
	        try {
	            loginResult = gson.fromJson(local, DHPlatformLoginResult.class);
	            Log.d("pay order request local logininfo  success  "+loginResult.toString());
	        } catch (Exception e) {
	            Log.w("pay order wrrang  request local logininfo  fail  ");
	        }
		return loginResult!=null&&!TextUtils.isEmpty(loginResult.region)?loginResult.region:"";
	}
	
	
}
