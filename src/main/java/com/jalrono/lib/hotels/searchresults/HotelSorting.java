/*
 * Sorts hotel lists in place by price, popularity or distance from a reference landmark, or puts
 * them back into the server's original order. A copy of the server-ordered list is kept for that
 * last case. Each comparator reads the mutable criteria field when it runs, so one comparator
 * serves both directions and setSortCriteria takes effect on the next sort call.
 */
package com.jalrono.lib.hotels.searchresults;

import com.jalrono.lib.utils.GeoUtils;
import com.jalrono.lib.hotels.IxiHotels;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.Landmark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HotelSorting {

    public static final String TAG = HotelSorting.class.getSimpleName();

    public enum Criteria {
        PRICE_HIGH_TO_LOW,
        PRICE_LOW_TO_HIGH,
        POPULARITY_LOW_TO_HIGH,
        POPULARITY_HIGH_TO_LOW,
        DISTANCE_HIGH_TO_LOW,
        DISTANCE_LOW_TO_HIGH,
        ORIGINAL
    }

    public Criteria criteria;

    private Landmark referenceLandmark;

    private List<Hotel> serverSortedHotels;

    /**
     * Price 0 means no price. When sorting low to high it is treated as the largest value, so
     * prices 0 and 500 order as 500 then 0. When sorting high to low a zero already falls last.
     */
    private Comparator<Hotel> priceComparator = new Comparator<Hotel>() {
        @Override
        public int compare(Hotel lhs, Hotel rhs) {
            int lhsPrice = lhs.getEffectivePrice();
            int rhsPrice = rhs.getEffectivePrice();

            // Hotels without a price go last when sorting from low to high
            if (criteria.equals(Criteria.PRICE_LOW_TO_HIGH)) {
                return (lhsPrice == 0 ? Integer.MAX_VALUE : lhsPrice) - (rhsPrice == 0 ? Integer.MAX_VALUE : rhsPrice);
            } else {
                return rhsPrice - lhsPrice;
            }
        }
    };

    private Comparator<Hotel> comparatorPopularity = new Comparator<Hotel>() {
        @Override
        public int compare(Hotel lhs, Hotel rhs) {

            if (criteria.equals(Criteria.POPULARITY_LOW_TO_HIGH)) {

                return (lhs.getPopularity() - rhs.getPopularity());

            } else {

                return (rhs.getPopularity() - lhs.getPopularity());
            }
        }
    };

    /**
     * Distances are compared with explicit -1 and 1 rather than subtraction, since a double
     * difference cannot be returned as an int. It needs referenceLandmark to be set, which sort
     * checks before using it.
     */
    private Comparator<Hotel> distanceComparator = new Comparator<Hotel>() {
        @Override
        public int compare(Hotel lhs, Hotel rhs) {
            double distance1 = GeoUtils.getInstance(IxiHotels.getInstance().getContext())
                    .getDistance(referenceLandmark.getLatitude(), referenceLandmark.getLongitude(),
                    lhs.getLatitude(), lhs.getLongitude());
            double distance2 = GeoUtils.getInstance(IxiHotels.getInstance().getContext())
                    .getDistance(referenceLandmark.getLatitude(), referenceLandmark.getLongitude(),
                            rhs.getLatitude(), rhs.getLongitude());

            if (distance1 == distance2) {
                return 0;
            }
            if (criteria.equals(Criteria.DISTANCE_LOW_TO_HIGH)) {
                return distance1 < distance2 ? -1 : 1;
            } else {
                return distance1 < distance2 ? 1 : -1;
            }
        }
    };

    /**
     * Orders hotels by their position in the stored server list, found with indexOf and so by
     * equals. A hotel missing from that list gets -1 and sorts first.
     */
    private Comparator<Hotel> serverSortComparator = new Comparator<Hotel>() {

        @Override
        public int compare(Hotel lhs, Hotel rhs) {
            return serverSortedHotels.indexOf(lhs) - serverSortedHotels.indexOf(rhs);
        }
    };

    public HotelSorting(List<Hotel> serverSortedHotels, Criteria criteria, Landmark referenceLandmark) {
        // Copying keeps the server order fixed even if the caller later changes or sorts its own
        // list.
        this.serverSortedHotels = new ArrayList<>(serverSortedHotels);
        this.criteria = criteria;
        this.referenceLandmark = referenceLandmark;
    }

    public void setSortCriteria(Criteria sortCriteria) {
        this.criteria = sortCriteria;
    }

    public Criteria getSortCriteria() {
        return criteria;
    }

    public Landmark getReferenceLandmark() {
        return referenceLandmark;
    }

    public void setReferenceLandmark(Landmark referenceLandmark) {
        this.referenceLandmark = referenceLandmark;
    }

    public void sort(List<Hotel> hotelsList) {

        new StringBuilder("Hotel Count Before Sort: ").append(hotelsList.size());

        switch (criteria) {
            case PRICE_HIGH_TO_LOW:
            case PRICE_LOW_TO_HIGH:
                Collections.sort(hotelsList, priceComparator);
                break;

            case POPULARITY_LOW_TO_HIGH:
            case POPULARITY_HIGH_TO_LOW:
                Collections.sort(hotelsList, comparatorPopularity);
                break;

            case DISTANCE_HIGH_TO_LOW:
            case DISTANCE_LOW_TO_HIGH:
                // With no landmark the list is left in its current order.
                if (referenceLandmark != null) {
                    Collections.sort(hotelsList, distanceComparator);
                }
                break;
            case ORIGINAL:
                // A list as long as the stored one is taken to hold the same hotels and is simply
                // replaced. A shorter, filtered list is reordered by server index: stored [A, B,
                // C] and list [C, A] give indexes 2 and 0, so the result is [A, C].
                if (hotelsList.size() == serverSortedHotels.size()) {
                    hotelsList.clear();
                    hotelsList.addAll(serverSortedHotels);
                } else {
                    Collections.sort(hotelsList, serverSortComparator);
                }
                break;

        }

        new StringBuilder("Hotel Count After Sort: ").append(hotelsList.size());
    }
}
