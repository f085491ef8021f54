package com.jalrono.train.ixitrain.userdatareport.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jalrono.lib.components.framework.DefaultAPIException
import com.jalrono.lib.components.framework.ResultException
import com.jalrono.lib.utils.NetworkUtils
import com.jalrono.train.ixitrain.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import mapper.toFailureRoubleOrDefault
import mapper.toState
import mapper.toSuccessRoubleOrDefault
import model.UserDataReportFeature
import repository.UserDataReportRepository
import resource.Resource
import state.UserDataReportUiState

/**
 * Contains the state of UserDataReport screen.
 */
class UserDataReportViewModel(
    application: Application,
    val repository: UserDataReportRepository
) : AndroidViewModel(application) {

    // Delay applied before each network call.
    val delayMillis = 1000L


    /**
     * Gets the user data report UI state for a specific feature.
     *
     * @param feature The feature for which to fetch the UI state data
     * @return [LiveData] containing the [Resource] of the user data report UI state.
     */
    fun getUserDataReportUiStateForFeature(feature: UserDataReportFeature): LiveData<Resource<UserDataReportUiState>> {
        // Each call returns its own LiveData, so callers must observe the returned instance and
        // not a shared one.
        val liveData = MutableLiveData<Resource<UserDataReportUiState>>()
        // Set synchronously, so the first value an observer receives is Loading.
        liveData.value = Resource.Loading()

        // Runs in viewModelScope, so the request is cancelled when this ViewModel is cleared.
        viewModelScope.launch {
            // The request is still attempted after reporting missing connectivity.
            if (!NetworkUtils.isConnected(getApplication<Application>().applicationContext)) {
                // This error is later overwritten by the outcome of the request below.
                liveData.value =
                    Resource.Error(createNoInternetException())
            }
            try {
                delay(delayMillis)
                val response = repository.getUserDataReport(feature)
                if (response.isSuccessful) {
                    val successRouble = response.toSuccessRoubleOrDefault()
                    // A null payload throws here, and the catch below reports it as the default
                    // API error.
                    liveData.value = Resource.Success(successRouble.data!!.toState())
                } else {
                    val failureRouble = response.toFailureRoubleOrDefault()
                    liveData.value =
                        Resource.Error(failureRouble.error as? ResultException ?: createDefaultApiException())
                }
            } catch (e: Exception) {
                // Only the message is kept, because the original exception is not attached as the
                // cause.
                FirebaseCrashlytics.getInstance().recordException(
                    Exception("UserDataReport: UserDataReportViewModel: get user category threw exception: ${e.message}")
                )
                liveData.value =
                    Resource.Error((e as? ResultException) ?: createDefaultApiException())
            }
        }
        return liveData
    }

    /**
     * Saves the user input for a specific category and feature.
     *
     * @param feature The feature for which the user input is being saved.
     * @param categoryId The ID of the category for user input.
     * @param userInput The map of user input.
     * @return [LiveData] containing the [Resource] indicating success or failure.
     */
    fun saveUserInput(feature: UserDataReportFeature, categoryId: Int, userInput: Map<String, Any>): LiveData<Resource<Boolean>> {
        val liveData = MutableLiveData<Resource<Boolean>>()
        liveData.value = Resource.Loading()

        viewModelScope.launch {
            // The request is still attempted after reporting missing connectivity.
            if (!NetworkUtils.isConnected(getApplication<Application>().applicationContext)) {
                liveData.value =
                    Resource.Error(createNoInternetException())
            }
            try {
                // Suspends without blocking the main thread, so the Loading or no-internet value
                // stays visible for at least this long.
                delay(delayMillis)
                val response = repository.saveUserInput(feature, categoryId, userInput)
                if (response.isSuccessful) {
                    val successRouble = response.toSuccessRoubleOrDefault()
                    // Unlike the report call, the payload is passed through even when it is null.
                    liveData.value = Resource.Success(successRouble.data)
                } else {
                    val failureRouble = response.toFailureRoubleOrDefault()
                    liveData.value =
                        Resource.Error(failureRouble.error as? ResultException ?: createDefaultApiException())
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(
                    Exception("UserDataReport: UserDataReportViewModel: save user input threw exception: ${e.message}")
                )
                liveData.value =
                    Resource.Error((e as? ResultException) ?: createDefaultApiException())
            }
        }

        return liveData
    }

    fun createDefaultApiException() = DefaultAPIException(getApplication())

    /**
     * Code 0 marks the missing-connectivity error, and its message comes from string resources.
     */
    fun createNoInternetException() = ResultException(
        0,
        getApplication<Application>().resources.getString(R.string.no_internet_connectivity)
    )

}
