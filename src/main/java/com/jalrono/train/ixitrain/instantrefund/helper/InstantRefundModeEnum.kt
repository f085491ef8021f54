/*
 * Lists the instant refund modes, each carrying its string parameter value.
 */
package com.jalrono.train.ixitrain.instantrefund.helper

enum class InstantRefundModeEnum(val modeParam: String) {
    UPI("UPI"),
    BANK_ACCOUNT("BANK"),
    ALL("ALL")
}
