/*
 * Keeps an ordered list of room choices for a search form, starting with one room. It enforces the
 * limits of at least one room and no more than the maximum set by the first room's persona.
 */
package com.jalrono.lib.hotels.core.search.helper;

import com.jalrono.lib.hotels.core.search.data.RoomChoice;

import java.util.LinkedList;
import java.util.List;

/**
 * Helper class to manage {@link RoomChoice}s.
 *
 */
public class RoomChoiceHelper {

    private static final int MIN_ROOM_COUNT = 1;

    public static final RoomChoice.Persona DEFAULT_PERSONA = RoomChoice.Persona.FRIENDS;

    private LinkedList<RoomChoice> roomChoiceList = new LinkedList<>();

    public RoomChoiceHelper() {
        this(DEFAULT_PERSONA);
    }

    public RoomChoiceHelper(RoomChoice.Persona persona) {
        addRoom(persona);
    }

    /**
     * Copies the given list without checking the limits; with an empty list, getPersona throws
     * until a room is added.
     */
    public RoomChoiceHelper(List<RoomChoice> roomChoiceList) {
        this.roomChoiceList = new LinkedList<>(roomChoiceList);
    }

    public RoomChoice.Persona getPersona() {
        return roomChoiceList.get(0).getPersona();
    }

    public List<RoomChoice> getRoomChoiceList() {
        return roomChoiceList;
    }

    public boolean isRoomAdditionAllowed() {
        // An empty list always allows one room, which lets the constructor add the first.
        // Otherwise the first room's persona sets the cap, whatever persona the new room has.
        return roomChoiceList.size() == 0 || roomChoiceList.size() < roomChoiceList.get(0).getPersona().getMaxRoomCount();
    }

    public boolean isRoomDeletionAllowed() {
        return roomChoiceList.size() > MIN_ROOM_COUNT;
    }

    public void addRoom(RoomChoice.Persona persona) {
        if (!isRoomAdditionAllowed()) {
            throw new IllegalArgumentException();
        }
        roomChoiceList.add(new RoomChoice(persona));
    }

    public void removeRoom(int index) {
        if (!isRoomDeletionAllowed()) {
            throw new IllegalArgumentException();
        }
        roomChoiceList.remove(index);
    }

}
