/*
 * Handles the input fragment's Next button. It submits the typed number only when it fully matches
 * the shared phone pattern.
 */
package com.dh.platform.channel.tools.binding;

import android.text.Editable;
import android.view.View;

import java.util.regex.Pattern;

class NextClickListener implements View.OnClickListener {
	
	final DHBindingPhoneDialog.InputFragment inputFragment;
	
	private final Pattern pattern;
	
	NextClickListener(DHBindingPhoneDialog.InputFragment inputFragment, Pattern pattern) {
		this.inputFragment = inputFragment;
		this.pattern = pattern;
	}

	public void onClick(View v) {
		if(inputFragment.mOnInputListener!=null) {
			Editable e = inputFragment.mEditText.getText();
			if(pattern.matcher(e).matches()) {
				// The button is disabled before onNext so repeated taps can't start a second
				// request; the dialog re-enables it through onAgain.
				inputFragment.mButton.setEnabled(false);
				inputFragment.mOnInputListener.onNext(e.toString());
			}
		}
	}
	
}
