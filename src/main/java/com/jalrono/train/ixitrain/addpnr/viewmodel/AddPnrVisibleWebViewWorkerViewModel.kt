/*
 * Looks up a train PNR's status by trying fetch methods one after another and publishes the
 * outcome through three LiveData fields. fetchTrainPnrStatus runs in viewModelScope and stops at
 * once when there is no network. Otherwise, if the visible web view method is not yet in
 * usedMethodList, it is tried first with pnrJson as the captured page. After that,
 * actionFlowRepository picks each next method from the methods used so far and the last error
 * message. The caller's usedMethodList is changed in place, and for new additions every failure
 * ending schedules a retry job.
 */
package com.jalrono.train.ixitrain.addpnr.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jalrono.lib.components.framework.DefaultAPIException
import com.jalrono.lib.components.framework.ResultException
import com.jalrono.lib.utils.NetworkUtils
import com.jalrono.mypnrlib.helper.TrainPnrRetryJobHelper
import com.jalrono.mypnrlib.model.train.FailedTrainPnr
import com.jalrono.mypnrlib.model.train.TrainItinerary
import com.jalrono.mypnrlib.scraper.AddPnrMethod
import com.jalrono.mypnrlib.train.datasource.getTrainPnrStatusFetchModeFromAddPnrMethodName
import com.jalrono.mypnrlib.train.model.action.TrainPnrActionRequest
import com.jalrono.mypnrlib.train.model.action.TrainPnrActionResponse
import com.jalrono.mypnrlib.train.model.pnrstatus.TrainPnrStatusRequest
import com.jalrono.mypnrlib.train.model.pnrstatus.TrainPnrStatusResponse
import com.jalrono.mypnrlib.train.repo.PNRSearchMode
import com.jalrono.mypnrlib.train.repo.TrainPnrActionFlowRepository
import com.jalrono.mypnrlib.train.repo.TrainPnrStatusRepository
import com.jalrono.train.ixitrain.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import result.Result

