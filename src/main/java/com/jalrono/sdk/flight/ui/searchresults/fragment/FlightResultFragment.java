/*
 * Shows the results of a flight search: it runs a child PollFragment, filters and sorts each batch
 * of results it receives, and displays them in one list for a one-way search or in two linked
 * outbound and inbound lists for a return search. onCreate reads the Arguments and picks the
 * starting sort orders, and onViewCreated builds the lists, adapters, headers and click handling
 * before adding the poll fragment. The poll fragment then calls onSearchResponse and
 * onPollResponse, and finally onPollingComplete or onPollingError. Every result list goes through
 * applyFilters, then sortResults, then displayResults, either on the main thread or through
 * FilterTask once a FlightFilter with active selections exists; that filter is only created when
 * polling completes. For a return search, choosing an outbound row rebuilds the inbound list
 * through populateInbound and shows the combined fare in a summary bar. Selections are broadcast
 * locally and handed to the host through ResultsListener.
 */
package com.jalrono.sdk.flight.ui.searchresults.fragment;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrono.sdk.flight.base.auth.TokenCallback;
import com.jalrono.sdk.flight.base.common.AnimationHelper;
import com.jalrono.sdk.flight.base.common.CurrencyFormatter;
import com.jalrono.sdk.flight.base.common.FlightFilterParams;
import com.jalrono.sdk.flight.base.entity.CalendarDates;
import com.jalrono.sdk.flight.base.entity.Flight;
import com.jalrono.sdk.flight.base.entity.FlightCalendarRequest;
import com.jalrono.sdk.flight.base.entity.FlightCalendarResponse;
import com.jalrono.sdk.flight.base.entity.FlightCombination;
import com.jalrono.sdk.flight.base.entity.FlightFare;
import com.jalrono.sdk.flight.base.entity.FlightFilter;
import com.jalrono.sdk.flight.base.entity.FlightPollResponse;
import com.jalrono.sdk.flight.base.entity.FlightResult;
import com.jalrono.sdk.flight.base.entity.FlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.FlightSearchResponse;
import com.jalrono.sdk.flight.base.entity.FlightSort;
import com.jalrono.sdk.flight.base.entity.IFlightFare;
import com.jalrono.sdk.flight.base.entity.IFlightResult;
import com.jalrono.sdk.flight.base.entity.InboundFlightResult;
import com.jalrono.sdk.flight.base.entity.OneWayFlightPollResponse;
import com.jalrono.sdk.flight.base.entity.OutboundFlightResult;
import com.jalrono.sdk.flight.base.entity.ReturnFlightPollResponse;
import com.jalrono.sdk.flight.base.entity.ReturnFlightResult;
import com.jalrono.sdk.flight.base.polling.PollFragment;
import com.jalrono.sdk.flight.base.polling.PollFragment.PollListener;
import com.jalrono.sdk.flight.base.util.FlightUtils;
import com.jalrono.sdk.flight.ui.LoginManager;
import com.jalrono.sdk.flight.ui.R;
import com.jalrono.sdk.flight.ui.base.BaseFragment;
import com.jalrono.sdk.flight.ui.calendar.FlightCalendarActivity;
import com.jalrono.sdk.flight.ui.common.AnimatedLoaderFragment;
import com.jalrono.lib.components.helper.RecyclerItemClickSupport;
import com.jalrono.lib.components.helper.RecyclerItemClickSupport.OnItemClickListener;
import com.jalrono.sdk.flight.ui.fareoutlook.fragment.FareOutlookFragment;
import com.jalrono.sdk.flight.ui.fareoutlook.fragment.FareOutlookFragment.DateSelectListener;
import com.jalrono.sdk.flight.ui.searchresults.adapter.InboundAdapter;
import com.jalrono.sdk.flight.ui.searchresults.adapter.OneWayAdapter;
import com.jalrono.sdk.flight.ui.searchresults.adapter.OneWayAdapter.OneWayAdapterListener;
import com.jalrono.sdk.flight.ui.searchresults.adapter.OutboundAdapter;
import com.jalrono.sdk.flight.ui.searchresults.adapter.ResultAdapter;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * Acts as the PollListener of the PollFragment it adds as a child. The host is expected to call
 * setListener early, because the booking, calendar, fare-outlook and row-click handlers call
 * listener directly, and only onFareSelected is guarded by a null check.
 */
