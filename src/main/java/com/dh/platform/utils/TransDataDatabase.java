/*
 * Keeps payment records in a local SQLite database with two tables: dh_transdata for transaction
 * data, and dh_order, which adds order id, currency, region and remark columns. Callers share one
 * helper obtained through getInstance. saveTransData and saveOrder map a DHTransData through
 * toContentValues and insert it via insertRow, while getAllTransData, findOrder and
 * deleteTransDataById query or delete rows and rebuild objects with cursorToTransData. saveOrder
 * writes only in oversea mode, where it also stores the order through OrderCacheUtils, and
 * findOrder falls back to that cache there when the table has no match. Each data operation closes
 * the database before returning.
 */
package com.dh.platform.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dh.DHSDKHelper;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHAPPUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.entities.DHTransData;

import java.util.ArrayList;

public class TransDataDatabase extends SQLiteOpenHelper {

	private static final String DB_NAME = "dhtrans";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on installed databases that have a
	 * lower version.
	 */
	private static final int DB_VERSION = 6;
	public static final String TRANS_DATA_TABLE = "dh_transdata";
	public static final String ORDER_TABLE = "dh_order";

	/**
	 * Column names must match TRANS_DATA_COLUMNS and the keys written by toContentValues.
	 */
	private static final String CREATE_TRANS_DATA_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TRANS_DATA_TABLE
			+ "("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "gameid varchar(100),"
			+ "areaid varchar(100),"
			+ "userid varchar(100),"
			+ "username varchar(100),"
			+ "roleid varchar(100),"
			+ "proid varchar(100),"
			+ "proname varchar(100),"
			+ "pronum varchar(50),"
			+ "price varchar(100),"
			+ "channel varchar(50),"
			+ "memo varchar(3000),"
			+ " sdkmemo varchar(3000),"
			+ "payurl varchar(500),"
			+ "sdkclientorder varchar(100),"
			+ "oripayinfo text"
			+ ")";
	
	/**
	 * IF NOT EXISTS lets onUpgrade run this statement on a database that already has the table
	 * without error.
	 */
	private static final String CREATE_ORDER_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ ORDER_TABLE
			+ "("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "dhorder varchar(100),"
			+ "isSDKOrder varchar(10),"
			+ "gameid varchar(1000),"
			+ "areaid varchar(1000),"
			+ "userid varchar(1000),"
			+ "username varchar(1000),"
			+ "roleid varchar(1000),"
			+ "proid varchar(1000),"
			+ "proname varchar(1000),"
			+ "pronum varchar(1000),"
			+ "price varchar(1000),"
			+ "channel varchar(50),"
			+ "memo varchar(4000),"
			+ " sdkmemo varchar(4000),"
			+ "payurl varchar(1000),"
			+ "currency varchar(10),"
			+ "region INTEGER DEFAULT 1,"
			+ "remark varchar(4000),"
			+ "sdkclientorder varchar(100),"
			+ "oripayinfo text"
			+ ")";

	private static TransDataDatabase instance;

	/**
	 * Projection for getAllTransData; cursorToTransData reads each of these names, so a column
	 * added to the table needs adding here too.
	 */
	private static final String[] TRANS_DATA_COLUMNS = new String[] { "id",
			"gameid", "areaid", "userid", "username", "roleid", "proid",
			"proname", "pronum", "price", "channel", "memo", "sdkmemo",
			"payurl", "sdkclientorder", "oripayinfo"};
	/**
	 * Projection for findOrder; it includes dhorder, whose presence makes cursorToTransData also
	 * read the order-only columns.
	 */
	private static final String[] ORDER_COLUMNS = new String[] { "id",
		"dhorder", "isSDKOrder", "gameid",
		"areaid", "userid", "username", "roleid", "proid", "proname",
		"pronum", "price", "channel", "memo", "sdkmemo", "payurl",
		"currency",
		"region",
		"remark",
		"sdkclientorder", "oripayinfo"};

