/*
 * Holds the net-banking payment mode: a gateway reference, a method type, the offers and the list
 * of bank options, as a serializable bean that the fragments read from their argument bundles. Two
 * static helpers look up a bank by name in the options list.
 */
package com.jalrono.payment.netbanking;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.jalrono.payment.models.IPaymentMode;
import com.jalrono.payment.models.Offers;

import java.io.Serializable;
import java.util.List;

@Keep
public class TypeNetBanking implements Serializable, IPaymentMode {

    private static final long serialVersionUID = 3232470088276625502L;

    /**
     * The only field with an explicit JSON name; it is read through getPaymentGatewayReferenceId
     * and has no setter.
     */
    @SerializedName("gatewayReferenceId") private String            gatewayReferenceId;
    private                                       String            paymentMethodType;
    private                                       List<Offers>      offers;
    private                                       List<NetBanking> options;

    /**
     * A linear, case-insensitive scan in list order, so with duplicate names the first one wins.
     * No match, including a null name, throws IllegalArgumentException, and a null options list
     * throws NullPointerException.
     */
    public static NetBanking getNetBankingOption(final TypeNetBanking typeNetBanking, final String bankName) {
        for (final NetBanking netBanking : typeNetBanking.options) {
            if (netBanking.getName().equalsIgnoreCase(bankName)) {
                return netBanking;
            }
        }

        throw new IllegalArgumentException("Illegal bankName " + bankName);
    }

    /**
     * Same lookup and failure rules as getNetBankingOption, returning only the matched bank's
     * payment reference.
     */
    public static String getPaymentReference(final TypeNetBanking typeNetBanking, final String bankName) {
        for (final NetBanking netBanking : typeNetBanking.options) {
            if (netBanking.getName().equalsIgnoreCase(bankName)) {
                return netBanking.getPaymentReference();
            }
        }

        throw new IllegalArgumentException("Illegal bankName " + bankName);
    }

    // region Getter/Setter
    public List<Offers> getOffers() {
        return offers;
    }

    public List<NetBanking> getOptions() {
        return options;
    }

    public String getPaymentGatewayReferenceId() {
        return gatewayReferenceId;
    }

    public String getPaymentMethodType() {
        return paymentMethodType;
    }

    public void setOffers(final List<Offers> offers) {
        this.offers = offers;
    }

    public void setOptions(final List<NetBanking> options) {
        this.options = options;
    }

    public void setPaymentMethodType(final String paymentMethodType) {
        this.paymentMethodType = paymentMethodType;
    }
    // endregion
}
