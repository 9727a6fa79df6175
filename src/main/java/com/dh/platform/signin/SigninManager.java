/*
 * Keeps recent sign-in records in a local SQLite database through FinalDb, holding only the three
 * newest. getDb opens the database once and registers an upgrade listener that adds the
 * accountview and region columns to older schemas and fills in account views. addSignin stamps a
 * record with the current time and passes it to saveSignin, which writes it and trims older rows
 * by that time. getRecentSignins reads the same ordering back.
 */
package com.dh.platform.signin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.entities.DHSigninInfo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.table.TableInfo;

public class SigninManager {

	/**
	 * Version 3 is the schema with both the accountview and region columns; onUpgrade handles old
	 * versions 1 and 2.
	 */
	public static final int DB_VERSION = 3;

	public static final String DB_NAME = "dhsignin.db";

	private Context mContext;

	private FinalDb finalDb;

	private DbUpgradeListener upgradeListener = new DbUpgradeListener();

	private static SigninManager instance = null;

	public SigninManager(Context context) {
		mContext = context;
	}

	private class DbUpgradeListener implements
			net.tsz.afinal.FinalDb.DbUpdateListener {
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d("oldVersion:" + oldVersion + ", newVersion:" + newVersion);
			// Altering is skipped when the sign-in table is absent, because ALTER TABLE on a
			// missing table raises an error.
			boolean isTableExist = isTableCreated(db,
					TableInfo.get(DHSigninInfo.class));
			if (isTableExist) {
				try {
					// The steps start at oldVersion and fall through, and each case adds one column. A new
					// DB_VERSION needs a matching case here.
					switch (oldVersion) {
					// Example: upgrading from 1 to 3 runs both cases, adding accountview, filling
					// it, then adding region; from 2 only region is added. An SQLException is
					// logged and skips the remaining steps.
					case 1:
						db.execSQL("alter table " + "DHSigninInfo"
								+ " add column accountview varchar(100)");
						Log.d("add accountview");
						upgradeAccountViews(db);
						// fall through
					case 2:
						db.execSQL("alter table " + "DHSigninInfo"
								+ " add column region varchar(100)");
						Log.d("add region");
						break;
					}
				} catch (SQLException e) {
					new DHException(e).log();
				}
			}
		}
	}

	/**
	 * Works on the SQLiteDatabase handed to the upgrade. Only rows whose accountview is empty are
	 * changed.
	 */
	private void upgradeAccountViews(SQLiteDatabase db) {
		Log.d("update accountview");
		List<DHSigninInfo> signins = queryAllSignins(db);
		Log.d(signins.toString());
		for (DHSigninInfo signin : signins) {
			if (DHTextUtils.isEmpty(signin.getAccountview())) {
				// guest sign-ins are dropped, others get their user name as account view
				if (signin.getUname().startsWith("guest@"))
					deleteSigninByUid(db,signin.getUid());
				else
					updateAccountview(db,signin.getUid(), signin.getUname());
			}
		}
	}

	private void deleteSigninByUid(SQLiteDatabase db,String uid) {
		int rows=0;
		try {
			 // If delete throws, rows stays 0, and the log then reports zero deleted rows.
			 rows = db.delete("DHSigninInfo", "uid = ?", new String[] { uid+"" });
		} catch (Exception e) {
			new DHException(e).log();
		}
		Log.d("del signin complete, rows:"+rows+", where uid = "+uid);
	}

	private void updateAccountview(SQLiteDatabase db,String uid, String accountView) {
		try {
			String[] whereArgs = { uid+"" };
			ContentValues values = new ContentValues();
			values.put("accountview", accountView);
			db.update("DHSigninInfo", values, "uid = ?", whereArgs);
		} catch (Exception e) {
			new DHException(e).log();
		}
	}

	/**
	 * Returns true without querying when TableInfo already records a successful check. Otherwise
	 * it counts matching sqlite_master entries, caches a positive result on TableInfo, and returns
	 * false for a missing table or a failed query.
	 */
	private boolean isTableCreated(SQLiteDatabase db, TableInfo table) {
		boolean isCheck = true;
		Cursor cursor = null;
		if (!table.isCheckDatabese()) {
			isCheck = false;
			try {
				String sql = "SELECT COUNT(*) AS c FROM sqlite_master WHERE type ='table' AND name ='"
						+ table.getTableName() + "' ";
				cursor = db.rawQuery(sql, null);
				if (cursor != null && cursor.moveToNext() && cursor.getInt(0) > 0) {
					table.setCheckDatabese(true);
					isCheck = true;
				}
			} catch (Exception e) {
				new DHException(e).log();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return isCheck;
	}

	/**
	 * Fills only uid, uname and accountview. An empty table or a failed query gives an empty list;
	 * an error part-way returns the rows read so far.
	 */
	private List<DHSigninInfo> queryAllSignins(SQLiteDatabase db) {
		List<DHSigninInfo> signins = new ArrayList<DHSigninInfo>();
		Cursor cursor = null;
		try {
			cursor = db.query("DHSigninInfo", new String[] { "uid", "uname",
					"accountview" }, null, null, null, null, null);

			while (cursor != null && cursor.moveToNext()) {
				DHSigninInfo signin = new DHSigninInfo();
				signin.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				signin.setUname(cursor.getString(cursor.getColumnIndex("uname")));
				signin.setAccountview(cursor.getString(cursor
						.getColumnIndex("accountview")));
				signins.add(signin);
			}
		} catch (Exception e) {
			new DHException(e).log();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return signins;
	}

	/**
	 * Creates the shared instance on the first call only; later calls return it unchanged.
	 */
	public static SigninManager getInstance(Context context) {
		if (instance == null)
			instance = new SigninManager(context);
		return instance;
	}

	// removes every sign-in beyond the three most recent ones
	private void trimOldSignins(Context context) {
		if (context != null) {
			List<DHSigninInfo> signins = getDb(context).findAll(
					DHSigninInfo.class, "time DESC LIMIT 3" + "," + -1);
			if (signins != null && signins.size() > 0) {
				for (DHSigninInfo signin : signins) {
					removeSignin(context, signin.getUid());
				}
			}
		} else {
			Log.e("Context is null");
		}
	}

	public DHSigninInfo getSignin(Context context, String uid) {
		DHSigninInfo info = null;
		if (context != null)
			info = getDb(context).findById(uid, DHSigninInfo.class);
		else
			Log.e("Context is null");
		return info;
	}

	/**
	 * Trimming runs only after a successful write, so the new record counts toward the three that
	 * are kept.
	 */
	public boolean saveSignin(Context context, DHSigninInfo info) {
		boolean ret = false;
		if (context != null && info != null) {
			ret = getDb(context).addOrUpdate(info);
			if (ret) {
				trimOldSignins(context);
			}
		} else
			Log.e("userinfo is null or Context is null");
		return ret;
	}

	public boolean addSignin(Context context, String uid, String uName,
			String token, String accountView, String region) {
		DHSigninInfo info = new DHSigninInfo();
		info.setUid(uid);
		info.setUname(uName);
		info.setAccountview(accountView);
		info.setToken(token);
		info.setRegion(region);
		// The current time in milliseconds is the ordering key used by trimming and by
		// getRecentSignins.
		info.setTime(System.currentTimeMillis());
		Log.d("add sign info: " + info.toString());
		return saveSignin(context, info);
	}

	/**
	 * Returns true whenever context and uid are valid, whether or not a row with that uid existed.
	 */
	public boolean removeSignin(Context context, String uid) {
		boolean ret = false;
		if (context != null && !DHTextUtils.isEmpty(uid)) {
			getDb(context).deleteById(DHSigninInfo.class, uid);
			ret = true;
		} else
			Log.e("Context is null or uid is null");
		return ret;
	}

	/**
	 * Built only on the first call, so later ctx values are unused. The debug flag follows the
	 * dh_log setting, and checkTableExist runs right after creation.
	 */
	public FinalDb getDb(Context ctx) {
		if (finalDb == null) {
			FinalDb.DaoConfig config = new FinalDb.DaoConfig();
			config.setContext(ctx);
			config.setDbName(DB_NAME);
			config.setDbVersion(DB_VERSION);
			config.setDbUpdateListener(upgradeListener);
			config.setDebug(DHFramework.getInstance()
					.getConf(ctx).DATA.getBoolean("dh_log"));
			finalDb = FinalDb.create(config);
			finalDb.checkTableExist(DHSigninInfo.class);
		}
		return finalDb;
	}

	/**
	 * Returns null when context is null; otherwise up to three sign-ins, newest first.
	 */
	public List<DHSigninInfo> getRecentSignins(Context context) {
		List<DHSigninInfo> signins = null;
		if (context != null) {
			signins = getDb(context).findAll(DHSigninInfo.class,
					"time DESC LIMIT 3");
		} else {
			Log.e("Context is null");
		}
		return signins;
	}

	public boolean clearSignins(Context context) {
		boolean ret = false;
		if (context != null) {
			getDb(context).deleteAll(DHSigninInfo.class);
			ret = true;
		} else {
			Log.e("Context is null");
		}
		return ret;
	}

}
