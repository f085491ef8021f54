/*
 * Holds the state of one stop on a train's route as plain mutable fields. Each field is set and
 * read through its own accessor, with no checks and no derived logic. Instances are Serializable,
 * so they can be written out with the TrainStatus list that holds them. toString yields stnName,
 * so a TrainStation can be shown directly wherever an object is turned into text.
 */
package com.jalrono.train.ixitrain.trainstatus.model;

import java.io.Serializable;

public class TrainStation implements Serializable {

  /**
   * Fixed stream version for Java serialization. Keep it unchanged while the field layout stays
   * compatible; otherwise stations serialized earlier fail to read back with
   * InvalidClassException.
   */
  private static final long serialVersionUID = -8533782264466434308L;

  private String stnCode;
  private String stnName;
  private String actArr;
  private String actDep;
  private String actArrDate;
  private String actDepDate;

  /**
   * Primitive int and boolean fields default to 0 and false when never set, so a zero or false
   * here cannot be told apart from an unset value.
   */
  private int dayCnt;
  private String schArrTime;
  private String schDepTime;

  private int schDayCnt;
  private int delayArr;
  private int delayDep;
  private boolean arr;

  private boolean dep;

  /**
   * Declared as Integer rather than int, so it stays null until setHaltMins is called and may be
   * set to null on purpose, unlike the other numeric fields.
   */
  private Integer haltMins;

  private int distance;

  private boolean reached;

  private int pfNo;

  private boolean updWaitngArr;
  private boolean updWaitngDep;

  private String journeyDate;

  private String dayDiff;

  private boolean stoppingStn;

  private boolean travelled;

  private boolean selected;

  private boolean dvrtdStn;
  
  private boolean cancelled;

  public String getStnCode() {
    return stnCode;
  }

  /**
   * Stores the argument into stnCode whatever the parameter is called; no trimming or null check
   * is done.
   */
  public void setStnCode(String name) {
    this.stnCode = name;
  }

  public String getActArr() {
    return actArr;
  }

  public void setActArr(String actArr) {
    this.actArr = actArr;
  }

  public String getActDep() {
    return actDep;
  }

  public void setActDep(String actDep) {
    this.actDep = actDep;
  }

  public void setDayCnt(int dayCnt) {
    this.dayCnt = dayCnt;
  }

  public String getSchArrTime() {
    return schArrTime;
  }

  public void setSchArrTime(String schArrTime) {
    this.schArrTime = schArrTime;
  }

  public String getSchDepTime() {
    return schDepTime;
  }

  public void setSchDepTime(String schDepTime) {
    this.schDepTime = schDepTime;
  }

  public void setSchDayCnt(int schDayCnt) {
    this.schDayCnt = schDayCnt;
  }

  public int getDelayArr() {
    return delayArr;
  }

  public void setDelayArr(int delayArr) {
    this.delayArr = delayArr;
  }

  public int getDelayDep() {
    return delayDep;
  }

  public void setDelayDep(int delayDep) {
    this.delayDep = delayDep;
  }

  public void setArr(boolean arr) {
    this.arr = arr;
  }

  public boolean isArr() {
    return arr;
  }

  public boolean isDep() {
    return dep;
  }

  public void setDep(boolean dep) {
    this.dep = dep;
  }

  public int getDistance() {
    return distance;
  }

  public void setDistance(int distance) {
    this.distance = distance;
  }

  public void setJourneyDate(String journeyDate) {
    this.journeyDate = journeyDate;
  }

  public String getActArrDate() {
    return actArrDate;
  }

  public void setActArrDate(String actArrDate) {
    this.actArrDate = actArrDate;
  }

  public String getActDepDate() {
    return actDepDate;
  }

  public void setActDepDate(String actDepDate) {
    this.actDepDate = actDepDate;
  }

  public void setDayDiff(String dayDiff) {
    this.dayDiff = dayDiff;
  }

  public boolean isStoppingStn() {
    return stoppingStn;
  }

  public void setStoppingStn(boolean stoppingStn) {

    this.stoppingStn = stoppingStn;
  }

  public void setDvrtdStn(boolean dvrtdStn) {
    this.dvrtdStn = dvrtdStn;
  }

  public void setTravelled(boolean travelled) {

    this.travelled = travelled;
  }

  public void setUpdWaitngArr(boolean updWaitngArr) {
    this.updWaitngArr = updWaitngArr;
  }

  public void setUpdWaitngDep(boolean updWaitngDep) {
    this.updWaitngDep = updWaitngDep;
  }

  public int getPfNo() {
    return pfNo;
  }

  public void setPfNo(int pfNo) {
    this.pfNo = pfNo;
  }

  public String getStnName() {
    return stnName;
  }

  public void setStnName(String stnName) {
    this.stnName = stnName;
  }

  public void setHaltMins(Integer haltMins) {
    this.haltMins = haltMins;
  }

  public boolean isReached() {
    return reached;
  }

  public void setReached(boolean reached) {
    this.reached = reached;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public boolean isCancelled() {
    return cancelled;
  }

  public void setCancelled(boolean cancelled) {
    this.cancelled = cancelled;
  }

  @Override
  public String toString() {
    return getStnName();
  }

}
