/*
 * Holds one JSONObject that put calls fill and toString serialises, giving the text form a plugin
 * call takes.
 */
package com.dh.framework.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON text of a plugin call: DHPluginParam.Builder().put(k, v)...toString().
 */
public final class DHPluginParam {

    private final JSONObject json = new JSONObject();

    private DHPluginParam() {
    }

    public static DHPluginParam Builder() {
        return new DHPluginParam();
    }

    /**
     * Returns this so calls chain; a repeated key replaces its earlier value, and a JSONException
     * is printed and skipped so the chain goes on.
     */
    public DHPluginParam put(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
