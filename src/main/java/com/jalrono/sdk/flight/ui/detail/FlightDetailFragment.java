/*
 * Shows the legs of one flight itinerary and its booking fares, and passes the fare the user taps
 * to a FareSelectionListener. The mode kept in the arguments picks one of two starts. With a
 * result already in hand, the fragment draws everything at once and then listens for local
 * broadcasts of updated fares and of polling completion. With only a search request and a fare
 * key, it adds a FlightSearchFragment child with no view, whose callbacks deliver the response and
 * results while an animated loader shows. Fares are redrawn on each update, but flight rows are
 * built only once because they are appended.
 */
package com.jalrono.sdk.flight.ui.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.sdk.flight.base.common.CurrencyFormatter;
import com.jalrono.sdk.flight.base.entity.Flight;
import com.jalrono.sdk.flight.base.entity.FlightResult;
import com.jalrono.sdk.flight.base.entity.FlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.FlightSearchResponse;
import com.jalrono.sdk.flight.base.entity.IFlightFare;
import com.jalrono.sdk.flight.base.entity.IFlightResult;
import com.jalrono.sdk.flight.base.entity.Provider;
import com.jalrono.sdk.flight.base.entity.ReturnFlightResult;
import com.jalrono.sdk.flight.ui.R;
import com.jalrono.sdk.flight.ui.common.AnimatedLoaderFragment;
import com.jalrono.sdk.flight.ui.searchresults.fragment.FlightSearchFragment;
import com.squareup.picasso.Picasso;

import java.text.ChoiceFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Implements the search callbacks so that the child search fragment added in
 * LOAD_FROM_SEARCH_REQUEST mode can report its response, results, empty outcome and errors back to
 * this instance.
 */
public class FlightDetailFragment extends Fragment implements FlightSearchFragment.Callbacks {

    public static final String TAG = FlightDetailFragment.class.getSimpleName();

    public static final String CANONICAL_NAME = FlightDetailFragment.class.getCanonicalName();

    /**
     * Comes from the arguments in LOAD_FROM_FLIGHT_RESULT mode, or from onSearchResponseReceived
     * otherwise. It is passed unchanged to every listener call.
     */
    FlightSearchResponse searchResponse;

    /**
     * Holds the latest result shown. Null means nothing has been shown yet, and
     * onFlightResultReceived relies on that to reveal the views and build the flight rows only
     * once. Click handlers read this field when a click happens, so they use the newest result.
     */
    IFlightResult flightResult;

    /**
     * Receives fare taps. While it is null, taps on fares and booking buttons do nothing.
     */
    FareSelectionListener listener;

    /**
     * Bundle key under which the Mode is stored. Both factories write it, and onCreate reads it
     * back.
     */
    private static String MODE_KEY = "KEY_MODE";

    private Mode mode;

    /**
     * True when the result was handed over after polling had already finished, or once
     * onNoFlightsFound runs. It decides whether the polling progress bar is shown.
     */
    private boolean pollingComplete;

    private FlightSearchRequest searchRequest;

    /**
     * Registered only in LOAD_FROM_FLIGHT_RESULT mode while the view exists. It redraws the fares
     * when a broadcast carries a result that is not equal to the stored one.
     */
    private BroadcastReceiver faresReceiver = new BroadcastReceiver() {

        @Override public void onReceive(Context context, Intent intent) {
            IFlightResult flightResult =
                (IFlightResult) intent.getSerializableExtra("KEY_FLIGHT_RESULT");
            // Skipping equal results avoids clearing and rebuilding the fare rows when nothing
            // changed. The stored field is replaced after redrawing so that later taps report the
            // new result.
            if (!flightResult.equals(FlightDetailFragment.this.flightResult)) {
                // If the fares are different
                showFares(flightResult);
                FlightDetailFragment.this.flightResult = flightResult;
            }
        }
    };

    /**
     * Hides the polling progress bar when polling completion is broadcast. It is registered only
     * while the view exists, so getView() has a view to search.
     */
    private BroadcastReceiver pollingReceiver = new BroadcastReceiver() {

        @Override public void onReceive(Context context, Intent intent) {
            getView().findViewById(R.id.pb_polling).setVisibility(View.GONE);
        }
    };

