package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.tsz.afinal.db.table.TableInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the afinal library's database (not on a public registry): stores entity objects
 * in SQLite, one table per class (see TableInfo), with the calls that this SDK makes.
 */
public class FinalDb {
    private final SQLiteOpenHelper helper;

    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    public static class DaoConfig {
        private Context context;
        private String dbName = "afinal.db";
        private int dbVersion = 1;
        private DbUpdateListener dbUpdateListener;
        private boolean debug;

        public void setContext(Context context) {
            this.context = context;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public void setDbUpdateListener(DbUpdateListener dbUpdateListener) {
            this.dbUpdateListener = dbUpdateListener;
        }

        public void setDebug(boolean debug) {
            this.debug = debug;
        }
    }

    private FinalDb(final DaoConfig config) {
        helper = new SQLiteOpenHelper(config.context, config.dbName, null, config.dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (config.dbUpdateListener != null) {
                    config.dbUpdateListener.onUpgrade(db, oldVersion, newVersion);
                }
            }
        };
    }

    public static FinalDb create(DaoConfig config) {
        return new FinalDb(config);
    }

    /** Creates the class's table if it is not there yet. */
    public void checkTableExist(Class<?> type) {
        TableInfo table = TableInfo.get(type);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.getTableName()).append(" (");
        for (Field column : table.getColumns()) {
            sql.append(column.getName()).append(column == table.getId() ? " TEXT PRIMARY KEY," : ",");
        }
        sql.setCharAt(sql.length() - 1, ')');
        helper.getWritableDatabase().execSQL(sql.toString());
        table.setCheckDatabese(true);
    }

    public boolean addOrUpdate(Object entity) {
        TableInfo table = TableInfo.get(entity.getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field column : table.getColumns()) {
                Object value = column.get(entity);
                values.put(column.getName(), value == null ? null : String.valueOf(value));
            }
        } catch (IllegalAccessException e) {
            return false;
        }
        return helper.getWritableDatabase().replace(table.getTableName(), null, values) != -1;
    }

    /** All rows, in the order that orderBy (an SQL ORDER BY clause, with LIMIT) gives. */
    public <T> List<T> findAll(Class<T> type, String orderBy) {
        return query(type, null, null, orderBy);
    }

    public <T> T findById(Object id, Class<T> type) {
        List<T> rows = query(type, TableInfo.get(type).getId().getName() + " = ?", new String[]{String.valueOf(id)}, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public void deleteById(Class<?> type, Object id) {
        TableInfo table = TableInfo.get(type);
        helper.getWritableDatabase().delete(table.getTableName(), table.getId().getName() + " = ?", new String[]{String.valueOf(id)});
    }

    public void deleteAll(Class<?> type) {
        helper.getWritableDatabase().delete(TableInfo.get(type).getTableName(), null, null);
    }

    private <T> List<T> query(Class<T> type, String where, String[] args, String orderBy) {
        TableInfo table = TableInfo.get(type);
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(table.getTableName(), null, where, args, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                T row = type.getDeclaredConstructor().newInstance();
                for (Field column : table.getColumns()) {
                    String value = cursor.getString(cursor.getColumnIndexOrThrow(column.getName()));
                    if (value != null) {
                        column.set(row, column.getType() == long.class ? Long.valueOf(value)
                                : column.getType() == int.class ? Integer.valueOf(value) : value);
                    }
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }
}
