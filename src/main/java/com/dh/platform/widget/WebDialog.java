/*
 * Hosts a WebView in a dialog and swaps to an error view with a refresh button when a load fails.
 * newInstance2 puts the start URL in the arguments, onCreate reads it, and onCreateView builds the
 * views and configures the WebView. No page loads until loadInitialUrl or addJsInterfaceAndLoad is
 * called. The back key and the header back button both walk the web history first and cancel the
 * dialog when none is left. The error-header flag is static, so every WebDialog in the process
 * shares it.
 */
package com.dh.platform.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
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
import android.widget.Button;
import android.widget.ProgressBar;

import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.listener.DialogListener;

public class WebDialog extends DHPlatformBaseDialog implements DialogListener {
	/**
	 * Set by onReceivedError and cleared at each page start; onPageFinished reads it to decide
	 * whether to hide the error view.
	 */
	private boolean pageFailed = false;// 页面加载有误
	/**
	 * The last URL that failed to load; the refresh button reloads it.
	 */
	private String failingUrl = "";// 加载错误的URL
	protected View noDataContent;// 数据加载失败的时候需要显示的内容
	protected View noDataHead;
	private static boolean errorShown = false;// 如果显示过错误页面了。那么几个弹窗都要显示头部
	protected ProgressBar progressBar;
	protected WebView mWebView;// 浏览器属性
	protected DialogListener dialogListener;
	// 初始Url
	private String initialUrl = "";

	/**
	 * Must run after mWebView is assigned, because configureWebView removes the built-in
	 * interfaces through that field rather than through its parameter.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(WebView webView) {

		configureWebView(webView);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d("onPageFinished --->>> " + url);
				// An error reported during this load keeps the error view up, because the finish
				// callback can still arrive after a failed load.
				if (pageFailed == false) {// 如果页面加载失败了，那么不隐藏错误页面
					showErrorPage(false);
				}

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.d("onPageStarted --->>> " + url);
				pageFailed = false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				String msg = "errorCode:" + errorCode + ", desc:" + description + ", failingUrl:" + failingUrl;
				Log.d("onReceiveError: " + msg);
				pageFailed = true;
				WebDialog.this.failingUrl = failingUrl;
				showErrorPage(true);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				Log.d("onReceiveSSLError: " + error);
				// Cancelling stops the load on any certificate error; this handler does not show
				// the error view itself.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means the dialog handled the URL. When the network check reports
				// failure, nothing is loaded. A non-empty URL loads in this same WebView. An empty
				// one returns false so WebView handles it.
				boolean result = true;
				Log.d("shouldOverrideUrlLoading: " + url);
				if (!DHUIHelper.showNetFailed(mCtx)) {
					if (!DHTextUtils.isEmpty(url)) {
						view.loadUrl(url);
					} else {
						result = false;
					}
				}

				return result;
			}

		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				Log.d("onConsoleMessage, msg:" + consoleMessage.message() + ", lineNumber: " + consoleMessage.lineNumber() + ", sourceId: "
						+ consoleMessage.sourceId());
				return super.onConsoleMessage(consoleMessage);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// The alert text is shown as a toast; returning false leaves the alert to
				// WebView's default handling.
				DHUIHelper.ShowToast(mCtx, message);
				return false;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				Log.v("progress: " + newProgress);
			}

		});

	}

	/**
	 * 如果是加载错误页面。那么就显示
	 */
	private void showErrorPage(boolean isError) {

		noDataContent.setVisibility(isError ? View.VISIBLE : View.GONE);
		// The error view and the WebView always get opposite visibility, while the header follows
		// the rule in toggleNoDataHead.
		mWebView.setVisibility(isError ? View.GONE : View.VISIBLE);

		toggleNoDataHead(isError);
		Log.d("shouldShowErrorPage:" + isError);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arg = getArguments();
		if (arg != null) {
			// Read in onCreate, before onCreateView, so loadInitialUrl has the URL once the view
			// exists.
			initialUrl = arg.getString("url");
		}

	}

	public static WebDialog newInstance2(String url) {
		WebDialog dialog = new WebDialog();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		dialog.setArguments(bundle);
		return dialog;
	}

