/*
 * Runs a flight search and then a chain of result polls, reporting each stage to an optional
 * listener on the main thread. onCreate reads the request from the arguments and starts a
 * SearchTask on the thread pool. That task fetches the search JSON and builds a response with
 * provider, airport, airline and baggage maps. It also creates the pollHelper that every later
 * poll shares. When the search succeeds, its completion starts the first PollTask. Each poll
 * sleeps, fetches, parses and prunes the shared provider list, then starts the next poll. The
 * chain stops after eight polls or once no providers remain, and the fragment then removes itself.
 * onDestroy cancels whichever tasks are still referenced.
 */
package com.jalrono.sdk.flight.base.search;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.sdk.flight.base.common.JsonUtils;
import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.entity.Airline;
import com.jalrono.sdk.flight.base.entity.Airport;
import com.jalrono.sdk.flight.base.entity.BaggageInfo;
import com.jalrono.sdk.flight.base.entity.FlightPollResponse;
import com.jalrono.sdk.flight.base.entity.FlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.FlightSearchResponse;
import com.jalrono.sdk.flight.base.entity.Provider;
import com.jalrono.sdk.flight.base.util.FlightPollHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * A headless fragment that performs flight search. This fragment should be run inside an activity,
 * a callback interface is provided to listen to flight search results. This fragment can be added to an activity
 * using {@code FragmentManager} like so:
 *
 * <pre>
 * {@code
 * FlightSearchRequest request = ...; // Prepare search criteria
 * Fragment fragment = FlightSearchFragment.newInstance(request);
 * getSupportFragmentManager().beginTransaction().add(fragment, FlightSearchFragment.CLASS_NAME).commit();
 * }
 * </pre>
 *
 * <p>The fragment needs an instance of {@link FlightSearchRequest} to performs search operation for. The
 * class represents all search criteria. e.g., the airports, date, class, etc.</p>
 */
public class FlightSearchFragment extends Fragment {

    /**
     * Every callback is made from an AsyncTask onPostExecute, so it runs on the main thread. The
     * order is onSearchComplete or onSearchFailed, then zero or more onPollUpdate calls, then
     * onPollingFinished.
     */
    public interface SearchListener {

        /**
         * Notified execution of search task has completed.
         * @param response The flight search response
         */
        void onSearchComplete(FlightSearchResponse response);

        /**
         * Notified search has failed. Note that if the search failed this will be invoked instead of
         * {@link #onPollingFinished()} and no more callbacks will be invoked.
         */
        void onSearchFailed();

        /**
         * Notified an update to current search polling results. This callback will be invoked for every
         * new update.
         *
         * @param pollResult The flight poll result update
         */
        void onPollUpdate(FlightPollResponse pollResult);

        /**
         * Notified polling has finished/stopped. This is the final callback after which no more callbacks
         * will be invoked.
         */
        void onPollingFinished();
    }

    public static final String TAG = FlightSearchFragment.class.getSimpleName();
    public static final String CLASS_NAME = FlightSearchFragment.class.getCanonicalName();
    private static final String KEY_SEARCH_REQUEST = "KEY_SEARCH_REQUEST";

    /**
     * Both task fields are kept so onDestroy can cancel them. pollTask is replaced at each step of
     * the chain, so it always points at the latest poll.
     */
    private SearchTask searchTask;
    private PollTask pollTask;
    private FlightSearchResponse searchResponse;
    private List<Provider> providers;
    /**
     * Created on the search worker thread before the first poll starts. Every poll task in the
     * chain then parses with this same instance.
     */
    private FlightPollHelper pollHelper;
    /**
     * Counts finished polls across the whole chain, failed polls included. It is compared with 8
     * to end polling.
     */
    private int pollCount;
    private SearchListener listener;