	public TransDataDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Double-checked lazy creation: the Context passed on the first call builds the helper, and
	 * later Contexts are ignored.
	 */
	public static TransDataDatabase getInstance(Context context) {
		if (TransDataDatabase.instance == null) {
			synchronized (TransDataDatabase.class) {
				if (TransDataDatabase.instance == null) {
					TransDataDatabase.instance = new TransDataDatabase(context);
				}
			}
		}
		return TransDataDatabase.instance;
	}

	/**
	 * Returns the new row id, or -1 when insertRow caught an error.
	 */
	public long saveTransData(DHTransData transData) {
		ContentValues values = toContentValues(transData);
		return insertRow(TRANS_DATA_TABLE, values);
	}

	/**
	 * Outside oversea mode this returns 1 without storing anything. Otherwise the shared columns
	 * are extended with the order-only ones; sdkclientorder and oripayinfo, already set by
	 * toContentValues, are put again here.
	 */
	public long saveOrder(DHTransData transData) {
		if (! DHAPPUtils.isOversea(DHSDKHelper.getInstance().getActivity())) {
			return 1;
		}
		ContentValues values = toContentValues(transData);
		values.put("dhorder", transData.dhorder);
		values.put("isSDKOrder", transData.isSDKOrder+"");
		values.put("currency", transData.currency);
		values.put("region", transData.region);
		values.put("remark", transData.remark);
		values.put("sdkclientorder", transData.sdkClientOrder);
		values.put("oripayinfo", transData.getOriPayInfo());
		
		Log.d("save data to disk " + transData.toString());
		// The file cache is written before the database insert, keyed by dhorder, so it holds the
		// order even when insertRow fails.
		OrderCacheUtils.saveOrder(DHSDKHelper.getInstance().getActivity(), transData.dhorder, transData);
		
		return insertRow(ORDER_TABLE, values);
	}

