/*
 * Slot 5: the FAQ plugin, which opens its page with role information in a map.
 */
package com.dh.plugin.base.faq;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.base.IDHSlotPlugin;

import java.util.Map;

/**
 * Slot 5: customer service (meta-data dh_faqName).
 */
public interface IDHFaq extends IDHSlotPlugin {
    /**
     * Declared here because this slot extends IDHSlotPlugin, not IDHLifeCyclePlugin, and so gets
     * no lifecycle calls.
     */
    void exit(Activity activity, IDHSDKCallback callback);

    float pluginVersion();

    void showFaqs(Activity activity, Map<String, Object> roleInfo);
}
