package com.jalrono.lib.common.referral.banner;

/**
 * The referral campaign: whether signing up with a friend's code earns a reward now.
 */
public class ReferralCampaignData {

    private final boolean active;

    public ReferralCampaignData(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
