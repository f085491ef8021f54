/*
 * Opens the app's SQLite database through OrmLite and hands out one shared helper built from the
 * application context, along with a lazily created DAO for saved train alarms keyed by Date. A new
 * database gets its table from the SavedTrainAlarm mapping. An upgrade from version 1 adds the pnr
 * and enabled columns with raw SQL. Callers reach alarms by calling getInstance and then
 * getTrainAlarmRequestDao.
 */
package com.jalrono.lib.stationalarm.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalrono.lib.stationalarm.common.entity.SavedTrainAlarm;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Date;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    public static final String TAG = DatabaseHelper.class.getSimpleName();

    public static final String DATABASE_NAME = "jalrono-trainalarm-lib-db.db";

    private static final int VER_ONE = 1;

    private static final int VER_TWO = 2;

    /**
     * Raising this makes the framework call onUpgrade on existing installs with their stored
     * version as oldVersion.
     */
    private static final int DATABASE_VERSION = VER_TWO;

    private static DatabaseHelper databaseHelper;

    private Dao<SavedTrainAlarm, Date> savedTrainAlarmRequestDao;

    public static DatabaseHelper getInstance(Context context) {
        if (databaseHelper == null) {
            // The application context is used so that the static instance does not keep an
            // Activity alive.
            databaseHelper = new DatabaseHelper(context.getApplicationContext());
        }

        return databaseHelper;
    }

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, SavedTrainAlarm.class);
        } catch (SQLException e) {
            // The error is only printed, so the table may be missing while later DAO calls still
            // go ahead.
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        new StringBuilder("version...").append(oldVersion).append("NEW...").append(newVersion);
        // Only version 1 has a case, so an upgrade from any other old version leaves the schema as
        // it is.
        switch (oldVersion){
            case VER_ONE:
                database.execSQL("ALTER TABLE " + "saved_train_alarm" + " ADD COLUMN " + "pnr" + " VARCHAR");
                // Existing rows take the default, so alarms saved under version 1 read back as
                // disabled.
                database.execSQL("ALTER TABLE " + "saved_train_alarm" + " ADD COLUMN " +"enabled"+" BOOLEAN DEFAULT false");
        }


    }

    public Dao<SavedTrainAlarm, Date> getTrainAlarmRequestDao() {
        if (savedTrainAlarmRequestDao == null) {
            try {
                // If this throws, the field stays null and null is returned; the next call tries
                // again.
                savedTrainAlarmRequestDao = getDao(SavedTrainAlarm.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return savedTrainAlarmRequestDao;
    }
}
