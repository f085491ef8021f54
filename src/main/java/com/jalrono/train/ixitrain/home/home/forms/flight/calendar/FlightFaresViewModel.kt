/*
 * Loads one-way and return fare outlooks from a FaresRepository and exposes each through its own
 * LiveData. Every fetch is launched in a scope on the main dispatcher, switches to IO for the
 * repository call, and then sets the result back on the main thread. Cancelling the scope's job
 * when the ViewModel is cleared stops any fetch still pending.
 */
package com.jalrono.train.ixitrain.home.home.forms.flight.calendar

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.jalrono.lib.components.framework.Result
import com.jalrono.lib.flights.core.fares.data.FareRequest
import com.jalrono.lib.flights.core.fares.data.FlightOutlookFares
import com.jalrono.lib.flights.core.fares.data.ReturnFareRequest
import com.jalrono.lib.flights.core.fares.repo.FaresRepository

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FlightFaresViewModel(private val repository: FaresRepository) : ViewModel() {

    private val oneWayFares = MutableLiveData<Result<FlightOutlookFares>>()

    private val returnFares = MutableLiveData<Result<FlightOutlookFares>>()

    fun getOneWayFares(): LiveData<Result<FlightOutlookFares>> = oneWayFares

    fun getReturnFares(): LiveData<Result<FlightOutlookFares>> = returnFares

    /**
     * As a SupervisorJob, it lets one fetch fail without cancelling the other fetches in the
     * scope.
     */
    private val job: CompletableJob = SupervisorJob()

    private val scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Holds the latest one-way fetch so that the next request can cancel it.
     */
    private var oneWayJob: Job? = null

    fun fetchOneWayFares(request: FareRequest) {
        oneWayJob?.cancel()
        oneWayJob = scope.launch {
            // The fetch runs on the IO pool. An earlier call is cancelled, so only the latest
            // result is posted.
            val resource = withContext(Dispatchers.IO) {
                repository.getOneWayFares(request)
            }
            oneWayFares.value = resource as Result<FlightOutlookFares>
        }
    }

    override fun onCleared() {
        // Cancelling the parent job cancels every fetch launched in the scope.
        job.cancel()
        super.onCleared()
    }

    /**
     * Return fetches are not tracked, so overlapping requests all post and the last one to finish
     * sets the value.
     */
    fun fetchReturnFares(request: ReturnFareRequest) {
        scope.launch {
            val resource = withContext(Dispatchers.IO) {
                repository.getReturnFares(request)
            }
            returnFares.value = resource as Result<FlightOutlookFares>
        }
    }

}
