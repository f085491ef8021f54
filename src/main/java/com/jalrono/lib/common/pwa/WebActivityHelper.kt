package com.jalrono.lib.common.pwa

import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import core.ConfigProvider
import core.RemoteConfig

/**
 * Helper which reads the link handling rules for a webview
 * from remote configuration
 */
class WebActivityHelper(remoteConfig: RemoteConfig) {

    private val remoteConfig: ConfigProvider = remoteConfig

    /**
     * Configuration containing [rules] list
     */
    @Keep
    data class Config(
        @SerializedName("rules") val rules: List<Rule>,
        @SerializedName("enabled") val enabled: Boolean,
    )

    /**
     * Represents a single rule to determine whether a link
     * will be open in webview or in an in-app browser
     *
     * @param [urlRegex] pattern for the urls this rule applies to
     *
     * @param [linkBehavior] determines how a link will open (i.e. in webview or as in app browser)
     */
    @Keep
    data class Rule(
        @SerializedName("urlRegex") val urlRegex: String,
        @SerializedName("linkBehavior") val linkBehavior: LinkBehavior,
    )

    /**
     * Determines whether a link should be open in webview
     * or in an in-app browser
     */
    enum class LinkBehavior {
        /**
         * Names must match the JSON strings; Gson reads unrecognised enum values as null.
         */
        @SerializedName("WEBVIEW")
        WEBVIEW,

        @SerializedName("IN_APP_BROWSER")
        IN_APP_BROWSER,
    }

    /**
     * Read and parsed once on first access, so later remote config updates are not seen here. If
     * parsing throws, the next access tries again.
     */
    val config: Config by lazy {
        val configString = this.remoteConfig.getString("webview_config")
        Gson().fromJson(configString, Config::class.java)
    }
}
