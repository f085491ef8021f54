package payment

import com.jalrono.payment.models.Payment
import com.jalrono.payment.models.PaymentDataModel

/** What a payment section hands to its host: a mode to open, or the data to pay with. */
interface PaymentListener {
    fun onPaymentModeSelected(mode: Payment.Mode, amount: Float, orderId: String)

    fun onPaymentDataSelected(paymentData: PaymentDataModel, isV4ActionsEnabled: Boolean)
}
