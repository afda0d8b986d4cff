/*
 * Stores string key-value pairs in an SQLite file under filesDir/store/<gameId>/jsb.sqlite, with
 * one table per userid so accounts that share a game keep separate data. init opens the database
 * through DBOpenHelper, whose CustomPathDatabaseContext sends the file into that folder, and then
 * creates the table for this userid. The item methods run parameterized statements against that
 * table. Their failures are printed and become null, 0 or no change rather than exceptions. The
 * context is held weakly and must still be alive when init runs.
 */
package com.calsanex.libs.toponAndAdmob.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 数据持久类
 */
public class LocalStorage {

    private static final String TAG = "LittleLocalStorage";

    private static String DATABASE_NAME = "jsb.sqlite";
    private static String TABLE_NAME = "data";
    private static final int DATABASE_VERSION = 1;

    private SQLiteDatabase mDatabase = null;
    private DBOpenHelper mDatabaseOpenHelper = null;
    //弱引用 防止泄露
    private WeakReference<Context> mContextReference;
    private String gameId;
    //游戏账号
    private String userid;

    public LocalStorage(final Context context, String gameId, String userid) {
        mContextReference = new WeakReference<>(context);
        // 采用区分账号 存储
        this.userid = userid;
        this.gameId = gameId;
    }

    /**
     * The context is read only by init and getDBPath, so swapping it does not affect a database
     * that is already open.
     */
    public void setContext(final Context context) {
        if (mContextReference != null) {
            mContextReference.clear();
            mContextReference = null;
        }
        mContextReference = new WeakReference<>(context);
    }


    /**
     * Example: userid a"b becomes "data_a""b", which stays one quoted identifier. Keys and values
     * are bound as arguments, so only the table name needs this quoting.
     */
    private String getTableName() {
        // 表名带引号，防止账号中的字符破坏 SQL
        return "\"" + (TABLE_NAME + "_" + userid).replace("\"", "\"\"") + "\"";
    }

    /**
     * Called from the DBOpenHelper constructor during init, after init has checked that the
     * context is still alive.
     */
    private String getDBPath() {
        return mContextReference.get().getFilesDir().getPath() + "/store/" + gameId;
    }

    /**
     * Returns false when the context is gone or when opening fails, and mDatabase may then stay
     * null.
     */
    public boolean init() {
        if (mContextReference.get() == null) return false;
        try {
            mDatabaseOpenHelper = new DBOpenHelper(mContextReference.get().getApplicationContext());
            mDatabase = mDatabaseOpenHelper.getWritableDatabase();
            // The file may already exist for another userid, so this userid's table is made here.
            mDatabaseOpenHelper.onCreate(mDatabase);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    public void destroy() {
        if (mDatabase != null) {
            mDatabase.close();
        }
    }

    /**
     * 存储K-V值
     * @param key
     * @param value
     */
    public void setItem(String key, String value) {
        try {
            // Because key is the primary key, replace into overwrites an existing key. This is the
            // only method that retries init when the database is not open.
            String sql = "replace into " + getTableName() + "(key,value)values(?,?)";
            if (mDatabase == null) {
                init();
            }
            mDatabase.execSQL(sql, new Object[]{key, value});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过key获取value
     * @param key
     * @return
     */
    public String getItem(String key) {
        String ret = null;
        try {
            String sql = "select value from " + getTableName() + " where key=?";
            // If the database never opened, this throws, the exception is caught, and null is
            // returned; a missing key also gives null.
            Cursor c = mDatabase.rawQuery(sql, new String[]{key});
            // key is the primary key, so at most one row can match; the check only stops the loop
            // if that ever does not hold.
            while (c.moveToNext()) {
                if (ret != null) {
                    //Should not happen.
                    Log.e(TAG, "The key contains more than one value.");
                    break;
                }

                ret = c.getString(c.getColumnIndex("value"));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 通过key移除对应数据
     * @param key
     */
    public void removeItem(String key) {
        try {
            String sql = "delete from " + getTableName() + " where key=?";
            mDatabase.execSQL(sql, new Object[]{key});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清楚用户存储表内数据
     */
    public void clear() {
        try {
            String sql = "delete from " + getTableName();
            mDatabase.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过index获取key 库表自增值
     * @param index
     * @return
     */
    public String getKey(int index) {
        String ret = null;
        try {
            // The index counts rows in rowid order, starting at 0, and an out-of-range index,
            // including a negative one, gives null. Example: with three rows, getKey(2) steps past
            // two rows and returns the third key.
            String sql = "select key from " + getTableName() + " order by rowid asc";
            Cursor c = mDatabase.rawQuery(sql, null);

            if (!(index >= 0 && index < c.getCount())) {
                c.close();
                return null;
            }

            int currentIndex = 0;
            while (c.moveToNext()) {
                if (currentIndex == index) {
                    ret = c.getString(c.getColumnIndex("key"));
                    break;
                }
                currentIndex++;
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取共有多少条数据
     * @return
     */
    public int getLength() {
        int ret = 0;
        try {
            // Returns 0 both for an empty table and when the query fails.
            String sql = "select count(*) as nums from " + getTableName();
            Cursor c = mDatabase.rawQuery(sql, null);
            if (c.moveToNext()) {
                ret = c.getInt(c.getColumnIndex("nums"));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 改扩展重新生成库路径
     */
    private class CustomPathDatabaseContext extends ContextWrapper {
        private String mDirPath;

        public CustomPathDatabaseContext(Context base, String mDirPath) {
            super(base);
            this.mDirPath = mDirPath;
        }

        /**
         * Creates the folder on first use so that opening the file does not fail on a missing
         * directory.
         */
        @Override
        public File getDatabasePath(String name) {
            File file = new File(mDirPath + File.separator + name);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            return file;
        }

        @Override
        public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
            return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
        }

        @Override
        public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
            return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getAbsolutePath(), factory, errorHandler);
        }
    }

    /**
     * 数据库Helper
     */
    private class DBOpenHelper extends SQLiteOpenHelper {
        DBOpenHelper(Context context) {
            // getDBPath runs here, so the folder is fixed by gameId when the helper is built.
            super(new CustomPathDatabaseContext(context, getDBPath()), DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // SQLiteOpenHelper calls onCreate only when the database file is new; init calls it
            // on every open.
            String sql = "CREATE TABLE IF NOT EXISTS " + getTableName() + "(key TEXT PRIMARY KEY,value TEXT);";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only logs; no table is changed.
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        }
    }
}
