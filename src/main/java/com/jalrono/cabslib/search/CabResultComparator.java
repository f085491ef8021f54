package com.jalrono.cabslib.search;

import com.jalrono.cabslib.search.models.CabResult;

import java.util.Comparator;

/**
 * Orders outstation cab results by their estimated fare, cheapest first.
 */
public class CabResultComparator implements Comparator<CabResult> {

    @Override
    public int compare(CabResult first, CabResult second) {
        return Double.compare(first.getEstimatedFare(), second.getEstimatedFare());
    }
}
