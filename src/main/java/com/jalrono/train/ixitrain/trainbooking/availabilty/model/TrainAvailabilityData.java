package com.jalrono.train.ixitrain.trainbooking.availabilty.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A train's bookable availability, as the booking server answers it for a class, and what the
 * screens keep of it for each class asked: the detail and the state of its request.
 */
public class TrainAvailabilityData implements Serializable {

    private List<ReservationClassDetail> reservationClassDetails = new ArrayList<>();

    private BookingFormConfig bookingFormConfig;

    private Map<ReservationClass, ReservationClassDetail> reservationClassToDetail;

    private Map<ReservationClass, Status> reservationClassToStatus;

    public List<ReservationClassDetail> getReservationClassDetails() {
        return reservationClassDetails;
    }

    public BookingFormConfig getBookingFormConfig() {
        return bookingFormConfig;
    }

    public Map<ReservationClass, ReservationClassDetail> getReservationClassToDetail() {
        if (reservationClassToDetail == null) {
            reservationClassToDetail = new HashMap<>();
        }
        return reservationClassToDetail;
    }

    public Map<ReservationClass, Status> getReservationClassToStatus() {
        if (reservationClassToStatus == null) {
            reservationClassToStatus = new HashMap<>();
        }
        return reservationClassToStatus;
    }

    /** The state of one class's request; an error or an empty answer carries the message to show. */
    public static class Status implements Serializable {

        public enum Type {
            LOADING, SUCCESS, EMPTY, ERROR
        }

        private final Type type;

        private final String message;

        public Status(Type type) {
            this(type, null);
        }

        public Status(Type type, String message) {
            this.type = type;
            this.message = message;
        }

        public Type getType() {
            return type;
        }

        public String getMessage() {
            return message;
        }
    }
}
