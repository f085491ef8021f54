/*
 * Loads the flight, bus and car offer widgets and keeps them in a static cache. fetchTravelModes
 * hands cachedModes straight to the callback when it is set, otherwise runs TravelModesFetchTask,
 * which reads the offers URL through CacheManager and sorts the "data" array by numeric type into
 * a TravelModesData. onPostExecute stores that result as the cache on the main thread and then
 * calls the callback. A failed or empty fetch leaves the cache null and skips the callback, so the
 * next call fetches again.
 */
package com.jalrono.train.ixitrain.util;

import android.os.AsyncTask;

import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.model.OtherTravelModeWidgetData;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OtherTravelModesHelper {
    /**
     * Static, so the cached result is shared by every helper object; it is written only in
     * onPostExecute.
     */
    static TravelModesData cachedModes;
    public static OtherTravelModesHelper instance;


    /**
     * Enum to define Modes of travel
     */
    public static enum TravelModes {
        /**
         * Each value is the "type" code of an entry in the offers response's data array.
         */
        FLIGHT(1),
        BUS(2),
        TRAIN(3),
        CAR(4);

        private int value;

        TravelModes(int v) {
            value = v;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Returns the helper instance
     **/
    public static OtherTravelModesHelper getInstance() {
        // Returns the stored instance when one is set, otherwise a fresh helper that is not
        // stored; the cache is static, so both serve the same data.
        return instance == null ? new OtherTravelModesHelper() : instance;
    }

    public void fetchTravelModes(final TravelModesCallback callback) {
        // A null callback does nothing, not even a background fetch to warm the cache.
        if (callback != null) {
            if (cachedModes != null) {
                callback.onTravelModesLoaded(cachedModes.getFlight(), cachedModes.getBus(), cachedModes.getCar());
            } else {
                new TravelModesFetchTask() {
                    @Override
                    protected void onPostExecute(TravelModesData data) {
                        super.onPostExecute(data);
                        // A null result also replaces the cache, keeping it null so a later call
                        // retries.
                        cachedModes = data;
                        if (cachedModes != null) {
                            callback.onTravelModesLoaded(cachedModes.getFlight(), cachedModes.getBus(), cachedModes.getCar());
                        }
                    }
                }.execute();
            }
        }
    }

    /**
     * AsyncTask to fetch the widget data of the other travel modes
     */
    class TravelModesFetchTask extends AsyncTask<Void, Void, TravelModesData> {

        @Override
        protected TravelModesData doInBackground(Void... params) {
            try {
                String json =
                        CacheManager.getInstance().fetch(String.class, TrainUrls.getOffersUrl(),
                                1);
                if (StringUtils.isNotEmpty(json)) {
                    JSONObject response = new JSONObject(json);

                    if (JsonUtils.hasKey(response, "data")) {
                        JSONArray modeArray = response.getJSONArray("data");
                        // An empty array gives null, the same outcome as a network or JSON
                        // failure.
                        if (modeArray != null && modeArray.length() > 0) {
                            TravelModesData data = new TravelModesData();
                            for (int i = 0; i < modeArray.length(); i++) {
                                JSONObject mode = modeArray.getJSONObject(i);
                                Integer type = JsonUtils.getInteger(mode, "type");
                                // TRAIN (3) and unknown codes are skipped, and when a code repeats
                                // the later entry overwrites the earlier one.
                                if (type != null) {
                                    if (TravelModes.FLIGHT.getValue() == type) {
                                        data.setFlight(parseWidgetData(mode));
                                    } else if (TravelModes.BUS.getValue() == type) {
                                        data.setBus(parseWidgetData(mode));
                                    } else if (TravelModes.CAR.getValue() == type) {
                                        data.setCar(parseWidgetData(mode));
                                    }
                                }
                            }

                            // Returned even when no entry matched, in which case all three widgets
                            // are null.
                            return data;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        private OtherTravelModeWidgetData parseWidgetData(JSONObject mode) {
            OtherTravelModeWidgetData widgetData = null;
            try {
                // Every key is optional and a missing one just leaves that field unset; a
                // getString failure on a present key discards the whole widget.
                widgetData = new OtherTravelModeWidgetData();
                if (JsonUtils.hasKey(mode, "title")) {
                    widgetData.setTitle(mode.getString("title"));
                }
                if (JsonUtils.hasKey(mode, "description")) {
                    widgetData.setSubtitle(mode.getString("description"));
                }
                if (JsonUtils.hasKey(mode, "imageUrlMobile")) {
                    widgetData.setIcon(mode.getString("imageUrlMobile"));
                }
                if (JsonUtils.hasKey(mode, "redirectionLink")) {
                    widgetData.setRedirectionLink(mode.getString("redirectionLink"));
                }
            } catch (JSONException e) {
                widgetData = null;
                e.printStackTrace();
            }
            return widgetData;
        }
    }

    /**
     * Holds the widget data of each travel mode
     **/
    public final class TravelModesData {

        /**
         * Each of the three fields stays null when the response had no entry of that type or its
         * entry failed to parse.
         */
        private OtherTravelModeWidgetData flight;

        private OtherTravelModeWidgetData bus;

        private OtherTravelModeWidgetData car;

        public OtherTravelModeWidgetData getFlight() {
            return flight;
        }

        public void setFlight(OtherTravelModeWidgetData flight) {
            this.flight = flight;
        }

        public OtherTravelModeWidgetData getBus() {
            return bus;
        }

        public void setBus(OtherTravelModeWidgetData bus) {
            this.bus = bus;
        }

        public OtherTravelModeWidgetData getCar() {
            return car;
        }

        public void setCar(OtherTravelModeWidgetData car) {
            this.car = car;
        }
    }

    /**
     * Interface to return the loaded travel modes
     */
    public interface TravelModesCallback {
        /**
         * Returns the widget data for flight, bus and car.
         */
        void onTravelModesLoaded(OtherTravelModeWidgetData flight, OtherTravelModeWidgetData bus,
                                 OtherTravelModeWidgetData car);
    }


}
