/*
 * Payment meta info from AncillaryCharge extended with a public int for a deferred insurance
 * amount.
 */
package com.jalrono.lib.flights.entity.insurance;

import com.jalrono.lib.flights.entity.common.AncillaryCharge;

public class DeferredPaymentMetaInfo extends AncillaryCharge.PaymentMetaInfo {
    public int deferredInsuranceAmount;
}
