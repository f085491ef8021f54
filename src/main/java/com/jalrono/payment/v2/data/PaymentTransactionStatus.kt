package com.jalrono.payment.v2.data

enum class PaymentTransactionStatus {
    // Payment flow is not started yet
    INITIATED,

    // Payment flow is launched and is in progress
    IN_PROGRESS,

    // Payment flow is launched and is in progress, with progress shown
    IN_PROGRESS_WITH_SHOW_PROGRESS,

    // Payment flow completed with success
    SUCCESS,

    // Payment flow completed with failure
    FAILURE,

    // Payment flow was canceled
    CANCELED,

    /**
     * Kept apart from FAILURE, which marks a flow that ran to completion.
     */
    ERROR
}
