/*
 * Serializable pair of day and night counts for a package; PackageTracker reports numDays as
 * Duration.
 */
package com.jalrono.lib.packages.common.entity;

import java.io.Serializable;

public class PackageDuration implements Serializable
{

    private static final long serialVersionUID = -4378194285206754734L;

    /**
     * Days and nights are set separately and not kept consistent with each other; both default to
     * 0.
     */
    private int numDays;

    private int numNights;

    public int getNumDays()
    {
        return numDays;
    }

    public void setNumDays(int numDays)
    {
        this.numDays = numDays;
    }

    public int getNumNights()
    {
        return numNights;
    }

    public void setNumNights(int numNights)
    {
        this.numNights = numNights;
    }

}
