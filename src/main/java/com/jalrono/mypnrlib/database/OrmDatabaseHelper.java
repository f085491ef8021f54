package com.jalrono.mypnrlib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalrono.mypnrlib.model.RetryTripSMS;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.model.flight.FlightPax;
import com.jalrono.mypnrlib.model.flight.FlightSegment;
import com.jalrono.mypnrlib.model.hotel.Booking;
import com.jalrono.mypnrlib.model.hotel.Hotel;
import com.jalrono.mypnrlib.model.hotel.HotelItinerary;
import com.jalrono.mypnrlib.model.notification.NotificationTracker;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.mypnrlib.model.train.TrainPax;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The trips database: train, flight and hotel itineraries with their passengers, segments, hotels,
 * bookings and notification trackers, and the trip SMS kept for another parse.
 */
public class OrmDatabaseHelper extends OrmLiteSqliteOpenHelper {

    public static final String DATABASE_NAME = "jalrono-mypnr-lib-db.db";

    private static final int DATABASE_VERSION = 1;

    private static final Class<?>[] TABLES = {TrainItinerary.class, TrainPax.class, FlightItinerary.class,
            FlightSegment.class, FlightPax.class, NotificationTracker.class, Hotel.class, Booking.class,
            HotelItinerary.class, RetryTripSMS.class};

    private static OrmDatabaseHelper databaseHelper;

    private final Context context;

    public static synchronized OrmDatabaseHelper getInstance(Context context) {
        if (databaseHelper == null || databaseHelper.context != context.getApplicationContext()) {
            databaseHelper = new OrmDatabaseHelper(context.getApplicationContext());
        }
        return databaseHelper;
    }

    private OrmDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public Dao<TrainItinerary, Integer> getTrainItineraryDao() throws SQLException {
        return getDao(TrainItinerary.class);
    }

    public Dao<FlightItinerary, Integer> getFlightItineraryDao() throws SQLException {
        return getDao(FlightItinerary.class);
    }

    public Dao<HotelItinerary, Integer> getHotelItineraryDao() throws SQLException {
        return getDao(HotelItinerary.class);
    }

    public Dao<Booking, Integer> getHotelBookingDao() throws SQLException {
        return getDao(Booking.class);
    }

    public Dao<RetryTripSMS, Integer> getRetryTripSMSDao() throws SQLException {
        return getDao(RetryTripSMS.class);
    }
}
