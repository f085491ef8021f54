/*
 * Holds the list of boarding stations offered for a query. @Keep preserves the class and its field
 * name when the code is shrunk.
 */
package com.jalrono.train.ixitrain.trainbooking.booking.model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class TrainBoardingStationResponse implements Serializable {

    private List<BoardingStation> boardingStations;

    public List<BoardingStation> getBoardingStations() {
        return boardingStations;
    }

    public void setBoardingStations(List<BoardingStation> boardingStations) {
        this.boardingStations = boardingStations;
    }
}
