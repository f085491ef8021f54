/*
 * Immutable holder that pairs a card number with its expiry date, and the constructor rejects a
 * null for either one. It is Serializable, and its equality, hashing and text form are all built
 * from the two strings, so two instances with equal strings compare equal and hash alike.
 */
package com.jalrono.payment.card;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class NewCard implements Serializable {

    public final String cardNumber;
    public final String expiryDate;

    public NewCard(String cardNumber, String expiryDate) {
        // Each check throws before any field is assigned, so a failed construction leaves no
        // partly built object.
        Intrinsics.checkParameterIsNotNull(cardNumber, "cardNumber");
        Intrinsics.checkParameterIsNotNull(expiryDate, "expiryDate");
        this.cardNumber = cardNumber;
        this.expiryDate = expiryDate;
    }

    public final String getCardNumber() {
        return this.cardNumber;
    }

    public final String getExpiryDate() {
        return this.expiryDate;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof NewCard) {
                NewCard that = (NewCard)other;
                if (Intrinsics.areEqual(this.cardNumber, that.cardNumber) && Intrinsics.areEqual(this.expiryDate, that.expiryDate)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        int expiryDateHash = 0;
        String value = this.cardNumber;
        // The hash is 31 * cardNumber hash + expiryDate hash, with int overflow wrapping. For
        // example, hashes 2 and 3 give 2 * 31 + 3 = 65.
        int result = (value != null ? value.hashCode() : 0) * 31;
        value = this.expiryDate;
        if (value != null) {
            expiryDateHash = value.hashCode();
        }

        return result + expiryDateHash;
    }

    @Override
    public String toString() {
        return "NewCard(cardNumber=" + this.cardNumber + ", expiryDate=" + this.expiryDate + ")";
    }
}
