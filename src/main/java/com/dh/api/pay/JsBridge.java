/*
 * A JavaScript bridge for a web page that passes account-binding results to the shared WebJsBridge
 * superclass. Pages call it through the name it is registered under in the WebView. Results come
 * either as separate string arguments or as one JSON object that is unpacked into fields first.
 */
package com.dh.api.pay;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dh.framework.utils.DHJsonUtils;
import com.dh.platform.listener.DialogListener;
import com.dh.platform.WebJsBridge;

import org.json.JSONObject;

public class JsBridge extends WebJsBridge {
	public JsBridge(Context context, WebView webview, DialogListener listener) {
		super(context, webview, listener);
	}
	
	@Override
	@JavascriptInterface
	@Deprecated
	public boolean bindAccountResult(String account, String accountId,
			String guestId, String principalGuid, String token,
			String loginType, String sign, String timestamp, String accountView, String memo) {
		// The ten values are forwarded in the order received, and true is returned whatever the
		// superclass does with them.
		super.bindAccountResult(account, accountId, guestId, principalGuid,
				token, loginType, sign, timestamp, accountView, memo);
		return true;
	}
	
	@JavascriptInterface
	public boolean bindAccount(String account, String accountId,
			String guestId, String principalGuid, String token,
			String loginType, String sign, String timestamp) {
		return true;
	}
	
	/**
	 * 从json中读取账号绑定参数并回传
	 */
	@JavascriptInterface
	public boolean bindAccountFromJson(String json) {
		// Stays false only when the JSON helper yields no object, so the page can tell unparseable
		// input from a forwarded result.
		boolean result = false;
		JSONObject obj = DHJsonUtils.fromJson(json);
		if(obj != null) {
        	// optString gives an empty string for a missing key, so absent fields are forwarded as
        	// empty rather than null.
        	String account = obj.optString("account");
        	String accountId = obj.optString("accountid");
        	String guestId = obj.optString("guestid");
        	// The principal GUID is read from the "mobileinfo" key.
        	String principalGuid = obj.optString("mobileinfo");
        	String token = obj.optString("token");
        	String loginType = obj.optString("logintype");
        	String memo = obj.optString("memo");
        	String sign = obj.optString("sign");
        	String accountView = obj.optString("accountview");
        	String timestamp = obj.optString("timestamp");
        	String region = obj.optString("region");
        	// Eleven values are passed, ending with region, so this reaches a different superclass
        	// overload than the ten-argument call in bindAccountResult.
        	super.bindAccountResult(account, accountId, guestId, principalGuid,
    				token, loginType, sign, memo, accountView, timestamp, region);
        	result = true;
        }
		return result;
	}
}
