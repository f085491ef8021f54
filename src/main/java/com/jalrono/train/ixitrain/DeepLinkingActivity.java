/*
 * Routes an incoming link URI to the matching app screen and then closes itself. onCreate shows a
 * progress bar and waits for attribution. The attribution callback initialises the flight SDK and
 * then calls handleIntent. handleIntent either resolves a custom-scheme "open" link through Branch
 * into its embedded deeplink, or passes the URI straight to handleUri. handleUri tests the path
 * against an ordered chain of exact paths, substrings and regexes, and the first match wins. Some
 * branches start their screen at once, while others first run a network task or loader and pick
 * the screen from its result; most then call showToastAndFinish, which finishes after a one-second
 * delay.
 */
package com.jalrono.train.ixitrain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.core.app.TaskStackBuilder;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.analytics.attribution.AttributionHelper;
import com.jalrono.lib.bus.common.entity.BusSearchRequest;
import com.jalrono.lib.components.activity.GenericWebViewActivity;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.packages.common.entity.City;
import com.jalrono.lib.packages.detail.loaders.CitySearchLoader;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.sdk.flight.ui.FlightSdk;
import com.jalrono.sdk.flight.ui.searchresults.FlightSearchRequest;
import com.jalrono.train.ixitrain.database.TrainStore;
import com.jalrono.train.ixitrain.cabs.CabResultsActivity;
import com.jalrono.train.ixitrain.flights.FlightSearchCallback;
import com.jalrono.train.ixitrain.flights.FlightsSdkActivity;
import com.jalrono.train.ixitrain.holidaypackage.PackageEnquiryActivity;
import com.jalrono.train.ixitrain.holidaypackage.PackageSearchFormActivity;
import com.jalrono.train.ixitrain.hotels.HotelDetailActivity;
import com.jalrono.train.ixitrain.hotels.HotelResultActivity;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.news.TrainNewsDetailActivity;
import com.jalrono.train.ixitrain.services.NetworkClient;
import com.jalrono.train.ixitrain.tasks.TrainSearchTask;
import com.jalrono.train.ixitrain.tasks.TrainTask;
import com.jalrono.train.ixitrain.trainstatus.TrainStatusActivity;
import com.jalrono.train.ixitrain.util.SplashActivityToggler;
import com.jalrono.train.ixitrain.util.TrackingEvents;
import com.jalrono.train.ixitrain.util.TrainUrls;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkingActivity extends FragmentActivity {

    private static final String TAG = DeepLinkingActivity.class.getSimpleName();
    /**
     * Hidden by the train, train-number and hotel-id callbacks once their background work returns,
     * so the spinner stays visible while a lookup is pending.
     */
    ProgressBar progressBar;
    /**
     * Set once per handled URI in handleUri and read later by deferred callbacks such as
     * enquiryLoaderCallbacks and the train and hotel tasks, so they see the value of the most
     * recently handled URI.
     */
    boolean createBackstack;
    /**
     * Filled by the by-train-rail branch before its search task starts and read back in that
     * task's callback to save the search and build station codes.
     */
    private String originName, destinationName;

    /**
     * Callbacks for loader id 1, started by the send-enquiry branch with the destination query
     * value. On a non-empty city list they open the enquiry screen; the backstack flag comes from
     * the activity field, not from the KEY_CREATE_BACKSTACK argument.
     */
    private LoaderManager.LoaderCallbacks<List<City>> enquiryLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<City>>() {

        private String toast;

        @Override
        public Loader<List<City>> onCreateLoader(int id, Bundle args) {
            // Kept in a field because onLoadFinished receives only the loader and its data, not
            // the original arguments bundle.
            toast = args.getString("KEY_TOAST");
            return new CitySearchLoader(DeepLinkingActivity.this, args.getString("KEY_DESTINATION", null));
        }

        @Override
        public void onLoadFinished(Loader<List<City>> loader, List<City> data) {
           // A null or empty city list falls back to the train home and finishes immediately, so
           // any requested toast is not shown.
           if(data ==null || data.isEmpty()){
               openTrainHome();
               finish();
           }
            else if (data.size() > 0) {
                Intent searchIntent = new Intent(DeepLinkingActivity.this, PackageEnquiryActivity.class);
                // Only the first matching city is passed on, so the order the city loader returns
                // decides which city the enquiry form opens with.
                searchIntent.putExtra("KEY_CITY", data.get(0));
                startActivityMaybeBackstack(searchIntent, createBackstack);
                showToastAndFinish(toast);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<City>> loader) {

        }
    };

    /**
     * Callbacks for loader id 2, started for "-lp-" paths. Unlike the enquiry callbacks, they keep
     * their own createBackstack copied from the arguments, and this field shadows the activity
     * field inside the callbacks.
     */
    private LoaderManager.LoaderCallbacks<DeepLinkingActivity.ReverseLookupResponse> reverseLookupCallbacks = new LoaderManager.LoaderCallbacks<DeepLinkingActivity.ReverseLookupResponse>() {

        private boolean createBackstack;
        private String toast;

        @Override
        public Loader<DeepLinkingActivity.ReverseLookupResponse> onCreateLoader(int id, Bundle args) {
            createBackstack = args.getBoolean("KEY_CREATE_BACKSTACK");
            toast = args.getString("KEY_TOAST");
            return new DeepLinkingActivity.ReverseLookupLoader(DeepLinkingActivity.this, args.getString("KEY_PATH"));
        }

        @Override
        public void onLoadFinished(Loader<DeepLinkingActivity.ReverseLookupResponse> loader,
                                   DeepLinkingActivity.ReverseLookupResponse data) {
            // Only type LP with category ACCOMMODATION opens a hotel screen. A null result or null
            // type opens the train home, as does LP with no category. For any other type or
            // category no screen is started here, and the activity just shows the toast and
            // finishes.
            if (data != null && data.getType() != null) {
                switch (data.getType()) {
                    case LP:
                        if (data.getCategory() == null) {
                            openTrainHome();
                        } else {
                            switch (data.getCategory()) {
                                case ACCOMMODATION:
                                    // A coordinates-only result, taken from the response's subType
                                    // flag, searches hotels around the point. If either coordinate
                                    // is missing it falls back to the train home.
                                    if (data.getCoordinatesOnly()) {
                                        if (data.getLatitude() != null && data.getLongitude() != null) {
                                            openHotelsNearLatLng(DeepLinkingActivity.this, data.getPoiName(),
                                                    data.getLatitude(), data.getLongitude(), createBackstack);
                                        } else {
                                            openTrainHome();
                                        }
                                    } else {
                                        // Otherwise the named entity for poiMongoId is fetched off
                                        // the main thread. Its "data" value is a JSON string that
                                        // is parsed again, and its integer "xid" is used as the
                                        // city id for a city hotel search. A missing "data" key or
                                        // any exception ends in the train home instead.
                                        new AsyncTask<DeepLinkingActivity.ReverseLookupResponse, Void, Void>() {

                                            @Override
                                            protected Void doInBackground(DeepLinkingActivity.ReverseLookupResponse... args) {
                                                try {
                                                    DeepLinkingActivity.ReverseLookupResponse response = args[0];
                                                    JSONObject resp = CacheManager.getInstance().fetch(JSONObject.class,
                                                            TrainUrls.getNamedEntityUrl(response.getPoiMongoId(), "xid"));
                                                    if (JsonUtils.hasKey(resp, "data")) {
                                                        String hotelJsonStr = JsonUtils.getStringVal(resp, "data");
                                                        JSONObject hotelJson = new JSONObject(hotelJsonStr);
                                                        int cityId = JsonUtils.getIntegerVal(hotelJson, "xid");
                                                        openHotelSearchByCity(DeepLinkingActivity.this, cityId,
                                                                response.getPoiName(), createBackstack);
                                                        return null;
                                                    }
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                openTrainHome();
                                                return null;
                                            }
                                        }.execute(data);
                                    }
                                    break;
                            }
                        }
                        break;
                }
            } else {
                openTrainHome();
            }
            // Runs right after the switch, even while the background hotel fetch is still in
            // flight; the one-second delay inside showToastAndFinish is what gives that fetch time
            // before the activity finishes.
            showToastAndFinish(toast);
        }

        @Override
        public void onLoaderReset(Loader<DeepLinkingActivity.ReverseLookupResponse> loader) {

        }
    };
    /**
     * Scheme and host of the URI currently being routed, stored by handleUri and used by its
     * root-path checks.
     */
    private String scheme;
    private String host;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout only carries the progress bar shown while lookups run.
        setContentView(R.layout.deeplink_progressbar);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Initialised before any routing so the train-search branch can save its search into the
        // store.
        TrainStore.init(getApplicationContext());

        // All routing is deferred until attribution completes, so nothing happens to the link
        // until onAttributed is called.
        new AttributionHelper(this).requestAttribution(new AttributionHelper.AttributionCallback() {
            @Override public void onAttributed(final JalronoTracker.AttributionTarget target) {
                // The flight SDK must be initialised before handleIntent, because the flight
                // branches call FlightSdk.getInstance().
                FlightSdk.initialize(DeepLinkingActivity.this, "INR", CacheManager.getInstance().getIxiSource());
                FlightSdk.getInstance().setSession(new FlightSearchCallback());
                new SplashActivityToggler(DeepLinkingActivity.this).updateSplashActivityState();
                handleIntent();
            }
        });

        // Reported right away at creation, independent of when attribution finishes.
        JalronoTracker.getInstance().onActivityCreated(this);
    }

    /**
     * Reads the launching intent's data URI. A custom-scheme link with host "open" is a Branch
     * link: its referring parameters' "deeplink" value is parsed as a new URI and routed. Without
     * that key, or on a Branch error, it opens the train home and finishes.
     */
    private void handleIntent() {
        Uri data = getIntent().getData();

        if ("ixigotrains".equals(data.getScheme()) && "open".equals(data.getHost())) {
            Branch branch = Branch.getInstance(getApplicationContext());
            branch.initSession(new Branch.BranchReferralInitListener() {
                @Override public void onInitFinished(JSONObject referringParams, BranchError error) {
                    if (error == null) {
                        Log.i(TAG, "Referring Params: " + referringParams);
                        if (JsonUtils.hasKey(referringParams, "deeplink")) {
                            Uri data = Uri.parse(JsonUtils.getStringVal(referringParams, "deeplink"));
                            handleUri(data);
                        } else {
                            openTrainHome();
                            finish();
                        }
                    } else {
                        openTrainHome();
                        finish();
                    }
                }
            }, data, this);
        } else {
            handleUri(data);
        }

        // Runs immediately with the original launch URI, before any Branch callback, so the
        // conversion is tracked against the wrapper link rather than the resolved deeplink.
        JalronoTracker.getInstance().trackAdWordsConversion(this, data);
    }

    /**
     * Starts the train home only; callers decide whether and when to finish this activity.
     */
    private void openTrainHome() {
        Intent intent = new Intent(this, TrainActivity.class);
        startActivity(intent);

    }

    /**
     * Branch order matters because the first match wins. For example, the exact "/trains" path is
     * tested before substring rules, and "-running-status-" paths are caught before the five-digit
     * train-number suffix rule can claim them.
     */
    private void handleUri(Uri data) {

        String path = data.getPath();
        scheme = data.getScheme();
        host = data.getHost();
        JalronoTracker.getInstance().trackScreenView(this, data);
        Log.i(TAG, "Data: " + data);
        Log.i(TAG, "Host: " + data.getHost());
        Log.i(TAG, "Query: " + data.getQuery());

        JalronoTracker.getInstance().captureUtmParams(data);

        // An explicit createbackstack query value always wins, parsed with Boolean.parseBoolean,
        // so "yes" or "1" give false and only "true" in any case gives true. Without the
        // parameter, the custom scheme defaults to true and http or https default to false.
        createBackstack = false;
        if (data.getQueryParameter("createbackstack") != null) {
            createBackstack = Boolean.parseBoolean(data.getQueryParameter("createbackstack"));
        } else if ("ixigotrains".equalsIgnoreCase(scheme)) {
            createBackstack = true;
        }

        final String toast = data.getQueryParameter("toast");

        // Exact, case-insensitive path matches that also require the site host; see isPathFor.
        if (isPathFor(data, "trains")) {

            openHomeWithToast(toast);

        } else if (isPathFor(data, "trains/invite")) {

            openInviteFriends(toast, createBackstack);

        } else if (path.contains("-running-status-")) {

            // Greedy group 2 leaves group 4 as the text between the last hyphen before
            // "-running-status-" and that marker. For "/city-express-12951-running-status-today",
            // group 4 is "12951" and group 6 is "today". A non-matching path starts nothing and
            // just finishes.
            Pattern p = Pattern.compile("(/)(.*)(-)(.*)(-running-status-)(.*)");

            Matcher m = p.matcher(path);
            if (m.find()) {
                String trainNumber = m.group(4);
                String dateString = m.group(6);
                JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(),
                        "open_train_status_result_new", "train", trainNumber);

                Intent intent = new Intent(this, TrainStatusActivity.class);
                intent.putExtra("KEY_TRAIN_NUM", trainNumber);
                intent.putExtra("KEY_DATE_STRING", dateString);
                startActivityMaybeBackstack(intent, createBackstack);
            }
            showToastAndFinish(toast);

        } else if (isPathFor(data, "trains/pnr") || isPathFor(data, "pnr-status-enquiry")) {

            // PNR status opens the same way for both accepted paths.
            openPnrStatus(createBackstack);
            showToastAndFinish(toast);

        } else if (isPathFor(data, "hotels")) {

            // Target activities named by class string are resolved at runtime, so a wrong name
            // only fails when the intent is started.
            startActivityMaybeBackstack(new Intent().setClassName(getApplicationContext(), "com.jalrono.train.ixitrain.hotels.HotelSearchFormActivity"),
                    createBackstack);
            showToastAndFinish(toast);

        } else if (isPathFor(data, "buses")) {

            startActivityMaybeBackstack(new Intent().setClassName(getApplicationContext(), "com.jalrono.train.ixitrain.bus.BusSearchFormActivity"),
                    createBackstack);
            showToastAndFinish(toast);

        } else if (isPathFor(data, "holiday-tour-packages")) {

            startActivityMaybeBackstack(new Intent(getApplicationContext(), PackageSearchFormActivity.class),
                    createBackstack);
            showToastAndFinish(toast);

        } else if (path.matches(".*-(\\d{5})")) {

            searchTrainByNumber(path.substring(path.length() - 5), createBackstack);
            showToastAndFinish(toast);

        } else if (path.startsWith("/search/result/bus/")) {
            // The path must end in "//1" after three slash-separated groups. For
            // "/search/result/bus/A/B/<ddMMyyyy>//1", the groups give origin A, destination B and
            // the travel date. An unparsable date becomes a null leave date, and a non-matching
            // path starts nothing.
            Pattern p = Pattern.compile("/search/result/bus/(.*)/(.*)/(.*)//1");
            Matcher m = p.matcher(path);

            if (m.find()) {
                String originKey = m.group(1);
                String destinationKey = m.group(2);
                String doj = m.group(3);

                BusSearchRequest busSearchRequest = new BusSearchRequest();
                busSearchRequest.setOrigin(originKey);
                busSearchRequest.setDestination(destinationKey);
                busSearchRequest.setLeaveDate(DateUtils.parseDateOrNull("ddMMyyyy", doj));

                Intent intent = new Intent().setClassName(this, "com.jalrono.train.ixitrain.bus.BusResultActivity");
                intent.putExtra("KEY_SEARCH_REQUEST", busSearchRequest);
                startActivityMaybeBackstack(intent, createBackstack);
            }
            showToastAndFinish(toast);

        } else if (path.startsWith("/by-train-rail/")) {

            // For "/by-train-rail/new-delhi-to-agra-by-train", the groups are "new-delhi" and
            // "agra". Hyphens become spaces and title case gives "New Delhi". Appending " - All
            // stations" makes the name form that cleanStationName turns into "New Delhi-All" for
            // the search.
            Pattern p = Pattern.compile("/by-train-rail/(.*)-to-(.*)-by-train");

            Matcher m = p.matcher(path);
            if (m.find()) {
                String originCity = StringUtils.toTitleCase(m.group(1).replaceAll("-", " "));
                String destinationCity = StringUtils.toTitleCase(m.group(2).replaceAll("-", " "));

                final String fromCity = originCity + " - All stations";
                final String toCity = destinationCity + " - All stations";
                originName = fromCity;
                destinationName = toCity;

                new TrainSearchTask(DeepLinkingActivity.this, cleanStationName(fromCity), cleanStationName(toCity),
                        null) {

                    @Override protected void onPostExecute(List<Train> response) {
                       onTrainsLoaded(response);
                    }

                    protected void onTrainsLoaded(List<Train> response) {

                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);

                        // A non-empty result saves the search and opens the train list with
                        // station codes. A null or empty result opens the train home without a
                        // backstack. Either way the activity then finishes after the delay.
                        if (response != null && response.size() > 0) {

                            TrainStore.saveSearch(originName, destinationName, null);
                            TrackingEvents
                                    .trackTrainSearch(DeepLinkingActivity.this, toStationCode(originName),
                                            toStationCode(destinationName), cleanStationName(originName),
                                            cleanStationName(destinationName), null);
                            Intent secondAct = new Intent().setClassName(DeepLinkingActivity.this, "com.jalrono.train.ixitrain.TrainListActivity");
                            // The list is put as a Serializable extra, so the returned List must
                            // actually be an ArrayList for this cast to succeed.
                            secondAct.putExtra("trains", (ArrayList) response);
                            secondAct.putExtra("orgTxt", toStationCode(originName));
                            secondAct.putExtra("dstTxt", toStationCode(destinationName));
                            startActivityMaybeBackstack(secondAct, createBackstack);
                        } else {
                            Intent secondAct = new Intent(DeepLinkingActivity.this, TrainActivity.class);
                            startActivity(secondAct);
                        }
                        showToastAndFinish(toast);
                    }

                }.execute();

            } else {
                showToastAndFinish(toast);
            }

        } else if (path.contains("-hid-")) {

            // An inline subclass replaces the base openHotelDetail so the chosen screen honours
            // createBackstack and the activity finishes afterwards. The base version does neither.
            new HotelMidLookupTask() {
                @Override
                protected void onPostExecute(String hid) {
                    openHotelDetail(hid);
                }

                @Override
                protected void openHotelDetail(final String hid) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);

                            // A null id from the lookup (missing key or any failure) sends the
                            // user to the hotel search form instead of a detail page.
                            if (hid != null) {
                                Intent intent = new Intent(getApplicationContext(), HotelDetailActivity.class);
                                intent.setAction("ACTION_LOAD_FROM_MID");
                                intent.putExtra("KEY_MID", hid);
                                startActivityMaybeBackstack(intent, createBackstack);

                            } else {
                                Intent intent = new Intent().setClassName(getApplicationContext(), "com.jalrono.train.ixitrain.hotels.HotelSearchFormActivity");
                                startActivityMaybeBackstack(intent, createBackstack);
                            }

                        }
                    });
                    // Called on the main thread from onPostExecute, scheduling the delayed finish
                    // after the target screen has been posted.
                    showToastAndFinish(toast);
                }
            }.execute(path);
        } else if (path.contains("-lp-")) {
            Bundle args = new Bundle();
            args.putString("KEY_PATH", path);
            args.putBoolean("KEY_CREATE_BACKSTACK", createBackstack);
            args.putString("KEY_TOAST", toast);

            // restartLoader drops any earlier loader with id 2 so a new path is looked up.
            // forceLoad is needed because the loader does not start loading on its own when
            // started.
            getSupportLoaderManager().restartLoader(2, args, reverseLookupCallbacks).forceLoad();

        } else if (path.contains("train-stories")) {

            // The slug is everything after the last hyphen, so "/train-stories-some-title-42"
            // gives "42". Story screens always get a backstack, regardless of the parsed flag.
            String slug = path.substring(path.lastIndexOf("-") + 1, path.length());
            openTrainStory(slug, true, toast);

        } else if (path.contains("/trains/seat-availability")) {

            startActivityMaybeBackstack(new Intent().setClassName(this, "com.jalrono.train.ixitrain.seatavailability.SeatAvailabilitySearchFormActivity"), createBackstack);
            // Finishes at once with no toast, unlike most branches.
            finish();

        } else if (isPathFor(data, "send-enquiry")) {
            Bundle args = new Bundle();
            String destination = data.getQueryParameter("destination");
            // Without a destination no city lookup is needed, so the enquiry form opens empty and
            // the activity finishes immediately.
            if (StringUtils.isNotEmpty(destination)) {
                args.putBoolean("KEY_CREATE_BACKSTACK", createBackstack);
                args.putString("KEY_DESTINATION", destination);
                args.putString("KEY_TOAST", toast);
                getSupportLoaderManager().restartLoader(1, args, enquiryLoaderCallbacks).forceLoad();
            } else {
                startActivityMaybeBackstack(new Intent(this, PackageEnquiryActivity.class), createBackstack);
                finish();
            }
        } else if (("http".equals(scheme) || "ixigotrains".equals(scheme)
                || "https".equals(scheme))
                && "www.trainapp.example".equals(host) && StringUtils.isEmpty(path)) {
            // site root without a path
            openTrainHome();
            showToastAndFinish(toast);

        } else if ("ixigotrains".equals(scheme) && StringUtils.isEmpty(host) && StringUtils.isEmpty(path)) {
            // custom scheme without host and path
            openTrainHome();
            showToastAndFinish(toast);

        } else if (isPathFor(data, "cabs/widget")) {
            // providerId is passed through as is and may be null when the query lacks it.
            Intent intent = new Intent(getApplicationContext(), CabResultsActivity.class);
            intent.putExtra("KEY_PROVIDER_ID", data.getQueryParameter("providerId"));
            startActivityMaybeBackstack(intent, createBackstack);
            showToastAndFinish(toast);
        } else if (path.contains("/search/result/flight/")) {
            // The request may be null when the path does not split into the expected twelve
            // segments or a date fails to parse; it is handed to the SDK unchanged.
            FlightSearchRequest flightSearchRequest = buildFlightSearchRequest(data);
            FlightSdk.getInstance().startSearch(this, FlightsSdkActivity.class, flightSearchRequest);
            finish();
        } else if (path.contains("/flights")) {
            // Any remaining path containing "/flights" opens a fresh, empty flight search.
            FlightSdk.getInstance().startNewSearch(this, FlightsSdkActivity.class);
            finish();
        } else if (isSiteUri(data)) {
            // Any other page on the site host, under any of the three schemes, opens in the in-app
            // web view.
            openWebView(createBackstack, data.toString());
            showToastAndFinish(toast);
        } else {
            // Unknown hosts or paths fall back to the train home.
            openHomeWithToast(toast);
        }

    }

    /**
     * True for http, https or the custom scheme, combined with the site host; the path is not
     * checked.
     */
    private boolean isSiteUri(Uri data) {
        return ("http".equals(data.getScheme()) ||
                "ixigotrains".equals(data.getScheme()) ||
                "https".equals(data.getScheme())) &&
                "www.trainapp.example".equals(data.getHost());
    }

    /**
     * Prefixes "/" and compares the whole path ignoring case. "/Trains" therefore matches
     * "trains", but "/trains/" with a trailing slash and "/trains/x" do not.
     */
    private boolean isPathFor(Uri data, String pathSuffix) {
        return ("http".equals(data.getScheme()) ||
                "ixigotrains".equals(data.getScheme()) ||
                "https".equals(data.getScheme())) &&
                "www.trainapp.example".equals(data.getHost()) &&
                ("/" + pathSuffix).equalsIgnoreCase(data.getPath());

    }

    /**
     * Always opens home without a backstack, then finishes after the toast delay.
     */
    private void openHomeWithToast(String toast) {
        Intent secondAct = new Intent(this, TrainActivity.class);
        startActivity(secondAct);
        showToastAndFinish(toast);
    }

    /**
     * Passes the slug as the post id; the caller decides the backstack flag.
     */
    private void openTrainStory(String slug, boolean createBackstack, String toast) {
        Intent searchIntent = new Intent(this, TrainNewsDetailActivity.class);
        searchIntent.putExtra("KEY_POST_ID", slug);
        startActivityMaybeBackstack(searchIntent, createBackstack);
        showToastAndFinish(toast);
    }

    private void openInviteFriends(String toast, boolean createBackstack) {
        Intent inviteFriendsIntent = new Intent(this, InviteFriendsActivity.class);
        startActivityMaybeBackstack(inviteFriendsIntent, createBackstack);
        showToastAndFinish(toast);
    }



    /**
     * Turns display names into search keys. "Alpha Jn (ALP)" gives "ALP", "Alpha - All stations"
     * gives "Alpha-All", and anything else is returned trimmed.
     */
    private String cleanStationName(String name) {
        name = name.trim();
        try {
            if (name.contains("(") && name.contains(")")) {
                name = name.substring(name.indexOf("(") + 1, name.indexOf(")"));
            } else if (name.contains("- All stations")) {
                String onlyStationName = name.substring(0, name.indexOf(" - All stations"));
                name = onlyStationName + "-All";
            }
        } catch (StringIndexOutOfBoundsException e) {
            System.out.println(e);
        }
        return name;
    }

    /**
     * Fetches one train by number and opens its options screen. It does not finish the activity
     * itself; the caller schedules that.
     */
    private void searchTrainByNumber(final String trainNum, final boolean createBackstack) {

        // Without a connection it returns at once and starts no task.
        if (!com.jalrono.train.ixitrain.util.AppUtils.isNetworkConnected(this, true))
            return;

        TrainTask trainTask = new TrainTask(DeepLinkingActivity.this, trainNum) {

            @Override
            protected void onPostExecute(Object train) {
               onTrainLoaded((Train) train);
            }

            protected void onTrainLoaded(Train train) {

                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);

                // A null result opens the train home without a backstack.
                if (train != null) {
                    TrainStore.getTrain(train);
                    openTrainOptions(train, createBackstack);
                } else {
                    Intent secondAct = new Intent(DeepLinkingActivity.this, TrainActivity.class);
                    startActivity(secondAct);
                }
            }
        };

        // Tracking failures are swallowed so the train task still runs.
        try {
            JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(),
                    "google_train_number_name_searach", "train", trainNum);
        } catch (Exception e) {
        }

        trainTask.execute();

    }

    public void openTrainOptions(final Train train, boolean createBackstack) {
        Intent secondAct = new Intent().setClassName(this, "com.jalrono.train.ixitrain.TrainOptionsActivity");
        secondAct.putExtra("train", train);
        startActivityMaybeBackstack(secondAct, createBackstack);
    }

    public void openPnrStatus(boolean createBackstack) {
        JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(),
                "google_train_pnr_status");
        Intent secondAct = new Intent().setClassName(getApplicationContext(), "com.jalrono.train.mypnr.PNRMainActivity");
        startActivityMaybeBackstack(secondAct, createBackstack);
    }

    /**
     * With no flag, or false, the intent is started plainly. Only a true first element takes the
     * task stack path.
     */
    public void startActivityMaybeBackstack(Intent intent, boolean... createBackstack) {
        if (createBackstack.length > 0 && createBackstack[0]) {
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
            // Builds the parent chain declared for the target in the manifest, then starts the
            // whole stack so Back leads to those parents instead of leaving the app.
            taskStackBuilder.addNextIntentWithParentStack(intent).startActivities();
        } else {
            super.startActivity(intent);
        }
    }

    private String toStationCode(String name) {
        name = name.trim();
        String stationCode = "";
        try {
            if (name.contains("(")) {
                stationCode = name.substring(0, name.indexOf("("));
            } else if (name.contains("- All stations")) {
                stationCode = name.substring(0, name.indexOf(" - All stations"));
            } else {
                stationCode = name.toUpperCase(Locale.ENGLISH);
            }
        } catch (StringIndexOutOfBoundsException e) {
        }
        return stationCode;
    }

    /**
     * Shows a {@link SuperToast} and then calls finish() on the DeepLinkingActivity
     */
    final void showToastAndFinish(final String mToast) {
        // new Handler() binds to the calling thread's looper, so this must be called from a thread
        // that has one. The toast is shown for 7000 ms and the finish happens 1000 ms after the
        // call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (StringUtils.isNotEmpty(mToast)) {
                    SuperToast superToast = SuperToast.create(getApplicationContext(), mToast,
                            7000, Style.getStyle(2, SuperToast.Animations.FLYIN));
                    superToast.show();
                }
                finish();
            }
        }, 1000);
    }

    /**
     * Static so the background hotel-lookup task can call it with the activity passed in. The
     * integer city id is converted to a string for the biased city search request.
     */
    private static void openHotelSearchByCity(Activity activity, int cityId, String cityName, boolean... createBackstack) {
        Intent intent = new Intent(activity, HotelResultActivity.class);
        intent.setAction("ACTION_SEARCH_HOTELS");
        intent.putExtra("KEY_HOTEL_SEARCH_REQUEST", HotelSearchRequest.buildBiasedCitySearchRequest(String.valueOf(cityId), cityName));
        intent.putExtra("KEY_TITLE", cityName);
        startActivityWithBackstack(activity, intent, createBackstack);
    }

    /**
     * Static counterpart of startActivityMaybeBackstack for static helpers. With no flag or false
     * it starts the intent plainly; only a true first element builds the parent stack.
     */
    private static void startActivityWithBackstack(Activity activity, Intent intent, boolean... createBackstack) {
        if (createBackstack.length > 0 && createBackstack[0]) {
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(activity);
            taskStackBuilder.addNextIntentWithParentStack(intent).startActivities();
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Searches hotels around a point and titles the result screen with the given name.
     */
    public static void openHotelsNearLatLng(Activity activity, String title, double latitude, double longitude,
            boolean... createBackstack) {
        Intent intent = new Intent(activity, HotelResultActivity.class);
        intent.setAction("ACTION_SEARCH_HOTELS");
        intent.putExtra("KEY_HOTEL_SEARCH_REQUEST", HotelSearchRequest.buildLatLngSearchRequest(latitude, longitude));
        intent.putExtra("KEY_TITLE", title);
        startActivityWithBackstack(activity, intent, createBackstack);
    }

    private void openWebView(final boolean createBackstack, String url) {
        Intent intent = new Intent(getApplicationContext(), GenericWebViewActivity.class);
        url = url.replaceAll("ixigotrains://", "https://");
        intent.putExtra("KEY_URL", url);
        startActivityMaybeBackstack(intent, createBackstack);
    }

    /**
     * Expects
     * "/search/result/flight/ORG/DST/<depart>/<return>/<adults>/<children>/<infants>/<class>". The
     * leading slash yields an empty first part, so this splits into exactly 12 parts with origin
     * at index 4. Any other count returns null.
     */
    private FlightSearchRequest buildFlightSearchRequest(Uri data) {
        FlightSearchRequest flightSearchRequest = null;
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
        String[] parts = data.getPath().split("/");
        if (parts.length == 12) {
            String originKey = parts[4];
            String destinationKey = parts[5];
            Date dd = null;
            Date rd = null;
            try {
                // An empty date segment gives a null date, so a one-way search can leave the
                // return segment empty. A present but unparsable date returns null for the whole
                // request.
                dd = StringUtils.isNotEmpty(parts[6]) ? sdf.parse(parts[6]) : null;
            } catch (ParseException e) {
                e.printStackTrace();
                return flightSearchRequest;
            }
            try {
                rd = StringUtils.isNotEmpty(parts[7]) ? sdf.parse(parts[7]) : null;
            } catch (ParseException e) {
                e.printStackTrace();
                return flightSearchRequest;
            }
            // Counts go through Integer.valueOf without a catch here, so a non-numeric count
            // throws a NumberFormatException out of this method.
            int adults = Integer.valueOf(parts[8]);
            int children = Integer.valueOf(parts[9]);
            int infants = Integer.valueOf(parts[10]);
            com.jalrono.sdk.flight.base.entity.FlightSearchRequest.TravelClass travelClass =
                    com.jalrono.sdk.flight.base.entity.FlightSearchRequest.TravelClass.parse(parts[11]);

            flightSearchRequest = new FlightSearchRequest.Builder().departAirport(originKey)
                    .arriveAirport(destinationKey).departDate(dd).returnDate(rd).adultCount(adults).childCount(children)
                    .infantCount(infants).travelClass(travelClass).build();
        }

        return flightSearchRequest;
    }

    /**
     * Resolves a link path to place data through the reverse-lookup URL. It returns null when the
     * response has no known type or when any exception occurs.
     */
    private static final class ReverseLookupLoader extends AsyncTaskLoader<DeepLinkingActivity.ReverseLookupResponse> {

        private String path;

        public ReverseLookupLoader(Context ctx, String path) {
            super(ctx);
            this.path = path;
        }

        @Override
        public DeepLinkingActivity.ReverseLookupResponse loadInBackground() {
            String url = TrainUrls.getReverseLookupUrl(getContext(), path);
            Log.d(TAG, url);
            try {
                JSONObject resp = CacheManager.getInstance().fetch(JSONObject.class, url);
                // A response without a "type" key, or with a type not listed in Type, produces
                // null, which the callbacks treat as "open home".
                if (JsonUtils.hasKey(resp, "type")) {
                    DeepLinkingActivity.ReverseLookupResponse.Type requestedType = DeepLinkingActivity.ReverseLookupResponse.Type
                            .fromApiName(JsonUtils.getStringVal(resp, "type"));
                    if (requestedType != null) {
                        DeepLinkingActivity.ReverseLookupResponse response = new DeepLinkingActivity.ReverseLookupResponse();
                        response.setType(requestedType);
                        response.setPoiMongoId(JsonUtils.getStringVal(resp, "poiMongoId"));
                        response.setPoiName(JsonUtils.getStringVal(resp, "poiName"));
                        response.setLatitude(JsonUtils.getDoubleVal(resp, "latitude"));
                        response.setLongitude(JsonUtils.getDoubleVal(resp, "longitude"));
                        response.setCategory(DeepLinkingActivity.Category.fromApiName(JsonUtils.getStringVal(resp, "rootCategory")));
                        JSONArray categories = JsonUtils.getJsonArray(resp, "categories");
                        // The first listed category names the result, with "Hotel" renamed to
                        // "Accommodation". With an empty list the root category's API name is used
                        // instead.
                        if (categories.length() > 0) {
                            try {
                                String categoryName = categories.getString(0);
                                if ("Hotel".equalsIgnoreCase(categoryName)) {
                                    categoryName = "Accommodation";
                                }
                                response.setCategoryName(categoryName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            response.setCategoryName(response.getCategory().getApiName());
                        }

                        // The boolean value of "subType" marks a result that carries only
                        // coordinates, which selects the nearby-hotels search in the callbacks.
                        response.setCoordinatesOnly(JsonUtils.getBooleanVal(resp, "subType"));

                        return response;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.setString("DEEPLINK_PATH", path);
                Crashlytics.logException(e);
            }
            return null;
        }

    }

    /**
     * Plain holder for one reverse-lookup result. Latitude, longitude and coordinatesOnly are
     * boxed, so each can be null.
     */
    private static final class ReverseLookupResponse {

        private DeepLinkingActivity.ReverseLookupResponse.Type type;
        private String poiMongoId;
        private String poiName;
        private String categoryName;
        private Double latitude;
        private Double longitude;
        private DeepLinkingActivity.Category category;
        private Boolean coordinatesOnly;

        public DeepLinkingActivity.ReverseLookupResponse.Type getType() {
            return type;
        }

        public void setType(DeepLinkingActivity.ReverseLookupResponse.Type type) {
            this.type = type;
        }

        public String getPoiMongoId() {
            return poiMongoId;
        }

        public void setPoiMongoId(String poiMongoId) {
            this.poiMongoId = poiMongoId;
        }

        public String getPoiName() {
            return poiName;
        }

        public void setPoiName(String poiName) {
            this.poiName = poiName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public Double getLatitude() {
            return latitude;
        }

        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        public void setLongitude(Double longitude) {
            this.longitude = longitude;
        }

        public DeepLinkingActivity.Category getCategory() {
            return category;
        }

        public void setCategory(DeepLinkingActivity.Category category) {
            this.category = category;
        }

        public Boolean getCoordinatesOnly() {
            return coordinatesOnly;
        }

        public void setCoordinatesOnly(Boolean coordinatesOnly) {
            this.coordinatesOnly = coordinatesOnly;
        }

        public enum Type {
            CO("co"), ST("st"), _1D("1d"), NE("ne"), LP("lp"), LF("lf"), FQ("fq");

            private String apiName;

            private Type(String apiName) {
                this.apiName = apiName;
            }

            public String getApiName() {
                return apiName;
            }

            /**
             * Case-insensitive match on the API code; an unknown or null code returns null.
             */
            public static DeepLinkingActivity.ReverseLookupResponse.Type fromApiName(String apiName) {
                for (DeepLinkingActivity.ReverseLookupResponse.Type type : values()) {
                    if (type.getApiName().equalsIgnoreCase(apiName)) return type;
                }
                return null;
            }

        }

    }

    /**
     * Place categories keyed by their API display names. Only ACCOMMODATION is acted on by the
     * routing code.
     */
    public enum Category {

        DESTINATION("Destination", true), ACCOMMODATION("Accommodation", true), THINGS_TO_DO("Things To Do", true)

        , PLACES_TO_VISIT("Places To Visit", true), LOCAL_INFO("Local Info", true), FOOD("Food", true),

        BREWERY("Brewery"), PUB("Pub"), RESTAURANT("Restaurant"), CAFE_BAKERY("Cafe / Bakery"), FAST_FOOD_JOINT("Fast Food Joint"),

        SHOPPING("Shopping"), PETROL_PUMP("Petrol Pump"), ATM("ATM"), CITY("City"), STATE("State / Province"), COUNTRY("Country"),

        WEEKEND_GETAWAYS("Weekend Getaways");

        private String apiName;
        private boolean root;

        private Category(String apiName) {
            this(apiName, false);
        }

        private Category(String apiName, boolean root) {
            this.apiName = apiName;
            this.root = root;
        }

        public String getApiName() {
            return apiName;
        }

        /**
         * "Hotel" is rewritten to "Accommodation" before comparing, so both map to ACCOMMODATION.
         * Matching ignores case, and unknown or null names return null.
         */
        public static DeepLinkingActivity.Category fromApiName(String apiName) {
            for (DeepLinkingActivity.Category category : values()) {
                if ("Hotel".equalsIgnoreCase(apiName)) {
                    apiName = "Accommodation";
                }
                if (category.getApiName().equalsIgnoreCase(apiName)) return category;
            }
            return null;
        }

    }

    /**
     * Looks up the hotel id for a hotel page path and opens its detail screen.
     */
    class HotelMidLookupTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                String path = params[0];
                String response = NetworkClient.getInstance().get(TrainUrls.getHotelMidLookupUrl(path));
                JSONObject json = new JSONObject(response);
                if (JsonUtils.hasKey(json, "id")) {
                    return json.getString("id");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String hid) {
            openHotelDetail(hid);
        }

        /**
         * Base behaviour starts the detail or search-form screen without a backstack and does not
         * finish the activity; handleUri's subclass overrides this. It is already called on the
         * main thread, so runOnUiThread runs the block at once.
         */
        protected void openHotelDetail(final String hid) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);

                    if (hid != null) {
                        Intent intent = new Intent(getApplicationContext(), HotelDetailActivity.class);
                        intent.setAction("ACTION_LOAD_FROM_MID");
                        intent.putExtra("KEY_MID", hid);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent().setClassName(getApplicationContext(), "com.jalrono.train.ixitrain.hotels.HotelSearchFormActivity");
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
