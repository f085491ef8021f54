/*
 * Lists the two theme variants, light and dark, as plain constants.
 */
package com.jalrono.train.ixitrain.trainbooking.search.ui

public enum class IrctcBrandingThemeType {
    LIGHT_THEME,
    DARK_THEME
}
