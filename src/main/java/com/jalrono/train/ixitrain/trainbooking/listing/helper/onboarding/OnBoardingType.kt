/*
 * Onboarding kinds, each carrying a string value identical to its constant name.
 */
package com.jalrono.train.ixitrain.trainbooking.listing.helper.onboarding

enum class OnBoardingType(val value: String) {
    TRAIN_JUGAAD("TRAIN_JUGAAD"),
    ASSURED_FLEX("ASSURED_FLEX")
}
