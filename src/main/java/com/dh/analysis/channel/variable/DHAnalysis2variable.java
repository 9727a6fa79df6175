/*
 * Routes analytics calls to an implementation chosen at runtime from configuration. init reads a
 * channel type and a class name from the framework config bundle, asks ChannelFactory for a
 * matching AbstractAnalysis, and forwards init to it. trackEvent then forwards each event to that
 * same delegate. Until init has produced a delegate, trackEvent only logs an error, so init must
 * run first.
 */
package com.dh.analysis.channel.variable;

import android.app.Activity;
import android.os.Bundle;

import com.dh.analysis.AbstractAnalysis;
import com.dh.analysis.factory.ChannelFactory;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.logsdk.log.Log;

import java.util.Map;

public class DHAnalysis2variable extends AbstractAnalysis {

	/**
	 * Eagerly created single instance, so every caller shares the same delegate and configuration.
	 */
	private static DHAnalysis2variable INSTANCE = new DHAnalysis2variable();
	private Activity mActivity;
	private IDHSDKCallback mCallback;
	private String channelType = "";
	private String className = "";
	private AbstractAnalysis delegate;
	
	private DHAnalysis2variable(){
		
	}
	
	public static DHAnalysis2variable getInstance(){
		return INSTANCE;
	}
	
	@Override
	public void init(Activity activity, IDHSDKCallback callback) {

		this.mActivity = activity;
		this.mCallback = callback;
		
		//从配置中读取渠道和实现类名
		Bundle bundle = DHFramework.getInstance().getConf(mActivity).DATA;
		channelType = bundle.getString("dh_analysis_variable_channel");
		className = bundle.getString("dh_analysis_variable_classname");
		
		
		
		Log.d("variable analysis init channel:"+channelType + " , className:"+className);
		
		// A null result leaves delegate unset, and every later call only logs the class name with
		// an error.
		delegate = ChannelFactory.getChannel(channelType,className);
		
		if(delegate!=null){
			delegate.init(activity, callback);
		}else{
			Log.e(className+"异常");
		}
		
	}

	@Override
	public void trackEvent(Activity activity, String event, Map<String, Object> kv) {
		
		if(delegate!=null){
			delegate.trackEvent(activity, event, kv);
		}else{
			Log.e(className+"异常");
		}
		
		
	}

}
