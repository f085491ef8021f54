/*
 * Wraps an error body whose single errors field holds the error message.
 */
package com.jalrono.sdk.trains.ui.internal.features.sso

import androidx.annotation.Keep

@Keep
data class ErrorResponse(
  val errors: ErrorResponseErrors
)
