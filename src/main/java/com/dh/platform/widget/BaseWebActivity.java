/*
 * A base Activity that shows a web page in a WebView and swaps in an error view when a load fails.
 * onCreate applies the language, inflates "dh_web_activity" and calls initViews, which finds the
 * views and then configures the WebView and its clients. Nothing is loaded at creation; loading
 * starts when loadUrl runs, either directly or through injectJsObject or registerJsBridge. The
 * WebViewClient callbacks share mLoadError, mFailingUrl and the progress bar to decide which view
 * is shown, and back actions walk the WebView history before finishing the Activity.
 */
package com.dh.platform.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.WebJsBridge;
import com.dh.platform.listener.DialogListener;

import java.util.UUID;

/**
 * Web基类，在onCreate中加载布局并配置WebView
 */
public abstract class BaseWebActivity extends Activity implements DialogListener
{
	/**
	 * Intent extra key that holds the page address; loadUrl reads it on every call.
	 */
	public static final String KEY_URL = "dh_web_url";
	/** WebView的加载进度条*/
	protected ProgressBar mProgressBar;
	/**
	 * Stays null until initViews assigns it, which is why clearHistory and onDestroy check for
	 * null.
	 */
	protected WebView mWebView = null;
	/**
	 * Set by onReceivedError and cleared at each onPageStarted; onPageFinished reads it to decide
	 * whether the error view stays up.
	 */
	protected boolean mLoadError = false;
	/**记录加载错误的Url，提供给用户点击重新加载的按钮使用*/
	protected String mFailingUrl = "";
	/** 打开当前页面的URL*/
	protected String mUrl = "";
	/**加载失败时显示的错误页面*/
	protected View mErrorView;
	/**错误页面上的Logo*/
	protected ImageView mLogo;
	protected ImageButton mBackBtn;
	protected ImageButton mCloseBtn;
	protected Activity mActivity;
	/**
	 * Assigned to this Activity in onCreate and handed to WebJsBridge by registerJsBridge.
	 */
	protected DialogListener mCallback;

	/**
	 * 配置WebView
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void configWebView(WebView webView)
	{
		webView.requestFocus();

		// 100 means the page starts at 100 percent scale.
		webView.setInitialScale(100);

		WebSettings webSettings = webView.getSettings();
		// 设置支持javascript脚本
		webSettings.setJavaScriptEnabled(true);
		// 使用宽视口
		webSettings.setUseWideViewPort(true);
		// 页面缩放至适应屏幕宽度
		webSettings.setLoadWithOverviewMode(true);
		// 不使用缓存，只从网络获取数据
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 不保存密码
		webSettings.setSavePassword(false);
		// 禁用WebView中文件系统的访问权限
		webSettings.setAllowFileAccess(false);
		webSettings.setAllowFileAccessFromFileURLs(false);
		// 设置是否允许加载基于文件url的JavaScript代码以访问不同的源
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		// 移除系统默认注入的JS接口
		mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
		mWebView.removeJavascriptInterface("accessibility");
		mWebView.removeJavascriptInterface("accessibilityTraversal");
		// 设置WebView的client
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				Log.d("onPageFinished --->>> " + url);
				// onPageFinished can follow a failed load, so the WebView is shown again only when
				// no error was recorded since the last onPageStarted.
				if (!mLoadError) {
					showErrorPage(false);
				}
				mProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				Log.d("onPageStarted --->>> " + url);
				// Reset at the start of every load so an earlier failure does not keep the error
				// view up once a later load succeeds.
				mLoadError = false;

				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl)
			{
				String errorMsg = "errorCode:" + errorCode + ", desc:"
						+ description + ", failingUrl:" + failingUrl;
				Log.d("onReceiveError: " + errorMsg);
				mLoadError = true;
				mProgressBar.setVisibility(View.GONE);
				// Kept for the refresh button, which reloads this address.
				mFailingUrl = failingUrl;
				showErrorPage(true);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error)
			{
				Log.d("onReceiveSSLError: " + error);
				// cancel() stops the load on every certificate error, so such pages are never
				// displayed.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Log.d("shouldOverrideUrlLoading: " + url);

				// Returning true consumes the navigation. If DHUIHelper.showNetFailed returns
				// true, nothing loads and the link is dropped. Otherwise a non-empty URL is loaded
				// in this same WebView, and an empty one returns false so the WebView handles it
				// itself.
				boolean handled = true;
				if (!DHUIHelper.showNetFailed(mActivity))
				{
					if (!DHTextUtils.isEmpty(url))
					{
						view.loadUrl(url);
					}
					else
					{
						handled = false;
					}
				}

				return handled;
			}
		});
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage)
			{
				String msg = consoleMessage.message();
				int lineNumber = consoleMessage.lineNumber();
				String sourceId = consoleMessage.sourceId();
				Log.d("onConsoleMessage, msg:" + msg
						+ ", lineNumber: " + lineNumber + ", sourceId: "
						+ sourceId);
				return super.onConsoleMessage(consoleMessage);
			}

			@Override
			public boolean onJsAlert(WebView view, final String url,
					final String message, JsResult result)
			{
				DHUIHelper.ShowToast(mActivity, message);
				// The message is shown as a toast, and returning false also leaves the alert to
				// the WebView's default handling.
				return false;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				super.onProgressChanged(view, newProgress);
				Log.v("progress: " + newProgress);
				// newProgress runs from 0 to 100, which matches the progress bar's default
				// maximum.
				mProgressBar.setProgress(newProgress);
			}
		});
	}
	/**
	 * 重新加载指定的url
	 */
	private void reloadUrl(WebView webView, String url)
	{
		Log.d("reloadUrl:" + url);
		webView.loadUrl(url);
	}

