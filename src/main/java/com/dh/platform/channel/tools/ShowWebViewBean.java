/*
 * Holds display options for a web view page: whether to show a bottom bar, landscape mode, the
 * refresh and back/forward buttons, the target url, the useX5webview flag and a MessageListener.
 * Instances are made only through the nested builder. Its constructor takes the url, bottom bar
 * and landscape values, and its chained methods set the rest. build copies every builder field
 * into a new bean, which the public setters can still change afterwards.
 */
package com.dh.platform.channel.tools;

public class ShowWebViewBean {
	
	private boolean needBottomBar   = true;
	private boolean isLandScape     = true;
	private boolean showRefreshBtn  = true;
	private boolean showBackFowardBtn = true;
	private String  url           = "";
	

	private boolean useX5webview = false;
	
	private MessageListener listener = null;
	
	public boolean isShowRefreshBtn() {
		return showRefreshBtn;
	}
	public void setShowRefreshBtn(boolean showRefreshBtn) {
		this.showRefreshBtn = showRefreshBtn;
	}


	public boolean isShowBackFowardBtn() {
		return showBackFowardBtn;
	}
	public void setShowBackFowardBtn(boolean showBackFowardBtn) {
		this.showBackFowardBtn = showBackFowardBtn;
	}
	public MessageListener getListener() {
		return listener;
	}
	public void setListener(MessageListener listener) {
		this.listener = listener;
	}
	public boolean isUseX5webview() {
		return useX5webview;
	}
	public void setUseX5webview(boolean useX5webview) {
		this.useX5webview = useX5webview;
	}
	/**
	 * Private, so the builder is the only way to create a bean. Copying field by field means later
	 * calls on the same builder do not alter beans already built, though the listener object
	 * itself is shared between them.
	 */
	private ShowWebViewBean(ShowWebviewBeanBuilder builder){
		this.needBottomBar = builder.needBottomBar;
		this.isLandScape = builder.isLandScape;
		this.showRefreshBtn = builder.showRefreshBtn;
		this.showBackFowardBtn = builder.showBackFowardBtn;
		this.url = builder.url;
		this.useX5webview = builder.useX5webview;
		this.listener = builder.listener;
	}
	
	public static class ShowWebviewBeanBuilder{
		
		private boolean needBottomBar   = true;
		private boolean isLandScape     = true;
		private boolean showRefreshBtn  = true;
		private boolean showBackFowardBtn = true;
		private String  url           = "";
		private boolean useX5webview = false;
		
		private MessageListener listener = null;
		
		/**
		 * The three values passed here have no fallback: a null url stays null in the built bean,
		 * replacing the empty-string field default.
		 */
		public ShowWebviewBeanBuilder(String url, boolean needBottomBar, boolean isLandScape){
			this.url = url;
			this.needBottomBar = needBottomBar;
			this.isLandScape = isLandScape;
		}
		
		/**
		 * Each call returns a new bean, so one builder can produce several beans with the same
		 * settings.
		 */
		public ShowWebViewBean build(){
			return new ShowWebViewBean(this);
		}
		
		public ShowWebviewBeanBuilder setListener(MessageListener listener) {
			this.listener = listener;
			return this;
		}
		
		public ShowWebviewBeanBuilder showBackFowardBtn(boolean showBackFowardBtn){
			this.showBackFowardBtn = showBackFowardBtn;
			return this;
		}

		public ShowWebviewBeanBuilder showRrefreshBtn(boolean showRefreshBtn){
			this.showRefreshBtn = showRefreshBtn;
			return this;
		}
		
		public ShowWebviewBeanBuilder useX5Webview(boolean useX5webview){
			this.useX5webview = useX5webview;
			return this;
		}
		
	}
	
	public boolean isNeedBottomBar() {
		return needBottomBar;
	}
	public boolean isLandScape() {
		return isLandScape;
	}
	public String getUrl() {
		return url;
	}
	public void setNeedBottomBar(boolean needBottomBar) {
		this.needBottomBar = needBottomBar;
	}
	public void setLandScape(boolean isLandScape) {
		this.isLandScape = isLandScape;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	
}