public class FlightResultFragment
    extends BaseFragment
    implements PollListener {

    public static final String TAG = FlightResultFragment.class.getSimpleName();
    public static final String CANONICAL_NAME = FlightResultFragment.class.getCanonicalName();

    /**
     * Looked up on the first poll response of each view and null before then; applyFilters only
     * reads it when a filter exists, and the filter only exists after polling has completed.
     */
    SwitchCompat nonStopSwitch;
    /**
     * Resolved from the theme's colorAccent in initSettings and used as the text color of
     * whichever sort tab is selected.
     */
    int accentColor;

    /**
     * Both values come from the Arguments bundle in onCreate. A null filterParams means the
     * defaults apply: fare sort and no preset filter.
     */
    private FlightSearchRequest searchRequest;
    private FlightFilterParams filterParams;

    /**
     * Stored by onSearchResponse. It is read when the one-way tabs are built (isInternational),
     * when the filter is created and in every onFareSelected callback.
     */
    private FlightSearchResponse searchResponse;

    private RecyclerView outboundRecycler, inboundRecycler;
    /**
     * allResults is the last unfiltered list passed to displayResults, and refreshResults starts
     * from it. outboundResults and inboundResults are the lists handed to the adapters; they are
     * cleared and refilled in place before each adapter refresh.
     */
    private List<IFlightResult> allResults, outboundResults, inboundResults;
    private InboundAdapter inboundAdapter;
    private OneWayAdapter oneWayAdapter;
    /**
     * menuReady turns true on the first poll response so the Filter item appears. pollingComplete
     * gates the filter screen and is passed along in onFareSelected.
     */
    private boolean menuReady, pollingComplete;
    private ResultsListener listener;

    /**
     * outboundSort starts as filterParams' depart sort or FARE. inboundSort is set only when
     * filterParams gives a return sort or the search is a return search, so it can stay null for a
     * one-way search.
     */
    FlightSort outboundSort, inboundSort;
    /**
     * Null until onPollingComplete finds results. While it is null, sortResults sorts the incoming
     * list unfiltered, and applyFilters never starts a FilterTask.
     */
    FlightFilter filter;
    /**
     * Holds the most recent background filter run so onDestroyView can cancel it.
     */
    private FilterTask filterTask;
    OutboundAdapter outboundAdapter;

    private LinearLayout quickFilters;
    private TabLayout outboundSortTabs, inboundSortTabs;
    TabLayout.Tab cheapTab, fastTab, earlyTab, bestTab, inboundCheapTab, inboundBestTab;

    /**
     * The result last handed to onFareSelected. Each later poll response looks it up again and
     * broadcasts its refreshed fares.
     */
    private IFlightResult selectedResult;

    /**
     * Kept in a field so applyFilters can detach and reattach it while it brings the switch in
     * line with the filter, without the change triggering another refresh.
     */
    private CompoundButton.OnCheckedChangeListener nonStopListener;

    /**
     * Packs the Arguments under KEY_ARGUMENTS, which onCreate reads back. The framework recreates
     * the fragment through the no-argument constructor and restores this same bundle.
     */
    public static FlightResultFragment newInstance(Arguments arguments) {
        FlightResultFragment fragment = new FlightResultFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_ARGUMENTS", arguments);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs this public no-argument constructor to recreate the fragment; state
     * arrives only through the arguments bundle.
     */
    public FlightResultFragment() {
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the fragment was built by newInstance; otherwise getArguments or the Arguments
        // value is null and the next line throws.
        Arguments arguments = (Arguments)getArguments().getSerializable("KEY_ARGUMENTS");
        searchRequest = arguments.getSearchRequest();
        filterParams = arguments.getFilterParams();

        // initSettings calls getActivity(), so it has to run after the fragment is attached, which
        // is true by the time onCreate runs.
        initSettings();
    }

    /**
     * Picks the initial sort orders and the accent color. For example, with null filterParams a
     * return search gets FARE for both lists, while a one-way search gets FARE outbound and leaves
     * inboundSort null.
     */
    public void initSettings() {
        if (filterParams != null && filterParams.getDepartSort() != null) {
            outboundSort = filterParams.getDepartSort();
        } else {
            outboundSort = FlightSort.FARE;
        }

        if (filterParams != null && filterParams.getReturnSort() != null) {
            inboundSort = filterParams.getReturnSort();
        } else if (searchRequest.isReturnSearch()) {
            inboundSort = FlightSort.FARE;
        }

        // resolveAttribute with resolveRefs true follows references until it reaches a value, so
        // data holds the color int when colorAccent resolves to a color.
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        accentColor = typedValue.data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Inflated without a parent view, so the root's layout_ attributes are not applied against
        // the container.
        View view = inflater.inflate(R.layout.ifl_fragment_flight_result, null);

        // A one-way search has no inbound list, so its recycler is hidden from the start.
        if (!searchRequest.isReturnSearch()) {
            view.findViewById(R.id.rv_inbound_flights).setVisibility(View.GONE);
        }

        return view;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Show the fancy animated loader
        AnimatedLoaderFragment loader = AnimatedLoaderFragment.newInstance(AnimatedLoaderFragment.Mode.FLIGHT);
        // The loader stays until hideLoader removes it on the first poll response, on completion
        // or on a polling error. Committing with state loss allowed keeps the commit from throwing
        // if state was already saved.
        getChildFragmentManager().beginTransaction()
            .add(R.id.fl_progress, loader, AnimatedLoaderFragment.TAG)
            .commitAllowingStateLoss();

        // A return search shows two header rows, outbound (depart to arrive) and inbound (arrive
        // to depart), each with its date as "MMM dd" in English, for example "Mar 05".
        if (searchRequest.isReturnSearch()) {
            getView().findViewById(R.id.view_outbound_summary).setVisibility(View.VISIBLE);
            ((TextView) getView().findViewById(R.id.rl_outbound_flights)
                .findViewById(R.id.tv_depart_arrive_airport_codes))
                .setText(searchRequest.getDepartAirport().getCode() + " - "
                    + searchRequest.getArriveAirport().getCode());
            ((TextView) getView().findViewById(R.id.rl_outbound_flights)
                .findViewById(R.id.tv_date))
                .setText(new SimpleDateFormat("MMM dd", Locale.ENGLISH)
                    .format(searchRequest.getDepartDate()));
            // Tapping the outbound header opens the calendar with both current dates. The result
            // comes back to onActivityResult under request code 1.
            getView().findViewById(R.id.rl_outbound_flights).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CalendarDates calendarDates =
                        new CalendarDates(searchRequest.getDepartDate(), searchRequest.getReturnDate());
                    FlightCalendarRequest flightCalendarRequest = new FlightCalendarRequest();

                    flightCalendarRequest.setTravelClass(searchRequest.getTravelClass().getApiName());
                    flightCalendarRequest.setDestinationAirportCode(searchRequest.getArriveAirport().getCode());
                    flightCalendarRequest.setArriveAirportCode(searchRequest.getDepartAirport().getCode());
                    flightCalendarRequest.setCalendarDates(calendarDates);
                    // Both headers send return mode with the full date pair; they differ only in
                    // the RETURN_TAB_SELECTED extra.
                    flightCalendarRequest.setReturnMode(true);
                    final Intent flightCalendarIntent =
                        new Intent(getActivity(), FlightCalendarActivity.class);
                    flightCalendarIntent.putExtra("FLIGHT_CALENDAR_REQUEST", flightCalendarRequest);
                    flightCalendarIntent.putExtra("RETURN_TAB_SELECTED", false);

                    // Request code 1 is the only case onActivityResult handles.
                    startActivityForResult(flightCalendarIntent, 1);
                }
            });

            getView().findViewById(R.id.view_inbound_summary).setVisibility(View.VISIBLE);

            ((TextView) getView().findViewById(R.id.rl_inbound_flights)
                .findViewById(R.id.tv_depart_arrive_airport_codes))
                .setText(searchRequest.getArriveAirport().getCode() + " - "
                    + searchRequest.getDepartAirport().getCode());
            ((TextView) getView().findViewById(R.id.rl_inbound_flights)
                .findViewById(R.id.tv_date))
                .setText(new SimpleDateFormat("MMM dd", Locale.ENGLISH)
                    .format(searchRequest.getReturnDate()));
            // Same request as the outbound header, but RETURN_TAB_SELECTED is true.
            getView().findViewById(R.id.rl_inbound_flights).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CalendarDates calendarDates =
                        new CalendarDates(searchRequest.getDepartDate(), searchRequest.getReturnDate());
                    FlightCalendarRequest flightCalendarRequest = new FlightCalendarRequest();

                    flightCalendarRequest.setTravelClass(searchRequest.getTravelClass().getApiName());
                    flightCalendarRequest.setDestinationAirportCode(searchRequest.getArriveAirport().getCode());
                    flightCalendarRequest.setArriveAirportCode(searchRequest.getDepartAirport().getCode());
                    flightCalendarRequest.setCalendarDates(calendarDates);
                    flightCalendarRequest.setReturnMode(true);
                    final Intent flightCalendarIntent =
                        new Intent(getActivity(), FlightCalendarActivity.class);
                    flightCalendarIntent.putExtra("FLIGHT_CALENDAR_REQUEST", flightCalendarRequest);
                    flightCalendarIntent.putExtra("RETURN_TAB_SELECTED", true);

                    startActivityForResult(flightCalendarIntent, 1);
                }
            });
        }

        // A new list for each view. It is passed to the adapter, and displayResults later refills
        // this same list and calls refresh on the adapter.
        outboundResults = new ArrayList<>();
        outboundRecycler = (RecyclerView)view.findViewById(R.id.rv_outbound_flights);
        // On the first layout, the recycler's height parameter is replaced by its measured pixel
        // height. The listener then unregisters itself, so this happens only once per view and
        // later content changes leave the height as it is.
        outboundRecycler.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                int oldLeft, int oldTop, int oldRight, int oldBottom) {

                new StringBuilder("View height: ").append(getView().getHeight())
                    .append(", Recycler Height: ").append(outboundRecycler.getHeight());
                //fix height based on view
                ViewGroup.LayoutParams layoutParams = outboundRecycler.getLayoutParams();
                layoutParams.height = outboundRecycler.getHeight();
                outboundRecycler.setLayoutParams(layoutParams);
                outboundRecycler.removeOnLayoutChangeListener(this);
            }

        });
        ((SimpleItemAnimator) outboundRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        outboundRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        outboundRecycler.setHasFixedSize(true);
        // A return search lists outbound results with a selectable row; a one-way search uses the
        // one-way adapter with an empty listener.
        if (searchRequest.isReturnSearch()) {
            outboundAdapter = new OutboundAdapter(getActivity(), searchRequest, outboundResults);
            outboundRecycler.setAdapter(outboundAdapter);
        } else {
            oneWayAdapter = new OneWayAdapter(getActivity(), searchRequest, outboundResults);
            oneWayAdapter.setListener(new OneWayAdapterListener() {});
            outboundRecycler.setAdapter(oneWayAdapter);
        }
        // For a return search, position indexes outboundResults directly. Picking a row hides the
        // outbound selection bar, marks the row selected and rebuilds the inbound list, keeping
        // the current inbound choice if the new outbound offers the same inbound key.
        RecyclerItemClickSupport.addTo(outboundRecycler).setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                if (searchRequest.isReturnSearch()) {
                    final IFlightResult outboundResult = outboundResults.get(position);
                    TextUtils.join(" - ", outboundResult.getFlightCombination().getFlights());
                    TextUtils.join(" - ", new ArrayList<String>() {{
                        for (Flight flight : outboundResult.getFlightCombination().getFlights()) {
                            SimpleDateFormat departSdf = new SimpleDateFormat("dd/MM|HH:mm|Z", Locale.ENGLISH);
                            departSdf.setTimeZone(flight.getDepartAirport().getTimeZone());
                            SimpleDateFormat arriveSdf = new SimpleDateFormat("dd/MM|HH:mm|Z", Locale.ENGLISH);
                            arriveSdf.setTimeZone(flight.getArriveAirport().getTimeZone());

                            add(departSdf.format(flight.getDepartTime()) + "|" + flight.getDepartAirport().getTimeZone().inDaylightTime(flight.getDepartTime()) + "*" + arriveSdf.format(flight.getArriveTime()) + "|" + flight.getArriveAirport().getTimeZone().inDaylightTime(flight.getArriveTime()));
                        }
                    }});

                    // The outbound list of a return search is filled from
                    // getOutboundFareKeyToOutboundFlightResult, and displayResults relies on this
                    // same cast.
                    final OutboundFlightResult result = (OutboundFlightResult) outboundResult;
                    final View panel = getView()
                            .findViewById(R.id.rl_outbound_flights)
                            .findViewById(R.id.ll_selection);
                    panel.setVisibility(View.GONE);

                    outboundAdapter.setSelectedResult(result, position);

                    // retainSelection is true here, so a user-chosen inbound row survives
                    // switching outbound rows when it is still available.
                    populateInbound(result, true);
                } else {

                    // In the one-way list, only view type 0 rows are results. getResultPosition
                    // maps the adapter position to an index in outboundResults, because the
                    // adapter also has rows of other view types. A type 2 row asks the host to
                    // start booking with bookingCallback.
                    if (outboundRecycler.getAdapter().getItemViewType(position) == 0) {
                        final IFlightResult outboundResult = outboundResults
                                .get(((OneWayAdapter) outboundRecycler.getAdapter()).getResultPosition(0, position));
                        TextUtils.join(" - ", outboundResult.getFlightCombination().getFlights());
                        TextUtils.join(" - ", new ArrayList<String>() {{
                            for (Flight flight : outboundResult.getFlightCombination().getFlights()) {
                                SimpleDateFormat departSdf = new SimpleDateFormat("dd/MM|HH:mm|Z", Locale.ENGLISH);
                                departSdf.setTimeZone(flight.getDepartAirport().getTimeZone());
                                SimpleDateFormat arriveSdf = new SimpleDateFormat("dd/MM|HH:mm|Z", Locale.ENGLISH);
                                arriveSdf.setTimeZone(flight.getArriveAirport().getTimeZone());

                                add(departSdf.format(flight.getDepartTime()) + "|" + flight.getDepartAirport().getTimeZone().inDaylightTime(flight.getDepartTime()) + "*" + arriveSdf.format(flight.getArriveTime()) + "|" + flight.getArriveAirport().getTimeZone().inDaylightTime(flight.getArriveTime()));
                            }
                        }});

                        // Remembered so that each following poll response rebroadcasts this
                        // result's refreshed fares.
                        selectedResult = outboundResult;

                        if (listener != null) {
                            listener.onFareSelected(searchResponse, selectedResult, pollingComplete);
                        }
                    } else if(outboundRecycler.getAdapter().getItemViewType(position) == 2){
                        listener.onBookingRequested(bookingCallback);
                    }
                }

            }
        });

        // The inbound list, its adapter and recycler exist only for return searches; for a one-way
        // search they stay null.
        if (searchRequest.isReturnSearch()) {
            inboundResults = new ArrayList<>();
            inboundAdapter = new InboundAdapter(getActivity(), searchRequest, inboundResults);
            inboundRecycler = (RecyclerView)view.findViewById(R.id.rv_inbound_flights);
            inboundRecycler.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    new StringBuilder("View height: ").append(getView().getHeight())
                        .append(", Recycler Height: ").append(inboundRecycler.getHeight());
                    //fix height based on view
                    ViewGroup.LayoutParams layoutParams = inboundRecycler.getLayoutParams();
                    layoutParams.height = inboundRecycler.getHeight();
                    inboundRecycler.setLayoutParams(layoutParams);
                    inboundRecycler.removeOnLayoutChangeListener(this);
                }
            });
            ((SimpleItemAnimator) inboundRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
            inboundRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
            inboundRecycler.setHasFixedSize(true);
            inboundRecycler.setAdapter(inboundAdapter);
            // Pairs the tapped inbound row with the outbound selection held by outboundAdapter and
            // shows the pair's fare in the summary bar. selectedResult is only set when Book Now
            // is tapped.
            RecyclerItemClickSupport.addTo(inboundRecycler).setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    final IFlightResult inboundResult = inboundResults.get(position);
                    TextUtils.join(" - ", inboundResult.getFlightCombination().getFlights());
                    TextUtils.join(" - ", new ArrayList<String>() {{
                        for (Flight flight : inboundResult.getFlightCombination().getFlights()) {
                            SimpleDateFormat departSdf = new SimpleDateFormat("dd/MM|HH:mm|Z", Locale.ENGLISH);
                            departSdf.setTimeZone(flight.getDepartAirport().getTimeZone());
                            SimpleDateFormat arriveSdf = new SimpleDateFormat("dd/MM|HH:mm|Z", Locale.ENGLISH);
                            arriveSdf.setTimeZone(flight.getArriveAirport().getTimeZone());

                            add(departSdf.format(flight.getDepartTime()) + "|" + flight.getDepartAirport().getTimeZone().inDaylightTime(flight.getDepartTime()) + "*" + arriveSdf.format(flight.getArriveTime()) + "|" + flight.getArriveAirport().getTimeZone().inDaylightTime(flight.getArriveTime()));
                        }
                    }});

                    final InboundFlightResult result = (InboundFlightResult) inboundResult;
                    final View panel = getView()
                        .findViewById(R.id.ll_inbound_flights)
                        .findViewById(R.id.ll_selection);
                    panel.setVisibility(View.GONE);

                    inboundAdapter.setSelectedResult(outboundAdapter.getSelectedResult(), result, position);

                    ReturnFlightResult returnFlightResult = new ReturnFlightResult(outboundAdapter.getSelectedResult()
                            .getFlightCombination(),result.getFlightCombination(), result.getFares());

                    showFareSummary(returnFlightResult);
                }
            });


            // Each list drives its own selection bar, which shows a compact copy of the selected
            // row while that row is scrolled off screen.
            outboundRecycler.addOnScrollListener(
                new SelectionScrollListener(getView()
                    .findViewById(R.id.rl_outbound_flights)
                    .findViewById(R.id.ll_selection)));
            inboundRecycler.addOnScrollListener(
                new SelectionScrollListener(getView()
                    .findViewById(R.id.ll_inbound_flights)
                    .findViewById(R.id.ll_selection)));
            getView().findViewById(R.id.ll_inbound_flights).setVisibility(View.VISIBLE);

            // For a logged-out user a banner is shown. Tapping it asks the host for booking with
            // bookingCallback, whose success reruns the current search. The close icon animates
            // the banner out and only sets it to GONE when the animation ends.
            if (!LoginManager.getInstance().isLoggedIn()) {
                final View moneyLoginContainer = getView()
                    .findViewById(R.id.money_login_container);
                moneyLoginContainer.setVisibility(View.VISIBLE);
                moneyLoginContainer.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        listener.onBookingRequested(bookingCallback);
                    }
                });
                getView().findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        AnimationHelper.animateOut(moneyLoginContainer, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {}

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                moneyLoginContainer.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {}
                        });

                    }
                });
            }
        }

        // Removes any PollFragment left under the same tag in the enclosing fragment manager
        // before starting a fresh poll. The new one goes into the child manager, which is the one
        // onDestroyView clears.
        Fragment pollFfragment = getFragmentManager().findFragmentByTag(PollFragment.TAG);
        if (pollFfragment != null) {
            getFragmentManager()
                .beginTransaction()
                .remove(pollFfragment)
                .commitAllowingStateLoss();
        }
        // Each created view starts a new poll for the same searchRequest; the listener is set on
        // the instance, so all poll callbacks arrive in this fragment.
        PollFragment pollFragment = PollFragment.newInstance(searchRequest);
        pollFragment.setPollListener(this);
        getChildFragmentManager()
            .beginTransaction()
            .add(pollFragment, PollFragment.TAG)
            .commitAllowingStateLoss();
    }

    /**
     * Handles the calendar result. A new search is requested only if at least one date changed.
     * For example, the same depart date with a return date moved by one day makes the inner check
     * false, so the negation triggers a search; two unchanged dates do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //Calendar result.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    FlightCalendarResponse response =
                        (FlightCalendarResponse) data.getExtras()
                            .getSerializable("FLIGHT_CALENDAR_RESPONSE");
                    CalendarDates calendarDates = response.getCalendarDates();
                    //If date is changed.
                    if (!(searchRequest.getDepartDate().equals(calendarDates.getDepartDate())
                        && searchRequest.getReturnDate().equals(calendarDates.getReturnDate()))) {
                        // The clone keeps the displayed request untouched; only the copy gets the
                        // new dates before it goes to the host.
                        FlightSearchRequest request = searchRequest.clone();
                        request.setDepartDate(calendarDates.getDepartDate());
                        request.setReturnDate(calendarDates.getReturnDate());
                        listener.onSearchRequested(request);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The first poll response of a one-way search reads searchResponse.isInternational, so this
     * callback is expected to arrive before any poll response.
     */
    @Override
    public void onSearchResponse(FlightSearchResponse searchResponse) {
        this.searchResponse = searchResponse;
    }

    /**
     * Each response is turned into a fresh list from its map values and run through applyFilters,
     * replacing the earlier list rather than merging with it.
     */
    @Override
    public void onPollResponse(FlightPollResponse response) {
        new StringBuilder("onPollResultsReceived ").append(response.getClass().getSimpleName());
        hideLoader();

        // The tabs, non-stop switch and quick filters are built only once, on the first poll
        // response of each view. outboundSortTabs stays non-null until the view is destroyed, so
        // later responses skip this block.
        if (outboundSortTabs == null) {
            outboundSortTabs = (TabLayout)getView().findViewById(R.id.tl_outbound_sort);

            cheapTab = outboundSortTabs.newTab()
                .setText("CHEAP")
                .setCustomView(R.layout.ifl_tab_flight_result);
            fastTab = outboundSortTabs.newTab()
                    .setText("FAST")
                    .setCustomView(R.layout.ifl_tab_flight_result);
            earlyTab = outboundSortTabs.newTab()
                    .setText("EARLY")
                    .setCustomView(R.layout.ifl_tab_flight_result);
            bestTab = outboundSortTabs.newTab()
                    .setText("BEST")
                    .setCustomView(R.layout.ifl_tab_flight_result);
            // CHEAP always comes first and BEST last. A one-way search adds FAST between them for
            // international routes or EARLY for domestic ones, while a return search shows only
            // CHEAP and BEST.
            outboundSortTabs.addTab(cheapTab);
            if(!searchRequest.isReturnSearch()) {
                if(searchResponse.isInternational())
                    outboundSortTabs.addTab(fastTab);
                else
                    outboundSortTabs.addTab(earlyTab);

            }
            outboundSortTabs.addTab(bestTab);

            // The saved sort is highlighted and selected before the selection listener is
            // attached, so this first selection does not start a refresh.
            if (outboundSort == FlightSort.FARE) {
                ((TextView) cheapTab.getCustomView().findViewById(android.R.id.text1))
                    .setTextColor(accentColor);
                cheapTab.select();
            } else if(outboundSort == FlightSort.SCORE){
                ((TextView) bestTab.getCustomView().findViewById(android.R.id.text1))
                        .setTextColor(accentColor);
                bestTab.select();
            } else if(outboundSort == FlightSort.DURATION){
                ((TextView) fastTab.getCustomView().findViewById(android.R.id.text1))
                        .setTextColor(accentColor);
                fastTab.select();
            } else if(outboundSort == FlightSort.TAKE_OFF_TIME){
                ((TextView) earlyTab.getCustomView().findViewById(android.R.id.text1))
                        .setTextColor(accentColor);
                earlyTab.select();
            }

            // Maps the selected tab object to a sort order and re-runs the pipeline over
            // allResults with that order. The tab being left goes back to the dark gray text
            // color.
            outboundSortTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    ((TextView)tab.getCustomView().findViewById(android.R.id.text1))
                        .setTextColor(accentColor);

                    if (cheapTab.equals(tab)) {
                        outboundSort = FlightSort.FARE;
                    } else if (fastTab.equals(tab)) {
                        outboundSort = FlightSort.DURATION;
                    } else if (earlyTab.equals(tab)) {
                        outboundSort = FlightSort.TAKE_OFF_TIME;
                    } else if (bestTab.equals(tab)) {
                        outboundSort = FlightSort.SCORE;
                    }

                    refreshResults();

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    ((TextView)tab.getCustomView().findViewById(android.R.id.text1))
                        .setTextColor(ContextCompat.getColor(getActivity(), R.color.ifl_gray_dark));
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Do nothing
                }
            });

            // The quick filter row starts disabled; onPollingComplete enables it and the switch
            // only after the filter has been created, which nonStopListener depends on.
            nonStopSwitch = (SwitchCompat)getView().findViewById(R.id.sc_non_stop);
            quickFilters = (LinearLayout)getView().findViewById(R.id.ll_quick_filters);
            quickFilters.setEnabled(false);
            nonStopListener = new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Writes the switch state into the filter and refreshes. applyFilters then
                    // sees that the filter and switch agree and leaves the switch alone.
                    filter.setFilterNonStop(nonStopSwitch.isChecked());
                    refreshResults();
                }
            };
            nonStopSwitch.setOnCheckedChangeListener(nonStopListener);

            quickFilters.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the row toggles the switch through performClick, which fires
                    // nonStopListener just like a direct tap.
                    nonStopSwitch.performClick();
                }
            });

            // The inbound tabs only offer CHEAP and BEST. Changing them re-sorts the inbound list
            // of the current outbound row and selects its first entry, because retainSelection is
            // false.
            if (searchRequest.isReturnSearch()) {
                inboundSortTabs = (TabLayout)getView().findViewById(R.id.tl_inbound_sort);

                inboundCheapTab =
                    inboundSortTabs.newTab()
                        .setText("CHEAP")
                        .setCustomView(R.layout.ifl_tab_flight_result);
                inboundSortTabs.addTab(inboundCheapTab);

                inboundBestTab =
                        inboundSortTabs.newTab()
                                .setText("BEST")
                                .setCustomView(R.layout.ifl_tab_flight_result);
                inboundSortTabs.addTab(inboundBestTab);

                if (inboundSort == FlightSort.FARE) {
                    ((TextView) inboundCheapTab.getCustomView().findViewById(android.R.id.text1))
                        .setTextColor(accentColor);
                    inboundCheapTab.select();
                } else if(inboundSort == FlightSort.SCORE){
                    ((TextView) inboundBestTab.getCustomView().findViewById(android.R.id.text1))
                            .setTextColor(accentColor);
                    inboundBestTab.select();
                }

                inboundSortTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        ((TextView)tab.getCustomView().findViewById(android.R.id.text1))
                            .setTextColor(accentColor);

                        if (inboundCheapTab.equals(tab)) {
                            inboundSort = FlightSort.FARE;
                        }else if (inboundBestTab.equals(tab)) {
                            inboundSort = FlightSort.SCORE;
                        }

                        populateInbound(outboundAdapter.getSelectedResult(), false);
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        ((TextView)tab.getCustomView().findViewById(android.R.id.text1))
                            .setTextColor(ContextCompat.getColor(getActivity(), R.color.ifl_gray_dark));
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                        // Do nothing
                    }
                });

                inboundSortTabs.setVisibility(View.VISIBLE);
            } else {
                // The quick filter row, with the non-stop switch, is shown only for one-way
                // searches.
                getView().findViewById(R.id.ll_quick_filters).setVisibility(View.VISIBLE);
            }
        }

        // The results area and the polling progress bar are shown on every response;
        // onPollingComplete hides the progress bar.
        getView().findViewById(R.id.ll_flight_results).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.pb_polling).setVisibility(View.VISIBLE);

        // A one-way response supplies its fare-key map of results. A return response supplies only
        // its outbound results; the inbound lists are read from each outbound result in
        // populateInbound.
        if (response instanceof OneWayFlightPollResponse) {
            OneWayFlightPollResponse polledResponse = (OneWayFlightPollResponse) response;
            applyFilters(new ArrayList<IFlightResult>(polledResponse.getFareKeyToFlightResult().values()));
        } else if (response instanceof ReturnFlightPollResponse) {
            ReturnFlightPollResponse polledResponse = (ReturnFlightPollResponse) response;
            applyFilters(new ArrayList<IFlightResult>(polledResponse.getOutboundFareKeyToOutboundFlightResult()
                .values()));
        }

        if (!searchRequest.isReturnSearch() && allResults != null && !allResults.isEmpty()) {
            // This reads allResults, which applyFilters has just set. No filter exists before
            // polling completes, so that path displays synchronously. An empty allResults is
            // skipped, since getLowestFare would have nothing to return.
            int minimumFare = FlightUtils.getLowestFare(allResults).getFare();
            // Looked up by tag so repeated poll responses update one outlook fragment with the
            // latest lowest fare instead of adding a new one each time.
            FareOutlookFragment outlookFragment =
                    (FareOutlookFragment) getChildFragmentManager()
                            .findFragmentByTag(FareOutlookFragment.CANONICAL_NAME);

            if(outlookFragment == null) {
                outlookFragment = FareOutlookFragment.newInstance(searchRequest.getDepartAirport().getCode(),
                        searchRequest.getArriveAirport().getCode(), searchRequest.getDepartDate(),
                        searchRequest.getTravelClass().getApiName());
                outlookFragment.selectPrice(minimumFare);

                getChildFragmentManager()
                        .beginTransaction()
                        .add(R.id.fl_fare_outlook_container,
                                outlookFragment,
                                FareOutlookFragment.CANONICAL_NAME)
                        .commitAllowingStateLoss();
            } else {
                outlookFragment.selectPrice(minimumFare);
            }
            // The listener is set again on every response. Picking a date clones the request with
            // that depart date and asks the host for a new search.
            outlookFragment.setDateListener(new DateSelectListener() {
                @Override
                public void onDateSelected(Date date) {
                    FlightSearchRequest updatedRequest =
                            searchRequest.clone();
                    updatedRequest.setDepartDate(date);

                    listener.onSearchRequested(updatedRequest);
                }
            });
        }

        // Rebroadcasts the chosen result with the fares from this response. A one-way choice is
        // looked up by its key in the new map. A return choice is rebuilt by finding the outbound
        // by its combination key, then the inbound inside it, and pairing both combinations with
        // the inbound's current fares.
        if (selectedResult instanceof FlightResult) {
            // A FlightResult is only chosen in a one-way search, whose responses are
            // OneWayFlightPollResponse, so the cast matches.
            broadcastFaresUpdate(((OneWayFlightPollResponse) response)
                .getFareKeyToFlightResult().get(selectedResult.getKey()));
        } else if (selectedResult instanceof ReturnFlightResult) {
            FlightCombination outboundSeletedCombination =
                    ((ReturnFlightResult) selectedResult).getOutboundFlightCombination();
            FlightCombination inboundSeletedCombination =
                    ((ReturnFlightResult) selectedResult).getInboundFlightCombination();
            OutboundFlightResult outboundSelectedResult =
                    ((ReturnFlightPollResponse) response)
                        .getOutboundFareKeyToOutboundFlightResult()
                            .get(outboundSeletedCombination.getKey());
            InboundFlightResult inboundSelectedResult =
                    outboundSelectedResult.getInboundFareKeyToFlightResult()
                            .get(inboundSeletedCombination.getKey());


            ReturnFlightResult returnFlightResult =
                new ReturnFlightResult(outboundSeletedCombination,
                    inboundSeletedCombination,
                    inboundSelectedResult.getFares());

            broadcastFaresUpdate(returnFlightResult);
        }

        // Runs once per fragment instance. It rebuilds the options menu so the Filter item
        // appears, and for return searches it gives both header rows a LayoutTransition, so later
        // visibility changes inside them animate.
        if (!menuReady) {
            menuReady = true;
            getActivity().invalidateOptionsMenu();

            if(searchRequest.isReturnSearch()) {
                ((RelativeLayout) getView().findViewById(R.id.rl_outbound_flights)).setLayoutTransition(new LayoutTransition());
                ((RelativeLayout) getView().findViewById(R.id.rl_inbound_flights)).setLayoutTransition(new LayoutTransition());
            }
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered with that manager in this
     * process get it, under the action and extra key used here.
     */
    public void broadcastFaresUpdate(IFlightResult flightResult) {
        Intent intent = new Intent("ACTION_UPDATED_FARES_RECEIVED");
        intent.putExtra("KEY_FLIGHT_RESULT", flightResult);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Marks the end of the search. With no results it shows a message whose button finishes the
     * activity; otherwise it creates the FlightFilter over allResults and enables the non-stop
     * controls. Completion is then broadcast locally in both cases.
     */
    @Override
    public void onPollingComplete() {
        hideLoader();

        getView().findViewById(R.id.pb_polling).setVisibility(View.GONE);

        if (allResults == null || allResults.size() == 0) {
            getView().findViewById(R.id.fl_no_results).setVisibility(View.VISIBLE);
            ((TextView)getView().findViewById(R.id.tv_message))
                .setText("Sorry! We couldn't find flights matching your search");
            Button cta = ((Button)getView().findViewById(R.id.btn_cta));
            cta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            cta.setText("Modify Search");
        } else {
            // The filter is built from allResults, the unfiltered list last displayed. With no
            // filter before this point, every earlier display ran on the main thread, so
            // allResults is already current.
            filter = new FlightFilter(searchRequest, searchResponse, allResults);
            // Only preset filterParams force a refresh here. Without them the list from the last
            // poll response stays on screen as it is.
            if (filterParams != null) {
                filter.setup(filterParams);
                refreshResults();
            }

            nonStopSwitch.setEnabled(true);
            quickFilters.setEnabled(true);
        }

        // Set after the filter exists, so the Filter menu item never opens the filter screen with
        // a null filter.
        pollingComplete = true;

        LocalBroadcastManager.getInstance(getActivity())
            .sendBroadcast(new Intent("ACTION_POLLING_COMPLETE"));
    }

    /**
     * Removes the loader if it is still found under its tag. It is called on every poll callback,
     * and once the loader is gone it does nothing.
     */
    public void hideLoader() {
        Fragment loader = getChildFragmentManager().findFragmentByTag(AnimatedLoaderFragment.TAG);
        if (loader != null) {
            getChildFragmentManager()
                .beginTransaction()
                .remove(loader)
                .commitAllowingStateLoss();
        }
    }

    /**
     * Shows the error message and makes the action button INVISIBLE rather than GONE, so the
     * button still takes up its space in the layout.
     */
    @Override
    public void onPollingError() {
        hideLoader();

        getView().findViewById(R.id.fl_no_results).setVisibility(View.VISIBLE);
        ((TextView)getView().findViewById(R.id.tv_message))
            .setText("Something isn't right. Please try searching again.");
        ((Button)getView().findViewById(R.id.btn_cta))
            .setVisibility(View.INVISIBLE);
    }

    /**
     * Re-runs filtering and sorting over allResults, the last unfiltered list given to
     * displayResults, using the current sort and filter.
     */
    final void refreshResults() {
        applyFilters(allResults);
    }

    /**
     * Synchronized on the fragment. A null list returns early, so refreshResults before any poll
     * response does nothing. With active filter selections the work goes to FilterTask; otherwise
     * sorting and display happen right away on the calling thread.
     */
    private synchronized void applyFilters(List<IFlightResult> results) {
        if (results == null) {
            return;
        }

        // For example, if the filter screen turned non-stop on while the switch is off, the switch
        // is checked with its listener detached; otherwise setChecked would call refreshResults,
        // which calls this method again.
        if (filter != null && filter.isFilterNonStop() != nonStopSwitch.isChecked()) {
            nonStopSwitch.setOnCheckedChangeListener(null);
            nonStopSwitch.setChecked(filter.isFilterNonStop());
            nonStopSwitch.setOnCheckedChangeListener(nonStopListener);
        }

        if (filter != null && filter.isAnySelected()) {
            // With filters active, filter and sort in the background.
            // Display results only after they are ready.
            filterTask = new FilterTask(results);
            filterTask.execute();
        } else {
            displayResults(results, sortResults(results));
        }
    }

    /**
     * A non-empty result refills the adapter list and shows it. An empty result with active
     * filters shows "No flights found" with a Modify Filters button. An empty result without
     * filters changes nothing on screen. allResults always takes the unfiltered input, so if 40
     * results filter down to 5, the adapter holds 5 and allResults holds 40.
     */
    private void displayResults(List<IFlightResult> results, List<IFlightResult> sortedResults) {
        if (!sortedResults.isEmpty()) {
            outboundResults.clear();
            outboundResults.addAll(sortedResults);
            ((ResultAdapter) outboundRecycler.getAdapter()).refresh();
            getView().findViewById(R.id.ll_flight_results).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.fl_no_results).setVisibility(View.GONE);

            if (searchRequest.isReturnSearch()) {
                // On every display, including each poll response, a return search moves the
                // outbound selection to the first row and rebuilds the inbound list without
                // keeping the previous inbound choice.
                OutboundFlightResult result = (OutboundFlightResult) sortedResults.get(0);

                View panel = getView()
                    .findViewById(R.id.rl_outbound_flights)
                    .findViewById(R.id.ll_selection);
                panel.setVisibility(View.GONE);

                outboundAdapter.setSelectedResult(result, 0);
                outboundRecycler.scrollToPosition(0);

                populateInbound(result, false);
            }
        } else if (filter != null && filter.isAnySelected()) {
            getView().findViewById(R.id.ll_flight_results).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.fl_no_results).setVisibility(View.VISIBLE);
            ((TextView)getView().findViewById(R.id.tv_message)).setText("Sorry! No flights found");
            Button cta = ((Button)getView().findViewById(R.id.btn_cta));
            cta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFilterScreen();
                }
            });
            cta.setText("Modify Filters");
        }

        // Rebuilds the menu so the Filter icon reflects whether any filter is selected.
        getActivity().invalidateOptionsMenu();

        allResults = results;
    }

    /**
     * Precondition: the outbound result has at least one inbound result. If it has none, get(0)
     * below throws. The method rebuilds the inbound list in inboundSort order, chooses the
     * selected row, and broadcasts the combined fare and shows it in the fare bar.
     */
    private void populateInbound(IFlightResult outboundResult, boolean retainSelection) {
        //inbound level
        inboundResults.clear();

        // The outbound list of a return search holds OutboundFlightResult values, as the click
        // handler also assumes.
        OutboundFlightResult result = (OutboundFlightResult) outboundResult;
        TreeSet<InboundFlightResult> treeSet = result.getInboundFlightResults();

        // The inbound set is copied into a list and sorted by inboundSort; the sorted list then
        // replaces the adapter's contents.
        List<IFlightResult> flightResults = FlightUtils.sort(inboundSort, new ArrayList<IFlightResult>(treeSet));
        inboundResults.addAll(flightResults);

        View panel = getView()
            .findViewById(R.id.ll_inbound_flights)
            .findViewById(R.id.ll_selection);
        panel.setVisibility(View.GONE);

        InboundFlightResult inboundResult = null;
        Integer position = null;

        // Retain inbound selection for a fixed outbound result
        IFlightResult currentInbound = inboundAdapter.getSelectedResult();
        // The labeled block is skipped entirely when the new outbound lacks the old inbound key.
        // Otherwise the scan finds that key in the new order and break outerloop leaves the whole
        // block. For example, a previously chosen key now sorted to index 3 gives position 3.
        outerloop:
        if (retainSelection && currentInbound != null
                && result.getInboundFareKeyToFlightResult()
                    .containsKey(currentInbound.getKey())) {
            // First check if same fare is present in the refershed list
            for (int i=0; i<inboundResults.size(); i++) {
                InboundFlightResult ir = (InboundFlightResult) inboundResults.get(i);
                if (ir.getKey().equals(currentInbound.getKey())) {
                    position = i;
                    inboundResult = ir;
                    break outerloop;
                }
            }
        }
        // If current selection is not present then select the first result
        if (inboundResult == null) {
            inboundResult = (InboundFlightResult) inboundResults.get(0);
            position = 0;
        }

        // The chosen inbound's fares become the fares of the combined return result.
        ConcurrentSkipListSet<FlightFare> tree = inboundResult.getFares();
        inboundAdapter.setSelectedResult(result, inboundResult, position);
        ReturnFlightResult returnFlightResult = new ReturnFlightResult(outboundResult.getFlightCombination(), inboundResult.getFlightCombination(), tree);
        broadcastFaresUpdate(returnFlightResult);
        showFareSummary(returnFlightResult);

        // The adapter is refreshed after the new selection is set, so the rows redraw with the
        // right selected row.
        inboundAdapter.refresh();

        final int finalPosition = position;
        // Posted so it runs after the refreshed list has been laid out. It scrolls only when the
        // selected row is not fully visible; for example, position 12 with rows 0 to 6 fully shown
        // scrolls smoothly to 12.
        inboundRecycler.post(new Runnable() {
            @Override
            public void run() {
                LinearLayoutManager lm = (LinearLayoutManager) inboundRecycler.getLayoutManager();
                if (finalPosition < lm.findFirstCompletelyVisibleItemPosition() ||
                        finalPosition > lm.findLastCompletelyVisibleItemPosition()) {
                    new StringBuilder("dispatching scroll to position: ").append(finalPosition);
                    inboundRecycler.smoothScrollToPosition(finalPosition);
                }
            }
        });
    }

    /**
     * Fills the fare bar from the first fare in the set's order; first() throws
     * NoSuchElementException on an empty set. The earn line appears only for a positive earn
     * amount, and the original-fare row only for a positive burn amount, showing getFare while the
     * main amount shows the effective fare.
     */
    private void showFareSummary(final ReturnFlightResult returnFlightResult) {

        final TreeSet<IFlightFare> fareSet = returnFlightResult.getFares();

        final IFlightFare fare = fareSet.first();

        final View fareSummary = getView().findViewById(R.id.fare_summary_container);
        final TextView currency = (TextView) fareSummary.findViewById(R.id.tv_currency);
        final TextView fareAmount = (TextView) fareSummary.findViewById(R.id.tv_fare);
        final TextView earn = (TextView) fareSummary.findViewById(R.id.tv_earn);

        if (fare.getEarnAmount() > 0) {
            earn.setText("Earn ₹" + fare.getEarnAmount());
            earn.setVisibility(View.VISIBLE);
            fareSummary.findViewById(R.id.iv_jalrono_money_image).setVisibility(View.VISIBLE);
        } else {
            earn.setVisibility(View.GONE);
            fareSummary.findViewById(R.id.iv_jalrono_money_image).setVisibility(View.GONE);
        }

        if (fare.getBurnAmount() > 0) {
            final TextView reducedFareTextView = (TextView) fareSummary.findViewById(R.id.tv_original_fare);
            reducedFareTextView.setText("₹" + fare.getFare());
            fareSummary.findViewById(R.id.rl_original_fare).setVisibility(View.VISIBLE);
        } else {
            fareSummary.findViewById(R.id.rl_original_fare).setVisibility(View.GONE);
        }

        //Set currency.
        currency.setText(CurrencyFormatter.getInstance().getDefaultCurrencySymbol());
        // The Integer tag holds the amount last shown. When it exists, the text counts from that
        // value to the new effective fare over 400 ms, for example 5200 down to 4800. The tag is
        // updated only when the animation ends, so an update that starts earlier animates from the
        // older value.
        if (fareAmount.getTag() instanceof Integer) {
            ValueAnimator valueAnimator =
                    ValueAnimator.ofInt((Integer) fareAmount.getTag(), fare.getEffectiveFare());
            valueAnimator.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fareAmount.setText(String.valueOf(animation.getAnimatedValue()));
                }
            });

            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {}

                @Override
                public void onAnimationEnd(Animator animation) {
                    fareAmount.setTag(fare.getEffectiveFare());
                }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
            valueAnimator.setDuration(400L);
            valueAnimator.start();
        } else {
            fareAmount.setText(String.valueOf(fare.getEffectiveFare()));
            fareAmount.setTag(fare.getEffectiveFare());
        }

        //Set on click listeners
        View btnBookNow = fareSummary.findViewById(R.id.btn_book_now);
        // Book Now records the pair as selectedResult, so later poll responses keep broadcasting
        // its refreshed fares, and hands it to the host.
        btnBookNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedResult = returnFlightResult;
                if (listener != null) {
                    listener.onFareSelected(searchResponse, returnFlightResult, pollingComplete);
                }
            }
        });

        fareSummary.setVisibility(View.VISIBLE);
    }

    /**
     * Once a filter exists, filter.apply() produces the list from the data the filter was built
     * with, and results is only used when no filter exists. Either way the list is sorted by
     * outboundSort. It runs off the main thread when called from FilterTask.
     */
    private List<IFlightResult> sortResults(List<IFlightResult> results) {
        List<IFlightResult> filteredResults =
            filter != null
                ? filter.apply()
                : new ArrayList<IFlightResult>(results);
        return FlightUtils.sort(outboundSort, filteredResults);
    }

    /**
     * The menu is cleared and rebuilt on each invalidation. Item id 1 appears only after the first
     * poll response, and 2 is MenuItem.SHOW_AS_ACTION_ALWAYS.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        if (menuReady) {
            MenuItem filterItem =
                menu.add(0, 1, 1, "Filter")
                    .setIcon(filter != null && filter.isAnySelected()
                        ? R.drawable.ifl_ic_flight_filter_applied
                        : R.drawable.ifl_ic_flight_filter);
            filterItem.setShowAsAction(2);
        }
    }

    /**
     * Before polling completes, a toast is shown instead of the filter screen, since the filter
     * does not exist yet.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            if (pollingComplete) {
                showFilterScreen();
            } else {
                Toast.makeText(getActivity(), "Please wait for the search to complete", Toast.LENGTH_SHORT)
                    .show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing until a filter exists. An existing filter fragment is reused by tag; otherwise
     * a new one is added over the activity content on the back stack with a clone of the filter,
     * so edits only reach this fragment when applied. The listener is set on both paths, and
     * applying replaces the filter and refreshes.
     */
    public void showFilterScreen() {
        if (filter == null) {
            return;
        }
        FlightFilterFragment fragment = (FlightFilterFragment) getFragmentManager()
            .findFragmentByTag(FlightFilterFragment.CANONICAL_NAME);
        if (fragment == null) {
            fragment = FlightFilterFragment
                .newInstance(new FlightFilterFragment.Arguments(searchRequest,
                    searchResponse, (FlightFilter) filter.clone()));

            getFragmentManager()
                .beginTransaction()
                .add(android.R.id.content, fragment, FlightFilterFragment.CANONICAL_NAME)
                .addToBackStack(FlightFilterFragment.CANONICAL_NAME)
                .commitAllowingStateLoss();
        }

        fragment.setFilterListener(new FlightFilterFragment.OnFilterAppliedListener() {
            @Override public void onFilterApplied(FlightFilter updatedFilter) {
                filter = updatedFilter;
                refreshResults();
            }
        });
    }

    /**
     * Stops the child poll and cancels any running filter task. For a task cancelled this way,
     * AsyncTask calls onCancelled instead of onPostExecute, so displayResults does not touch the
     * destroyed view.
     */
    @Override public void onDestroyView() {
        super.onDestroyView();

        Fragment pollFfragment = getChildFragmentManager().findFragmentByTag(PollFragment.TAG);
        if (pollFfragment != null) {
            getChildFragmentManager()
                .beginTransaction()
                .remove(pollFfragment)
                .commitAllowingStateLoss();
        }
        if (filterTask != null && !filterTask.isCancelled()) {
            filterTask.cancel(true);
        }
        // The tabs and controls belong to this view; the next view builds its own.
        outboundSortTabs = null;
        inboundSortTabs = null;
    }


    /**
     * Sets the host callback used by booking, new-search and fare-selection events; it must be set
     * before the user starts interacting with the results.
     */
    public void setListener(ResultsListener listener) {
        this.listener = listener;
    }

    /**
     * Runs sortResults on a background thread, then displayResults on the main thread. It keeps
     * the unfiltered input list so displayResults can store it as allResults.
     */
    private final class FilterTask extends AsyncTask<Void, Void, List<IFlightResult>> {

        private List<IFlightResult> results;

        @Override
        protected List<IFlightResult> doInBackground(Void... params) {
            return sortResults(results);
        }

        @Override
        protected void onPostExecute(List<IFlightResult> sortedResults) {
            displayResults(results, sortedResults);
        }

        FilterTask(List<IFlightResult> results) {
            super();
            this.results = results;
        }

    }

    /**
     * When a list stops scrolling, it checks whether the selected row is within the visible range.
     * If it is, the bar is hidden; if not, the bar shows the flight code, or "N flights" for a
     * connection, plus depart and arrive times as HH:mm in each airport's time zone.
     */
    private final class SelectionScrollListener
        extends RecyclerView.OnScrollListener {

        private View selectionBar;

        public SelectionScrollListener(View selectionBar) {
            this.selectionBar = selectionBar;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                LinearLayoutManager layoutManger =
                    (LinearLayoutManager) recyclerView.getLayoutManager();
                // Stays 0 for any other adapter type; this listener is only attached to the lists
                // of a return search.
                int selectedPosition = 0;
                if (recyclerView.getAdapter() instanceof OutboundAdapter) {
                    selectedPosition = ((OutboundAdapter) recyclerView.getAdapter()).getSelectedPosition();
                } else if (recyclerView.getAdapter() instanceof InboundAdapter) {
                    selectedPosition = ((InboundAdapter) recyclerView.getAdapter()).getSelectedPosition();
                }
                boolean isVisible =
                    selectedPosition >= layoutManger.findFirstVisibleItemPosition()
                        && selectedPosition <= layoutManger.findLastVisibleItemPosition();
                // The selection bar is shown only while the selected row is scrolled out of view
                if (isVisible) {
                    selectionBar.setVisibility(View.GONE);
                } else {
                    IFlightResult flightResult = ((ResultAdapter)recyclerView.getAdapter())
                            .getResults().get(selectedPosition);
                    if (flightResult.getFlightCombination().hasMultipleFlights()) {
                        ((TextView) selectionBar.findViewById(R.id.tv_flight_number))
                                .setText(flightResult.getFlightCombination().getFlights().size() + " flights");
                    } else {
                        ((TextView) selectionBar.findViewById(R.id.tv_flight_number))
                                .setText(flightResult.getFlightCombination().getFlights().get(0).getCode());
                    }

                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                    sdf.setTimeZone(flightResult.getFlightCombination()
                        .getDepartTimeZone());
                    ((TextView) selectionBar.findViewById(R.id.tv_depart_time))
                        .setText(sdf.format(flightResult.getFlightCombination()
                            .getDepartDate()));
                    sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                    sdf.setTimeZone(flightResult.getFlightCombination()
                        .getArriveTimeZone());
                    ((TextView) selectionBar.findViewById(R.id.tv_arrive_time))
                        .setText(sdf.format(flightResult.getFlightCombination()
                            .getArriveDate()));

                    if (selectionBar.getVisibility() == View.GONE) {
                        selectionBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }

    /**
     * Passed through the arguments Bundle as a Serializable, so serializing it also serializes the
     * search request and the filter params.
     */
    public static class Arguments
        implements Serializable {

        private FlightSearchRequest searchRequest;
        private FlightFilterParams filterParams;

        public Arguments(FlightSearchRequest searchRequest, FlightFilterParams filterParams) {
            this.searchRequest = searchRequest;
            this.filterParams = filterParams;
        }

        public FlightSearchRequest getSearchRequest() {
            return searchRequest;
        }

        public FlightFilterParams getFilterParams() {
            return filterParams;
        }

    }

    /**
     * Implemented by the host: booking requests from logged-out users or one-way booking rows, new
     * searches after date changes, and the fare chosen along with whether polling has finished.
     */
    public interface ResultsListener {
        void onBookingRequested(TokenCallback callback);

        void onSearchRequested(FlightSearchRequest request);

        void onFareSelected(FlightSearchResponse response, IFlightResult result, boolean pollingComplete);
    }

    /**
     * After a successful booking login, the same search request is sent to the host again. The
     * failure and start callbacks do nothing.
     */
    TokenCallback bookingCallback = new TokenCallback() {
        @Override public void onSuccess() {
            listener.onSearchRequested(searchRequest);
        }

        @Override public void onFailure(String message) {
        }

        @Override public void onStart() {
        }
    };

}
