/*
 * Holds one order's fields, most of them strings that start empty, and turns them into the string
 * maps that are posted for it. getRequestOrderData puts 16 keys, and getServerData adds dhorder to
 * a new map built the same way, giving 17 keys. id, payurl, oriPayInfo, isSDKOrder and retryCount
 * stay out of both forms. Some fields are public and read directly; the rest go through getters
 * and setters.
 */
package com.dh.platform.entities;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One order: a row of TransDataDatabase (dh_transdata, or dh_order with the order-only fields)
 * and the form that PayOrderManager posts for it. The form's keys are the column names.
 */
public class DHTransData {
	/**
	 * The only identifying field that starts at 0 rather than an empty string, and it is never put
	 * in a form.
	 */
	private long id;
	private String gameid = "";
	private String areaid = "";
	private String userid = "";
	private String username = "";
	private String roleid = "";
	private String proid = "";
	private String proname = "";
	private String pronum = "";
	private String price = "";
	private String channel = "";
	private String memo = "";
	private String sdkmemo = "";
	private String payurl = "";
	public String sdkClientOrder = "";
	private String oriPayInfo = "";
	public String dhorder = "";
	public boolean isSDKOrder;
	public String currency = "";
	/**
	 * Sent as the string "1" unless changed, since put runs it through String.valueOf.
	 */
	public int region = 1;
	public String remark = "";
	/** attempts left; LostOrderUploader spaces them out as the count falls from 20 */
	public int retryCount = 20;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getGameid() {
		return gameid;
	}

	public void setGameid(String gameid) {
		this.gameid = gameid;
	}

	public String getAreaid() {
		return areaid;
	}

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getRoleid() {
		return roleid;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public String getProid() {
		return proid;
	}

	public void setProid(String proid) {
		this.proid = proid;
	}

	public String getProname() {
		return proname;
	}

	public void setProname(String proname) {
		this.proname = proname;
	}

	public String getPronum() {
		return pronum;
	}

	public void setPronum(String pronum) {
		this.pronum = pronum;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getSdkmemo() {
		return sdkmemo;
	}

	public void setSdkmemo(String sdkmemo) {
		this.sdkmemo = sdkmemo;
	}

	public String getPayurl() {
		return payurl;
	}

	public void setPayurl(String payurl) {
		this.payurl = payurl;
	}

	public String getSdkClientOrder() {
		return sdkClientOrder;
	}

	public void setSdkClientOrder(String sdkClientOrder) {
		this.sdkClientOrder = sdkClientOrder;
	}

	public String getOriPayInfo() {
		return oriPayInfo;
	}

	public void setOriPayInfo(String oriPayInfo) {
		this.oriPayInfo = oriPayInfo;
	}

	private static void put(ConcurrentHashMap<String, String> form, String key, Object value) {
		// a ConcurrentHashMap takes no null values
		form.put(key, value == null ? "" : String.valueOf(value));
	}

	/**
	 * The form that asks the server for a new order.
	 */
	public ConcurrentHashMap<String, String> getRequestOrderData() {
		// Builds a fresh map on each call, so changing the returned form never changes this object
		// or another form.
		ConcurrentHashMap<String, String> form = new ConcurrentHashMap<>();
		put(form, "gameid", gameid);
		put(form, "areaid", areaid);
		put(form, "userid", userid);
		put(form, "username", username);
		put(form, "roleid", roleid);
		put(form, "proid", proid);
		put(form, "proname", proname);
		put(form, "pronum", pronum);
		put(form, "price", price);
		put(form, "channel", channel);
		put(form, "memo", memo);
		put(form, "sdkmemo", sdkmemo);
		put(form, "currency", currency);
		put(form, "region", region);
		put(form, "remark", remark);
		// The form key is all lower case, unlike the field name sdkClientOrder.
		put(form, "sdkclientorder", sdkClientOrder);
		return form;
	}

	/**
	 * The form that has the server verify an order it made: the request form and its order number.
	 */
	public ConcurrentHashMap<String, String> getServerData() {
		// Starts from a new request form, so both forms share the same 16 entries, and this call
		// adds dhorder as the 17th.
		ConcurrentHashMap<String, String> form = getRequestOrderData();
		put(form, "dhorder", dhorder);
		return form;
	}

	@Override
	public String toString() {
		// Prints only a subset of the fields, e.g. no username, memo or currency, so use the forms
		// to see what is posted.
		return "DHTransData{id=" + id + ", dhorder=" + dhorder + ", userid=" + userid + ", roleid=" + roleid
				+ ", proid=" + proid + ", price=" + price + ", channel=" + channel + ", region=" + region
				+ ", retryCount=" + retryCount + "}";
	}
}
