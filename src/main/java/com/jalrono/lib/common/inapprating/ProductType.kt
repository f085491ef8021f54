package com.jalrono.lib.common.inapprating

/**
 * Enum to represent different products.
 */
enum class ProductType {
    /**
     * Reordering these constants changes their ordinals and values() order.
     */
    TRAIN, BUS, FLIGHT, HOTEL
}
