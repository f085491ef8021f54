/*
 * Holds the redirect URL from a ZestMoney response and is Serializable.
 */
package com.jalrono.payment.emi

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class ZestMoneyResponseData(val redirectionUrl: String) : Serializable
