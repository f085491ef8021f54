/*
 * Holds the one message string carried inside an error response's errors field.
 */
package com.jalrono.sdk.trains.ui.internal.features.sso

import androidx.annotation.Keep

@Keep
data class ErrorResponseErrors(
  val message: String
)
