package com.jalrono.train.ixitrain.multiproduct

import java.util.Locale

enum class Product constructor(val productName: String) {
    TRAIN("Train"),
    FLIGHT("Flight"),
    BUS("Bus");

    companion object {
        /**
         * Weak assignation with ignoring case.
         *
         * @param productName Name of [Product]
         * @return Enum [Product] if value was found, null otherwise. See [Product.productName]
         */
        @JvmStatic
        fun fromName(productName: String?): Product? = when (productName?.lowercase(Locale.ROOT)) {
            TRAIN.productName.lowercase() -> TRAIN
            FLIGHT.productName.lowercase() -> FLIGHT
            BUS.productName.lowercase() -> BUS
            else -> null
        }
    }
}
