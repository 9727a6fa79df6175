/*
 * The fields are all strings with plain accessors, and Gson writes them as the JSON that goes back
 * to the game. Gson's default leaves null fields out, so a bean filled by ResultData carries only
 * errCode, errMsg and isCancel.
 */
package com.dh.platform.entities;

/**
 * The JSON of a failed or cancelled request, as the game receives it; fields that are not set
 * stay out of the JSON.
 */
public class SDKCallbackBean {
	/**
	 * A string even for numeric codes; ResultData turns its int code into text, e.g. 5 becomes
	 * "5".
	 */
	private String errCode;
	private String errMsg;
	/**
	 * Holds "true" or "false" as ResultData writes it with String.valueOf, not a JSON boolean.
	 */
	private String isCancel;
	private String result;
	private String channelType;
	private String oriPayInfo;
	private String sdkClientOrder;
	private String sdkServerOrder;
	private String cpMemo;
	private String sdkBindUniqueId;

	public String getErrCode() {
		return errCode;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getIsCancel() {
		return isCancel;
	}

	public void setIsCancel(String isCancel) {
		this.isCancel = isCancel;
	}

	/**
	 * result can be set but has no getter here, so it is read only through the JSON.
	 */
	public void setResult(String result) {
		this.result = result;
	}

	public String getChannelType() {
		return channelType;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}

	public String getOriPayInfo() {
		return oriPayInfo;
	}

	public void setOriPayInfo(String oriPayInfo) {
		this.oriPayInfo = oriPayInfo;
	}

	public String getSdkClientOrder() {
		return sdkClientOrder;
	}

	public void setSdkClientOrder(String sdkClientOrder) {
		this.sdkClientOrder = sdkClientOrder;
	}

	public String getSdkServerOrder() {
		return sdkServerOrder;
	}

	public void setSdkServerOrder(String sdkServerOrder) {
		this.sdkServerOrder = sdkServerOrder;
	}

	public String getCpMemo() {
		return cpMemo;
	}

	public void setCpMemo(String cpMemo) {
		this.cpMemo = cpMemo;
	}

	public String getSdkBindUniqueId() {
		return sdkBindUniqueId;
	}

	public void setSdkBindUniqueId(String sdkBindUniqueId) {
		this.sdkBindUniqueId = sdkBindUniqueId;
	}
}
