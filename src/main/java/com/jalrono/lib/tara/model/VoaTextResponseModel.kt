/*
 * Holds a piece of reply text twice, as SSML markup for speech and as a plain statement, plus an
 * ssml_id that defaults to an empty string when built in Kotlin.
 */
package com.jalrono.lib.tara.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class VoaTextResponseModel(
    @SerializedName("ssml")
    val ssml: String,
    @SerializedName("ssml_id")
    val ssmlId: String = "",
    @SerializedName("statement")
    val statement: String
): Serializable {
    /**
     * Combines the three strings with factor 31 in the same order equals compares them, which
     * keeps the two consistent.
     */
    override fun hashCode(): Int {
        var result = ssml.hashCode()
        result = 31 * result + ssmlId.hashCode()
        result = 31 * result + statement.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VoaTextResponseModel) return false
        if (ssml != other.ssml) return false
        if (ssmlId != other.ssmlId) return false
        if (statement != other.statement) return false
        return true
    }
}
