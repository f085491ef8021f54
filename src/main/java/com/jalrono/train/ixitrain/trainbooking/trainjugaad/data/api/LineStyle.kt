/*
 * Gson maps the JSON strings "DOTTED" and "LINE" onto these two constants through SerializedName.
 */
package com.jalrono.train.ixitrain.trainbooking.trainjugaad.data.api

import com.google.gson.annotations.SerializedName

enum class LineStyle(private val style: String) {
    @SerializedName("DOTTED")
    DOTTED("DOTTED"),

    @SerializedName("LINE")
    LINE("LINE");
}
