/*
 * Creates and owns the app's SQLite database through ORMLite. When the database is first created,
 * it makes the airport, saved search and passenger tables and fills the airport detail table from
 * a bundled CSV asset. getInstance hands out one shared instance and counts its callers. Each
 * caller must call close once, and only the last close actually closes the database and drops the
 * shared instance. DAOs are created lazily and cached in fields. Each static profile method takes
 * the instance, runs its DAO operations and closes the instance in a finally block.
 */
package com.jalrono.sdk.flight.base.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import au.com.bytecode.opencsv.CSVReader;

import com.jalrono.sdk.flight.base.entity.Airport;
import com.jalrono.sdk.flight.base.entity.AirportDetail;
import com.jalrono.sdk.flight.base.entity.FrequentFlierNumber;
import com.jalrono.sdk.flight.base.entity.PassengerProfile;
import com.jalrono.sdk.flight.base.entity.SavedFlightSearchRequest;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TravelDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME ="jalronoTravel.db";
    private static final int DB_VERSION = 1;
    private static final String TAG = TravelDatabaseHelper.class.getSimpleName();
    /**
     * Reset to null on the final close, so the next getInstance builds a new helper.
     */
    private static TravelDatabaseHelper instance = null;
    /**
     * Counts getInstance calls not yet matched by close. For example, after two getInstance calls
     * the first close leaves 1, and the second close reaches 0 and closes the database.
     */
    private static final AtomicInteger openCount = new AtomicInteger(0);
    private Dao<AirportDetail, String> airportDetailDao;
    /**
     * Needed in onCreate to open the airport CSV from the app's assets.
     */
    private Context context;
    private Dao<SavedFlightSearchRequest, Date> savedSearchDao;
    private Dao<PassengerProfile, Integer> passengerProfileDao;
    private String[] tableNames =
            {"jalrono_airline_contact_point", "jalrono_airline_contact", "jalrono_airport_detail",
                    "app_config", "curr_table", "jalrono_favourites", "jalrono_flight_history_detail",
                    "jalrono_hotel_history", "jalrono_pos", "jalrono_hotel_prices", "jalrono_track_flight_history",
                    "jalrono_track_flights", "user_preference"};

    public TravelDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * Synchronized on the class, as the body of close is, so creating the instance and counting a
     * new caller cannot interleave with the final close clearing it. While an instance exists, the
     * context passed on later calls is ignored.
     */
    public static synchronized TravelDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new TravelDatabaseHelper(context);
        }
        openCount.incrementAndGet();
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Runs once, when the database file is first created. Airport detail rows are inserted
            // right after the tables they need, before the profile tables are created.
            TableUtils.createTable(connectionSource, AirportDetail.class);
            TableUtils.createTable(connectionSource, Airport.class);
            TableUtils.createTable(connectionSource, SavedFlightSearchRequest.class);
            List<AirportDetail> airportDetailList = readAirportDetailsCsv();
            // Called for its side effect of filling the airportDetailDao field used by the loop
            // below.
            getAirportDetailDao();
            for (AirportDetail airportDetail : airportDetailList) {
                airportDetailDao.create(airportDetail);
            }
            TableUtils.createTable(connectionSource, PassengerProfile.class);
            TableUtils.createTable(connectionSource, FrequentFlierNumber.class);
        } catch (SQLException e) {
            Log.e(TAG, "Unable to create database tables", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
                          int newVersion) {
        new StringBuilder("onUpgrade oldVer=").append(oldVersion).append(" newVer=").append(newVersion);
    }

    /**
     * Unlike the other getters, this one prints a lookup failure and returns null, and the next
     * call tries the lookup again.
     */
    public Dao<SavedFlightSearchRequest, Date> getSavedSearchDao() {
        if (savedSearchDao == null) {
            try {
                savedSearchDao = getDao(SavedFlightSearchRequest.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return savedSearchDao;
    }

    /**
     * Cached after the first successful lookup; the final close clears this field.
     */
    public Dao<AirportDetail, String> getAirportDetailDao() throws SQLException {
        if (airportDetailDao == null) {
            airportDetailDao = getDao(AirportDetail.class);
        }
        return airportDetailDao;
    }

    /**
     * Converts every CSV row into an AirportDetail, passing the first five columns in order as
     * constructor arguments. If opening or reading the asset fails, the error is printed and the
     * list is empty. A row with fewer than five columns throws an ArrayIndexOutOfBoundsException,
     * which is not caught here.
     */
    private List<AirportDetail> readAirportDetailsCsv() {

        List<String[]> data = null;
        CSVReader csvreader = null;
        try {
            InputStream ins = context.getResources().getAssets().open("jalrono_airport_detail.csv");
            csvreader = new CSVReader(new InputStreamReader(ins));
            data = csvreader.readAll();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            // Closing the CSVReader also closes the wrapped asset stream, and any error from close
            // is ignored.
            if (csvreader != null) try {
                csvreader.close();
            } catch (Exception e) {
            }
        }

        List<AirportDetail> airportDetailList = new ArrayList<AirportDetail>();

        if (data != null)
            for (String[] str : data) {
                airportDetailList.add(new AirportDetail(str[0], str[1], str[2], str[3], str[4]));
            }

        return airportDetailList;
    }



    public Dao<PassengerProfile, Integer> getPassengerProfileDao() throws SQLException {
        if (passengerProfileDao == null) {
            passengerProfileDao = getDao(PassengerProfile.class);
        }
        return passengerProfileDao;
    }

    /**
     * createOrUpdate inserts the profile or updates the row with the same id. A SQLException is
     * printed and the call returns normally. The close in the finally block balances the
     * getInstance count.
     */
    public static void saveProfile(Context context, PassengerProfile paxProfile) {
        TravelDatabaseHelper helper = getInstance(context);
        try {
            helper.getPassengerProfileDao().createOrUpdate(paxProfile);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }
    }

    /**
     * Returns all stored profiles, or an empty list if the lookup or query throws.
     */
    public static List<PassengerProfile> loadProfiles(Context context) {
        List<PassengerProfile> paxList = new ArrayList<PassengerProfile>();
        TravelDatabaseHelper helper = getInstance(context);
        try {
            Dao<PassengerProfile, Integer> dao = helper.getPassengerProfileDao();
            paxList.addAll(dao.query(dao.queryBuilder().prepare()));
        } catch (SQLException e) {
            // ignored, whatever was loaded is returned
        } finally {
            helper.close();
        }
        return paxList;
    }

    /**
     * Deletes every stored profile, then inserts each given profile in list order. If an insert
     * fails, the remaining profiles are skipped, the earlier ones stay stored and the deletions
     * are not undone.
     */
    public static void replaceProfiles(Context context, List<PassengerProfile> profileList) {
        TravelDatabaseHelper helper = getInstance(context);
        try {
            Dao<PassengerProfile, Integer> dao = helper.getPassengerProfileDao();
            // The stored profiles are loaded first and passed to delete(Collection), so a DAO that
            // overrides that method can act on each profile's child rows.
            dao.delete(dao.query(dao.queryBuilder().prepare()));
            for (int i = 0; i < profileList.size(); i++) {
                dao.create(profileList.get(i));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }
    }

    /**
     * Runs the same delete of all stored profiles as replaceProfiles, without inserting anything
     * afterwards.
     */
    public static void clearProfiles(Context context) {
        TravelDatabaseHelper helper = getInstance(context);
        try {
            Dao<PassengerProfile, Integer> dao = helper.getPassengerProfileDao();
            dao.delete(dao.query(dao.queryBuilder().prepare()));
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }
    }

    @Override
    public void close() {
        // Each close takes back one getInstance count. Only the call that brings the count to zero
        // closes the database and clears the cached airport DAO and the shared instance.
        synchronized (TravelDatabaseHelper.class) {
            if (openCount.decrementAndGet() == 0) {
                super.close();
                airportDetailDao = null;
                instance = null;
            }
        }
    }
}
