package com.jalrono.mypnrlib.model.train;

import java.io.Serializable;
import java.util.List;

/** A booking's fare as the server words it for display, with the amounts behind it. */
public class TrainCharges implements Serializable {

    private TrainFareInfo fareInfo;

    private List<DisplayFare> displayFares;

    private List<DisplayFare> deductions;

    private DisplayFare totalFare;

    private DisplayFare netFareAfterDeductions;

    private DisplayHeader displayHeader;

    public TrainFareInfo getFareInfo() {
        return fareInfo;
    }

    /** The fare as changed on the review screen (free cancellation opted in or out). */
    public void setUpdatedTrainFareInfo(TrainFareInfo fareInfo) {
        this.fareInfo = fareInfo;
    }

    public List<DisplayFare> getDisplayFares() {
        return displayFares;
    }

    public List<DisplayFare> getDeductions() {
        return deductions;
    }

    public DisplayFare getTotalFare() {
        return totalFare;
    }

    public DisplayFare getNetFareAfterDeductions() {
        return netFareAfterDeductions;
    }

    public DisplayHeader getDisplayHeader() {
        return displayHeader;
    }
}
