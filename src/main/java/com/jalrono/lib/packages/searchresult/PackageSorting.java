/*
 * Sorts holiday packages in place by price or by total duration, ascending or descending,
 * according to a criteria value that defaults to price low to high.
 */
package com.jalrono.lib.packages.searchresult;

import com.jalrono.lib.packages.common.entity.HolidayPackage;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PackageSorting {

    private Criteria criteria = Criteria.PRICE_LOW_TO_HIGH;

    /**
     * Reads criteria at each comparison, so setCriteria affects the next sort. Any criteria other
     * than PRICE_LOW_TO_HIGH puts the highest price first.
     */
    private Comparator<HolidayPackage> priceComparator = new Comparator<HolidayPackage>() {
        @Override public int compare(HolidayPackage lhs, HolidayPackage rhs) {
            return criteria.equals(Criteria.PRICE_LOW_TO_HIGH) ?
                    (int) (lhs.getDisplayRates() - rhs.getDisplayRates()) :
                    (int) (rhs.getDisplayRates() - lhs.getDisplayRates());
        }
    };

    private Comparator<HolidayPackage> durationComparator = new Comparator<HolidayPackage>() {
        @Override public int compare(HolidayPackage lhs, HolidayPackage rhs) {
            // Length is days plus nights, so 4 days 3 nights (7) sorts after 3 days 2 nights (5)
            // when ascending.
            int diff = (lhs.getPackageDuration().getNumNights() + lhs.getPackageDuration().getNumDays())
                    - (rhs.getPackageDuration().getNumNights() + rhs.getPackageDuration().getNumDays());
            return diff == 0 ? 0 :
                    criteria.equals(Criteria.DURATION_LOW_TO_HIGH) ? diff : -1 * diff;
        }
    };

    public enum Criteria {
        PRICE_HIGH_TO_LOW,
        PRICE_LOW_TO_HIGH,
        DURATION_HIGH_TO_LOW,
        DURATION_LOW_TO_HIGH
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public Criteria getCriteria() {
        return criteria;
    }

    /**
     * Collections.sort is stable, so packages with equal keys keep their incoming order.
     */
    public void sort(List<HolidayPackage> packages) {
        switch (criteria) {
            case PRICE_HIGH_TO_LOW:
            case PRICE_LOW_TO_HIGH:
                Collections.sort(packages, priceComparator);
                break;

            case DURATION_HIGH_TO_LOW:
            case DURATION_LOW_TO_HIGH:
                Collections.sort(packages, durationComparator);
                break;
        }
    }

}
