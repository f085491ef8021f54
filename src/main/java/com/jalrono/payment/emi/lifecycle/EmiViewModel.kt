package com.jalrono.payment.emi.lifecycle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.jalrono.payment.card.EmiOption
import com.jalrono.payment.emi.data.EmiBank

import common.Resource

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import repository.EmiRepository

import result.get
import result.message

internal class EmiViewModel(private val emiRepository: EmiRepository) : ViewModel() {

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
                val resource = emiRepository.fetchSupportedBanks(amount, paymentId)
                if (resource.success) {
                    Resource.Success(resource.get().data)
                } else {
                    // Every failure carries code 1, whatever the cause.
                    Resource.Error(resource.message().error, 1)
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
                val resource = emiRepository.fetchEmiTermsForCard(cardBin, amount, paymentId)
                if (resource.success) {
                    Resource.Success(resource.get().data)
                } else {
                    Resource.Error(resource.message().error, 1)
                }
            }
        }
    }
}
