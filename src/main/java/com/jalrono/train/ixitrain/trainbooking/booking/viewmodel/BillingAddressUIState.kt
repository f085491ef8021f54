/*
 * Models the billing address states as a closed hierarchy: idle, success with an address and a
 * display mode, or error with a failure kind. A when over a value of this type can therefore be
 * exhaustive.
 */
package com.jalrono.train.ixitrain.trainbooking.booking.viewmodel

import com.jalrono.train.ixitrain.trainbooking.booking.model.response.BillingAddress

sealed class BillingAddressUIState {
    object IdleState : BillingAddressUIState()

    /**
     * type falls back to DISPLAY_ADDRESS_WITH_ADDRESS_LINE when the caller gives none.
     */
    data class SuccessState(
        val billingAddress: BillingAddress,
        val type: FunctionCallToDisplayAddress = FunctionCallToDisplayAddress.DISPLAY_ADDRESS_WITH_ADDRESS_LINE
    ) : BillingAddressUIState()

    data class ErrorState(val failure: FunctionCallOnError) : BillingAddressUIState()

    /**
     * NONE is itself an error kind, so an ErrorState can name no specific failure.
     */
    enum class FunctionCallOnError {
        SHOW_ADDRESS_WITH_LOCATION_OR_ORIGIN_STATION,
        CANNOT_DETECT_LOCATION,
        NONE,
        SHOW_INVALID_PIN_CODE_ERROR
    }

    enum class FunctionCallToDisplayAddress {
        DISPLAY_ADDRESS_WITH_ADDRESS_LINE,
        DISPLAY_ADDRESS_WITHOUT_ADDRESS_LINE
    }
}
