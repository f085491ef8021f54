/*
 * Static Comparator instances for sorting Train lists by departure, arrival, train number, name,
 * duration, station elapsed value or rating. Each compares the values of a single getter. All sort
 * in ascending order except rating, which is reversed. A null Train throws a NullPointerException
 * in every one of them.
 */
package com.jalrono.train.ixitrain.util;

import com.jalrono.train.ixitrain.model.Train;

import java.util.Comparator;

public final class TrainComparators {

    public static final Comparator<Train> departureComparator = new Comparator<Train>() {
        @Override
        public int compare(Train t1, Train t2) {
            // An earlier departure sorts first. Two equal Date values give 0, which keeps those
            // trains in input order under a stable sort such as Collections.sort.
            return t1.getDepDateWithTime().before(t2.getDepDateWithTime())
                    ? -1
                    : t1.getDepDateWithTime().after(t2.getDepDateWithTime())
                    ? 1
                    : 0;
        }
    };

    public static final Comparator<Train> arrivalComparator = new Comparator<Train>() {
        @Override
        public int compare(Train t1, Train t2) {
            // Same three-way before/after pattern as the departure comparator, applied to arrival
            // date and time.
            return t1.getArrDateWithTime().before(t2.getArrDateWithTime())
                    ? -1
                    : t1.getArrDateWithTime().after(t2.getArrDateWithTime())
                    ? 1
                    : 0;
        }
    };

    public static final Comparator<Train> trainNumberComparator = new Comparator<Train>() {
        @Override
        public int compare(Train lhs, Train rhs) {
            return lhs.getTrainNumber().compareTo(rhs.getTrainNumber());
        }
    };

    public static final Comparator<Train> trainNameComparator = new Comparator<Train>() {
        @Override
        public int compare(Train lhs, Train rhs) {
            return lhs.getTrainName().compareTo(rhs.getTrainName());
        }
    };

    public static final Comparator<Train> durationComparator = new Comparator<Train>() {
        @Override
        public int compare(Train lhs, Train rhs) {
            // Boxing the left duration lets Long.compareTo do the comparison, avoiding the
            // overflow that subtracting two long values could hit.
            return Long.valueOf(lhs.getDuration()).compareTo(rhs.getDuration());
        }
    };

    public static final Comparator<Train> stationElapsedComparator = new Comparator<Train>() {
        @Override
        public int compare(Train lhs, Train rhs) {
            return lhs.getStationElapsed().compareTo(rhs.getStationElapsed());
        }
    };

    // Highest rating first
    public static final Comparator<Train> ratingComparator = new Comparator<Train>() {
        @Override
        public int compare(Train lhs, Train rhs) {
            // The arguments are swapped: comparing rhs to lhs puts a train rated 4.5 before one
            // rated 3.0, since Double.valueOf(3.0).compareTo(4.5) is -1.
            return Double.valueOf(rhs.getAverageRating()).compareTo(lhs.getAverageRating());
        }
    };

}
