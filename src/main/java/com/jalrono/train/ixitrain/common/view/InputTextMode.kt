/*
 * Selects numeric or alphabetic input for shared view text fields.
 */
package com.jalrono.train.ixitrain.common.view

enum class InputTextMode {
    NUMERIC,
    ALPHABETIC,
}
