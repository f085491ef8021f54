package com.jalrono.train.ixitrain.instantrefund.model

import java.io.Serializable

/**
 * The refund destinations a user has set up: a UPI ID, a bank account, either or neither.
 */
data class PaymentModel(
    val upiData: UpiDetailModel? = null,
    val bankAccDetail: BankAccDetailModel? = null
) : Serializable

data class UpiDetailModel(val upiId: String) : Serializable

data class BankAccDetailModel(val accountNumber: String, val ifsc: String) : Serializable
