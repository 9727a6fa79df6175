package com.dh.platform.channel.dianhun.entity;

/**
 * One app of the sign-in config that DHUrl.appDomesticUrl serves (DHSigninInit.appList): its
 * id, its name and the sign-in channels it offers on Android.
 */
public class DHSigninAppCfg {
	public int appid;
	public String appName;
	public String[] oauthValueAndRoid = new String[0];
}
