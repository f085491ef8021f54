package com.jalrono.train.ixitrain.model;

import java.util.List;
import java.io.Serializable;

public class TrainWithSchedule implements Serializable {

    private Train train;
    private List<Schedule> scheduleList;

    public Train getTrain() {
        return train;
    }

    public void setTrain(Train train) {
        this.train = train;
    }

    public List<Schedule> getScheduleList() {
        return scheduleList;
    }

    public void setScheduleList(List<Schedule> scheduleList) {
        this.scheduleList = scheduleList;
    }
}
