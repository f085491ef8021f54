/*
 * Fetches a station's rating and reviews by lower-casing the first parameter into a path segment,
 * building the URL from it with the inherited buildUrl, reading the page with a GET through
 * NetworkClient and handing the body to the inherited parser. fetch is the generic entry point and
 * leads to the same path.
 */
package com.jalrono.train.ixitrain.services;

import com.jalrono.train.ixitrain.model.StationRatingAndreviews;

public final class StationRatingService extends ObjectApiService {

    public StationRatingAndreviews getStationRating(String... params) {
        return fetchStationRating(params);
    }

    @Override
    public String getEndpoint() {
        return "fetchTrainStationRating";
    }

    @Override
    public Object fetch(String... params) {
        return getStationRating(params);
    }

    private StationRatingAndreviews fetchStationRating(String[] params) {
        // For example a code "ABC" becomes "/abc"; params must hold at least one non-null entry.
        String endpoint = "/" + params[0].toLowerCase();

        String url = buildUrl(endpoint);

        NetworkClient networkClient = NetworkClient.getInstance();
        String response = networkClient.get(url);

        StationRatingAndreviews stationRatingAndReviews = parser.parseStationRatingAndReviews(response);


        return stationRatingAndReviews;
    }
}
