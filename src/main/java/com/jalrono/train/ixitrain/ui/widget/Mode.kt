/*
 * Declares two constants, PNR and RS, for choosing a mode in the widget package.
 */
package com.jalrono.train.ixitrain.ui.widget

enum class Mode {
    PNR,
    RS
}
