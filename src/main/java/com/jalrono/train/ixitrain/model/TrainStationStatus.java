/*
 * Pairs a message string with a list of TrainData rows; the list is stored and returned as given,
 * so callers share one instance.
 */
package com.jalrono.train.ixitrain.model;

import java.io.Serializable;
import java.util.List;

public class TrainStationStatus implements Serializable {

	private static final long	serialVersionUID	= -4983084593801781921L;

	private String message;

	/**
	 * Null until setTrainDataList runs; no empty list is created here.
	 */
	private List<TrainData> trainDataList;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<TrainData> getTrainDataList() {
		return trainDataList;
	}

	public void setTrainDataList(List<TrainData> trainDataList) {
		this.trainDataList = trainDataList;
	}
}
