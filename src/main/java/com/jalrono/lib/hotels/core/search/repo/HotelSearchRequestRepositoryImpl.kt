/*
 * Reads and stores recent hotel search requests through the injected DatabaseHelper, creating a
 * fresh helper object for each call and delegating to it.
 */
package com.jalrono.lib.hotels.core.search.repo

import com.jalrono.lib.hotels.core.search.DatabaseHelper
import com.jalrono.lib.hotels.core.search.data.HotelSearchRequest
import com.jalrono.lib.hotels.core.search.helper.HotelRecentSearchesHelper
import com.jalrono.lib.hotels.core.search.helper.HotelSearchRequestDbSaveRunnable

internal class HotelSearchRequestRepositoryImpl(val databaseHelper: DatabaseHelper) :
    HotelSearchRequestRepository {
    override fun retrieveHotelSearchRequests(currentTimeInMillis: Long): List<HotelSearchRequest> {
        // The caller supplies the current time, which the helper uses to pick the stored requests
        // that are still valid.
        return HotelRecentSearchesHelper(databaseHelper).retrieveValidSearchRequests(
            currentTimeInMillis
        )
    }

    override fun saveHotelSearchRequest(hotelSearchRequest: HotelSearchRequest) {
        HotelSearchRequestDbSaveRunnable(databaseHelper, hotelSearchRequest).execute()
    }
}
