/*
 * Shows a payment web page in a full-screen dialog fragment and reports how it ended to mCallback.
 * newInstance stores the address in the fragment arguments, onCreate reads it back, and
 * onCreateView inflates the layout, sets up the WebView and loads the page. The WebViewClient
 * watches each navigation: http links load in place, a payment callback address closes the dialog,
 * and other schemes are handed to an outside activity. The back key and the bridge's onBack step
 * back through web history and cancel the dialog once none is left. The dialog is passed to the
 * JsBridge as its DialogListener.
 */
package com.dh.api.pay;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.listener.DialogListener;
import com.dh.platform.widget.DHPlatformBaseDialog;

public class PayWebDialog extends DHPlatformBaseDialog implements DialogListener {

	private ProgressBar progressBar;
	private WebView webView;
	private boolean reloading = false;
	private String extraUrl = "";
	/**
	 * Page address read from the arguments in onCreate and loaded in onCreateView.
	 */
	private String url = "";
	
	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView(WebView webView) {
		webView.requestFocus();
		webView.setInitialScale(100);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		WebSettings webSettings = webView.getSettings();
		// Together with overview mode, the page is laid out at its own viewport width and then
		// zoomed out to fit the screen.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		// Every load goes to the network instead of reusing cached pages.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDomStorageEnabled(true);
		webSettings.setBlockNetworkImage(false);
		webSettings.setSavePassword(false);
		webSettings.setAllowFileAccess(false);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		
		// 移除系统默认注入的JS接口
		this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
		this.webView.removeJavascriptInterface("accessibility");
		this.webView.removeJavascriptInterface("accessibilityTraversal");
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d("onPageFinished --->>> " + url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.d("onPageStarted --->>> " + url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				String msg = "errorCode:"+errorCode+", desc:"+description+", failingUrl:"+failingUrl;
				Log.d("onReceiveError: " + msg);
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load instead of proceeding.
				handler.cancel();
			}

			@SuppressLint("NewApi")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// True tells the WebView not to load the URL itself. That holds for external
				// schemes, the callback address and http links loaded explicitly below.
				boolean result = true;
				Log.d("shouldOverrideUrlLoading: "+url);
				// Any URL not starting with "http" (https included) goes to the system instead of
				// the WebView.
				if (!url.startsWith("http")) {
					try {
						if (url.startsWith("momo:")) {
							// Braces and backslashes are percent-encoded before parsing, e.g.
							// "{x}" becomes "%7Bx%7D".
							url = url.replace("{", "%7B").replace("}", "%7D").replace("\\", "%5C").replace("\\", "%5C");
							Log.d("momo转义后url:"+url);
						}
						Context context = view.getContext();
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						// The browsable category, plus clearing component and selector, leaves the
						// system to choose only among activities that accept browsable links.
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						if (intent != null) {
						    view.stopLoading();
						    context.startActivity(intent);
						} else {
							Log.d("parseUri is null");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (!DHDeviceUtils.isNetConnected(mCtx)) {
						DHUIHelper.ShowToast(mCtx, DHResourceUtils.getString("dh_err_no_connection", mCtx));
						// When offline, a toast is shown and false lets the WebView handle the
						// load itself.
						result = false;
					} else {
						if (!DHTextUtils.isEmpty(url)) {
							if (url.contains("/app_pay/GamePayCallback.aspx")) {
								// The payment callback page is never loaded: the dialog closes and
								// the callback gets codes 100, 100 with the full URL.
								PayWebDialog.this.dismiss();
								if(mCallback != null) {
									mCallback.onDHSDKResult(100, 100, url);
								}
								
							} else {
								view.loadUrl(url);
							}
						}
					}
				}

				return result;
			}
		});
		// 设置setWebChromeClient对象
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
	        public boolean onConsoleMessage(ConsoleMessage cmsg) {
				Log.d("onConsoleMessage, msg:"+cmsg.message()
						+", lineNumber: "+cmsg.lineNumber()
						+", sourceId: "+cmsg.sourceId());
	            return super.onConsoleMessage(cmsg);
	        }
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Returning false after the toast lets the WebView also run its default alert
				// handling.
				DHUIHelper.ShowToast(mCtx, message);
				return false;
			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				Log.v("progress: "+newProgress);
			}
		});
		// Page scripts reach the bridge as "CDLAndroid".
		webView.addJavascriptInterface(new JsBridge(mCtx, webView, this), 
				"CDLAndroid");
	}
	
	private void reloadUrl(WebView webview, String url) {
		reloading = true;
		Log.d("reloadUrl:"+url);
		webview.loadUrl(url);
	}
	
	private void setErrorPageVisible(boolean show) {
		webView.setVisibility(show?View.GONE:View.VISIBLE);
		Log.d("shouldShowErrorPage:"+show);
	}
	
	@SuppressLint("NewApi")
	public static PayWebDialog newInstance(String url) {
		PayWebDialog fragment = new PayWebDialog();
		Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
		return fragment;
	}
    
    /**
     * Returns true only when a history step was taken. Otherwise the history is cleared and false
     * tells callers to cancel the dialog.
     */
    private boolean tryGoBack() {
    	boolean result = false;
    	if (webView.canGoBack()) {
			Log.d("canGoBack:true");
    		webView.goBack();
    		result = true;
    	} else {
			Log.d("canGoBack:tryClearHistory");
    		clearHistory();
    	}
    	return result;
    }

	public void clearHistory() {
		// webView is null until onCreateView has run.
		if(webView != null) {
			webView.clearHistory();
		} else {
			Log.d("tryClearHistory", "webView is null");
		}
	}
	
	@Override
	public void webClose() {
		// History is cleared before cancelling, so no back step is left behind.
		clearHistory();
		cancelDialog();
	}

	@Override
	public void onBack() {
		if(!tryGoBack()) cancelDialog();
	}

	@SuppressLint("NewApi")
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called in onCreate because a DialogFragment's style must be set before its dialog is
		// created.
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_NoTitleBar_Fullscreen);
		
		Bundle args = getArguments();
        if (args != null) {
            url = args.getString("url");
        }
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Only the key release is acted on, so one back press steps back or cancels once.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP &&  
                		i == KeyEvent.KEYCODE_BACK) {
                	if(!tryGoBack()) cancelDialog();
                    return true;  
                } else {  
                    return false;  
                }  
            }
        });
		return dialog;
	}
	
	@SuppressLint("NewApi")
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = super.onCreateView(inflater,container,false,"dh_pay_web_dialog");
		rootView.setBackgroundResource(android.R.color.transparent);

		progressBar = (ProgressBar) DHUIHelper.findViewById(rootView, "dh_web_pb", mCtx);
		
		webView = (WebView) DHUIHelper.findViewById(rootView, "dh_web", mCtx);
		ImageView webCloseBtn = (ImageView) DHUIHelper.findViewById(rootView, "dh_web_close", mCtx);
		// The close button is optional in the layout. Tapping it dismisses the dialog and reports
		// codes 2, 1 with "user close web".
		if(webCloseBtn != null) {
			webCloseBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if(mCallback != null) {
						mCallback.onDHSDKResult(2, 1, "user close web");
					}
				}
			});
		}

		// Setup runs before loadUrl so the clients and the bridge are in place for the first page.
		configureWebView(webView);

		if(getDialog() != null && getDialog().getWindow() != null) {
			// The window resizes for the keyboard so focused inputs stay visible. onResume sets
			// this again.
			getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		
		webView.loadUrl(url);
		Log.d("loadUrl:"+url);
		return rootView;
	}
	
	
	@SuppressLint("NewApi")
	@Override
	public void onResume() {
	    super.onResume();
	    Window window = getDialog().getWindow();
	    if(window != null) {
	    	window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    }
	}

	@Override
	public void onStart() {
		super.onStart();
	}

}
