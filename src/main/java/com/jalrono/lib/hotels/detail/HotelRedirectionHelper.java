/*
 * Fetches booking-redirection parameters for a chosen hotel, provider and room price in the
 * background, then opens the booking page either in Chrome or in an in-app web view.
 * requestRedirectionParams checks the network, packs its four inputs into a Bundle and restarts
 * loader 102 on the activity's support LoaderManager. RedirectionParamsLoader builds a URL with
 * UrlBuilder, issues a GET through HttpClient and parses the response into RedirectionParams.
 * onLoadFinished hides the progress indicator, then either shows a retry toast, asks the user to
 * accept a fare change, or passes the result straight to Callbacks. launchAppRedirection and
 * launchWebRedirection take such a result, start the matching activity and record a redirect
 * event.
 */
package com.jalrono.lib.hotels.detail;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.appcompat.app.AlertDialog;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.jalrono.lib.components.helper.ProgressHelper;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.HotelEventsTracker;
import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.Provider;
import com.jalrono.lib.hotels.common.entity.RedirectionParams;
import com.jalrono.lib.hotels.common.entity.RoomPrice;
import com.jalrono.lib.hotels.detail.activity.HotelWebViewActivity;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.http.HttpClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  This class acts as a helper to launch the web/app redirection for a hotel
 */
public class HotelRedirectionHelper {

    public static final String TAG = HotelRedirectionHelper.class.getSimpleName();


    /**
     * These keys name entries in the loader's argument Bundle only; the intent extras in
     * launchWebRedirection use their own literal keys, and there the provider sits under
     * "KEY_PROVIDER".
     */
    private static final String KEY_HOTEL_SEARCH_REQUEST = "KEY_HOTEL_SEARCH_REQUEST";
    private static final String KEY_HOTEL = "KEY_HOTEL";
    private static final String KEY_HOTEL_PROVIDER = "KEY_HOTEL_PROVIDER";
    private static final String KEY_ROOM_PRICE = "KEY_ROOM_PRICE";


    /**
     * Returns at once and delivers its result later on the main thread; with no network only the
     * error is shown and callbacks is never called. A null callbacks is allowed, but then a result
     * without a price change is dropped.
     */
    public static void requestRedirectionParams(final FragmentActivity fragmentActivity, final HotelSearchRequest hotelSearchRequest, final Hotel hotel, final Provider provider, final RoomPrice roomPrice, final Callbacks callbacks) {

        if (!NetworkUtils.isNetworkAvailable(fragmentActivity)) {
            FeedbackUtils.showNoNetworkError(fragmentActivity);

        } else {
            LoaderManager.LoaderCallbacks<RedirectionParams> callback = new LoaderManager.LoaderCallbacks<RedirectionParams>() {
                @Override
                public Loader<RedirectionParams> onCreateLoader(int id, Bundle args) {
                    // Progress appears only when a new loader is created and is hidden in
                    // onLoadFinished. restartLoader replaces any loader with id 102, so this
                    // method is called and the new args are read for every request.
                    ProgressHelper.showProgress(fragmentActivity);
                    return new RedirectionParamsLoader(fragmentActivity, (HotelSearchRequest) args.getSerializable(KEY_HOTEL_SEARCH_REQUEST), (Hotel) args.getSerializable(KEY_HOTEL), (Provider) args.getSerializable(KEY_HOTEL_PROVIDER), (RoomPrice) args.getSerializable(KEY_ROOM_PRICE));
                }


                @Override
                public void onLoadFinished(Loader<RedirectionParams> loader,
                                           RedirectionParams redirectionParams) {
                    ProgressHelper.hideProgress(fragmentActivity);
                    // Null comes from loadInBackground when the GET returned nothing or any step
                    // threw; a body whose JSON is malformed still yields a partly filled object,
                    // so it does not reach this toast.
                    if (redirectionParams == null) {
                        Toast.makeText(fragmentActivity, fragmentActivity.getString(R.string.hot_please_try_again), Toast.LENGTH_SHORT).show();
                    } else {
                        // show price change dialog or continue the flow based on flag
                        if (redirectionParams.getPriceChange()) {
                            // In this branch callbacks runs only if the user taps Continue in the
                            // dialog.
                            showPriceChangeAlertDialog(fragmentActivity, hotelSearchRequest, hotel, provider, roomPrice, redirectionParams, callbacks);
                        } else {
                            if (callbacks != null) {
                                callbacks.onRedirectionParamsReceived(hotelSearchRequest, hotel, provider, roomPrice, redirectionParams);
                            }
                        }
                    }
                }

                // Nothing is cached from the loader, so there is nothing to release here.
                @Override
                public void onLoaderReset(Loader<RedirectionParams> loader) {

                }
            };

            // The casts in onCreateLoader depend on these exact keys; a renamed key would give a
            // null argument to the loader.
            Bundle args = new Bundle();
            args.putSerializable(KEY_HOTEL_SEARCH_REQUEST, hotelSearchRequest);
            args.putSerializable(KEY_HOTEL, hotel);
            args.putSerializable(KEY_HOTEL_PROVIDER, provider);
            args.putSerializable(KEY_ROOM_PRICE, roomPrice);

            LoaderManager loaderManager = fragmentActivity
                    .getSupportLoaderManager();
            // restartLoader drops any earlier loader 102 together with its pending result, so only
            // the latest request reaches onLoadFinished. forceLoad is required because
            // RedirectionParamsLoader does not override onStartLoading, so an AsyncTaskLoader
            // created this way would never start fetching on its own.
            loaderManager.restartLoader(102, args, callback).forceLoad();

        }
    }


