/*
 * Holds one bus booking as a mutable bean: route, times, price, payment and booking state, and a
 * list of per-seat traveller details. Instances sort by departure time through compareTo. Equality
 * and hashing use only provider id, id, ticket number and transaction id, so two copies that
 * differ in status or price still count as equal. isUpcoming uses the booking status and the
 * departure and arrival times to decide whether the trip still lies ahead.
 */
package com.jalrono.lib.bus.booking.entity;

import com.jalrono.lib.bus.common.entity.PickupDropPoint;
import com.jalrono.lib.utils.DateFormatter;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * With the raw Comparable type, compareTo receives an Object and casts it, so a collection being
 * sorted must hold only BusItinerary instances.
 */
public class BusItinerary implements Serializable, Comparable
{

    private static final long serialVersionUID = 3078944360178434833L;

    private String id;

    private int providerId;

    private String ticketNumber;

    private String ticketPNR;

    private String ixiTransactionId;

    private PaymentStatusEnum paymentStatus;

    private String originCity;

    private String destinationCity;

    private long originCityId;

    private long destinationCityId;

    private String originCityMongoId;

    private String destinationCityMongoId;

    private int totalSeats;

    private String userEmail;

    private String mobile;

    /**
     * Amount in the currency named by totalPriceCurrency.
     */
    private double totalPrice;

    private String totalPriceCurrency;

    private boolean cancellable;

    private boolean partialCancellable;

    private String seatBlockKey;

    private Date seatBlockTime;

    private String paymentRecordId;

    private Date departureTime;

    private Date arrivalTime;

    private BusBookingStatusEnum busBookingStatus;

    private String userMongoId;

    private String busType;

    private String busOperator;

    /**
     * One entry per traveller and seat, each with its own booking and payment status besides the
     * itinerary-level ones.
     */
    private List<TravellerSeatDetail> travellerSeatDetails;

    private String paymentModeType;
    
    private String refundDisplayText;
    
    private PickupDropPoint pickupPoint;
    
    private PickupDropPoint dropPoint;
    
    /**
     * Itinerary-level cancellation figures; BusSeat and BusSeatCancelResponse each hold the same
     * pair of amounts.
     */
    private double cancellationCharge;
    
    private double refundAmount;

    /**
     * Sorting a list of itineraries puts the earliest departure first. Both items need a departure
     * time, because compareDepartureTime calls Date.compareTo on them.
     */
    @Override
    public int compareTo(Object another)
    {
        return compareDepartureTime((BusItinerary) another);
    }

    public String getId()
    {
        return id;
    }
    
    public PickupDropPoint getPickupPoint()
    {
        return pickupPoint;
    }
    
