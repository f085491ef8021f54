/*
 * Mutable holder for post-booking details: a list of name/value earn items, transaction and order
 * ids, remarks and an earn status. EarnStatus.parse maps status text onto the enum.
 */
package com.jalrono.sdk.flight.base.confirmation.entity;

import java.util.ArrayList;
import java.util.List;

public final class BookingAdditionalInfo {

    /**
     * Starts as an empty list, so a fresh instance can be iterated without a null check. setItems
     * can still replace it with null.
     */
    private List<EarnItem> items = new ArrayList<>();
    private String transactionId;
    private String orderId;
    private String remarks;
    private EarnStatus earnStatus;

    public List<EarnItem> getItems() {
        return items;
    }

    public void setItems(List<EarnItem> items) {
        this.items = items;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {

        this.remarks = remarks;
    }

    public void setEarnStatus(EarnStatus earnStatus) {
        this.earnStatus = earnStatus;
    }

    /**
     * A single name and value pair, both kept as plain strings.
     */
    public static final class EarnItem {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }


        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }

    public enum EarnStatus {
        NEW_ENTRY,
        PENDING_PAYMENT,
        COMPLETE,
        REJECTED,
        PAYMENT_FAILURE,
        PAYMENT_COMPLETE;

        /**
         * Matches the constant name case-insensitively, so "complete" and "COMPLETE" both give
         * COMPLETE. Unlike BookingFields.Type.parse, unknown or null input returns null, so
         * callers must handle a null status.
         */
        public static EarnStatus parse(String value) {
            for (EarnStatus earnStatus : EarnStatus.values()) {
                if (earnStatus.name().equalsIgnoreCase(value)) {
                    return earnStatus;
                }
            }

            return null;
        }
    }
}
