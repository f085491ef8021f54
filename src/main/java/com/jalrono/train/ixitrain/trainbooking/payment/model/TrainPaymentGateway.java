package com.jalrono.train.ixitrain.trainbooking.payment.model;

/** The payment gateways the app can pay a train booking through, by the server's code. */
public enum TrainPaymentGateway {
    JUSPAY("JUSPAY"),
    JALRONO_MONEY("JALRONO_MONEY");

    private final String code;

    TrainPaymentGateway(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
