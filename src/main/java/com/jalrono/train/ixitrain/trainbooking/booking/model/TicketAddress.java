package com.jalrono.train.ixitrain.trainbooking.booking.model;

import java.io.Serializable;

/** The address printed on a ticket. */
public class TicketAddress implements Serializable {

    private String address;

    private String pinCode;
}
