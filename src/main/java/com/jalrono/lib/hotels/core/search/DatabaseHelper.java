package com.jalrono.lib.hotels.core.search;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalrono.lib.hotels.core.search.db.SavedSearchRequest;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Date;

/**
 * This is a SQLite database helper that is used to create a single database and handle upgrades of the
 * database.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	public static final String DATABASE_NAME = "jalrono-hotels-lib-db.db";
	public static final int VER_ONE = 1;
	public static final int VER_TWO = 2;
	public static final String TAG = DatabaseHelper.class.getSimpleName();
	/**
	 * Raising this makes the open helper call onUpgrade, with the stored version as oldVersion.
	 */
	private static final int DATABASE_VERSION = VER_TWO;
	private Dao<SavedSearchRequest, Date> savedSearchRequestDao;
	private static DatabaseHelper databaseHelper;

	public static DatabaseHelper getInstance(Context context) {
		if (databaseHelper == null) {
			// The application context is kept, so the static instance does not hold on to the
			// caller's context.
			databaseHelper = new DatabaseHelper(context.getApplicationContext());
		}
		return databaseHelper;
	}

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public Dao<SavedSearchRequest, Date> getSavedSearchRequestDao() {
		// Created on first use. If getDao throws, the error is printed and null is returned, and
		// the next call tries again.
		if (savedSearchRequestDao == null) {
			try {
				savedSearchRequestDao = getDao(SavedSearchRequest.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return savedSearchRequestDao;

	}

	/**
	 * This is called when the database is first created. Usually you should call createTable statements here to create
	 * the tables that will store your data.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {

		try {
			TableUtils.createTable(connectionSource, SavedSearchRequest.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Only upgrades from version 1 change anything. Saved searches are dropped and recreated,
		// so their rows are lost.
		if (VER_ONE == oldVersion) {
			try {
				// Passing true ignores drop errors, so a missing table does not stop the recreate
				// below.
				TableUtils.dropTable(connectionSource, SavedSearchRequest.class, true);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			onCreate(database);
		}

	}
}
