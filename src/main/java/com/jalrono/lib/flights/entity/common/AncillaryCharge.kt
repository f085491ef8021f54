/*
 * Serializable model of one ancillary charge, holding its type, total amount, itemized breakup and
 * optional payment metadata, which is null unless given.
 */
package com.jalrono.lib.flights.entity.common

import java.io.Serializable

data class AncillaryCharge(

    var ancillaryType: AncillaryType,

    var amount: Float,

    var amountBreakup: List<AncillaryBreakupItem>,

    var paymentMetaInfo: PaymentMetaInfo? = null

) : Serializable {

    sealed class AncillaryBreakupItem : Serializable {
        data class InsuranceBreakupItem(
            var key: String,
            var amount: Float
        ) : AncillaryBreakupItem()
    }

    abstract class PaymentMetaInfo : Serializable
}
