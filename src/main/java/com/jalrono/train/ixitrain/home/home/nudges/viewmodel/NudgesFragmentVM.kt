/*
 * Loads the nudges configuration lazily and exposes it as LiveData. The first read of nudgesConfig
 * creates the LiveData and launches a coroutine in viewModelScope, which builds a
 * NudgesConfigRepository and awaits its result. The LiveData then gets the data on success or null
 * on any other response. getMaxImpressionCount reads whatever value is current at call time.
 */
package com.jalrono.train.ixitrain.home.home.nudges.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import bh.AppHelper
import com.airbnb.lottie.k
import com.jalrono.train.ixitrain.home.common.PrefManager
import com.jalrono.train.ixitrain.home.home.nudges.model.NudgesConfig
import com.jalrono.train.ixitrain.home.home.nudges.repo.NudgesConfigRepository
import fd.ApiResponse2
import kotlinx.coroutines.launch
import pb.RemoteConfig
import uj.DataSource

class NudgesFragmentVM(
    val prefManager: PrefManager,
    val configService: AppHelper,
    val dataSource: DataSource,
    val tracker: RemoteConfig
) : ViewModel() {

    val animationLiveData: MutableLiveData<k> = MutableLiveData()

    fun getMaxImpressionCount(): Int {
        // Returns 3 whenever the LiveData holds no config, for example before the load finishes or
        // after it failed.
        return nudgesConfig.value?.maxImpressionCount ?: 3
    }

    private val nudgesConfigLazy: Lazy<MutableLiveData<NudgesConfig>> = lazy {
        MutableLiveData<NudgesConfig>().also {
            viewModelScope.launch {
                val nudgesRepo =
                    NudgesConfigRepository(configService, prefManager, tracker)
                val apiResponse = nudgesRepo.getNudgesConfig().await()
                // Non-success responses clear the value to null rather than keeping an older
                // config.
                nudgesConfig.value = if (apiResponse is ApiResponse2.Success) {
                    apiResponse.data
                } else {
                    null
                }
            }
        }
    }


    val nudgesConfig: MutableLiveData<NudgesConfig>
        get() = nudgesConfigLazy.value


    interface LoadCallback<T> {
        fun onSuccess(data: T)
        fun onError(throwable: Throwable)
    }


}
