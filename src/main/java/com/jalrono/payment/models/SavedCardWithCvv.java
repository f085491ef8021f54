/*
 * Immutable, Serializable pairing of a SavedCard with a CVV string, and the constructor throws on
 * a null card or CVV. Equality, hashing and the text form all cover both fields.
 */
package com.jalrono.payment.models;

import kotlin.jvm.internal.Intrinsics;

import com.jalrono.payment.card.SavedCard;

import java.io.Serializable;

/**
 * Represent the SavedCard and the corresponding CVV
 * @param card The SavedCard object.
 * @param cvv The value of cvv Code
 */
public final class SavedCardWithCvv implements Serializable {
    public final SavedCard card;
    public final String cvv;

    public SavedCardWithCvv(SavedCard card, String cvv) {
        Intrinsics.checkParameterIsNotNull(card, "card");
        Intrinsics.checkParameterIsNotNull(cvv, "cvv");
        this.card = card;
        this.cvv = cvv;
    }

    public final SavedCard getCard() {
        return this.card;
    }

    public final String getCvv() {
        return this.cvv;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof SavedCardWithCvv) {
                SavedCardWithCvv that = (SavedCardWithCvv)other;
                // The card comparison goes through SavedCard's own equals, which decides when two
                // saved cards count as the same. The CVV must also match exactly.
                if (Intrinsics.areEqual((Object)this.card, (Object)that.card) && Intrinsics.areEqual(this.cvv, that.cvv)) {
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
        int cvvHash = 0;
        SavedCard card = this.card;
        // The result is 31 * card hash + CVV hash, with int overflow wrapping. For example, a card
        // hash of 1 and a CVV hash of 4 give 35.
        int result = (card != null ? card.hashCode() : 0) * 31;
        String cvv = this.cvv;
        if (cvv != null) {
            cvvHash = cvv.hashCode();
        }

        return result + cvvHash;
    }

    @Override
    public String toString() {
        return "SavedCardWithCvv(card=" + (Object)this.card + ", cvv=" + this.cvv + ")";
    }
}
