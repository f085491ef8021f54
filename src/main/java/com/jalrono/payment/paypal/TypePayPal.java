/*
 * Payment mode holding a payment method type, a list of PayPal options, the applicable offers and
 * a gateway reference id. It exposes the type and the reference id through IPaymentMode as well as
 * through its own getters. Gson key names for two fields are pinned by @SerializedName.
 */
package com.jalrono.payment.paypal;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.jalrono.payment.models.IPaymentMode;
import com.jalrono.payment.models.Offers;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public final class TypePayPal implements Serializable, IPaymentMode {
    @SerializedName("gatewayReferenceId") private final String gatewayReferenceId;
    private final List<Offers> offers;
    private final List<PaypalInfoModel> options;
    /**
     * Gson fills this from the JSON key paymentMethodType, not paymentType.
     */
    @SerializedName("paymentMethodType") private final String paymentType;

    /**
     * All four arguments are rejected when null; the lists are stored as passed, so later changes
     * by the caller show through the getters.
     */
    public TypePayPal(String paymentType, List<PaypalInfoModel> options, List<? extends Offers> offers, String gatewayReferenceId) {
        Intrinsics.checkNotNullParameter(paymentType, "paymentType");
        Intrinsics.checkNotNullParameter(options, "options");
        Intrinsics.checkNotNullParameter(offers, "offers");
        Intrinsics.checkNotNullParameter(gatewayReferenceId, "gatewayReferenceId");
        this.paymentType = paymentType;
        this.options = options;
        // The cast only widens the element type; no copy is made.
        this.offers = (List<Offers>) offers;
        this.gatewayReferenceId = gatewayReferenceId;
    }

    // Bits 2 and 4 of the mask mean options and offers default to empty lists
    public /* synthetic */ TypePayPal(String paymentType, List options, List offers, String gatewayReferenceId, int mask, DefaultConstructorMarker marker) {
        // Example: mask 6 replaces both lists with new empty ArrayLists even if non-null ones were
        // passed, mask 0 keeps both, and other bits have no effect here.
        this(paymentType, (mask & 2) != 0 ? new ArrayList() : options, (mask & 4) != 0 ? new ArrayList() : offers, gatewayReferenceId);
    }

    public final String getGatewayReferenceId() {
        return this.gatewayReferenceId;
    }

    public final List<Offers> getOffers() {
        return this.offers;
    }

    public final List<PaypalInfoModel> getOptions() {
        return this.options;
    }

    /**
     * Returns the same value as getGatewayReferenceId.
     */
    @Override // com.jalrono.payment.models.IPaymentMode
    public String getPaymentGatewayReferenceId() {
        return this.gatewayReferenceId;
    }

    /**
     * Returns the same value as getPaymentType.
     */
    @Override // com.jalrono.payment.models.IPaymentMode
    public String getPaymentMethodType() {
        return this.paymentType;
    }

    public final String getPaymentType() {
        return this.paymentType;
    }
}
