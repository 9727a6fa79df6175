/*
 * Shows a web page in a full-screen, immersive WebDialog with its header hidden. A DHDomesticJs
 * bridge is registered under the name CDLAndroid and the page is loaded in the same step. The page
 * address travels in the fragment arguments under "url".
 */
package com.dh.platform.channel.tools.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dh.platform.channel.tools.ui.js.DHDomesticJs;
import com.dh.platform.widget.WebDialog;

public class AntiAddictDialog extends WebDialog {
    public static AntiAddictDialog newInstance(String url) {
        AntiAddictDialog antiDialog = new AntiAddictDialog();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        antiDialog.setArguments(bundle);
        return antiDialog;
    }

    /**
     * Same as newInstance but typed as WebDialog, for callers that only need the base type.
     */
    public static WebDialog newWebDialog(String url) {
        return newInstance(url);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the full-screen size and hidden bars are restored each time the
        // dialog comes back.
        adapterSize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        hideHead();
        addJsInterfaceAndLoad(new DHDomesticJs(getActivity(), mWebView, dialogListener),"CDLAndroid");
        return view;
    }

    /**
     * Needs a created dialog, since getDialog() is used without a null check. It makes the window
     * fill the screen in both directions and hides the status and navigation bars.
     */
    public void adapterSize() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setAttributes(layoutParams);
    }
}
