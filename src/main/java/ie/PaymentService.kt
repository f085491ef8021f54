package ie

import com.jalrono.payment.models.PaymentOptions
import network.ServerResponse
import retrofit2.http.GET
import retrofit2.http.Path

/** The payment server's API for the options of a transaction. */
interface PaymentService {

    @GET("payments/v1/options/{transactionId}")
    suspend fun getPaymentOptions(@Path("transactionId") transactionId: String): ServerResponse<PaymentOptions>
}