    /**
     * Constructs an instance of the fragment with the given search request
     *
     * @param request The search request
     * @return The {@link FlightSearchFragment} instance
     */
    public static FlightSearchFragment newInstance(FlightSearchRequest request) {
        FlightSearchFragment fragment = new FlightSearchFragment();

        Bundle args = new Bundle();
        // The request travels in the arguments as a Serializable. This lets onCreate rebuild the
        // task input from the same place.
        args.putSerializable(KEY_SEARCH_REQUEST, request);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // The arguments must exist, as newInstance guarantees. The task keeps the activity present
        // at creation time as its context.
        searchTask = new SearchTask(getActivity(), (FlightSearchRequest) args.getSerializable(KEY_SEARCH_REQUEST));
        // Running on the thread pool executor keeps the task off the serial default queue, so it
        // does not wait behind other AsyncTasks.
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        // With cancel(true) the running thread is interrupted. A cancelled AsyncTask gets
        // onCancelled instead of onPostExecute, so a cancelled poll never starts the next one.
        if (searchTask != null && !searchTask.isCancelled()) {
            searchTask.cancel(true);
        }
        if (pollTask != null && !pollTask.isCancelled()) {
            pollTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Sets the search listener for the fragment
     *
     * @param listener The search listener
     */
    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    private final class SearchTask extends AsyncTask<FlightSearchRequest, Void, FlightSearchResponse> {

        private Context context;
        private FlightSearchRequest request;

        public SearchTask(Context context, FlightSearchRequest request) {
            this.context = context;
            this.request = request;
        }

        @Override
        protected FlightSearchResponse doInBackground(FlightSearchRequest... params) {
            // The response stays null unless the fetch returns an object. onPostExecute reports
            // that null as a failed search.
            FlightSearchResponse response = null;
            try {
                String url = FlightUrlBuilder.buildSearchUrl(context, request);
                JSONObject object = NetworkClient.getInstance().fetch(JSONObject.class, url);
                if (object != null) {
                    response = new FlightSearchResponse();
                    response.setRequest(request);
                    response.setSearchToken(JsonUtils.optString(object, "searchToken"));
                    response.setInternational(JsonUtils.optBoolean(object, "isInternational").booleanValue());

                    if (JsonUtils.hasValue(object, "providers")) {
                        // The keys of the providers object are ignored, and the map is keyed by
                        // each entry's id field. If two entries share an id, the later one wins.
                        Map<Integer, Provider> providerIdToProvider = new HashMap<Integer, Provider>();
                        JSONObject providers = JsonUtils.optJSONObject(object, "providers");
                        Iterator<String> iterator = providers.keys();
                        while (iterator.hasNext()) {
                            JSONObject providerObj = JsonUtils.optJSONObject(providers, iterator.next());
                            Provider provider = new Provider();
                            provider.setId(JsonUtils.optInt(providerObj, "id").intValue());
                            provider.setName(JsonUtils.optString(providerObj, "name"));
                            provider.setPhoneNo(JsonUtils.optString(providerObj, "phNO"));
                            provider.setPreference(JsonUtils.optInt(providerObj, "pref").intValue());
                            provider.setRedirectionType(Provider.RedirectionType.parse(JsonUtils.optString(providerObj, "redirType")));
                            providerIdToProvider.put(provider.getId(), provider);
                        }
                        response.setProviderIdToProvider(providerIdToProvider);
                    }

                    if (JsonUtils.hasValue(object, "airports")) {
                        Map<String, Airport> airportCodeToAirport = new HashMap<String, Airport>();
                        JSONObject airports = JsonUtils.optJSONObject(object, "airports");
                        Iterator<String> iterator = airports.keys();
                        while (iterator.hasNext()) {
                            // Each airport is parsed in its own try. A bad entry is only printed
                            // and skipped, and the rest are still collected.
                            try {
                                JSONObject airportObj = JsonUtils.optJSONObject(airports, iterator.next());
                                Airport airport = new Airport();
                                airport.setCode(JsonUtils.optString(airportObj, "iataCode"));
                                airport.setName(JsonUtils.optString(airportObj, "airportName"));
                                airport.setCity(JsonUtils.optString(airportObj, "cityName"));
                                // TimeZone.getTimeZone returns GMT for an unknown or malformed id,
                                // so a bad value does not throw here.
                                airport.setTimeZone(TimeZone.getTimeZone(JsonUtils.optString(airportObj, "timeZone")));
                                airportCodeToAirport.put(airport.getCode(), airport);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        response.setAirportCodeToAirport(airportCodeToAirport);

                        // Swaps the request's airports for the server's fuller entries, matched by
                        // code. This changes the request object that the response also holds.
                        if (airportCodeToAirport.containsKey(request.getDepartAirport().getCode())) {
                            request.setDepartAirport(airportCodeToAirport.get(request.getDepartAirport().getCode()));
                        }
                        if (airportCodeToAirport.containsKey(request.getArriveAirport().getCode())) {
                            request.setArriveAirport(airportCodeToAirport.get(request.getArriveAirport().getCode()));
                        }
                    }

                    if (JsonUtils.hasValue(object, "airlines")) {
                        Map<String, Airline> airlineCodeToAirline = new HashMap<String, Airline>();
                        JSONObject airlines = JsonUtils.optJSONObject(object, "airlines");
                        Iterator<String> iterator = airlines.keys();
                        while (iterator.hasNext()) {
                            JSONObject airlineObj = JsonUtils.optJSONObject(airlines, iterator.next());
                            Airline airline = new Airline();
                            airline.setCode(JsonUtils.optString(airlineObj, "code"));
                            airline.setName(JsonUtils.optString(airlineObj, "name"));
                            airlineCodeToAirline.put(airline.getCode(), airline);
                        }
                        response.setAirlineCodeToAirline(airlineCodeToAirline);
                    }

                    // The baggage map is always set on the response. It stays empty when there are
                    // no airlines, or when the travel class is neither economy nor business.
                    Map<Airline, BaggageInfo> baggageInfoMap = new HashMap<Airline, BaggageInfo>();
                    if (JsonUtils.hasValue(object, "airlines")) {

                        String checkinKey = null;
                        String cabinKey = null;

                        // The travel class selects which pair of baggage fields to read. Any other
                        // class leaves checkinKey null, and the baggage step is skipped.
                        if (request.getTravelClass() == FlightSearchRequest.TravelClass.ECONOMY) {
                            checkinKey = "ecl";
                            cabinKey = "ehl";
                        } else if (request.getTravelClass() == FlightSearchRequest.TravelClass.BUSINESS) {
                            checkinKey = "bcl";
                            cabinKey = "bhl";
                        }

                        if (checkinKey != null) {
                            JSONObject airlines = JsonUtils.optJSONObject(object, "airlines");
                            Iterator<String> iterator = airlines.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                JSONObject airlineObj = JsonUtils.optJSONObject(airlines, key);

                                // An entry is made when any one of the three fields is present.
                                // Missing ones are still read through optString.
                                if (JsonUtils.hasValue(airlineObj, checkinKey) || JsonUtils.hasValue(airlineObj, cabinKey) ||
                                        JsonUtils.hasValue(airlineObj, "ec")) {
                                    BaggageInfo info = new BaggageInfo();
                                    info.setCheckinBaggageInfo(JsonUtils.optString(airlineObj, checkinKey));
                                    info.setCabinBaggageInfo(JsonUtils.optString(airlineObj, cabinKey));
                                    if (JsonUtils.hasValue(airlineObj, "ec")) {
                                        String cashbackInfo = JsonUtils.optString(airlineObj, "ec");
                                        info.getExtraBaggageInfoList().add(cashbackInfo);
                                    }
                                    // The Airline key is looked up by the JSON key, but that map
                                    // is keyed by each airline's code field. The lookup finds it
                                    // only when the two match; otherwise the HashMap stores the
                                    // info under a null key.
                                    baggageInfoMap.put(response.getAirlineCodeToAirline().get(key), info);
                                }
                            }
                        }
                    }
                    response.setAirlineToBaggageInfo(baggageInfoMap);

                    pollHelper = new FlightPollHelper(getActivity(), response);
                }
            } catch (IOException e) {
                e.printStackTrace();
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(FlightSearchResponse response) {
            super.onPostExecute(response);
            if (response == null) {
                if (listener != null) {
                    listener.onSearchFailed();
                }
            } else {
                if (listener != null) {
                    listener.onSearchComplete(response);
                }
                searchResponse = response;
                // A fresh mutable copy of the providers is made. This same list is handed down the
                // whole poll chain and shrinks as providers finish.
                providers = new ArrayList<Provider>();
                providers.addAll(searchResponse.getProviderIdToProvider().values());
                // Passing null as the previous result makes the first poll number 1, with no wait.
                pollTask = new PollTask(getActivity(), searchResponse, null, providers);
                pollTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Each instance performs one poll and, from onPostExecute, starts the next with its own result
     * (or, if that poll failed, the result it was given) as previousResult.
     */
    private final class PollTask extends AsyncTask<Void, Void, FlightPollResponse> {

        private Context context;
        private FlightSearchResponse response;
        private FlightPollResponse previousResult;
        private List<Provider> providers;

        public PollTask(Context context, FlightSearchResponse response, FlightPollResponse previousResult, List<Provider> providers) {
            this.context = context;
            this.response = response;
            this.previousResult = previousResult;
            this.providers = providers;
        }

        @Override
        protected FlightPollResponse doInBackground(Void... params) {
            FlightPollResponse result = null;
            // The first poll is number 1. After a failed poll the next task gets the last
            // successful result as its previous result.
            int pollNo = previousResult == null ? 1 : previousResult.getPollNumber() + 1;
            // The wait depends on the poll number. Poll 1 waits 0 ms, poll 2 waits 1000, poll 3
            // waits 2000, and poll 4 and later wait 5000. Over eight polls that is 28 seconds of
            // sleep at most.
            int waitTime = 5000;
            switch (pollNo) {
                case 1:
                    waitTime = 0;
                    break;

                case 2:
                    waitTime = 1000;
                    break;

                case 3:
                    waitTime = 2000;
                    break;
            }

            try {
                // The sleep blocks only the worker thread. An interrupt, for example from
                // cancel(true), is printed and the fetch still runs.
                Thread.sleep(waitTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            try {
                // The URL is built from the providers still pending, so providers already marked
                // complete are not asked again.
                String url = FlightUrlBuilder.buildSearchPollUrl(context, response, providers);
                JSONObject object = NetworkClient.getInstance().fetch(JSONObject.class, url);
                result = pollHelper.parseResponse(previousResult, object);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(FlightPollResponse result) {
            super.onPostExecute(result);
            // The count rises for every finished poll, whatever the result. A run of failures
            // therefore still reaches the limit of 8.
            pollCount++;
            // Providers are pruned, and the listener told, only when a result with flight results
            // arrives. An empty or failed poll changes neither.
            if (result != null && result.hasFlightResults()) {
                providers.removeAll(result.getCompletedProviders());

                if (listener != null) {
                    listener.onPollUpdate(result);
                }
            }

            // Polling goes on while fewer than 8 polls have run and some provider is still
            // pending. For example, if no provider ever completes, polling stops after the eighth
            // poll.
            if (pollCount < 8 && !providers.isEmpty()) {
                // After a failed poll the old previous result is passed on, so the poll number
                // repeats along with its wait. A failed poll 2 is retried as poll 2 with 1000 ms,
                // and a failed first poll retries as poll 1 with no wait.
                pollTask = new PollTask(getActivity(), response, result != null ? result : previousResult, providers);
                pollTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                if (listener != null) {
                    listener.onPollingFinished();
                }
                // getFragmentManager is null once the fragment is detached, so removal is skipped
                // then. commitAllowingStateLoss lets the removal go through even after the
                // activity has saved its state.
                if (getFragmentManager() != null) {
                    getFragmentManager().beginTransaction().remove(FlightSearchFragment.this).commitAllowingStateLoss();
                }
            }
        }
    }

}
