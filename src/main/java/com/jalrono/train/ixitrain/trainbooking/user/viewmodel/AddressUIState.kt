/*
 * Models the address screen as a sealed set of states: idle, success with the address, display
 * mode and autofill flag, or error with a reason. Because the class is sealed, a when over it can
 * cover every state without an else branch.
 */
package com.jalrono.train.ixitrain.trainbooking.user.viewmodel

import com.jalrono.train.ixitrain.trainbooking.user.model.IrctcUserResidentialAddressResponse

sealed class AddressUIState {

    object IdleState : AddressUIState()
    data class SuccessState(
        val residentialAddress: IrctcUserResidentialAddressResponse,
        val type: FunctionCallToDisplayAddress,
        val shouldAutoFill: Boolean
    ) : AddressUIState() {
        /**
         * True only when address, state, city and pinCode are all non-empty and postOffice
         * contains selectedPostOffice; an empty pinCode alone makes it false.
         */
        fun isAddressComplete(): Boolean {
            return !residentialAddress.address.isNullOrEmpty() &&
                    !residentialAddress.state.isNullOrEmpty() &&
                    !residentialAddress.city.isNullOrEmpty() &&
                    !residentialAddress.pinCode.isNullOrEmpty() &&
                    residentialAddress.postOffice.contains(residentialAddress.selectedPostOffice)
        }
    }

    data class ErrorState(val failure: FunctionCallOnError) : AddressUIState()

    enum class FunctionCallToDisplayAddress {
        DISPLAY_ADDRESS_WITH_ADDRESS_LINE,
        DISPLAY_ADDRESS_WITHOUT_ADDRESS_LINE
    }

    enum class FunctionCallOnError {
        CANNOT_DETECT_LOCATION,
        NONE,
        SHOW_INVALID_PIN_CODE_ERROR
    }

}
