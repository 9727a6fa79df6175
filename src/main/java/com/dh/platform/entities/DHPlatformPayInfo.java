package com.dh.platform.entities;

import java.io.Serializable;

/**
 * 支付实体
 * 
 */
public class DHPlatformPayInfo implements Serializable {
	/**
	 * Serializable, so renaming, removing or retyping fields changes the serialized form. Most
	 * strings start empty and most ints start at 0.
	 */
	private String gameid = "";// 游戏ID
	private String uid = "";// 用户id
	private String uname = "";// 用户名
	private String roleId = "";// 角色ID
	private int areaId = 0;// 大区id
	private int roleLevel = 0;// 用户等级
	private String proId = "";// 道具ID
	private String proName = "";// 道具名称
	private int proNum = 0;// 道具数量
	private String proDesc = "";// 道具描述
	/**
	 * Per-item price, not an order total; proNum holds the count separately.
	 */
	private int price = 0;// 单个道具价格
	/**
	 * Defaults to the literal "memo", not empty, so an unset memo is still a non-empty
	 * pass-through value.
	 */
	private String memo = "memo";// 透传参数
	private String sdk_memo = "";
	/**
	 * Starts at 1, unlike the other ints here, which start at 0 or -1.
	 */
	private int rate = 1; // 兑换率
	private String cpOrderId = ""; // CP订单
	private String currency = "";// 货币
	private String remark = "";// 备注
	/**
	 * region alone starts at -1, so an unset region is distinguishable from 0.
	 */
	private int region = -1;
	/**
	 * dhorder and isSDKOrder are public. Direct writes bypass setDhorder, and isSDKOrder has no
	 * getter or setter at all.
	 */
	public String dhorder = "";
	public boolean isSDKOrder = false;// 是否SDK订单

	private String gameInfo = "";
	private String sdkClientOrder = "";
	/**
	 * Starts null until setGameUserInfo is called. Callers of getGameUserInfo must handle null.
	 */
	private DHPlatformGameUserInfo gameUserInfo;

	/**
	 * 获得 areaId
	 *
	 * @return areaId
	 */
	public int getAreaId() {
		return areaId;
	}

	/**
	 * 获得 cpOrderId
	 *
	 * @return cpOrderId
	 */
	public String getCpOrderId() {
		return cpOrderId;
	}

	/**
	 * 获得 currency
	 * 
	 * @return currency
	 */
	public String getCurrency() {
		return currency;
	}

	/**
	 * 获得 dhorder
	 * 
	 * @return dhorder
	 */
	public String getDhorder() {
		return dhorder;
	}

	/**
	 * 获得 gameInfo
	 *
	 * @return gameInfo
	 */
	public String getGameInfo() {
		return gameInfo;
	}

	/**
	 * 获得 gameUserInfo
	 *
	 * @return gameUserInfo
	 */
	public DHPlatformGameUserInfo getGameUserInfo() {
		return gameUserInfo;
	}

	/**
	 * 获得 gameid
	 * 
	 * @return gameid
	 */
	public String getGameid() {
		return gameid;
	}

	/**
	 * 获得 memo
	 * 
	 * @return memo
	 */
	public String getMemo() {
		return memo;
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
	 * 获得 proDesc
	 *
	 * @return proDesc
	 */
	public String getProDesc() {
		return proDesc;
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
	 * 获得 rate
	 *
	 * @return rate
	 */
	public int getRate() {
		return rate;
	}

	/**
	 * 获得 region
	 * 
	 * @return region
	 */
	public int getRegion() {
		return region;
	}

	/**
	 * 获得 remark
	 * 
	 * @return remark
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * 获得 roleId
	 * 
	 * @return roleId
	 */
	public String getRoleId() {
		return roleId;
	}

	/**
	 * 获得 roleLevel
	 * 
	 * @return roleLevel
	 */
	public int getRoleLevel() {
		return roleLevel;
	}

	/**
	 * 获得 sdkClientOrder
	 *
	 * @return sdkClientOrder
	 */
	public String getSdkClientOrder() {
		return sdkClientOrder;
	}

	/**
	 * 获得 sdk_memo
	 * 
	 * @return sdk_memo
	 */
	public String getSdk_memo() {
		return sdk_memo;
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
	 * 获得 uname
	 * 
	 * @return uname
	 */
	public String getUname() {
		return uname;
	}

	/**
	 * 设置 areaId
	 *
	 * @param areaId
	 */
	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	/**
	 * 设置 cpOrderId
	 *
	 * @param cpOrderId
	 */
	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	/**
	 * 设置 currency
	 * 
	 * @param currency
	 */
	public void setCurrency(String currency) {
		this.currency = currency;
	}

	/**
	 * 设置 dhorder
	 * 
	 * @param dhorder
	 */
	public void setDhorder(String dhorder) {
		this.dhorder = dhorder;
	}

	/**
	 * 设置 gameInfo
	 *
	 * @param gameInfo
	 */
	public void setGameInfo(String gameInfo) {
		this.gameInfo = gameInfo;
	}

	/**
	 * 设置 gameUserInfo
	 *
	 * @param gameUserInfo
	 */
	public void setGameUserInfo(DHPlatformGameUserInfo gameUserInfo) {
		// Stores the given reference. Later changes made through the caller's object show up here
		// too.
		this.gameUserInfo = gameUserInfo;
	}

	/**
	 * 设置 gameid
	 * 
	 * @param gameid
	 */
	public void setGameid(String gameid) {
		this.gameid = gameid;
	}

	/**
	 * 设置 memo
	 * 
	 * @param memo
	 */
	public void setMemo(String memo) {
		this.memo = memo;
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
	 * 设置 proDesc
	 *
	 * @param proDesc
	 */
	public void setProDesc(String proDesc) {
		this.proDesc = proDesc;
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
	 * 设置 rate
	 *
	 * @param rate
	 */
	public void setRate(int rate) {
		this.rate = rate;
	}

	/**
	 * 设置 region
	 * 
	 * @param region
	 */
	public void setRegion(int region) {
		this.region = region;
	}

	/**
	 * 设置 remark
	 * 
	 * @param remark
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * 设置 roleId
	 * 
	 * @param roleId
	 */
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	/**
	 * 设置 roleLevel
	 * 
	 * @param roleLevel
	 */
	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	/**
	 * 设置 sdkClientOrder
	 *
	 * @param sdkClientOrder
	 */
	public void setSdkClientOrder(String sdkClientOrder) {
		this.sdkClientOrder = sdkClientOrder;
	}

	/**
	 * 设置 sdk_memo
	 * 
	 * @param sdk_memo
	 */
	public void setSdk_memo(String sdk_memo) {
		this.sdk_memo = sdk_memo;
	}

	/**
	 * 设置 uid
	 * 
	 * @param uid
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * 设置 uname
	 * 
	 * @param uname
	 */
	public void setUname(String uname) {
		this.uname = uname;
	}

	@Override
	public String toString() {
		// gameUserInfo is printed through its own toString, or as "null" when unset.
		return "DHPlatformPayInfo [uid=" + uid + ", uname=" + uname + ", roleId=" + roleId + ", areaId=" + areaId + ", roleLevel=" + roleLevel + ", proId=" + proId + ", proName=" + proName + ", proNum=" + proNum + ", price=" + price + ", memo=" + memo + ", sdk_memo=" + sdk_memo + ", rate=" + rate + ", cpOrderId=" + cpOrderId + ", currency=" + currency + ", remark=" + remark + ", region=" + region +
				", dhorder=" + dhorder + ", isSDKOrder=" + isSDKOrder + ", gameUserInfo=" + gameUserInfo + "]";
	}
}
