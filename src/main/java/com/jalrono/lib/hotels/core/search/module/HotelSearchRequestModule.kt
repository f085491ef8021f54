/*
 * Wires a HotelSearchRequestRepository for callers that hold only a Context, backing it with the
 * helper obtained from DatabaseHelper.
 */
package com.jalrono.lib.hotels.core.search.module

import android.content.Context
import com.jalrono.lib.hotels.core.search.DatabaseHelper
import com.jalrono.lib.hotels.core.search.repo.HotelSearchRequestRepository
import com.jalrono.lib.hotels.core.search.repo.HotelSearchRequestRepositoryImpl

internal class HotelSearchRequestModule {

    fun provideHotelSearchRequestRepository(context: Context): HotelSearchRequestRepository {
        // Uses the application context so the helper does not keep the caller's own context.
        val databaseHelper = DatabaseHelper.getInstance(context.applicationContext)
        return HotelSearchRequestRepositoryImpl(databaseHelper)
    }

}