    /**
     * Builds an instance that already has all its data. Everything goes into the arguments bundle
     * so the fragment can be rebuilt by the framework with the same state.
     */
    public static FlightDetailFragment newInstance(FlightSearchRequest searchRequest,
        FlightSearchResponse searchResponse, IFlightResult flightResult, boolean pollingComplete) {
        FlightDetailFragment flightDetailFragment = new FlightDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(MODE_KEY, Mode.LOAD_FROM_FLIGHT_RESULT);
        args.putSerializable("KEY_SEARCH_REQUEST", searchRequest);
        args.putSerializable("KEY_SEARCH_RESPONSE", searchResponse);
        args.putSerializable("KEY_FLIGHT_RESULT", flightResult);
        args.putSerializable("KEY_POLLING_COMPLETE", pollingComplete);
        flightDetailFragment.setArguments(args);
        return flightDetailFragment;
    }

    /**
     * Builds an instance that must first run its own search. The fare key is handed to the child
     * search fragment to find the matching result.
     */
    public static FlightDetailFragment newInstance(final FlightSearchRequest searchRequest,
        String fareKey) {
        FlightDetailFragment flightDetailFragment = new FlightDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(MODE_KEY, Mode.LOAD_FROM_SEARCH_REQUEST);
        args.putSerializable("KEY_SEARCH_REQUEST", searchRequest);
        args.putString("KEY_FARE_KEY", fareKey);
        flightDetailFragment.setArguments(args);
        return flightDetailFragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode must be present. A bundle without it leaves mode null, and neither branch here
        // or in onViewCreated runs.
        mode = (Mode) getArguments().getSerializable(MODE_KEY);
        searchRequest = (FlightSearchRequest) getArguments().getSerializable("KEY_SEARCH_REQUEST");
        if (mode == Mode.LOAD_FROM_FLIGHT_RESULT) {
            searchResponse = (FlightSearchResponse) getArguments().getSerializable("KEY_SEARCH_RESPONSE");
            flightResult = (IFlightResult) getArguments().getSerializable("KEY_FLIGHT_RESULT");
            pollingComplete = getArguments().getBoolean("KEY_POLLING_COMPLETE");
        } else if (mode == Mode.LOAD_FROM_SEARCH_REQUEST) {
            String token = getArguments().getString("KEY_FARE_KEY");
            // Looks up an existing child first, because after the fragment is rebuilt the child
            // manager may already hold the search fragment. Adding another would start a second
            // search.
            FlightSearchFragment searchResultsFragment =
                (FlightSearchFragment) getChildFragmentManager().findFragmentByTag(FlightSearchFragment.TAG);
            if (searchResultsFragment == null) {
                searchResultsFragment = FlightSearchFragment.newInstance(searchRequest, token);
                // The child is added without a container, so it has no UI and exists only to run
                // the search and call back. Callbacks are set before the add so that no result is
                // missed.
                searchResultsFragment.setCallbacks(this);
                getChildFragmentManager().beginTransaction().add(searchResultsFragment, FlightSearchFragment.TAG).commitAllowingStateLoss();
            } else {
                // The existing child is pointed at this new instance, so its callbacks reach the
                // current fragment.
                searchResultsFragment.setCallbacks(this);
            }
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ifl_fragment_flight_detail, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In this mode the data is already present, so fares and flights are drawn before the
        // receivers start delivering updates.
        if (mode == Mode.LOAD_FROM_FLIGHT_RESULT) {
            showFares(flightResult);
            showFlights(flightResult);
            LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(faresReceiver,
                    new IntentFilter("ACTION_UPDATED_FARES_RECEIVED"));
            LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(pollingReceiver,
                    new IntentFilter("ACTION_POLLING_COMPLETE"));
            // The polling bar stays hidden when polling was already finished at hand-over.
            // Otherwise it shows until pollingReceiver hides it.
            if (!pollingComplete) {
                view.findViewById(R.id.pb_polling).setVisibility(View.VISIBLE);
            }
            getView().findViewById(R.id.ll_detail_container).setVisibility(View.VISIBLE);
        } else if (mode == Mode.LOAD_FROM_SEARCH_REQUEST) {
            // The loader is added only if no child with its tag exists, which avoids stacking a
            // second loader when the view is recreated. It stays until the first result or
            // onNoFlightsFound removes it.
            if (getChildFragmentManager().findFragmentByTag(AnimatedLoaderFragment.TAG) == null) {
                AnimatedLoaderFragment loaderFragment =
                    AnimatedLoaderFragment.newInstance(AnimatedLoaderFragment.Mode.FLIGHT);
                getChildFragmentManager().beginTransaction().add(R.id.fl_progress, loaderFragment, AnimatedLoaderFragment.TAG).commitAllowingStateLoss();
            }
        }
    }

    @Override public void onDestroyView() {
        // Unregistering here matches registering in onViewCreated. The receivers call getView(),
        // so they must not fire after the view is gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(faresReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pollingReceiver);
        super.onDestroyView();
    }

    /**
     * Outbound legs come from the plain result's single combination, or from the outbound
     * combination of a return result. Inbound legs follow as a second batch so their first row can
     * carry the return marker.
     */
    private void showFlights(IFlightResult flightResult) {
        List<Flight> flights = new ArrayList<>();

        // Collect all outbound flights
        if (flightResult instanceof FlightResult) {
            flights.addAll(flightResult.getFlightCombination().getFlights());
        } else if (flightResult instanceof ReturnFlightResult) {
            flights.addAll(((ReturnFlightResult) flightResult).getOutboundFlightCombination()
                .getFlights());
        }

        addFlightRows(flights, false);

        if (flightResult instanceof ReturnFlightResult) {
            flights = new ArrayList<>(
                ((ReturnFlightResult) flightResult).getInboundFlightCombination().getFlights());
            addFlightRows(flights, true);
        }
    }

    /**
     * Appends one inflated row per leg to the flights container without clearing it, so calling it
     * twice for the same result duplicates the rows.
     */
    private void addFlightRows(List<Flight> flights, boolean isInbound) {
        LinearLayout flightsContainer = (LinearLayout) getView().findViewById(R.id.ll_flights);
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Add a row for each flight in the connecting flights
        for (int i = 0; i < flights.size(); i++) {
            final Flight flight = flights.get(i);
            // Inflating with a null parent means the row root's layout parameters from the XML are
            // not applied. addView later gives the row the container's default parameters.
            View rowView = inflater.inflate(R.layout.ifl_row_flight, null);

            if (isInbound) {
                // Only the first inbound leg gets the return marker, which separates the return
                // journey from the outbound legs above it.
                if (i == 0) {
                    rowView.findViewById(R.id.ll_return_marker).setVisibility(View.VISIBLE);
                }
            }

            // Picasso loads the airline logo asynchronously into the row's image view, using a URL
            // built from the airline code.
            Picasso.with(getActivity())
                .load(FlightUrlBuilder.buildAirlineLogoUrl(getActivity(), flight.getAirline().getCode()))
                .into((ImageView) rowView.findViewById(R.id.iv_airline));
            ((TextView) rowView.findViewById(R.id.tv_title)).setText(
                flight.getDepartAirport().getCity() + " - " + flight.getArriveAirport().getCity());
            ((TextView) rowView.findViewById(R.id.tv_subtitle)).setText(
                flight.getAirline().getName()
                    + " "
                    + flight.getCode()
                    + " \u00b7 "
                    + searchRequest.getTravelClass().getDisplayName());
            ((TextView) rowView.findViewById(R.id.tv_depart_airport_code)).setText(
                flight.getDepartAirport().getCode());
            // Each time is formatted in its own airport's time zone, so each field gets a new
            // formatter with its own zone. Departure times use the departure airport and arrival
            // times use the arrival airport.
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            dateFormat.setTimeZone(flight.getDepartAirport().getTimeZone());
            ((TextView) rowView.findViewById(R.id.tv_depart_time)).setText(
                dateFormat.format(flight.getDepartTime()));
            ((TextView) rowView.findViewById(R.id.tv_arrive_airport_code)).setText(
                flight.getArriveAirport().getCode());
            dateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            dateFormat.setTimeZone(flight.getArriveAirport().getTimeZone());
            ((TextView) rowView.findViewById(R.id.tv_arrive_time)).setText(
                dateFormat.format(flight.getArriveTime()));
            dateFormat = new SimpleDateFormat("EEE dd MMM", Locale.ENGLISH);
            dateFormat.setTimeZone(flight.getDepartAirport().getTimeZone());
            ((TextView) rowView.findViewById(R.id.tv_depart_date)).setText(
                dateFormat.format(flight.getDepartTime()));
            dateFormat = new SimpleDateFormat("EEE dd MMM", Locale.ENGLISH);
            dateFormat.setTimeZone(flight.getArriveAirport().getTimeZone());
            ((TextView) rowView.findViewById(R.id.tv_arrive_date)).setText(
                dateFormat.format(flight.getArriveTime()));

            ((TextView) rowView.findViewById(R.id.tv_depart_airport)).setText(
                flight.getDepartAirport().getName());
            // The duration is divided by 1000 to turn milliseconds into seconds, then split into
            // hours and leftover minutes. For example, 9000000 becomes 9000 s, which shows as "2h
            // 30m". Under an hour the hours part is left out, so 2700000 shows as "45m".
            long duration = flight.getDuration() / (1000);
            long durationHours = duration / 3600;
            long durationMinutes = (duration % 3600) / 60;
            StringBuilder durationText = new StringBuilder();
            if (durationHours > 0) {
                durationText.append(durationHours).append("h ");
            }
            durationText.append(durationMinutes).append("m");
            ((TextView) rowView.findViewById(R.id.tv_duration)).setText(durationText.toString());
            ((TextView) rowView.findViewById(R.id.tv_arrive_airport)).setText(
                flight.getArriveAirport().getName());

            // A layover exists only between consecutive legs, so the last leg of each batch gets
            // none. Inbound and outbound legs are passed in separate calls, so no layover is
            // computed across the turnaround.
            if (i < flights.size() - 1) {
                TextView tvLayover = (TextView) rowView.findViewById(R.id.tv_layover);
                ImageView ivClock = (ImageView) rowView.findViewById(R.id.iv_clock);

                // The layover is the next leg's departure minus this leg's arrival, in seconds.
                // Both values are absolute instants, so time zones don't affect it.
                long layover =
                    (flights.get(i + 1).getDepartTime().getTime() - flight.getArriveTime().getTime())
                        / 1000;
                long layoverHours = layover / 3600;
                // Layovers whose whole hours are under 2 or at least 5 are shown in red. For
                // example, 5400 s gives 1 hour, which is red, while 7200 s gives 2 hours, which
                // keeps the default color. The color is only ever set, never reset, which works
                // because each row is freshly inflated.
                if (layoverHours < 2 || layoverHours >= 5) {
                    tvLayover.setTextColor(ContextCompat.getColor(getContext(), R.color.ifl_red));
                    ivClock.setColorFilter(ContextCompat.getColor(getContext(), R.color.ifl_red));
                }
                String text;
                // 5400 s gives "1h 30m", 7200 s gives "2h" because the remainder is zero, and 2700
                // s gives "45m". Leftover seconds below a minute still pick the "h m" form,
                // showing "0m".
                if (layoverHours >= 1) {
                    // Hours
                    if (layover % 3600 != 0) {
                        // Has minutes
                        text = String.format(Locale.ENGLISH, "%dh %dm", layoverHours, ((layover % 3600) / 60));
                    } else {
                        // No minutes
                        text = String.format(Locale.ENGLISH, "%dh", layoverHours);
                    }
                } else {
                    // No Hours
                    text = String.format(Locale.ENGLISH, "%dm", ((layover % 3600) / 60));
                }

                tvLayover.setText(text + " layover in " + flight.getArriveAirport().getCity());

                rowView.findViewById(R.id.ll_layover).setVisibility(View.VISIBLE);
            }

            Button btnViewAmenities = (Button) rowView.findViewById(R.id.btn_amenities);
            btnViewAmenities.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    AmenitiesDialogFragment.newInstance(flight)
                        .show(getFragmentManager(), AmenitiesDialogFragment.TAG);
                }
            });

