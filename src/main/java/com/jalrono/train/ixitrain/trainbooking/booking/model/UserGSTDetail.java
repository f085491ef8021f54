package com.jalrono.train.ixitrain.trainbooking.booking.model;

import java.io.Serializable;

/** The tax registration a business traveller books under. */
public class UserGSTDetail implements Serializable {

    private String gstIn;

    private String nameOnGst;
}
