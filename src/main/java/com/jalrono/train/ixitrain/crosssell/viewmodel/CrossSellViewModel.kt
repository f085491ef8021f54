/*
 * Loads cross-sell data for a train itinerary in the background, then picks and shapes a bus or
 * flight offer from it. loadCrossSellData turns the itinerary into a CrossSellRequestData, cancels
 * any task still held, and runs a new CrossSellDataTask whose result is posted to crossSellResult
 * for observers. Only one task is held in currentTask at a time, and onCleared cancels it when the
 * ViewModel is destroyed. The companion functions hold no state: determineCrossSellType chooses
 * BUS, FLIGHT or NONE from loaded data, and the two build functions turn that data into view
 * models, returning null when a required field is missing.
 */
package com.jalrono.train.ixitrain.crosssell.viewmodel

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.jalrono.mypnrlib.model.train.TrainItinerary
import com.jalrono.train.ixitrain.crosssell.model.BusCrossSellData
import com.jalrono.train.ixitrain.crosssell.model.BusCrossSellViewDataModel
import com.jalrono.train.ixitrain.crosssell.model.CrossSellData
import com.jalrono.train.ixitrain.crosssell.model.FlightCrossSellData
import com.jalrono.train.ixitrain.crosssell.model.FlightCrossSellViewDataModel
import com.jalrono.train.ixitrain.crosssell.storage.CrossSellDatabase
import loaders.CrossSellDataTask
import tasks.ListenableAsyncTask
import tasks.TaskResult
import unnamed.FlightFareCalculator
import utils.DateUtils

@StabilityInferred(parameters = 0)
class CrossSellViewModel(val crossSellDatabase: CrossSellDatabase) : ViewModel() {
    /**
     * Observers receive each finished task's result here; it is written with setValue, which
     * LiveData only allows on the main thread.
     */
    @JvmField
    val crossSellResult: MutableLiveData<TaskResult<CrossSellData?>> = MutableLiveData<TaskResult<CrossSellData?>>()
    /**
     * Latest started task, kept so a new load or onCleared can cancel it; null until the first
     * load.
     */
    private var currentTask: CrossSellDataTask? = null

