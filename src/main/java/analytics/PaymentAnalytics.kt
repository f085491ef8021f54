package analytics

import com.jalrono.analytics.JalronoTracker
import com.jalrono.payment.models.PaymentMethod

/** Tracks the payment mode a customer picks for an order. */
object PaymentAnalytics {

    @JvmStatic
    fun logPaymentModeSelected(orderId: String, type: PaymentMethod.Type) =
        logPaymentModeSelectedWithParams(orderId, type, emptyMap())

    @JvmStatic
    fun logPaymentModeSelectedWithParams(orderId: String, type: PaymentMethod.Type, params: Map<String, String>) {
        JalronoTracker.getInstance().cleverTapModule.trackEvent(
            "Payment Mode Selected", mapOf("OrderID" to orderId, "Mode" to type.type) + params
        )
    }
}
