package com.dh.api.base;

import android.content.Context;

import com.dh.callback.IDHSDKCallback;

/**
 * An interceptor that the "api" setting names for a method (e.g. "login", "pay"): it takes the
 * result (type = request code, code = result code, msg = data) before the game gets it, and
 * answers through cb.
 */
public interface DHBaseInterface {
    void intercepor(Context context, Object obj, String method, IDHSDKCallback cb, int type, int code, String msg);
}
