/*
 * Maps each product line to a primary color; three of four use the train palette.
 */
package com.jalrono.design.sdk

import sb.ColorScheme

enum class Project(val color: ColorScheme) {
    TRAIN(ColorScheme.TrainPalette.primary),
    FLIGHT(ColorScheme.FlightPalette.primary),
    ABHIBUS(ColorScheme.TrainPalette.primary),
    CONFIRM_TICKET(ColorScheme.TrainPalette.primary)
}
