/*
 * Saves a hotel search to the database on its own thread. Before saving, it deletes saved searches
 * that either match this one or have a check-in date already past. The constructor builds the
 * thread and execute starts it. run then queries all saved rows, checks each through
 * isHotelSearchRequestsEqual, deletes the chosen rows in one call and inserts the new request.
 * Database errors are printed and dropped, so callers get no result or failure signal.
 */
package com.jalrono.lib.hotels.core.search.helper;

import com.jalrono.lib.hotels.core.search.DatabaseHelper;
import com.jalrono.lib.hotels.core.search.RoomChoiceUtils;
import com.jalrono.lib.hotels.core.search.data.HotelSearchRequest;
import com.jalrono.lib.hotels.core.search.db.SavedSearchRequest;
import com.jalrono.lib.utils.CalendarUtils;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class saves a hotel search request to the db and also removes past hotel search requests. It
 * also removes the duplicates of the saved searches which are similar to that which are being saved.
 *
 */
public class HotelSearchRequestDbSaveRunnable implements Runnable {

    private static final String TAG = "HotelSearchRequestDbSaveRunnable";

    private DatabaseHelper databaseHelper;

    private HotelSearchRequest hotelSearchRequest;

    /**
     * Created once per instance in the constructor; Thread.start throws if called a second time,
     * so execute can run only once per object.
     */
    private Thread thread;

    public HotelSearchRequestDbSaveRunnable(DatabaseHelper databaseHelper, HotelSearchRequest hotelSearchRequest) {
        this.hotelSearchRequest = hotelSearchRequest;
        this.databaseHelper = databaseHelper;
        thread = new Thread(this, "Thread: " + TAG);
    }

    /**
     * Two requests count as the same search when two things hold. First, their location matches
     * for the mode of the request being saved: city id, hotel id, or exact latitude and longitude,
     * while other modes skip this check. Second, their check-in, check-out, room count, total
     * adults, total children and first room persona all match. Any null or empty compared field
     * makes them unequal. For example, two city searches for the same city and dates with two
     * rooms each are equal if both hold three adults and one child in total, however those are
     * split across rooms.
     */
    private boolean isHotelSearchRequestsEqual(HotelSearchRequest searchRequest1, HotelSearchRequest searchRequest2) {
        boolean isEqual = false;
        if (searchRequest1 != null && searchRequest2 != null) {
            if (hotelSearchRequest.getSearchMode() == HotelSearchRequest.SearchMode.CITY_DATED || hotelSearchRequest.getSearchMode() == HotelSearchRequest.SearchMode.CITY_DATED_BIASED) {
                if (searchRequest1.getCityMId() == null || searchRequest2.getCityMId() == null || !searchRequest1.getCityMId().equals(searchRequest2.getCityMId())) {
                    return isEqual;
                }
            } else if (hotelSearchRequest.getSearchMode() == HotelSearchRequest.SearchMode.SINGLE_HOTEL_DATED) {
                if (searchRequest1.getHotelMId() == null || searchRequest2.getHotelMId() == null || !searchRequest1.getHotelMId().equals(searchRequest2.getHotelMId())) {
                    return isEqual;
                }
            } else if (hotelSearchRequest.getSearchMode() == HotelSearchRequest.SearchMode.LOCALITY) {
                if (searchRequest1.getLatitude() == null || searchRequest2.getLatitude() == null || !searchRequest1.getLatitude().equals(searchRequest2.getLatitude()) || searchRequest1.getLongitude() == null || searchRequest2.getLongitude() == null || !searchRequest1.getLongitude().equals(searchRequest2.getLongitude())) {
                    return isEqual;
                }
            }
            if (searchRequest1.getCheckInDate() != null && searchRequest2.getCheckInDate() != null && searchRequest1.getCheckInDate().equals(searchRequest2.getCheckInDate()) && searchRequest1.getCheckOutDate() != null && searchRequest2.getCheckOutDate() != null && searchRequest1.getCheckOutDate().equals(searchRequest2.getCheckOutDate()) && searchRequest1.getRoomChoiceList() != null && searchRequest2.getRoomChoiceList() != null && !searchRequest1.getRoomChoiceList().isEmpty() && !searchRequest2.getRoomChoiceList().isEmpty() && searchRequest1.getRoomChoiceList().size() == searchRequest2.getRoomChoiceList().size() && RoomChoiceUtils.getTotalAdultCount(searchRequest1.getRoomChoiceList()) == RoomChoiceUtils.getTotalAdultCount(searchRequest2.getRoomChoiceList()) && RoomChoiceUtils.getTotalChildCount(searchRequest1.getRoomChoiceList()) == RoomChoiceUtils.getTotalChildCount(searchRequest2.getRoomChoiceList()) && searchRequest1.getRoomChoiceList().get(0).getPersona() == searchRequest2.getRoomChoiceList().get(0).getPersona()) {
                isEqual = true;
            }
        }
        return isEqual;
    }

    @Override
    public void run() {
        try {
            Date currentDate = CalendarUtils.getCurrentCalendar().getTime();
            Dao<SavedSearchRequest, Date> dao = databaseHelper.getSavedSearchRequestDao();
            List<SavedSearchRequest> savedSearchRequests = dao.queryForAll();
            List<SavedSearchRequest> staleSearchRequests = new ArrayList<>();
            for (SavedSearchRequest savedSearchRequest : savedSearchRequests) {
                boolean similarSavedSearch = isHotelSearchRequestsEqual(savedSearchRequest.getHotelSearchRequest(), hotelSearchRequest);
                // A row is stale if it repeats this search or its check-in is before now, so past
                // searches are removed even when they are unrelated.
                if (similarSavedSearch || savedSearchRequest.getCheckInDate().before(currentDate)) {
                    staleSearchRequests.add(savedSearchRequest);
                }
            }
            if (!staleSearchRequests.isEmpty()) {
                dao.delete(staleSearchRequests);
            }
            // The row's id is a Date, here the current time; createIfNotExists skips the insert if
            // a row with that id already exists.
            dao.createIfNotExists(SavedSearchRequest.build(new Date(), hotelSearchRequest));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void execute() {
        thread.start();
    }

}
