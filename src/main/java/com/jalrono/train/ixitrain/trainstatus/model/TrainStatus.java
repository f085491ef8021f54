/*
 * Groups the run-level state of one train with the ordered list of its TrainStation entries. Like
 * TrainStation, it uses plain mutable fields behind accessors with no checks. A caller fills it
 * through setters and reads it back through getters. Serializing it also writes every TrainStation
 * in the list.
 */
package com.jalrono.train.ixitrain.trainstatus.model;

import java.io.Serializable;
import java.util.List;

public class TrainStatus implements Serializable {

  /**
   * Fixed Java serialization version; changing it makes TrainStatus objects serialized earlier
   * unreadable.
   */
  private static final long serialVersionUID = -6920238789167172978L;

  private String trainDataFound;

  private String startDate;
  private String startDayDiff;
  private boolean departed;
  private String curStn;
  private boolean terminated;
  private int idMsg;
  private String cncldFrmStn;
  private String cncldToStn;
  private String totalJourney;
  private String lastUpdated;

  private List<TrainStation> trainStations;

  private int totalLateMins;

  /**
   * Written only through setRunningDataAvailable and defaults to false until that is called.
   */
  private boolean isRunningDataAvailable;

  public void setTrainDataFound(String trainDataFound) {
    this.trainDataFound = trainDataFound;
  }

  public void setStartDate(String startDate) {
    this.startDate = startDate;
  }

  public void setStartDayDiff(String startDayDiff) {
    this.startDayDiff = startDayDiff;
  }

  public boolean isDeparted() {
    return departed;
  }

  public void setDeparted(boolean departed) {
    this.departed = departed;
  }

  public String getCurStn() {
    return curStn;
  }

  public void setCurStn(String curStn) {
    this.curStn = curStn;
  }

  public boolean isTerminated() {
    return terminated;
  }

  public void setTerminated(boolean terminated) {
    this.terminated = terminated;
  }

  public int getIdMsg() {
    return idMsg;
  }

  public void setIdMsg(int idMsg) {
    this.idMsg = idMsg;
  }

  public String getCncldFrmStn() {
    return cncldFrmStn;
  }

  public void setCncldFrmStn(String cncldFrmStn) {
    this.cncldFrmStn = cncldFrmStn;
  }

  public String getCncldToStn() {
    return cncldToStn;
  }

  public void setCncldToStn(String cncldToStn) {
    this.cncldToStn = cncldToStn;
  }

  public void setTotalJourney(String totalJourney) {
    this.totalJourney = totalJourney;
  }

  public String getLastUpdated() {
    return lastUpdated;
  }

  public void setLastUpdated(String lastUpdated) {
    this.lastUpdated = lastUpdated;
  }

  public List<TrainStation> getTrainStations() {
    return trainStations;
  }

  /**
   * Stores the caller's list reference as is, and getTrainStations returns that same reference, so
   * later edits by either side are seen by both. The list implementation must be serializable for
   * this object to serialize.
   */
  public void setTrainStations(List<TrainStation> list) {
    this.trainStations = list;
  }

  public int getTotalLateMins() {
    return totalLateMins;
  }

  public void setTotalLateMins(int totalLateMins) {
    this.totalLateMins = totalLateMins;
  }

  public void setRunningDataAvailable(boolean isRunningDataAvailable) {
    this.isRunningDataAvailable = isRunningDataAvailable;
  }
}
