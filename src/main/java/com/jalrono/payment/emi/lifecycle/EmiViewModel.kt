package com.jalrono.payment.emi.lifecycle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.jalrono.payment.card.EmiOption
import com.jalrono.payment.emi.data.EmiBank

import resource.Resource

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import repository.EmiRepository


class EmiViewModel(private val emiRepository: EmiRepository) : ViewModel() {

    val banks = MutableLiveData<Resource<List<EmiBank>>>()

    val emiOption = MutableLiveData<Resource<EmiOption>>()

    /**
     * Retrieve the list of supported banks for EMI.
     * @param amount The amount.
     * @param paymentId The payment id.
     */
    fun requestSupportedBanks(amount: Float, paymentId: String) {
        // Set on the main thread before launching, so observers see Loading before any result.
        banks.value = Resource.Loading()
        viewModelScope.launch {
            // Only the repository call runs on IO; the assignment resumes on viewModelScope's main
            // dispatcher, so value works here.
            banks.value = withContext(Dispatchers.IO) {
                val resource = emiRepository.getSupportedBanks(amount, paymentId)
                if (resource.isSuccess) {
                    Resource.Success(resource.asSuccess().data)
                } else {
                    // Every failure carries code 1, whatever the cause.
                    Resource.Error(resource.asError().exception, 1)
                }
            }
        }
    }

    /**
     * Retrieve EMI terms for a card.
     * @param cardBin The card bin.
     * @param amount The amount.
     * @param paymentId The payment id.
     */
    fun requestEmiTermsForCard(cardBin: String, amount: Float, paymentId: String) {
        // A second call while one is pending starts another request; whichever finishes last sets
        // emiOption.
        emiOption.value = Resource.Loading()
        viewModelScope.launch {
            emiOption.value = withContext(Dispatchers.IO) {
                val resource = emiRepository.getEmiOptionForCard(cardBin, amount, paymentId)
                if (resource.isSuccess) {
                    Resource.Success(resource.asSuccess().data)
                } else {
                    Resource.Error(resource.asError().exception, 1)
                }
            }
        }
    }
}
