/*
 * Holds free-cancellation state for a screen and builds its service when it is created. The
 * eligibility fetch runs on viewModelScope and publishes Loading, then Success or Error, through
 * fetchResult. Widget visibility sits in a private LiveData that is exposed read-only and is also
 * pushed into FcUnifiedWidgetState. The confirmation's last shown time and last interaction go to
 * private SharedPreferences, and callers set the public flags directly.
 */
package com.jalrono.train.ixitrain.trainbooking.freecancellation.viewmodel

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalrono.lib.utils.http.NetworkManager
import com.jalrono.train.ixitrain.common.fcunifiedwidget.FcUnifiedWidgetState
import com.jalrono.train.ixitrain.common.fcunifiedwidget.model.FcCMSContent
import com.jalrono.train.ixitrain.trainbooking.freecancellation.model.FreeCancellationDataModel
import fd.ApiResponse2
import fd.Resource
import go.FreeCancellationRequest
import io.FreeCancellationService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import o1.toApiResponse2
import q1.asFailure
import q1.asSuccess

class FreeCancellationEligibilityViewModel : ViewModel() {

    private val service: FreeCancellationService
    val fetchResult: MutableLiveData<Resource<FreeCancellationDataModel>> = MutableLiveData()
    val isEligible: MutableLiveData<Boolean> = MutableLiveData()
    var isFcWidgetShown = false
    var isConfirmationDismissed = false
    var isConfirmationShown = false
    var isFcEventLogged = false

    /**
     * Stays null until updateWidgetState is first called, so observers can tell "unset" from
     * false.
     */
    private val widgetVisibility: MutableLiveData<Boolean?> = MutableLiveData(null)
    val exposedWidgetVisibility: LiveData<Boolean?> = widgetVisibility

    /**
     * Construction throws IllegalStateException if NetworkManager.instance is null, so
     * NetworkManager must be set up before this ViewModel is created.
     */
    init {
        val networkManager = NetworkManager.instance
            ?: throw IllegalStateException("NetworkManager not initialized. Please call init()")
        service = networkManager.serviceFactory().create(FreeCancellationService::class.java)
    }


    fun fetchFreeCancellationInfo(freeCancellationRequest: FreeCancellationRequest) {
        // Loading is assigned directly, so this must be called on the main thread. The result is
        // assigned after withContext returns to viewModelScope's main dispatcher.
        fetchResult.value = Resource.Loading()

        viewModelScope.launch {
            val data = withContext(Dispatchers.IO) {
                // Any failure while calling or converting becomes a failed result
                val output = try {
                    service.getFreeCancellationInfo(FreeCancellationRequest.toJsonObject(freeCancellationRequest)).toApiResponse2()
                } catch (e: Exception) {
                    ApiResponse2.Failure(e)
                }

                if (output.isSuccess) {
                    Resource.Success(output.asSuccess().data)
                } else {
                    Resource.Error(output.asFailure().exception)
                }
            }
            fetchResult.value = data
        }
    }

    fun updateWidgetState(enabled: Boolean) {
        widgetVisibility.value = enabled
        // The second argument is read from the FcCMSContent singleton on each call.
        FcUnifiedWidgetState.setFcEnabled(enabled,FcCMSContent.getInstance().enableFCPreserveFromBookingSummary)

    }


    fun saveConfirmationShownTime(context: Context) {
        val sp =
            context.getSharedPreferences("freeCancellationShowConfirmationParams", Context.MODE_PRIVATE)
        // commit() writes synchronously on the calling thread and its result is ignored.
        sp.edit().putLong("fcConfirmationLastShownTime", System.currentTimeMillis()).commit()
    }

    fun saveConfirmationInteraction(context: Activity?, ctaCLicked: Boolean) {
        // Nothing is saved once isConfirmationDismissed is true; otherwise context must be
        // non-null or the !! throws.
        if (!isConfirmationDismissed) {
            context!!.getSharedPreferences(
                "freeCancellationShowConfirmationParams",
                Context.MODE_PRIVATE
            )
                .edit().putBoolean("fcConfirmationLastInteraction", ctaCLicked).commit()
        }
    }

    fun setEligible(eligible: Boolean) {
        isEligible.value = eligible
    }

}
