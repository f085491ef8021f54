package com.jalrono.train.ixitrain.home.home.forms.flight.calendar

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.jalrono.lib.flights.core.fares.data.FlightOutlookFares

import e.a.d.e.g.Resource
import e.a.d.f.a.e.a.OneWayFaresRequest
import e.a.d.f.a.e.a.ReturnFaresRequest
import e.a.d.f.a.e.b.FlightFaresRepository
import e.a.d.f.a.e.b.OneWayFaresDataSource

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FlightFaresViewModel(private val repository: FlightFaresRepository) : ViewModel() {

    private val oneWayFares = MutableLiveData<Resource<FlightOutlookFares>>()

    private val returnFares = MutableLiveData<Resource<FlightOutlookFares>>()

    fun getOneWayFares(): LiveData<Resource<FlightOutlookFares>> = oneWayFares

    fun getReturnFares(): LiveData<Resource<FlightOutlookFares>> = returnFares

    /**
     * A SupervisorJob keeps one failed fetch from cancelling the other fetches launched in this
     * scope.
     */
    private val job: CompletableJob = SupervisorJob()

    /**
     * Coroutines resume on the main thread, so results can be assigned with value rather than
     * postValue.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)

    fun fetchOneWayFares(request: OneWayFaresRequest) {
        scope.launch {
            // The fetch runs on the IO pool. Earlier calls are not cancelled, so each result is
            // posted whenever it arrives.
            val resource = withContext(Dispatchers.IO) {
                (repository as OneWayFaresDataSource).getFares(request)
            }
            oneWayFares.value = resource
        }
    }

    override fun onCleared() {
        // Cancels pending fetches so no LiveData is updated after the ViewModel is cleared.
        job.cancel()
        super.onCleared()
    }

    fun fetchReturnFares(request: ReturnFaresRequest) {
        scope.launch {
            val resource = withContext(Dispatchers.IO) {
                (repository as OneWayFaresDataSource).getFares(request)
            }
            returnFares.value = resource
        }
    }

}
