package com.jalrono.lib.hotels.common.util;

import com.jalrono.lib.hotels.common.entity.Room;

import java.util.List;

/**
 * Guest counts over the rooms of a search.
 */
public final class RoomListUtils {

    private RoomListUtils() {
    }

    public static int getTotalAdultCount(List<Room> roomList) {
        int count = 0;
        for (Room room : roomList) {
            count += room.getAdultCount();
        }
        return count;
    }

    public static int getTotalChildCount(List<Room> roomList) {
        int count = 0;
        for (Room room : roomList) {
            count += room.getChildCount();
        }
        return count;
    }

    public static int getTotalGuestCount(List<Room> roomList) {
        return getTotalAdultCount(roomList) + getTotalChildCount(roomList);
    }
}
