package com.dh.platform.channel.tools;

import java.util.HashMap;
import java.util.Map;

public class ParseURLUtils {

	public static Map<String, String> URLRequest(String url) {
		Map<String, String> mapRequest = new HashMap<String, String>();

		String strUrlParam = TruncateUrlPage(url);
		if (strUrlParam == null) {
			return mapRequest;
		}
		// 每个键值为一组
		String[] arrSplit = strUrlParam.split("[&]");
		for (String strSplit : arrSplit) {
			String[] arrSplitEqual = null;
			arrSplitEqual = strSplit.split("[=]");

			// 解析出键值
			if (arrSplitEqual.length > 1) {
				// 正确解析
				mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);

			} else {
				if (!arrSplitEqual[0].isEmpty()) {
					// 只有参数没有值时，值为空串
					mapRequest.put(arrSplitEqual[0], "");
				}
			}
		}
		return mapRequest;
	}

	private static String TruncateUrlPage(String strURL) {
		String strAllParam = null;
		if (!Utils.isEmpty(strURL)) {
			strURL = strURL.trim();

			String[] arrSplit = null;

			arrSplit = strURL.split("[?]");
			if (strURL.length() > 1) {
				if (arrSplit.length > 1) {
					if (arrSplit[1] != null) {
						strAllParam = arrSplit[1];
					}
				}
			}
		}

		return strAllParam;
	}

	/**
	 * Returns the text before the first '?'; for "?x=1" this is the empty string.
	 */
	public static String UrlPage(String strURL) {
		String strPage = null;

		if (!Utils.isEmpty(strURL)) {
			strURL = strURL.trim();
			String[] arrSplit = strURL.split("[?]");

			if (strURL.length() > 0 && arrSplit.length > 0) {
				if (arrSplit[0] != null) {
					strPage = arrSplit[0];
				}
			}
		}

		return strPage;
	}


}
