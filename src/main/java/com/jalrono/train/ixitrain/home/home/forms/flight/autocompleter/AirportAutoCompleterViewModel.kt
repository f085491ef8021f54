/*
 * Loads airport lists for an autocompleter and publishes them through LiveData. Each fetch
 * launches a coroutine under one parent Job, runs the repository call on the IO dispatcher, then
 * sets the matching LiveData on the main dispatcher. Clearing the ViewModel cancels that parent
 * Job.
 */
package com.jalrono.train.ixitrain.home.home.forms.flight.autocompleter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalrono.lib.flights.core.search.repo.AirportSearchRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AirportAutoCompleterViewModel(
  private val repository: AirportSearchRepository
) : ViewModel() {

  val nearbyAirports = MutableLiveData<Event<FlightAirportListResponse>>()
  val popularAirports = MutableLiveData<Event<FlightAirportListResponse>>()
  private val searchResults = MutableLiveData<Event<FlightAirportListResponse>>()
  val pendingFlightItem = MutableLiveData<Event<PendingAirportItem?>>()
  var pendingItem: PendingAirportItem? = null
  private val job = Job()
  private var searchJob: Job? = null
  /**
   * Main is needed because the LiveData value setter runs after withContext returns, and job
   * parents every launch so onCleared can cancel them together.
   */
  private val coroutineScope = CoroutineScope(Dispatchers.Main + job)

  fun getSearchResultsLiveData(): LiveData<Event<FlightAirportListResponse>> = searchResults

  fun getNearbyAirportsLiveData(): LiveData<Event<FlightAirportListResponse>> = nearbyAirports

  fun getPopularAirportsLiveData(): LiveData<Event<FlightAirportListResponse>> = popularAirports

  fun fetchPopularAirports() {
    coroutineScope.launch {
      val airports = withContext(Dispatchers.IO) {
        // Null is passed where fetchPopularAirportsBasedOnDeparture passes a station; both write
        // popularAirports, so whichever finishes last wins.
        repository.getPopularAirports(null)
      }
      popularAirports.value = Event(FlightAirportListResponse(airports))
    }
  }

  fun fetchNearbyAirports(latitude: Double, longitude: Double) {
    coroutineScope.launch {
      val airports = withContext(Dispatchers.IO) {
        repository.getNearbyAirports(latitude, longitude)
      }
      nearbyAirports.value = Event(FlightAirportListResponse(airports))
    }
  }

  /**
   * Each new search cancels the earlier one, so only the latest query sets the results.
   */
  fun fetchAirportResults(query: String) {
    searchJob?.cancel()
    searchJob = coroutineScope.launch {
      val airports = withContext(Dispatchers.IO) {
        repository.searchAirports(query)
      }
      // Reached only if this search was not cancelled during the IO call, because withContext
      // throws on resuming a cancelled coroutine.
      searchResults.value = Event(FlightAirportListResponse(airports))
    }
  }

  fun fetchPopularAirportsBasedOnDeparture(boardingStation: String) {
    coroutineScope.launch {
      val airports = withContext(Dispatchers.IO) {
        repository.getPopularAirports(boardingStation)
      }
      popularAirports.value = Event(FlightAirportListResponse(airports))
    }
  }

  override fun onCleared() {
    super.onCleared()
    // Also cancels searchJob and every other in-flight fetch, so no LiveData is set afterwards.
    job.cancel()
  }
}
