/*
 * Two progress bar states, email and mobile, with no payload.
 */
package com.jalrono.train.ixitrain.trainbooking.user.viewmodel

enum class ProgressBarUiState {
    EMAIL, MOBILE
}
