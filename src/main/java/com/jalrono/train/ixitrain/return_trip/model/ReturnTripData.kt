package com.jalrono.train.ixitrain.return_trip.model

/** The server's answer on a return trip: the user's state and the offer made to the user. */
data class ReturnTripData(
    val userState: String?,
    val offerDetails: OfferDetails?
) {
    data class OfferDetails(
        val offerStatus: String?,
        val offerType: String?
    )
}
