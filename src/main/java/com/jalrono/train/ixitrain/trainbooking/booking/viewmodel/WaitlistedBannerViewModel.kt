/*
 * Fetches the waitlisted banner for a trip through the repository on viewModelScope and posts the
 * outcome to bannerResult. bannerState exposes that same mutable instance. Only a Success with
 * data or an Error changes the value. The nested factory lets ViewModelProvider build this
 * ViewModel with its repository.
 */
package com.jalrono.train.ixitrain.trainbooking.booking.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.jalrono.train.ixitrain.trainbooking.booking.model.response.WaitlistedBannerResponse
import kotlinx.coroutines.launch
import resource.Resource
import waitlistedbanner.WaitlistedBannerRepository

class WaitlistedBannerViewModel(
    private val repository: WaitlistedBannerRepository
) : ViewModel() {

    private val bannerResult = MutableLiveData<Resource<WaitlistedBannerResponse>>()
    val bannerState = bannerResult

    fun getWaitlistedBanner(tripId: String) {
        viewModelScope.launch {
            when (val result = repository.getWaitlistedBannerData(tripId)) {
                is Resource.Success -> {
                    // A Success whose data is null leaves the previous value in place.
                    result.data?.let {
                        bannerResult.value = Resource.Success(it)
                    }

                }

                is Resource.Error -> {
                    // A missing cause is replaced with a generic Throwable, so observers get an
                    // error object in this branch.
                    bannerResult.value = Resource.Error(result.error ?: Throwable("Cause not found"), 1)
                }

                is Resource.Loading -> {

                }
                is Resource.Empty -> {

                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    internal class WaitlistedBannerViewModelFactory(
        private val repository: WaitlistedBannerRepository
    ) : ViewModelProvider.Factory {
        /**
         * Ignores modelClass and returns this ViewModel for any request. A type mismatch surfaces
         * only where the caller uses the result.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return WaitlistedBannerViewModel(repository) as T
        }
    }

}
