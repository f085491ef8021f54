/*
 * Wallet-linking states: initiated, in progress, success or error.
 */
package com.jalrono.payment.v2.data

enum class LinkWalletStatus {
    INITIATED,
    IN_PROGRESS,
    SUCCESS,
    ERROR
}
