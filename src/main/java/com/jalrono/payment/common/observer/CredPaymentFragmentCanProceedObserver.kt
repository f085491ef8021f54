package com.jalrono.payment.common.observer

import android.view.View
import androidx.lifecycle.Observer
import com.jalrono.payment.app.cred.CredPaymentFragment
import paymentmodels.EligibilityResult

/** Shows the section's pay button only when the gateway finds the customer eligible. */
class CredPaymentFragmentCanProceedObserver(private val fragment: CredPaymentFragment) : Observer<EligibilityResult> {
    override fun onChanged(value: EligibilityResult) {
        fragment.binding.btnPayWithCred.visibility = if (value.isEligible) View.VISIBLE else View.GONE
    }
}
