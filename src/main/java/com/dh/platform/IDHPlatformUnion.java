/*
 * Base class for channel platform adapters, built on DHBasePlatform, with defaults that a channel
 * can override. Most hooks (initLogin, initPay, setDHSDKCallback, updateUnion, setGameUserInfo) do
 * nothing here, and pay is the only abstract method each channel must supply. realNameAuth hands
 * off to the platform that DHPlatformHelper creates for "tools". exit asks the user with a modal
 * dialog, and logout reports success at once. Every default result goes back through the
 * IDHSDKCallback the caller passed in.
 */
package com.dh.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.constant.DHConst;
import com.dh.logsdk.log.Log;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.utils.DHPlatformHelper;
import com.dh.plugin.base.platform.DHBasePlatform;

public abstract class IDHPlatformUnion extends DHBasePlatform
{

    public int getPlatformType()
    {
        // Fixed type code for the base class; subclasses can override it.
        return -2;
    }

    /**
     * 平台名称
     */
    public String getPlatformName()
    {
        // Uses the runtime subclass name, so the result depends on the concrete adapter.
        String s = getClass().getName();

        // Cuts at the first '2' anywhere in the fully qualified name, package included:
        // "a.b.Dh2Google" gives "Google". A name without '2' is returned whole, and a '2' inside
        // the package name cuts there instead.
        if (s.contains("2"))
        {
            return s.substring(s.indexOf("2") + 1);
        }

        return s;
    }

    public void initLogin(final Activity activity, final IDHSDKCallback callback)
    {
    }

    public void initPay(final Activity activity, final IDHSDKCallback callback)
    {
    }

    @Override
    public void realNameAuth(final Activity activity, final IDHSDKCallback callback)
    {
        // When no "tools" platform is created, nothing happens and the callback is never called.
        IDHPlatformUnion platform = DHPlatformHelper.createChannelPlatform("tools");
        if (platform != null)
        {
            platform.realNameAuth(activity, callback);
        }
    }

    public void setDHSDKCallback(IDHSDKCallback callback)
    {

    }

    @Override
	public void exit(final Activity activity, final IDHSDKCallback callback)
	{
		// The dialog is not cancelable, so the user can only leave it through one of the two
		// buttons, and each button reports a result.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity,android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
		builder.setTitle("你确定要离开吗？");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
					// Confirming reports REQ_EXIT with RET_OK; the callback decides whether the
					// game actually quits.
					callback.onDHSDKResult(DHConst.REQ_EXIT, DHConst.RET_OK, "exit game");
					dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
					// Cancelling reports the same request code with RET_FAIL, so the caller can
					// tell the two choices apart.
					callback.onDHSDKResult(DHConst.REQ_EXIT, DHConst.RET_FAIL, "exit game");
					dialog.dismiss();
			}
		});
		builder.create().show();
	}


    public void updateUnion(IDHPlatformUnion platform)
    {
    }

    /**
     * 设置游戏帐号信息
     */
    public void setGameUserInfo(Activity activity, String eventType, DHPlatformGameUserInfo userInfo)
    {
    }

    /**
     * 支付
     */
    public abstract void pay(final Activity activity, final DHPlatformPayInfo info, final IDHSDKCallback callback);

    @Override
    public void logout(Activity activity, IDHSDKCallback callback)
    {

        Log.d("渠道无主动登出方法 , 默认回调登出成功");

        // Reports success right away with the literal codes 4 and 0 for channels that have no
        // logout of their own; the callback must not be null.
        callback.onDHSDKResult(4, 0, "ok");
    }



}
