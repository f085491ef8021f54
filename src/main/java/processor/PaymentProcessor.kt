package processor

import com.jalrono.payment.v2.gateway.PaymentGatewayId
import gateway.PaymentGateway

/** Holds the gateways of a payment session. */
interface PaymentProcessor {

    fun getGateway(id: PaymentGatewayId): PaymentGateway

    /** Sets every gateway up; true when all are ready. */
    suspend fun initialize(): Boolean
}
