package com.jalrono.train.ixitrain.model;

import java.io.Serializable;

public class Quota implements Serializable {

    private String quota;
    private String abbrev;
    private boolean bookable = true;
    private boolean irctcAvailabilityEnabled = true;

    public Quota(String quota, String abbrev) {
        this.quota = quota;
        this.abbrev = abbrev;
    }

    public Quota(String quota, String abbrev, boolean bookable, boolean irctcAvailabilityEnabled) {
        this(quota, abbrev);
        this.bookable = bookable;
        this.irctcAvailabilityEnabled = irctcAvailabilityEnabled;
    }

    /** Whether the app books this quota itself (else the railway's site does). */
    public boolean isBookable() {
        return bookable;
    }

    /** Whether the booking server answers this quota's availability. */
    public boolean isIrctcAvailabilityEnabled() {
        return irctcAvailabilityEnabled;
    }

    @Override
    public String toString() {
        return abbrev;
    }

    public String getQuota() {
        return quota;
    }

    public String getAbbrev() {
        return abbrev;
    }
}
