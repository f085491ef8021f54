/*
 * Holds the summary that accompanies a page of hotel search results: price and distance bounds,
 * paging figures, per-bucket counts for the filters, and a search State. It is a plain holder with
 * no checks, so each value is whatever the caller last set. Until they are set, the ints read 0
 * and the lists and state read null. State.parse maps a status string onto one of three constants
 * and falls back to STARTED when nothing matches.
 */
package com.jalrono.lib.hotels.common.entity;

import java.util.List;

public class MetaData {

    private int minHotelPrice;

    private int maxHotelPrice;

    private int minDistance;

    private int maxDistance;

    /**
     * No paging figure is derived from another here: totalPageCount is not computed from
     * totalHotelCount and pageSize, so each value reads back exactly as it was set.
     */
    private int totalPageCount;

    private State state;

    private int pageNumber;

    private int pageSize;

    private int totalHotelCount;

    /**
     * The count lists are kept by reference, because the setters assign rather than copy, so a
     * caller that changes a list after setting it also changes what the getter returns.
     */
    private List<Integer> starRatingCounts;

    private List<Integer> externalRatingCounts;

    private List<Integer> cumulativeExternalRatingCounts;

    private List<Integer> amenitiesCounts;

    private int refundableRoomCount;

    private int freeBreakfastRoomCount;

    public int getMinHotelPrice() {
        return minHotelPrice;
    }

    public void setMinHotelPrice(int minHotelPrice) {
        this.minHotelPrice = minHotelPrice;
    }

    public int getMaxHotelPrice() {
        return maxHotelPrice;
    }

    public void setMaxHotelPrice(int maxHotelPrice) {
        this.maxHotelPrice = maxHotelPrice;
    }

    public int getMinDistance() {
        return minDistance;
    }

    public void setMinDistance(int minDistance) {
        this.minDistance = minDistance;
    }

    public int getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(int maxDistance) {
        this.maxDistance = maxDistance;
    }

    public int getTotalPageCount() {
        return totalPageCount;
    }

    public void setTotalPageCount(int totalPageCount) {
        this.totalPageCount = totalPageCount;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalHotelCount() {
        return totalHotelCount;
    }

    public void setTotalHotelCount(int totalHotelCount) {
        this.totalHotelCount = totalHotelCount;
    }

    public List<Integer> getStarRatingCounts() {
        return starRatingCounts;
    }

    public void setStarRatingCounts(List<Integer> starRatingCounts) {
        this.starRatingCounts = starRatingCounts;
    }

    public List<Integer> getExternalRatingCounts() {
        return externalRatingCounts;
    }

    public void setExternalRatingCounts(List<Integer> externalRatingCounts) {
        this.externalRatingCounts = externalRatingCounts;
    }

    public List<Integer> getCumulativeExternalRatingCounts() {
        return cumulativeExternalRatingCounts;
    }

    public void setCumulativeExternalRatingCounts(List<Integer> cumulativeExternalRatingCounts) {
        this.cumulativeExternalRatingCounts = cumulativeExternalRatingCounts;
    }

    public List<Integer> getAmenitiesCounts() {
        return amenitiesCounts;
    }

    public void setAmenitiesCounts(List<Integer> amenitiesCounts) {
        this.amenitiesCounts = amenitiesCounts;
    }

    public int getRefundableRoomCount() {
        return refundableRoomCount;
    }

    public void setRefundableRoomCount(int refundableRoomCount) {
        this.refundableRoomCount = refundableRoomCount;
    }

    public int getFreeBreakfastRoomCount() {
        return freeBreakfastRoomCount;
    }

    public void setFreeBreakfastRoomCount(int freeBreakfastRoomCount) {
        this.freeBreakfastRoomCount = freeBreakfastRoomCount;
    }

    /**
     * Search progress, with each constant carrying the lowercase string that parse matches
     * against.
     */
    public enum State {
        STARTED("started"),
        PROCESSING("processing"),
        COMPLETED("completed");

        private String name;

        State(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Matching ignores case, so "Completed" and "COMPLETED" both give COMPLETED. A null or
         * unknown name matches no constant, because equalsIgnoreCase returns false for null, and
         * the method returns STARTED, so an unrecognised status reads the same as a real start.
         */
        public static State parse(String name) {
            for (State state : State.values()) {
                if (state.getName().equalsIgnoreCase(name)) {
                    return state;
                }
            }
            return STARTED;
        }
    }

}
