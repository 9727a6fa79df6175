/*
 * Prints the tag and message to standard output, separated by six spaces; the untagged error and
 * warning calls print the six spaces before the message. instance() returns a stateless singleton,
 * while all printing goes through static methods.
 */
package com.dh.log.base.util;

/**
 * 自定义打印，输出到标准输出；d(String) 不输出
 */
public class JavaLog {
    private static JavaLog javaLog = new JavaLog();

    private JavaLog() {}

    public static void d(String msg) {}

    public static void d(String tag, String msg) {
        System.out.println(tag + "      " + msg);
    }

    public static void e(String msg) {
        System.out.println("      " + msg);
    }

    public static void e(String tag, String msg) {
        System.out.println(tag + "      " + msg);
    }

    public static JavaLog instance() {
        return javaLog;
    }

    public static void w(String msg) {
        System.out.println("      " + msg);

    }

    public static void w(String tag, String msg) {
        System.out.println(tag + "      " + msg);
    }
}
