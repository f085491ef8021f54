/*
 * Turns a UI flight search request into the base search entity. It fetches airport details for the
 * request's two airport codes on a background loader, then copies the dates, passenger counts and
 * travel class across. loadFlightSearchRequest restarts a platform loader bound to the activity,
 * and loadInBackground builds the entity. onLoadFinished passes the result to handleResult, which
 * forwards success or a generic error to the callback. Failures reach the callback as a result
 * carrying an exception instead of being thrown.
 */
package com.jalrono.sdk.flight.ui.common;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Loader;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.sdk.flight.base.common.JsonUtils;
import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.entity.Airport;
import com.jalrono.sdk.flight.base.framework.ResultCallback;
import com.jalrono.sdk.flight.base.framework.LoaderResult;
import com.jalrono.sdk.flight.ui.searchresults.FlightSearchRequest;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

public final class FlightSearchRequestLoader {

    public static void loadFlightSearchRequest(final FragmentActivity activity,
                                               final FlightSearchRequest request,
                                               final ResultCallback<LoaderResult<com.jalrono.sdk.flight.base.entity.FlightSearchRequest>> callback) {

        // Without a callback nothing would receive the result, so no loader or network request is
        // started.
        if (callback == null) return;

        LoaderManager loaderManager = activity.getLoaderManager();
        // restartLoader discards any earlier loader with the same id, so a second call replaces a
        // running load instead of reusing its result. The forceLoad at the end is required because
        // AsyncTaskLoader does not begin loading on its own when started.
        loaderManager.restartLoader(100, null, new LoaderManager.LoaderCallbacks<LoaderResult<com.jalrono.sdk.flight.base.entity.FlightSearchRequest>>() {
            @Override
            public Loader<LoaderResult<com.jalrono.sdk.flight.base.entity.FlightSearchRequest>> onCreateLoader(int id, Bundle args) {
                return new AsyncTaskLoader<LoaderResult<com.jalrono.sdk.flight.base.entity.FlightSearchRequest>>(activity) {
                    @Override
                    public LoaderResult<com.jalrono.sdk.flight.base.entity.FlightSearchRequest> loadInBackground() {
                        return buildRequest();
                    }

                    public LoaderResult<com.jalrono.sdk.flight.base.entity.FlightSearchRequest> buildRequest() {
                        String departAirportCode = request.getDepartAirportCode();
                        String arriveAirportCode = request.getArriveAirportCode();

                        JSONObject airportsContent;
                        try {
                            // One request covers both airports. Each key of the returned JSON
                            // object is read below as an airport object.
                            List<String> codes = Arrays.asList(departAirportCode, arriveAirportCode);
                            String url = FlightUrlBuilder.buildAirportContentUrl(activity, codes);
                            airportsContent = NetworkClient.getInstance().fetch(JSONObject.class, url);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Exception ex = e;
                            return new LoaderResult<com.jalrono.sdk.flight.base.entity.FlightSearchRequest>(ex);
                        }

                        com.jalrono.sdk.flight.base.entity.FlightSearchRequest searchRequest = new com.jalrono.sdk.flight.base.entity.FlightSearchRequest();
                        Iterator<String> iterator = airportsContent.keys();

                        LoaderResult<com.jalrono.sdk.flight.base.entity.FlightSearchRequest> result;
                        // Each key is parsed into an Airport. When the keys run out, the remaining
                        // fields are copied and a success result is built. Any parse failure
                        // breaks out with an error instead, so result is assigned on every exit
                        // path.
                        for (; ; ) {
                            if (!iterator.hasNext()) {
                                // populate the date and passengers and travel class
                                searchRequest.setDepartDate(request.getDepartDate());
                                searchRequest.setReturnDate(request.getReturnDate());

                                searchRequest.setAdultCount(request.getAdultCount());
                                searchRequest.setChildCount(request.getChildCount());
                                searchRequest.setInfantCount(request.getInfantCount());

                                searchRequest.setTravelClass(request.getTravelClass());

                                result = new LoaderResult<com.jalrono.sdk.flight.base.entity.FlightSearchRequest>(searchRequest);
                                break;
                            }

                            try {
                                String key = iterator.next();
                                JSONObject item = JsonUtils.optJSONObject(airportsContent, key);

                                Airport airport = new Airport();
                                airport.setCode(JsonUtils.optString(item, "iataCode"));
                                airport.setName(JsonUtils.optString(item, "airportName"));
                                airport.setCity(JsonUtils.optString(item, "cityName"));
                                airport.setTimeZone(TimeZone.getTimeZone(JsonUtils.optString(item, "timeZone")));

                                // An airport matching neither code is ignored, and a code that
                                // never appears leaves that airport unset while the result still
                                // succeeds. If both codes are equal, the else-if fills only the
                                // departure airport. A null departure code makes equals throw,
                                // which the catch below reports as a parse error.
                                if (departAirportCode.equals(airport.getCode())) {
                                    searchRequest.setDepartAirport(airport);
                                } else if (arriveAirportCode.equals(airport.getCode())) {
                                    searchRequest.setArriveAirport(airport);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                result = new LoaderResult<com.jalrono.sdk.flight.base.entity.FlightSearchRequest>(new Exception("Unable to parse airport"));
                                break;
                            }
                        }

                        return result;
                    }
                };
            }

            @Override
            public void onLoadFinished(Loader<LoaderResult<com.jalrono.sdk.flight.base.entity.FlightSearchRequest>> loader, LoaderResult<com.jalrono.sdk.flight.base.entity.FlightSearchRequest> result) {
                handleResult(loader, result);
            }

            @Override
            public void onLoaderReset(Loader<LoaderResult<com.jalrono.sdk.flight.base.entity.FlightSearchRequest>> loader) {
            }

            public void handleResult(Loader<LoaderResult<com.jalrono.sdk.flight.base.entity.FlightSearchRequest>> loader, LoaderResult<com.jalrono.sdk.flight.base.entity.FlightSearchRequest> result) {
                // On failure the loader's own exception is replaced by a generic one, so the
                // callback cannot tell whether the network or the parsing failed. On success the
                // data is rewrapped in a new result.
                if (result.isSuccess()) {
                    callback.onResult(new LoaderResult<com.jalrono.sdk.flight.base.entity.FlightSearchRequest>(result.getData()));
                } else {
                    callback.onResult(new LoaderResult<com.jalrono.sdk.flight.base.entity.FlightSearchRequest>(new Exception("Unable to build flight search request")));
                }
            }
        }).forceLoad();
    }

}
