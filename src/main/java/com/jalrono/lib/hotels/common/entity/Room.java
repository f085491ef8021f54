/*
 * Describes the occupancy for a search: a Persona, counts of adults, children and rooms, and
 * remaining counts for adults and children. The constructor presets every count from the persona,
 * and the setters can change them freely afterwards. Persona carries each persona's minimum and
 * maximum adults and children and its maximum rooms, which this class stores but does not enforce.
 * Only the three annotated counts map to ORMLite columns. clone copies each field, and equals and
 * hashCode cover all six fields.
 */
package com.jalrono.lib.hotels.common.entity;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Room implements Serializable, Cloneable {

    private Persona persona;

    @DatabaseField(columnName = "adult_count", canBeNull = false)
    private int adultCount;

    @DatabaseField(columnName = "child_count", canBeNull = false)
    private int childCount;

    @DatabaseField(columnName = "room_count", canBeNull = false)
    private int roomCount;

    private int remainingAdultCount;

    private int remainingChildCount;

    public Room(Persona persona) {
        this.persona = persona;
        // Every Persona constant has a case, so each field gets a value, and a null persona throws
        // NullPointerException at the switch. Example: FAMILY sets 2 adults, 1 child and 1 room,
        // with remaining counts of 3 adults and 2 children.
        switch (persona) {
            case COUPLE:
                this.adultCount = 2;
                this.childCount = 0;
                this.remainingAdultCount = 2;
                this.remainingChildCount = 0;
                this.roomCount = 1;
                break;
            case SOLO:
                this.adultCount = 1;
                this.childCount = 0;
                this.remainingAdultCount = 1;
                this.remainingChildCount = 0;
                this.roomCount = 1;
                break;
            case BUSINESS:
                this.adultCount = 2;
                this.childCount = 0;
                this.remainingAdultCount = 4;
                this.remainingChildCount = 0;
                this.roomCount = 1;
                break;
            case FAMILY:
                this.adultCount = 2;
                this.childCount = 1;
                this.remainingAdultCount = 3;
                this.remainingChildCount = 2;
                this.roomCount = 1;
                break;
            case FRIENDS:
                this.adultCount = 2;
                this.childCount = 0;
                this.remainingAdultCount = 4;
                this.remainingChildCount = 2;
                this.roomCount = 1;
                break;
        }
    }


    public Persona getPersona() {
        return persona;
    }

    public int getAdultCount() {
        return adultCount;
    }

    public void setAdultCount(int adultCount) {
        this.adultCount = adultCount;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public int getRoomCount() {
        return roomCount;
    }

    public void setRoomCount(int roomCount) {
        this.roomCount = roomCount;
    }

    public int getRemainingAdultCount() {
        return remainingAdultCount;
    }

    public void setRemainingAdultCount(int remainingAdultCount) {
        this.remainingAdultCount = remainingAdultCount;
    }

    public int getRemainingChildCount() {
        return remainingChildCount;
    }

    public void setRemainingChildCount(int remainingChildCount) {
        this.remainingChildCount = remainingChildCount;
    }

    /**
     * super.clone copies each field. All fields are primitives or an enum constant, so the copy
     * shares nothing mutable with the original. The catch cannot run because the class implements
     * Cloneable, which is why it throws AssertionError.
     */
    @Override
    public Room clone() {
        try {
            return (Room) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Room room = (Room) o;

        if (adultCount != room.adultCount) return false;
        if (childCount != room.childCount) return false;
        if (roomCount != room.roomCount) return false;
        if (remainingAdultCount != room.remainingAdultCount) return false;
        if (remainingChildCount != room.remainingChildCount) return false;
        return persona == room.persona;

    }

    @Override
    public int hashCode() {
        // Needs a non-null persona, which the constructor requires for every instance it builds.
        // The multiply-by-31 chain covers the same six fields as equals, so equal rooms get equal
        // hashes.
        int result = persona.hashCode();
        result = 31 * result + adultCount;
        result = 31 * result + childCount;
        result = 31 * result + roomCount;
        result = 31 * result + remainingAdultCount;
        result = 31 * result + remainingChildCount;
        return result;
    }

    /**
     * The arguments, in order, are the display name, the minimum and maximum adults, the minimum
     * and maximum children, and the maximum rooms. Example: FAMILY allows 1 to 4 adults, 0 to 2
     * children and up to 3 rooms.
     */
    public enum Persona {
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

        public String getPersonaName() {
            return personaName;
        }

        public int getMinAdultCount() {
            return minAdultCount;
        }

        public int getMaxAdultCount() {
            return maxAdultCount;
        }

        public int getMinChildCount() {
            return minChildCount;
        }

        public int getMaxChildCount() {
            return maxChildCount;
        }

        public int getMaxRoomCount() {
            return maxRoomCount;
        }
    }
}
