/*
 * Holds the seat layout of one bus as two decks, each a two-level Integer-keyed map whose leaves
 * are BusSeatDetail objects, plus per-deck row and column counts and a list of pickup points. The
 * constructor creates all three containers empty, so the getters never return null. Because there
 * are no setters for the deck maps, callers fill them through the maps that the getters return.
 */
package com.jalrono.lib.bus.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BusSeatEntity implements Serializable {

    private static final long serialVersionUID = 8231673800415479122L;

    /**
     * Outer and inner keys are both Integers; a deck with no seats stays an empty map rather than
     * null.
     */
    private Map<Integer, Map<Integer, BusSeatDetail>> lowerDeck, upperDeck;

    private ArrayList<PickupDropPoint> pickUpPoints;

    /**
     * The four counts are set on their own, and nothing here keeps them in step with the sizes of
     * the deck maps.
     */
    private int noOfUpperColumns;

    private int noOfUpperRows;

    private int noOfLowerColumns;

    private int noOfLowerRows;

    public BusSeatEntity() {
        lowerDeck = new HashMap<Integer, Map<Integer, BusSeatDetail>>();
        upperDeck = new HashMap<Integer, Map<Integer, BusSeatDetail>>();
        pickUpPoints = new ArrayList<PickupDropPoint>();
    }

    public Map<Integer, Map<Integer, BusSeatDetail>> getUpperDeck() {
        return upperDeck;
    }

    public Map<Integer, Map<Integer, BusSeatDetail>> getLowerDeck() {
        return lowerDeck;
    }

    public int getNoOfUpperColumns() {
        return noOfUpperColumns;
    }

    public void setNoOfUpperColumns(int noOfUpperColumns) {
        this.noOfUpperColumns = noOfUpperColumns;
    }

    public int getNoOfUpperRows() {
        return noOfUpperRows;
    }

    public void setNoOfUpperRows(int noOfUpperRows) {
        this.noOfUpperRows = noOfUpperRows;
    }

    public int getNoOfLowerColumns() {
        return noOfLowerColumns;
    }

    public void setNoOfLowerColumns(int noOfLowerColumns) {
        this.noOfLowerColumns = noOfLowerColumns;
    }

    public int getNoOfLowerRows() {
        return noOfLowerRows;
    }

    public void setNoOfLowerRows(int noOfLowerRows) {
        this.noOfLowerRows = noOfLowerRows;
    }

}
