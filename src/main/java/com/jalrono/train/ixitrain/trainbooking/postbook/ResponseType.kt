/*
 * Lists the outcomes a post-booking response can report, as Gson reads them. Each constant maps to
 * the JSON string of its own name through SerializedName.
 */
package com.jalrono.train.ixitrain.trainbooking.postbook

import com.google.gson.annotations.SerializedName

enum class ResponseType {
    @SerializedName("BOOKING_SUCCESS")
    BOOKING_SUCCESS,
    @SerializedName("CANCEL_BUTTON_PRESSED_RETRY")
    CANCEL_BUTTON_PRESSED_RETRY,
    @SerializedName("CANCEL_BUTTON_PRESSED_REFUND")
    CANCEL_BUTTON_PRESSED_REFUND,

    /**
     * These constants are the post-booking error results: refund, retry, pending, and automatic
     * rebooking.
     */
    @SerializedName("POSTBOOK_ERROR_REFUND")
    POSTBOOK_ERROR_REFUND,
    @SerializedName("POSTBOOK_ERROR_RETRY")
    POSTBOOK_ERROR_RETRY,
    @SerializedName("POSTBOOK_ERROR_PENDING")
    POSTBOOK_ERROR_PENDING,
    @SerializedName("POSTBOOK_AUTO_REBOOK")
    POSTBOOK_AUTO_REBOOK
}
