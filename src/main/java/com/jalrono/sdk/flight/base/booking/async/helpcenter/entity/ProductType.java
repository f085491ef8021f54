package com.jalrono.sdk.flight.base.booking.async.helpcenter.entity;

/**
 * Each constant carries the product code the server takes: 9 for hotels, 1 for flights.
 */
public enum ProductType {
    HOTEL(9),
    FLIGHT(1);
    /**
     * This field is package-private and not final, so code in this package can reassign it.
     */
    int productValue;

    ProductType(int productValue) {
        this.productValue = productValue;
    }

    public final int getProductValue() {
        return productValue;
    }
}
