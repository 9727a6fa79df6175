/*
 * Static registry that forwards an activity's lifecycle calls to ActivityLifeCycle listeners; the
 * host activity must call each static method from its own matching callback. Listeners sit in one
 * process-wide list no matter which activity registered them, so each listener receives events
 * from every activity that forwards them, with that activity passed along.
 */
package com.dh.framework.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * Fans lifecycle events out to listeners in registration order. Listeners stay registered until
 * unRegister. The list is not synchronized, and registering or unregistering from inside a
 * callback makes the for-each loop throw ConcurrentModificationException, except in onDestroy,
 * where a listener may unregister itself.
 */
public class DHActivityManager {
    private static List<ActivityLifeCycle> lives= new ArrayList<>();

    public static void register(Activity act, ActivityLifeCycle life) {
        // Duplicates are detected with equals, so a listener registered twice is called once per
        // event and a single unRegister removes it.
        if (!lives.contains(life)) {
            lives.add(life);
        }
    }

    public static void unRegister(Activity act, ActivityLifeCycle life) {
        if (lives.contains(life)) {
            lives.remove(life);
        }
    }

    public static void onCreate(Activity act){
        if(lives.size()>0) {
            for(ActivityLifeCycle live : lives){
                live.onCreate(act);
            }
        }
    }

    public static void onResume(Activity act){
        if(lives.size()>0) {
            for(ActivityLifeCycle live : lives){
                live.onResume(act);
            }
        }
    }

    public static void onNewIntent(Activity act, Intent intent){
        if(lives.size()>0) {
            for(ActivityLifeCycle live : lives){
                live.onNewIntent(act, intent);
            }
        }
    }

    public static void onStart(Activity act){
        if(lives.size()>0) {
            for(ActivityLifeCycle live : lives){
                live.onStart(act);
            }
        }
    }

    public static void onPause(Activity act){
        if(lives.size()>0) {
            for(ActivityLifeCycle live : lives){
                live.onPause(act);
            }
        }
    }
    public static void onRestart(Activity act){
        if(lives.size()>0) {
            for(ActivityLifeCycle live : lives){
                live.onRestart(act);
            }
        }
    }
    public static void onStop(Activity act){
        if(lives.size()>0) {
            for(ActivityLifeCycle live : lives){
                live.onStop(act);
            }
        }
    }

    /**
     * Every listener sees every result with the codes unchanged, so each must filter by its own
     * request code.
     */
    public static void onActivityResult(Activity act, int requestCode, int resultCode, Intent data){
        if(lives.size()>0) {
            for(ActivityLifeCycle live : lives){
                live.onActivityResult(act, requestCode, resultCode, data);
            }
        }
    }

    public static void onDestroy(Activity act){
        if(lives.size()>0) {
            // Iterates a snapshot, so any listener in the snapshot still gets onDestroy even if
            // another listener removes it during this loop.
            for(ActivityLifeCycle live : new ArrayList<>(lives)){
                live.onDestroy(act);
            }
        }
    }

    /**
     * Only the new Configuration is passed, so listeners cannot tell which activity it came from.
     */
    public static void onConfigurationChanged(Configuration newConfig){
        if(lives.size()>0) {
            for(ActivityLifeCycle live : lives){
                live.onConfigurationChanged(newConfig);
            }
        }
    }

    /**
     * Implementers must supply every method, even as empty bodies, because the interface declares
     * no default methods.
     */
    public interface ActivityLifeCycle {
        void onCreate(Activity act);
        void onConfigurationChanged(Configuration newConfig);
        void onStart(Activity act);
        void onNewIntent(Activity act, Intent intent);
        void onResume(Activity act);
        void onPause(Activity act);
        void onRestart(Activity act);
        void onStop(Activity act);
        void onBackPressed(Activity act);
        void onActivityResult(Activity act, int requestCode, int resultCode, Intent data);
        void onDestroy(Activity act);
    }
}
