/*
 * Destinations a view model can send the user to: feedback form or Play Store.
 */
package com.jalrono.train.ixitrain.fragments.viewmodel

enum class Navigate {
    FEEDBACK_FORM, PLAY_STORE
}
