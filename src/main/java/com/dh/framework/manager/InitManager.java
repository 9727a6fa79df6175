/*
 * Runs class initialization and notifies observers by their initType. init stores the Context, has
 * DHHookUtils load the listed classes, then calls every registered MORE_INIT observer.
 * registerObserver calls a NOW_INIT observer at once, and a ONCE_INIT observer only while
 * "start_type" is empty. Both use the last Context given to init, which is null if init has not
 * run yet.
 */
package com.dh.framework.manager;

import android.content.Context;
import android.util.Log;

import com.dh.framework.utils.DHHookUtils;

import java.util.ArrayList;
import java.util.List;

public final class InitManager {

    /**立即初始化**/
    public static final int NOW_INIT = 1001;
    /**一次初始化**/
    public static final int ONCE_INIT = 1002;
    /**延迟初始化**/
    public static final int DELAY_INIT = 1003;
    /**同步线程初始化**/
    public static final int SYNC_INIT = 1004;
    /**异步线程初始化**/
    public static final int ASYNC_INIT = 1005;
    /**多次初始化**/
    public static final int MORE_INIT = 1006;

    /**
     * Of the type codes above, only NOW_INIT, ONCE_INIT and MORE_INIT are checked in this class.
     */
    private static Context mContext = null;
    private static List<CacheManager.Observer> observers = new ArrayList<>();

    public static void init(Context context, List<String> classList) {
        mContext = context;
        DHHookUtils.loadClass(classList);
        // MORE_INIT observers run on every init call, for example once for the application classes
        // and again for each activity's list.
        loopInit(context);
    }

    private static void loopInit(Context context) {
        if(observers.size() != 0) {
            for(CacheManager.Observer observer : observers) {
                if(observer.initType() == MORE_INIT) {
                    observer.init(context);
                }
            }
        }
    }

    public static void registerObserver(CacheManager.Observer observer) {
        try {
            // If initType or init throws, the exception is logged and the observer is never added,
            // so it misses later init rounds.
            if(observer.initType() == NOW_INIT) {
                // 立即回调
                observer.init(mContext);
            } else if(observer.initType() == ONCE_INIT) {
                // 自检回调
                if("".equals(CacheManager.getString("start_type"))) {
                    observer.init(mContext);
                }
            }

            // ONCE_INIT and NOW_INIT observers are stored too, but loopInit calls only MORE_INIT
            // ones.
            if(!observers.contains(observer)) observers.add(observer);
        } catch (Exception e) {
            Log.e("dhunion", e.toString());
        }
    }
}
