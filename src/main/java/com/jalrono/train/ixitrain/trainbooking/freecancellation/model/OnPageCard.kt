/*
 * Gson maps each of the three card variants from the identical name given in its SerializedName
 * annotation.
 */
package com.jalrono.train.ixitrain.trainbooking.freecancellation.model

import com.google.gson.annotations.SerializedName

enum class OnPageCard {
    @SerializedName("SELECTOR_CARD")
    SELECTOR_CARD,

    @SerializedName("SELECTOR_CARD_WITH_BENEFITS")
    SELECTOR_CARD_WITH_BENEFITS,

    @SerializedName("NO_SELECTOR_CARD")
    NO_SELECTOR_CARD
}
