package com.dh.platform.entities;

import java.io.Serializable;

/**
 * 订单结果实体类
 *
 */
public class DHPlatformOrderResult  implements Serializable {
	/**
	 * The class is Serializable, so renaming, removing or retyping fields changes its serialized
	 * form.
	 */
	private String dh_order = "";
	/**
	 * result, sandbox, proNum and price start at -1. A value the response never set reads as -1,
	 * which is distinct from a real 0.
	 */
	private int result = -1;// 订单结果
	private int sandbox = -1;
	private String uid = "";
	private String proId = "";
	private String proName = "";
	private int proNum = -1;
	private int price = -1;// 价格
	private String sig = "";
	private String notify_url = "";
	private String msg = "";
	/**
	 * Defaults to "USD", unlike DHPlatformPayInfo, whose currency starts empty.
	 */
	private String currency = "USD";  //货币类型

	/**
	 * 获得 currency
	 * @return currency
	 */
	public String getCurrency() {
		return currency;
	}

	/**
	 * 获得 dh_order
	 * 
	 * @return dh_order
	 */
	public String getDh_order() {
		return dh_order;
	}

	/**
	 * 获得 msg
	 * 
	 * @return msg
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * 获得 notify_url
	 * 
	 * @return notify_url
	 */
	public String getNotify_url() {
		return notify_url;
	}

	/**
	 * 获得 price
	 * 
	 * @return price
	 */
	public int getPrice() {
		return price;
	}

	/**
	 * 获得 proId
	 * 
	 * @return proId
	 */
	public String getProId() {
		return proId;
	}

	/**
	 * 获得 proName
	 * 
	 * @return proName
	 */
	public String getProName() {
		return proName;
	}

	/**
	 * 获得 proNum
	 * 
	 * @return proNum
	 */
	public int getProNum() {
		return proNum;
	}

	/**
	 * 获得 result
	 * 
	 * @return result
	 */
	public int getResult() {
		return result;
	}

	/**
	 * 获得 sandbox
	 * 
	 * @return sandbox
	 */
	public int getSandbox() {
		return sandbox;
	}

	/**
	 * 获得 sig
	 * 
	 * @return sig
	 */
	public String getSig() {
		return sig;
	}

	/**
	 * 获得 uid
	 * 
	 * @return uid
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * 设置 currency
	 * @param currency
	 */
	public void setCurrency(String currency) {
		this.currency = currency;
	}

	/**
	 * 设置 dh_order
	 * 
	 * @param dh_order
	 */
	public void setDh_order(String dh_order) {
		this.dh_order = dh_order;
	}

	/**
	 * 设置 msg
	 * 
	 * @param msg
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * 设置 notify_url
	 * 
	 * @param notify_url
	 */
	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}

	/**
	 * 设置 price
	 * 
	 * @param price
	 */
	public void setPrice(int price) {
		this.price = price;
	}

	/**
	 * 设置 proId
	 * 
	 * @param proId
	 */
	public void setProId(String proId) {
		this.proId = proId;
	}

	/**
	 * 设置 proName
	 * 
	 * @param proName
	 */
	public void setProName(String proName) {
		this.proName = proName;
	}

	/**
	 * 设置 proNum
	 * 
	 * @param proNum
	 */
	public void setProNum(int proNum) {
		this.proNum = proNum;
	}

	/**
	 * 设置 result
	 * 
	 * @param result
	 */
	public void setResult(int result) {
		this.result = result;
	}

	/**
	 * 设置 sandbox
	 * 
	 * @param sandbox
	 */
	public void setSandbox(int sandbox) {
		this.sandbox = sandbox;
	}

	/**
	 * 设置 sig
	 * 
	 * @param sig
	 */
	public void setSig(String sig) {
		this.sig = sig;
	}

	/**
	 * 设置 uid
	 * 
	 * @param uid
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public String toString() {
		return "DHPlatformOrderResult [dh_order=" + dh_order + ", result=" + result + ", uid=" + uid + ", proId=" + proId + ", proName=" + proName + ", proNum=" + proNum + ", price=" + price + ", currency="
				+ currency + ", sig=" + sig + ", notify_url=" + notify_url + "]";
	}
}
