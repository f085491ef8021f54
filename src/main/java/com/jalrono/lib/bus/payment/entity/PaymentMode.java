/*
 * Describes one payment mode: a gateway type id, a mode type string, a flag for whether card
 * details are needed, and the PaymentProvider entries offered under it.
 */
package com.jalrono.lib.bus.payment.entity;

import java.io.Serializable;
import java.util.List;

public class PaymentMode implements Serializable {

    private static final long serialVersionUID = 8120192706041879863L;

    private String providerGatewayTypeId;
    private String paymentModeType;
    private boolean cardDetailRequired;
    /**
     * Null until set. The setter stores the caller's list itself, so later changes to that list
     * show here.
     */
    private List<PaymentProvider> paymentProviders;

    public String getProviderGatewayTypeId() {
        return providerGatewayTypeId;
    }

    public void setProviderGatewayTypeId(String providerGatewayTypeId) {
        this.providerGatewayTypeId = providerGatewayTypeId;
    }

    public String getPaymentModeType() {
        return paymentModeType;
    }

    public void setPaymentModeType(String paymentModeType) {
        this.paymentModeType = paymentModeType;
    }

    public void setCardDetailRequired(boolean cardDetailRequired) {
        this.cardDetailRequired = cardDetailRequired;
    }

    public List<PaymentProvider> getPaymentProviders() {
        return paymentProviders;
    }

    /**
     * Does not copy the list.
     */
    public void setPaymentProviders(List<PaymentProvider> paymentProviders) {
        this.paymentProviders = paymentProviders;
    }

}
