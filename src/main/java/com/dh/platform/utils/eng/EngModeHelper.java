package com.dh.platform.utils.eng;

import android.app.Activity;
import android.widget.Toast;

import com.dh.logsdk.log.Log;

/**
 * Engineering (test) mode, meta-data dh_eng: the SDK's log prints, and a toast says so once.
 */
public final class EngModeHelper {
    private static boolean enabled = false;

    private EngModeHelper() {
    }

    public static synchronized void enable(final Activity activity) {
        if (enabled) {
            return;
        }
        enabled = true;
        Log.setPrint(true);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "测试环境", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
