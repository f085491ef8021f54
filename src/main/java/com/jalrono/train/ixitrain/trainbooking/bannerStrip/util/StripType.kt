/*
 * Five plain constants name the kinds of strip and carry no data.
 */
package com.jalrono.train.ixitrain.trainbooking.bannerStrip.util

enum class StripType {
    BANNER, MULTI_MODAL, TRAVEL_GUIDELINE, INTERACTIVE_BANNER, NUDGE
}
