/*
 * Holds the field names used as keys in tracking records, as string constants whose values equal
 * their own names. It also provides a reflective lookup that turns a caller-supplied name into its
 * key. getTag lowercases the input and compares it exactly with each declared field name,
 * returning that field's value or an empty string.
 */
package com.dh.log.base.info;

import android.text.TextUtils;

import java.lang.reflect.Field;

public class DHBaseTable {
	/**
	 * Declares only static String constants, which getTag relies on when it reads every declared
	 * field with f.get(null) and casts the result to String. A non-static or non-String field here
	 * would make that read or cast fail.
	 */
	public final static class BaseTable {

		/** 游戏设备唯一UUID */
		public final static String dev_uuid = "dev_uuid";
		/** 设备IMEI */
		public final static String dev_imei = "dev_imei";
		/** DH SessionId */
		public final static String session_id = "session_id";
		/** 广告归因渠道 */
		public final static String source_name = "source_name";
		/** 渠道名 */
		public final static String channel_name = "channel_name";
		/** 第三方账号ID */
		public final static String third_account_id = "third_account_id";
		/** 第三方账号帐号 */
		public final static String third_account_name = "third_account_name";
		/** 游戏用户ID */
		public final static String user_id = "user_id";
		/** 游戏服务器ID */
		public final static String server_id = "server_id";
		/** 游戏角色ID */
		public final static String role_id = "role_id";
		/** 游戏角色名 */
		public final static String role_name = "role_name";
		/** 角色等级 */
		public final static String role_level = "role_level";
		/** VIP/会员等级 */
		public final static String vip_level = "vip_level";
		/** 性别 */
		public final static String role_sex = "role_sex";
		/** 关联账号类型 */
		public final static String account_type = "account_type";
		/** 绑定的账号id */
		public final static String account_id = "account_id";
		/** 绑定的账号名 */
		public final static String account_name = "account_name";
		/** 档案ID */
		public final static String record_id = "record_id";
		/** 档案生成时间 */
		public final static String record_time = "record_time";
		/** 游戏货币余额 */
		public final static String gmoney = "gmoney";
		/** 最后一次登录时间 */
		public final static String last_logintime = "last_logintime";
		public final static String LBCloudId = "LBCloudId";
		public final static String ad_id = "ad_id";
		/** 游戏设备名 */
		public final static String dev_name = "dev_name";
		public final static String dh_eng = "dh_eng";
		/** 用户IP */
		public final static String user_ip = "user_ip";
		/** 机型 */
		public final static String dev_model = "dev_model";
		/** 设备品牌 */
		public final static String dev_brand = "dev_brand";
		/** 设备操作系统 */
		public final static String dev_os = "dev_os";
		/** 设备操作系统版本 */
		public final static String dev_osver = "dev_osver";
		/** 设备操作系统自定义名 */
		public final static String dev_os_custom = "dev_os_custom";
		/** 设备操作系统自定义版本 */
		public final static String dev_osver_custom = "dev_osver_custom";
		/** 设备操作系统原始系统版本 */
		public final static String dev_osver_orig = "dev_osver_orig";
		/** 屏幕分辩率 */
		public final static String dev_res = "dev_res";
		/** 设置地区语言 */
		public final static String dev_language = "dev_language";
		/** 平台APPID */
		public final static String product_id = "product_id";
		public final static String from_ch = "from_ch";
		public final static String zid = "zid";
		/** 客户端版本 */
		public final static String app_ver = "app_ver";
		/** PING延迟(ms) */
		public final static String ping = "ping";
		/** 设备经度 */
		public final static String dev_lon = "dev_lon";
		/** 设备纬度 */
		public final static String dev_lat = "dev_lat";
		/** GPS定位信息 */
		public final static String gps_info = "gps_info";
		/** APP包名 */
		public final static String pkg_name = "pkg_name";
		public final static String timestamp = "timestamp";
		/** 场景ID */
		public final static String scene_id = "scene_id";
		/** 场景名 */
		public final static String scene = "scene";
		/** 设备CPU */
		public final static String dev_cpu = "dev_cpu";
		/** 设备GPU */
		public final static String dev_gpu = "dev_gpu";
		/** 设备RAM */
		public final static String dev_ram = "dev_ram";
		public final static String dev_power = "dev_power";
		public final static String RSSI = "RSSI";
		public final static String ad_channel = "ad_channel";
		public final static String ad_subchannel = "ad_subchannel";
		public final static String ad_type = "ad_type";
		public final static String android_id = "android_id";
		public final static String cpu_cores = "cpu_cores";
		public final static String cpu_frequency = "cpu_frequency";
		public final static String cpu_model = "cpu_model";
		public final static String dev_cpu_useinfo = "dev_cpu_useinfo";
		public final static String dev_mac = "dev_mac";
		public final static String dev_ram_use = "dev_ram_use";
		public final static String dev_serial = "dev_serial";
		public final static String fps = "fps";
		public final static String gpu_model = "gpu_model";
		public final static String hot_name = "hot_name";
		public final static String ip = "ip";
		public final static String log_type = "log_type";
		public final static String network_type = "network_type";
		public final static String online_durt_tt = "online_durt_tt";
		public final static String ping_baidu_avg = "ping_baidu_avg";
		public final static String ping_baidu_max = "ping_baidu_max";
		public final static String ping_taobao_avg = "ping_taobao_avg";
		public final static String ping_taobao_max = "ping_taobao_max";
		public final static String ram = "ram";
		public final static String sdk_name = "sdk_name";
		/**
		 * A key added to this class is found by getTag with no other change, since the lookup
		 * scans every declared field.
		 */
		public final static String sdk_ver = "sdk_ver";

	}

	/**
	 * Returns the key whose field name equals the lowercased input, or an empty string for null,
	 * empty or unknown input. For example, "ROLE_LEVEL" becomes "role_level", matches that field
	 * and returns "role_level", while "level" matches nothing and returns "".
	 */
	public static String getTag(String field) {
		if (!TextUtils.isEmpty(field)) {
			for (Field f : BaseTable.class.getDeclaredFields()) {
				f.setAccessible(true);
				// The match is against the field's name, not its value; the two are equal for
				// every constant here.
				if (field.toLowerCase().equals(f.getName())) {
					try {
						// The field is static, so no instance is passed to the read.
						String r = (String) f.get(null);
						return TextUtils.isEmpty(r) ? "" : r;
					} catch (IllegalAccessException e) {
						// After a failed read the loop moves on to the next field, and if nothing
						// else matches the empty string is returned.
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}

				}
			}
			return "";
		} else {
			return "";
		}
	}

}
