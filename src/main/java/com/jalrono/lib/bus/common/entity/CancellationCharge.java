/*
 * A cancellation charge percentage that applies between fromDate and toDate. Ordering uses toDate
 * only, so sorting a list of charges puts them in ascending order of end date.
 */
package com.jalrono.lib.bus.common.entity;

import java.io.Serializable;
import java.util.Date;

public class CancellationCharge implements Serializable, Comparable {

    private static final long serialVersionUID = 6283174385917994669L;

    private Date fromDate;

    private Date toDate;

    private int cancellationChargePercent;

    /**
     * Raw Comparable: an argument that is not a CancellationCharge throws ClassCastException, and
     * a null toDate on either side throws NullPointerException.
     */
    @Override
    public int compareTo(Object o) {
        CancellationCharge anotherCharge = (CancellationCharge) o;
        return compareToEndDate(anotherCharge);
    }

    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public Date getToDate() {
        return toDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    public int getCancellationChargePercent() {
        return cancellationChargePercent;
    }

    public void setCancellationChargePercent(int cancellationChargePercent) {
        this.cancellationChargePercent = cancellationChargePercent;
    }

    /**
     * Returns Date.compareTo's sign; fromDate and the percent are ignored, so two charges ending
     * at the same moment compare as equal.
     */
    public int compareToEndDate(CancellationCharge anotherCharge) {
        return getToDate().compareTo(anotherCharge.getToDate());
    }
}
