/*
 * Slot 2: analysis plugins, which get the lifecycle and one event call with a name and values.
 */
package com.dh.plugin.base.analysis;

import android.app.Activity;

import com.dh.plugin.base.IDHLifeCyclePlugin;

import java.util.Map;

/**
 * Slot 2: event tracking (meta-data dh_analysisName).
 */
public interface IDHAnalysis extends IDHLifeCyclePlugin {
    void trackEvent(Activity activity, String eventName, Map<String, Object> values);
}
