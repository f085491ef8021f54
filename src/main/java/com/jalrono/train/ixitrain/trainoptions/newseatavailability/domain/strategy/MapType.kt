/*
 * Two map kinds, generated or actual, held as plain constants.
 */
package com.jalrono.train.ixitrain.trainoptions.newseatavailability.domain.strategy

enum class MapType{
    GENERATED,
    ACTUAL,
}
