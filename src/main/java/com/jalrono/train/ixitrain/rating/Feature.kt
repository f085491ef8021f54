/*
 * Names the app features that can lead to a rating request.
 */
package com.jalrono.train.ixitrain.rating

enum class Feature {
    APP_EXIT, PNR, RUNNING_STATUS
}
