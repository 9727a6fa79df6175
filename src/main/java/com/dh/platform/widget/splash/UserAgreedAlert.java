/*
 * Presents the privacy-agreement alert that must be accepted before the game goes on, and forwards
 * the outcome to a BaseSpashActivity.PermissionsListener. Tapping agree fires onSuccess once. The
 * back key opens an exit confirmation whose Exit Game choice fires onFail, and each choice logs an
 * event tagged with the device's country code. onCreateView binds the agree button first, then
 * reads the agreement list from saved preferences or a bundled asset to attach link handlers, and
 * onStart sizes the window.
 */
package com.dh.platform.widget.splash;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dh.framework.utils.DHResourceUtils;
import com.dh.log.base.util.DHSPUtils;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.ScreenUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserAgreedAlert extends DialogFragment {


    private BaseSpashActivity.PermissionsListener permissionsListener;
    /**
     * This flag keeps a second tap on agree from logging again or calling onSuccess twice.
     */
    private volatile boolean agreed;
    private String countryCode;

    public UserAgreedAlert() {
        // The system uses this constructor when it recreates the fragment; such an instance has no
        // listener, so its outcomes are only logged.
        this(null);
    }

    public UserAgreedAlert(BaseSpashActivity.PermissionsListener permissionsListener) {
        this.permissionsListener = permissionsListener;
        setCancelable(false);
        try {
            // The country code comes from the system locale; any failure stores the literal text
            // null, so the log calls always get a string.
            countryCode = Resources.getSystem().getConfiguration().locale.getCountry();
        } catch (Throwable e) {
            countryCode = "null";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance, with its listener and agreed flag, is kept across configuration changes
        // instead of being rebuilt through the no-argument constructor.
        setRetainInstance(true);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The default back handling is replaced with a confirmation alert, so the back key can
        // neither cancel the fragment nor pass unnoticed.
        return new Dialog(getActivity()) {
            @Override
            public void onBackPressed() {
                new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                        .setTitle("Exit Game")
                        .setMessage("Do you really want to exit?")
                        .setNegativeButton("Exit Game", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // Here dismiss resolves to the enclosing Dialog, which closes the
                                // privacy alert before the refusal is logged and onFail is sent.
                                dismiss();
                                DHLogger.d("111101::SDK_CLIENT_PRIVACY_REFUESE", "401", DHLogJson.Json()
                                        .log(countryCode)
                                        .toJson());
                                if (permissionsListener != null) {
                                    permissionsListener.onFail();
                                }
                            }
                        })
                        .setPositiveButton("Resume", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Resume only closes the confirmation and logs the event; the
                                // privacy alert stays up.
                                dialogInterface.dismiss();
                                DHLogger.d("111102::SDK_CLIENT_PRIVACY_RESUME", "401", DHLogJson.Json()
                                        .log(countryCode)
                                        .toJson());
                            }
                        })
                        .create()
                        .show();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        final Activity activity = getActivity();
        // The view is inflated without a parent, so the root's layout size is not applied; onStart
        // sets the window size instead.
        View view = inflater.inflate(DHResourceUtils.getLayout("dh_alert_user_agreed", activity), null, false);
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(DHResourceUtils.getDrawable("dh_dialog_bg", activity));
        // The agree button is bound before the asset is read, so it works even if parsing below
        // fails. Every tap dismisses the dialog, but only the first one logs and calls onSuccess.
        view.findViewById(DHResourceUtils.getId("dh_alert_btn_agreed", activity)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (!agreed) {
                    agreed = true;
                    DHLogger.d("111100::SDK_CLIENT_PRIVACY_AGREE", "401", DHLogJson.Json()
                            .log(countryCode)
                            .toJson());
                    if (permissionsListener != null) {
                        permissionsListener.onSuccess();
                    }
                }
            }
        });
        // The asset is copied in 256-byte chunks until read returns -1 at the end of the stream,
        // and both streams are closed automatically.
        try (ByteArrayOutputStream bb = new ByteArrayOutputStream(); InputStream is = activity.getAssets().open("sdk_peimissions_config.json")) {
            byte[] tmp = new byte[256];
            int cnt;
            while ((cnt = is.read(tmp)) > 0) {
                bb.write(tmp, 0, cnt);
            }
            // A saved new_agreement preference takes precedence; the asset text, decoded as UTF-8,
            // is used only as the default when nothing is stored.
            String agreementGetString = DHSPUtils.getInstance(activity).getString("new_agreement", bb.toString("UTF-8"));
            Log.d(agreementGetString);
            JSONObject root = new JSONObject(agreementGetString);
            JSONObject common = root.getJSONObject("common");
            JSONArray agreements = common.getJSONArray("agreements");
            // Only entries whose key_id is dh_user_server or dh_user_private are wired, each to
            // the view with that same resource name. A missing key_id gives an empty string and is
            // skipped. A matching entry without a url throws, which ends the loop and leaves any
            // later links unbound.
            for (int i = 0, iMax = agreements.length(); i < iMax; i++) {
                JSONObject agreement = agreements.getJSONObject(i);
                String key = agreement.optString("key_id");
                switch (key) {
                    case "dh_user_server":
                    case "dh_user_private": {
                        final String url = agreement.getString("url");
                        Log.d("Button " + key + ": " + url);
                        view.findViewById(DHResourceUtils.getId(key, activity)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PrivacyPolicyTipsDialog.newInstance(url)
                                        .showDialog(getActivity(), "PrivacyPolicyTipsDialog");
                            }
                        });
                    }
                    break;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Activity activity = getActivity();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams attr = window.getAttributes();
        // The width is 330dp converted to pixels for the current screen density, and the height
        // follows the content.
        attr.width = ScreenUtil.dp2px(activity, 330);
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attr);
    }
}
