/*
 * Shows one flight booking's details and runs its cancellation flow. The screen is built from
 * cover, PNR detail and footer fragments, with a call button set up from the trip's phone numbers.
 * When the detail fragment asks to cancel, loader 0x1 fetches cancellation info in the background.
 * The result either opens a web view activity for result (request code 0x2) or asks for
 * confirmation and then runs loader 0x2 to post the cancellation. On success the detail fragment
 * is refreshed and the app-wide trip listener is told; the API path also sends a local broadcast.
 * The footer's call callback opens the help center instead.
 */
package com.jalrono.sdk.flight.ui.booking;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.jalrono.sdk.flight.base.booking.async.helpcenter.entity.ProductType;
import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.sdk.flight.base.common.CommonUtils;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.sdk.flight.base.ui.LoadingIndicator;
import com.jalrono.sdk.flight.base.entity.trip.FlightItinerary;
import com.jalrono.sdk.flight.base.entity.trip.FlightSegment;
import com.jalrono.sdk.flight.base.entity.trip.Itinerary;
import com.jalrono.sdk.flight.base.framework.LoaderResult;
import com.jalrono.sdk.flight.ui.LoginManager;
import com.jalrono.sdk.flight.ui.R;
import com.jalrono.sdk.flight.ui.base.BaseAppCompatActivity;
import com.jalrono.sdk.flight.ui.booking.fragment.FlightPnrDetailFragment;
import com.jalrono.sdk.flight.ui.booking.fragment.FlightFooterFragment;
import com.jalrono.sdk.flight.ui.booking.fragment.FlightCoverFragment;
import com.jalrono.sdk.flight.ui.booking.helpcenter.DecisionTreeActivity;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the launching intent to carry a FlightItinerary under "KEY_ITINERARY", because onCreate
 * dereferences it with no null check.
 */