            flightsContainer.addView(rowView);
        }
    }

    /**
     * Only the two known result types supply fares. Any other type leaves the list empty.
     */
    private void showFares(IFlightResult flightResult) {
        List<IFlightFare> fares = new ArrayList<>();

        if (flightResult instanceof ReturnFlightResult) {
            fares.addAll(((ReturnFlightResult) flightResult).getFares());
        } else if (flightResult instanceof FlightResult) {
            fares.addAll(((FlightResult) flightResult).getFares());
        }

        addFareRows(fares);
    }

    /**
     * Builds two views of the same fares. The compact card shows the first fare, at most one more
     * distinct fare, and a summary of the rest. The full card lists every fare. Both containers
     * are cleared first, so each update replaces the rows. The list must hold at least one fare,
     * because get(0) is called on it.
     */
    private void addFareRows(final List<IFlightFare> fares) {
        LinearLayout faresContainer = (LinearLayout) getView().findViewById(R.id.ll_fares);
        LinearLayout allFaresContainer = (LinearLayout) getView().findViewById(R.id.ll_all_fares);
        faresContainer.removeAllViews();
        allFaresContainer.removeAllViews();

        int numExtraFares = 0;

        IFlightFare firstFare = fares.get(0);
        View firstFareView = createFareView(firstFare, faresContainer);
        faresContainer.addView(firstFareView);
        // The divider separates the first fare from a second one, so a single fare doesn't need
        // it.
        if (fares.size() == 1) {
            // If there is just one fare, hide the divider
            firstFareView.findViewById(R.id.view_divider).setVisibility(View.GONE);
        }

        IFlightFare secondFare = null;
        IFlightFare firstExtraFare = null;

        // Fares equal to the first are skipped, so duplicates of it neither add a second row nor
        // count as extras. The first other fare becomes the second row. Every fare after that
        // counts as an extra, and the first of them supplies the price in the summary.
        for (IFlightFare fare : fares) {
            if (!fare.equals(firstFare)) {
                if (secondFare == null) {
                    secondFare = fare;
                    View secondFareView = createFareView(secondFare, faresContainer);
                    secondFareView.findViewById(R.id.view_divider).setVisibility(View.GONE);
                    faresContainer.addView(secondFareView);
                } else if (firstExtraFare == null) {
                    firstExtraFare = fare;
                    numExtraFares++;
                } else {
                    numExtraFares++;
                }
            }
        }

        if (numExtraFares > 0) {
            // There are extra fares to show
            TextView tvSummary = (TextView) getView().findViewById(R.id.tv_summary);
            // ChoiceFormat maps 1 to "fare" and anything from the next double above 1 upward to
            // "fares". So 1 extra gives "1 fare" and 3 give "3 fares". The summary uses the
            // effective fare of the first extra fare.
            String boldText =
                getString(R.string.ifl_more_fare_text, numExtraFares, new ChoiceFormat(new double[] { 1, ChoiceFormat.nextDouble(1.0)
                }, new String[] { "fare", "fares"
                }).format(numExtraFares), CurrencyFormatter.getInstance().getDefaultCurrencySymbol(), firstExtraFare.getEffectiveFare());
            tvSummary.setText(boldText);

            // The summary frame and the view-all button both swap the compact card for the full
            // list. The view-less listener below swaps them back.
            View.OnClickListener viewAllFareClickListener = new View.OnClickListener() {
                @Override public void onClick(View v) {
                    getView().findViewById(R.id.cv_fares).setVisibility(View.GONE);
                    getView().findViewById(R.id.cv_all_fares).setVisibility(View.VISIBLE);
                }
            };

            getView().findViewById(R.id.fl_fare_summary).setOnClickListener(viewAllFareClickListener);
            getView().findViewById(R.id.btn_view_all).setOnClickListener(viewAllFareClickListener);
            getView().findViewById(R.id.fl_fare_summary).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.fl_fare_summary).setVisibility(View.GONE);
        }

        // Add a header
        View headerView = LayoutInflater.from(getActivity())
            .inflate(R.layout.ifl_view_flight_fare_card_header, allFaresContainer, false);
        ((TextView) headerView.findViewById(R.id.tv_title)).setText(R.string.ifl_booking_options);
        allFaresContainer.addView(headerView);

        // The iterator is used so the last row can be recognized and have its divider hidden.
        Iterator<IFlightFare> iterator = fares.iterator();
        while (iterator.hasNext()) {
            IFlightFare fare = iterator.next();
            View fareView = createFareView(fare, allFaresContainer);
            allFaresContainer.addView(fareView);
            if (!iterator.hasNext()) {
                fareView.findViewById(R.id.view_divider).setVisibility(View.GONE);
            }
        }

        // Add the footer
        View.OnClickListener viewLessClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                getView().findViewById(R.id.cv_fares).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.cv_all_fares).setVisibility(View.GONE);
            }
        };

        getView().findViewById(R.id.fl_view_less_container).setOnClickListener(viewLessClickListener);
        getView().findViewById(R.id.btn_view_less).setOnClickListener(viewLessClickListener);

        // The summary block always shows the first fare in the list, whatever the fare rows show.
        final IFlightFare summaryFare = fares.get(0);
        View fareSummaryContainer = getView().findViewById(R.id.fare_summary_container);
        TextView tvEarn = (TextView) fareSummaryContainer.findViewById(R.id.tv_earn);
        TextView tvCurrency = (TextView) fareSummaryContainer.findViewById(R.id.tv_currency);
        TextView tvFare = (TextView) fareSummaryContainer.findViewById(R.id.tv_fare);
        TextView tvOriginalFare = (TextView) fareSummaryContainer.findViewById(R.id.tv_original_fare);
        View rlOriginalFare = fareSummaryContainer.findViewById(R.id.rl_original_fare);
        // The earn line and its image are shown or hidden together, based only on whether the earn
        // amount is positive.
        if (summaryFare.getEarnAmount() > 0) {
            tvEarn.setText("Earn \u20B9" + summaryFare.getEarnAmount());
            tvEarn.setVisibility(View.VISIBLE);
            fareSummaryContainer.findViewById(R.id.iv_jalrono_money_image).setVisibility(View.VISIBLE);
        } else {
            tvEarn.setVisibility(View.GONE);
            fareSummaryContainer.findViewById(R.id.iv_jalrono_money_image).setVisibility(View.GONE);
        }
        // When part of the fare is paid with burn, the plain fare is shown as the original price
        // next to the effective fare.
        if (summaryFare.getBurnAmount() > 0) {
            tvOriginalFare.setText("\u20B9" + String.valueOf(summaryFare.getFare()));
            rlOriginalFare.setVisibility(View.VISIBLE);
        } else {
            rlOriginalFare.setVisibility(View.GONE);
        }
        tvCurrency.setText(CurrencyFormatter.getInstance().getDefaultCurrencySymbol());
        tvFare.setText(String.valueOf(summaryFare.getEffectiveFare()));
        View.OnClickListener fareClickListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The branch follows the provider's redirection type when the click happens. A
                // type not listed here does nothing.
                switch (summaryFare.getProvider().getRedirectionType()) {
                    case IXIBOOK:
                        if (listener != null) {
                            listener.onIxiBookSelected(searchResponse, flightResult, summaryFare);
                        }
                        break;
                    case APP:
                        if (listener != null) {
                            listener.onAppSelected(searchResponse, flightResult, summaryFare);
                        }
                        break;
                    case WEB:
                        if (listener != null) {
                            listener.onWebSelected(searchResponse, flightResult, summaryFare);
                        }
                        break;
                }
            }
        };
        // Looking up the container's own id inside itself finds the container, so the whole
        // summary area and the book button share one listener.
        fareSummaryContainer.findViewById(R.id.fare_summary_container)
            .setOnClickListener(fareClickListener);
        fareSummaryContainer.findViewById(R.id.btn_book_now).setOnClickListener(fareClickListener);
        fareSummaryContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates a fare row against the given parent without attaching it; the caller adds it. The
     * row carries the provider logo, prices, badges and a booking button that forwards the fare to
     * the listener.
     */
    private View createFareView(final IFlightFare fare, ViewGroup parent) {
        View fareView =
            getActivity().getLayoutInflater().inflate(R.layout.ifl_row_flight_fare, parent, false);

        View.OnClickListener selectionListener;
        Button button;

        String logoUrl = FlightUrlBuilder.buildProviderLogoUrl(getActivity(), fare.getProvider().getId());

        ImageView ivProvider = (ImageView) fareView.findViewById(R.id.iv_provider);
        Picasso.with(getActivity()).load(logoUrl).into(ivProvider);
        ivProvider.setContentDescription(fare.getProvider().toString() + " logo");

        fareView.findViewById(R.id.tv_baggage_info).setVisibility(
            fare.isHandBaggageOnly() ? View.VISIBLE : View.GONE);
        // A dynamic discount takes precedence over burn for the original price, which is the fare
        // plus the discount. For example, 4500 with a discount of 300 shows 4800 as the original
        // price. Without a discount, a positive burn shows the plain fare as the original price.
        if (fare.getProvider().getDynamicDiscount() > 0) {
            TextView tvOriginalFare = (TextView) fareView.findViewById(R.id.tv_original_fare);
            tvOriginalFare.setText("\u20B9" + (fare.getFare() + fare.getProvider().getDynamicDiscount()));
            fareView.findViewById(R.id.rl_original_fare).setVisibility(View.VISIBLE);
        } else if (fare.getBurnAmount() > 0) {
            TextView tvOriginalFare = (TextView) fareView.findViewById(R.id.tv_original_fare);
            tvOriginalFare.setText("\u20B9" + String.valueOf(fare.getFare()));
            fareView.findViewById(R.id.rl_original_fare).setVisibility(View.VISIBLE);
        }
        ((TextView) fareView.findViewById(R.id.tv_currency)).setText(CurrencyFormatter.getInstance()
            .getDefaultCurrencySymbol());
        ((TextView) fareView.findViewById(R.id.tv_fare)).setText(String.valueOf(fare.getEffectiveFare()));
        // The same order decides the badge: a discount shows an instant-off amount, and otherwise
        // a positive earn amount shows the earn text and its image. A discount hides the earn
        // badge even when the earn amount is positive.
        if (fare.getProvider().getDynamicDiscount() > 0) {
            TextView tvEarn = (TextView) fareView.findViewById(R.id.tv_earn);
            tvEarn.setText("\u20B9"
                + fare.getProvider().getDynamicDiscount()
                + " instant off");
            tvEarn.setVisibility(View.VISIBLE);
        } else if (fare.getEarnAmount() > 0) {
            ((TextView) fareView.findViewById(R.id.tv_earn)).setText("Earn \u20B9" + fare.getEarnAmount());
            fareView.findViewById(R.id.tv_earn).setVisibility(View.VISIBLE);
            fareView.findViewById(R.id.iv_jalrono_money).setVisibility(View.VISIBLE);
        }
        // The redirection type picks which button appears, the IXIBOOK one or the plain book
        // button. Both listeners dispatch on the type again when clicked, and the whole row also
        // responds to taps.
        if (fare.getProvider().getRedirectionType() == Provider.RedirectionType.IXIBOOK) {
            // Show ixibook button under these conditions
            selectionListener = new View.OnClickListener() {
                @Override public void onClick(View v) {
                    switch (fare.getProvider().getRedirectionType()) {
                        case IXIBOOK:
                            if (listener != null) {
                                listener.onIxiBookSelected(searchResponse, flightResult, fare);
                            }
                            break;
                        case APP:
                            if (listener != null) {
                                listener.onAppSelected(searchResponse, flightResult, fare);
                            }
                            break;
                        case WEB:
                            if (listener != null) {
                                listener.onWebSelected(searchResponse, flightResult, fare);
                            }
                            break;
                    }
                }
            };
            button = (Button) fareView.findViewById(R.id.btn_ixibook);
            button.setOnClickListener(selectionListener);
            button.setVisibility(View.VISIBLE);
            fareView.setOnClickListener(selectionListener);
        } else {
            // Show book button otherwise
            selectionListener = new View.OnClickListener() {
                @Override public void onClick(View v) {
                    switch (fare.getProvider().getRedirectionType()) {
                        case IXIBOOK:
                            if (listener != null) {
                                listener.onIxiBookSelected(searchResponse, flightResult, fare);
                            }
                            break;
                        case APP:
                            if (listener != null) {
                                listener.onAppSelected(searchResponse, flightResult, fare);
                            }
                            break;
                        case WEB:
                            if (listener != null) {
                                listener.onWebSelected(searchResponse, flightResult, fare);
                            }
                            break;
                    }
                }
            };
            button = (Button) fareView.findViewById(R.id.btn_book);
            button.setOnClickListener(selectionListener);
            fareView.findViewById(R.id.btn_book).setVisibility(View.VISIBLE);
            fareView.setOnClickListener(selectionListener);
        }
        // The fare is stored as the row's tag so code that holds only the view can get its fare
        // back.
        fareView.setTag(fare);
        return fareView;
    }

    @Override public void onSearchResponseReceived(FlightSearchResponse searchResponse) {
        this.searchResponse = searchResponse;
    }

    /**
     * Called by the child search fragment, possibly many times. The first call, while the field is
     * still null, removes the loader, reveals the detail views with the polling bar and refreshes
     * the options menu. Fares are redrawn on every call. Flight rows are built only the first
     * time, because addFlightRows appends.
     */
    @Override public void onFlightResultReceived(IFlightResult flightResult) {
        if (this.flightResult == null) {
            // Show Fragment Views
            Fragment f = getChildFragmentManager().findFragmentByTag(AnimatedLoaderFragment.TAG);
            if (f != null) {
                getChildFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
            }
            getView().findViewById(R.id.pb_polling).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.ll_detail_container).setVisibility(View.VISIBLE);
            getActivity().invalidateOptionsMenu();
        }

        showFares(flightResult);
        if (this.flightResult == null) {
            showFlights(flightResult);
        }

        this.flightResult = flightResult;
    }

    /**
     * Ends polling. The error panel with its finish button appears only if no result was ever
     * shown. Otherwise the details already drawn stay on screen.
     */
    @Override public void onNoFlightsFound() {
        Fragment f = getChildFragmentManager().findFragmentByTag(AnimatedLoaderFragment.TAG);
        if (f != null) {
            getChildFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }
        getView().findViewById(R.id.pb_polling).setVisibility(View.GONE);
        if (flightResult == null) {
            ((TextView) getView().findViewById(R.id.tv_message)).setText("Sorry! We couldn't find that flight");
            getView().findViewById(R.id.v_no_flight_results).setVisibility(View.VISIBLE);

            final Button btnSeeAllResults = (Button) getView().findViewById(R.id.btn_cta);
            btnSeeAllResults.setText("See All Results");
            btnSeeAllResults.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The button closes the hosting activity, returning to whatever screen
                    // launched it.
                    getActivity().finish();
                }
            });
        }
        pollingComplete = true;
    }

    /**
     * Shows the no-results panel with an error message. The action button is made invisible, so it
     * still takes up its space in the layout.
     */
    @Override public void onSearchError() {
        getView().findViewById(R.id.fl_no_results).setVisibility(View.VISIBLE);
        ((TextView) getView().findViewById(R.id.tv_message)).setText("Something isn't right. Please try again.");
        getView().findViewById(R.id.btn_cta).setVisibility(View.INVISIBLE);
    }

    public void setListener(FareSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Picks how the fragment gets its data: from arguments given in full, or through a search run
     * by a child fragment.
     */
    public enum Mode {
        LOAD_FROM_FLIGHT_RESULT, LOAD_FROM_SEARCH_REQUEST
    }

    /**
     * Receives the chosen fare together with the current response and result. Which method is
     * called depends on the fare provider's redirection type.
     */
    public interface FareSelectionListener {

        void onIxiBookSelected(FlightSearchResponse searchResponse, IFlightResult flightResult,
            IFlightFare fare);

        void onWebSelected(FlightSearchResponse searchResponse, IFlightResult flightResult,
            IFlightFare fare);

        void onAppSelected(FlightSearchResponse searchResponse, IFlightResult flightResult,
            IFlightFare fare);
    }
}
