/*
 * Opens the library's SQLite database through OrmLite, creates the saved-search table when the
 * file is first created, and hands out a cached DAO for that table keyed by Date. Callers usually
 * reach it through getInstance, which keeps one helper per process built on the application
 * context. The schema is at version 1.
 */
package com.jalrono.lib.bus.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalrono.lib.bus.common.entity.SavedBusSearchRequest;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Date;

public class BusDatabaseHelper extends OrmLiteSqliteOpenHelper {

    public static final String logTag = BusDatabaseHelper.class.getSimpleName();

    private static BusDatabaseHelper instance = null;

    /**
     * Builds the helper on the first call with the application context, so no Activity is
     * retained; later calls return that same object and ignore their context argument.
     */
    public static BusDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BusDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    public BusDatabaseHelper(Context context) {
        super(context, "jalrono-bus-lib-db.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // Runs only when the database file is first created; a SQLException is printed and not
        // rethrown.
        try {
            TableUtils.createTable(connectionSource, SavedBusSearchRequest.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
            int newVersion) {

    }

    private Dao<SavedBusSearchRequest, Date> savedRequestDao;

    /**
     * Creates the DAO on first use and caches it; if getDao throws, the field stays null, null is
     * returned, and the next call tries again.
     */
    public Dao<SavedBusSearchRequest, Date> getSavedRequestDao() {
        if (savedRequestDao == null) {
            try {
                savedRequestDao = getDao(SavedBusSearchRequest.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return savedRequestDao;
    }
}