	private void showErrorPage(boolean bShow)
	{
		// VISIBLE：0， INVISIBLE：0x00000004， GONE：0x00000008
		mErrorView.setVisibility(bShow ? View.VISIBLE : View.GONE);
		// The two views are always set opposite to each other, so exactly one of them is visible.
		mWebView.setVisibility(!bShow ? View.VISIBLE : View.GONE);
		Log.d("shouldShowErrorPage:" + bShow);
	}
	private void initViews()
	{
		mErrorView = DHUIHelper.findViewById(
				"nodata_view", mActivity);
		// Hidden until the first failed load calls showErrorPage(true).
		mErrorView.setVisibility(View.GONE);

		mLogo = (ImageView)DHUIHelper.findViewById(mErrorView,
				"dh_logo", mActivity);

		mBackBtn = (ImageButton)DHUIHelper.findViewById(
				mErrorView,"dh_back", mActivity);
		// The back and close buttons on the error view do the same thing: they drop the WebView
		// history and finish the Activity.
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearHistory();
				finish();
			}
		});
		
		mCloseBtn = (ImageButton)DHUIHelper.findViewById(
				mErrorView,"dh_close", mActivity);
		mCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearHistory();
				finish();
			}
		});

		// By default the header shows back and close and hides the logo; subclasses can call
		// showHideHead again to change this.
		showHideHead(View.VISIBLE, View.VISIBLE, View.GONE);

		Button refreshBtn = (Button) DHUIHelper.findViewById(mErrorView,
				"dh_refresh", mActivity);
		refreshBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Reloads only when the network check passes. If no error has happened yet,
				// mFailingUrl is still the empty string.
				boolean bOk = !DHUIHelper.showNetFailed(mActivity);
				if (bOk)
					reloadUrl(mWebView, mFailingUrl);
			}
		});

		// The progress bar and WebView come from the Activity layout, not from mErrorView.
		// configWebView has to run after mWebView is assigned.
		mProgressBar = (ProgressBar) DHUIHelper.findViewById(
				"dh_web_pb", mActivity);
		mWebView = (WebView) DHUIHelper.findViewById("dh_web", mActivity);

		// 配置WebView
		configWebView(mWebView);
	}

	/**
	 * 如果可以返回前页，则返回至前端页面
	 * @return true，如果前端有可回退记录；false，如果前端没有可回退记录
	 */
	private boolean goBackIfPossible()
	{
		boolean canBack = false;
		// If there is history, it goes back one page and returns true. If there is none, it clears
		// the history and returns false, and the caller then leaves the screen.
		if (mWebView.canGoBack())
		{
			canBack = true;
			mWebView.goBack();
		}
		else
		{
			// 清空当前网页WebView的历史加载记录
			clearHistory();
		}
		return canBack;
	}

	/**
	 * 添加一个JS对象到WebView，然后加载页面
	 * @param object JS对象
	 * @param name  object对象别名
	 */
	protected void injectJsObject(Object object, String name)
	{
		// The interface is added before loading, so the page can reach the object from its first
		// load.
		addJavascriptObject(object, name);
		loadUrl();
	}
	protected void registerJsBridge() {
		// Exposes a WebJsBridge bound to this Activity, the WebView and mCallback under the script
		// name "CDLAndroid", then loads the page.
		injectJsObject(new WebJsBridge(this, mWebView,
				mCallback), "CDLAndroid");
	}
	protected void addJavascriptObject(Object object, String name)
	{
		mWebView.addJavascriptInterface(object, name);
	}
	// region ///返回关闭
	@Override
	public void onBack() {
		// DialogListener back action: when there is no history left, the Activity finishes.
		if (!goBackIfPossible()) {
			finish();
		}
	}

	@Override
	public void onBackPressed()
	{
		// With no history left, the system back behaviour runs, which normally finishes the
		// Activity.
		if (!goBackIfPossible())
			super.onBackPressed();
	}
	@Override
	public void webClose() {
		clearHistory();
		finish();
	}
	// endregion
	// region ///生命周期

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Applies the language again after a configuration change, as onCreate and onResume also
		// do.
		DHUIHelper.setLanguage(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		DHUIHelper.setLanguage(this);
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// SOFT_INPUT_ADJUST_RESIZE：当输入框获取焦点时，界面自动调整大小
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(DHResourceUtils.getLayout(
				"dh_web_activity", this));

		mActivity = this;
		// mCallback is this Activity itself, so bridge callbacks such as onBack and webClose
		// arrive here.
		mCallback = this;

		initViews();
	}

	@Override
	protected void onDestroy()
	{
		if (mWebView != null)
		{
			// The WebView is detached from its parent and emptied before destroy().
			ViewGroup rootView = (ViewGroup)mWebView.getParent();
			if (rootView != null)
				rootView.removeView(mWebView);

			// 移除WebView内的所有子view
			mWebView.removeAllViews();
			mWebView.destroy();
		}

		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		DHUIHelper.setLanguage(this);

		super.onResume();
	}

	// endregion

	protected void showHideHead(int dh_back, int dh_close, int dh_logo){
		if (null != mBackBtn) {
			mBackBtn.setVisibility(dh_back);
		}
		if (null != mCloseBtn) {
			mCloseBtn.setVisibility(dh_close);
		}
		if (null != mLogo) {
			mLogo.setVisibility(dh_logo);
		}
	}

	protected void loadUrl() {
		// The extra is read again on each call. When the config flag "urlAddRandomString" is true,
		// a URL without '?' gets "?dhrandomstr=" plus a random UUID, and one that already has a
		// query gets "&dhrandomstr=" instead, so each load has a different address. Any exception
		// in this block is logged, and the URL is loaded without the suffix.
		mUrl = getIntent().getStringExtra(KEY_URL);
		try {
			DHFramework.DHConfig config = DHFramework.getInstance().getConf(mActivity);
			String randomStr = null;
			if(config.DATA.getBoolean("urlAddRandomString",false)){
				if(mUrl.contains("?"))
					randomStr= "&dhrandomstr="+ UUID.randomUUID().toString();
				else
					randomStr="?dhrandomstr="+UUID.randomUUID().toString();
				mUrl = mUrl + randomStr;
			}
		} catch (Exception e) {
			Log.e("DHBaseWebActivity initUrl Exception:"+e.toString());
		}
		mWebView.loadUrl(mUrl);
	}

	public void clearHistory() {
		// Null-safe, so the error-view buttons and webClose can call it at any time.
		if(mWebView != null) {
			mWebView.clearHistory();
		}else {
			Log.d("tryClearHistory", "webView is null");
		}
	}
}
