/*
 * Wraps the EMI service calls so that callers get an ApiResponse instead of an exception. The bank
 * lookup leaves the conversion to toResult. The per-card lookup unwraps the response data itself
 * and keeps a single option.
 */
package com.jalrono.payment.emi.repo

import com.jalrono.payment.card.EmiOption
import com.jalrono.payment.emi.data.EmiBank
import network.toResult
import repository.EmiRepository
import result.ApiResponse
import service.EmiService

class EmiRepositoryImpl(private val emiService: EmiService) : EmiRepository {

    override suspend fun getSupportedBanks(amount: Float, cardBin: String?): ApiResponse<List<EmiBank>> =
        try {
            emiService.getSupportedBanks(amount, cardBin).toResult()
        } catch (e: Exception) {
            ApiResponse.Error(e)
        }

    override suspend fun getEmiOptionForCard(
        cardBin: String?,
        amount: Float,
        bankCode: String?
    ): ApiResponse<EmiOption> =
        try {
            // Any exception from the service call becomes ApiResponse.Error instead of
            // propagating to the caller.
            val response = emiService.getEmiOptionForCard(cardBin, amount, bankCode).data
            // A null or empty list is thrown as EmiOptionsUnavailableException, so the catch below
            // turns it into ApiResponse.Error.
            if (response == null || response.isEmpty()) {
                throw EmiOptionsUnavailableException()
            }
            // When several options come back, only the first one is used.
            ApiResponse.Success(response.first())
        } catch (e: Exception) {
            ApiResponse.Error(e)
        }
}
