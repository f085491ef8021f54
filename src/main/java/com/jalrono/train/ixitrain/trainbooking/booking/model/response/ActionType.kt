/*
 * Gson reads and writes these three constants by the names in their SerializedName annotations,
 * which match the constant names.
 */
package com.jalrono.train.ixitrain.trainbooking.booking.model.response

import com.google.gson.annotations.SerializedName

enum class ActionType(private val type: String) {
    @SerializedName("PRE_BOOK_AVAILABILITY")
    PRE_BOOK_AVAILABILITY(" PRE_BOOK_AVAILABILITY"),

    @SerializedName("TRANSACTIONS_DETAIL_PAGE")
    TRANSACTIONS_DETAIL_PAGE("TRANSACTIONS_DETAIL_PAGE"),

    @SerializedName("TRIP_DETAILS_PAGE")
    TRIP_DETAILS_PAGE("TRIP_DETAILS_PAGE")
}
