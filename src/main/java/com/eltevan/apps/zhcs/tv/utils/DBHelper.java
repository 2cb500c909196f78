/*
 * Opens the app's SQLite database through OrmLite, creates tables on first run, and hands out one
 * lazily made Dao per entity type. getInstance keeps a single process-wide helper, and each getter
 * caches its Dao in a field so later calls return the same object. The schema version is fixed at
 * five, and an upgrade only logs the old and new versions.
 */
package com.eltevan.apps.zhcs.tv.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.eltevan.apps.zhcs.tv.entity.PoliceCarEntity;
import com.eltevan.apps.zhcs.tv.entity.PoliceIllegalItemEntity;
import com.eltevan.apps.zhcs.tv.entity.PoliceJszEntity;
import com.eltevan.apps.zhcs.tv.entity.UserBean;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DBHelper extends OrmLiteSqliteOpenHelper {
    private final static String TAG = DBHelper.class.getSimpleName();
    private final static String DB_NAME = "zhihuichangsha_database";
    /**
     * Raising this number makes the framework call onUpgrade on existing installs. That method
     * only logs, so no tables are added or altered for those installs.
     */
    private final static int DATABASE_VERSION = 5;
    private static DBHelper sDbHelper;
    private Dao<UserBean, Integer> mUserDao;
    private Dao<PoliceCarEntity, Integer> mPoliceCarDao;
    private Dao<PoliceJszEntity, Integer> mPoliceJszDao;
    private Dao<PoliceIllegalItemEntity, Integer> mPoliceIllegalDao;
    private Map<String, Dao> daos = new HashMap<String, Dao>();

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that two threads calling at once still get one instance. The helper is built
     * with the Context from the first call, and contexts passed later are ignored.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (sDbHelper == null) {
            sDbHelper = new DBHelper(context);
        }
        return sDbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            Log.i(TAG, "DBHelper onCreate");
            // createTableIfNotExists leaves an existing table alone. An SQLException is only
            // printed, so onCreate returns normally even when a table was not made.
            TableUtils.createTableIfNotExists(connectionSource, UserBean.class);
            TableUtils.createTableIfNotExists(connectionSource, PoliceCarEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, PoliceJszEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        Log.i(TAG, "DBHelper onUpgrade  oldVersion->" + oldVersion + "----newVersion" + newVersion);
    }

    /**
     * Built on the first call and returned from the field afterwards. If getDao throws
     * SQLException, the field stays null and the next call tries again.
     */
    public Dao<UserBean, Integer> getUserDao() throws SQLException {
        if (mUserDao == null) {
            mUserDao = getDao(UserBean.class);
        }
        return mUserDao;
    }

    public Dao<PoliceCarEntity, Integer> getPoliceCarDao() throws SQLException {
        if (mPoliceCarDao == null) {
            mPoliceCarDao = getDao(PoliceCarEntity.class);
        }
        return mPoliceCarDao;
    }

    public Dao<PoliceJszEntity, Integer> getPoliceJszDao() throws SQLException {
        if (mPoliceJszDao == null) {
            mPoliceJszDao = getDao(PoliceJszEntity.class);
        }
        return mPoliceJszDao;
    }

    public Dao<PoliceIllegalItemEntity, Integer> getPoliceIllegalDao() throws SQLException {
        if (mPoliceIllegalDao == null) {
            mPoliceIllegalDao = getDao(PoliceIllegalItemEntity.class);
        }
        return mPoliceIllegalDao;
    }

    @Override
    public void close() {
        super.close();
        for (String key : daos.keySet()) {
            Dao dao = daos.get(key);
        }
    }

}
