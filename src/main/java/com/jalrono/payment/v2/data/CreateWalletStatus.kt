/*
 * Wallet-creation states: initiated, in progress, success or error.
 */
package com.jalrono.payment.v2.data

enum class CreateWalletStatus {
    INITIATED,
    IN_PROGRESS,
    SUCCESS,
    ERROR
}
