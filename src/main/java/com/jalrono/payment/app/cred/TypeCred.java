/*
 * Models a payment mode filled by Gson from JSON, with a gateway reference id, a method type and a
 * list of options that each carry a payment reference. Both classes compare by value: equals
 * checks each field with Intrinsics.areEqual, which treats two nulls as equal. hashCode combines
 * the same fields, so equal objects hash alike.
 */
package com.jalrono.payment.app.cred;

import com.google.gson.annotations.SerializedName;
import com.jalrono.payment.models.IPaymentMode;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.List;

public final class TypeCred implements IPaymentMode {

    @SerializedName("gatewayReferenceId") private String gatewayReferenceId;
    @SerializedName("paymentMethodType") private String paymentMethodType;
    /**
     * Read from the JSON key "options"; when that key is absent the field stays null, because the
     * no-argument constructor assigns nothing.
     */
    @SerializedName("options") private List<CredPayOption> credOptions;

    public TypeCred() {
    }

    public String getGatewayReferenceId() {
        return gatewayReferenceId;
    }

    public final List<CredPayOption> getCredOptions() {
        return credOptions;
    }

    public String getPaymentMethodType() {
        return paymentMethodType;
    }


    @Override
    public String toString() {
        return "TypeCred(gatewayReferenceId=" + this.gatewayReferenceId + ", paymentMethodType=" + this.paymentMethodType + ", credOptions=" + this.credOptions + ")";
    }


    @Override
    public boolean equals(Object obj) {
        // Identity returns true at once. Otherwise any object that is not a TypeCred, including
        // null, falls through to false.
        if (this != obj) {
            if (obj instanceof TypeCred) {
                TypeCred cred = (TypeCred) obj;
                // The lists compare element by element in order using CredPayOption.equals, so the
                // same references in a different order are not equal.
                if (Intrinsics.areEqual(gatewayReferenceId, cred.gatewayReferenceId)
                        && Intrinsics.areEqual(paymentMethodType, cred.paymentMethodType)
                        && Intrinsics.areEqual(credOptions, cred.credOptions)) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // For field hashes a, b and c, with 0 for null, the result is (a*31 + b)*31 + c, wrapping
        // on int overflow. For example, hashes 1, 2 and 3 give (31+2)*31+3 = 1026.
        int result = (gatewayReferenceId != null ? gatewayReferenceId.hashCode() : 0) * 31;
        result = (result + (paymentMethodType != null ? paymentMethodType.hashCode() : 0)) * 31;
        return result + (credOptions != null ? credOptions.hashCode() : 0);
    }


    /**
     * Equality and hash depend only on paymentReference. A null reference hashes to 0 and equals
     * another option whose reference is null.
     */
    public static final class CredPayOption implements Serializable {

        @SerializedName("paymentReference") private String paymentReference;

        public CredPayOption() {
        }

        public final String getPaymentReference() {
            return paymentReference;
        }

        @Override
        public String toString() {
            return "CredPayOption(paymentReference=" + this.paymentReference + ")";
        }

        @Override
        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof TypeCred.CredPayOption) {
                    CredPayOption option = (CredPayOption) obj;
                    if (Intrinsics.areEqual(paymentReference, option.paymentReference)) {
                        return true;
                    }
                }
            } else {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return paymentReference != null ? paymentReference.hashCode() : 0;
        }

    }
}
