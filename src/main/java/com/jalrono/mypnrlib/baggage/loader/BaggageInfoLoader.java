/*
 * Fetches a booking's trip data as JSON on a background thread and extracts the baggage allowance
 * of one flight segment. loadInBackground gets the response through CacheManager using a URL from
 * UrlBuilder. parseJson then walks to the first trip's first itinerary, and getSegmentBaggageInfo
 * picks the segment that matches the requested one. An IO or JSON failure, a missing level or no
 * matching segment yields null.
 */
package com.jalrono.mypnrlib.baggage.loader;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.mypnrlib.common.UrlBuilder;
import com.jalrono.mypnrlib.model.flight.BaggageInfo;
import com.jalrono.mypnrlib.model.flight.FlightSegment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaggageInfoLoader extends AsyncTaskLoader<BaggageInfo> {
    private String bookingId;
    private FlightSegment segment;

    public BaggageInfoLoader(Context context, String bookingId, FlightSegment flightSegment) {
        super(context);
        this.bookingId = bookingId;
        this.segment = flightSegment;
    }

    @Override
    public BaggageInfo loadInBackground() {
        try {
            // This runs off the main thread, and its result goes to the loader callbacks.
            return parseJson(CacheManager.getInstance().fetch(JSONObject.class,
                    UrlBuilder.getFetchTripsUrl(getContext(), bookingId, "trips.itineraries.segments")));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This line is reached only after an exception, and the dialog shows null as "no info
        // available".
        return null;
    }

    private BaggageInfo parseJson(JSONObject response) throws JSONException {
        if (JsonUtils.hasKey(response, "trips")) {
            // Only the first trip is read. An empty trips array makes get(0) throw a
            // JSONException, which loadInBackground catches and turns into null.
            JSONObject tripObject = (JSONObject) JsonUtils.getJSONArray(response, "trips").get(0);
            if (JsonUtils.hasKey(tripObject, "itineraries")) {
                // Likewise, only the first itinerary of that trip is searched.
                JSONObject itineraryObject = (JSONObject) JsonUtils
                        .getJSONArray(tripObject, "itineraries").get(0);

                if (JsonUtils.hasKey(itineraryObject, "segments")) {
                    return getSegmentBaggageInfo(
                            JsonUtils.getJSONArray(itineraryObject, "segments"), segment);
                }
            }
        }
        return null;
    }

    private BaggageInfo getSegmentBaggageInfo(final JSONArray segmentsArray,
            final FlightSegment segment) throws JSONException {
        BaggageInfo baggageInfo = null;
        for (int i = 0; i < segmentsArray.length(); i++) {
            final JSONObject segmentObject = (JSONObject) segmentsArray.get(i);
            // A segment matches when its departure code, arrival code, airline code and flight
            // number all equal the requested segment's, ignoring case, and it also carries a
            // baggage entry. For example, a requested BOM, DEL, AI, 865 matches JSON values bom,
            // del, ai, 865.
            if (JsonUtils.hasKey(segmentObject, "departAirportCode")
                    && JsonUtils.hasKey(segmentObject, "arriveAirportCode")
                    && JsonUtils.hasKey(segmentObject, "airlineCode")
                    && JsonUtils.hasKey(segmentObject, "flightNumber")
                    && segment.getDepartAirportCode()
                    .equalsIgnoreCase(JsonUtils.getString(segmentObject, "departAirportCode"))
                    && segment.getArriveAirportCode()
                    .equalsIgnoreCase(JsonUtils.getString(segmentObject, "arriveAirportCode"))
                    && segment.getAirlineCode()
                    .equalsIgnoreCase(JsonUtils.getString(segmentObject, "airlineCode"))
                    && segment.getFlightNumber()
                    .equalsIgnoreCase(JsonUtils.getString(segmentObject, "flightNumber"))
                    && JsonUtils.hasKey(segmentObject, "baggage")) {
                // Each of the three baggage fields is set only if its key is present, so a missing
                // key leaves that field as a fresh BaggageInfo has it.
                baggageInfo = new BaggageInfo();
                final JSONObject baggageObject = JsonUtils
                        .getJSONObject(segmentObject, "baggage");
                if (JsonUtils.hasKey(baggageObject, "checkinLuggage")) {
                    baggageInfo.setCheckinBaggageInfo(JsonUtils
                            .getString(baggageObject, "checkinLuggage"));
                }

                if (JsonUtils.hasKey(baggageObject, "handLuggage")) {
                    baggageInfo.setCabinBaggageInfo(JsonUtils
                            .getString(baggageObject, "handLuggage"));
                }

                if (JsonUtils.hasKey(baggageObject, "extraChargesPerkg")) {
                    final JSONArray extraChargesArray = JsonUtils
                            .getJSONArray(baggageObject, "extraChargesPerkg");
                    // Charges are copied as strings in array order, and BaggageUIHelper later
                    // splits each one on '-'.
                    List<String> extraBaggageInfo = new ArrayList<>(extraChargesArray.length());
                    for (int j = 0; j < extraChargesArray.length(); j++) {
                        extraBaggageInfo.add(extraChargesArray.getString(j));
                    }
                    baggageInfo.setExtraBaggageInfoList(extraBaggageInfo);
                }
                // The first matching segment wins, and any later segments that also match are
                // ignored.
                break;
            }
        }
        // This is still null when no segment matched.
        return baggageInfo;
    }
}
