/*
 * Keeps recent flight searches in a local database and hands them to the UI through LiveData.
 * fetchRecentSearches prunes old rows, reads up to a given number, rebuilds each row as a
 * FlightSearchRequest on the IO dispatcher and publishes the list on the main thread. saveSearch
 * looks for a stored search with the same parameters and either inserts a new record or refreshes
 * that record's date. Both run in one scope whose SupervisorJob is cancelled in onCleared, so
 * coroutines still running at that point are cancelled. Every database call goes through the
 * repository built in init.
 */
package com.jalrono.train.ixitrain.home.home.forms.flight.recentsearch

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.jalrono.lib.flights.core.search.data.FlightSearchRequest
import com.jalrono.lib.flights.core.search.db.FlightSearchDao
import com.jalrono.lib.flights.core.search.db.FlightSearchesDb
import com.jalrono.lib.flights.core.search.db.entity.AirportRecord
import com.jalrono.lib.flights.core.search.db.entity.FlightSearchRecord
import com.jalrono.lib.flights.core.search.module.FlightSearchRequestModule
import com.jalrono.lib.flights.core.search.repo.FlightSearchRepository
import com.jalrono.lib.utils.DateUtils
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecentFlightSearchViewModel(application: Application) : AndroidViewModel(application) {

    private val flightSearchRepository: FlightSearchRepository
    /**
     * With a SupervisorJob, a failure in one launched coroutine does not cancel its siblings or
     * the scope, while cancelling this job in onCleared stops them all.
     */
    private val viewModelJob = SupervisorJob()
    /**
     * Main is the default dispatcher, so code after each withContext block is back on the main
     * thread.
     */
    private val viewModelScope = CoroutineScope(Dispatchers.Main + viewModelJob)
    /**
     * Holds no value until the first fetch completes, and each fetch replaces the whole list.
     */
    val recentSearches = MutableLiveData<List<FlightSearchRequest>>()

    init {
        FlightSearchRequestModule()
        // The database is opened with the Application passed to the constructor, not an activity
        // context.
        val db = FlightSearchesDb.getInstance(application)
        val flightSearchDao = db.getFlightSearchDao()
        flightSearchRepository = FlightSearchRepository(flightSearchDao)
    }

    override fun onCleared() {
        super.onCleared()
        viewModelJob.cancel()
    }

    /**
     * limit is passed unchanged to the DAO query, so it caps how many searches are loaded.
     */
    fun fetchRecentSearches(limit: Int) {
        viewModelScope.launch {
            val list = withContext(Dispatchers.IO) {
                // Drop searches older than yesterday before loading the recent ones
                val yesterday = DateUtils.getYesterday()
                flightSearchRepository.dao.deleteBefore(yesterday.time)
                val entities = flightSearchRepository.dao.getRecentSearches(limit)
                // Each request starts from createDefault, so any field not copied below keeps its
                // default value; airports are converted back from their stored record form.
                entities.map { entity ->
                    val flightSearchRequest = FlightSearchRequest.createDefault()
                    flightSearchRequest.departAirport = AirportRecord.toAirport(entity.departAirport)
                    flightSearchRequest.arriveAirport = AirportRecord.toAirport(entity.arriveAirport)
                    flightSearchRequest.departDate = entity.departDate
                    flightSearchRequest.returnDate = entity.returnDate
                    flightSearchRequest.adultCount = entity.adultCount
                    flightSearchRequest.childCount = entity.childCount
                    flightSearchRequest.infantCount = entity.infantCount
                    flightSearchRequest.travelClass = entity.travelClass
                    flightSearchRequest
                }
            }
            // Setting value directly requires the main thread, which holds here because the launch
            // runs on Dispatchers.Main and withContext has returned.
            recentSearches.value = list
        }
    }

    fun saveSearch(flightSearchRequest: FlightSearchRequest) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val dao: FlightSearchDao = flightSearchRepository.dao
                // The round-trip lookup also matches the return date, while the one-way lookup is
                // given no return date.
                val searchRecord = if (flightSearchRequest.isRoundTrip) {
                    dao.findRoundTrip(
                        flightSearchRequest.departAirport.code,
                        flightSearchRequest.arriveAirport.code,
                        flightSearchRequest.departDate,
                        flightSearchRequest.returnDate,
                        flightSearchRequest.adultCount,
                        flightSearchRequest.childCount,
                        flightSearchRequest.infantCount,
                        flightSearchRequest.travelClass
                    )
                } else {
                    dao.findOneWay(
                        flightSearchRequest.departAirport.code,
                        flightSearchRequest.arriveAirport.code,
                        flightSearchRequest.departDate,
                        flightSearchRequest.adultCount,
                        flightSearchRequest.childCount,
                        flightSearchRequest.infantCount,
                        flightSearchRequest.travelClass
                    )
                }

                // An identical stored search only gets its timestamp refreshed
                if (searchRecord == null) {
                    // This timestamp is stored as the search date of the new record.
                    val currentDate = Date()
                    dao.insert(
                        FlightSearchRecord(
                            AirportRecord.fromAirport(flightSearchRequest.departAirport),
                            AirportRecord.fromAirport(flightSearchRequest.arriveAirport),
                            flightSearchRequest.departDate,
                            flightSearchRequest.returnDate,
                            flightSearchRequest.adultCount,
                            flightSearchRequest.childCount,
                            flightSearchRequest.infantCount,
                            flightSearchRequest.travelClass,
                            currentDate
                        )
                    )
                } else {
                    // Only the date of the matched row, picked by its id, changes, so no duplicate
                    // row is added.
                    dao.updateSearchDate(Date(), searchRecord.id)
                }
            }
        }
    }
}
