/*
 * Reads saved hotel searches from the local ORMLite database and unwraps each one into a
 * HotelSearchRequest. Only searches whose check-in date is not in the past are kept, newest first,
 * up to fetchLimit of them.
 */
package com.jalrono.lib.hotels.searchform.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.hotels.common.db.DatabaseHelper;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.SavedSearchRequest;
import com.jalrono.lib.utils.CalendarUtils;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HotelRecentSearchesLoader extends AsyncTaskLoader<List<HotelSearchRequest>> {
    private long fetchLimit;

    public HotelRecentSearchesLoader(Context context, long fetchLimit) {
        super(context);
        this.fetchLimit = fetchLimit;
    }

    @Override
    public List<HotelSearchRequest> loadInBackground() {
        List<HotelSearchRequest> hotelSearchRequests = new ArrayList<>();
        Dao<SavedSearchRequest, Date> savedSearchRequestDao = DatabaseHelper.getInstance(getContext()).getSavedSearchRequestDao();
        try {
            Calendar calendar = CalendarUtils.getCurrentCalendar();

            // Sorts descending by search_date, keeps rows whose check_in_date is at or after the
            // current time, and caps the count at fetchLimit. For example, with fetchLimit 5 and
            // eight future-dated searches, the five with the latest search dates are returned.
            List<SavedSearchRequest> savedSearchRequests = savedSearchRequestDao.queryBuilder()
                    .orderBy("search_date", false)
                    .limit(fetchLimit)
                    .where()
                    .ge("check_in_date", calendar.getTime())
                    .query();

            for (SavedSearchRequest savedSearchRequest : savedSearchRequests) {
                hotelSearchRequests.add(savedSearchRequest.getHotelSearchRequest());
            }
        } catch (SQLException e) {
            // The list is still returned after a database error, so a failed query gives an empty
            // list rather than null.
            e.printStackTrace();
        }
        return hotelSearchRequests;
    }
}
