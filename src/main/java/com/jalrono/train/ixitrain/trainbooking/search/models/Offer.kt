/*
 * Data holder for one offer's texts, links, image URLs and numeric fields, plus a nested enum of
 * product codes.
 */
package com.jalrono.train.ixitrain.trainbooking.search.models

import androidx.annotation.Keep

@Keep
data class Offer(
    val title: String?,
    val description: String?,
    val shortDescription: String?,
    val deepLink: String?,
    val redirectLink: String?,
    val imageUrlWeb: String?,
    val imageUrlMobile: String?,
    val preference: Number?,
    val type: Number?
) {

    /**
     * Each product maps to a fixed integer code that is not in declaration order, so compare by
     * type rather than ordinal.
     */
    enum class ProductType(val type: Int) {
        TRAINS(3),
        FLIGHTS(1),
        HOTELS(9),
        BUSES(2);
    }
}
