/*
 * Lists three layout choices: full width, segmented or bottom bar.
 */
package com.jalrono.train.ixitrain.unomer

enum class UnomerUIMode {
    FULL_WIDTH,
    SEGMENTED,
    BOTTOM_BAR
}
