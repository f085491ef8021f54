package com.jalrono.lib.bus.search.repo

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jalrono.lib.bus.common.db.BusDatabaseHelper
import com.jalrono.lib.bus.search.data.BusSearchRequest
import com.jalrono.lib.bus.search.data.BusStation

/**
 * The bus searches made so far, newest first: the saved searches that the bus results keep in the
 * bus library's database.
 */
class BusSearchDao(context: Context) {
    private val helper = BusDatabaseHelper.getInstance(context.applicationContext)

    val allSearches: LiveData<List<BusSearchRequest>>
        get() = MutableLiveData(query(null))

    fun getRecentSearches(limit: Int): LiveData<List<BusSearchRequest>> = MutableLiveData(query(limit.toLong()))

    private fun query(limit: Long?): List<BusSearchRequest> {
        val builder = helper.savedRequestDao.queryBuilder().orderBy("search_date", false)
        if (limit != null) {
            builder.limit(limit)
        }
        return builder.query().map {
            BusSearchRequest(
                BusStation(it.originId.toString(), it.origin),
                BusStation(it.destinationId.toString(), it.destination),
                it.leaveDate,
                it.searchDate
            )
        }
    }
}
