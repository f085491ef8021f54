/*
 * Holds a serializable display unit made of an id, a list of banners and string extras. Its source
 * and type are fixed to CLEVERTAP and CAROUSEL for every instance. Equality, hashing and toString
 * cover all five fields, including the fixed ones. The nested Banner defines its own
 * field-by-field equality, so two units with equal banner lists compare equal even when they hold
 * different Banner objects.
 */
package com.jalrono.lib.ads.pubsub.nativebanner.data

import java.io.Serializable

class NativeDisplayUnit(
    private val id: String,
    banners: ArrayList<Banner>,
    extras: HashMap<String, String>
) : Serializable {

    private val source = Source.CLEVERTAP

    private val type: DisplayUnitType = DisplayUnitType.CAROUSEL

    /**
     * The list is exposed as a read-only List but is the caller's own ArrayList, not a copy, so
     * later changes to that list show up here and change hashCode.
     */
    val banners: List<Banner> = banners

    val extras: Map<String, String> = extras

    class Banner(
        val title: String? = null,
        val imageUrl: String? = null,
        val message: String? = null,
        val actionUrl: String? = null,
    ) : Serializable {
        val subtitle: String? = null
        private val actionText: String? = null

        override fun toString(): String {
            return "Banner(title=$title, imageUrl=$imageUrl, message=$message, actionUrl=$actionUrl, subtitle=$subtitle, actionText=$actionText)"
        }

        /**
         * Compares all six properties by value; the outer class relies on this because List
         * equality compares banners element by element with equals.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Banner) {
                return false
            }
            if (title != other.title) {
                return false
            }
            if (imageUrl != other.imageUrl) {
                return false
            }
            if (message != other.message) {
                return false
            }
            if (actionUrl != other.actionUrl) {
                return false
            }
            if (subtitle != other.subtitle) {
                return false
            }
            if (actionText != other.actionText) {
                return false
            }
            return true
        }

        /**
         * Uses the usual 31-multiplier hash over the same six fields as equals, counting null as
         * 0, so equal banners always hash alike.
         */
        override fun hashCode(): Int {
            var result = title?.hashCode() ?: 0
            result = 31 * result + (imageUrl?.hashCode() ?: 0)
            result = 31 * result + (message?.hashCode() ?: 0)
            result = 31 * result + (actionUrl?.hashCode() ?: 0)
            result = 31 * result + (subtitle?.hashCode() ?: 0)
            result = 31 * result + (actionText?.hashCode() ?: 0)
            return result
        }
    }

    enum class DisplayUnitType {
        CAROUSEL, BANNER, VIDEO
    }

    enum class Source {
        CLEVERTAP
    }

    /**
     * Combines id, type, banners, extras and source in that order, matching the fields equals
     * checks so equal units hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + banners.hashCode()
        result = 31 * result + extras.hashCode()
        result = 31 * result + source.hashCode()
        return result
    }

    override fun toString(): String {
        return "NativeDisplayUnit(id=$id, type=$type, banners=$banners, extras=$extras, source=$source)"
    }

    /**
     * Checks id first, then type, then the banner list by Banner.equals, then the extras map by
     * content, then source.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NativeDisplayUnit) {
            return false
        }
        if (id != other.id) {
            return false
        }
        if (type != other.type) {
            return false
        }
        if (banners != other.banners) {
            return false
        }
        if (extras != other.extras) {
            return false
        }
        if (source != other.source) {
            return false
        }
        return true
    }
}
