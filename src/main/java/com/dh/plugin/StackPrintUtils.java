/*
 * Logs callback traffic as one-line JSON at verbose level under a fixed tag. callFunc wraps a
 * callback in a MethodInterceptor proxy and records who called it and with what arguments; the
 * proxy later feeds each onDHSDKResult call to callback, which logs the request code, result code
 * and data. Logging failures are reported as errors and never propagate.
 */
package com.dh.plugin;

import android.util.Log;

import com.dh.callback.IDHSDKCallback;

import java.lang.reflect.Proxy;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class StackPrintUtils {

    private static String logTag = "HisokaAnd";

    /**
     * Returns the proxy only when the whole logging step succeeds; any exception after the proxy
     * is built makes it fall back to the original, unwrapped callback. Index 3 of the stack trace
     * is logged as the caller and index 4 as its caller, each only when the array is long enough.
     */
    public static IDHSDKCallback callFunc(IDHSDKCallback callback, Object... params) {
        try {
            IDHSDKCallback proxy = addCallback(callback);
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            if (elements.length > 3) {
                StackTraceElement caller = elements[3];

                JSONObject json = new JSONObject();
                json.put("tag", logTag);

                json.put("class", caller.getClassName());
                json.put("method", caller.getMethodName());

                if (elements.length > 4) {
                    StackTraceElement callersCaller = elements[4];
                    json.put("frontClass", callersCaller.getClassName());
                    json.put("frontMethod", callersCaller.getMethodName());
                }

                json.put("line", caller.getLineNumber());

                // Arguments are numbered from 1, so callFunc(cb, "a", null) logs param1 "a" and
                // param2 "null"; a null varargs array adds no param keys.
                if (params != null) {
                    for (int i = 0; i < params.length; i++) {
                        int j = i + 1;
                        Object param = params[i];
                        if (param != null) {
                            String value = param.toString();
                            json.put("param" + j, value);
                        } else {
                            json.put("param" + j, "null");
                        }
                    }
                }

                Log.v(logTag, json.toString());
            }
            return proxy;
        } catch (Exception e) {
            Log.e(logTag, e.toString());
        }
        return callback;
    }

    /**
     * Logs only when exactly three arguments arrive; a null request or result code throws on
     * toString, which lands in the catch and is logged as an error instead.
     */
    public static void callback(Object[] args) {
        try {
            if (args != null && args.length == 3) {
                Object requestCode = args[0];
                Object resultCode = args[1];
                Object data = args[2];

                JSONObject json = new JSONObject();
                json.put("tag", logTag);

                json.put("requestCode", requestCode.toString());
                json.put("resultCode", resultCode.toString());

                if (data != null) {
                    json.put("data", data.toString());
                } else {
                    json.put("data", "null");
                }

                Log.v(logTag, json.toString());
            }
        } catch (Exception e) {
            Log.e(logTag, e.toString());
        }
    }

    /**
     * The proxy implements only IDHSDKCallback, so it can replace the caller's callback but cannot
     * be cast to the callback's concrete class; each method call on it runs
     * MethodInterceptor.invoke.
     */
    private static IDHSDKCallback addCallback(IDHSDKCallback obj) {
        MethodInterceptor interceptor = new MethodInterceptor(obj);
        IDHSDKCallback proxy = (IDHSDKCallback) Proxy.newProxyInstance(
                IDHSDKCallback.class.getClassLoader(),
                new Class<?>[]{IDHSDKCallback.class},
                interceptor);
        return proxy;
    }

}
