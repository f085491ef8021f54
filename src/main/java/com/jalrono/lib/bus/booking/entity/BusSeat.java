/*
 * Describes one seat in a bus layout: its grid position, type, deck, status and fare, plus the
 * cancellation charge and refund worked out for it. toJson builds the per-seat object that
 * BusCancelRequest places in its cancelledSeats array.
 */
package com.jalrono.lib.bus.booking.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BusSeat implements Serializable
{

    private static final long serialVersionUID = -3399680211090414546L;

    private String seatNumber;

    /**
     * Grid position of the seat; row is stored but this class never reads it back or serializes
     * it.
     */
    private int column;

    private int row;

    private String seatType;

    private String seatStatus;

    private String gender;

    private String seatDeck;

    private double seatFare;

    private boolean verticalBerth;
    
    private double totalFare;
    
    private double operatorServiceCharge;
    
    private double cancellationCharge;
    
    private double refundAmount;
    
    
    public String getSeatNumber()
    {
        return seatNumber;
    }

    public void setSeatNumber(String seatNumber)
    {
        this.seatNumber = seatNumber;
    }

    public int getColumn()
    {
        return column;
    }

    public void setColumn(int column)
    {
        this.column = column;
    }

    public void setRow(int row)
    {
        this.row = row;
    }

    public String getSeatType()
    {
        return seatType;
    }

    public void setSeatType(String seatType)
    {
        this.seatType = seatType;
    }

    public String getSeatStatus()
    {
        return seatStatus;
    }

    public void setSeatStatus(String seatStatus)
    {
        this.seatStatus = seatStatus;
    }

    public void setGender(String gender)
    {
        this.gender = gender;
    }
    
    public String getSeatDeck()
    {
        return seatDeck;
    }
    
    public void setSeatDeck(String seatDeck)
    {
        this.seatDeck = seatDeck;
    }
    
    public double getSeatFare()
    {
        return seatFare;
    }
    
    public void setSeatFare(double seatFare)
    {
        this.seatFare = seatFare;
    }
    
    public boolean isVerticalBerth()
    {
        return verticalBerth;
    }
    
    public void setVerticalBerth(boolean verticalBerth)
    {
        this.verticalBerth = verticalBerth;
    }
    
    public void setTotalFare(double totalFare)
    {
        this.totalFare = totalFare;
    }
    
    public void setOperatorServiceCharge(double operatorServiceCharge)
    {
        this.operatorServiceCharge = operatorServiceCharge;
    }

    public double getCancellationCharge()
    {
        return cancellationCharge;
    }

    public void setCancellationCharge(double cancellationCharge)
    {
        this.cancellationCharge = cancellationCharge;
    }

    public double getRefundAmount()
    {
        return refundAmount;
    }

    public void setRefundAmount(double refundAmount)
    {
        this.refundAmount = refundAmount;
    }

    /**
     * Writes eight keys: seatNumber, column, seatType, seatStatus, gender, seatDeck, seatFare and
     * verticalBerth. row, totalFare, operatorServiceCharge, cancellationCharge and refundAmount
     * are left out. org.json drops a key whose value is null, so an unset string field produces no
     * key rather than a null entry.
     */
    public JSONObject toJson() throws JSONException
    {
        JSONObject object = new JSONObject();
        
        object.put("seatNumber", getSeatNumber());
        object.put("column", getColumn());
        object.put("seatType", getSeatType());
        object.put("seatStatus", getSeatStatus());
        // gender is read from the field directly because the class has no getter for it.
        object.put("gender", gender);
        object.put("seatDeck", getSeatDeck());
        object.put("seatFare", getSeatFare());
        object.put("verticalBerth", isVerticalBerth());
        
        return object;
    }
    
}
