package com.dh.plugin.base.analysis;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;

import java.util.Map;

/**
 * Base of the analysis plugins: a call that the subclass does not override does nothing.
 */
public abstract class DHBaseAnalysis implements IDHAnalysis {

    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
    }

    @Override
    public void execExtended(Activity activity, String info, IDHSDKCallback callback) {
    }

    @Override
    public void exit(Activity activity, IDHSDKCallback callback) {
    }

    @Override
    public float pluginVersion() {
        return 0;
    }

    @Override
    public void trackEvent(Activity activity, String eventName, Map<String, Object> values) {
    }
}
