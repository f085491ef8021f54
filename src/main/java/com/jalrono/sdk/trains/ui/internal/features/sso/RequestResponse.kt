/*
 * Wraps a successful response whose data field holds the token payload.
 */
package com.jalrono.sdk.trains.ui.internal.features.sso

import androidx.annotation.Keep

@Keep
data class RequestResponse(
  val data: RequestResponseData
)
