/*
 * Quota codes, looked up by exact constant name from itinerary strings.
 */
package com.jalrono.train.ixitrain.refund.model;

public enum RefundQuotaEnum {
    GN, CK, PT
}
