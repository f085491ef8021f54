/*
 * Payment-mode model for card payments, read through Gson annotations and passed around as
 * Serializable. It holds the gateway reference, the saved cards and the offers, and it looks up a
 * saved card's own payment reference by token.
 */
package com.jalrono.payment.card;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.jalrono.payment.models.IPaymentMode;
import com.jalrono.payment.models.Offers;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import unnamed.StringUtils;

@Keep
public class TypeCard implements Serializable, IPaymentMode {

    private static final long serialVersionUID = -1199435161322133480L;

    @SerializedName("gatewayReferenceId")
    private String gatewayReferenceId;
    private String paymentReference;
    private List<SavedCard> savedCards;
    private String paymentMethodType;
    private List<Offers> offers;

    /**
     * Compares tokens case-insensitively and returns the first match. An unknown token throws
     * IllegalArgumentException, and a null savedCards list throws NullPointerException when
     * iterated.
     */
    public static String getSavedCardPaymentReference(TypeCard cardData, String savedCardToken) {
        for (SavedCard savedCard : cardData.savedCards) {
            if (savedCardToken.equalsIgnoreCase(savedCard.getCardToken())) {
                return savedCard.getPaymentReference();
            }
        }
        throw new IllegalArgumentException(StringUtils.concat("Illegal savedCardToken ", savedCardToken));
    }

    public List<Offers> getOffers() {
        return offers;
    }

    public String getPaymentGatewayReferenceId() {
        return gatewayReferenceId;
    }

    public String getPaymentMethodType() {
        return this.paymentMethodType;
    }

    @NonNull
    public String getPaymentReference() {
        // Throws NullPointerException when the field was never set, so the @NonNull return holds.
        return Objects.requireNonNull(paymentReference);
    }

    public List<SavedCard> getSavedCards() {
        return savedCards;
    }

    public void setOffers(List<Offers> offers) {
        this.offers = offers;
    }

    public void setPaymentMethodType(String paymentMethodOption) {
        this.paymentMethodType = paymentMethodOption;
    }

    public void setSavedCards(List<SavedCard> savedCards) {
        this.savedCards = savedCards;
    }
}
