/*
 * Full-screen web dialog built from a URL argument. Before the page loads, the header is hidden
 * and a DHDomesticJs bridge is registered as CDLAndroid. newInstance stores the URL under the
 * "url" argument key. adapterSize runs from onStart, once the dialog and its window exist.
 */
package com.dh.platform.channel.dianhun.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dh.platform.channel.dianhun.DHDomesticJs;
import com.dh.platform.widget.WebDialog;

public class AntiAddictDialog extends WebDialog {
	public static AntiAddictDialog newInstance(String url) {
		AntiAddictDialog dialog = new AntiAddictDialog();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		dialog.setArguments(bundle);
		return dialog;
	}

	/**
	 * Returns the same dialog, typed as its WebDialog base.
	 */
	public static WebDialog newInstanceAsWebDialog(String url) {
		return newInstance(url);
	}

	public void adapterSize() {
		// Stretches the window to fill the screen in both directions, hides the system bars and
		// sets the translucent status flag. The attributes are written back last so that the size
		// change applies.
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.MATCH_PARENT;

		// immersive full screen: hide status and navigation bars
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE);
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.setAttributes(wl);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		hideHead();
		addJsInterfaceAndLoad(new DHDomesticJs(getActivity(), mWebView,
				dialogListener), "CDLAndroid");

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		adapterSize();
	}
}