    @StabilityInferred(parameters = 0)
    class CrossSellViewModelFactory(private val database: CrossSellDatabase) :
        ViewModelProvider.Factory {
        /**
         * Builds a CrossSellViewModel over the given database whatever modelClass is requested.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return CrossSellViewModel(database) as T
        }
    }

    enum class CrossSellType {
        BUS,
        FLIGHT,
        NONE
    }

    @StabilityInferred(parameters = 0)
    @Keep
    class CrossSellRequestData(
        val origin: String,
        val destination: String,
        val eventType: String,
        val ticketAmount: Float,
        val travelClass: String,
        val travelDate: String
    )

    /**
     * Asynchronously loads cross sell data for the given itinerary
     */
    fun loadCrossSellData(trainItinerary: TrainItinerary) {
        /**
         * The event type is fixed to wait_listed, a null fare class becomes an empty string, and
         * the journey date is formatted as four-digit year, month and day joined by dashes.
         */
        val data =
            CrossSellRequestData(
                trainItinerary.getBoardingStationCode(),
                trainItinerary.getArriveStationCode(),
                "wait_listed",
                trainItinerary.getFare(),
                trainItinerary.getFareClass() ?: "",
                DateUtils.dateToString("yyyy-MM-dd", trainItinerary.getJourneyDate())
            )
        /**
         * Cancels a load still in flight before starting another, so at most one task is held per
         * ViewModel.
         */
        if (currentTask != null) {
            currentTask!!.cancel(true)
        }
        currentTask = CrossSellDataTask()
        /**
         * The listener publishes whatever result the task hands back, success or failure, to
         * crossSellResult.
         */
        currentTask!!.setPostExecuteListener(object : ListenableAsyncTask.PostExecuteListener<TaskResult<CrossSellData?>> {
            override fun onPostExecute(result: TaskResult<CrossSellData?>) {
                crossSellResult.setValue(result)
            }
        })
        currentTask!!.execute(data)
    }

    override fun onCleared() {
        super.onCleared()
        if (currentTask != null) {
            currentTask!!.cancel(true)
        }
    }


    companion object {
        /**
         * Return type of cross sell to be shown
         */
        fun determineCrossSellType(crossSellData: CrossSellData, trainItinerary: TrainItinerary): CrossSellType {
            // With both offers present, flight is chosen only when the fare class is 1A, 2A or 3A
            // and three times the train fare exceeds the flight's minimum fare; otherwise bus.
            // Example: a 2A fare of 1200 against a flight minimum of 3000 gives 3600 > 3000, so
            // FLIGHT; a fare of 900 gives 2700, so BUS.
            if (crossSellData.getBus() != null && crossSellData.getFlight() != null) {
                val flightDetail = crossSellData.getFlight()!!.getFlightDetail()

                var isPrimeEligible = false
                if (flightDetail != null) {
                    isPrimeEligible =
                        "1A" == trainItinerary.getFareClass() || "2A" == trainItinerary.getFareClass() || "3A" == trainItinerary.getFareClass()
                }

                val areTicketPricesSimilar: Boolean =
                    if (flightDetail?.getMinFare() != null) {
                        // toInt drops any fractional part of the minimum flight fare before the
                        // comparison.
                        trainItinerary.getFare() * 3 > flightDetail.getMinFare()!!.toInt()
                    } else false

                return if (isPrimeEligible && areTicketPricesSimilar) {
                    CrossSellType.FLIGHT
                } else {
                    CrossSellType.BUS
                }
            }

            // With only one offer present, that offer is returned regardless of fare class or
            // price.
            if (crossSellData.getBus() != null) {
                return CrossSellType.BUS
            }

            return if (crossSellData.getFlight() != null) {
                CrossSellType.FLIGHT
            } else {
                CrossSellType.NONE
            }
        }

        /**
         * Returns model to show a bus cross sell
         */
        fun buildBusViewData(
            data: BusCrossSellData?,
            trainItinerary: TrainItinerary?
        ): BusCrossSellViewDataModel? {
            // Both arguments are dereferenced with !!, so callers must pass non-null values; the
            // minimum fare is looked up for the journey date.
            val minFare: Int? = data!!.getMinFare(trainItinerary!!.getJourneyDate())
            // A missing code, name or minimum fare yields null, and no view model is built.
            if (data.getOriginName() == null || data.getDestinationName() == null ||
                data.getOrigin() == null || data.getDestination() == null || minFare == null
            ) {
                return null
            }

            // With a burn amount, minFare fills the first fare slot and minFare minus the burn
            // amount fills the second; for example, 800 and a burn of 150 give 800 and 650.
            // Without a burn amount, the first slot is null and the second is minFare.
            return BusCrossSellViewDataModel(
                data.getOrigin(),
                data.getDestination(),
                data.getOriginName(),
                data.getDestinationName(),
                trainItinerary.getJourneyDate(),
                if (data.getBurnAmount() != null) minFare else null,
                if (data.getBurnAmount() != null) (minFare - data.getBurnAmount()
                    .toInt()) else minFare,
                data.getEarnAmount(),
            )
        }

        /**
         * Returns model to show a flight cross sell
         */
        fun buildFlightViewData(
            data: FlightCrossSellData?,
            trainItinerary: TrainItinerary
        ): FlightCrossSellViewDataModel? {
            // data must be non-null; a null flight detail, minimum fare, airline, duration, code
            // or name returns null.
            val flightDetail = data!!.getFlightDetail()
            if (flightDetail?.getMinFare() == null || flightDetail.getAirLine() == null || flightDetail.getDurationInMins() == null ||
                data.getOriginName() == null || data.getDestinationName() == null ||
                data.getOrigin() == null || data.getDestination() == null
            ) {
                return null
            }

            // Falls back to one passenger only when the passenger list is null; an empty list
            // gives 0.
            val passengerCount = trainItinerary.getPassengers()?.size ?: 1

            // The minimum fare is passed as a comparison price only for a non-zero discount; the
            // duration goes from minutes to milliseconds, so 90 minutes gives 60 × 90 × 1000 =
            // 5,400,000.
            return FlightCrossSellViewDataModel(
                data.getOriginName(),
                data.getDestinationName(),
                data.getOrigin(),
                data.getDestination(),
                trainItinerary.getJourneyDate(),
                if (data.getDiscountAmount() == null || data.getDiscountAmount() == 0) null else flightDetail.getMinFare(),
                FlightFareCalculator.getFinalFare(data),
                data.getEarnAmount(),
                flightDetail.getAirLine(),
                (60 * flightDetail.getDurationInMins()!!).toLong() * 1000,
                passengerCount
            )
        }
    }
}
