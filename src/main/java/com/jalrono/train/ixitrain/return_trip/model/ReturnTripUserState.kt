/*
 * Five user states for the return-trip flow. The resolver turns the userState string from the data
 * into one of them, and plain "NEW_USER" and "EXISTING_USER" count as the without-PNR states.
 */
package com.jalrono.train.ixitrain.return_trip.model

enum class ReturnTripUserState {
    NEW_USER_WITH_PNR,
    NEW_USER_WITHOUT_PNR,
    EXISTING_USER_WITH_PNR,
    EXISTING_USER_WITHOUT_PNR,
    DEFAULT;

    object UserStateResolver {
        fun fromUserState(returnTripData: ReturnTripData): ReturnTripUserState {
            // Matching is exact and case-sensitive, so null, lowercase or unknown strings all give
            // DEFAULT.
            return when (returnTripData.userState) {
                "NEW_USER_WITH_PNR" -> NEW_USER_WITH_PNR
                "NEW_USER" -> NEW_USER_WITHOUT_PNR
                "EXISTING_USER_WITH_PNR" -> EXISTING_USER_WITH_PNR
                "EXISTING_USER" -> EXISTING_USER_WITHOUT_PNR
                else -> DEFAULT
            }
        }
    }
}
