/*
 * Number of UPI apps to place vertically, read from verticallyPlacedUpiAppsCount. It stays 0 when
 * that key is absent.
 */
package com.jalrono.payment.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UpiAppsConfig(
    @SerializedName("verticallyPlacedUpiAppsCount")
    val verticallyPlacedUpiAppsCount: Int = 0
) : Serializable
