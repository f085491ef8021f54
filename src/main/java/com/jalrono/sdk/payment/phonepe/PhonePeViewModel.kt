/*
 * Holds a lazily created LiveData carrying a payment-finished flag, using the same payload type as
 * GpayViewModel.
 */
package com.jalrono.sdk.payment.phonepe

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalrono.sdk.payment.data.GpayPaymentFinished

class PhonePeViewModel : ViewModel() {
    val phonePeResultMutableLiveData: MutableLiveData<GpayPaymentFinished> by lazy { MutableLiveData() }
}
