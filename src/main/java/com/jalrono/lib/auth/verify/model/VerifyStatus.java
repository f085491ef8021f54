package com.jalrono.lib.auth.verify.model;

import com.jalrono.lib.auth.common.AuthResult;

/**
 * This class represents a successful phone verification request.
 */
public final class VerifyStatus implements AuthResult {

    /**
     * Set to true by PhoneVerificationLoader for any response without "errors".
     */
    private boolean verified;

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
