/*
 * Declares a nested three-value Type enum inside an otherwise empty class.
 */
package com.jalrono.train.ixitrain.home.common.utils

class HomePageOnBoardingManager {

    enum class Type {
        TICKETS,
        LIVE_STATUS,
        PNR_STATUS
    }
}
