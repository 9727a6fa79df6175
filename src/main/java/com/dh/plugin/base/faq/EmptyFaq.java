/*
 * A single shared instance stands in for slot 5. init, exec and exit report through
 * DHPluginUtils.emptyPluginCallback with slot 5 and codes 0, 99 and 3. showFaqs only logs the role
 * info.
 */
package com.dh.plugin.base.faq;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.logsdk.log.Log;
import com.dh.plugin.DHPluginUtils;

import java.util.Map;

/**
 * The customer-service slot when no FAQ plugin is there: no page opens.
 */
public final class EmptyFaq implements IDHFaq {
    private static final EmptyFaq INSTANCE = new EmptyFaq();

    private EmptyFaq() {
    }

    public static EmptyFaq getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        // Reports to the callback, so a caller waiting for init is answered.
        DHPluginUtils.emptyPluginCallback(5, 0, 1, "init", callback);
    }

    @Override
    public void execExtended(Activity activity, String info, IDHSDKCallback callback) {
        DHPluginUtils.emptyPluginCallback(5, 99, 1, "exec", callback);
    }

    @Override
    public void exit(Activity activity, IDHSDKCallback callback) {
        DHPluginUtils.emptyPluginCallback(5, 3, 1, "exit", callback);
    }

    @Override
    public float pluginVersion() {
        return 0;
    }

    /**
     * Has no callback, so a caller learns of the missing page only from the log.
     */
    @Override
    public void showFaqs(Activity activity, Map<String, Object> roleInfo) {
        Log.d("No.5 plugin empty showFaqs " + roleInfo);
    }
}
