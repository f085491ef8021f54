/*
 * A PaymentMetaInfo subtype carrying one int, the deferred insurance amount. The field is final,
 * set once in the constructor and read back through its getter.
 */
package com.jalrono.mypnrlib.model.flight;

/**
 * Holds information about the deferred payment.
 */
public class DeferredPaymentMetaInfo extends AncillaryCharge.PaymentMetaInfo {

    public final int deferredInsuranceAmount;

    public DeferredPaymentMetaInfo(int deferredInsuranceAmount) {
        super();
        this.deferredInsuranceAmount = deferredInsuranceAmount;
    }

    public int getDeferredInsuranceAmount() {
        return deferredInsuranceAmount;
    }
}
