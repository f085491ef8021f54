/*
 * Holds a lazily created LiveData through which a payment-finished result is posted and observed.
 */
package com.jalrono.sdk.payment.gpay

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalrono.sdk.payment.data.GpayPaymentFinished

class GpayViewModel : ViewModel() {
    val gpayResultMutableLiveData: MutableLiveData<GpayPaymentFinished> by lazy { MutableLiveData() }
}
