package collapsedsearch

import config.RemoteConfig

/** Whether the server turns on the newer train search form (trainSearchFormConfig.enabled). */
class SearchFormFeature private constructor() {

    fun isEnabled(): Boolean =
        RemoteConfig.getInstance().getJSONObject("trainSearchFormConfig")?.optBoolean("enabled", false) ?: false

    companion object {
        @JvmStatic
        val instance = SearchFormFeature()
    }
}
