/*
 * Keeps the input fragment's controls in step with its text: Next is enabled only on a full
 * pattern match, and the clear button shows only when there is text.
 */
package com.dh.platform.channel.tools.binding;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.regex.Pattern;

class PhoneTextWatcher implements TextWatcher {
	
	final DHBindingPhoneDialog.InputFragment inputFragment;
	
	private final Pattern pattern;
	
	PhoneTextWatcher(DHBindingPhoneDialog.InputFragment inputFragment, Pattern pattern) {
		this.inputFragment = inputFragment;
		this.pattern = pattern;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		inputFragment.mButton.setEnabled(pattern.matcher(s).matches());
		// INVISIBLE keeps the button's space in the layout while the field is empty.
		inputFragment.mImageButton.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
	}

}
