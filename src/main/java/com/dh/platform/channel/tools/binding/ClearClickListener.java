/*
 * Empties the input fragment's phone field when its clear button is clicked, by deleting the whole
 * Editable range.
 */
package com.dh.platform.channel.tools.binding;

import android.text.Editable;
import android.view.View;

class ClearClickListener implements View.OnClickListener {
	
	final DHBindingPhoneDialog.InputFragment inputFragment;
	
	ClearClickListener(DHBindingPhoneDialog.InputFragment inputFragment) {
		this.inputFragment = inputFragment;
	}

	public void onClick(View v) {
		Editable e = inputFragment.mEditText.getText();
		e.delete(0, e.length());
	}
	
}
