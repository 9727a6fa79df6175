package com.dh.logsdk.log;

/**
 * The SDK's log: prints through android.util.Log under one tag ("DHUnion" once DHFramework sets
 * it, which DHLogcat reads back with "logcat -s DHUnion") while printing is on. A tagged call
 * puts its own tag in front of the message. Errors also print when setError(true) was called.
 */
public final class Log {
    private static boolean print = false;
    private static boolean error = false;
    private static String tagPrefix = "DHUnion";
    private static String path = "";

    private Log() {
    }

    public static void setPrint(boolean isPrint) {
        print = isPrint;
    }

    public static void setError(boolean isError) {
        error = isError;
    }

    public static void setCustomTagPrefix(String prefix) {
        tagPrefix = prefix;
    }

    /**
     * The package whose log this is; it is printed in front of each logged exception.
     */
    public static void setPath(String packageName) {
        path = packageName;
    }

    private static String text(String tag, String msg) {
        return tag == null ? String.valueOf(msg) : tag + ": " + msg;
    }

    public static void v(String msg) {
        if (print) android.util.Log.v(tagPrefix, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(null, msg);
    }

    public static void d(String tag, String msg) {
        if (print) android.util.Log.d(tagPrefix, text(tag, msg));
    }

    public static void i(String msg) {
        i(null, msg);
    }

    public static void i(String tag, String msg) {
        if (print) android.util.Log.i(tagPrefix, text(tag, msg));
    }

    public static void w(String msg) {
        w(null, msg);
    }

    public static void w(String tag, String msg) {
        if (print) android.util.Log.w(tagPrefix, text(tag, msg));
    }

    public static void e(String msg) {
        e(null, msg);
    }

    public static void e(String tag, String msg) {
        if (print || error) android.util.Log.e(tagPrefix, text(tag, msg));
    }

    public static void e(String msg, Throwable t) {
        if (print || error) android.util.Log.e(tagPrefix, text(path, msg), t);
    }
}
