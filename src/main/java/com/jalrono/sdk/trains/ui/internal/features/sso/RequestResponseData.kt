/*
 * Carries the token payload, with Gson reading the JSON key access_token into accessToken.
 */
package com.jalrono.sdk.trains.ui.internal.features.sso

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class RequestResponseData(
  @SerializedName("access_token") val accessToken: String,
)
