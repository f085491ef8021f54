package com.jalrono.mypnrlib.model.hotel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;
import java.util.Date;

/**
 * A hotel booking: provider and its booking id, guest, dates, rooms, amount and whether it is cancelled.
 */
@DatabaseTable(tableName = "HotelBooking")
public class Booking implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Type {
        PREPAID, POSTPAID;

        public static Type parseType(String value) {
            for (Type type : values()) {
                if (type.name().equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    @DatabaseField(columnName = "providerBookingId")
    private String providerBookingId;

    @DatabaseField(columnName = "invoiceId")
    private String invoiceId;

    @DatabaseField(columnName = "type")
    private Type type;

    @DatabaseField(columnName = "providerId")
    private Integer providerId;

    @DatabaseField(columnName = "guestName")
    private String guestName;

    @DatabaseField(columnName = "guestEmail")
    private String guestEmail;

    @DatabaseField(columnName = "guestPhone")
    private String guestPhone;

    @DatabaseField(columnName = "checkInDate", dataType = DataType.DATE_LONG)
    private Date checkInDate;

    @DatabaseField(columnName = "checkOutDate", dataType = DataType.DATE_LONG)
    private Date checkOutDate;

    @DatabaseField(columnName = "amount")
    private Integer amount;

    @DatabaseField(columnName = "adultCount")
    private int adultCount;

    @DatabaseField(columnName = "childCount")
    private int childCount;

    @DatabaseField(columnName = "roomCount")
    private int roomCount;

    @DatabaseField(columnName = "cancelled")
    private Boolean cancelled;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProviderBookingId() {
        return providerBookingId;
    }

    public void setProviderBookingId(String providerBookingId) {
        this.providerBookingId = providerBookingId;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Integer getProviderId() {
        return providerId;
    }

    public void setProviderId(Integer providerId) {
        this.providerId = providerId;
    }

    public String getGuestName() {
        return guestName;
    }

    public void setGuestName(String guestName) {
        this.guestName = guestName;
    }

    public String getGuestEmail() {
        return guestEmail;
    }

    public void setGuestEmail(String guestEmail) {
        this.guestEmail = guestEmail;
    }

    public String getGuestPhone() {
        return guestPhone;
    }

    public void setGuestPhone(String guestPhone) {
        this.guestPhone = guestPhone;
    }

    public Date getCheckInDate() {
        return checkInDate;
    }

    public void setCheckInDate(Date checkInDate) {
        this.checkInDate = checkInDate;
    }

    public Date getCheckOutDate() {
        return checkOutDate;
    }

    public void setCheckOutDate(Date checkOutDate) {
        this.checkOutDate = checkOutDate;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public int getAdultCount() {
        return adultCount;
    }

    public void setAdultCount(int adultCount) {
        this.adultCount = adultCount;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public int getRoomCount() {
        return roomCount;
    }

    public void setRoomCount(int roomCount) {
        this.roomCount = roomCount;
    }

    public Boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(Boolean cancelled) {
        this.cancelled = cancelled;
    }
}
