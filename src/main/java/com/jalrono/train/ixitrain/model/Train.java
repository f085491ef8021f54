package com.jalrono.train.ixitrain.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.io.Serializable;

import com.jalrono.train.ixitrain.trainbooking.availabilty.model.TrainAvailabilityData;

public class Train implements Serializable {

    private static final long serialVersionUID = 1L;

    private String trainNumber;
    private String trainName;
    private String trainType;
    private String rakeType;
    private String board;
    private String boardStation;
    private String deBoard;
    private String deBoardStation;
    private ArrayList<String> days;
    private String binDays;
    private int day;
    private ArrayList<String> fareClasses;
    private String selectedClass;
    private String departure;
    private String arrival;
    private String departDate;
    private String arrivalDate;
    private String departureTime;
    private String arrivalTime;
    private Date depDateWithTime;
    private Date arrDateWithTime;
    private long duration;
    private String stationElapsed;
    private HashMap<String, Fare> fares;
    private boolean pantryCar;
    private boolean catering;
    private String locomotive;
    private ArrayList<String> locomotives;
    private boolean enabled;
    private double averageRating;
    private Map<String, RequestStatus> availabilityStatusMap;
    private Map<String, TrainAvailabilityResponse> trainAvailabilityResponseMap;
    private Map<String, ArrayList<PnrPredictionResponseDay>> predictionAvailabilityMap;
    private TrainAvailabilityData trainAvailabilityData;

    public TrainAvailabilityData getTrainAvailabilityData() {
        return trainAvailabilityData;
    }

    public void setTrainAvailabilityData(TrainAvailabilityData trainAvailabilityData) {
        this.trainAvailabilityData = trainAvailabilityData;
    }

    /** Rajdhani, Shatabdi and Duronto trains sell their berths at fares that rise as they fill. */
    public boolean isDynamicFareApplicable() {
        return "RAJ".equals(trainType) || "SHT".equals(trainType) || "DRNT".equals(trainType);
    }

    public String getTrainNumber() {
        return trainNumber;
    }

    public void setTrainNumber(String trainNumber) {
        this.trainNumber = trainNumber;
    }

    public String getTrainName() {
        return trainName;
    }

    public void setTrainName(String trainName) {
        this.trainName = trainName;
    }

    public String getTrainType() {
        return trainType;
    }

    public void setTrainType(String trainType) {
        this.trainType = trainType;
    }

    public String getRakeType() {
        return rakeType;
    }

    public void setRakeType(String rakeType) {
        this.rakeType = rakeType;
    }

    public String getBoard() {
        return board;
    }

    public void setBoard(String board) {
        this.board = board;
    }

    public String getBoardStation() {
        return boardStation;
    }

    public void setBoardStation(String boardStation) {
        this.boardStation = boardStation;
    }

    public String getDeBoard() {
        return deBoard;
    }

    public void setDeBoard(String deBoard) {
        this.deBoard = deBoard;
    }

    public String getDeBoardStation() {
        return deBoardStation;
    }

    public void setDeBoardStation(String deBoardStation) {
        this.deBoardStation = deBoardStation;
    }

    public ArrayList<String> getDays() {
        return days;
    }

    public void setDays(ArrayList<String> days) {
        this.days = days;
    }

    public String getBinDays() {
        return binDays;
    }

    public void setBinDays(String binDays) {
        this.binDays = binDays;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public ArrayList<String> getFareClasses() {
        return fareClasses;
    }

    public void setFareClasses(ArrayList<String> fareClasses) {
        this.fareClasses = fareClasses;
    }

    public String getSelectedClass() {
        return selectedClass;
    }

    public void setSelectedClass(String selectedClass) {
        this.selectedClass = selectedClass;
    }

    public String getDeparture() {
        return departure;
    }

    public void setDeparture(String departure) {
        this.departure = departure;
    }

    public String getArrival() {
        return arrival;
    }

    public void setArrival(String arrival) {
        this.arrival = arrival;
    }

    public String getDepartDate() {
        return departDate;
    }

    public void setDepartDate(String departDate) {
        this.departDate = departDate;
    }

    public String getArrivalDate() {
        return arrivalDate;
    }

    public void setArrivalDate(String arrivalDate) {
        this.arrivalDate = arrivalDate;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public Date getDepDateWithTime() {
        return depDateWithTime;
    }

    public void setDepDateWithTime(Date depDateWithTime) {
        this.depDateWithTime = depDateWithTime;
    }

    public Date getArrDateWithTime() {
        return arrDateWithTime;
    }

    public void setArrDateWithTime(Date arrDateWithTime) {
        this.arrDateWithTime = arrDateWithTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getStationElapsed() {
        return stationElapsed;
    }

    public void setStationElapsed(String stationElapsed) {
        this.stationElapsed = stationElapsed;
    }

    public HashMap<String, Fare> getFares() {
        return fares;
    }

    public void setFares(HashMap<String, Fare> fares) {
        this.fares = fares;
    }

    public boolean isPantryCar() {
        return pantryCar;
    }

    public void setPantryCar(boolean pantryCar) {
        this.pantryCar = pantryCar;
    }

    public boolean isCatering() {
        return catering;
    }

    public void setCatering(boolean catering) {
        this.catering = catering;
    }

    public String getLocomotive() {
        return locomotive;
    }

    public void setLocomotive(String locomotive) {
        this.locomotive = locomotive;
    }

    public ArrayList<String> getLocomotives() {
        return locomotives;
    }

    public void setLocomotives(ArrayList<String> locomotives) {
        this.locomotives = locomotives;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public double getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(double averageRating) {
        this.averageRating = averageRating;
    }

    public Map<String, RequestStatus> getAvailabilityStatusMap() {
        return availabilityStatusMap;
    }

    public void setAvailabilityStatusMap(Map<String, RequestStatus> availabilityStatusMap) {
        this.availabilityStatusMap = availabilityStatusMap;
    }

    public Map<String, TrainAvailabilityResponse> getTrainAvailabilityResponseMap() {
        return trainAvailabilityResponseMap;
    }

    public void setTrainAvailabilityResponseMap(Map<String, TrainAvailabilityResponse> trainAvailabilityResponseMap) {
        this.trainAvailabilityResponseMap = trainAvailabilityResponseMap;
    }

    public Map<String, ArrayList<PnrPredictionResponseDay>> getPredictionAvailabilityMap() {
        return predictionAvailabilityMap;
    }

    public void setPredictionAvailabilityMap(Map<String, ArrayList<PnrPredictionResponseDay>> predictionAvailabilityMap) {
        this.predictionAvailabilityMap = predictionAvailabilityMap;
    }
}
