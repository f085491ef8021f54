package com.jalrono.train.ixitrain.trainbooking.payment.model;

import java.io.Serializable;
import java.util.Map;

/** The payment the server opened for a trip: its transaction, the gateway chosen and the web page to fall back to. */
public class TrainPaymentFormResponse implements Serializable {

    private String paymentTransactionId;
    private TrainPaymentGateway gateway;
    private GatewayData gatewayData;
    private String fallbackUrl;

    public String getPaymentTransactionId() {
        return paymentTransactionId;
    }

    public TrainPaymentGateway getGateway() {
        return gateway;
    }

    public GatewayData getGatewayData() {
        return gatewayData;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    /** The form fields the gateway is opened with ("txnid", ...). */
    public static class GatewayData implements Serializable {

        private Map<String, Object> form;

        public Map<String, Object> getForm() {
            return form;
        }
    }
}
