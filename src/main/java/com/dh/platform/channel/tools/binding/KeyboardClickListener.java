/*
 * Brings up the soft keyboard for the verify fragment's hidden code field whenever the code box
 * area is tapped.
 */
package com.dh.platform.channel.tools.binding;

import android.view.View;

class KeyboardClickListener implements View.OnClickListener {
	
	final DHBindingPhoneDialog.VerifyFragment verifyFragment;
	
	KeyboardClickListener(DHBindingPhoneDialog.VerifyFragment verifyFragment) {
		this.verifyFragment = verifyFragment;
	}

	public void onClick(View v) {
		verifyFragment.onKeybroad(true);
	}
	
}