    public void setPickupPoint(PickupDropPoint pickupPoint)
    {
        this.pickupPoint = pickupPoint;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public PaymentStatusEnum getPaymentStatus()
    {
        return paymentStatus;
    }

    public void setPaymentStatus(PaymentStatusEnum paymentStatus)
    {
        this.paymentStatus = paymentStatus;
    }

    public boolean isPartialCancellable()
    {
        return partialCancellable;
    }

    public void setPartialCancellable(boolean partialCancellable)
    {
        this.partialCancellable = partialCancellable;
    }

    public void setCancellable(boolean cancellable)
    {
        this.cancellable = cancellable;
    }

    public void setUserEmail(String userEmail)
    {
        this.userEmail = userEmail;
    }

    public String getMobile()
    {
        return mobile;
    }

    public void setMobile(String mobile)
    {
        this.mobile = mobile;
    }

    public int getTotalSeats()
    {
        return totalSeats;
    }

    public void setTotalSeats(int totalSeats)
    {
        this.totalSeats = totalSeats;
    }

    public int getProviderId()
    {
        return providerId;
    }

    public void setProviderId(int providerId)
    {
        this.providerId = providerId;
    }

    public String getOriginCity()
    {
        return originCity;
    }

    public void setOriginCity(String originCity)
    {
        this.originCity = originCity;
    }

    public String getDestinationCity()
    {
        return destinationCity;
    }

    public void setDestinationCity(String destinationCity)
    {
        this.destinationCity = destinationCity;
    }

    public double getTotalPrice()
    {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice)
    {
        this.totalPrice = totalPrice;
    }

    public String getTotalPriceCurrency()
    {
        return totalPriceCurrency;
    }

    public void setTotalPriceCurrency(String totalPriceCurrency)
    {
        this.totalPriceCurrency = totalPriceCurrency;
    }

    public String getIxiTransactionId()
    {
        return ixiTransactionId;
    }

    public void setIxiTransactionId(String ixiTransactionId)
    {
        this.ixiTransactionId = ixiTransactionId;
    }

    public long getOriginCityId()
    {
        return originCityId;
    }

    public void setOriginCityId(long originCityId)
    {
        this.originCityId = originCityId;
    }

    public long getDestinationCityId()
    {
        return destinationCityId;
    }

    public void setDestinationCityId(long destinationCityId)
    {
        this.destinationCityId = destinationCityId;
    }

    public void setUserMongoId(String userMongoId)
    {
        this.userMongoId = userMongoId;
    }

    public BusBookingStatusEnum getBusBookingStatus()
    {
        return busBookingStatus;
    }

    public void setBusBookingStatus(
        BusBookingStatusEnum busBookingStatus)
    {
        this.busBookingStatus = busBookingStatus;
    }

    public void setOriginCityMongoId(String originCityMongoId)
    {
        this.originCityMongoId = originCityMongoId;
    }

    public String getDestinationCityMongoId()
    {
        return destinationCityMongoId;
    }

    public void setDestinationCityMongoId(String destinationCityMongoId)
    {
        this.destinationCityMongoId = destinationCityMongoId;
    }

    public String getBusType()
    {
        return busType;
    }

    public void setBusType(String busType)
    {
        this.busType = busType;
    }

    public String getBusOperator()
    {
        return busOperator;
    }

    public void setBusOperator(String busOperator)
    {
        this.busOperator = busOperator;
    }

    public List<TravellerSeatDetail> getTravellerSeatDetails()
    {
        return travellerSeatDetails;
    }

    public void setTravellerSeatDetails(
        List<TravellerSeatDetail> travellerSeatDetails)
    {
        this.travellerSeatDetails = travellerSeatDetails;
    }

    public void setSeatBlockKey(String seatBlockKey)
    {
        this.seatBlockKey = seatBlockKey;
    }

    public void setSeatBlockTime(Date seatBlockTime)
    {
        this.seatBlockTime = seatBlockTime;
    }

    public void setPaymentRecordId(String paymentRecordId)
    {
        this.paymentRecordId = paymentRecordId;
    }

    public Date getDepartureTime()
    {
        return departureTime;
    }

    public void setDepartureTime(Date departureTime)
    {
        this.departureTime = departureTime;
    }

    public Date getArrivalTime()
    {
        return arrivalTime;
    }

    public void setArrivalTime(Date arrivalTime)
    {
        this.arrivalTime = arrivalTime;
    }

    public String getTicketNumber()
    {
        return ticketNumber;
    }

    public void setTicketNumber(String ticketNumber)
    {
        this.ticketNumber = ticketNumber;
    }

    public String getTicketPNR()
    {
        return ticketPNR;
    }

    public void setTicketPNR(String ticketPNR)
    {
        this.ticketPNR = ticketPNR;
    }

    public String getPaymentModeType()
    {
        return paymentModeType;
    }

    public void setPaymentModeType(String paymentModeType)
    {
        this.paymentModeType = paymentModeType;
    }
    
    /**
     * Returns false when the departure time is missing or the status is CANCELLED. Otherwise the
     * trip counts as upcoming while the current date is before arrival, or before departure when
     * no arrival is set. Example: departure 10:00, arrival 18:00, now 12:00 gives true because
     * 12:00 is before 18:00. A PARTIALLY_CANCELLED booking still counts as upcoming. The booking
     * status must be set whenever a departure time is, because equals is called on it.
     */
    public boolean isUpcoming()
    {
        if (getDepartureTime() == null || getBusBookingStatus().equals(
            BusBookingStatusEnum.CANCELLED))
        {
            return false;
        }

        return DateFormatter.getCurrentDate().before(
            getArrivalTime() != null ? getArrivalTime() : getDepartureTime());
    }

    public String getRefundDisplayText()
    {
        return refundDisplayText;
    }

    public void setRefundDisplayText(String refundDisplayText)
    {
        this.refundDisplayText = refundDisplayText;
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
     * Identity rests on providerId, id, ticketNumber and ixiTransactionId; payment, status, price
     * and seat details are ignored. id, ticketNumber and ixiTransactionId must be non-null on this
     * object, since equals is called on each of them.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
            
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // BusItinerary.
        if (obj == null || getClass() != obj.getClass())
            return false;

        BusItinerary item = (BusItinerary) obj;

        return providerId == item.providerId
            && id.equals(item.id)
            && ticketNumber.equals(item.ticketNumber)
            && ixiTransactionId.equals(item.ixiTransactionId);

    }

    /**
     * Uses the same four keys as equals, so equal itineraries hash alike. It folds them with the
     * multiplier 31: ((h(id)*31 + providerId)*31 + h(ticketNumber))*31 + h(ixiTransactionId),
     * where int overflow wraps without error. The three strings must be non-null before the object
     * is used as a hash set entry or map key.
     */
    @Override
    public int hashCode()
    {
        int result = id.hashCode();
        result = 31 * result + providerId;
        result = 31 * result + ticketNumber.hashCode();
        result = 31 * result + ixiTransactionId.hashCode();

        return result;
    }

    /**
     * Plain Date comparison: negative if this itinerary departs earlier, zero for the same
     * instant, positive if later.
     */
    public int compareDepartureTime(BusItinerary another)
    {
        return getDepartureTime().compareTo(another.getDepartureTime());
    }
}
