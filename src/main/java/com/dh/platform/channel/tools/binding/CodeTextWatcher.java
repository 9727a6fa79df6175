/*
 * Mirrors the hidden code field of a VerifyFragment into its six digit boxes, and submits the code
 * once exactly six characters are present. On a six-character entry it hides the keyboard and
 * calls onVerify, then redraws the boxes.
 */
package com.dh.platform.channel.tools.binding;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import com.dh.framework.utils.DHResourceUtils;

class CodeTextWatcher implements TextWatcher {

	final DHBindingPhoneDialog.VerifyFragment verifyFragment;
	
	private final Context context;
	
	CodeTextWatcher(DHBindingPhoneDialog.VerifyFragment verifyFragment, Context context) {
		this.verifyFragment = verifyFragment;
		this.context = context;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		int length = s.length();
		// Only a length of exactly 6 submits, so a pasted seven-character string fills all six
		// boxes but does not verify.
		if(length==6) {
			if(verifyFragment.mOnVerifyListener!=null) {
				verifyFragment.onKeybroad(false);
				verifyFragment.mOnVerifyListener.onVerify(s.toString());
			}
		}
		for (int i = 0; i < verifyFragment.mTextViews.length; i++) {
			// Box i shows character i when the text is longer than i. For example, length 2 fills
			// boxes 0 and 1 and clears boxes 2 to 5.
			if(length<=i) {
				verifyFragment.mTextViews[i].setText("");
				verifyFragment.mTextViews[i].setBackgroundResource(DHResourceUtils.getDrawable("dhsdk_binding_phone_nor", context));
			} else {
				verifyFragment.mTextViews[i].setText(String.valueOf(s.charAt(i)));
				verifyFragment.mTextViews[i].setBackgroundResource(DHResourceUtils.getDrawable("dhsdk_binding_phone_btn", context));
			}
		}
	}
	
}
