/*
 * Helpers that total guests across a list of RoomChoice objects and edit one room's adults,
 * children and child ages. Adult and child counts are capped by the maximums of the room's
 * persona. For FRIENDS and FAMILY, setting one count also sets the remaining allowance of the
 * other type to four minus that count; BUSINESS takes only adults. updateChildAgeList resizes the
 * room's age list to a given count, and any new slots get DEFAULT_CHILD_AGE.
 */
package com.jalrono.lib.hotels.core.search;

import android.text.TextUtils;

import com.jalrono.lib.hotels.core.search.data.RoomChoice;

import java.util.ArrayList;
import java.util.List;

public class RoomChoiceUtils {

    public static final int DEFAULT_CHILD_AGE = 8;

    public static final int MINIMUM_CHILD_AGE = 1;

    public static final int MAXIMUM_CHILD_AGE = 12;

    /**
     * Room capacity used to derive the remaining allowance; for example, 3 adults leave 1 child
     * slot.
     */
    private static final int MAX_GUEST_PER_ROOM = 4;

    /**
     * Ages are flattened room by room in list order and joined with comma and space, so rooms
     * holding [5] and [8, 10] give "5, 8, 10".
     */
    public static String getChildAgeCsv(List<RoomChoice> roomChoiceList) {
        List<Integer> childAges = new ArrayList<Integer>();
        for (RoomChoice roomChoice : roomChoiceList) {
            childAges.addAll(roomChoice.getChildAges());
        }
        return TextUtils.join(", ", childAges);
    }

    public static int getTotalAdultCount(List<RoomChoice> roomChoiceList) {
        int totalAdultCount = 0;
        for (RoomChoice roomChoice : roomChoiceList) {
            totalAdultCount += roomChoice.getAdultCount();
        }
        return totalAdultCount;
    }

    public static int getTotalChildCount(List<RoomChoice> roomChoiceList) {
        int totalChildCount = 0;
        for (RoomChoice roomChoice : roomChoiceList) {
            totalChildCount += roomChoice.getChildCount();
        }
        return totalChildCount;
    }

    public static void setAdultCount(RoomChoice roomChoice, int adultCount) {
        // Only the upper bound is checked, so a count equal to the persona's maximum is accepted.
        if (adultCount > roomChoice.getPersona().getMaxAdultCount()) {
            throw new IllegalArgumentException("Invalid adult count value");
        }
        // BUSINESS sets adults without touching the remaining child count, and the default case
        // leaves the room unchanged.
        switch (roomChoice.getPersona()) {
            case FRIENDS:
                roomChoice.setAdultCount(adultCount);
                roomChoice.setRemainingChildCount(MAX_GUEST_PER_ROOM - adultCount);
                break;
            case FAMILY:
                roomChoice.setAdultCount(adultCount);
                roomChoice.setRemainingChildCount(MAX_GUEST_PER_ROOM - adultCount);
                break;
            case BUSINESS:
                roomChoice.setAdultCount(adultCount);
                break;
            default:
                break;
        }
    }

    public static void setChildAge(RoomChoice roomChoice, int childNum, int age) {
        // childNum is zero-based and must be below the room's current child count.
        if (childNum >= roomChoice.getChildCount()) {
            throw new IllegalArgumentException("Invalid child number value");
        }
        List<Integer> childAges = roomChoice.getChildAges();
        // An index past the end of the list appends the age at the end, not at childNum: with two
        // ages stored, childNum 3 lands at position 2.
        if (childNum >= childAges.size()) {
            childAges.add(age);
        } else {
            childAges.set(childNum, age);
        }
        roomChoice.setChildAges(childAges);
    }

    public static void setChildCount(RoomChoice roomChoice, int childCount) {
        // As with adults, only the upper bound against the persona maximum is checked.
        if (childCount > roomChoice.getPersona().getMaxChildCount()) {
            throw new IllegalArgumentException("Invalid child count value");
        }
        // Only FRIENDS and FAMILY accept a child count; any other persona, BUSINESS included,
        // leaves the room unchanged.
        switch (roomChoice.getPersona()) {
            case FRIENDS:
                roomChoice.setChildCount(childCount);
                roomChoice.setRemainingAdultCount(MAX_GUEST_PER_ROOM - childCount);
                break;
            case FAMILY:
                roomChoice.setChildCount(childCount);
                roomChoice.setRemainingAdultCount(MAX_GUEST_PER_ROOM - childCount);
                break;
            default:
                break;

        }
    }

    // Keeps existing ages for the first childCount children and fills the rest with the default age.
    public static void updateChildAgeList(RoomChoice roomChoice, int childCount) {
        List<Integer> childAges = roomChoice.getChildAges();
        List<Integer> updatedChildAges = new ArrayList<Integer>();
        // For example, ages [4, 9, 11] with childCount 2 give [4, 9], and ages [4] with childCount
        // 3 give [4, 8, 8].
        for (int i = 0; i < childCount; i++) {
            if (childAges.size() > i) {
                updatedChildAges.add(childAges.get(i));
            } else {
                updatedChildAges.add(DEFAULT_CHILD_AGE);
            }
        }
        roomChoice.setChildAges(updatedChildAges);
    }

    public static int getTotalGuestCount(List<RoomChoice> roomChoiceList) {
        // Sums two separate passes over the list; an empty list gives 0.
        return RoomChoiceUtils.getTotalAdultCount(roomChoiceList) + RoomChoiceUtils.getTotalChildCount(roomChoiceList);
    }
}
