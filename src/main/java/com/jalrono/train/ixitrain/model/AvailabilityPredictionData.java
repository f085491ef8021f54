/*
 * Holds one seat-availability prediction: station codes and names, train number, travel date,
 * class, quota, seat status and a numeric prediction. equals and hashCode compare by value, and
 * toJSONObject copies the fields into an org.json object keyed by field name. The two station
 * names are display extras. They take no part in equals or hashCode and are written to JSON only
 * when non-empty, so two records that differ only in names count as equal.
 */
package com.jalrono.train.ixitrain.model;

import com.jalrono.lib.utils.StringUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AvailabilityPredictionData implements Serializable {

    /**
     * Fixed so that serialized copies stay readable after compatible class changes; changing it
     * makes earlier serialized copies fail to load.
     */
    private static final long serialVersionUID = -2092610382329404887L;

    private String            originCode;

    private String            destinationCode;

    private String            trainNumber;

    private String            travelDate;

    private String            bookingClass;

    private String            quota;

    private String            seatStatus;

    /**
     * equals compares this with Double.compare, so NaN matches NaN while 0.0 and -0.0 differ,
     * which agrees with the bit-based hash below.
     */
    private double            prediction;

    private String            destinationName;

    private String            originName;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        AvailabilityPredictionData that = (AvailabilityPredictionData) o;

        if (Double.compare(that.prediction, prediction) != 0)
            return false;
        // Each string check is null-safe: two nulls match, and a null never matches a non-null.
        if (originCode != null ? !originCode.equals(that.originCode) : that.originCode != null)
            return false;
        if (destinationCode != null ? !destinationCode.equals(that.destinationCode)
                : that.destinationCode != null)
            return false;
        if (trainNumber != null ? !trainNumber.equals(that.trainNumber) : that.trainNumber != null)
            return false;
        if (travelDate != null ? !travelDate.equals(that.travelDate) : that.travelDate != null)
            return false;
        if (bookingClass != null ? !bookingClass.equals(that.bookingClass)
                : that.bookingClass != null)
            return false;
        if (quota != null ? !quota.equals(that.quota) : that.quota != null)
            return false;
        return seatStatus != null ? seatStatus.equals(that.seatStatus) : that.seatStatus == null;

    }

    /**
     * Combines the same eight fields as equals, in the same order, through the usual
     * multiply-by-31 chain, so equal objects always hash equally.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        result = originCode != null ? originCode.hashCode() : 0;
        result = 31 * result + (destinationCode != null ? destinationCode.hashCode() : 0);
        result = 31 * result + (trainNumber != null ? trainNumber.hashCode() : 0);
        result = 31 * result + (travelDate != null ? travelDate.hashCode() : 0);
        result = 31 * result + (bookingClass != null ? bookingClass.hashCode() : 0);
        result = 31 * result + (quota != null ? quota.hashCode() : 0);
        result = 31 * result + (seatStatus != null ? seatStatus.hashCode() : 0);
        // The 64 bits of prediction are folded into an int by XORing the high half onto the low
        // half. For 1.0 the bits are 0x3FF0000000000000, the XOR gives 0x3FF000003FF00000, and the
        // int cast keeps 0x3FF00000.
        temp = Double.doubleToLongBits(prediction);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    public String getOriginCode() {
        return originCode;
    }

    public void setOriginCode(String originCode) {
        this.originCode = originCode;
    }

    public String getDestinationCode() {
        return destinationCode;
    }

    public void setDestinationCode(String destinationCode) {
        this.destinationCode = destinationCode;
    }

    public String getTrainNumber() {
        return trainNumber;
    }

    public void setTrainNumber(String trainNumber) {
        this.trainNumber = trainNumber;
    }

    public String getTravelDate() {
        return travelDate;
    }

    public void setTravelDate(String travelDate) {
        this.travelDate = travelDate;
    }

    public String getBookingClass() {
        return bookingClass;
    }

    public void setBookingClass(String bookingClass) {
        this.bookingClass = bookingClass;
    }

    public String getQuota() {
        return quota;
    }

    public void setQuota(String quota) {
        this.quota = quota;
    }

    public String getSeatStatus() {
        return seatStatus;
    }

    public void setSeatStatus(String seatStatus) {
        this.seatStatus = seatStatus;
    }

    public double getPrediction() {
        return prediction;
    }

    public void setPrediction(double prediction) {
        this.prediction = prediction;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    public String getOriginName() {
        return originName;
    }

    public void setOriginName(String originName) {
        this.originName = originName;
    }

    /**
     * Returns a new object, or null if org.json rejects a value; put throws JSONException for a
     * NaN or infinite prediction, which lands in the catch.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // org.json removes a key whose value is null, so unset string fields are absent from
            // the output rather than written as JSON null.
            jsonObject.put("originCode", originCode);
            jsonObject.put("destinationCode", destinationCode);
            jsonObject.put("trainNumber", trainNumber);
            jsonObject.put("travelDate", travelDate);
            jsonObject.put("bookingClass", bookingClass);
            jsonObject.put("quota", quota);
            jsonObject.put("seatStatus", seatStatus);
            jsonObject.put("prediction", prediction);

            if (StringUtils.isNotEmpty(originName)) {
                jsonObject.put("originName", originName);
            }

            if (StringUtils.isNotEmpty(destinationName)) {
                jsonObject.put("destinationName", destinationName);
            }

        } catch (JSONException e) {
            // The failure is only printed, so a null return is the caller's only signal and must
            // be checked before use.
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }
}
