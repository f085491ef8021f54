package com.jalrono.mypnrlib.model.train;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.ObjectMapperHolder;
import com.jalrono.mypnrlib.database.TrainItineraryDaoImpl;
import com.jalrono.mypnrlib.database.persister.CancellationChargePersister;
import com.jalrono.mypnrlib.http.LiveTrainStatusSeeker;
import com.jalrono.mypnrlib.model.ClassTypeEnum;
import com.jalrono.mypnrlib.model.PNRStatusEnum;
import com.jalrono.mypnrlib.model.TravelItinerary;
import com.jalrono.mypnrlib.model.UpcomingStationStatus;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * A train trip of one PNR: the train, the stations from the ticket (depart/arrive) and of the
 * journey (boarding/deboarding), scheduled and updated (delayed) times, class, fare, chart and
 * the passengers with their booking status.
 */
@DatabaseTable(tableName = "TrainItinerary", daoClass = TrainItineraryDaoImpl.class)
public class TrainItinerary extends TravelItinerary {

    private static final long serialVersionUID = 1L;

    @ForeignCollectionField(eager = true)
    private Collection<TrainPax> passengers = new ArrayList<>();

    @DatabaseField(columnName = "trainNumber")
    private String trainNumber;
    @DatabaseField(columnName = "trainName")
    private String trainName;
    @DatabaseField(columnName = "departStationName")
    private String departStationName;
    @DatabaseField(columnName = "departStationCode")
    private String departStationCode;
    @DatabaseField(columnName = "boardingStationName")
    private String boardingStationName;
    @DatabaseField(columnName = "boardingStationCode")
    private String boardingStationCode;
    @DatabaseField(columnName = "arriveStationName")
    private String arriveStationName;
    @DatabaseField(columnName = "arriveStationCode")
    private String arriveStationCode;
    @DatabaseField(columnName = "deboardingStationName")
    private String deboardingStationName;
    @DatabaseField(columnName = "deboardingStationCode")
    private String deboardingStationCode;
    @DatabaseField(columnName = "scheduledBoardTime", dataType = DataType.DATE_LONG)
    private Date scheduledBoardTime;
    @DatabaseField(columnName = "scheduledDeboardTime", dataType = DataType.DATE_LONG)
    private Date scheduledDeboardTime;
    @DatabaseField(columnName = "boardTime", dataType = DataType.DATE_LONG)
    private Date boardTime;
    @DatabaseField(columnName = "deboardTime", dataType = DataType.DATE_LONG)
    private Date deboardTime;
    @DatabaseField(columnName = "fare")
    private Integer fare;
    @DatabaseField(columnName = "fareClass")
    private String fareClass;
    @DatabaseField(columnName = "quota")
    private String quota;
    @DatabaseField(columnName = "chartPrepared")
    private Boolean chartPrepared = false;
    @DatabaseField(columnName = "scheduleUpdated")
    private Boolean scheduleUpdated = false;
    @DatabaseField(columnName = "departPlatform")
    private String departPlatform;
    @DatabaseField(columnName = "arrivePlatform")
    private String arrivePlatform;
    @DatabaseField(columnName = "trainBoardCity")
    private String trainBoardCity;
    @DatabaseField(columnName = "trainEmbarkCity")
    private String trainEmbarkCity;
    @DatabaseField(columnName = "trainDestCity")
    private String trainDestCity;
    @DatabaseField(columnName = "boardingStationHasWifi")
    private boolean boardingStationHasWifi;
    @DatabaseField(columnName = "deboardingStationHasWifi")
    private boolean deboardingStationHasWifi;
    @DatabaseField(columnName = "coachPositionDataAvailable")
    private boolean coachPositionDataAvailable;
    @JsonIgnore
    @DatabaseField(columnName = "cancellationCharge", persisterClass = CancellationChargePersister.class)
    private CancellationCharge cancellationCharge;

    public Collection<TrainPax> getPassengers() {
        return passengers;
    }

    public void setPassengers(Collection<TrainPax> passengers) {
        this.passengers = passengers;
    }

