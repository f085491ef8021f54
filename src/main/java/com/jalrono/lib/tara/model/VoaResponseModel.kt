/*
 * Wraps a whole assistant reply: a required action config, the list of suggestions and an optional
 * text, each decoded by Gson from its snake_case key.
 */
package com.jalrono.lib.tara.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class VoaResponseModel(
    @SerializedName("action_config")
    var actionConfig: VoaActionConfigModel,
    @SerializedName("suggestions")
    var suggestions: List<SuggestionModel>,
    @SerializedName("text_response")
    var textResponse: VoaTextResponseModel? = null,
): Serializable {
    /**
     * The list contributes an order-sensitive hash built from each SuggestionModel.hashCode, so
     * the same suggestions in another order give a different result.
     */
    override fun hashCode(): Int {
        var result = actionConfig.hashCode()
        result = 31 * result + suggestions.hashCode()
        result = 31 * result + (textResponse?.hashCode() ?: 0)
        return result
    }

    /**
     * Lists are equal only when they hold equal suggestions in the same order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VoaResponseModel) return false
        if (actionConfig != other.actionConfig) return false
        if (suggestions != other.suggestions) return false
        if (textResponse != other.textResponse) return false
        return true
    }
}
