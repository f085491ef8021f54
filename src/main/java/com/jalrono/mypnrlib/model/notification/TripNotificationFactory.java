/*
 * Builds trip notifications by reflection: each overload creates the requested TripNotification
 * subclass through its no-argument constructor, calls init with the context, itinerary and
 * notification kind, and returns it. It returns null when reflective creation fails. The two
 * overloads differ only in the tracking flag, which the shorter one always passes as true.
 */
package com.jalrono.mypnrlib.model.notification;

import android.content.Context;

import com.jalrono.mypnrlib.model.TravelItinerary;

public class TripNotificationFactory {

    public static <T extends TripNotification<S>, S extends TravelItinerary> T createNotification(Class<T> clazz, Context context, S travelItinerary, TripNotificationEnum tripNotificationEnum) {
        try {
            // newInstance needs an accessible no-argument constructor; a class without one ends in
            // the catch blocks below and yields null.
            T notification = clazz.newInstance();
            notification.init(context, travelItinerary, tripNotificationEnum, true);
            return notification;
        } catch (InstantiationException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    public static <T extends TripNotification<S>, S extends TravelItinerary> T createNotification(Class<T> clazz, Context context, S travelItinerary, TripNotificationEnum tripNotificationEnum, boolean isTracking) {
        try {
            T notification = clazz.newInstance();
            notification.init(context, travelItinerary, tripNotificationEnum, isTracking);
            return notification;
        } catch (InstantiationException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        }
    }
}