    public String getTrainNumber() { return trainNumber; }
    public void setTrainNumber(String trainNumber) { this.trainNumber = trainNumber; }
    public String getTrainName() { return trainName; }
    public void setTrainName(String trainName) { this.trainName = trainName; }
    public String getDepartStationName() { return departStationName; }
    public void setDepartStationName(String departStationName) { this.departStationName = departStationName; }
    public String getDepartStationCode() { return departStationCode; }
    public void setDepartStationCode(String departStationCode) { this.departStationCode = departStationCode; }
    public String getBoardingStationName() { return boardingStationName; }
    public void setBoardingStationName(String boardingStationName) { this.boardingStationName = boardingStationName; }
    public String getBoardingStationCode() { return boardingStationCode; }
    public void setBoardingStationCode(String boardingStationCode) { this.boardingStationCode = boardingStationCode; }
    public String getArriveStationName() { return arriveStationName; }
    public void setArriveStationName(String arriveStationName) { this.arriveStationName = arriveStationName; }
    public String getArriveStationCode() { return arriveStationCode; }
    public void setArriveStationCode(String arriveStationCode) { this.arriveStationCode = arriveStationCode; }
    public String getDeboardingStationName() { return deboardingStationName; }
    public void setDeboardingStationName(String deboardingStationName) { this.deboardingStationName = deboardingStationName; }
    public String getDeboardingStationCode() { return deboardingStationCode; }
    public void setDeboardingStationCode(String deboardingStationCode) { this.deboardingStationCode = deboardingStationCode; }
    public Date getScheduledBoardTime() { return scheduledBoardTime; }
    public void setScheduledBoardTime(Date scheduledBoardTime) { this.scheduledBoardTime = scheduledBoardTime; }
    public Date getScheduledDeboardTime() { return scheduledDeboardTime; }
    public void setScheduledDeboardTime(Date scheduledDeboardTime) { this.scheduledDeboardTime = scheduledDeboardTime; }
    public Date getBoardTime() { return boardTime; }
    public void setBoardTime(Date boardTime) { this.boardTime = boardTime; }
    public Date getDeboardTime() { return deboardTime; }
    public void setDeboardTime(Date deboardTime) { this.deboardTime = deboardTime; }
    public Integer getFare() { return fare; }
    public void setFare(Integer fare) { this.fare = fare; }
    public String getFareClass() { return fareClass; }
    public void setFareClass(String fareClass) { this.fareClass = fareClass; }
    public String getQuota() { return quota; }
    public void setQuota(String quota) { this.quota = quota; }
    public boolean isChartPrepared() { return Boolean.TRUE.equals(chartPrepared); }
    public void setChartPrepared(Boolean chartPrepared) { this.chartPrepared = chartPrepared; }
    public boolean isScheduleUpdated() { return Boolean.TRUE.equals(scheduleUpdated); }
    public void setScheduleUpdated(Boolean scheduleUpdated) { this.scheduleUpdated = scheduleUpdated; }
    public String getDepartPlatform() { return departPlatform; }
    public void setDepartPlatform(String departPlatform) { this.departPlatform = departPlatform; }
    public String getArrivePlatform() { return arrivePlatform; }
    public void setArrivePlatform(String arrivePlatform) { this.arrivePlatform = arrivePlatform; }
    public String getTrainBoardCity() { return trainBoardCity; }
    public void setTrainBoardCity(String trainBoardCity) { this.trainBoardCity = trainBoardCity; }
    public String getTrainEmbarkCity() { return trainEmbarkCity; }
    public void setTrainEmbarkCity(String trainEmbarkCity) { this.trainEmbarkCity = trainEmbarkCity; }
    public String getTrainDestCity() { return trainDestCity; }
    public void setTrainDestCity(String trainDestCity) { this.trainDestCity = trainDestCity; }
    public boolean isBoardingStationHasWifi() { return boardingStationHasWifi; }
    public void setBoardingStationHasWifi(boolean boardingStationHasWifi) { this.boardingStationHasWifi = boardingStationHasWifi; }
    public boolean isDeboardingStationHasWifi() { return deboardingStationHasWifi; }
    public void setDeboardingStationHasWifi(boolean deboardingStationHasWifi) { this.deboardingStationHasWifi = deboardingStationHasWifi; }
    public boolean isCoachPositionDataAvailable() { return coachPositionDataAvailable; }
    public void setCoachPositionDataAvailable(boolean coachPositionDataAvailable) { this.coachPositionDataAvailable = coachPositionDataAvailable; }
    public CancellationCharge getCancellationCharge() { return cancellationCharge; }
    public void setCancellationCharge(CancellationCharge cancellationCharge) { this.cancellationCharge = cancellationCharge; }

