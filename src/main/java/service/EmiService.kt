package service

import com.jalrono.payment.card.EmiOption
import com.jalrono.payment.emi.data.EmiBank
import network.ServerResponse
import retrofit2.http.GET
import retrofit2.http.Query

/** The payment server's API for paying in instalments. */
interface EmiService {

    @GET("payments/v1/emi/banks")
    suspend fun getSupportedBanks(
        @Query("amount") amount: Float,
        @Query("paymentId") paymentId: String?
    ): ServerResponse<List<EmiBank>>

    @GET("payments/v1/emi/options")
    suspend fun getEmiOptionForCard(
        @Query("cardBin") cardBin: String?,
        @Query("amount") amount: Float,
        @Query("paymentId") paymentId: String?
    ): ServerResponse<List<EmiOption>>
}