    /**
     * The dialog has only a positive button; this method is reached only when the server flagged a
     * price change.
     */
    private static void showPriceChangeAlertDialog(FragmentActivity fragmentActivity, final HotelSearchRequest hotelSearchRequest, final Hotel hotel, final Provider provider, final RoomPrice roomPrice, final RedirectionParams redirectionParams, final Callbacks callback) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(fragmentActivity);

        alertDialog.setMessage("Fares have changed. Do you want to continue with your booking ?");

        // Back or a tap outside closes the dialog without calling the callback, so the received
        // params are discarded and the flow ends.
        alertDialog.setCancelable(true);

        alertDialog.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onRedirectionParamsReceived(hotelSearchRequest, hotel, provider, roomPrice, redirectionParams);
                }
            }
        });


        alertDialog.create().show();
    }


    /**
     * Launches an in-house webview of the booking site
     */
    public static void launchWebRedirection(FragmentActivity fragmentActivity, final HotelSearchRequest hotelSearchRequest, final Hotel hotel, Provider provider, RoomPrice roomPrice, RedirectionParams redirectionParams) {

        // check network availability
        if (!NetworkUtils.isNetworkAvailable(fragmentActivity)) {
            FeedbackUtils.showNoNetworkError(fragmentActivity);

        } else {
            // All five objects travel as Serializable extras, so each must be Serializable for the
            // intent to start.
            Intent intent = new Intent(fragmentActivity, HotelWebViewActivity.class);
            intent.putExtra("KEY_HOTEL_SEARCH_REQUEST", hotelSearchRequest);
            intent.putExtra("KEY_HOTEL", hotel);
            intent.putExtra("KEY_PROVIDER", provider);
            intent.putExtra("KEY_ROOM_PRICE", roomPrice);
            intent.putExtra("KEY_REDIRECTION_PARAMS", redirectionParams);

            fragmentActivity.startActivity(intent);

            // tracking event hotel redirect
            HotelEventsTracker.trackHotelRedirect(fragmentActivity, hotelSearchRequest, hotel, provider);
        }
    }

    /**
     * Opens the redirection url in Chrome. If Chrome is not available then launches an in-house webview of the redirection url
     */
    public static void launchAppRedirection(FragmentActivity fragmentActivity, final HotelSearchRequest hotelSearchRequest, final Hotel hotel, final Provider provider, final RoomPrice roomPrice, final RedirectionParams redirectionParams) {

        // check network availability
        if (!NetworkUtils.isNetworkAvailable(fragmentActivity)) {
            FeedbackUtils.showNoNetworkError(fragmentActivity);

        } else {

            // setPackage limits the intent to Chrome; if Chrome is missing or disabled
            // startActivity throws ActivityNotFoundException and the flow falls back to the in-app
            // web view. Only that exception is caught here.
            try {
                String requestURL = redirectionParams.getCompleteUrl();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(requestURL));
                i.setPackage("com.android.chrome");
                fragmentActivity.startActivity(i);
            } catch (ActivityNotFoundException e) {
                Crashlytics.logException(e);
                launchWebRedirection(fragmentActivity, hotelSearchRequest, hotel, provider, roomPrice, redirectionParams);
                // launchWebRedirection records its own redirect event, so returning here keeps the
                // event from being recorded twice.
                return;
            }

            // tracking event hotel redirect
            HotelEventsTracker.trackHotelRedirect(fragmentActivity, hotelSearchRequest, hotel, provider);
        }
    }


    /**
     * Loads the redirection url params for a hotel
     */
    static class RedirectionParamsLoader extends AsyncTaskLoader<RedirectionParams> {

        public final String TAG = RedirectionParamsLoader.class.getSimpleName();

        /**
         * A loader's inputs are fixed at construction; each request gets a new loader through
         * restartLoader rather than updating these fields.
         */
        private Provider provider;
        private HotelSearchRequest hotelSearchRequest;
        private Hotel hotel;
        private RoomPrice roomPrice;

        RedirectionParamsLoader(Context context, HotelSearchRequest hotelSearchRequest, Hotel hotel, Provider provider, RoomPrice roomPrice) {
            super(context);
            this.provider = provider;
            this.hotelSearchRequest = hotelSearchRequest;
            this.hotel = hotel;
            this.roomPrice = roomPrice;
        }

        /**
         * Runs on a worker thread. Any exception, whether from building the URL, the network or
         * parsing, is printed and turned into null, as is an empty response; onLoadFinished shows
         * the retry toast for null.
         */
        @Override
        public RedirectionParams loadInBackground() {
            try {
                String redirectionUrl = UrlBuilder.getRedirectionParamsUrl(hotelSearchRequest, hotel, provider, roomPrice);
                HttpClient apiClient = HttpClient.getInstance();
                JSONObject response = apiClient.get(JSONObject.class, redirectionUrl);
                if (response != null)
                    return parseResponse(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Each optional key is copied only when present, so absent keys leave RedirectionParams
         * defaults. "requestParameters" is required: if it is missing, getJSONObject throws, the
         * exception is caught, and the object is returned with the fields set before it but no
         * request parameters.
         */
        private RedirectionParams parseResponse(JSONObject response) {
            RedirectionParams redirectionParams = new RedirectionParams();
            try {
                // The value under "data" is parsed a second time as JSON text, so the payload
                // arrives as a string rather than a nested object.
                String data = JsonUtils.getString(response, "data");
                JSONObject jsonObject = new JSONObject(data);

                if (JsonUtils.hasKey(jsonObject, "providerId"))
                    redirectionParams.setProviderId(JsonUtils.getInt(jsonObject, "providerId"));

                if (JsonUtils.hasKey(jsonObject, "httpMethodType"))
                    redirectionParams.setHttpMethodType(JsonUtils.getString(jsonObject, "httpMethodType"));

                if (JsonUtils.hasKey(jsonObject, "baseUrl"))
                    redirectionParams.setBaseUrl(JsonUtils.getString(jsonObject, "baseUrl"));

                if (JsonUtils.hasKey(jsonObject, "completeUrl"))
                    redirectionParams.setCompleteUrl(JsonUtils.getString(jsonObject, "completeUrl"));

                if (JsonUtils.hasKey(jsonObject, "priceChange"))
                    redirectionParams.setPriceChange(JsonUtils.getBoolean(jsonObject, "priceChange"));


                // fetch request params
                final JSONObject requestParams = jsonObject.getJSONObject("requestParameters");
                Iterator<String> paramIterator = requestParams.keys();
                // The map is created lazily, so an empty requestParameters object such as {}
                // leaves it null and setRequestParameters receives null rather than an empty map.
                Map<String, String> paramMap = null;
                while (paramIterator.hasNext()) {
                    String key = paramIterator.next();
                    if (paramMap == null) {
                        paramMap = new HashMap<>();
                    }
                    // The cast requires every value to be a JSON string; a number such as 2 throws
                    // ClassCastException, which is not caught here and ends in loadInBackground's
                    // catch, producing a null result.
                    paramMap.put(key, (String) requestParams.get(key));
                }

                redirectionParams.setRequestParameters(paramMap);


            } catch (JSONException e) {
                e.printStackTrace();
            }
            return redirectionParams;
        }
    }


    /**
     * Receives the original inputs along with the fetched params, so the receiver can pass all of
     * them straight to launchAppRedirection or launchWebRedirection.
     */
    public interface Callbacks {
        void onRedirectionParamsReceived(HotelSearchRequest hotelSearchRequest, Hotel hotel, Provider provider, RoomPrice roomPrice, RedirectionParams redirectionParams);
    }
}
