/*
 * Gson-mapped, serializable record of a recommended payment mode, holding its type and its list of
 * tags.
 */
package com.jalrono.payment.recommendation

import com.google.gson.annotations.SerializedName
import com.jalrono.payment.models.PaymentMethod
import java.io.Serializable

class RecommendedMode : Serializable {
    @SerializedName("type")
    private var method: PaymentMethod.Type? = null

    @SerializedName("tags")
    val tags: List<String>? = null
}
