/*
 * Names four colour categories: three delay levels and plain black.
 */
package com.jalrono.train.ixitrain.trainstatus.rswidget

enum class RsStatusColor {
    DELAY_HIGH, DELAY_LOW, DELAY_NONE, BLACK
}
