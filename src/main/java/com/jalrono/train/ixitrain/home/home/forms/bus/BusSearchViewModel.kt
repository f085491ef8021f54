/*
 * Backs the bus station picker with two LiveData streams. One holds the popular stations, loaded
 * once on the IO dispatcher when the view model is created; the other holds autocomplete results
 * for each typed query, produced by a background task. Each new query asks the previous task to
 * cancel before starting another, and onCleared cancels both the pending task and the coroutine
 * scope.
 */
package com.jalrono.train.ixitrain.home.home.forms.bus

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import base.BaseAsyncTask
import com.jalrono.lib.bus.search.data.BusAutoCompleteResult
import com.jalrono.lib.bus.search.data.BusStation
import com.jalrono.lib.bus.search.repo.BusRepository
import com.jalrono.lib.components.framework.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BusSearchViewModel(private val repository: BusRepository) : ViewModel()  {

    val stations: MutableLiveData<Resource<List<BusStation>>> = MutableLiveData()

    val autoCompleteResult: MutableLiveData<Resource<BusAutoCompleteResult>> = MutableLiveData()
    private var searchTask: BusStationSearchTask? = null

    init {
        // viewModelScope runs on the main thread, so the repository call moves to IO and the value
        // is set back on main.
        viewModelScope.launch {
            stations.value = withContext(Dispatchers.IO) {
                repository.getPopularBusStations()
            }
        }
    }

    /** Looks up the stations matching the typed query; the answer comes in autoCompleteResult. */
    fun search(query: String) {
        searchTask?.cancel(true)
        searchTask = BusStationSearchTask(repository).also {
            it.postExecuteListener = { result -> autoCompleteResult.value = result }
            it.execute(query)
        }
    }

    override fun onCleared() {
        super.onCleared()
        searchTask?.cancel(true)
        viewModelScope.cancel()
    }

    class BusStationSearchTask(private val busRepository: BusRepository) :
        BaseAsyncTask<String, Void, Resource<BusAutoCompleteResult>>() {

        override fun doInBackground(vararg strings: String): Resource<BusAutoCompleteResult>? {
            val stations = busRepository.getAutoCompleterSearchResult(strings[0])
            // The query travels with the result: search("ag") yields a success holding "ag" with
            // its stations, so observers can tell which query answered. A failed lookup keeps only
            // its error.
            return if (stations.isSuccess) Resource.success(BusAutoCompleteResult(strings[0], stations.data))
            else Resource.error(stations.error)
        }
    }
}
