package com.jalrono.train.ixitrain.home.trips

enum class AvailabilityChipSize(private val size: Int) {
    SMALL(0),
    LARGE(1);
}
