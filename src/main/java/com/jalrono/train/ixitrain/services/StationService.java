/*
 * Searches stations by sending the query to the search URL from TrainUrls and parsing the reply
 * with a shared parser. Both lookup methods run the same code, so a name search and a code search
 * for the same query give the same result.
 */
package com.jalrono.train.ixitrain.services;

import com.jalrono.train.ixitrain.model.Station;
import com.jalrono.train.ixitrain.util.TrainUrls;

import java.util.ArrayList;

public final class StationService {

    /**
     * Static, so one parser is shared by every instance of this class.
     */
    protected static TrainJsonParser stationParser = new TrainJsonParser();

    public ArrayList<Station> findStationsByName(String query) {
        String requestUrl = TrainUrls.getTrainStationSearchUrl(query);

        NetworkClient networkClient = NetworkClient.getInstance();
        String resp = networkClient.get(requestUrl);

        ArrayList<Station> stationList = null;
        // A null response gives null rather than an empty list; callers must check for it.
        if (resp != null) {
            stationList = stationParser.parseStations(resp);
        }

        return stationList;
    }

    public ArrayList<Station> findStationsByCode(String query) {
        String requestUrl = TrainUrls.getTrainStationSearchUrl(query);

        NetworkClient networkClient = NetworkClient.getInstance();
        String resp = networkClient.get(requestUrl);

        ArrayList<Station> stationList = null;
        if (resp != null) {
            stationList = stationParser.parseStations(resp);
        }

        return stationList;
    }
}
