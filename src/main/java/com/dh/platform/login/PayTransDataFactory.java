/*
 * Builds the order record used to request a payment. It copies the fields of the pay info, turns
 * the numeric ones into text, and adds the app id and mode from the framework config, the stored
 * channel id and the order URL.
 */
package com.dh.platform.login;

import android.content.Context;

import com.dh.framework.DHFramework;
import com.dh.logsdk.log.Log;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.entities.DHTransData;
import com.dh.platform.utils.DHPlatformHelper;
import com.dh.server.DHUrl;

public class PayTransDataFactory {
	public static DHTransData buildTransData(Context content,String dhorder,DHPlatformPayInfo info){
		String payUrl = DHUrl.getRequestOrderUrl(content);
		int channelId = DHPlatformHelper.getChannelId(content);
		int appId = DHFramework.getInstance().getConf(content).DATA.getInt("dh_appId");
		int areaId = info.getAreaId();
		String userId = info.getUid();
		String roleId = info.getRoleId();
		String proId = info.getProId();
		int proNum = info.getProNum();
		int price = info.getPrice();
		
		
		DHTransData trans = new DHTransData();
		trans.dhorder = dhorder;
		trans.setGameid("" + appId);
		trans.setAreaid("" + areaId);
		trans.setUserid(userId);
		trans.setUsername(info.getUname());
		trans.setRoleid(roleId);
		trans.setProid("" + proId);
		trans.setProname(info.getProName());
		trans.setPronum("" + proNum);
		trans.setPrice("" + price);
		trans.setChannel("" + channelId);
		
		trans.setMemo(info.getMemo());
		// The order id is stored twice, as dhorder and as the SDK memo, while the game's memo
		// stays in memo.
		trans.setSdkmemo(dhorder);
		trans.setPayurl(payUrl);
		trans.retryCount = 3;
		trans.currency = info.getCurrency();
		trans.remark = info.getRemark();
		int region = info.getRegion();
		int defRegion = DHFramework.getInstance().getConf(content).DATA
				.getInt("dh_mode", 1);
		// A region of -1 means unset and falls back to dh_mode from the config, which defaults to
		// 1. For example, -1 with no dh_mode gives 1, and 2 stays 2.
		trans.region = (region == -1 ? defRegion : region);
		Log.d("request order:" + trans.toString());

		return trans;
	}
}
