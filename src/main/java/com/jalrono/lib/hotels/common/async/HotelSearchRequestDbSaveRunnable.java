/*
 * Saves a hotel search to the local ORMLite table of saved searches on a background thread, first
 * pruning the rows it replaces. The constructor wraps this runnable in a thread, and execute
 * starts it. run then loads every saved row and collects those whose check-in date has passed or
 * whose search matches the new one under isHotelSearchRequestsEqual. It deletes them in one batch
 * and stores the new request. The helper and the request are kept as given and read only on that
 * thread.
 */
package com.jalrono.lib.hotels.common.async;

import com.jalrono.lib.utils.CalendarUtils;
import com.jalrono.lib.hotels.common.db.DatabaseHelper;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.SavedSearchRequest;
import com.jalrono.lib.hotels.common.util.RoomListUtils;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An {@link Runnable} to save {@link HotelSearchRequest} to local db for next search.
 */
public class HotelSearchRequestDbSaveRunnable implements Runnable {

    /**
     * Used only to label the worker thread so it can be told apart in thread dumps.
     */
    private static final String TAG = HotelSearchRequestDbSaveRunnable.class.getSimpleName();
    
    private DatabaseHelper databaseHelper;

    private HotelSearchRequest hotelSearchRequest;

    /**
     * Created once in the constructor around this runnable, so execute can be called only once per
     * instance; starting the same Thread a second time throws IllegalThreadStateException.
     */
    private Thread thread;

    public HotelSearchRequestDbSaveRunnable(DatabaseHelper databaseHelper, HotelSearchRequest hotelSearchRequest) {
        this.hotelSearchRequest = hotelSearchRequest;
        this.databaseHelper = databaseHelper;
        this.thread = new Thread(this, "Thread: " + TAG);
    }

    /**
     * Returns at once; the query, delete and insert in run happen on the worker thread, so the
     * caller gets neither a result nor an error back.
     */
    public void execute() {
        thread.start();
    }

    @Override
    public void run() {
        try {

            // Reference instant for expiry: a saved search is dropped only if its check-in date is
            // strictly before this moment, so one whose check-in equals it is kept.
            Date systemDate = CalendarUtils.getCurrentCalendar().getTime();
            Dao<SavedSearchRequest, Date> dao = databaseHelper.getSavedSearchRequestDao();
            List<SavedSearchRequest> list = dao.queryForAll();
            List<SavedSearchRequest> deleteList = new ArrayList<SavedSearchRequest>();

            // "findDaoEntriesToDelete"
            for (SavedSearchRequest item : list) {
                // A row is dropped when either test holds. For example, a saved search for the
                // same city, the same dates and the same guest totals is removed, and so is any
                // search whose check-in has already passed.
                if (isHotelSearchRequestsEqual(item.getHotelSearchRequest(), hotelSearchRequest) || item.getCheckInDate().before(systemDate)) {
                    deleteList.add(item);
                }
            }

            // "deleteDaoEntriesFromDatabase"
            if (!deleteList.isEmpty()) {
                // Deleting before the insert means a repeated search ends up stored once, under
                // the newly built entry, instead of piling up duplicates.
                dao.delete(deleteList);
            }

            // "saveOnDatabase"
            SavedSearchRequest savedSearchRequest = SavedSearchRequest.build(new Date(), hotelSearchRequest);
            // The new entry is stamped with the current time; createIfNotExists skips the insert
            // if a row with the same id is already present.
            dao.createIfNotExists(savedSearchRequest);

        } catch (SQLException e) {
            // Database errors are only printed; the thread then ends and nothing reaches the
            // caller.
            e.printStackTrace();
        }
    }

    /**
     * Returns false if either request is null. The search mode is read from the request this
     * runnable saves, not from the two arguments. City modes compare both city ids, single-hotel
     * mode compares both hotel ids, and any other mode skips the location check. Every mode then
     * requires matching dates and rooms.
     */
    private boolean isHotelSearchRequestsEqual(HotelSearchRequest hotelSearchRequest1, HotelSearchRequest hotelSearchRequest2) {

        if (hotelSearchRequest1 != null && hotelSearchRequest2 != null) {

            // checking city is same in new request.
            if (this.hotelSearchRequest.getSearchMode() == HotelSearchRequest.SearchMode.CITY_DATED ||
                    this.hotelSearchRequest.getSearchMode() == HotelSearchRequest.SearchMode.CITY_DATED_BIASED) {

                // Both city ids must be non-null and equal, so a saved entry with a null cityMId
                // never counts as a match in a city mode.
                if (hotelSearchRequest1.getCityMId() == null || hotelSearchRequest2.getCityMId() == null ||
                        !hotelSearchRequest1.getCityMId().equals(hotelSearchRequest2.getCityMId())) {
                    return false;
                }

                if (hotelSearchRequest1.getCityXId() == null || hotelSearchRequest2.getCityXId() == null ||
                        !hotelSearchRequest1.getCityXId().equals(hotelSearchRequest2.getCityXId())) {
                    return false;
                }

            // checking for single hotel request
            } else if (this.hotelSearchRequest.getSearchMode() == HotelSearchRequest.SearchMode.SINGLE_HOTEL_DATED) {

                // For a single hotel, both hotel ids must be present and equal; city ids are not
                // checked in this branch.
                if (hotelSearchRequest1.getHotelMId() == null || hotelSearchRequest2.getHotelMId() == null ||
                        !hotelSearchRequest1.getHotelMId().equals(hotelSearchRequest2.getHotelMId())) {
                    return false;
                }

                if (hotelSearchRequest1.getHotelXid() == null || hotelSearchRequest2.getHotelXid() == null ||
                        !hotelSearchRequest1.getHotelXid().equals(hotelSearchRequest2.getHotelXid())) {
                    return false;
                }
            }

            // checking date comparison
            boolean checkinDateSame = hotelSearchRequest1.getCheckInDate() != null && hotelSearchRequest2.getCheckInDate() != null && hotelSearchRequest1.getCheckInDate().equals(hotelSearchRequest2.getCheckInDate());
            boolean checkoutDateSame = hotelSearchRequest1.getCheckOutDate() != null && hotelSearchRequest2.getCheckOutDate() != null && hotelSearchRequest1.getCheckOutDate().equals(hotelSearchRequest2.getCheckOutDate());
            // Rooms are compared only by count, total adults, total children and the first room's
            // persona (compared with ==), not room by room. For example, two rooms holding 2+1
            // adults match two rooms holding 1+2 adults. An empty or null room list never matches.
            boolean roomListSame = hotelSearchRequest1.getRoomList() != null && hotelSearchRequest2.getRoomList() != null && !hotelSearchRequest1.getRoomList().isEmpty() && !hotelSearchRequest2.getRoomList().isEmpty()
                            && hotelSearchRequest1.getRoomList().size() == hotelSearchRequest2.getRoomList().size()
                            && RoomListUtils.getTotalAdultCount(hotelSearchRequest1.getRoomList()) == RoomListUtils.getTotalAdultCount(hotelSearchRequest2.getRoomList())
                            && RoomListUtils.getTotalChildCount(hotelSearchRequest1.getRoomList()) == RoomListUtils.getTotalChildCount(hotelSearchRequest2.getRoomList())
                            && hotelSearchRequest1.getRoomList().get(0).getPersona() == hotelSearchRequest2.getRoomList().get(0).getPersona();

            // All three must hold; a missing check-in or check-out date on either side makes the
            // requests unequal.
            return checkinDateSame && checkoutDateSame && roomListSame;

        } else {
            return false;
        }
    }

}
