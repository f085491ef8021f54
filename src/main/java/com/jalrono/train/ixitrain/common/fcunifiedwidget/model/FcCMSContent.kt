/*
 * Models a widget's CMS content as Gson-deserialized data classes that are exposed to lists as a
 * ViewTypeItem with a fixed view type. The opted-in and opted-out blocks each flatten their
 * subtitle objects into plain strings for display. The testimonial block holds offer columns whose
 * raw card-type string is turned into a CardType value, with UNKNOWN as the fallback. A static
 * helper separately loads an attach config from the JSON config store.
 */
package com.jalrono.train.ixitrain.common.fcunifiedwidget.model

import ad.StringUtils
import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import pb.ConfigProvider
import so.ViewTypeItem

@Keep
data class FcCMSContent(
    @SerializedName("backgroundImageUrl")
    @Expose
    val backgroundImageUrl: String,
    @SerializedName("disclaimer")
    @Expose
    val disclaimer: String,
    @SerializedName("fcOptedIn")
    @Expose
    val fcOptedIn: FcOptedIn,
    @SerializedName("fcOptedOut")
    @Expose
    val fcOptedOut: FcOptedOut,
    @SerializedName("gifUrl")
    @Expose
    val gifUrl: String,
    @SerializedName("iconUrl")
    @Expose
    val iconUrl: String,
    @SerializedName("pwaUrl")
    @Expose
    val pwaUrl: String,
    @SerializedName("testimonialContent")
    @Expose
    val testimonialContent: TestimonialContent
) : ViewTypeItem {
    /**
     * The value is constant and does not depend on the content, so every instance of this class
     * gets the same view type.
     */
    override fun getViewType(): Int {
        return 6
    }

    companion object {
        // Reads the attach config from the JSON config store, falling back to defaults when absent
        @JvmStatic
        fun getFCAttachConfig(): FcAttachConfig {
            // The null default makes a missing key come back as null instead of throwing, and the
            // check below relies on that.
            val stringConfig =
                ConfigProvider.getInstance().getJSONObject("freeCancellationAttachConfig", null)
            return if (stringConfig == null)
                FcAttachConfig()
            else
                Gson().fromJson(stringConfig.toString(), FcAttachConfig::class.java)
        }
    }

    @Keep
    data class FcOptedIn(
        @SerializedName("subTitles")
        @Expose
        var subTitles: List<SubTitle>,
        @SerializedName("title")
        @Expose
        var title: String
    ){
        /**
         * Keeps the order of the subtitles and returns an empty list when subTitles is empty. A
         * new list is built on each call, so callers do not share it.
         */
        fun getSubtitleList(): List<String> {
            val uiTextList = mutableListOf<String>()
            subTitles.forEach {
                uiTextList.add(it.title)
            }
            return uiTextList
        }
        @Keep
        data class SubTitle(
            @SerializedName("title")
            @Expose
            val title: String
        )
    }

    @Keep
    data class FcOptedOut(
        @SerializedName("subTitles")
        @Expose
        var subTitles: List<SubTitle>,
        @SerializedName("title")
        @Expose
        var title: String
    ) {
        /**
         * Does the same as FcOptedIn's getSubtitleList but reads this class's own SubTitle type.
         */
        fun getSubtitleList(): List<String> {
            val uiTextList = mutableListOf<String>()
            subTitles.forEach {
                uiTextList.add(it.title)
            }
            return uiTextList
        }
        @Keep
        data class SubTitle(
            @SerializedName("title")
            @Expose
            val title: String
        )
    }

    @Keep
    data class TestimonialContent(
        @SerializedName("bottomHighlitedText")
        @Expose
        val bottomHighlitedText: String,
        @SerializedName("fcAssuredIcon")
        @Expose
        val fcAssuredIcon: String,
        @SerializedName("offerColumn")
        @Expose
        val offerColumn: List<OfferColumn>,
        @SerializedName("subTitle")
        @Expose
        val subTitle: String,
        @SerializedName("title")
        @Expose
        val title: String,
        @SerializedName("videoIcon")
        @Expose
        val videoIcon: String,
        @SerializedName("videoText")
        @Expose
        val videoText: String,
        @SerializedName("videoUrl")
        @Expose
        val videoUrl: String
    ) {
        @Keep
        data class OfferColumn(
            @SerializedName("cardType")
            @Expose
            private var mCardType: String,
            @SerializedName("content")
            @Expose
            val content: Content
        ) {

            /**
             * Gson can leave a non-null Kotlin field null, so the null or empty check guards that
             * case. A name that differs from a constant only in case, or that matches no constant,
             * returns UNKNOWN.
             */
            fun getCardType(): CardType {
               mCardType.takeIf { StringUtils.isNotNullOrEmpty(it) }?.let {
                   // Checking membership first means valueOf never throws IllegalArgumentException
                   // here.
                   if (enumContains<CardType>(it)) return CardType.valueOf(it)
               }

                return CardType.UNKNOWN
            }

            /**
             * The function must be inline with a reified T so that enumValues<T>() can resolve the
             * enum class when it is called. The name match is exact and case-sensitive.
             */
            private inline fun <reified T : Enum<T>> enumContains(name: String): Boolean {
                return enumValues<T>().any { it.name == name }
            }
            @Keep
            data class Content(
                @SerializedName("heading")
                @Expose
                val heading: String,
                @SerializedName("points")
                @Expose
                val points: List<Point>
            ) {
                @Keep
                data class Point(
                    @SerializedName("imageUrl")
                    @Expose
                    val imageUrl: String,
                    @SerializedName("name")
                    @Expose
                    val name: String?,
                    @SerializedName("title")
                    @Expose
                    val title: String
                )
            }
        }
    }
}
