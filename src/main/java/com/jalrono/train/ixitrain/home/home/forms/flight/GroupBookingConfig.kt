/*
 * Holds the group booking settings, with Gson mapping each JSON key onto its backing field. Any
 * argument left out when the class is built in Kotlin takes its default: disabled, the built-in
 * launch URL, and the built-in title. Equality, hashing and text form are written by hand to match
 * what a data class would give.
 */
package com.jalrono.train.ixitrain.home.home.forms.flight

import com.google.gson.annotations.SerializedName

/**
 * Group booking config: whether it is enabled, the URL to launch and its title.
 */
class GroupBookingConfig(
    @field:SerializedName("enabled")
    val enabled: Boolean = false,
    @field:SerializedName("launchUrl")
    val launchUrl: String = DEFAULT_LAUNCH_URL,
    @field:SerializedName("title")
    val title: String? = DEFAULT_TITLE
) {
    companion object {
        private const val DEFAULT_LAUNCH_URL =
            "https://booking.example/group/index.html?p=app_search_form"
        private const val DEFAULT_TITLE = "Group Booking"
    }

    /**
     * Two configs are equal only when enabled, launchUrl and title all match, and two null titles
     * count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GroupBookingConfig) return false

        if (enabled != other.enabled) return false
        if (launchUrl != other.launchUrl) return false
        if (title != other.title) return false

        return true
    }

    /**
     * Combines the three fields with the 31 multiplier. A null title adds 0, so configs that are
     * equal under equals always hash alike.
     */
    override fun hashCode(): Int {
        var result = enabled.hashCode()
        result = 31 * result + launchUrl.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints all three fields, showing a null title as "null".
     */
    override fun toString(): String {
        return "GroupBookingConfig(enabled=$enabled, launchUrl=$launchUrl, title=$title)"
    }


}
