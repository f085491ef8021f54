/*
 * Holds an insurance type, plan name and nested titled content; the nested class must itself be
 * Parcelable so the outer one can write it to a parcel.
 */
package com.jalrono.sdk.trains.core.api.service.insurance.model

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class FcFContentResult(
  val insuranceType: String,
  val insurancePlanName: String,
  val content: FcfContent,
) : Parcelable {
  @Keep
  @Parcelize
  data class FcfContent(
    val title: String
  ) : Parcelable
}
