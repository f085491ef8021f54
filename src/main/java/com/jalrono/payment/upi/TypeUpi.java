/*
 * Deserialized description of the UPI payment method, holding offers, the list of UPI app options,
 * saved VPAs and a gateway reference id. getUpiOption looks up one app option by name within a
 * given instance's options list.
 */
package com.jalrono.payment.upi;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.jalrono.payment.models.IPaymentMode;
import com.jalrono.payment.models.Offers;

import java.io.Serializable;
import java.util.List;

import unnamed.StringUtils;

@Keep
public class TypeUpi implements Serializable, IPaymentMode {

    private static final long serialVersionUID = -7889120462390632656L;

    private String paymentMethodType;

    private List<Offers> offers;

    private List<UpiOption> options;

    private List<String> savedVpas;

    /**
     * Gson reads this field from the JSON key gatewayReferenceId, and getPaymentGatewayReferenceId
     * exposes it under a different name.
     */
    @SerializedName("gatewayReferenceId")
    private String gatewayReferenceId;

    public List<Offers> getOffers() {
        return offers;
    }

    public List<UpiOption> getOptions() {
        return options;
    }

    public String getPaymentGatewayReferenceId() {
        return gatewayReferenceId;
    }

    /**
     * Returns the first option whose name equals appName ignoring case, so appName ABC matches an
     * option named abc. Options must be non-null, and when nothing matches it throws
     * IllegalArgumentException rather than returning null.
     */
    public static UpiOption getUpiOption(TypeUpi type, String appName) {
        for (UpiOption option : type.getOptions()) {
            if (option.getName().equalsIgnoreCase(appName)) {
                return option;
            }
        }
        throw new IllegalArgumentException(StringUtils.concat("Illegal upi appName", appName));
    }

    public String getPaymentMethodType() {
        return paymentMethodType;
    }

    public List<String> getSavedVpas() {
        return savedVpas;
    }

    public void setOffers(List<Offers> offers) {
        this.offers = offers;
    }

    public void setOptions(List<UpiOption> options) {
        this.options = options;
    }

    public void setPaymentMethodType(String paymentMethodType) {
        this.paymentMethodType = paymentMethodType;
    }

    public void setSavedVpas(List<String> savedVpas) {
        this.savedVpas = savedVpas;
    }
}
