/*
 * Holds the process-wide list of log handlers and routes each log call to every handler whose tag
 * equals the destination type, passing an optional level character through.
 */
package com.dh.log;

import android.util.Log;

import com.dh.log.base.info.DHBaseHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DHLogManager {
    private static String TAG = "DHLogManager";
    public static List<DHBaseHandler> handlers;

    public DHLogManager() {
    }

    static {
        // A copy-on-write list lets log iterate over a snapshot while another thread registers a
        // handler, without ConcurrentModificationException.
        handlers = new CopyOnWriteArrayList<>();
    }

    public static void log(String tag, String desType, String text) {
        Iterator iterator = handlers.iterator();

        while (iterator.hasNext()) {
            DHBaseHandler handler = (DHBaseHandler) iterator.next();
            Log.d(TAG, "DHLogManager log handler: " + handler.tag() + ",desType:" + desType);
            // Matching is exact and case-sensitive; a desType that no handler's tag equals is
            // dropped silently.
            if (handler.tag().equals(desType)) {
                handler.log(tag, desType, text);
            }
        }

    }

    public static void log(String tag, String desType, String text, char level) {
        Iterator iterator = handlers.iterator();

        while (iterator.hasNext()) {
            DHBaseHandler handler = (DHBaseHandler) iterator.next();
            Log.d(TAG, "DHLogManager log handler: " + handler.tag() + ",desType:" + desType);
            if (handler.tag().equals(desType)) {
                handler.log(tag, desType, text, level);
            }
        }

    }

    public static void registerHander(DHBaseHandler handler) {
        Log.d(TAG, "DHLogManager registerHander " + handler.tag());
        // Locking the class makes the contains-then-add check one step, so two threads cannot add
        // an equal handler twice.
        synchronized (DHLogManager.class) {
            if (!handlers.contains(handler)) {
                handlers.add(handler);
            } else {
                Log.e(TAG, "DHLogManager has exist handler " + handler.tag());
            }
        }

    }

}
