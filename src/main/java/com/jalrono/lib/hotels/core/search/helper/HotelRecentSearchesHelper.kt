/*
 * Loads recent hotel searches that can still be used. retrieveValidSearchRequests queries saved
 * requests with check-in on or after now, newest search first, capped at count. It then passes
 * each request through getDefaultChildAge to fill in missing child ages. An SQLException is
 * printed, and the list built so far is returned.
 */
package com.jalrono.lib.hotels.core.search.helper

import com.jalrono.lib.hotels.core.search.DatabaseHelper
import com.jalrono.lib.hotels.core.search.RoomChoiceUtils
import com.jalrono.lib.hotels.core.search.data.HotelSearchRequest
import com.jalrono.lib.hotels.core.search.data.RoomChoice
import com.jalrono.lib.hotels.core.search.db.SavedSearchRequest
import com.jalrono.lib.utils.CalendarUtils
import java.sql.SQLException

class HotelRecentSearchesHelper(val databaseHelper: DatabaseHelper) {

    /**
     * For child ages added in db default value for child is fixed do the same
     */
    private fun getDefaultChildAge(hotelSearchRequest: HotelSearchRequest):
            MutableList<RoomChoice> {
        val roomChoiceList = hotelSearchRequest.getRoomChoiceList()
        for (roomChoice in roomChoiceList) {
            // A room with 2 children and no ages gets two DEFAULT_CHILD_AGE entries, while a room
            // with some ages already present is left as is.
            if (roomChoice.getChildCount() != 0 && roomChoice.getChildAges().isEmpty()) {
                val childAgesList = roomChoice.getChildAges()
                for (i in 0 until roomChoice.getChildCount()) {
                    childAgesList.add(RoomChoiceUtils.DEFAULT_CHILD_AGE)
                }
            }
        }
        return roomChoiceList
    }

    fun retrieveValidSearchRequests(count: Long): List<HotelSearchRequest> {
        val validSearchRequestList: MutableList<HotelSearchRequest> =
            arrayListOf<HotelSearchRequest>()
        val savedSearchRequestDao = databaseHelper.savedSearchRequestDao
        try {
            val todayDate = CalendarUtils.getCurrentCalendar().getTime()
            // Rows are filtered, ordered by search_date descending, then limited, so count 5
            // returns the five most recent searches that pass the check-in filter.
            val savedSearchRequestList =
                savedSearchRequestDao.queryBuilder()
                    .orderBy("search_date", false)
                    .limit(count)
                    .where()
                    .ge("check_in_date", todayDate)
                    .query()
            for (savedSearchRequest: SavedSearchRequest in savedSearchRequestList) {
                // The !! throws if a saved row has no request, and that exception is not caught
                // here.
                val hotelSearchRequest = savedSearchRequest.hotelSearchRequest!!
                hotelSearchRequest.setRoomChoiceList(getDefaultChildAge(hotelSearchRequest))
                validSearchRequestList.add(hotelSearchRequest)
            }
        } catch (exception: SQLException) {
            exception.printStackTrace()
        }
        return validSearchRequestList
    }

}
