/*
 * Loads UPI details for an id and publishes each state through upiInfoLiveData. Loading is set
 * straight away on the caller's thread. The service call then runs on the IO dispatcher. Its
 * Success or Error resource is set back on viewModelScope's main dispatcher, and the work is
 * cancelled when the ViewModel is cleared.
 */
package com.jalrono.payment.async

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import network.toResult
import com.jalrono.payment.upi.UpiInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import result.ApiResponse
import resource.Resource
import service.UpiService

class UpiViewModel(private val upiService: UpiService) : ViewModel() {

    val upiInfoLiveData = MutableLiveData<Resource<UpiInfo>>()

    fun loadUpiInfo(upiId: String) {
        upiInfoLiveData.value = Resource.Loading()
        viewModelScope.launch {
            val resource = withContext(Dispatchers.IO) {
                val apiResponse = try {
                    upiService.getUpiInfo(upiId).toResult()
                } catch (e: Exception) {
                    ApiResponse.Error(e)
                }
                if (apiResponse.isSuccess) {
                    Resource.Success(apiResponse.asSuccess().data)
                } else {
                    Resource.Error(apiResponse.asError().exception, 1)
                }
            }
            upiInfoLiveData.value = resource
        }
    }
}
