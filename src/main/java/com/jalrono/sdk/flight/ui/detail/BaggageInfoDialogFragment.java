/*
 * Shows a dialog with the baggage allowance for one flight segment: check-in, cabin and
 * extra-charge rows. If a BaggageInfo is passed in through the arguments, it is shown at once.
 * Otherwise a booking id and a segment are passed, and a background loader fetches the trip's
 * segments over the network, picks the one matching the given segment and builds a BaggageInfo
 * from it. The callbacks then hide the spinner and either fill the rows or show the no-info text.
 * Views are bound in onCreateDialog before either path runs, because both paths write to the view
 * fields.
 */
package com.jalrono.sdk.flight.ui.detail;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.sdk.flight.base.common.JsonUtils;
import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.common.StringUtils;
import com.jalrono.sdk.flight.base.entity.BaggageInfo;
import com.jalrono.sdk.flight.base.entity.trip.FlightSegment;
import com.jalrono.sdk.flight.ui.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaggageInfoDialogFragment extends DialogFragment {

    public static final String TAG = BaggageInfoDialogFragment.class.getSimpleName();
    public static final String CLASS_NAME = BaggageInfoDialogFragment.class.getCanonicalName();

    /**
     * All view fields are null until bindViews runs from onCreateDialog. The spinner is shown only
     * while the loader is working.
     */
    private ProgressBar progressBar;
    private TextView noInfoText;
    private LinearLayout dialogView;

    /**
     * Row one holds check-in baggage, row two cabin baggage, and row three a single extra-charge
     * entry.
     */
    private TextView rowOneText;
    private TextView rowTwoText;
    private TextView rowThreeText;

    /**
     * Receives one inflated row per extra-charge entry, but only when there are two or more
     * entries.
     */
    private LinearLayout extraBaggageLayout;
    private LinearLayout rowOneLayout;
    private LinearLayout rowTwoLayout;
    private LinearLayout rowThreeLayout;

    /**
     * The segment's depart and arrive airport codes, airline code and flight number are compared
     * later against the server response. They need to be non-null for findBaggageInfo to run its
     * match.
     */
    public static BaggageInfoDialogFragment createForBooking(String bookingId, FlightSegment segment) {
        BaggageInfoDialogFragment baggageInfoDialogFragment = new BaggageInfoDialogFragment();
        Bundle args = new Bundle();
        args.putString("KEY_BOOKING_ID", bookingId);
        args.putSerializable("KEY_SEGMENT", segment);
        baggageInfoDialogFragment.setArguments(args);
        return baggageInfoDialogFragment;
    }

    /**
     * No network call happens for a fragment built here. The presence of this key alone selects
     * the display-only path in onCreateDialog.
     */
    public static BaggageInfoDialogFragment createWithBaggageInfo(BaggageInfo baggageInfo) {
        BaggageInfoDialogFragment baggageInfoDialogFragment = new BaggageInfoDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_BAGGAGE_INFO", baggageInfo);
        baggageInfoDialogFragment.setArguments(args);
        return baggageInfoDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The close button has a null listener, so pressing it only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("Baggage")
                .setNegativeButton("Close", null);

        // Inflated with no parent, because the AlertDialog takes the layout through setView.
        View layout = getActivity().getLayoutInflater().inflate(R.layout.ifl_fragment_dialog_baggage_info, null);
        bindViews(layout);
        builder.setView(layout);

        if (getArguments().getSerializable("KEY_BAGGAGE_INFO") != null) {
            showBaggageInfo((BaggageInfo) getArguments().getSerializable("KEY_BAGGAGE_INFO"));
        } else {
            // No baggage info was passed in, so load it for the booking's segment
            Bundle args = new Bundle();
            // Copies the booking id and segment into a new bundle, which becomes the args that
            // onCreateLoader receives.
            args.putString("KEY_BOOKING_ID", getArguments().getString("KEY_BOOKING_ID"));
            args.putSerializable("KEY_SEGMENT", getArguments().getSerializable("KEY_SEGMENT"));
            // restartLoader with id 1 drops any earlier loader with that id and creates a fresh
            // one through onCreateLoader, so each dialog creation starts a new fetch. forceLoad is
            // needed because BaggageInfoLoader does not override onStartLoading to begin loading
            // itself.
            Loader<BaggageInfo> baggageInfoLoader = getLoaderManager().restartLoader(1,
                    args, loaderCallbacks);
            baggageInfoLoader.forceLoad();
        }

        return builder.create();
    }

    /**
     * Must run before showBaggageInfo or the loader callbacks, since both use these fields.
     */
    private void bindViews(View rootView) {
        progressBar = (ProgressBar) rootView.findViewById(R.id.loading_spinner);
        noInfoText = (TextView) rootView.findViewById(R.id.tv_no_info_available);
        dialogView = (LinearLayout) rootView.findViewById(R.id.ll_dialog_view);

        rowOneText = (TextView) rootView.findViewById(R.id.tv_row_one_data);
        rowTwoText = (TextView) rootView.findViewById(R.id.tv_row_two_data);
        rowThreeText = (TextView) rootView.findViewById(R.id.tv_row_three_data);

        extraBaggageLayout = (LinearLayout) rootView.findViewById(R.id.ll_extra_baggage_info);
        rowOneLayout = (LinearLayout) rootView.findViewById(R.id.ll_row_one);
        rowTwoLayout = (LinearLayout) rootView.findViewById(R.id.ll_row_two);
        rowThreeLayout = (LinearLayout) rootView.findViewById(R.id.ll_row_three);
    }

    private LoaderManager.LoaderCallbacks<BaggageInfo> loaderCallbacks = new LoaderManager.LoaderCallbacks<BaggageInfo>() {

        @Override
        public Loader<BaggageInfo> onCreateLoader(int arg0, Bundle args) {
            // The spinner stays visible from loader creation until handleLoadResult hides it.
            progressBar.setVisibility(View.VISIBLE);
            return new BaggageInfoLoader(getActivity(), args.getString("KEY_BOOKING_ID"), (FlightSegment) args.getSerializable("KEY_SEGMENT"));
        }

        @Override
        public void onLoadFinished(Loader<BaggageInfo> loader, BaggageInfo baggageInfo) {
            handleLoadResult(loader, baggageInfo);
        }

        public void handleLoadResult(Loader<BaggageInfo> loader, BaggageInfo baggageInfo) {
            progressBar.setVisibility(View.GONE);

            // A null result covers a network or JSON failure, a response missing trips,
            // itineraries or segments, and a response with no matching segment that has baggage.
            if (baggageInfo == null) {
                noInfoText.setVisibility(View.VISIBLE);
            } else {
                showBaggageInfo(baggageInfo);
            }
        }

        // Nothing is held from the loader's data, so there is nothing to release here.
        @Override
        public void onLoaderReset(Loader<BaggageInfo> loader) {

        }
    };

    /**
     * Rows with no data are hidden, and filled rows are set directly. Rows are only ever hidden,
     * never made visible again.
     */
    private void showBaggageInfo(BaggageInfo baggageInfo) {
        dialogView.setVisibility(View.VISIBLE);

        // Null, empty and blank text all count as no data and hide the row.
        if (StringUtils.isNotBlank(baggageInfo.getCheckinBaggageInfo())) {
            rowOneText.setText(baggageInfo.getCheckinBaggageInfo());
        } else {
            rowOneLayout.setVisibility(View.GONE);
        }

        if (StringUtils.isNotBlank(baggageInfo.getCabinBaggageInfo())) {
            rowTwoText.setText(baggageInfo.getCabinBaggageInfo());
        } else {
            rowTwoLayout.setVisibility(View.GONE);
        }

        // The list must not be null here, since isEmpty is called on it directly.
        List<String> extraBaggageList = baggageInfo.getExtraBaggageInfoList();
        // Zero entries hide row three. One entry is placed raw into row three. Three entries add
        // three inflated rows to extraBaggageLayout, and row three keeps its layout content.
        if (extraBaggageList.isEmpty()) {
            rowThreeLayout.setVisibility(View.GONE);
        } else if (extraBaggageList.size() == 1) {
            rowThreeText.setText(extraBaggageList.get(0));
        } else {
            for (String row : extraBaggageList) {
                extraBaggageLayout.addView(createBaggageRow(row));
            }
        }
    }

    // Each row is "<price>-<weight range>"
    private LinearLayout createBaggageRow(String row) {
        // For an entry "20-5kg", rowData[0] is "20" (the price) and rowData[1] is "5kg" (the
        // weight). An entry with no hyphen yields a single element, so reading rowData[1] throws.
        // With "20-5-10kg", only "5" lands in the weight field.
        String[] rowData = row.split("-");
        // Inflated without attaching to a parent; the caller's addView attaches it.
        LinearLayout baggageRowLayout = (LinearLayout) getActivity().getLayoutInflater()
                .inflate(R.layout.ifl_item_extra_baggage_row, null, false);
        ((TextView) baggageRowLayout.findViewById(R.id.tv_weight_range)).setText(rowData[1]);
        ((TextView) baggageRowLayout.findViewById(R.id.tv_price)).setText(rowData[0]);
        return baggageRowLayout;
    }

    /**
     * Declared with the raw AsyncTaskLoader type, and loadInBackground returns a BaggageInfo that
     * reaches onLoadFinished.
     */
    private static final class BaggageInfoLoader extends AsyncTaskLoader {

        private String bookingId;
        private FlightSegment segment;

        public BaggageInfoLoader(Context context, String bookingId, FlightSegment segment) {
            super(context);
            this.bookingId = bookingId;
            this.segment = segment;
        }

        @Override
        public BaggageInfo loadInBackground() {
            return loadBaggageInfo();
        }

        /**
         * Runs on the loader's background thread. IOException and JSONException are printed and
         * swallowed, so any failure returns null rather than throwing.
         */
        public BaggageInfo loadBaggageInfo() {
            BaggageInfo baggageInfo = null;
            JSONObject result;
            String url;
            try {
                // The string passed here names the trips, itineraries and segments levels that
                // parseBaggageInfo later walks in the response.
                url = FlightUrlBuilder.buildTripSyncByIdsUrl(getContext(), bookingId,
                        "trips.itineraries.segments");
                result = NetworkClient.getInstance().fetch(JSONObject.class, url);
                baggageInfo = parseBaggageInfo(result);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return baggageInfo;
        }

        /**
         * Only the first trip and its first itinerary are searched, so segments in later
         * itineraries are never matched. A missing key at any level gives null.
         */
        private BaggageInfo parseBaggageInfo(JSONObject response) throws JSONException {
            BaggageInfo baggageInfo = null;
            if (JsonUtils.hasValue(response, "trips")) {
                // get(0) on an empty array throws JSONException. loadBaggageInfo catches it, and
                // the result becomes null.
                JSONObject trip = (JSONObject) JsonUtils.optJSONArray(response, "trips").get(0);
                if (JsonUtils.hasValue(trip, "itineraries")) {
                    JSONObject itinerary = (JSONObject) JsonUtils.optJSONArray(trip, "itineraries").get(0);
                    if (JsonUtils.hasValue(itinerary, "segments")) {
                        baggageInfo = findBaggageInfo(JsonUtils.optJSONArray(itinerary, "segments"), segment);
                    }
                }
            }
            return baggageInfo;
        }

        // Returns the baggage of the first response segment that matches the given segment and has baggage data
        private BaggageInfo findBaggageInfo(JSONArray segments, FlightSegment segment) throws JSONException {
            BaggageInfo baggageInfo = null;
            // Scans segments in response order. A segment lacking any of the four identifying keys
            // is skipped.
            for (int i = 0; i < segments.length(); i++) {
                JSONObject segmentResponse = (JSONObject) segments.get(i);
                if ((JsonUtils.hasValue(segmentResponse, "departAirportCode")) &&
                        (JsonUtils.hasValue(segmentResponse, "arriveAirportCode"))
                        && (JsonUtils.hasValue(segmentResponse, "airlineCode")) && (JsonUtils
                        .hasValue(segmentResponse, "flightNumber"))) {
                    // All four fields must match, ignoring case. For example, a given code "del"
                    // matches a response code "DEL".
                    if (segment.getDepartAirportCode().equalsIgnoreCase(JsonUtils.optString(segmentResponse, "departAirportCode"))
                            && (segment.getArriveAirportCode().equalsIgnoreCase(JsonUtils.optString(segmentResponse, "arriveAirportCode")))
                            && (segment.getAirlineCode().equalsIgnoreCase(JsonUtils.optString(segmentResponse, "airlineCode")))
                            && (segment.getFlightNumber().equalsIgnoreCase(JsonUtils.optString(segmentResponse, "flightNumber")))) {
                        // A matching segment without a baggage object is skipped, and the search
                        // goes on to later segments.
                        if (JsonUtils.hasValue(segmentResponse, "baggage")) {
                            baggageInfo = new BaggageInfo();
                            JSONObject baggageResponse = JsonUtils.optJSONObject(segmentResponse,
                                    "baggage");
                            // Each field is set only when its key is present; absent keys leave
                            // whatever BaggageInfo holds by default.
                            if (JsonUtils.hasValue(baggageResponse, "checkinLuggage")) {
                                baggageInfo.setCheckinBaggageInfo(JsonUtils.optString(baggageResponse,
                                        "checkinLuggage"));
                            }
                            if (JsonUtils.hasValue(baggageResponse, "handLuggage")) {
                                baggageInfo.setCabinBaggageInfo(JsonUtils.optString(baggageResponse,
                                        "handLuggage"));
                            }
                            if (JsonUtils.hasValue(baggageResponse, "extraChargesPerkg")) {
                                List<String> extraBaggageList;
                                JSONArray extraChargesPerKg = JsonUtils.optJSONArray(baggageResponse,
                                        "extraChargesPerkg");
                                // Sized to the array length up front, and getString turns each
                                // entry into the text that createBaggageRow later splits.
                                extraBaggageList = new ArrayList<>(extraChargesPerKg.length());
                                for (int j = 0; j < extraChargesPerKg.length(); j++) {
                                    extraBaggageList.add(extraChargesPerKg.getString(j));
                                }
                                baggageInfo.setExtraBaggageInfoList(extraBaggageList);
                            }
                            // Returns on the first match that has baggage, so any later duplicates
                            // of the same segment are ignored.
                            return baggageInfo;
                        }
                    }
                }
            }

            // Reached only when no segment both matches and has baggage, so it is null here.
            return baggageInfo;
        }
    }

}
