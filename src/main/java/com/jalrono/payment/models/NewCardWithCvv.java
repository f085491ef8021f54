/*
 * Immutable, Serializable pairing of a NewCard with a CVV string, and the constructor throws if
 * either is null. Equality and hashing are defined over both fields together.
 */
package com.jalrono.payment.models;

import kotlin.jvm.internal.Intrinsics;

import com.jalrono.payment.card.NewCard;

import java.io.Serializable;

/**
 * Represent the NewCard and the corresponding CVV
 * @param card The NewCard object.
 * @param cvv The value of cvv Code
 */
public final class NewCardWithCvv implements Serializable {

    public final NewCard card;
    public final String cvv;

    public NewCardWithCvv(NewCard card, String cvv) {
        Intrinsics.checkParameterIsNotNull(card, "card");
        Intrinsics.checkParameterIsNotNull(cvv, "cvv");
        this.card = card;
        this.cvv = cvv;
    }

    public final NewCard getCard() {
        return this.card;
    }

    public final String getCvv() {
        return this.cvv;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof NewCardWithCvv) {
                NewCardWithCvv that = (NewCardWithCvv)other;
                // The card comparison delegates to NewCard.equals, so two wrappers match only when
                // the card number, the expiry date and the CVV all match as strings.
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
        NewCard card = this.card;
        // This follows the same 31 * first + second scheme as NewCard, one level up. For example,
        // a card hash of 10 and a CVV hash of 7 give 317.
        int result = (card != null ? card.hashCode() : 0) * 31;
        String cvv = this.cvv;
        if (cvv != null) {
            cvvHash = cvv.hashCode();
        }

        return result + cvvHash;
    }

    @Override
    public String toString() {
        return "NewCardWithCvv(card=" + (Object)this.card + ", cvv=" + this.cvv + ")";
    }
}
