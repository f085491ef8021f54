/*
 * Pairs a booking-class name with its abbreviation; toString returns only the abbreviation, so
 * printing the object shows that.
 */
package com.jalrono.train.ixitrain.model;

import java.io.Serializable;

public class TrainClass implements Serializable {
    
    private static final long serialVersionUID = 1318558953805815637L;
    
    private String bookingClass;
    private String abbrev;
    
    /**
     * The only constructor, so both values must be given up front; the setters can replace them
     * later.
     */
    public TrainClass(String bookingClass, String abbrev) {
        this.bookingClass = bookingClass;
        this.abbrev = abbrev;
    }

    public String getBookingClass() {
        return bookingClass;
    }
    public void setBookingClass(String bookingClass) {
        this.bookingClass = bookingClass;
    }
    public String getAbbrev() {
        return abbrev;
    }
    public void setAbbrev(String abbrev) {
        this.abbrev = abbrev;
    }
    
    @Override
	public String toString() {
		return abbrev;
	}
    
}
