/*
 * Base for turning a subclass's tag list into JSON fields: pairValue asks getTags for the names
 * and writes valueFromTag's result for each one into the caller's object.
 */
package com.dh.log;

import android.content.Context;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DHBaseInfo {
    public Context context;
    public DHBaseInfo(Context c) {
        context = c;
    }

    public abstract List<String> getTags();

    public abstract String valueFromTag(String tag);

    public void pairValue(JSONObject jsonObject) {
        List<String> tags = getTags();
        if (tags != null && tags.size() > 0) {
            for (String tag : tags) {
                try {
                    jsonObject.put(tag, valueFromTag(tag));
                } catch (JSONException e) {
                    // A failed put is retried with an empty string so the tag key still appears.
                    try {
                        jsonObject.put(tag, "");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }
}
