package com.jalrono.cabslib.search;

import com.jalrono.cabslib.search.models.CabResult;

import java.util.Comparator;

/**
 * Orders city cab results by how soon the cab reaches the pickup, nearest first; results without a
 * time (offline providers) come last.
 */
public class IntracityResultComparator implements Comparator<CabResult> {

    @Override
    public int compare(CabResult first, CabResult second) {
        int firstDuration = first.getDuration() > 0 ? first.getDuration() : Integer.MAX_VALUE;
        int secondDuration = second.getDuration() > 0 ? second.getDuration() : Integer.MAX_VALUE;
        return Integer.compare(firstDuration, secondDuration);
    }
}
