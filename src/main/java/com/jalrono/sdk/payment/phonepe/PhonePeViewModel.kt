package com.jalrono.sdk.payment.phonepe

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class PhonePeViewModel : ViewModel() {
    /**
     * Created on first access, then shared by every observer of this ViewModel.
     */
    val phonePeResultMutableLiveData: MutableLiveData<PhonePePaymentFinished> by lazy { MutableLiveData() }
}
