package com.dh.platform.entities;

/**
 * Role data reported with game events. Every string field starts non-null, so getters return a
 * value until a setter passes null.
 */
public class DHPlatformGameUserInfo {
	/**
	 * Defaults to area 1 with a matching default name in areaName. Changing one without the other
	 * leaves them out of step.
	 */
	private int areaId = 1;// 大区id
	private String areaName = "默认大区1";// 大区名称
	private String roleId = "";// 角色id
	private String roleName = "";// 角色名称
	private int roleLevel = 0;// 角色等级
	private int roleVipLevel = 0;// vip等级
	/**
	 * Starts as "无" (none) rather than empty, so an unset guild is still a non-empty string.
	 */
	private String userGuild = "无";// 公会信息
	private int roleBalance = 0;// 该角色的游戏币数目
	/**
	 * Held as a long, unlike the other numbers here, so values beyond int range fit. It is 0 until
	 * set.
	 */
	private long roleCTime = 0;
	private String roleType = "";
	private int rolePower = 0;
	/**
	 * zoneId is the String "1" while areaId is the int 1; the two are stored separately and
	 * neither follows the other.
	 */
	private String zoneId = "1";

	// cp 上报的事件类型:登录游戏：LOGIN_GAME， 创建角色： CREATE_ROLE， 等级提升：LEVEL_UP， 退出游戏：EXIT_GAME
	public static String CREATE_ROLE = "CREATE_ROLE";
	public static String LEVEL_UP = "LEVEL_UP";
	public static String LOGIN_GAME = "LOGIN_GAME";
	public static String EXIT_GAME = "EXIT_GAME";

	/**
	 * 获得 areaId
	 * 
	 * @return areaId
	 */
	public int getAreaId() {
		return areaId;
	}

	/**
	 * 获得 areaName
	 * 
	 * @return areaName
	 */
	public String getAreaName() {
		return areaName;
	}

	/**
	 * 获得 roleBalance
	 * 
	 * @return roleBalance
	 */
	public int getRoleBalance() {
		return roleBalance;
	}

	/**
	 * 获得 roleCTime
	 * 
	 * @return roleCTime
	 */
	public long getRoleCTime() {
		return roleCTime;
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
	 * 获得 roleName
	 * 
	 * @return roleName
	 */
	public String getRoleName() {
		return roleName;
	}

	/**
	 * 获得 rolePower
	 * 
	 * @return rolePower
	 */
	public int getRolePower() {
		return rolePower;
	}

	/**
	 * 获得 roleType
	 * 
	 * @return roleType
	 */
	public String getRoleType() {
		return roleType;
	}

	/**
	 * 获得 roleVipLevel
	 * 
	 * @return roleVipLevel
	 */
	public int getRoleVipLevel() {
		return roleVipLevel;
	}

	/**
	 * 获得 userGuild
	 * 
	 * @return userGuild
	 */
	public String getUserGuild() {
		return userGuild;
	}

	/**
	 * 获得 zoneId
	 * 
	 * @return zoneId
	 */
	public String getZoneId() {
		return zoneId;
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
	 * 设置 areaName
	 * 
	 * @param areaName
	 */
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	/**
	 * 设置 roleBalance
	 * 
	 * @param roleBalance
	 */
	public void setRoleBalance(int roleBalance) {
		this.roleBalance = roleBalance;
	}

	/**
	 * 设置 roleCTime
	 * 
	 * @param roleCTime
	 */
	public void setRoleCTime(long roleCTime) {
		this.roleCTime = roleCTime;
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
	 * 设置 roleName
	 * 
	 * @param roleName
	 */
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	/**
	 * 设置 rolePower
	 * 
	 * @param rolePower
	 */
	public void setRolePower(int rolePower) {
		this.rolePower = rolePower;
	}

	/**
	 * 设置 roleType
	 * 
	 * @param roleType
	 */
	public void setRoleType(String roleType) {
		this.roleType = roleType;
	}

	/**
	 * 设置 roleVipLevel
	 * 
	 * @param roleVipLevel
	 */
	public void setRoleVipLevel(int roleVipLevel) {
		this.roleVipLevel = roleVipLevel;
	}

	/**
	 * 设置 userGuild
	 * 
	 * @param userGuild
	 */
	public void setUserGuild(String userGuild) {
		this.userGuild = userGuild;
	}

	/**
	 * 设置 zoneId
	 * 
	 * @param zoneId
	 */
	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	@Override
	public String toString() {
		// Fields are concatenated as they are, so a String field set to null prints as "null".
		return "[areaId=" + areaId + ",areaName=" + areaName + ",roleId=" + roleId + ",roleName=" + roleName + ",roleLevel=" + roleLevel + ",roleVipLevel=" + roleVipLevel + ",roleCTime=" + roleCTime + ",userGuild=" + userGuild + ",roleBalance=" + roleBalance + ",rolePower=" + rolePower+ "]";
	}

}
