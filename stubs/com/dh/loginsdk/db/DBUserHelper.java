package com.dh.loginsdk.db;

import android.content.Context;

import com.dh.loginsdk.db.entities.UserInfo;

import net.tsz.afinal.FinalDb;

import java.util.List;

/**
 * Stand-in for the maker's sign-in SDK (not in this build): the accounts saved on the device, in
 * SQLite, newest first.
 */
public class DBUserHelper {
    private static final DBUserHelper INSTANCE = new DBUserHelper();
    private FinalDb db;

    public static DBUserHelper getIntance() {
        return INSTANCE;
    }

    private synchronized FinalDb db(Context context) {
        if (db == null) {
            FinalDb.DaoConfig config = new FinalDb.DaoConfig();
            config.setContext(context.getApplicationContext());
            config.setDbName("dhloginsdk.db");
            db = FinalDb.create(config);
            db.checkTableExist(UserInfo.class);
        }
        return db;
    }

    public boolean add(Context context, UserInfo info) {
        return db(context).addOrUpdate(info);
    }

    public void delete(Context context, String uid) {
        db(context).deleteById(UserInfo.class, uid);
    }

    public UserInfo findUserById(Context context, String uid) {
        return db(context).findById(uid, UserInfo.class);
    }

    public void deleteAll(Context context) {
        db(context).deleteAll(UserInfo.class);
    }

    public List<UserInfo> find(Context context) {
        return db(context).findAll(UserInfo.class, "time DESC");
    }
}
