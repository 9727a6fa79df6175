/*
 * Static logging facade. The one- and two-argument d, e and w methods print to the console through
 * AndroidLog or JavaLog, depending on the platform. The three- and four-argument forms route
 * through DHLogManager to the handlers registered at init, tagged with a LoggerLevel character.
 * They reach DHLogManager through a private instance method that catches any exception.
 */
package com.dh.log;

import com.dh.log.base.util.AndroidLog;
import com.dh.log.base.util.DHLogUtils;
import com.dh.log.base.util.JavaLog;
import com.dh.log.base.util.StackPrintUtils;

public final class DHLogger {
    private final static DHLogger mDHlogger = new DHLogger();

    private DHLogger() {

    }

    public final static String SDK_NAME = "logger";

    public final static String SDK_VERSION = "1.8.28.240807";


    public static void d(String str) {
        if (DHLogUtils.isAndroid()) {
            AndroidLog.d(str);
        } else {
            JavaLog.d(str);
        }
    }

    /**
     * 全平台打印
     *
     * @param tag
     * @param text
     * @param argOs
     */
    public static void d(String tag, String text, String argOs) {
        // Note the argument shift: text becomes the destination type that picks the handler, and
        // argOs becomes the logged text, e.g. d("net", "file", "msg") sends "msg" to the handler
        // tagged "file".
        StackPrintUtils.callFunc(tag, text, argOs);
        mDHlogger.log(tag, text, argOs, LoggerLevel.NOMAL);
    }


    @Deprecated
    public static void d(String str, int metho, boolean isTrace, String tag) {
    }


    public static void d(String tag, String str) {
        if (DHLogUtils.isAndroid()) {
            AndroidLog.d(tag, str);
        } else {
            JavaLog.d(tag, str);
        }
    }

    /**
     * @param tag
     * @param text
     * @param isWrite
     * @param argOs
     */
    public static void d(String tag, String text, boolean isWrite, String argOs) {
        // Dispatches like the three-argument form but skips StackPrintUtils.callFunc.
        mDHlogger.log(tag, text, argOs, LoggerLevel.NOMAL);
    }


    public static void e(String str) {
        if (DHLogUtils.isAndroid()) {
            AndroidLog.e(str);
        } else {
            JavaLog.e(str);
        }
    }

    @Deprecated
    public static void e(String str, int metho, boolean isTrace, String tag) {
    }

    public static void e(String tag, String str) {
        if (DHLogUtils.isAndroid()) {
            AndroidLog.e(tag, str);
        } else {
            JavaLog.e(tag, str);
        }
    }

    /**
     * 错误日志
     *
     * @param tag
     * @param text
     * @param argOs
     */
    public static void e(String tag, String text, String argOs) {
        StackPrintUtils.callFunc(tag, text, argOs);
        mDHlogger.log(tag, text, argOs, LoggerLevel.ERROR);
    }

    /**
     * @param tag
     * @param text
     * @param isWrite
     * @param argOs
     */
    public static void e(String tag, String text, boolean isWrite, String argOs) {
        mDHlogger.log(tag, text, argOs, LoggerLevel.ERROR);
    }


    public static void w(String str) {
        if (DHLogUtils.isAndroid()) {
            AndroidLog.w(str);
        } else {
            JavaLog.w(str);
        }
    }

    @Deprecated
    public static void w(String str, int metho, boolean isTrace, String tag) {
    }

    public static void w(String tag, String str) {
        if (DHLogUtils.isAndroid()) {
            AndroidLog.w(tag, str);
        } else {
            JavaLog.w(tag, str);
        }
    }


    public static void w(String tag, String text, String argOs) {
        // Unlike d and e with three arguments, this warning form skips StackPrintUtils.callFunc
        // and only dispatches.
        mDHlogger.log(tag, text, argOs, LoggerLevel.WRONG);
    }


    /**
     * @param tag
     * @param text
     * @param isWrite
     * @param argOs
     */
    public static void w(String tag, String text, boolean isWrite, String argOs) {
        mDHlogger.log(tag, text, argOs, LoggerLevel.WRONG);
    }


    @Deprecated
    public static void log(String str, int metid, String tag) {
    }

    /**
     * 搜集日志
     *
     * @param tag
     * @param desType
     * @param argOs
     */
    public static void log(String tag, String desType, String argOs) {
        try {

            // Here desType is passed straight through, so the second argument selects the handler
            // and argOs is the text; no level is attached, so the handlers' three-argument log is
            // called.
            StackPrintUtils.callFunc(tag, desType, argOs);
            DHLogManager.log(tag, desType, argOs);
        } catch (Exception exp) {
            // An exception from printing or from a handler is caught and printed, so a logging
            // failure does not reach the caller.
            exp.printStackTrace();
        }
    }

    private void log(String tag, String desType, String argOs, char level) {
        try {
            // Handler exceptions stop here as well, which keeps the static d, e and w wrappers
            // from throwing.
            DHLogManager.log(tag, desType, argOs, level);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    /**
     * 当前版本信息
     *
     * @return
     */
    public static String getDHLoggerVersion() {
        return SDK_VERSION;
    }


    public  final static class LoggerLevel {
        /**
         * Level characters passed to handlers as the level argument of log.
         */
        public static final char NOMAL = 'd';
        public static final char WRONG = 'w';
        public static final char ERROR = 'e';
    }

    public  class  LoggerModel {
        public static final String UPSERVER_ECHO = "0"; // 服务端返回回音
    }



}