	private boolean handleBack() {
		// Returns true after stepping back a page; otherwise it clears the history and returns
		// false, and both callers then cancel the dialog.
		final boolean canGoBack = mWebView.canGoBack();
		if (canGoBack) {
			mWebView.goBack();
		} else {
			clearWebHistory();
		}
		return canGoBack;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				boolean result = false;
				// Only the release of the back key is acted on and consumed; the press and all
				// other keys return false and pass through.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					Log.d("onBacePressed");
					final boolean canGoBack = handleBack();
					if (!canGoBack) {
						cancelDialog();
					}
					result = true;
				}
				return result;
			}
		});
		return dialog;
	}

	/**
	 * 加载首次访问的页面
	 */
	protected void loadInitialUrl() {
		loadUrl(initialUrl);
	}

	protected void addJsInterfaceAndLoad(Object obj, String jsInterfaceName) {
		// The interface is added only when both the object and the name are given, and always
		// before loading, since a page sees a JavaScript interface only if it loads after the
		// interface is added.
		if (obj != null && !DHTextUtils.isEmpty(jsInterfaceName)) {
			addJsInterface(obj, jsInterfaceName);
		}
		loadInitialUrl();
	}

	@Override
	@Nullable
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = super.onCreateView(inflater, container, "dh_web_dialog");

		noDataHead = DHUIHelper.findViewById(rootView, "nodata_head", mCtx);
		noDataContent = DHUIHelper.findViewById(rootView, "dh_nodata_content", mCtx);

		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBack();
			}
		});
		showHideHead(0, 0, View.GONE);
		Button refresh = (Button) DHUIHelper.findViewById(rootView, "dh_refresh", mCtx);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reloads the URL that last failed, and only when the network check passes.
				if (mCtx != null) {
					if (!DHUIHelper.showNetFailed(mCtx)) {
						loadUrl(failingUrl);
					}
				}
			}
		});

		progressBar = (ProgressBar) DHUIHelper.findViewById(rootView, "dh_web_pb", mCtx);
		mWebView = (WebView) DHUIHelper.findViewById(rootView, "dh_web", mCtx);
		// Starts with the WebView shown and the error view hidden.
		showErrorPage(false);
		Log.d("nodata view:" + noDataContent.getVisibility());

		initWebView(mWebView);

		// The soft keyboard resizes the window instead of covering inputs; onResume applies the
		// same mode again.
		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		dialogListener = this;
		return rootView;
	}

	// 配置WebView
	public void configureWebView(WebView webView) {
		webView.requestFocus();
		// A scale of 100 together with a wide viewport and overview mode fits the page to the view
		// width.
		webView.setInitialScale(100);
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes every load go to the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置缓存模式

		webSettings.setSupportZoom(true);// 支持缩放
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);

		// Turns off password saving and all file access, including access from file URLs.
		webSettings.setSavePassword(false);
		webSettings.setAllowFileAccess(false);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		// 去除系统添加的js接口
		mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
		mWebView.removeJavascriptInterface("accessibility");
		mWebView.removeJavascriptInterface("accessibilityTraversal");

	}

	/**
	 * js 和原生soruce连接口，一般用于loadUrl之前
	 * 
	 * @param object
	 * @param jsInterface
	 *            js中的映射数据源
	 */
	protected void addJsInterface(Object object, String jsInterface) {
		mWebView.addJavascriptInterface(object, jsInterface);
	}

	protected void setErrorShown(boolean isShow) {
		// The field is static, so the change affects every WebDialog instance until it is set
		// again.
		errorShown = isShow;
	}

	/**
	 * 是否显示头部标题
	 */
	protected void toggleNoDataHead(boolean show) {

		// An error always shows the header; with no error, the header stays only if errorShown was
		// set.
		if (show) {
			noDataHead.setVisibility(View.VISIBLE);
		} else {
			// 如果曾经显示过错误的页面了，后面的所有页面都需要显示头部
			if (errorShown) {
				noDataHead.setVisibility(View.VISIBLE);
			} else {
				noDataHead.setVisibility(View.GONE);
			}
		}
	}

	protected void loadUrl(String url) {
		Log.d("loadUrl:" + url);
		mWebView.loadUrl(url);
	}

	@Override
	public void onBack() {
		boolean ret = handleBack();
		if (!ret) {
			// Gives the header back button the same behaviour as the back key.
			cancelDialog();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the resize mode each time the dialog resumes.
		Window window = getDialog().getWindow();
		if (window != null) {
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}

	@Override
	public void webClose() {
		// Closing through the listener interface cancels the dialog, as back does when no history
		// is left.
		cancelDialog();
	}

	// 清除webView历史记录
	public void clearWebHistory() {
		// When the WebView doesn't exist yet this only logs, and any exception from clearHistory
		// is logged instead of thrown.
		if (mWebView != null) {
			try {
				mWebView.clearHistory();
			} catch (Exception e) {
				Log.w("tryClearHistory", "error " + e.toString());
			}
		} else {
			Log.d("tryClearHistory", "webView is null");
		}
	}

}
