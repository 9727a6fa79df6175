/*
 * Logs the calling method's class, name and line number, plus each argument, as one JSON object at
 * verbose level under a fixed tag; any exception along the way is logged at error level instead of
 * being thrown.
 */
package com.dh.log.base.util;

import android.util.Log;

import org.json.JSONObject;

public class StackPrintUtils {

    private static String TAG = "HisokaAnd";

    /**
     * 输出函数的调用堆栈以及参数（原始信息）
     *
     * @param args 参数
     */
    public static void callFunc(Object... args) {
        try {
            StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();

            if (stackTraces.length > 2) {
                // Index 3 is taken as the frame of the method that called callFunc.
                StackTraceElement stackTraceElement = stackTraces[3];

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("tag", TAG);
                jsonObject.put("class", stackTraceElement.getClassName());
                jsonObject.put("method", stackTraceElement.getMethodName());
                jsonObject.put("line", stackTraceElement.getLineNumber());

                if (args != null) {
                    for (int i = 0; i < args.length; i++) {
                        int number = i + 1;
                        Object arg = args[i];
                        if (arg != null) {
                            // Arguments become keys param1, param2 and so on, so callFunc("a",
                            // null) adds param1 "a" and param2 "null".
                            jsonObject.put("param" + number, arg.toString());
                        } else {
                            jsonObject.put("param" + number, "null");
                        }
                    }
                }
                Log.v(TAG, jsonObject.toString());
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

}
