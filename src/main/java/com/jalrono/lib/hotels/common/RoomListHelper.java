/*
 * Keeps an ordered list of rooms in which the first room's persona sets the limits: rooms can be
 * added until that persona's maximum room count is reached, and removed while more than one is
 * left. The list starts either as clones of given rooms or as a single new room with a chosen or
 * default persona.
 */
package com.jalrono.lib.hotels.common;

import com.jalrono.lib.hotels.common.entity.Room;

import java.util.LinkedList;
import java.util.List;

public class RoomListHelper {

    /**
     * Used by the no-argument constructor for its single starting room.
     */
    public static final Room.Persona DEFAULT_PERSONA = Room.Persona.FRIENDS;

    private static final int MIN_ROOM_COUNT = 1;

    /**
     * getRoomList returns this live list, so callers who change it directly bypass the add and
     * remove checks.
     */
    private LinkedList<Room> roomList = new LinkedList<>();

    /**
     * Copies the list and its rooms, so counts changed here leave the given rooms as they were.
     * An empty list is accepted, but getPersona() will then throw.
     */
    public RoomListHelper(List<Room> roomList) {
        for (Room room : roomList) {
            this.roomList.add(room.clone());
        }
    }

    public RoomListHelper() {
        this(DEFAULT_PERSONA);
    }

    public RoomListHelper(Room.Persona persona) {
        addRoom(persona);
    }

    public void addRoom(Room.Persona persona) {
        if (!isRoomAdditionAllowed()) {
            throw new IllegalArgumentException();
        }

        roomList.add(new Room(persona));
    }

    public boolean isRoomAdditionAllowed() {
        // An empty list always allows an addition; otherwise the first room's persona caps the
        // size. With a maximum of 3, sizes 0, 1 and 2 allow another room and size 3 does not.
        return roomList.size() == 0 || roomList.size() < roomList.get(0).getPersona().getMaxRoomCount();
    }

    public void removeRoom(int index) {
        if (!isRoomDeletionAllowed()) {
            throw new IllegalArgumentException();
        }

        // Only the minimum size is checked here; an index out of range is left to LinkedList,
        // which throws IndexOutOfBoundsException.
        roomList.remove(index);
    }

    public boolean isRoomDeletionAllowed() {
        return roomList.size() > MIN_ROOM_COUNT;
    }

    public List<Room> getRoomList() {
        return roomList;
    }

    public Room.Persona getPersona() {
        return roomList.get(0).getPersona();
    }
}
