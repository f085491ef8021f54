package service

import com.jalrono.payment.upi.UpiInfo
import network.ServerResponse
import retrofit2.http.GET
import retrofit2.http.Query

/** The payment server's API that checks a UPI id. */
interface UpiService {

    @GET("payments/v1/upi/validate")
    suspend fun getUpiInfo(@Query("vpa") upiId: String): ServerResponse<UpiInfo>
}
