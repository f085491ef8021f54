package com.jalrono.train.ixitrain.home.home.forms.flight.autocompleter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalrono.lib.flights.core.entity.Airport
import shared.lib.core.common.data.Resource
import shared.lib.core.flights.airport.autocomplete.repository.AirportRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AirportAutoCompleterViewModel(
  private val repository: AirportRepository
) : ViewModel() {

  private val nearbyAirports = MutableLiveData<Resource<List<Airport>>>()
  private val popularAirports = MutableLiveData<Resource<List<Airport>>>()
  private val searchResults = MutableLiveData<Resource<List<Airport>>>()
  private val job = Job()
  /**
   * All fetches run under this Job so onCleared can cancel any still pending.
   */
  private val coroutineScope = CoroutineScope(Dispatchers.Main + job)

  fun getSearchResultsLiveData(): LiveData<Resource<List<Airport>>> = searchResults

  fun getNearbyAirportsLiveData(): LiveData<Resource<List<Airport>>> = nearbyAirports

  fun getPopularAirportsLiveData(): LiveData<Resource<List<Airport>>> = popularAirports

  fun fetchPopularAirports() {
    coroutineScope.launch {
      val airports = withContext(Dispatchers.IO) {
        repository.getPopularAirports(null)
      }
      // Assigning value needs the main thread; withContext has already returned to Main here.
      popularAirports.value = airports
    }
  }

  fun fetchNearbyAirports(latitude: Double, longitude: Double) {
    coroutineScope.launch {
      val airports = withContext(Dispatchers.IO) {
        repository.getNearbyAirports(latitude, longitude)
      }
      nearbyAirports.value = airports
    }
  }

  /**
   * Earlier searches are not cancelled, so whichever finishes last sets the results, even if it is
   * for an older query.
   */
  fun fetchAirportResults(query: String) {
    coroutineScope.launch {
      val airports = withContext(Dispatchers.IO) {
        repository.searchAirports(query)
      }
      searchResults.value = airports
    }
  }

  /**
   * Shares popularAirports with fetchPopularAirports, which passes null instead of a station, so
   * the last one to finish wins.
   */
  fun fetchPopularAirportsBasedOnDeparture(boardingStation: String) {
    coroutineScope.launch {
      val airports = withContext(Dispatchers.IO) {
        repository.getPopularAirports(boardingStation)
      }
      popularAirports.value = airports
    }
  }

  override fun onCleared() {
    super.onCleared()
    job.cancel()
  }
}
