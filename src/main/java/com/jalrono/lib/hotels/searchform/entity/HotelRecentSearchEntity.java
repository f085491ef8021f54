/*
 * Record of one past hotel search, holding the mode, stay dates, persona, guest and room counts,
 * location and hotel name, assembled through the nested Builder. The Builder collects values
 * through chained setters and build hands them all to the private constructor, so the outer class
 * can only be created through it. Fields left unset keep Java defaults: null for objects and 0 for
 * the counts. No setters exist on the entity itself, so its values change only through the Date
 * objects it shares with callers.
 */
package com.jalrono.lib.hotels.searchform.entity;

import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.Room;

import java.util.Date;

public final class HotelRecentSearchEntity {

    /**
     * Not final, unlike the other fields, but only the constructor assigns it.
     */
    private HotelSearchRequest.SearchMode searchMode;
    private final Date fromDate;
    private final Date toDate;
    private final Room.Persona persona;
    private final int guestCount;
    private final int roomCount;
    private final String city;
    private final String state;
    private final String country;
    private final String hotelName;

    /**
     * Private so that instances come only from Builder.build; arguments are stored as given, with
     * no null or range checks, so a toDate before fromDate or a count of zero is accepted.
     */
    private HotelRecentSearchEntity(HotelSearchRequest.SearchMode searchMode, Date fromDate, Date toDate,
                                    Room.Persona persona, int guestCount, int roomCount,
                                    String city, String state, String country, String hotelName) {
        this.searchMode = searchMode;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.persona = persona;
        this.guestCount = guestCount;
        this.roomCount = roomCount;
        this.city = city;
        this.state = state;
        this.country = country;
        this.hotelName = hotelName;
    }

    public HotelSearchRequest.SearchMode getSearchMode() {
        return searchMode;
    }

    /**
     * Returns the same Date object the builder received, so changing it through this reference
     * changes the value seen by every holder of that object.
     */
    public Date getFromDate() {
        return fromDate;
    }

    public Date getToDate() {
        return toDate;
    }

    public Room.Persona getPersona() {
        return persona;
    }

    public int getGuestCount() {
        return guestCount;
    }

    public int getRoomCount() {
        return roomCount;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getHotelName() {
        return hotelName;
    }

    /**
     * Each setter overwrites its field and returns this for chaining, so calling a setter twice
     * keeps the last value. One builder can call build repeatedly, giving separate entities that
     * share the same Date references.
     */
    public static class Builder {
        private HotelSearchRequest.SearchMode searchMode;
        private Date fromDate;
        private Date toDate;
        private Room.Persona persona;
        private int guestCount;
        private int roomCount;
        private String city;
        private String state;
        private String country;
        private String hotelName;

        public Builder setSearchMode(HotelSearchRequest.SearchMode searchMode) {
            this.searchMode = searchMode;
            return this;
        }

        public Builder setFromDate(Date fromDate) {
            this.fromDate = fromDate;
            return this;
        }

        public Builder setToDate(Date toDate) {
            this.toDate = toDate;
            return this;
        }

        public Builder setPersona(Room.Persona persona) {
            this.persona = persona;
            return this;
        }

        public Builder setGuestCount(int guestCount) {
            this.guestCount = guestCount;
            return this;
        }

        public Builder setRoomCount(int roomCount) {
            this.roomCount = roomCount;
            return this;
        }

        public Builder setCity(String city) {
            this.city = city;
            return this;
        }

        public Builder setState(String state) {
            this.state = state;
            return this;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder setHotelName(String hotelName) {
            this.hotelName = hotelName;
            return this;
        }

        /**
         * Passes the collected values in constructor order; for example, a builder given only
         * setCity and setRoomCount(2) yields an entity with roomCount 2, guestCount 0 and null
         * dates, mode, persona, state, country and hotel name.
         */
        public HotelRecentSearchEntity build() {
            return new HotelRecentSearchEntity(searchMode, fromDate, toDate, persona,
                    guestCount, roomCount, city, state, country, hotelName);
        }
    }
}
