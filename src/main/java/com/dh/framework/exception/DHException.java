/*
 * An Exception that can also act as a thread's uncaught-exception handler. Each instance captures
 * whatever default handler is installed when it is constructed, logs any uncaught throwable, then
 * passes the throwable on to that captured handler. log and logPrivacy write the message together
 * with the cause, or with this exception itself when there is no cause.
 */
package com.dh.framework.exception;

import android.content.Context;
import android.os.Build;

import com.dh.framework.constant.DHConst;
import com.dh.logsdk.log.Log;

/**
 * 异常基类<br/>
 */
public class DHException extends Exception implements Thread.UncaughtExceptionHandler {
    private static final long serialVersionUID = -9122351267332694076L;

    private Thread.UncaughtExceptionHandler defaultHandler;

    public DHException() {
        this("DHException: ");
    }

    public DHException(final String detailMessage) {
        this(detailMessage, null);
    }

    public DHException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
        // Captured at construction, so an instance later installed as the default handler chains
        // to the handler that was in place before it was created.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public DHException(final Throwable cause) {
        this("DHException: ", cause);
    }

    private String buildReport(final Context context, final Throwable e) {
        StringBuilder err = new StringBuilder();
        // Report format: one line with the OS release and device model, one with the message, then
        // one line per stack frame.
        err.append("Android: ").append(Build.VERSION.RELEASE).append("(").append(Build.MODEL).append(")\n");
        err.append("Exception: ").append(e.getMessage()).append("\n");
        StackTraceElement[] elements = e.getStackTrace();
        for (StackTraceElement el : elements) {
            err.append(el.toString()).append("\n");
        }
        return err.toString();
    }

    /**
     * Any non-null throwable is logged and reported as handled. The captured default handler is
     * reached afterwards in every case.
     */
    private boolean handleUncaught(final Throwable throwable) {
        if (null == throwable) {
            return false;
        } else {
            Log.setError(true);
            // The throwable is logged twice: through the logsdk Log and directly to logcat under
            // DHConst.LOG_TAG.
            Log.e(null, throwable);
            android.util.Log.e(DHConst.LOG_TAG, "uncaughtException:", throwable);
            return true;
        }
    }

    /**
     * 功能 : 记录错误日志
     */
    public void log() {
        final String msg = this.getMessage();
        final Throwable t = this.getCause();
        // When a cause exists, the cause's stack trace is logged in place of this exception's.
        Log.e(msg, (null != t) ? t : this);
    }

    /**
     * 功能 : 记录隐私问题错误日志
     */
    public void logPrivacy() {
        final String msg = this.getMessage();
        final Throwable t = this.getCause();
        // Produces the same output as log().
        Log.e(msg, (null != t) ? t : this);
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {

        this.handleUncaught(throwable);
        // With no captured handler the throwable is only logged; otherwise whatever the earlier
        // handler does still happens after logging.
        if (null != this.defaultHandler) {
            this.defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
