package com.jalrono.train.ixitrain.home.home.forms.bus

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import base.BaseAsyncTask
import base.DataWrapper
import com.jalrono.lib.bus.search.data.BusAutoCompleteResult
import com.jalrono.lib.bus.search.data.BusStation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import repository.BusRepository

class BusSearchViewModel(private val repository: BusRepository) : ViewModel()  {

    private val stations: MutableLiveData<DataWrapper<List<BusStation>>> = MutableLiveData()

    private val autoCompleteResult: MutableLiveData<DataWrapper<BusAutoCompleteResult>> = MutableLiveData()
    private var searchTask: BusStationSearchTask? = null

    /**
     * Stations load once per ViewModel. The repository runs on the IO dispatcher and the result is
     * assigned back on viewModelScope's main dispatcher.
     */
    init {
        viewModelScope.launch {
            stations.value = withContext(Dispatchers.IO) {
                repository.getStations()
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops a pending autocomplete so it cannot outlive the ViewModel.
        searchTask?.cancel(true)
        viewModelScope.cancel()
    }

    class BusStationSearchTask(private val busRepository: BusRepository) :
        BaseAsyncTask<String, Void, DataWrapper<BusAutoCompleteResult>>() {

        override fun doInBackground(vararg strings: String): DataWrapper<BusAutoCompleteResult>? {
            // Only the first query string is used, so the task must be executed with at least one
            // argument.
            return busRepository.autoComplete(strings[0])
        }
    }
}
