package collapsedsearch

import com.google.gson.annotations.SerializedName

/** The server's setting for the home's collapsed train search form (trainSearchFormConfig.collapsedForm). */
class TrainSearchFormConfig(
    @field:SerializedName("enabled")
    val isEnabled: Boolean = false
)