    /** Boarding time with the delay: the live time once known, else the scheduled one. */
    public Date getUpdatedBoardTime() {
        return boardTime != null ? boardTime : scheduledBoardTime;
    }

    public Date getUpdatedDeboardTime() {
        return deboardTime != null ? deboardTime : scheduledDeboardTime;
    }

    public Date getScheduledArriveTime() {
        return scheduledDeboardTime;
    }

    public ClassTypeEnum getClassType() {
        try {
            return ClassTypeEnum.parse(fareClass);
        } catch (IllegalArgumentException e) {
            return ClassTypeEnum.EMPTY;
        }
    }

    public String getFareClassName() {
        ClassTypeEnum classType = getClassType();
        return classType == ClassTypeEnum.EMPTY ? fareClass : classType.typeName();
    }

    /** The status of the booking: that of its first passenger still on it, else of the first. */
    @JsonIgnore
    public String getStatus() {
        String status = null;
        for (TrainPax pax : passengers) {
            if (status == null || PNRStatusEnum.getStatus(status) == PNRStatusEnum.CAN) {
                status = pax.getStatus();
            }
        }
        return status;
    }

    private boolean allPassengers(PNRStatusEnum statusEnum) {
        if (passengers == null || passengers.isEmpty()) {
            return false;
        }
        for (TrainPax pax : passengers) {
            if (pax.getStatus() == null || PNRStatusEnum.getStatus(pax.getStatus()) != statusEnum) {
                return false;
            }
        }
        return true;
    }

    public boolean isConfirmed() {
        return allPassengers(PNRStatusEnum.CNF);
    }

    @Override
    public boolean isCanceled() {
        return allPassengers(PNRStatusEnum.CAN);
    }

    public boolean isDelayed() {
        return getDelayInMinutes() > 0;
    }

    public boolean isDepartureDelayed() {
        return isDelayed();
    }

    private int getDelayInMinutes() {
        return boardTime == null || scheduledBoardTime == null ? 0 : DateUtils.getMinutesBetween(scheduledBoardTime, boardTime);
    }

    /** The delay at boarding as text ("1h 5m"). */
    @JsonIgnore
    public String getDepartureDelay() {
        return DateUtils.formatMinutes(getDelayInMinutes());
    }

    /** The delay is shown for trips still to come, not cancelled. */
    public boolean showDelayStatus() {
        return isActive() && !isCanceled();
    }

    /** Reads the live running status at the boarding station and takes its delay into the trip. */
    public void updateDelayFromRunningStatus() {
        if (showDelayStatus() && DateUtils.isWithinSeconds(getJourneyDate(), 24 * 60 * 60)) {
            UpcomingStationStatus status = LiveTrainStatusSeeker.getTrainStatus(this);
            if (status != null) {
                status.updateTripDelay(this);
            }
        }
    }

    /** The charge for cancelling now, while the chart is not prepared. */
    @JsonIgnore
    public Integer getCurrentCancellationCharge() {
        if (cancellationCharge == null || scheduledBoardTime == null) {
            return null;
        }
        return cancellationCharge.getCharge((scheduledBoardTime.getTime() - DateUtils.now().getTime()) / 3600000.0);
    }

    @Override
    public String getJourneyDateStr(String format) {
        return DateUtils.formatDate(getJourneyDate(), format);
    }

    @Override
    public boolean requiresUserData() {
        return false;
    }

    @Override
    public boolean isValid() {
        return pnr != null && trainNumber != null && scheduledBoardTime != null
                && passengers != null && !passengers.isEmpty();
    }

    @Override
    public boolean isActive() {
        Date end = getUpdatedDeboardTime() != null ? getUpdatedDeboardTime() : getUpdatedBoardTime();
        return end != null && end.after(DateUtils.now());
    }

    @Override
    public Date getJourneyDate() {
        return scheduledBoardTime;
    }

    @Override
    @JsonIgnore
    public JSONObject toJsonObject() throws JSONException {
        try {
            JSONObject jsonObject = new JSONObject(ObjectMapperHolder.getMapper().writeValueAsString(this));
            jsonObject.put("type", "TRAIN");
            return jsonObject;
        } catch (JsonProcessingException e) {
            throw new JSONException(e.getMessage());
        }
    }
}
