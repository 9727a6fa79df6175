/*
 * Decrements the shared static countdown on each post, then lets changeTimeView redraw the label
 * and reschedule or stop.
 */
package com.dh.platform.channel.tools.binding;

class TimeRunnable implements Runnable {
	
	final DHBindingPhoneDialog.VerifyFragment verifyFragment;
	
	TimeRunnable(DHBindingPhoneDialog.VerifyFragment verifyFragment) {
		this.verifyFragment = verifyFragment;
	}

	// 每秒倒计时一次并刷新重发按钮
	@Override
	public void run() {
		DHBindingPhoneDialog.VerifyFragment.time--;
		verifyFragment.changeTimeView();
	}
	
}
