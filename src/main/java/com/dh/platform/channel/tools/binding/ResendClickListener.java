/*
 * Restarts the 60-second countdown and asks the listener to send a new code when the resend label
 * is clicked.
 */
package com.dh.platform.channel.tools.binding;

import android.view.View;

class ResendClickListener implements View.OnClickListener {
	
	final DHBindingPhoneDialog.VerifyFragment verifyFragment;
	
	ResendClickListener(DHBindingPhoneDialog.VerifyFragment verifyFragment) {
		this.verifyFragment = verifyFragment;
	}

	public void onClick(View v) {
		// The label is made unclickable first; changeTimeView makes it clickable again only when
		// the countdown reaches zero.
		verifyFragment.mTimeView.setClickable(false);
		if(verifyFragment.mOnVerifyListener!=null) {
			DHBindingPhoneDialog.VerifyFragment.time = 60;
			DHBindingPhoneDialog.VerifyFragment.send = System.currentTimeMillis();
			verifyFragment.changeTimeView();
			verifyFragment.mOnVerifyListener.onSend();
		}
	}
	
}
