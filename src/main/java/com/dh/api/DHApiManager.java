/*
 * Routes SDK result callbacks through optional per-method interceptors listed in a cached "api"
 * JSON object. intercepor looks up the method name in that object. If a non-empty class name is
 * mapped there, it creates that class by reflection as a DHBaseInterface and hands it the whole
 * result. Otherwise, or when any lookup or reflection step throws, it delivers type, code and msg
 * straight to cb. requestConfig parses the cached string once and keeps it in a static field.
 */
package com.dh.api;

import android.content.Context;
import android.text.TextUtils;

import com.dh.api.base.DHBaseInterface;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.manager.CacheManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DHApiManager {
	public static final boolean RETURN_CODE = true;
	public static final boolean CONTINUE_CODE = false;
	private static JSONObject jsonObject =null;
	/**
	 * 返回码拦截器
	 * @param activity
	 */
	public static void intercepor(Context activity, Object obj, String method, IDHSDKCallback cb, int type, int code,
			String msg) {
		
		
		JSONObject jo = requestConfig(activity);
		
		if (jo == null || !jo.has(method)) {
			if (cb != null){
				cb.onDHSDKResult(type, code, msg);
			}
            
		}else{
			try {
				String clz =jo.getString(method);
				if (!TextUtils.isEmpty(clz)) {
	                // Needs a public no-argument constructor; a class that is not a
	                // DHBaseInterface throws ClassCastException, which none of these catch blocks
	                // handle.
	                DHBaseInterface interceptor = (DHBaseInterface) Class.forName(clz).newInstance();
	                if (interceptor != null) {
	                	interceptor.intercepor(activity, obj, method, cb, type, code, msg);
	                    // Returning here skips the direct callback below, so the interceptor alone
	                    // decides whether cb is notified.
	                    return;
	                }
	            }
	            
			}catch (ClassNotFoundException e) {
	            e.printStackTrace();
	        } catch (IllegalAccessException e) {
	            e.printStackTrace();
	        } catch (InstantiationException e) {
	            e.printStackTrace();
	        }catch (JSONException e) {
				e.printStackTrace();
			}

			
			
			if (cb != null){
				cb.onDHSDKResult(type, code, msg);
			}
		}
	}
	/**
	 * 读取缓存中的api配置
	 * @param activity
	 * @return
	 */
	private static JSONObject requestConfig(Context activity) {

		// Once parsed, the object is reused for the life of the process; a missing or unparseable
		// string leaves it null, so parsing is retried on the next call.
		if(null==jsonObject){
			String apiJsonStr = CacheManager.getString("api");
			if (!TextUtils.isEmpty(apiJsonStr)) {
				try {
					jsonObject = new JSONObject(apiJsonStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return jsonObject;
	}

}