class AddPnrVisibleWebViewWorkerViewModel(
    application: Application,
    private val actionFlowRepository: TrainPnrActionFlowRepository,
    private val pnrStatusRepository: TrainPnrStatusRepository
) : AndroidViewModel(application) {

    /**
     * Each fetch that is not cancelled ends by posting either an itinerary here or an exception
     * below, followed by loading false.
     */
    val trainItineraryLiveData = MutableLiveData<TrainItinerary>()
    val resultExceptionLiveData = MutableLiveData<ResultException>()
    val loadingLiveData = MutableLiveData<Boolean>()

    /**
     * Only called for NEW_ADDITION searches.
     */
    private fun schedulePnrRetry(pnr: String) {
        TrainPnrRetryJobHelper.schedulePnrRetry(getApplication(), pnr, FailedTrainPnr.Source.MANUAL)
    }

    fun fetchTrainPnrStatus(pnr: String, pnrJson: String, pnrSearchMode: PNRSearchMode, usedMethodList: MutableList<AddPnrMethod.AddPnrMethodName>) {
        viewModelScope.launch {
            loadingLiveData.value = true
            // No method is tried offline; the error is posted with code 0.
            if (!NetworkUtils.isConnected(getApplication<Application>().applicationContext)) {
                if (pnrSearchMode == PNRSearchMode.NEW_ADDITION) {
                    schedulePnrRetry(pnr)
                }
                resultExceptionLiveData.value = ResultException(0, (getApplication<Application>() as Context).resources.getString(R.string.no_internet_connectivity))
            } else {
                try {
                    var genericErrorMessage: String? = null
                    var end = false
                    // Tries the next PNR fetch method until one succeeds or the action flow stops
                    do {
                        // Trace: with an empty list the first pass builds a non-terminating
                        // response naming VISIBLE_WEBVIEW without asking the repository, so the
                        // captured page is used; that method is then added to the list, and later
                        // passes ask the repository.
                        val isVisibleWebViewUsed = usedMethodList.contains(AddPnrMethod.AddPnrMethodName.VISIBLE_WEBVIEW)
                        val actionResult = if (!isVisibleWebViewUsed) {
                            TrainPnrActionResponse(AddPnrMethod.AddPnrMethodName.VISIBLE_WEBVIEW, false)
                        } else {
                            actionFlowRepository.fetchTrainPnrActionResponse(TrainPnrActionRequest(pnrSearchMode, usedMethodList.toList(), genericErrorMessage))
                        }

                        when {
                            // Stops when the repository terminates, or when it names the visible
                            // web view again after that method was already used.
                            isVisibleWebViewUsed && (actionResult.terminate || AddPnrMethod.AddPnrMethodName.VISIBLE_WEBVIEW == actionResult.pnrMethodName) -> {
                                if (pnrSearchMode == PNRSearchMode.NEW_ADDITION) {
                                    schedulePnrRetry(pnr)
                                }
                                if (actionResult.terminate) resultExceptionLiveData.value = ResultException(0, actionResult.error)
                                else resultExceptionLiveData.value = DefaultAPIException()
                                end = true
                            }
                            else -> {
                                // A null method name throws here and is handled by the generic
                                // catch below.
                                val scrapingMethodName = actionResult.pnrMethodName!!
                                val scrapingMethod = getTrainPnrStatusFetchModeFromAddPnrMethodName(scrapingMethodName)
                                scrapingMethod?.let {
                                    // Only a VISIBLE_WEBVIEW request carries the captured page; in
                                    // this branch that happens only on the first pass.
                                    val trainPnrStatusRequest = if (AddPnrMethod.AddPnrMethodName.VISIBLE_WEBVIEW == actionResult.pnrMethodName) {
                                        TrainPnrStatusRequest(pnr, pnrSearchMode, source = "AddPnrVisibleWebView", capturedPage = pnrJson)
                                    } else {
                                        TrainPnrStatusRequest(pnr, pnrSearchMode, source = "AddPnrVisibleWebView")
                                    }
                                    val trainPnrStatusResponse = pnrStatusRepository.getPnrStatusResponse(trainPnrStatusRequest, scrapingMethod)

                                    // Recorded before the result is checked, so the next
                                    // repository request lists this method as used whether it
                                    // succeeded or failed.
                                    usedMethodList.add(scrapingMethodName)

                                    when (trainPnrStatusResponse.isSuccess) {
                                        true -> {
                                            val result = (trainPnrStatusResponse as Result.Success).data as TrainPnrStatusResponse
                                            end = true
                                            trainItineraryLiveData.value = result.trainItinerary
                                        }
                                        false -> {
                                            val error = (trainPnrStatusResponse as Result.Failure).error
                                            // This message becomes the error passed in the next
                                            // action request.
                                            genericErrorMessage = error?.message ?: getGenericErrorMessage()
                                        }
                                    }
                                } ?: run {
                                    // A method with no matching fetch mode still counts as used,
                                    // and the loop asks the repository again.
                                    usedMethodList.add(scrapingMethodName)
                                    genericErrorMessage = getGenericErrorMessage()
                                }
                            }
                        }
                    } while (!end)
                } catch (cancellation: CancellationException) {
                    // Rethrown so the coroutine cancels normally; this also skips resetting the
                    // loading flag.
                    throw cancellation
                } catch (error: Exception) {
                    val e = Exception("PNR Status Fetch: TrainAddPnrDialogViewModel: ${error.message}")
                    // The failure is reported to Crashlytics with a fixed label prefixed to the
                    // original message.
                    FirebaseCrashlytics.getInstance().recordException(e)
                    if (pnrSearchMode == PNRSearchMode.NEW_ADDITION) {
                        schedulePnrRetry(pnr)
                    }

                    // A ResultException reaches observers as it is; any other error becomes
                    // DefaultAPIException.
                    resultExceptionLiveData.value = error as? ResultException ?: DefaultAPIException()
                }
            }
            // Reached on every path except cancellation, because other exceptions are caught above.
            loadingLiveData.value = false
        }
    }

    /**
     * Fallback text used when a failure has no message or a method has no fetch mode.
     */
    private fun getGenericErrorMessage(): String = (getApplication<Application>() as Context).resources.getString(R.string.generic_error_message)
}
