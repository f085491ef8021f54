package launcher

import com.jalrono.payment.models.PaymentDataModel

/** Starts a payment with what the customer chose in a section of the payment options. */
interface PaymentLauncher {
    fun onPaymentModeSelected(paymentMethodBundle: PaymentDataModel, isV4ActionsEnabled: Boolean)
}
