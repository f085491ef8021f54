/*
 * Sets a room's adult or child count after checking it against the persona's maximum. For FRIENDS
 * and FAMILY it also sets the other group's remaining count from a four-guest room cap, so the two
 * counts limit each other.
 */
package com.jalrono.lib.hotels.common;

import com.jalrono.lib.hotels.common.entity.Room;

public class RoomUtil {

    private static final int MAX_GUEST_PER_ROOM = 4;

    public static void setAdultCount(Room room, int adultCount) {
        // Only the upper limit is checked.
        if (adultCount > room.getPersona().getMaxAdultCount()) {
            throw new IllegalArgumentException("Invalid adult count value");
        }

        switch (room.getPersona()) {
            case FRIENDS:
                room.setAdultCount(adultCount);
                // The remaining child count is the cap minus the adults; 3 adults leaves 1 child
                // place.
                room.setRemainingChildCount(MAX_GUEST_PER_ROOM - adultCount);
                break;
            case FAMILY:
                room.setAdultCount(adultCount);
                room.setRemainingChildCount(MAX_GUEST_PER_ROOM - adultCount);
                break;
            // BUSINESS updates only the adult count and leaves the remaining child count
            // unchanged. A persona with no case here gets no change at all once it passes the
            // check.
            case BUSINESS:
                room.setAdultCount(adultCount);
                break;
        }
    }

    public static void setChildCount(Room room, int childCount) {
        if (childCount > room.getPersona().getMaxChildCount()) {
            throw new IllegalArgumentException("Invalid child count value");
        }

        switch (room.getPersona()) {
            case FRIENDS:
                room.setChildCount(childCount);
                room.setRemainingAdultCount(MAX_GUEST_PER_ROOM - childCount);
                break;
            case FAMILY:
                room.setChildCount(childCount);
                room.setRemainingAdultCount(MAX_GUEST_PER_ROOM - childCount);
                break;
        }
    }

}
