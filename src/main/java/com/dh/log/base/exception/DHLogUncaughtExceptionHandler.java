/*
 * Logs an uncaught exception's trace to logcat and as a crash event through DHLogger, then hands
 * the crash on to the handler that was the default before. The constructor records whichever
 * default handler is in place when it runs, so construction order decides what it chains to.
 */
package com.dh.log.base.exception;

import android.util.Log;

import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DHLogUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler defaultHandler;

	public DHLogUncaughtExceptionHandler() {
		// Chains to the handler installed before; an earlier one of this class is skipped, so a
		// crash is logged once.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		defaultHandler = handler instanceof DHLogUncaughtExceptionHandler ? ((DHLogUncaughtExceptionHandler) handler).defaultHandler : handler;
	}

	/**
	 * Writes the trace of e, then a trace of each cause in turn, into one string that is sent
	 * through DHLogger.e with the tag "401".
	 */
	protected void handlerCrash(Throwable e) {

		StringWriter buffer = new StringWriter();
		PrintWriter out = new PrintWriter(buffer);  
		e.printStackTrace(out);  
		
		Throwable cause = e.getCause();     
        while(cause != null) {     
            cause.printStackTrace(out);     
            cause = cause.getCause();     
        }     
        out.close();
        String expInfo = buffer.toString();
        Log.d("DHCrash", expInfo);

		DHLogger.e("000000::SDK_CLIENT_CRASH", "401", DHLogJson.Json().log(expInfo).toJson());
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		
		// The crash is logged before delegating, because the previous handler may not return.
		handlerCrash(ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
