package com.dh.platform.entities;

/**
 * 上传实体
 * 
 */
public class DHMediaUploadBean {

	/**
	 * Amount in fen, a hundredth of the currency unit, so 600 means 6.00; it stays 0 until set.
	 */
	private int currencyAmountFen = 0;// 支付的金额(分)
	/**
	 * mediaType and uploadUnit both start at 1, not 0, when no setter is called.
	 */
	private int mediaType = 1;// media 类型
	private String orderId = "";// 订单号
	private int uploadUnit = 1;// 上传单位
	
	public DHMediaUploadBean(){}

	/**
	 * 获得 currencyAmountFen
	 * 
	 * @return currencyAmountFen
	 */
	public int getCurrencyAmountFen() {
		return currencyAmountFen;
	}

	/**
	 * 获得 mediaType
	 * 
	 * @return mediaType
	 */
	public int getMediaType() {
		return mediaType;
	}

	/**
	 * 获得 orderId
	 * 
	 * @return orderId
	 */
	public String getOrderId() {
		return orderId;
	}

	/**
	 * 获得 uploadUnit
	 * 
	 * @return uploadUnit
	 */
	public int getUploadUnit() {
		return uploadUnit;
	}

	/**
	 * 设置 currencyAmountFen
	 * 
	 * @param currencyAmountFen
	 */
	public void setCurrencyAmountFen(int currencyAmountFen) {
		this.currencyAmountFen = currencyAmountFen;
	}

	/**
	 * 设置 mediaType
	 * 
	 * @param mediaType
	 */
	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	/**
	 * 设置 orderId
	 * 
	 * @param orderId
	 */
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * 设置 uploadUnit
	 * 
	 * @param uploadUnit
	 */
	public void setUploadUnit(int uploadUnit) {
		this.uploadUnit = uploadUnit;
	}

}
