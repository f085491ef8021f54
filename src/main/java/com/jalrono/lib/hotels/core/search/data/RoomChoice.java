/*
 * Holds the traveller counts for one room, seeded in the constructor from a Persona preset and
 * adjustable afterwards through setters. Each instance keeps two pairs of counts: adultCount and
 * childCount, which are the only ones with ORMLite column annotations, and a second pair named
 * remaining, which the constructor sets independently per persona. The nested Persona enum carries
 * per-persona minimum and maximum adult and child counts and a maximum room count, plus a lenient
 * parser. equals and hashCode use the persona and all four counts, but never childAges.
 */
package com.jalrono.lib.hotels.core.search.data;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a room and number of travellers room can accommodate
 */

public class RoomChoice implements Serializable {

    /**
     * Set only by the constructor and has no setter. Switching on a null persona throws
     * NullPointerException, so every constructed instance has a non-null persona, which hashCode
     * relies on.
     */
    private Persona persona;


    @DatabaseField(columnName = "adult_count",canBeNull = false)
    private int adultCount;

    @DatabaseField(columnName = "child_count",canBeNull = false)
    private int childCount;

    /**
     * Starts as an empty list and is left out of equals and hashCode, so two rooms that differ
     * only in child ages compare equal.
     */
    private List<Integer> childAges;

    private int remainingAdultCount;

    private int remainingChildCount;

    public RoomChoice(Persona persona) {

        this.persona = persona;

        childAges = new ArrayList<Integer>();

        // Example: new RoomChoice(FAMILY) yields adultCount 2, childCount 1, remainingAdultCount 3
        // and remainingChildCount 2. These literals are separate from the enum table below, so
        // editing a persona's limits does not change what this constructor assigns.
        switch (persona) {

            case COUPLE:
                adultCount = 2;
                childCount = 0;
                remainingAdultCount = 2;
                remainingChildCount = 0;
                break;
            case SOLO:
                adultCount = 1;
                childCount = 0;
                remainingAdultCount = 1;
                remainingChildCount = 0;
                break;
            case BUSINESS:
                adultCount = 2;
                childCount = 0;
                remainingAdultCount = 4;
                remainingChildCount = 0;
                break;
            case FAMILY:
                adultCount = 2;
                childCount = 1;
                remainingAdultCount = 3;
                remainingChildCount = 2;
                break;
            case FRIENDS:
                adultCount = 2;
                childCount = 0;
                remainingAdultCount = 4;
                remainingChildCount = 2;
                break;
            // Every current constant has its own case, so this branch is only reached by a
            // constant added later without a case, and that room would keep all four counts at 0.
            default:
                break;
        }
    }


    /**
     * Represents different types of guests in a room, with the allowed adult, child and room counts
     * for each type.
     */
    public enum Persona {

        /**
         * Arguments in order: display name, min adults, max adults, min children, max children,
         * max rooms. For example, FAMILY allows 1 to 4 adults, 0 to 2 children and up to 3 rooms.
         */
        COUPLE("Couple", 2, 2, 0, 0, 3),
        SOLO("Solo", 1, 1, 0, 0, 1),
        BUSINESS("Business", 1, 4, 0, 0, 3),
        FAMILY("Family", 1, 4, 0, 2, 3),
        FRIENDS("Friends", 1, 4, 0, 2, 3);

        private String personaName;
        private int minAdultCount;
        private int maxAdultCount;
        private int minChildCount;
        private int maxChildCount;
        private int maxRoomCount;

        Persona(String personaName, int minAdultCount, int maxAdultCount, int minChildCount, int maxChildCount, int maxRoomCount) {
            this.personaName = personaName;
            this.minAdultCount = minAdultCount;
            this.maxAdultCount = maxAdultCount;
            this.minChildCount = minChildCount;
            this.maxChildCount = maxChildCount;
            this.maxRoomCount = maxRoomCount;
        }

        /**
         * Matches against the constant name rather than personaName, ignoring case. Any value that
         * matches no constant falls back to FAMILY, including null, because equalsIgnoreCase(null)
         * is false. For example, "couple" gives COUPLE, while "Couples" gives FAMILY.
         */
        public static Persona parse(String type) {

            for (Persona persona : Persona.values()) {

                if (persona.name().equalsIgnoreCase(type)) {
                    return persona;
                }
            }

            return FAMILY;
        }

        public int getMaxAdultCount() {
            return maxAdultCount;
        }

        public int getMaxChildCount() {
            return maxChildCount;
        }

        public int getMaxRoomCount() {
            return maxRoomCount;
        }

        public int getMinAdultCount() {
            return minAdultCount;
        }

        public int getMinChildCount() {
            return minChildCount;
        }

        public String getPersonaName() {
            return personaName;
        }
    }


    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RoomChoice that = (RoomChoice) o;

        if (adultCount != that.adultCount) {
            return false;
        }

        if (childCount != that.childCount) {
            return false;
        }

        if (remainingAdultCount != that.remainingAdultCount) {
            return false;
        }

        if (remainingChildCount != that.remainingChildCount) {
            return false;
        }

        return persona == that.persona;
    }


    @Override
    public int hashCode() {
        // Uses the usual multiply-by-31 fold over the same five fields that equals compares. Enum
        // hashCode is identity-based, so the resulting values can differ between JVM runs and
        // should not be stored.
        int result = persona.hashCode();
        result = 31 * result + adultCount;
        result = 31 * result + childCount;
        result = 31 * result + remainingAdultCount;
        result = 31 * result + remainingChildCount;

        return result;
    }

    public int getAdultCount() {
        return adultCount;
    }

    /**
     * Returns the field itself, not a copy, so a caller that adds to or clears this list changes
     * this room directly.
     */
    public List<Integer> getChildAges() {
        return childAges;
    }

    public int getChildCount() {
        return childCount;
    }

    public Persona getPersona() {
        return persona;
    }

    public int getRemainingAdultCount() {
        return remainingAdultCount;
    }

    public int getRemainingChildCount() {
        return remainingChildCount;
    }

    public void setAdultCount(int adultCount) {
        this.adultCount = adultCount;
    }

    /**
     * Keeps the given reference as is. Passing null replaces the empty list created by the
     * constructor.
     */
    public void setChildAges(List<Integer> childAges) {
        this.childAges = childAges;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }


    public void setRemainingAdultCount(int remainingAdultCount) {
        this.remainingAdultCount = remainingAdultCount;
    }

    public void setRemainingChildCount(int remainingChildCount) {
        this.remainingChildCount = remainingChildCount;
    }
}
