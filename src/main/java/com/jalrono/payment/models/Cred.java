/*
 * Payment data holding one mobile string, with equality, hashing and text form all derived from
 * that string alone.
 */
package com.jalrono.payment.models;

import kotlin.jvm.internal.Intrinsics;

import app.support.text.builders.Strings;

public final class Cred extends PaymentDataModel {
    private final String mobile;

    public Cred(String mobile) {
        super();
        // Null is rejected here, so the final field holds a non-null string.
        Intrinsics.checkNotNullParameter(mobile, "mobile");
        this.mobile = mobile;
    }

    /**
     * The same instance, or another Cred with an equal mobile, counts as equal.
     */
    public boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof Cred) && Intrinsics.areEqual(this.mobile, ((Cred) obj).mobile);
        }
        return true;
    }

    public int hashCode() {
        String str = this.mobile;
        if (str != null) {
            return str.hashCode();
        }
        return 0;
    }

    public String toString() {
        StringBuilder builder = Strings.append("Cred(mobile=");
        return Strings.concat(builder, this.mobile, ")");
    }
}
