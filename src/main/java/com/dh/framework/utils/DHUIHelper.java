/*
 * Shows toasts on the main thread, finds views by resource name, turns network errors into toasts,
 * and picks and applies the SDK language. The language comes from the stored "dh_language"
 * preference, otherwise from manifest meta-data in oversea mode, otherwise Chinese. setLanguage
 * pushes it into the application's Resources configuration when it differs from the current
 * locale. Language codes have the form language-country in lowercase, e.g. "en-us".
 */
package com.dh.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dh.framework.DHFramework;
import com.dh.framework.constant.DHConst;
import com.dh.log.base.util.DHSPUtils;

import java.util.Locale;

public class DHUIHelper {
    public static void ShowToast(Context context, int id) {
        if (context != null) {

            final Runnable runnable = new Runnable() {

                @Override
                public void run() {

                    Toast toast = Toast.makeText(context, id, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            };

            // An Activity runs the toast on its UI thread. Any other context posts it to the
            // framework's main-loop handler, since a Toast must be created on a looper thread.
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(runnable);
            } else {
                DHFramework.MAINLOOP_HANDLER.post(runnable);
            }
        }
    }

    public static void ShowToast(Context context, String msg) {
        if (context != null) {
            final Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    Toast toast = Toast.makeText(context, msg, 1000);

                    try {
                        // The message view may be absent; any failure while adjusting it is
                        // ignored so the toast is still shown.
                        View view = toast.getView();
                        if (view != null) {
                            // Finds the platform's own message TextView by its system id name to
                            // raise its line limit.
                            TextView tv = view.findViewById(Resources.getSystem()
                                    .getIdentifier("message", "id", "android"));
                            if (tv != null) {
                                tv.setMaxLines(636);
                            }
                        }
                    } catch (Throwable e) {

                    }

                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            };

            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(runnable);
            } else {
                DHFramework.MAINLOOP_HANDLER.post(runnable);
            }
        }
    }

    public static View findViewById(View view, String res_name, Context context) {
        return view.findViewById(DHResourceUtils.getId(res_name, context));
    }

    public static View findViewById(String res_name, Activity activity) {
        return activity.findViewById(DHResourceUtils.getId(res_name, activity));
    }

    public static String getSDKLanguage(Context context) {
        String language = DHSPUtils.getInstance(context).getString("dh_language", "");
        if (!TextUtils.isEmpty(language)) {
            // The DEFAULT choice is resolved to the device locale, e.g. a default locale en_US
            // gives "en-us".
            if (DHConst.Language.DEFAULT.getName().equals(language)) {
                Locale locale = Locale.getDefault();
                String localeLanguage = locale.getLanguage().toLowerCase(locale).trim();
                String locateCountry = locale.getCountry().toLowerCase(locale).trim();
                language = localeLanguage + "-" + locateCountry;
            }
        } else {
            // With nothing stored, the dh_mode meta-data picks the source; DHMetaDataUtils.getInt
            // gives -1 when it is missing.
            int dhMode = DHMetaDataUtils.getInt(context, "dh_mode");
            if (dhMode == DHConst.MODE_OVERSEA) {
                language = DHMetaDataUtils.getString(context, "dh_language");
            } else {
                language = DHConst.Language.ZH_CH.getName();
            }
        }
        return language;
    }

    public static void setLanguage(Context context) {
        if (context != null) {
            String language = DHUIHelper.getSDKLanguage(context);
            if (!TextUtils.isEmpty(language)) {
                updateLanguage(context, language);
            }
        }
    }

    public static void setSDKLanguage(Context context, DHConst.Language language) {
        if (context != null) {
            int dhMode = DHMetaDataUtils.getInt(context, "dh_mode");
            // Only oversea mode stores the chosen language; every other mode stores Chinese
            // whatever the argument.
            if (dhMode == DHConst.MODE_OVERSEA) {
                String languageName = language.getName();
                DHSPUtils.getInstance(context).setString("dh_language", languageName);
            } else {
                DHSPUtils.getInstance(context).setString("dh_language", DHConst.Language.ZH_CH.getName());
            }
        }
    }

    public static boolean showConnectionFailed(Context context, String message) {
        if (DHTextUtils.isEmpty(message)) {
            DHUIHelper.ShowToast(context, DHResourceUtils.getString("dh_err_no_connection", context));

        } else if (message.contains("timeout")) {
            DHUIHelper.ShowToast(context, DHResourceUtils.getString("dh_err_connection_timeout", context));
        } else if (message.contains("device has no active network")) {
            DHUIHelper.ShowToast(context, DHResourceUtils.getString("dh_err_no_connection", context));
        } else {
            DHUIHelper.ShowToast(context, DHResourceUtils.getString("dh_err_no_connection", context));
        }
        return true;
    }

    public synchronized static boolean showNetFailed(Context context) {
        return showNetFailed(context, DHResourceUtils.getString("dh_err_no_connection", context));
    }

    public static boolean showNetFailed(Context context, String message) {
        boolean isNetFailed = false;
        // Shows the message and returns true only when a context is given and
        // DHDeviceUtils.isNetConnected reports false.
        if (context != null && !DHDeviceUtils.isNetConnected(context)) {
            DHUIHelper.ShowToast(context, message);
            isNetFailed = true;
        }
        return isNetFailed;
    }

    private static void updateLanguage(Context context, String language) {
        Locale defaultLocale = context.getResources().getConfiguration().locale;
        String defaultLanguage = defaultLocale.getLanguage().toLowerCase(Locale.ENGLISH).trim();
        String defaultCountry = defaultLocale.getCountry().toLowerCase(Locale.ENGLISH).trim();
        String defaultLocaleLanguage = defaultLanguage + "-" + defaultCountry;
        // Both sides are compared in lowercase language-country form, so nothing changes when the
        // locale already matches.
        if (!defaultLocaleLanguage.equals(language)) {
            Log.d("DHUnion", "setLanguage:" + language + ", preLanguage:" + defaultLocaleLanguage);
            Locale tLocale = null;
            if (language.contains("-")) {
                // "en-us" splits into Locale("en", "US"); a code without a hyphen becomes a
                // language-only Locale.
                String[] parts = language.split("-", -1);
                tLocale = new Locale(parts[0], parts[1].toUpperCase(Locale.ENGLISH));
            } else {
                tLocale = new Locale(language);
            }

            // Changes the application context's Resources, so later lookups through it use the new
            // locale. The Configuration object is modified in place before updateConfiguration
            // applies it.
            Resources resources = context.getApplicationContext().getResources();
            Configuration config = resources.getConfiguration();
            config.locale = tLocale;
            resources.updateConfiguration(config, null);
        }
    }

}