	/**
	 * Reads every dh_transdata row with no filter or ordering. On a query error the error is
	 * logged and the rows read so far are returned, so an empty list can mean no rows or a
	 * failure.
	 */
	public synchronized ArrayList<DHTransData> getAllTransData() {
		SQLiteDatabase db = getReadableDb();
		ArrayList<DHTransData> transDataArrs = new ArrayList<DHTransData>();
		Cursor cursor = null;
		try {
			cursor = db.query(TRANS_DATA_TABLE, TRANS_DATA_COLUMNS, null, null,
					null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				DHTransData transInfo = cursorToTransData(cursor);
				transDataArrs.add(transInfo);
			}
		} catch (Exception e) {
			new DHException(e).log();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen())
				db.close();
		}
		Log.d("find trans complete, transInfos:" + transDataArrs.toString());
		return transDataArrs;
	}

	/**
	 * Used for rows from both tables. Each field is looked up by column name, so the order of
	 * columns in the projection does not matter; the order-only fields are read from dh_order rows.
	 */
	private DHTransData cursorToTransData(Cursor cursor) {
		DHTransData data = new DHTransData();
		data.setId(cursor.getInt(cursor.getColumnIndex("id")));
		data.setGameid(cursor.getString(cursor.getColumnIndex("gameid")));
		data.setAreaid(cursor.getString(cursor.getColumnIndex("areaid")));
		data.setUserid(cursor.getString(cursor.getColumnIndex("userid")));
		data.setUsername(cursor.getString(cursor.getColumnIndex("username")));
		data.setRoleid(cursor.getString(cursor.getColumnIndex("roleid")));
		data.setProid(cursor.getString(cursor.getColumnIndex("proid")));
		data.setProname(cursor.getString(cursor.getColumnIndex("proname")));
		data.setPronum(cursor.getString(cursor.getColumnIndex("pronum")));
		data.setPrice(cursor.getString(cursor.getColumnIndex("price")));
		data.setChannel(cursor.getString(cursor.getColumnIndex("channel")));
		data.setMemo(cursor.getString(cursor.getColumnIndex("memo")));
		data.setSdkmemo(cursor.getString(cursor.getColumnIndex("sdkmemo")));
		data.setPayurl(cursor.getString(cursor.getColumnIndex("payurl")));
		// dh_transdata rows have no order-only columns
		if (cursor.getColumnIndex("dhorder") != -1) {
			data.dhorder = cursor.getString(cursor.getColumnIndex("dhorder"));
			// Boolean.valueOf yields true only for the text "true" in any letter case, and false
			// for null; saveOrder stores the flag as that text by string concatenation.
			data.isSDKOrder = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("isSDKOrder")));
			data.currency = cursor.getString(cursor.getColumnIndex("currency"));
			// Rows inserted without a region get 1 from the column default.
			data.region = cursor.getInt(cursor.getColumnIndex("region"));
			data.remark = cursor.getString(cursor.getColumnIndex("remark"));
		}
		data.setSdkClientOrder(cursor.getString(cursor.getColumnIndex("sdkclientorder")));
		data.setOriPayInfo(cursor.getString(cursor.getColumnIndex("oripayinfo")));

		return data;
	}

	/**
	 * 根据ID删除交易数据记录
	 */
	public synchronized int deleteTransDataById(long id) {
		// Returns the number of rows deleted: 0 when no row has this id or when the delete threw.
		int resultId = 0;
		SQLiteDatabase db = null;
		try {
			db = getWritableDb();
			resultId = db.delete(TRANS_DATA_TABLE, "id = ?", new String[] { id
					+ "" });
		} catch (Exception e) {
			new DHException(e).log();
		} finally {
			if (db != null && db.isOpen())
				db.close();
		}
		Log.d("del trans complete, rows:" + resultId + ", where id = " + id);
		return resultId;
	}
	
	/**
	 * Returns null for a null or empty order id. If several rows share the dhorder, the loop keeps
	 * the last one read.
	 */
	public synchronized DHTransData findOrder(String _order) {
		DHTransData transData = null;
		if (!DHTextUtils.isEmpty(_order)) {
			SQLiteDatabase db = getReadableDb();

			Cursor cursor = null;

			try {
				
				cursor = db.query(ORDER_TABLE, ORDER_COLUMNS,
						"dhorder = ?", new String[]{_order}, null, null, null);
				while (cursor != null && cursor.moveToNext()) {
					transData = cursorToTransData(cursor);
				}
			} catch (Exception e) {
				new DHException(e).log();
			} finally {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
				if (db != null && db.isOpen())
					db.close();
			}
			Log.d("find trans order complete, transInfo:" + transData);
			// The file cache written by saveOrder is tried only in oversea mode, and only when the
			// table gave no row.
			if (transData == null && DHAPPUtils.isOversea(DHSDKHelper.getInstance().getActivity())) {
				transData = OrderCacheUtils.loadOrder(DHSDKHelper.getInstance().getActivity(), _order);
				if (transData != null) {
					Log.d("local data from txt " + transData.toString());
				} else {
					Log.d("local data from txt is null");
				}
			}
		}
		return transData;
	}

	/**
	 * insertOrThrow raises on SQL or constraint errors, which are logged here; newID then stays
	 * -1, the value callers receive on failure.
	 */
	private synchronized long insertRow(String table, ContentValues values) {
		long newID = -1;
		SQLiteDatabase writableDb = getWritableDb();
		try {
			newID = writableDb.insertOrThrow(table, null, values);
		} catch (Exception e) {
			new DHException(e).log();
		} finally {
			if (writableDb != null)
				writableDb.close();
		}
		Log.d("insert " + table + " complete, rowId:" + newID + "params:"
				+ values.toString());
		return newID;
	}

	/**
	 * Runs when the database file is first created; a SQL error is logged and not rethrown.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL(CREATE_TRANS_DATA_TABLE_SQL);
			db.execSQL(CREATE_ORDER_TABLE_SQL);
			Log.d("onCreate: " + CREATE_TRANS_DATA_TABLE_SQL);
			Log.d("onCreate: " + CREATE_ORDER_TABLE_SQL);
		} catch (SQLException e) {
			new DHException(e).log();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("oldVersion:" + oldVersion + ", newVersion:" + newVersion);
		// Every upgrade runs all steps, whatever oldVersion is. Each try block stops at its first
		// failing statement, such as ADD COLUMN for a column that already exists, and skips its
		// later columns, while the next block still runs. For example, if dh_order did not exist,
		// the CREATE builds it with all columns, so the first ALTER on it fails and that block's
		// other two are skipped.
		if (oldVersion < newVersion) {
			
			try {
				Log.d("onCreate: " + CREATE_ORDER_TABLE_SQL);
				db.execSQL(CREATE_ORDER_TABLE_SQL);
			} catch (SQLException e) {
				new DHException(e).log();
			}
			try {
				// This joined string is only logged; the statements are executed one at a time
				// below.
				String sql = "ALTER TABLE dh_order ADD COLUMN region INTEGER DEFAULT 1"
						+ "\n"
						+ "ALTER TABLE dh_order ADD COLUMN currency VARCHAR(10)" + "\n"
						+ "ALTER TABLE dh_order ADD COLUMN remark VARCHAR(4000)";
				Log.d("onUpdate: " + sql);
				db.execSQL("ALTER TABLE dh_order ADD COLUMN region INTEGER DEFAULT 1");
				db.execSQL("ALTER TABLE dh_order ADD COLUMN currency VARCHAR(10)");
				db.execSQL("ALTER TABLE dh_order ADD COLUMN remark VARCHAR(4000)");
			} catch (SQLException e) {
				new DHException(e).log();
			}
			try {
				String sql = "ALTER TABLE dh_order ADD COLUMN sdkclientorder VARCHAR(100)" + "\n"
					+ "ALTER TABLE dh_order ADD COLUMN oripayinfo text" + "\n";
				Log.d("onUpdate: " + sql);
				db.execSQL("ALTER TABLE dh_order ADD COLUMN sdkclientorder VARCHAR(100)");
				db.execSQL("ALTER TABLE dh_order ADD COLUMN oripayinfo text");
			} catch (SQLException e) {
				new DHException(e).log();
			}
			// Adds to dh_transdata the two columns that TRANS_DATA_COLUMNS and toContentValues
			// expect.
			try {
				db.execSQL("ALTER TABLE dh_transdata ADD COLUMN sdkclientorder VARCHAR(100)");
				db.execSQL("ALTER TABLE dh_transdata ADD COLUMN oripayinfo text");
				String sql = "ALTER TABLE dh_transdata ADD COLUMN sdkclientorder VARCHAR(100)" + "\n"
					+ "ALTER TABLE dh_transdata ADD COLUMN oripayinfo text" + "\n";
				Log.d("onUpdate: " + sql);
			} catch (SQLException e) {
				new DHException(e).log();
			}
		}
	}

	/**
	 * Synchronized wrappers over the helper's getters, which reopen the database after an earlier
	 * close.
	 */
	public synchronized SQLiteDatabase getWritableDb() {
		return getWritableDatabase();
	}

	public synchronized SQLiteDatabase getReadableDb() {
		return getReadableDatabase();
	}

	/**
	 * Maps only the columns shared by both tables. id is left out so AUTOINCREMENT assigns it, and
	 * saveOrder adds the order-only columns.
	 */
	public ContentValues toContentValues(DHTransData transData) {
		ContentValues values = new ContentValues();
		values.put("gameid", transData.getGameid());
		values.put("areaid", transData.getAreaid());
		values.put("userid", transData.getUserid());
		values.put("username", transData.getUsername());
		values.put("roleid", transData.getRoleid());
		values.put("proid", transData.getProid());
		values.put("proname", transData.getProname());
		values.put("pronum", transData.getPronum());
		values.put("price", transData.getPrice());
		values.put("channel", transData.getChannel());
		values.put("memo", transData.getMemo());
		values.put("sdkmemo", transData.getSdkmemo());
		values.put("payurl", transData.getPayurl());
		values.put("sdkclientorder", transData.getSdkClientOrder());
		values.put("oripayinfo", transData.getOriPayInfo());

		return values;
	}
}
