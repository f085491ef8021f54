/*
 * Enumerates two wallet kinds, each paired with a lowercase label that getType returns.
 */
package com.jalrono.train.ixitrain.trainbooking.refunds.cancellationFlow.model

enum class WalletType(private val type: String) {
    JALRONO_MONEY_MAX("jalrono money max"),
    JALRONO_MONEY("jalrono money");

    fun getType(): String {
        return type
    }
}
