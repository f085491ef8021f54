package com.jalrono.lib.flights.core.search.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalrono.lib.flights.core.search.db.entity.AirportRecord;
import com.jalrono.lib.flights.core.search.db.entity.FlightSearchRecord;
import com.jalrono.lib.flights.entity.common.TravelClass;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads and writes the searches of {@link FlightSearchesDb}: the airports are kept as JSON beside their codes, the
 * dates as milliseconds.
 */
public class FlightSearchDao {

    private static final String COLUMNS = "id, depart_airport, arrive_airport, depart_date, return_date, adult_count,"
            + " child_count, infant_count, travel_class, search_date";

    private final FlightSearchesDb db;

    FlightSearchDao(FlightSearchesDb db) {
        this.db = db;
    }

    /** Removes the searches departing before the time. */
    public void deleteBefore(long time) {
        db.getWritableDatabase().delete("flight_search", "depart_date < ?", new String[]{String.valueOf(time)});
    }

    /** The searches made last first, at most limit of them. */
    public List<FlightSearchRecord> getRecentSearches(int limit) {
        return query("SELECT " + COLUMNS + " FROM flight_search ORDER BY search_date DESC LIMIT ?",
                String.valueOf(limit));
    }

    public FlightSearchRecord findOneWay(String departCode, String arriveCode, Date departDate, int adultCount,
                                         int childCount, int infantCount, TravelClass travelClass) {
        List<FlightSearchRecord> found = query("SELECT " + COLUMNS + " FROM flight_search WHERE depart_code = ?"
                        + " AND arrive_code = ? AND depart_date = ? AND return_date IS NULL AND adult_count = ?"
                        + " AND child_count = ? AND infant_count = ? AND travel_class = ?",
                departCode, arriveCode, String.valueOf(departDate.getTime()), String.valueOf(adultCount),
                String.valueOf(childCount), String.valueOf(infantCount), travelClass.name());
        return found.isEmpty() ? null : found.get(0);
    }

    public FlightSearchRecord findRoundTrip(String departCode, String arriveCode, Date departDate, Date returnDate,
                                            int adultCount, int childCount, int infantCount, TravelClass travelClass) {
        List<FlightSearchRecord> found = query("SELECT " + COLUMNS + " FROM flight_search WHERE depart_code = ?"
                        + " AND arrive_code = ? AND depart_date = ? AND return_date = ? AND adult_count = ?"
                        + " AND child_count = ? AND infant_count = ? AND travel_class = ?",
                departCode, arriveCode, String.valueOf(departDate.getTime()), String.valueOf(returnDate.getTime()),
                String.valueOf(adultCount), String.valueOf(childCount), String.valueOf(infantCount), travelClass.name());
        return found.isEmpty() ? null : found.get(0);
    }

    public void insert(FlightSearchRecord record) {
        ContentValues values = new ContentValues();
        values.put("depart_airport", record.getDepartAirport().toJson());
        values.put("arrive_airport", record.getArriveAirport().toJson());
        values.put("depart_code", record.getDepartAirport().getCode());
        values.put("arrive_code", record.getArriveAirport().getCode());
        values.put("depart_date", record.getDepartDate().getTime());
        values.put("return_date", record.getReturnDate() == null ? null : record.getReturnDate().getTime());
        values.put("adult_count", record.getAdultCount());
        values.put("child_count", record.getChildCount());
        values.put("infant_count", record.getInfantCount());
        values.put("travel_class", record.getTravelClass().name());
        values.put("search_date", record.getSearchDate().getTime());
        db.getWritableDatabase().insert("flight_search", null, values);
    }

    public void updateSearchDate(Date searchDate, long id) {
        ContentValues values = new ContentValues();
        values.put("search_date", searchDate.getTime());
        db.getWritableDatabase().update("flight_search", values, "id = ?", new String[]{String.valueOf(id)});
    }

    private List<FlightSearchRecord> query(String sql, String... args) {
        List<FlightSearchRecord> records = new ArrayList<>();
        try (Cursor cursor = db.getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                FlightSearchRecord record = new FlightSearchRecord(
                        AirportRecord.fromJson(cursor.getString(1)), AirportRecord.fromJson(cursor.getString(2)),
                        new Date(cursor.getLong(3)), cursor.isNull(4) ? null : new Date(cursor.getLong(4)),
                        cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), TravelClass.valueOf(cursor.getString(8)),
                        new Date(cursor.getLong(9)));
                record.setId(cursor.getLong(0));
                records.add(record);
            }
        }
        return records;
    }
}
