/*
 * Lists the fare classes with their short codes and maps a code string back to a constant.
 * fromCode compares the string case-insensitively against each code in turn and throws for
 * anything else.
 */
package com.jalrono.train.ixitrain.refund.model;

/**
 * Represents the fare class of a ticket.
 */
public enum RefundClassEnum {

    ONE_A("1A"), TWO_A("2A"), THREE_A("3A"), CC("CC"), FC("FC"), SL("SL"), TWO_S("2S");

    /**
     * The same code string that fromCode accepts for this constant, e.g. "3A" for THREE_A.
     */
    private final String type;

    RefundClassEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Matching ignores case, so "3a" gives THREE_A. equalsIgnoreCase returns false for null, so a
     * null code falls through to the exception with the message ending in "null".
     */
    public static RefundClassEnum fromCode(String code) throws IllegalArgumentException {
        RefundClassEnum refundClassEnum;
        if ("1A".equalsIgnoreCase(code)) {
            refundClassEnum = ONE_A;
        } else if ("2A".equalsIgnoreCase(code)) {
            refundClassEnum = TWO_A;
        } else if ("3A".equalsIgnoreCase(code)) {
            refundClassEnum = THREE_A;
        } else if ("CC".equalsIgnoreCase(code)) {
            refundClassEnum = CC;
        } else if ("FC".equalsIgnoreCase(code)) {
            refundClassEnum = FC;
        } else if ("SL".equalsIgnoreCase(code)) {
            refundClassEnum = SL;
        } else if ("2S".equalsIgnoreCase(code)) {
            refundClassEnum = TWO_S;
        } else {
            throw new IllegalArgumentException("Can't recognize the fare class: " + code);
        }

        return refundClassEnum;
    }
}
