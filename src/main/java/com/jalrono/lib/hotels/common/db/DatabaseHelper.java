package com.jalrono.lib.hotels.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalrono.lib.hotels.common.entity.SavedSearchRequest;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Date;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	public static final String TAG = DatabaseHelper.class.getSimpleName();
	// database details
	public static final String DATABASE_NAME = "jalrono-hotels-lib-db.db";
	/**
	 * Raising this needs a matching case in onUpgrade, because unknown old versions fall to
	 * default and change nothing.
	 */
	private static final int DATABASE_VERSION = 2; // if the version is higher then the code should include the update
	public static final int VER_ONE = 1;
	public static final int VER_TWO = 2;

	// the DAO object we use to access the SavedSearchRequest table
	private Dao<SavedSearchRequest, Date> savedSearchRequestDao = null;

	private static DatabaseHelper databaseHelper = null;

	/** create instance of database helper class of this application **/
	public static DatabaseHelper getInstance(Context context) {
		if(databaseHelper == null) {
			// Holds the application context, so the shared helper never keeps an activity alive.
			databaseHelper = new DatabaseHelper(context.getApplicationContext());
		}

		return databaseHelper;
	}
	
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// creating all the tables
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {

		try {
			// A failure here is only printed, leaving the database without the saved-search table.
			TableUtils.createTable(connectionSource, SavedSearchRequest.class);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// update data for each tables on upgrade
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVer, int newVer) {

		switch (oldVer) {
			case VER_ONE:

				try {
					// The true flag makes the drop ignore errors such as the table being absent.
					// Upgrading from version one therefore discards all saved searches.
					TableUtils.dropTable(connectionSource, SavedSearchRequest.class, true);
				} catch (SQLException e) {
					e.printStackTrace();
				}

				onCreate(db);
				break;

		default:
			break;
		}

	}

	// for savedSearchRequestDao table
	public Dao<SavedSearchRequest, Date> getSavedSearchRequestDao() {
		// Stays null if getDao fails, and the next call tries again.
		if (savedSearchRequestDao == null) {
			try {
				savedSearchRequestDao = getDao(SavedSearchRequest.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return savedSearchRequestDao;
	}

}
