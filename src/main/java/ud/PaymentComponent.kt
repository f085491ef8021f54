package ud

import androidx.fragment.app.FragmentActivity
import com.jalrono.payment.v2.gateway.JuspayPaymentGateway
import com.jalrono.payment.v2.gateway.PaymentGatewayId
import com.jalrono.payment.v2.processor.DefaultPaymentProcessor
import paymentmodels.PaymentSession
import processor.PaymentProcessor

/** Builds the payment processor of one payment session, with its gateways, for a screen. */
class PaymentComponent private constructor(private val processor: PaymentProcessor) {

    fun paymentProcessor(): PaymentProcessor = processor

    class Builder(private val activity: FragmentActivity) {
        private var session: PaymentSession? = null

        fun paymentSession(session: PaymentSession): Builder = apply { this.session = session }

        fun build(): PaymentComponent {
            val gateway = JuspayPaymentGateway(activity, checkNotNull(session) { "No payment session" })
            return PaymentComponent(DefaultPaymentProcessor(mapOf(PaymentGatewayId.JUSPAY to gateway)))
        }
    }
}
