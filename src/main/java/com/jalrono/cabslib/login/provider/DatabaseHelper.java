package com.jalrono.cabslib.login.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jalrono.cabslib.search.models.SavedSearchPlaces;

import java.sql.SQLException;

/**
 * The cabs database: the cab providers' access tokens and the places searched, saved for offline
 * use or set as home and work.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    public static final String DATABASE_NAME = "jalrono-cabs-lib-db.db";

    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper databaseHelper;

    private final Context context;

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (databaseHelper == null || databaseHelper.context != context.getApplicationContext()) {
            databaseHelper = new DatabaseHelper(context.getApplicationContext());
        }
        return databaseHelper;
    }

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, AccessToken.class);
            TableUtils.createTable(connectionSource, SavedSearchPlaces.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public Dao<AccessToken, Integer> getAccessTokenDao() throws SQLException {
        return getDao(AccessToken.class);
    }

    public Dao<SavedSearchPlaces, String> getSavedSearchPlacesDao() throws SQLException {
        return getDao(SavedSearchPlaces.class);
    }
}
