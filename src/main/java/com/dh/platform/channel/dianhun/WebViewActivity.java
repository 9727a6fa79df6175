/*
 * Web activity that, after the base onCreate has run, gives page scripts a DHDomesticJs bridge
 * named CDLAndroid.
 */
package com.dh.platform.channel.dianhun;

import android.os.Bundle;

import com.dh.platform.widget.BaseWebActivity;

public class WebViewActivity extends BaseWebActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		injectJsObject(new DHDomesticJs(this, mWebView, mCallback), "CDLAndroid");
	}
}