public class FlightBookingDetailActivity extends BaseAppCompatActivity implements FlightFooterFragment.AirlineCallListener {
    private static final String TAG = FlightBookingDetailActivity.class.getSimpleName();
    /**
     * The trip from the launch intent, read again in onActivityResult to report a web view
     * cancellation to the trip listener.
     */
    private FlightItinerary itinerary;
    private FloatingActionButton fabCall;
    /**
     * Set on the detail fragment on every onCreate, whether that fragment was just created or
     * found by tag, so taps always reach this activity instance.
     */
    private FlightPnrDetailFragment.TripActionListener actionListener = new FlightPnrDetailFragment.TripActionListener() {

        @Override
        public void onShowETicket(FlightItinerary itinerary) {
            Intent intent = new Intent(FlightBookingDetailActivity.this, ETicketActivity.class);
            // This extra uses a different key from the "KEY_ITINERARY" used elsewhere, so
            // ETicketActivity must read this exact key.
            intent.putExtra("com.jalrono.mypnr.TRIP", itinerary);
            startActivity(intent);

        }

        @Override
        public void onCancelRequested(FlightItinerary itinerary) {
            Bundle args = new Bundle();
            args.putSerializable("KEY_ITINERARY", itinerary);
            // restartLoader drops any earlier loader with id 0x1 so a new CancellationInfoLoader
            // gets these args. forceLoad is needed because AsyncTaskLoader does not start
            // loadInBackground on its own.
            getSupportLoaderManager().restartLoader(0x1, args, cancelInfoCallbacks).forceLoad();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ifl_activity_flight_pnr_detail);

        // Every fragment below and the call-button setup read from this same object through the
        // local alias.
        itinerary = (FlightItinerary) getIntent().getSerializableExtra("KEY_ITINERARY");
        final FlightItinerary trip = itinerary;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Each fragment is looked up by tag first, so a recreated activity reuses the restored
        // instance instead of adding a second one to the same container.
        FlightCoverFragment headerFragment = (FlightCoverFragment) getSupportFragmentManager().findFragmentByTag(FlightCoverFragment.tag);
        if (headerFragment == null) {
            headerFragment = FlightCoverFragment.newInstance(trip);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_cover, headerFragment, FlightCoverFragment.tag).commitAllowingStateLoss();
        }
        FlightPnrDetailFragment detailsFragment = (FlightPnrDetailFragment) getSupportFragmentManager().findFragmentByTag(FlightPnrDetailFragment.TAG);
        if (detailsFragment == null) {
            detailsFragment = FlightPnrDetailFragment.newInstance(trip);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, detailsFragment, FlightPnrDetailFragment.TAG).commitAllowingStateLoss();
        }
        // Called outside the if so it applies both to a fresh fragment and to one restored by the
        // fragment manager.
        detailsFragment.setActionListener(actionListener);

        FlightFooterFragment footerFragment = (FlightFooterFragment) getSupportFragmentManager().findFragmentByTag(FlightFooterFragment.tag);
        if (footerFragment == null) {
            footerFragment = FlightFooterFragment.newInstance(trip);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_footer, footerFragment, FlightFooterFragment.tag).commitAllowingStateLoss();
        }
        // The footer reports call requests back through onCallAirline below.
        footerFragment.setListener(this);

        fabCall = (FloatingActionButton) findViewById(R.id.fab_call);
        // Used only for the airline-phone check; the dialog reads the current segment again for
        // the airline name.
        final FlightSegment segment = trip.getCurrentTripSegment();
        // The call button is touched only for active bookings; otherwise it keeps the visibility
        // set in the layout.
        if (trip.getType() == FlightItinerary.Type.BOOKING && trip.isActive()) {
            // With both numbers, a chooser dialog appears. With only one, the button dials that
            // party directly. With neither, the button is left as the layout has it.
            if (StringUtils.isNotBlank(trip.getProviderPhone()) && StringUtils.isNotBlank(segment.getAirlinePhone())) {
                fabCall.setVisibility(View.VISIBLE);
                fabCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(FlightBookingDetailActivity.this);
                        builder.setItems(new CharSequence[]{"Call " + trip.getProviderName(), "Call " + trip.getCurrentTripSegment().getAirlineName()}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The index follows the order of the items array: 0 calls the
                                // provider and 1 calls the airline.
                                switch (i) {
                                    case 0:
                                        CommonUtils.callProvider(FlightBookingDetailActivity.this, trip);
                                        break;
                                    case 1:
                                        CommonUtils.callAirline(FlightBookingDetailActivity.this, trip);
                                    default:
                                        break;
                                }
                            }
                        });
                        builder.show();
                    }
                });
            } else if (StringUtils.isNotBlank(trip.getProviderPhone())) {
                fabCall.setVisibility(View.VISIBLE);
                fabCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.callProvider(FlightBookingDetailActivity.this, trip);
                    }
                });
            } else if (StringUtils.isNotBlank(segment.getAirlinePhone())) {
                fabCall.setVisibility(View.VISIBLE);
                fabCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.callAirline(FlightBookingDetailActivity.this, trip);
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0x2 matches the web view cancellation launched from cancelInfoCallbacks,
        // and RESULT_OK is taken as a completed cancellation. This path refreshes and notifies the
        // listener but sends no local broadcast.
        if (requestCode == 0x2 && resultCode == RESULT_OK) {
            FlightPnrDetailFragment detailsFragment = (FlightPnrDetailFragment) getSupportFragmentManager().findFragmentByTag(FlightPnrDetailFragment.TAG);
            if (detailsFragment != null) {
                detailsFragment.refreshItinerary();
            }
            if (LoginManager.getInstance().getTripListener() != null) {
                LoginManager.getInstance().getTripListener().onTripCancelled(FlightBookingDetailActivity.this, itinerary);
            }
        }
    }

    /**
     * Keeps the trip from the loader args so onLoadFinished can pass it on. The indicator shown
     * here is dismissed in onLoadFinished for the web view, API and error outcomes.
     */
    private LoaderManager.LoaderCallbacks<LoaderResult<Object>> cancelInfoCallbacks = new LoaderManager.LoaderCallbacks<LoaderResult<Object>>() {
        // Set in onCreateLoader and read later by onLoadFinished and by the confirmation dialog's
        // Yes button.
        private FlightItinerary itinerary;

        @Override
        public Loader<LoaderResult<Object>> onCreateLoader(int id, Bundle args) {
            // Shown each time restartLoader creates a new loader. Dismissal happens in
            // onLoadFinished.
            LoadingIndicator.show(FlightBookingDetailActivity.this, null, "Please wait...");
            itinerary = (FlightItinerary) args.getSerializable("KEY_ITINERARY");
            return new CancellationInfoLoader(FlightBookingDetailActivity.this, itinerary);
        }

        @Override
        public void onLoadFinished(Loader<LoaderResult<Object>> loader, LoaderResult<Object> data) {
            if (data.hasData()) {
                if (data.getData() instanceof WebViewCancellation) {
                    LoadingIndicator.dismiss(FlightBookingDetailActivity.this);
                    Intent intent = new Intent(getApplicationContext(), FlightBookingCancellationWebViewActivity.class);
                    intent.putExtra("KEY_ITINERARY", itinerary);
                    intent.putExtra("KEY_CANCELLATION_URL", ((WebViewCancellation) data.getData()).url);
                    // The cast holds because the loader builds the headers as a HashMap, which
                    // implements Serializable.
                    intent.putExtra("KEY_CANCELLATION_HEADERS", (Serializable) ((WebViewCancellation) data.getData()).headers);
                    // The result comes back to onActivityResult under request code 0x2.
                    startActivityForResult(intent, 0x2);
                } else if (data.getData() instanceof ApiCancellation) {
                    LoadingIndicator.dismiss(FlightBookingDetailActivity.this);
                    String message = ((ApiCancellation) data.getData()).message;
                    final AlertDialog.Builder builder = new AlertDialog.Builder(FlightBookingDetailActivity.this);
                    // A null or empty server message falls back to a fixed confirmation question.
                    if (StringUtils.isNotEmpty(message)) {
                        builder.setMessage(message);
                    } else {
                        builder.setMessage("Are you sure you want to cancel the trip?");
                    }
                    builder.setTitle("Cancel trip");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Shown again because it was dismissed before the dialog appeared;
                            // cancelTripCallbacks.onLoadFinished dismisses it.
                            LoadingIndicator.show(FlightBookingDetailActivity.this, null, "Please wait...");
                            Bundle args = new Bundle();
                            args.putSerializable("KEY_ITINERARY", itinerary);
                            // Uses loader id 0x2, separate from the info loader's 0x1, so the two
                            // keep separate loaders in the manager.
                            getSupportLoaderManager().restartLoader(0x2, args, cancelTripCallbacks).forceLoad();
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.show();
                }
            } else if (data.hasException()) {
                // The toast shows either the server's errors.message or the generic cancellation
                // error string set by the loader.
                LoadingIndicator.dismiss(FlightBookingDetailActivity.this);
                Toast.makeText(FlightBookingDetailActivity.this, data.getException().getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResult<Object>> loader) {

        }
    };
    /**
     * Started only from the confirmation dialog's Yes button, which has already shown the loading
     * indicator.
     */
    LoaderManager.LoaderCallbacks<LoaderResult<Void>> cancelTripCallbacks = new LoaderManager.LoaderCallbacks<LoaderResult<Void>>() {
        private FlightItinerary itinerary;

        @Override
        public Loader<LoaderResult<Void>> onCreateLoader(int id, Bundle args) {
            // Keeps the same itinerary object passed in the args so onLoadFinished can hand it to
            // the trip listener.
            itinerary = (FlightItinerary) args.getSerializable("KEY_ITINERARY");
            return new CancelTripLoader(FlightBookingDetailActivity.this, itinerary);
        }

        @Override
        public void onLoadFinished(Loader<LoaderResult<Void>> loader, LoaderResult<Void> data) {
            // Dismissed before the branch, so the indicator closes on both failure and success.
            LoadingIndicator.dismiss(FlightBookingDetailActivity.this);
            // Any result without an exception counts as success, because CancelTripLoader signals
            // success with a null Void result.
            if (data.hasException()) {
                Toast.makeText(FlightBookingDetailActivity.this, data.getException().getMessage(), Toast.LENGTH_LONG).show();
            } else {
                FlightPnrDetailFragment detailsFragment = (FlightPnrDetailFragment) getSupportFragmentManager().findFragmentByTag(FlightPnrDetailFragment.TAG);
                if (detailsFragment != null) {
                    detailsFragment.refreshItinerary();
                }

                // A local broadcast reaches only receivers registered with LocalBroadcastManager
                // in this app process.
                Intent intent = new Intent("com.jalrono.flightsdk.TRIP_CANCELLED");
                LocalBroadcastManager.getInstance(FlightBookingDetailActivity.this).sendBroadcast(intent);

                if (LoginManager.getInstance().getTripListener() != null) {
                    LoginManager.getInstance().getTripListener().onTripCancelled(FlightBookingDetailActivity.this, itinerary);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResult<Void>> loader) {

        }
    };

    @Override
    public void onCallAirline(Itinerary itinerary) {
        // Only FlightItinerary values are handled; other Itinerary types are ignored. Despite the
        // method name, this opens the help center decision tree and places no call.
        if (itinerary instanceof FlightItinerary) {
            FlightItinerary trip = (FlightItinerary) itinerary;
            // open help center
            Intent helpCenterIntent = new Intent(this, DecisionTreeActivity.class);
            helpCenterIntent.setAction(DecisionTreeActivity.Action.LOAD_FROM_PRODUCT.toString());
            helpCenterIntent.putExtra("KEY_PROVIDER_ID", trip.getProviderId());
            helpCenterIntent.putExtra("KEY_PRODUCT_TYPE", ProductType.FLIGHT);
            helpCenterIntent.putExtra("KEY_ITINERARY", itinerary);
            startActivity(helpCenterIntent);
        }
    }

    /**
     * Static so it holds no implicit reference to the activity. It runs fetchCancelInfo on a
     * background thread and hands the result to cancelInfoCallbacks.
     */
    private static final class CancellationInfoLoader extends AsyncTaskLoader<LoaderResult<Object>> {
        private FlightItinerary itinerary;

        public CancellationInfoLoader(Context context, FlightItinerary itinerary) {
            super(context);
            this.itinerary = itinerary;
        }

        @Override
        public LoaderResult<Object> loadInBackground() {
            return fetchCancelInfo();
        }

        private LoaderResult<Object> fetchCancelInfo() {
            try {

                // Response shapes are read in order. {"errors":{"message":m}} gives an exception
                // with m. {"data":{"cancelType":"WEBVIEW","url":u,"headers":{...}}} gives a
                // WebViewCancellation, and cancelType "API" gives an ApiCancellation with
                // data.message. Anything else falls through to the generic error.
                JSONObject jsonObject = NetworkClient.getInstance().get(JSONObject.class, FlightUrlBuilder.buildCancelInfoUrl(itinerary));
                if (JsonUtils.has(jsonObject, "errors")) {
                    JSONObject errorJson = JsonUtils.getJsonObject(jsonObject, "errors");
                    return new LoaderResult<Object>(new Exception(JsonUtils.getString(errorJson, "message")));
                }

                if (JsonUtils.has(jsonObject, "data")) {
                    JSONObject dataJson = JsonUtils.getJsonObject(jsonObject, "data");
                    if (JsonUtils.has(dataJson, "cancelType")) {
                        String cancelType = JsonUtils.getString(dataJson, "cancelType");
                        // The match ignores case, so "webview" also counts. A missing cancelType
                        // value makes equalsIgnoreCase return false.
                        if ("WEBVIEW".equalsIgnoreCase(cancelType)) {

                            JSONObject headersJson = JsonUtils.getJsonObject(dataJson, "headers");
                            Map<String, String> headers = new HashMap<>();
                            // Copies each header key and its string value into a plain map so it
                            // can travel as an intent extra.
                            Iterator<String> headerKeys = headersJson.keys();
                            while (headerKeys.hasNext()) {
                                String key = headerKeys.next();
                                headers.put(key, JsonUtils.getString(headersJson, key));
                            }

                            String url = JsonUtils.getString(dataJson, "url");
                            return new LoaderResult<Object>(new WebViewCancellation(url, headers));
                        } else if ("API".equalsIgnoreCase(cancelType)) {
                            return new LoaderResult<Object>(new ApiCancellation(JsonUtils.getString(dataJson, "message")));
                        }
                    }
                }
            } catch (IOException e) {
                // An IOException is only logged, then falls through to the generic error result
                // below.
                e.printStackTrace();
            }
            return new LoaderResult<Object>(new Exception(getContext().getString(R.string.ifl_error_generic_cancellation)));
        }
    }

    /**
     * Carries the server's confirmation message for the dialog; it may be null or empty, and the
     * dialog handles both.
     */
    private static final class ApiCancellation {
        String message;

        public ApiCancellation(String message) {
            this.message = message;
        }
    }

    /**
     * Carries the cancellation page URL and the request headers passed to the web view activity.
     */
    private static final class WebViewCancellation {
        String url;
        Map<String, String> headers;

        public WebViewCancellation(String url, Map<String, String> headers) {
            this.url = url;
            this.headers = headers;
        }
    }

    /**
     * Static, background loader that posts the cancellation request and returns either an
     * exception or an empty success result.
     */
    private static final class CancelTripLoader extends AsyncTaskLoader<LoaderResult<Void>> {
        private FlightItinerary itinerary;

        public CancelTripLoader(Context context, FlightItinerary itinerary) {
            super(context);
            this.itinerary = itinerary;
        }

        @Override
        public LoaderResult<Void> loadInBackground() {
            return cancelTrip();
        }

        private LoaderResult<Void> cancelTrip() {
            try {
                JSONObject params = new JSONObject();
                // The body sends the booking id under the name tripId, for example
                // {"providerId":…,"tripId":…}.
                params.put("providerId", itinerary.getProviderId());
                params.put("tripId", itinerary.getBookingId());

                JSONObject jsonObject = NetworkClient.getInstance().request(JSONObject.class, FlightUrlBuilder.buildCancelTripUrl(), NetworkClient.Method.POST, params.toString(), new int[0]);
                // A server errors object becomes an exception carrying errors.message, which the
                // callbacks show as a toast.
                if (JsonUtils.has(jsonObject, "errors")) {
                    JSONObject errorJson = JsonUtils.getJsonObject(jsonObject, "errors");
                    return new LoaderResult<Void>(new Exception(JsonUtils.getString(errorJson, "message")));
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return new LoaderResult<Void>(new Exception(getContext().getString(R.string.ifl_error_generic_cancellation)));
            }
            // Success is a result holding null, which cancelTripCallbacks tells apart only by the
            // absence of an exception.
            return new LoaderResult<Void>((Void) null);
        }
    }
}
