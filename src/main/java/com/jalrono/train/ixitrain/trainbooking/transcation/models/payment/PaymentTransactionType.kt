/*
 * Distinguishes the two payment transaction kinds: train and IRCTC packages.
 */
package com.jalrono.train.ixitrain.trainbooking.transcation.models.payment

enum class PaymentTransactionType {
    TRAIN,
    IRCTC_PACKAGES
}
