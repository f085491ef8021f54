/*
 * Holds one suggestion entry of an assistant reply, with Gson mapping each snake_case JSON key
 * onto a property, and is Serializable so instances can go through Java serialization. Only id is
 * required, and suggestionType falls back to "deeplink" when a Kotlin caller leaves it out.
 * Equality and hashing both cover all seven properties.
 */
package com.jalrono.lib.tara.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SuggestionModel(
    @SerializedName("id")
    val id: String,
    @SerializedName("suggestion_action_id")
    val suggestionActionId: String? = null,
    @SerializedName("suggestion_deeplink")
    val suggestionDeeplink: String? = null,
    @SerializedName("suggestion_text")
    val suggestionText: VoaTextResponseModel? = null,
    @SerializedName("action_name")
    val actionName: VoaTextResponseModel? = null,
    @SerializedName("suggestion_type")
    val suggestionType: String = "deeplink",
    @SerializedName("bg_image")
    val bgImage: String? = null
) : Serializable {
    /**
     * Folds each property in declaration order with the factor 31, counting a null as 0, so two
     * instances that pass equals always produce the same hash.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (suggestionActionId?.hashCode() ?: 0)
        result = 31 * result + (suggestionDeeplink?.hashCode() ?: 0)
        result = 31 * result + (suggestionText?.hashCode() ?: 0)
        result = 31 * result + (actionName?.hashCode() ?: 0)
        result = 31 * result + suggestionType.hashCode()
        result = 31 * result + (bgImage?.hashCode() ?: 0)
        return result
    }

    /**
     * Compares property by property and returns false at the first difference; suggestionText and
     * actionName defer to VoaTextResponseModel.equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SuggestionModel) return false
        if (id != other.id) return false
        if (suggestionActionId != other.suggestionActionId) return false
        if (suggestionDeeplink != other.suggestionDeeplink) return false
        if (suggestionText != other.suggestionText) return false
        if (actionName != other.actionName) return false
        if (suggestionType != other.suggestionType) return false
        if (bgImage != other.bgImage) return false
        return true
    }
}
