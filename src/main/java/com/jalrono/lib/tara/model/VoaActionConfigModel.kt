/*
 * Carries the behaviour flags of an assistant reply: whether it dismisses, launches or speaks on
 * its own, the screen mode, and whether the user may type. It also carries an optional deeplink
 * and action id. All properties are var, so changing one also changes the hash, and an instance
 * kept in a HashSet or used as a HashMap key must not be mutated.
 */
package com.jalrono.lib.tara.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class VoaActionConfigModel(
    @SerializedName("auto_dismiss")
    var autoDismiss: Boolean,
    @SerializedName("auto_launch")
    var autoLaunch: Boolean,
    @SerializedName("auto_speak")
    var autoSpeak: Boolean,
    @SerializedName("screen_mode")
    var screenMode: String,
    @SerializedName("user_input_allowed")
    var userInputAllowed: Boolean,
    @SerializedName("deeplink_url")
    var deeplinkUrl: String? = null,
    @SerializedName("action_id")
    var actionId: String? = null
): Serializable {
    /**
     * Booleans hash as 1231 for true and 1237 for false. With autoDismiss true and autoLaunch
     * false, the first two steps give 1231, then 31 * 1231 + 1237 = 39398.
     */
    override fun hashCode(): Int {
        var result = autoDismiss.hashCode()
        result = 31 * result + autoLaunch.hashCode()
        result = 31 * result + autoSpeak.hashCode()
        result = 31 * result + screenMode.hashCode()
        result = 31 * result + userInputAllowed.hashCode()
        result = 31 * result + (deeplinkUrl?.hashCode() ?: 0)
        result = 31 * result + (actionId?.hashCode() ?: 0)
        return result
    }

    /**
     * Checks every property, including both nullable ones, in the same order hashCode uses.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VoaActionConfigModel) return false
        if (autoDismiss != other.autoDismiss) return false
        if (autoLaunch != other.autoLaunch) return false
        if (autoSpeak != other.autoSpeak) return false
        if (screenMode != other.screenMode) return false
        if (userInputAllowed != other.userInputAllowed) return false
        if (deeplinkUrl != other.deeplinkUrl) return false
        if (actionId != other.actionId) return false
        return true
    }
}
