package config

import com.jalrono.lib.utils.AppConfig
import org.json.JSONObject

/** The values the app's server configures (AppConfig: the shipped defaults and the server's update). */
class RemoteConfig private constructor() {

    fun getString(key: String): String? = AppConfig.config.opt(key)?.toString()

    fun getLong(key: String, defaultValue: Long): Long = AppConfig.config.optLong(key, defaultValue)

    fun getJSONObject(key: String): JSONObject? = AppConfig.config.optJSONObject(key)

    fun optJSONObject(key: String, defaultValue: JSONObject?): JSONObject? = getJSONObject(key) ?: defaultValue

    @Suppress("UNCHECKED_CAST")
    fun <T : JSONObject?> getJSONObject(key: String, defaultValue: T): T = (getJSONObject(key) ?: defaultValue) as T

    /** Kotlin's call with a null default, which the generic form would type as always null. */
    @JvmSynthetic
    fun getJSONObject(key: String, @Suppress("UNUSED_PARAMETER") defaultValue: Nothing?): JSONObject? = getJSONObject(key)

    companion object {
        private val INSTANCE = RemoteConfig()

        @JvmStatic
        fun getInstance(): RemoteConfig = INSTANCE
    }
}
