/*
 * Activity that, on creation, loads its layout by resource name and shows an alert telling an
 * underage player that play is not allowed at the current time.
 */
package com.dh.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.dh.framework.utils.DHResourceUtils;

public class AntiAddictActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(DHResourceUtils.getLayout("dh_antiaddict_activity", this));
		// setCancelable(false) stops back presses and outside taps from closing the dialog.
		new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert).setTitle("防沉迷提醒")
				.setMessage("根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》,未成年玩家仅可在" +
						"周五、周六、周日及法定节假日的20时至21时登录游戏。您已被认证为未成年玩家,当前时间无法游戏。").setCancelable(false).create().show();
	}
}
