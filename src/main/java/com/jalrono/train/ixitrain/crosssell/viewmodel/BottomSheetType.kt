/*
 * Marks a cross-sell bottom sheet as a popup or as shown on back.
 */
package com.jalrono.train.ixitrain.crosssell.viewmodel

enum class BottomSheetType {
    POPUP,
    ON_BACK
}
