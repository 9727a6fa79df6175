/*
 * Configures the logging component each time Builder.build is called. The builder gathers settings
 * into a DHInitEntity plus a JSON map of extra fields, and build hands them to the singleton,
 * creating it the first time and reapplying the new settings on later calls. Applying the settings
 * merges base device fields with the extra fields, gives the entity to the registered handler and
 * adds that handler to DHLogManager. On Android it also installs the default uncaught-exception
 * handler.
 */
package com.dh.log;

import android.content.Context;

import com.dh.log.base.exception.DHLogUncaughtExceptionHandler;
import com.dh.log.base.info.DHBaseHandler;
import com.dh.log.base.info.DHInitEntity;
import com.dh.log.base.util.DHLogUtils;
import com.dh.log.base.util.DHUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public  final class DHLogInit {
    private static  DHLogInit mDHInit;
    private Object mContext;

    /***
     *  初始化日志组件信息
     * @return
     */
    public  static  Builder builder(){
        return new Builder();
    }

    /***
     * 获得初始化配置信息
     * @return
     */
    public  static DHLogInit getInstance(){
      // Null until Builder.build has run at least once.
      return  mDHInit;
    }

    private DHLogInit(Builder b) {
        this.build(b);
    }

    /**
     * Steps run in order inside one try, so an exception in the base-info merge skips handler
     * registration and the crash handler; the error is only logged.
     */
    private  void   build(Builder b){
        try {

            this.mContext = b.mContext;
            if (b.mBaseInfo != null) {
                JSONObject jsonBase = new JSONObject();
                // DHUtils.pushInfo receives the base-info class, the empty target and the context
                // to fill in the base fields.
                DHUtils.pushInfo(b.mBaseInfo, jsonBase,mContext);
                JSONObject json = new JSONObject(b.mEntity.getBaseJson());
                Iterator<String> it = json.keys();
                // Fields added through Builder.put are copied in afterwards, so they replace base
                // fields of the same name.
                while (it.hasNext()) {
                    String key = it.next();
                    jsonBase.put(key, json.getString(key));
                }
                b.mEntity.setBaseJson(jsonBase.toString());
            }
            if (b.mHandler != null) {
                b.mHandler.setEntity(b.mEntity);
                // DHLogManager ignores a handler it already holds, so calling build again with the
                // same handler does not add a second copy.
                DHLogManager.registerHander(b.mHandler);
            }

            // Android 专有
            if(DHLogUtils.isAndroid()){
                // This sets the default handler, used by every thread that has no handler of its
                // own.
                Thread.setDefaultUncaughtExceptionHandler(new DHLogUncaughtExceptionHandler());
            }
        } catch (Exception e) {
            DHLogger.e(e.toString());
        }
    }

    public static final class LoggerType {
        public static final int DEBUG = 0; // 调试模式
        public static final int RELEASE = 1; // 线上模式
    }

    /**
     * 日志处理策略
     */
    public static final class ErrorHandle {
        public static final int NON = 0; // 丢弃
        public static final int SAVE_LOCAL = 1; // 本地处理保存
        public static final int SAVE_AUTO_SERVER = 2; // 自动上传数据,并且保存本地

    }

    public static class Builder {
        JSONObject map;
        Class<?> mBaseInfo;
        int mErrorHandle;
        Object mContext;
        DHBaseHandler mHandler;
        DHInitEntity mEntity;

        private Builder() {
            this.map = new JSONObject();
            this.mEntity = new DHInitEntity();

        }

        public Builder errorHandle(int value) {
            this.mErrorHandle = value;
            mEntity.setErrorHandle(mErrorHandle);
            return this;
        }

        public Builder baseInfo(Class<?> b) {
            this.mBaseInfo =  b;
            return this;
        }

        /**
         * A JSONException from put is printed and the builder is still returned, so the chain
         * continues without that field.
         */
        public Builder put(String key, String value) {
            try {
                this.map.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }



        public Builder config(String config) {
            mEntity.setConfig(config);
            return this;
        }

        public Builder tag(String tag) {
            mEntity.setTag(tag);
            return this;
        }

        public Builder loggerType(int type) {
            mEntity.setLoggerType(type);
            return this;
        }

        public Builder register(DHBaseHandler handler) {
            this.mHandler = handler;
            return this;
        }

        public Builder context(Context context) {
            this.mContext=context;
            mEntity.setContext(this.mContext);
            return this;
        }

        public Builder url(String url) {
            mEntity.setUrl(url);
            return this;
        }

        public Builder fileDirectory(String directory) {
            mEntity.setFileDirectory(directory);
            return this;
        }

        public void build() {
            // The extra-field map is serialized into the entity here, so put calls after build
            // have no effect until build runs again.
            mEntity.setBaseJson(this.map.toString());
            if (mDHInit == null) {
                mDHInit = new DHLogInit(this);
            } else {
                mDHInit.build(this);
            }
        }
    }
}
