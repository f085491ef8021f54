/*
 * Runs a hotel city search with no UI of its own. It loads static hotel data, sends one search
 * request for at most the first 15 hotel ids, and then runs two polling loops side by side: one
 * for single-hotel providers and one for all providers. Each poll result is merged into the Hotel
 * objects found in hotelIdToHotel, and the hotels list is then passed on through
 * CitySearchCallbacks. Control runs from onCreate to the static task, then to
 * launchHotelSearchRequest, then to initFirstRequestForPoll, and finally into the two
 * self-rescheduling loops. Callbacks must be set before results arrive, or those results are
 * dropped.
 */
package com.jalrono.lib.hotels.searchresults.framework.fragment;

import com.jalrono.lib.utils.CalendarUtils;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jalrono.lib.hotels.common.CashbackHelper;
import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelPollingResult;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.HotelSearchResponse;
import com.jalrono.lib.hotels.common.entity.HotelStaticResponse;
import com.jalrono.lib.hotels.common.entity.Landmark;
import com.jalrono.lib.hotels.common.entity.Provider;
import com.jalrono.lib.hotels.common.entity.SearchProvider;
import com.jalrono.lib.hotels.searchresults.framework.loader.HotelPollingTask;
import com.jalrono.lib.hotels.searchresults.framework.loader.HotelSearchRequestTask;
import com.jalrono.lib.hotels.searchresults.framework.loader.HotelStaticDataTask;
import com.jalrono.lib.utils.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class CitySearchWorkerFragment extends Fragment {

    public static final String KEY_HOTEL_SEARCH_REQUEST = "KEY_SEARCH_REQUEST";

    public static final String TAG = CitySearchWorkerFragment.class.getSimpleName();

    public static final String KEY_MID = "KEY_MID";

    public static final String BROADCAST_POLLING_COUNT = "BROADCAST_POLLING_COUNT";

    /**
     * Caps how many hotel ids go into the first search request; the first 15 entries of hotels, in
     * list order, are taken.
     */
    private static final int MAX_HOTEL_COUNT_FOR_POLLING = 15;
    /**
     * Caps city polling launches; once 15 tasks have been started, the next startCityPolling call
     * ends polling and fires onPollingComplete.
     */
    private static final int MAX_CITY_SEARCH_POLL_COUNT = 15;
    /**
     * Caps single-hotel polling launches; when this cap or an empty provider list is reached, that
     * loop stops without any completion callback.
     */
    private static final int MAX_SINGLE_HOTEL_SEARCH_POLL_COUNT = 10;
    private HotelSearchRequest hotelSearchRequest;

    private List<Hotel> hotels;

    private List<Landmark> landmarks;

    private HotelStaticDataTask staticDataTask;

    private HotelSearchRequestTask searchRequestTask;

    private HotelPollingTask singleHotelPollingTask;

    private HotelPollingTask citySearchPollingTask;


    /**
     * Provider ids still awaited for single-hotel polling; each id is removed once a poll result
     * names it. HotelPollingTask receives it cast to ArrayList, which matches the instance created
     * in onCreate.
     */
    private List<String> singleHotelSearchRemainingProviders;

    /**
     * Provider ids still awaited for city polling; this holds every provider id, single-hotel ones
     * included.
     */
    private List<String> citySearchRemainingProviders;


    /**
     * Comes from the first search response; if it is null, neither polling loop ever starts.
     */
    private Map<String, SearchProvider> providerIdToProvider;

    private int singleHotelPollCount;

    private int citySearchPollCount;

    /**
     * Replaced by the static response's map; mergePollingData looks up polled hotel ids here and
     * skips any id not found.
     */
    private Map<Integer, Hotel> hotelIdToHotel;

    /**
     * Wall-clock milliseconds at the first search response, so the reported polling time excludes
     * static loading.
     */
    private long pollingStartTime;

    private long pollingEndTime;

    private String searchToken;

    private CitySearchCallbacks citySearchCallbacks;

    /**
     * Set once any poll returns at least one hotel; it decides whether the no-results report is
     * sent.
     */
    private boolean pollResultsRecieved;

    private CashbackHelper cashback;

    /**
     * Instantiates a new city search worker fragment.
     *
     * @return the city search worker fragment
     */
    public static CitySearchWorkerFragment newInstance(HotelSearchRequest hotelSearchRequest) {
        // The request goes into the fragment arguments as a Serializable, so it is available again
        // when the framework recreates the fragment.
        Bundle args = new Bundle();
        args.putSerializable(KEY_HOTEL_SEARCH_REQUEST, hotelSearchRequest);
        CitySearchWorkerFragment fragment = new CitySearchWorkerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Instantiates a new city search worker fragment.
     */
    public CitySearchWorkerFragment() {

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // These collections exist before any task runs, so callbacks can add to or remove from
        // them; hotels and hotelIdToHotel are later replaced by the static response.
        hotels = new ArrayList<>();
        singleHotelSearchRemainingProviders = new ArrayList<>();
        citySearchRemainingProviders = new ArrayList<>();
        hotelIdToHotel = new HashMap<>();

        // Read the search request from the arguments
        hotelSearchRequest = (HotelSearchRequest) getArguments().getSerializable(KEY_HOTEL_SEARCH_REQUEST);

        Bundle data = new Bundle();
        data.putSerializable(KEY_HOTEL_SEARCH_REQUEST, hotelSearchRequest);

        // Fetch hotel static data
        staticDataTask = new HotelStaticDataTask(getActivity(), hotelSearchRequest) {

            @Override
            protected void onPostExecute(HotelStaticResponse hotelResponse) {
                // A null response notifies nothing at all. With a null or empty hotel list, no
                // search is launched, but onAllStaticHotelsReceived still fires with landmarks
                // left unset.
                if (hotelResponse != null) {
                    hotelIdToHotel = hotelResponse.getHotelIdToHotel();
                    hotels = hotelResponse.getHotels();
                    if (hotels != null && !hotels.isEmpty()) {
                        landmarks = hotelResponse.getLandmarks();

                        // For an around search, the dates are reset to the defaults and the city
                        // xid becomes the most frequent one among the hotels. Example: city xids
                        // [7, 7, 9] give {7:2, 9:1}, the max is 2, so the city is 7. Ties go to
                        // the first key in the ArrayMap's iteration order.
                        if (hotelSearchRequest.isAroundSearch()) {

                            hotelSearchRequest.setCheckInDate(CalendarUtils.getDefaultCheckIn().getTime());
                            hotelSearchRequest.setCheckOutDate(CalendarUtils.getDefaultCheckOut().getTime());

                            // Use the xid of the city most hotels belong to as the response's city xid
                            Map<Integer, Integer> hotelFrequency = new androidx.collection.ArrayMap<Integer, Integer>();
                            for(Hotel hotel: hotels) {
                                if (hotelFrequency.containsKey(hotel.getCityXId())) {
                                    hotelFrequency.put(hotel.getCityXId(), hotelFrequency.get(hotel.getCityXId())+1);
                                } else{
                                    hotelFrequency.put(hotel.getCityXId(), 1);
                                }
                            }
                            // Collections.max cannot see an empty collection here, because hotels
                            // was checked to be non-empty.
                            int maxFrequency = Collections.max(hotelFrequency.values());
                            for (Map.Entry<Integer, Integer> entry : hotelFrequency.entrySet()) {
                                if (entry.getValue().equals(maxFrequency)) {
                                    hotelResponse.setCityXId(entry.getKey());
                                    break;
                                }
                            }
                        }

                        // The request's city xid is overwritten in every case, with the response's
                        // own value when this is not an around search.
                        hotelSearchRequest.setCityXId(hotelResponse.getCityXId());

                        List<Integer> hotelIdsForPoll = new ArrayList<Integer>();

                        int maxHotels = 0;

                        // Collects the first min(15, hotels.size()) hotel ids; for example, 40
                        // hotels give 15 ids and 6 hotels give 6.
                        for (Hotel hotelTemp : hotels) {
                            if (maxHotels == MAX_HOTEL_COUNT_FOR_POLLING) {
                                break;
                            }

                            hotelIdsForPoll.add(hotelTemp.getXId());

                            maxHotels++;

                        }

                        launchHotelSearchRequest(hotelSearchRequest, hotelIdsForPoll);
                    }

                    notifyHotelStaticDataReceived();
                }

            }

        };

        // The thread-pool executor lets this task run alongside the other AsyncTasks rather than
        // queued behind them.
        staticDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Partial static hotels can arrive by local broadcast while the full static load is still
        // running.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(partialStaticHotelsReceiver,
                new IntentFilter("BROADCAST_HOTEL_STATIC_DATA"));

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void launchHotelSearchRequest(HotelSearchRequest hotelSearchRequest, List<Integer> hotelIdsForPoll) {

        searchRequestTask = new HotelSearchRequestTask(getActivity(), hotelSearchRequest, hotelIdsForPoll) {

            @Override
            protected void onPostExecute(HotelSearchResponse hotelSearchResponse) {

                if (hotelSearchResponse != null) {
                    initFirstRequestForPoll(hotelSearchResponse);
                }
            }

        };

        // Plain execute() uses AsyncTask's default serial executor, unlike the other tasks here.
        searchRequestTask.execute();
    }

    /**
     * Inits the first request for poll.
     *
     * @param searchResponse the search response
     */
    private void initFirstRequestForPoll(HotelSearchResponse searchResponse) {
        providerIdToProvider = searchResponse.getProviderIdToProvider();

        if (providerIdToProvider != null) {
            // Every provider goes into the city list, and single-hotel providers also go into the
            // single-hotel list. Example: A (single-hotel) and B give single [A] and city [A, B].
            for (String providerId : providerIdToProvider.keySet()) {
                SearchProvider searchProvider = providerIdToProvider.get(providerId);
                if (searchProvider.isSingleHotel()) {
                    singleHotelSearchRemainingProviders.add(providerId);
                }
                citySearchRemainingProviders.add(providerId);
            }

            searchToken = searchResponse.getSearchToken();

            pollingStartTime = System.currentTimeMillis();

            cashback = searchResponse.getCashback();

            // Both loops start at once; each keeps its own count and remaining list, while they
            // share the hotels, the token and the cashback.
            startSingleHotelPolling();
            startCityPolling();
        }
    }

    private void startSingleHotelPolling() {
        // A missing or finishing activity ends this loop, because no further poll gets scheduled.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (!singleHotelSearchRemainingProviders.isEmpty() && singleHotelPollCount < MAX_SINGLE_HOTEL_SEARCH_POLL_COUNT) {

                singleHotelPollingTask = new HotelPollingTask(getActivity(), searchToken, (ArrayList<String>) singleHotelSearchRemainingProviders,
                        true, providerIdToProvider, hotelSearchRequest, cashback) {

                    @Override
                    protected void onPostExecute(HotelPollingResult pollResult) {
                        // A retry is posted 3 seconds after every result, whether it is null or
                        // empty. It runs later on this same main-thread Handler, so the removal
                        // below always happens first. The loop ends only through the checks at the
                        // top.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startSingleHotelPolling();
                            }
                        }, 3000);

                        if (pollResult != null) {
                            // Providers the result reports as finished are dropped; any that go
                            // unreported are polled again next round.
                            singleHotelSearchRemainingProviders.removeAll(pollResult.getProviders());
                            if (pollResult.getHotelIdToProviders().size() > 0) {
                                pollResultsRecieved = true;
                                mergePollingData(pollResult);
                                publishPollResults();
                            }
                        }
                    }
                };

                singleHotelPollingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // The count rises on launch rather than on result, so the cap limits how many
                // tasks are started.
                singleHotelPollCount++;
            }
        }
    }

    private void startCityPolling() {
        if (getActivity() != null && !getActivity().isFinishing()) {

            // The broadcast is sent on every call, including the final one, and carries the number
            // of launches so far (0 the first time). sendBroadcastSync delivers it before
            // returning.
            Intent intent = new Intent(BROADCAST_POLLING_COUNT);
            intent.putExtra("pollCount", citySearchPollCount);

            LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(intent);


            // The else branch runs when no providers remain or 15 launches are done. If callbacks
            // are null at that point, the loop ends with no report and no completion call.
            if (citySearchRemainingProviders.size() > 0 && citySearchPollCount < MAX_CITY_SEARCH_POLL_COUNT) {
                citySearchPollingTask = new HotelPollingTask(getActivity(), searchToken,
                        (ArrayList<String>) citySearchRemainingProviders, false, providerIdToProvider, hotelSearchRequest, cashback) {

                    @Override
                    protected void onPostExecute(HotelPollingResult cityResult) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startCityPolling();
                            }
                        }, 3000);

                        if (cityResult != null) {
                            citySearchRemainingProviders.removeAll(cityResult.getProviders());
                            if (cityResult.getHotelIdToProviders().size() > 0) {
                                pollResultsRecieved = true;
                                mergePollingData(cityResult);
                                publishPollResults();
                            }
                        }

                    }
                };

                citySearchPollingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                citySearchPollCount++;
            } else if (citySearchCallbacks != null) {
                // Report a search without poll results to the server through an image request
                if(!pollResultsRecieved) {
                    // Builds a no-results report URL holding the polling time in whole seconds
                    // (45,900 ms gives 45), the remaining providers joined by commas ([A, B] gives
                    // "A,B") and the encoded search URL. Loading it into a throwaway ImageView
                    // makes Picasso issue the request.
                    pollingEndTime = System.currentTimeMillis();
                    String providersLeft = TextUtils.join(",", citySearchRemainingProviders);
                    long pollingTime = (pollingEndTime - pollingStartTime) / 1000;
                    ImageView imageView = new ImageView(getActivity());
                    Picasso.with(getActivity()).load(NetworkUtils.getBaseUrl() + "/img/no_results.jpg?" + (
                            "type=hotel&pollingTime=" + pollingTime + "&providers=" + providersLeft
                                    + "&url=" + Uri.encode(UrlBuilder.getHotelSearchRequestUrl(getActivity(), hotelSearchRequest, new ArrayList<>())))).into(imageView);
                }
                citySearchCallbacks.onPollingComplete();
            }
        }

    }

    /**
     * Merges polled providers into each known hotel and refreshes its prices from the first
     * provider in sorted order.
     */
    private synchronized void mergePollingData(HotelPollingResult pollResult) {

        if (pollResult != null) {
            Map<Integer, Set<Provider>> hotelIdToProviders = pollResult.getHotelIdToProviders();
            if (hotelIdToProviders.size() != 0) {
                for (int hid : hotelIdToProviders.keySet()) {
                    Hotel hotel = hotelIdToHotel.get(Integer.valueOf(hid));
                    if (hotel != null) {
                        Set<Provider> polledProviders = hotelIdToProviders.get(Integer.valueOf(hid));

                        // update provider list for existing hotel
                        Set<Provider> existingProviders = hotel.getProviders() == null ? null : new TreeSet<Provider>(hotel.getProviders());

                        if(existingProviders == null) {
                            existingProviders = new TreeSet<Provider>();
                        }

                        Set<Provider> unionProviderList = new HashSet<Provider>(existingProviders);
                        unionProviderList.addAll(polledProviders);
                        hotel.setProviders(new ArrayList<>(new TreeSet<>(unionProviderList)));

                        Integer minPolledPrice = null;

                        List<Provider> hotelProviders = hotel.getProviders();
                        if (hotelProviders != null && hotelProviders.size() > 0) {
                            Iterator<Provider> iterator = hotelProviders.iterator();
                            Provider cheapestProvider = iterator.next();
                            minPolledPrice = cheapestProvider.getMinimumPrice();
                            hotel.setLtcCashback(cheapestProvider.getCashbackAmount());
                            hotel.setEffectivePrice(cheapestProvider.getEffectivePrice());
                        }

                        // A non-premium hotel takes the polled price even when it is higher; a
                        // premium hotel only lowers its price. Example: premium at 120 with a poll
                        // of 100 becomes 100, while a poll of 130 leaves it at 120.
                        if (!hotel.isPremium()) {
                            if (minPolledPrice != null) {
                                hotel.setMinPrice(minPolledPrice);
                            }
                        } else {
                            if (minPolledPrice != null && minPolledPrice < hotel.getMinPrice()) {
                                hotel.setMinPrice(minPolledPrice);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Publish poll results.
     */
    private void publishPollResults() {
        // Once the fragment is detached from its activity, or while no callbacks are set, merged
        // results are not published; the merge itself has already happened.
        if (getActivity() != null && citySearchCallbacks != null) {
            citySearchCallbacks.onPollResultsReceived(hotels);
        }
    }

    /**
     * Notify hotel static data received.
     */
    private void notifyHotelStaticDataReceived() {
        if (getActivity() != null && citySearchCallbacks != null) {
            citySearchCallbacks.onAllStaticHotelsReceived(hotels, landmarks);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling with interruption stops any running task, and its onPostExecute is then not
        // called, so no further reschedules come from these tasks.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(partialStaticHotelsReceiver);
        if (staticDataTask != null) {
            staticDataTask.cancel(true);
        }
        if (searchRequestTask != null) {
            searchRequestTask.cancel(true);
        }
        if (singleHotelPollingTask != null) {
            singleHotelPollingTask.cancel(true);
        }
        if (citySearchPollingTask != null) {
            citySearchPollingTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Must be called before data arrives, since every notification is skipped while this is null.
     */
    public void setCitySearchCallbacks(CitySearchCallbacks callbacks) {
        citySearchCallbacks = callbacks;
    }

    /**
     * Only the city loop ever calls onPollingComplete; the single-hotel loop has no completion
     * signal.
     */
    public interface CitySearchCallbacks {
        void onPartialStaticHotelsReceived(List<Hotel> hotels,
                                           List<Landmark> lankmarks);

        void onAllStaticHotelsReceived(List<Hotel> hotels, List<Landmark> lankmarks);

        void onPollResultsReceived(List<Hotel> hotels);

        void onPollingComplete();
    }

    private BroadcastReceiver partialStaticHotelsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing check-in or check-out dates are set to the defaults when partial data
            // arrives, so later requests carry dates.
            if(hotelSearchRequest.getCheckInDate() == null
                    || hotelSearchRequest.getCheckOutDate() == null){
                hotelSearchRequest.setCheckInDate(CalendarUtils.getDefaultCheckIn().getTime());
                hotelSearchRequest.setCheckOutDate(CalendarUtils.getDefaultCheckOut().getTime());
            }
            // Both extras are required, otherwise the intent is ignored. The hotels are forwarded
            // as received and are not stored in this fragment, so polling does not merge into
            // them.
            if (intent.hasExtra("KEY_STATIC_HOTELS")
                    && intent.hasExtra("KEY_LANDMARKS")) {
                List<Hotel> hotels = (List<Hotel>) intent.getSerializableExtra("KEY_STATIC_HOTELS");
                List<Landmark> lankmarks = (List<Landmark>) intent.getSerializableExtra("KEY_LANDMARKS");
                if (citySearchCallbacks != null) {
                    citySearchCallbacks.onPartialStaticHotelsReceived(hotels,
                            lankmarks);
                }
            }

        }
    };

}
