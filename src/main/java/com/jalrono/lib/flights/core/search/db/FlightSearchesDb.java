package com.jalrono.lib.flights.core.search.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The device's database of the flight searches made from the search form, one row a search.
 */
public class FlightSearchesDb extends SQLiteOpenHelper {

    private static final String NAME = "flight_searches.db";

    private static FlightSearchesDb instance;

    private final FlightSearchDao flightSearchDao;

    private FlightSearchesDb(Context context) {
        super(context, NAME, null, 1);
        flightSearchDao = new FlightSearchDao(this);
    }

    public static synchronized FlightSearchesDb getInstance(Context context) {
        if (instance == null) {
            instance = new FlightSearchesDb(context.getApplicationContext());
        }
        return instance;
    }

    public FlightSearchDao getFlightSearchDao() {
        return flightSearchDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE flight_search (id INTEGER PRIMARY KEY AUTOINCREMENT, depart_airport TEXT NOT NULL,"
                + " depart_code TEXT NOT NULL, arrive_airport TEXT NOT NULL, arrive_code TEXT NOT NULL, depart_date INTEGER NOT NULL, return_date INTEGER, adult_count INTEGER,"
                + " child_count INTEGER, infant_count INTEGER, travel_class TEXT, search_date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
