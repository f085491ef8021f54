package repository

import com.jalrono.payment.card.EmiOption
import com.jalrono.payment.emi.data.EmiBank
import result.ApiResponse

/** The banks that offer instalments for an amount, and the instalment plans of one card. */
interface EmiRepository {

    suspend fun getSupportedBanks(amount: Float, cardBin: String?): ApiResponse<List<EmiBank>>

    suspend fun getEmiOptionForCard(cardBin: String?, amount: Float, bankCode: String?): ApiResponse<EmiOption>
}
