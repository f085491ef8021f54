package com.jalrono.lib.common.referral.data;

import java.io.Serializable;

/**
 * The user whose referral code a new user signs up with.
 */
public class ReferringUser implements Serializable {

    private final String name;

    private final String referralCode;

    public ReferringUser(String name, String referralCode) {
        this.name = name;
        this.referralCode = referralCode;
    }

    public String getName() {
        return name;
    }

    public String getReferralCode() {
        return referralCode;
    }
}
