/*
 * Lists six onboarding kinds for the home page, from the train search form through product,
 * feature and grid entries.
 */
package com.jalrono.train.ixitrain.home.home.onboarding

enum class HomePageOnboardingType {
    HOME_TRAIN_SEARCH_FORM,
    HOME_PRODUCT_TRAIN,
    HOME_PRODUCT_OTHERS,
    HOME_FEATURE_RUNNING_STATUS,
    HOME_FEATURE_PNR_STATUS,
    HOME_GRID
}
