/*
 * Payment details read by ZestMoneyFragment. Reading any lateinit field before it is set throws.
 */
package com.jalrono.payment.emi

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class ZestMoneyInfo : Serializable {
    lateinit var paymentMethod: String
    lateinit var paymentReference: String
    lateinit var logo: String
    lateinit var name: String
    var priority: Int? = null
}
