/*
 * Two orientation values that Gson reads from strings matching their constant names.
 */
package com.jalrono.train.ixitrain.trainbooking.listing.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class Orientation {
    @SerializedName("HORIZONTAL")
    HORIZONTAL,

    @SerializedName("VERTICAL")
    VERTICAL
}
