/*
 * Shows the results of a one-way or return flight search and lets the user sort, filter and choose
 * a fare. onViewCreated starts a headless FlightSearchFragment with this fragment as its
 * SearchListener. Its callbacks arrive in order: onSearchComplete stores the response, then each
 * onPollUpdate builds the sort tabs once and redraws the sorted results, then onPollingFinished
 * builds the filter and unlocks the filter menu (or onSearchFailed shows an error). In return
 * searches the selected outbound row fills the inbound list, and the chosen pair drives a fare
 * summary whose book button reports to the ResultsListener. Sorting and filtering share
 * allResults, outboundSort, inboundSort and filter, while a date change replaces the whole
 * fragment with a new search.
 */
package com.jalrono.sdk.flight.ui.searchresults.fragment;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.HandlerThread;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrono.sdk.flight.base.common.CurrencyFormatter;
import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.sdk.flight.base.common.NetworkClient;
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
import com.jalrono.sdk.flight.base.entity.ReturnFlightResult;
import com.jalrono.sdk.flight.base.entity.ReturnFlightPollResponse;
import com.jalrono.sdk.flight.base.search.FlightSearchFragment;
import com.jalrono.sdk.flight.base.util.FlightResultComparator;
import com.jalrono.sdk.flight.ui.FlightResources;
import com.jalrono.sdk.flight.ui.base.BaseFragment;
import com.jalrono.sdk.flight.ui.calendar.FlightsCalendarActivity;
import com.jalrono.sdk.flight.ui.common.AnimatedLoaderFragment;
import com.jalrono.sdk.flight.ui.common.ItemClickSupport;
import com.jalrono.sdk.flight.ui.common.ThemeUtils;
import com.jalrono.sdk.flight.ui.fareoutlook.fragment.FareOutlookFragment;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.ChoiceFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * Must be created through newInstance so onCreate finds the request in its arguments. The host
 * should call setResultsListener to receive bookings and search changes. Most view work assumes
 * the view exists, because getView() is used without a null check.
 */
public class SearchResultsFragment extends BaseFragment implements FlightSearchFragment.SearchListener {

    /**
     * Callbacks to the host. onSearchRequestChanged fires from replaceSearch after the user picks
     * new dates. onResultSelected fires when the user books a one-way row or a return pair, and it
     * carries the current response and whether polling had finished.
     */
    public interface ResultsListener {

        void onSearchRequestChanged(FlightSearchRequest searchRequest);

        void onResultSelected(FlightSearchResponse response, IFlightResult flightResult, boolean pollingComplete);

    }

    public final static String TAG = SearchResultsFragment.class.getSimpleName();
    /**
     * Used as the fragment tag when replaceSearch puts a new instance into the container.
     */
    public final static String CANONICAL_NAME = SearchResultsFragment.class.getCanonicalName();

    /**
     * Read from the arguments in onCreate and never reassigned, so a different search always goes
     * through replaceSearch and a new fragment.
     */
    private FlightSearchRequest searchRequest;
    /**
     * Set only by onSearchComplete. setupSortTabs, createFilter and openFilterScreen read it, so
     * it must arrive before the first poll update.
     */
    private FlightSearchResponse searchResponse;

    private RecyclerView outboundList;
    private RecyclerView inboundList;

    /**
     * Last full, unfiltered list. showResults assigns it at its end, and refreshResults replays it
     * when the sort or filter changes. It is null until the first poll update is shown.
     */
    private List<IFlightResult> allResults;
    /**
     * The same list object the outbound adapter holds; it is cleared and refilled in place, then
     * the adapter is notified.
     */
    private List<IFlightResult> outboundResults;
    /**
     * Created only for return searches. It holds the sorted inbound options of the outbound row
     * selected at that moment.
     */
    private List<IFlightResult> inboundResults;

    private FlightResultsAdapter outboundAdapter;
    private FlightResultsAdapter inboundAdapter;

    /**
     * Starts as FARE and is changed by the outbound tabs; sortAndFilter always sorts by it.
     */
    private FlightSort outboundSort;
    /**
     * Null in one-way searches. Return searches set it in initDefaults and change it with the
     * inbound tabs.
     */
    private FlightSort inboundSort;

    /**
     * Null until onPollingFinished calls createFilter; later it is replaced by whatever the filter
     * screen applies. Many paths test it for null first.
     */
    private FlightFilter filter;

    private TabLayout outboundSortTabs;
    private TabLayout inboundSortTabs;

    private SwitchCompat nonStopSwitch;
    /**
     * Kept so updateResults can detach and reattach it while it sets the switch from the filter,
     * so the change does not call back into refreshResults.
     */
    private CompoundButton.OnCheckedChangeListener nonStopListener;

    /**
     * Turns true on the first poll update and never turns back; it gates the Filter menu item.
     */
    private boolean hasResults;
    /**
     * Set in onPollingFinished. The filter menu opens only after it, and it is passed along with
     * each selection.
     */
    private boolean pollingComplete;

    /**
     * Last result sent to notifySelection. Later poll updates look it up by key and broadcast its
     * refreshed fares.
     */
    private IFlightResult selectedResult;

    private ResultsListener resultsListener;

    /**
     * Resolved from the theme in initDefaults and used for the selected sort tab's text.
     */
    private int accentColor;

    public SearchResultsFragment() {
        // empty public constructor
    }

    /**
     * Stores the request as a serializable argument under KEY_SEARCH_REQUEST, which onCreate reads
     * back. Keeping it in the arguments lets a recreated fragment run the same search.
     */
    public static SearchResultsFragment newInstance(FlightSearchRequest searchRequest) {
        SearchResultsFragment searchResultsFragment = new SearchResultsFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_SEARCH_REQUEST", searchRequest);
        searchResultsFragment.setArguments(args);
        return searchResultsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires newInstance: without arguments getArguments() returns null and this line
        // throws.
        searchRequest = (FlightSearchRequest) getArguments().getSerializable("KEY_SEARCH_REQUEST");

        initDefaults();
    }

    /**
     * Sets FARE as the starting sort for outbound, and for inbound only in return searches, and
     * caches the theme accent. It needs searchRequest already set and an attached activity, which
     * is why onCreate calls it after reading the arguments.
     */
    public void initDefaults() {
        outboundSort = FlightSort.FARE;
        if (searchRequest.isReturnSearch()) {
            inboundSort = FlightSort.FARE;
        }

        // resolveAttribute with resolveRefs true follows references, so data ends up holding the
        // final color value.
        TypedValue themeValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(FlightResources.Attr.colorAccent, themeValue, true);
        accentColor = themeValue.data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers for options menu callbacks, so the Filter item can be added once results
        // exist.
        setHasOptionsMenu(true);

        View view = inflater.inflate(FlightResources.Layout.ifl_fragment_flight_result, null);

        // One-way searches have no inbound list, so it is removed from the layout.
        if (!searchRequest.isReturnSearch()) {
            view.findViewById(FlightResources.Id.rv_inbound_flights).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A loading animation sits in fl_progress until removeLoader runs on the first poll
        // update, at polling end or on failure.
        AnimatedLoaderFragment fragment = AnimatedLoaderFragment.newInstance(AnimatedLoaderFragment.Mode.FLIGHT);
        getChildFragmentManager().beginTransaction()
                .add(FlightResources.Id.fl_progress, fragment, AnimatedLoaderFragment.CANONICAL_NAME)
                .commit();

        // Return searches get one header bar per direction showing the route and date, with the
        // airport codes reversed for the inbound bar; the date reads like "Mar 05". Tapping a bar
        // opens the calendar on that leg's tab.
        if (searchRequest.isReturnSearch()) {
            getView().findViewById(FlightResources.Id.view_outbound_summary).setVisibility(View.VISIBLE);
            ((TextView) getView().findViewById(FlightResources.Id.rl_outbound_flights)
                    .findViewById(FlightResources.Id.tv_depart_arrive_airport_codes)).setText(
                    searchRequest.getDepartAirport().getCode() + " - " + searchRequest.getArriveAirport().getCode());

            ((TextView) getView().findViewById(FlightResources.Id.rl_outbound_flights)
                    .findViewById(FlightResources.Id.tv_date)).setText(
                    new SimpleDateFormat("MMM dd", Locale.ENGLISH).format(searchRequest.getDepartDate())
            );

            getView().findViewById(FlightResources.Id.rl_outbound_flights).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCalendar(false);
                }
            });

            getView().findViewById(FlightResources.Id.view_inbound_summary).setVisibility(View.VISIBLE);
            ((TextView) getView().findViewById(FlightResources.Id.rl_inbound_flights)
                    .findViewById(FlightResources.Id.tv_depart_arrive_airport_codes)).setText(
                    searchRequest.getArriveAirport().getCode() + " - " + searchRequest.getDepartAirport().getCode());

            ((TextView) getView().findViewById(FlightResources.Id.rl_inbound_flights)
                    .findViewById(FlightResources.Id.tv_date)).setText(
                    new SimpleDateFormat("MMM dd", Locale.ENGLISH).format(searchRequest.getReturnDate())
            );

            getView().findViewById(FlightResources.Id.rl_inbound_flights).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCalendar(true);
                }
            });
        }

        // The list given to the adapter is the same object that showResults later clears and
        // refills.
        outboundResults = new ArrayList<>();
        outboundAdapter = new FlightResultsAdapter(searchRequest, outboundResults);
        outboundList = (RecyclerView) view.findViewById(FlightResources.Id.rv_outbound_flights);
        // After the first layout, the list's height parameter is set to its measured pixel height
        // and the listener removes itself, so this runs once. With setHasFixedSize below, this
        // keeps later data changes from resizing the list.
        outboundList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                new StringBuilder("View height: ").append(getView().getHeight()).append(", Recycler Height: ").append(outboundList.getHeight());
                ViewGroup.LayoutParams layoutParams = outboundList.getLayoutParams();
                layoutParams.height = outboundList.getHeight();
                outboundList.setLayoutParams(layoutParams);
                outboundList.removeOnLayoutChangeListener(this);
            }
        });
        ((SimpleItemAnimator) outboundList.getItemAnimator()).setSupportsChangeAnimations(false);
        // Change animations were turned off just above, so notifyItemChanged calls for selection
        // redraw rows in place without a crossfade.
        outboundList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Allowed because the height is pinned, so adapter updates need no relayout of the parent.
        outboundList.setHasFixedSize(true);
        outboundList.setAdapter(outboundAdapter);
        // Outbound rows are OutboundFlightResult in return searches and FlightResult in one-way
        // searches. An outbound is selected and its inbound options reloaded, keeping the earlier
        // inbound choice if this outbound offers it. A one-way result is reported straight away as
        // the booking choice.
        ItemClickSupport.get(outboundList).setOnItemClickListener(new ItemClickSupport.ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int pos, View v) {
                final IFlightResult flightResult = outboundResults.get(pos);
                logFlightDetails(flightResult);
                if (flightResult instanceof OutboundFlightResult) {
                    OutboundFlightResult outboundFlightResult = (OutboundFlightResult) flightResult;
                    // Hides the sticky summary, since the row just tapped is on screen.
                    getView().findViewById(FlightResources.Id.rl_outbound_flights).findViewById(FlightResources.Id.ll_selection).setVisibility(View.GONE);
                    // Rebinds the old and new rows so the highlight moves.
                    outboundAdapter.setSelectedResult(outboundFlightResult, pos);
                    populateInbound(outboundFlightResult, true);
                } else if (flightResult instanceof FlightResult) {
                    notifySelection(flightResult);
                }
            }
        });

        // The inbound list gets the same pinned height, fixed size and no change animations as the
        // outbound list.
        if (searchRequest.isReturnSearch()) {
            inboundResults = new ArrayList<>();
            inboundAdapter = new FlightResultsAdapter(searchRequest, inboundResults);
            inboundList = (RecyclerView) view.findViewById(FlightResources.Id.rv_inbound_flights);
            inboundList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    new StringBuilder("View height: ").append(getView().getHeight()).append(", Recycler Height: ").append(inboundList.getHeight());
                    ViewGroup.LayoutParams layoutParams = inboundList.getLayoutParams();
                    layoutParams.height = inboundList.getHeight();
                    inboundList.setLayoutParams(layoutParams);
                    inboundList.removeOnLayoutChangeListener(this);
                }
            });
            ((SimpleItemAnimator) inboundList.getItemAnimator()).setSupportsChangeAnimations(false);
            inboundList.setLayoutManager(new LinearLayoutManager(getActivity()));
            inboundList.setHasFixedSize(true);
            inboundList.setAdapter(inboundAdapter);
            // Each inbound row is an InboundFlightResult linked to its outbound. Tapping it pairs
            // the outbound's combination with this one, using this inbound's fare set, and shows
            // the pair in the fare summary; nothing is reported to the host until Book Now is
            // pressed.
            ItemClickSupport.get(inboundList).setOnItemClickListener(new ItemClickSupport.ItemClickListener() {
                @Override
                public void onItemClick(RecyclerView recyclerView, int pos, View v) {
                    final IFlightResult flightResult = inboundResults.get(pos);
                    logFlightDetails(flightResult);
                    InboundFlightResult inboundFlightResult = (InboundFlightResult) flightResult;
                    getView().findViewById(FlightResources.Id.ll_inbound_flights).findViewById(FlightResources.Id.ll_selection).setVisibility(View.GONE);
                    inboundAdapter.setSelectedResult(inboundFlightResult, pos);
                    ReturnFlightResult returnFlightResult = new ReturnFlightResult(
                            inboundFlightResult.getOutboundFlightResult().getFlightCombination(),
                            inboundFlightResult.getFlightCombination(),
                            inboundFlightResult.getFares());
                    showFareSummary(returnFlightResult);
                }
            });

            // Each list gets a listener that shows its direction's sticky summary while the
            // selected row is scrolled out of view.
            outboundList.addOnScrollListener(new StickyHeaderScrollListener(
                    getView().findViewById(FlightResources.Id.rl_outbound_flights).findViewById(FlightResources.Id.ll_selection)));
            inboundList.addOnScrollListener(new StickyHeaderScrollListener(
                    getView().findViewById(FlightResources.Id.ll_inbound_flights).findViewById(FlightResources.Id.ll_selection)));

            getView().findViewById(FlightResources.Id.ll_inbound_flights).setVisibility(View.VISIBLE);
        }

        // Removes any search fragment left from an earlier instance, so only one worker delivers
        // callbacks. A new headless one, added with no container, then runs this request and
        // reports to this fragment.
        Fragment previousSearchFragment = getFragmentManager()
                .findFragmentByTag(FlightSearchFragment.CLASS_NAME);

        if (previousSearchFragment != null) {
            getFragmentManager().beginTransaction().remove(previousSearchFragment).commit();
        }

        FlightSearchFragment searchFragment = FlightSearchFragment.newInstance(searchRequest);
        searchFragment.setListener(this);

        getFragmentManager().beginTransaction()
                .add(searchFragment, FlightSearchFragment.CLASS_NAME)
                .commit();
    }

    /**
     * Builds the sort tabs and the non-stop switch once, on the first poll update; the null check
     * on outboundSortTabs makes later calls do nothing. One-way searches get CHEAP, then FAST for
     * international or EARLY for other routes, then BEST. Return searches get CHEAP and BEST on
     * each list. It reads searchResponse, so onSearchComplete must have run.
     */
    private void setupSortTabs() {
        if (outboundSortTabs == null) {
            outboundSortTabs = (TabLayout) getView().findViewById(FlightResources.Id.tl_outbound_sort);

            // The first tab starts selected, so its text gets the accent color here; the listener
            // colors only the tabs selected later.
            final TabLayout.Tab cheapTab = outboundSortTabs.newTab().setText("CHEAP").setCustomView(FlightResources.Layout.ifl_tab_flight_result);
            ((TextView) cheapTab.getCustomView().findViewById(android.R.id.text1)).setTextColor(accentColor);

            final TabLayout.Tab fastTab = outboundSortTabs.newTab().setText("FAST").setCustomView(FlightResources.Layout.ifl_tab_flight_result);
            final TabLayout.Tab earlyTab = outboundSortTabs.newTab().setText("EARLY").setCustomView(FlightResources.Layout.ifl_tab_flight_result);
            final TabLayout.Tab bestTab = outboundSortTabs.newTab().setText("BEST").setCustomView(FlightResources.Layout.ifl_tab_flight_result);

            outboundSortTabs.addTab(cheapTab, true);
            if (!searchRequest.isReturnSearch()) {
                if (searchResponse.isInternational()) {
                    outboundSortTabs.addTab(fastTab);
                } else {
                    outboundSortTabs.addTab(earlyTab);
                }
            }
            outboundSortTabs.addTab(bestTab);

            // Maps the tapped tab to a sort key and re-runs sort and filter on allResults. Tabs
            // that were never added (fast or early) never match.
            outboundSortTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    ((TextView) tab.getCustomView().findViewById(android.R.id.text1)).setTextColor(accentColor);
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
                    ((TextView) tab.getCustomView().findViewById(android.R.id.text1))
                            .setTextColor(getResources().getColor(FlightResources.Color.ifl_gray_dark));
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            nonStopSwitch = (SwitchCompat) getView().findViewById(FlightResources.Id.sc_non_stop);
            // Tapping the switch writes its state into the filter, then refreshes. The filter
            // exists only after onPollingFinished, where createFilter also enables the switch.
            nonStopListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    filter.setFilterNonStop(nonStopSwitch.isChecked());
                    refreshResults();
                }
            };
            nonStopSwitch.setOnCheckedChangeListener(nonStopListener);

            // Inbound tabs re-sort only the inbound options of the selected outbound.
            // refreshInbound(false) then picks the first row of the new order.
            if (searchRequest.isReturnSearch()) {
                inboundSortTabs = (TabLayout) getView().findViewById(FlightResources.Id.tl_inbound_sort);

                final TabLayout.Tab inboundCheapTab = inboundSortTabs.newTab().setText("CHEAP")
                        .setCustomView(FlightResources.Layout.ifl_tab_flight_result);
                ((TextView) inboundCheapTab.getCustomView().findViewById(android.R.id.text1)).setTextColor(accentColor);
                inboundSortTabs.addTab(inboundCheapTab, true);

                final TabLayout.Tab inboundBestTab = inboundSortTabs.newTab().setText("BEST")
                        .setCustomView(FlightResources.Layout.ifl_tab_flight_result);
                inboundSortTabs.addTab(inboundBestTab);

                inboundSortTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        ((TextView) tab.getCustomView().findViewById(android.R.id.text1)).setTextColor(accentColor);

                        if (inboundCheapTab.equals(tab)) {
                            inboundSort = FlightSort.FARE;
                        } else if (inboundBestTab.equals(tab)) {
                            inboundSort = FlightSort.SCORE;
                        }
                        refreshInbound(false);
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        ((TextView) tab.getCustomView().findViewById(android.R.id.text1))
                                .setTextColor(getResources().getColor(FlightResources.Color.ifl_gray_dark));
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
                inboundSortTabs.setVisibility(View.VISIBLE);
            } else {
                // The quick filters row is shown only in one-way searches.
                getView().findViewById(FlightResources.Id.ll_quick_filters).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Starts the calendar activity with request code 1, the travel class, the route and both
     * current dates; isReturn chooses which tab opens. The answer arrives in onActivityResult.
     * Only the return-search header bars call this.
     */
    private void openCalendar(boolean isReturn) {
        CalendarDates calendarDates = new CalendarDates(searchRequest.getDepartDate(),
                searchRequest.getReturnDate());

        // The local shadows the field: this.searchRequest is the flight search, while the local is
        // the calendar request.
        FlightCalendarRequest searchRequest = new FlightCalendarRequest();
        searchRequest.setTravelClass(this.searchRequest.getTravelClass().getApiName());
        searchRequest.setDestinationAirportCode(this.searchRequest.getArriveAirport().getCode());
        searchRequest.setArriveAirportCode(this.searchRequest.getDepartAirport().getCode());
        searchRequest.setCalendarDates(calendarDates);
        searchRequest.setReturnMode(true);

        Intent intent = new Intent(getActivity(), FlightsCalendarActivity.class);
        intent.putExtra("FLIGHT_CALENDAR_REQUEST", searchRequest);
        intent.putExtra("RETURN_TAB_SELECTED", isReturn);

        startActivityForResult(intent, 1);
    }

    /**
     * Handles the calendar's answer for request code 1. If either date changed, the request is
     * cloned with the new dates and replaceSearch swaps in a new fragment. The same dates or a
     * cancel leave this search running. For example, keeping the depart date but moving the return
     * date by one day still starts a new search.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    FlightCalendarResponse searchRequestResponse = (FlightCalendarResponse) data.getExtras()
                            .getSerializable("FLIGHT_CALENDAR_RESPONSE");
                    CalendarDates calendarDates = searchRequestResponse.getCalendarDates();

                    if (!this.searchRequest.getDepartDate().equals(calendarDates.getDepartDate())
                            || !this.searchRequest.getReturnDate().equals(calendarDates.getReturnDate())) {
                        FlightSearchRequest newRequest = this.searchRequest.clone();
                        newRequest.setDepartDate(calendarDates.getDepartDate());
                        newRequest.setReturnDate(calendarDates.getReturnDate());
                        replaceSearch(newRequest);
                    }
                }
                break;
        }
    }

    /**
     * Arrives before any poll update, with the response that setupSortTabs and createFilter later
     * need.
     */
    @Override
    public void onSearchComplete(FlightSearchResponse flightSearchResponse) {
        searchResponse = flightSearchResponse;
    }

    /**
     * Called for each batch of results; every call redraws the full result set from the update.
     */
    @Override
    public void onPollUpdate(FlightPollResponse flightPollResult) {
        new StringBuilder("onPollResultsReceived ").append(flightPollResult.getClass().getSimpleName());

        // Repeated calls do nothing once the loader is gone.
        removeLoader();

        setupSortTabs();
        getView().findViewById(FlightResources.Id.ll_flight_results).setVisibility(View.VISIBLE);
        getView().findViewById(FlightResources.Id.pb_polling).setVisibility(View.VISIBLE);

        // One-way updates carry a map of fare key to FlightResult. Return updates carry outbound
        // results, each holding its inbound options. Only the map values are shown, in the current
        // sort and filter.
        if (flightPollResult instanceof OneWayFlightPollResponse) {
            OneWayFlightPollResponse oneWayResults = (OneWayFlightPollResponse) flightPollResult;
            updateResults(new ArrayList<IFlightResult>(oneWayResults.getFareKeyToFlightResult().values()));
        } else if (flightPollResult instanceof ReturnFlightPollResponse) {
            ReturnFlightPollResponse roundTripResults = (ReturnFlightPollResponse) flightPollResult;
            updateResults(new ArrayList<IFlightResult>(roundTripResults.getOutboundFareKeyToOutboundFlightResult().values()));
        }

        // For one-way searches the fare outlook child is added once and found by tag later. Its
        // date listener is set on every update, so picking a date starts a new search for that
        // departure date.
        if (!searchRequest.isReturnSearch()) {
            FareOutlookFragment fareOutlookFragment = (FareOutlookFragment) getChildFragmentManager()
                    .findFragmentByTag(FareOutlookFragment.CANONICAL_NAME);
            if (fareOutlookFragment == null) {
                fareOutlookFragment = FareOutlookFragment.newInstance(searchRequest.getDepartAirport().getCode(),
                        searchRequest.getArriveAirport().getCode(), searchRequest.getDepartDate(),
                        searchRequest.getTravelClass().getApiName());

                getChildFragmentManager().beginTransaction()
                        .add(FlightResources.Id.fl_fare_outlook_container, fareOutlookFragment, FareOutlookFragment.CANONICAL_NAME)
                        .commit();
            }

            fareOutlookFragment.setDateListener(new FareOutlookFragment.DateSelectListener() {
                @Override
                public void onDateSelected(Date date) {
                    FlightSearchRequest newSearchRequest = searchRequest.clone();
                    newSearchRequest.setDepartDate(date);
                    replaceSearch(newSearchRequest);
                }
            });
        }

        // Refreshes the result the user already chose by looking it up by key in this update and
        // broadcasting it. For a return pair, the outbound is found by its combination key and the
        // inbound within it, and a new pair is built with that inbound's current fares.
        IFlightResult flightResult = null;

        if (selectedResult instanceof FlightResult) {
            flightResult = ((OneWayFlightPollResponse) flightPollResult).getFareKeyToFlightResult().get(selectedResult.getKey());

            broadcastFaresUpdate(flightResult);
        } else if (selectedResult instanceof ReturnFlightResult) {
            ReturnFlightResult newRoute = (ReturnFlightResult) selectedResult;
            FlightCombination outbound = newRoute.getOutboundFlightCombination();
            OutboundFlightResult outboundFlightResult = ((ReturnFlightPollResponse) flightPollResult).getOutboundFareKeyToOutboundFlightResult().get(outbound.getKey());
            FlightCombination selectedInbound = newRoute.getInboundFlightCombination();
            InboundFlightResult inboundFlightResult = outboundFlightResult.getInboundFareKeyToFlightResult().get(selectedInbound.getKey());
            ReturnFlightResult returnFlightResult = new ReturnFlightResult(outbound, selectedInbound, inboundFlightResult.getFares());
            broadcastFaresUpdate(returnFlightResult);
            flightResult = returnFlightResult;
        }

        if (flightResult != null) {
            broadcastFaresUpdate(flightResult);
        }

        // On the first results, hasResults turns on the Filter menu item and invalidateOptionsMenu
        // rebuilds the menu. Return searches then add layout transitions to both header bars, so
        // later visibility changes animate.
        if (!hasResults) {
            hasResults = true;
            getActivity().invalidateOptionsMenu();

            if (searchRequest.isReturnSearch()) {
                ((RelativeLayout) getView().findViewById(FlightResources.Id.rl_outbound_flights)).setLayoutTransition(new LayoutTransition());
                ((RelativeLayout) getView().findViewById(FlightResources.Id.rl_inbound_flights)).setLayoutTransition(new LayoutTransition());
            }
        }

    }

    /**
     * Sends the result in a local broadcast with action ACTION_UPDATED_FARES_RECEIVED under
     * KEY_FLIGHT_RESULT; LocalBroadcastManager delivers it only to receivers in this app process.
     */
    public void broadcastFaresUpdate(IFlightResult flightResult) {
        Intent intent = new Intent("ACTION_UPDATED_FARES_RECEIVED");
        intent.putExtra("KEY_FLIGHT_RESULT", flightResult);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Starts over with a new request by replacing this fragment in fl_container with a new
     * instance. The listener is carried over so the host keeps its callbacks, and the host is told
     * of the new request. The new instance's onViewCreated removes this one's search worker.
     */
    public void replaceSearch(FlightSearchRequest newSearchRequest) {
        SearchResultsFragment searchResultsFragment = SearchResultsFragment.newInstance(newSearchRequest);
        searchResultsFragment.setResultsListener(resultsListener);
        getFragmentManager().beginTransaction()
                .replace(FlightResources.Id.fl_container, searchResultsFragment, SearchResultsFragment.CANONICAL_NAME)
                .commit();

        if (resultsListener != null) {
            resultsListener.onSearchRequestChanged(newSearchRequest);
        }
    }

    /**
     * Ends polling: removes the loader and the polling bar, then shows either the empty state or
     * the filtered view.
     */
    @Override
    public void onPollingFinished() {
        removeLoader();

        getView().findViewById(FlightResources.Id.pb_polling).setVisibility(View.GONE);

        // No results at all: the empty state shows a message, and its button finishes the
        // activity.
        if (allResults == null || allResults.isEmpty()) {
            getView().findViewById(FlightResources.Id.fl_no_results).setVisibility(View.VISIBLE);
            ((TextView) getView().findViewById(FlightResources.Id.tv_message)).setText("Sorry! We couldn't find flights matching your search");

            Button button = (Button) getView().findViewById(FlightResources.Id.btn_cta);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });

            button.setText("Modify Search");
        } else {
            // With results, the filter is built from the full list, which also enables the
            // non-stop switch. The fare outlook seed request starts, and a one-way fare outlook
            // highlights the lowest fare the filter found.
            createFilter();

            startFareOutlookSeed();

            if (!searchRequest.isReturnSearch()) {
                FareOutlookFragment fareOutlookFragment = (FareOutlookFragment) getChildFragmentManager()
                        .findFragmentByTag(FareOutlookFragment.CANONICAL_NAME);

                if (fareOutlookFragment != null) {
                    fareOutlookFragment.selectPrice(filter.getMinFare());
                }
            }
        }

        // From here the Filter menu opens; receivers of ACTION_POLLING_COMPLETE learn that the
        // search is done.
        pollingComplete = true;

        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("ACTION_POLLING_COMPLETE"));
    }

    /**
     * Sends a request built from the request and the new filter's airline-to-minimum-fare map, off
     * the main thread. Overriding run replaces the HandlerThread's looper loop, so the thread
     * sends the request once and ends, and IOExceptions are only printed. It needs filter set, so
     * it runs after createFilter.
     */
    private void startFareOutlookSeed() {
        // start fare outlook calendar fare seed request
        HandlerThread handlerThread = new HandlerThread("FareOutlookSeedThread") {
            @Override
            public void run() {
                String seedPricesUrl = FlightUrlBuilder.buildSearchedPricesUrl(
                        getContext(),
                        searchRequest,
                        filter.getAirlineToMinFare()
                );
                try {
                    NetworkClient.getInstance().execute(seedPricesUrl);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        handlerThread.start();
    }

    /**
     * Removes the loading animation child if it is still attached; otherwise it does nothing.
     */
    public void removeLoader() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(AnimatedLoaderFragment.CANONICAL_NAME);

        if (fragment != null) {
            getChildFragmentManager().beginTransaction()
                    .remove(fragment)
                    .commit();
        }
    }

    /**
     * Shows the error message and makes the action button invisible.
     */
    @Override
    public void onSearchFailed() {
        removeLoader();
        getView().findViewById(FlightResources.Id.fl_no_results).setVisibility(View.VISIBLE);
        ((TextView) getView().findViewById(FlightResources.Id.tv_message)).setText("Something isn't right. Please try searching again.");
        ((Button) getView().findViewById(FlightResources.Id.btn_cta)).setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the filter from the request, the response and all results, then enables the non-stop
     * switch. The switch's listener writes into this filter, so the filter must exist before the
     * switch can be used.
     */
    private void createFilter() {
        filter = new FlightFilter(searchRequest, searchResponse, allResults);
        nonStopSwitch.setEnabled(true);
    }

    /**
     * Re-runs sort and filter on the last full list. Before the first update allResults is null,
     * and updateResults then does nothing.
     */
    private void refreshResults() {
        updateResults(allResults);
    }

    /**
     * Synchronized so overlapping refreshes from tabs, the switch and poll updates enter one at a
     * time; the asynchronous branch still finishes later on the main thread. A null list is
     * ignored.
     */
    private synchronized void updateResults(final List<IFlightResult> results) {
        if (results != null) {
            // Brings the switch in line with the filter, for example after the filter screen
            // changed the non-stop option. The listener is detached meanwhile, because its
            // callback would call refreshResults again.
            if (filter != null && filter.isFilterNonStop() != nonStopSwitch.isChecked()) {
                nonStopSwitch.setOnCheckedChangeListener(null);
                nonStopSwitch.setChecked(filter.isFilterNonStop());
                nonStopSwitch.setOnCheckedChangeListener(nonStopListener);
            }

            // With a filter applied, sorting and filtering run on an AsyncTask and the lists
            // update in onPostExecute on the main thread; otherwise they run right here. In both
            // paths the list passed in, not the filtered output, becomes the new allResults.
            if (filter != null && filter.isAnySelected()) {
                AsyncTask<List<IFlightResult>, Void, List<IFlightResult>> sortFilterTask = new AsyncTask<List<IFlightResult>, Void, List<IFlightResult>>() {
                    @Override
                    protected List<IFlightResult> doInBackground(List<IFlightResult>... params) {
                        return filterInBackground(params);
                    }

                    @Override
                    protected void onPostExecute(List<IFlightResult> results) {
                        showFilteredResults(results);
                    }

                    protected List<IFlightResult> filterInBackground(List<IFlightResult>... paramsArray) {
                        List<IFlightResult> params = paramsArray[0];
                        return sortAndFilter(params);
                    }

                    protected void showFilteredResults(List<IFlightResult> filteredResults) {
                        showResults(results, filteredResults);
                    }
                };
                sortFilterTask.execute(results);
            } else {
                List<IFlightResult> filteredResults = sortAndFilter(results);
                showResults(results, filteredResults);
            }

        }
    }

    /**
     * A non-empty filtered list goes into the outbound adapter and hides the empty state. In
     * return searches the first row is also selected and its inbound options loaded with a fresh
     * pick, so each refresh resets the pair to the top row. An empty list with filters on shows a
     * message whose button opens the filter screen, and an empty list without filters changes no
     * views. The menu is then rebuilt to update the filter icon.
     */
    private void showResults(List<IFlightResult> results, List<IFlightResult> filteredResults) {
        if (!filteredResults.isEmpty()) {
            outboundResults.clear();
            outboundResults.addAll(filteredResults);
            outboundAdapter.notifyDataSetChanged();
            getView().findViewById(FlightResources.Id.ll_flight_results).setVisibility(View.VISIBLE);
            getView().findViewById(FlightResources.Id.fl_no_results).setVisibility(View.GONE);

            if (searchRequest.isReturnSearch()) {
                IFlightResult flightResult = filteredResults.get(0);
                getView().findViewById(FlightResources.Id.rl_outbound_flights).findViewById(FlightResources.Id.ll_selection).setVisibility(View.GONE);
                outboundAdapter.setSelectedResult(flightResult, 0);
                outboundList.scrollToPosition(0);

                populateInbound(flightResult, false);
            }
        } else if (filter != null && filter.isAnySelected()){
            getView().findViewById(FlightResources.Id.ll_flight_results).setVisibility(View.INVISIBLE);
            getView().findViewById(FlightResources.Id.fl_no_results).setVisibility(View.VISIBLE);
            ((TextView) getView().findViewById(FlightResources.Id.tv_message)).setText("Sorry! No flights found");

            Button button = (Button) getView().findViewById(FlightResources.Id.btn_cta);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFilterScreen();
                }
            });

            button.setText("Modify Filters");
        }
        getActivity().invalidateOptionsMenu();
        this.allResults = results;
    }

    /**
     * Reloads the inbound options of the outbound selected in the adapter, for example after an
     * inbound sort change.
     */
    private void refreshInbound(final boolean preserveSelection) {
        IFlightResult selectedFlightResult = outboundAdapter.getSelectedResult();
        populateInbound(selectedFlightResult, preserveSelection);
    }

    /**
     * Refills the inbound list with the outbound's inbound options in inboundSort order, picks
     * one, shows the pair's fare summary and scrolls to it. The outbound must be an
     * OutboundFlightResult with at least one inbound, because row 0 is taken when no other row is
     * chosen.
     */
    private void populateInbound(IFlightResult selectedFlightResult, boolean preserveSelection) {
        inboundResults.clear();
        OutboundFlightResult outboundFlightResult = (OutboundFlightResult) selectedFlightResult;
        TreeSet<InboundFlightResult> sortedInboundResults = outboundFlightResult.getInboundFlightResults();
        List<IFlightResult> filteredInboundResults = sortResults(inboundSort, new ArrayList<IFlightResult>(sortedInboundResults));
        inboundResults.addAll(filteredInboundResults);
        getView().findViewById(FlightResources.Id.ll_inbound_flights).findViewById(FlightResources.Id.ll_selection).setVisibility(View.GONE);

        final int selectePos;
        IFlightResult flightResult = null;
        Integer pos = null;
        final IFlightResult previousInboundResult = inboundAdapter.getSelectedResult();

        // When asked to keep the choice and the previous inbound key exists under this outbound, a
        // linear scan finds its new index. For example, if the previous inbound sorts to index 1
        // under the new outbound, pos becomes 1.
        if (preserveSelection && previousInboundResult != null && outboundFlightResult.getInboundFareKeyToFlightResult().containsKey(previousInboundResult.getKey())) {
            for (int i = 0; i < inboundResults.size(); i++) {
                InboundFlightResult inboundFlightResult = (InboundFlightResult) inboundResults.get(i);
                if (inboundFlightResult.getKey().equals(previousInboundResult.getKey())) {
                    pos = i;
                    flightResult = inboundFlightResult;
                    break;
                }
            }
        }

        // Otherwise the first inbound in sort order is chosen.
        if (flightResult == null) {
            flightResult = inboundResults.get(0);
            pos = 0;
        }

        final InboundFlightResult inboundFlightResult = (InboundFlightResult) flightResult;
        final ConcurrentSkipListSet<FlightFare> flightFares = inboundFlightResult.getFares();
        inboundAdapter.setSelectedResult(inboundFlightResult, pos);
        // The summary pairs the selected outbound's combination with the chosen inbound's
        // combination and the inbound's fare set.
        showFareSummary(new ReturnFlightResult(selectedFlightResult.getFlightCombination(), flightResult.getFlightCombination(), flightFares));
        inboundAdapter.notifyDataSetChanged();
        selectePos = pos;
        // Posted so it runs after the adapter change is laid out. It scrolls only when the chosen
        // row is not fully visible; for example, a selection at 12 with rows 0 to 7 fully shown
        // scrolls smoothly to 12.
        inboundList.post(new Runnable() {
            @Override
            public void run() {
                LinearLayoutManager layoutManager = ((LinearLayoutManager) inboundList.getLayoutManager());
                int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                if (selectePos < firstVisibleItemPosition || selectePos > lastVisibleItemPosition) {
                    new StringBuilder("dispatching scroll to position: ").append(selectePos);
                    inboundList.smoothScrollToPosition(selectePos);
                }
            }
        });
    }

    /**
     * Stores the choice so later poll updates can broadcast its refreshed fares, then reports it
     * with the current response and polling state.
     */
    private void notifySelection(IFlightResult selectedResult) {
        this.selectedResult = selectedResult;
        if (resultsListener != null) {
            resultsListener.onResultSelected(searchResponse, selectedResult, pollingComplete);
        }
    }

    /**
     * Shows the first fare of the pair's fare set in the summary bar and wires Book Now to report
     * this pair. The cashback label appears only when that fare earns more than zero.
     */
    private void showFareSummary(final ReturnFlightResult selectedResult) {
        final IFlightFare flightFare = selectedResult.getFares().first();
        new StringBuilder("Fare: ").append(flightFare.getFare()).append(", Cashback: ").append(flightFare.getEarnAmount());
        View fareSummaryView = getView().findViewById(FlightResources.Id.fare_summary_container);
        TextView currencyText = (TextView) fareSummaryView.findViewById(FlightResources.Id.tv_currency);
        final TextView fareText = (TextView) fareSummaryView.findViewById(FlightResources.Id.tv_fare);
        TextView cashbackText = (TextView) fareSummaryView.findViewById(FlightResources.Id.tv_cashback);

        // A fare's earn amount above 0 is shown as a rupee cashback amount; otherwise
        // the label is hidden.
        if (flightFare.getEarnAmount() > 0) {
            cashbackText.setText("\u20B9" + flightFare.getEarnAmount() + " cashback");
            cashbackText.setVisibility(View.VISIBLE);
        } else {
            cashbackText.setVisibility(View.GONE);
        }

        currencyText.setText(CurrencyFormatter.getInstance().getDefaultCurrencySymbol());

        // The tag holds the last shown fare as an Integer, so the first call, with no tag, sets
        // the text directly. Later calls count from the old value to the new one over 400 ms; for
        // example, tag 5400 and new fare 6100 count up from 5400 to 6100.
        if (fareText.getTag() instanceof Integer) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt((Integer) fareText.getTag(), flightFare.getFare());
            valueAnimator.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fareText.setText(String.valueOf(animation.getAnimatedValue()));
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The tag changes only when the animation ends, so a call made during a
                    // running animation starts from the older value.
                    fareText.setTag(flightFare.getFare());
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            valueAnimator.setDuration(400);
            valueAnimator.start();
        } else {
            fareText.setText(String.valueOf(flightFare.getFare()));
            fareText.setTag(flightFare.getFare());
        }

        // Set again on every call, so the button always books the pair shown last.
        fareSummaryView.findViewById(FlightResources.Id.btn_book_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifySelection(selectedResult);
            }
        });

        fareSummaryView.setVisibility(View.VISIBLE);
    }

    /**
     * Filters when a filter exists; otherwise it copies the list so the sort does not reorder the
     * list passed in. It then sorts by outboundSort.
     */
    private List<IFlightResult> sortAndFilter(List<IFlightResult> results) {
        List<IFlightResult> filteredResults;
        if (filter != null) {
            filteredResults = filterResults(results);
        } else {
            filteredResults = new ArrayList<>(results);
        }

        return sortResults(outboundSort, filteredResults);
    }

    /**
     * Sorts the given list in place with the comparator for the sort key and returns the same
     * list; inbound lists use this directly with inboundSort.
     */
    private List<IFlightResult> sortResults(FlightSort sort, List<IFlightResult> results) {
        Comparator<IFlightResult> comparator = null;
        switch (sort) {
            case FARE:
                comparator = FlightResultComparator.FARE;
                break;
            case DURATION:
                comparator = FlightResultComparator.DURATION;
                break;
            case TAKE_OFF_TIME:
                comparator = FlightResultComparator.TAKE_OFF_TIME;
                break;
            case SCORE:
                comparator = FlightResultComparator.SCORE;
                break;

        }
        Collections.sort(results, comparator);
        return results;
    }

    /**
     * Delegates to the filter's apply method for the filtered list.
     */
    private List<IFlightResult> filterResults(List<IFlightResult> flightResults) {
        return filter.apply();
    }

    /**
     * Binds flight rows for both lists and tracks one selected row, which is highlighted only in
     * return searches. The fragment owns the list: it mutates the list and then calls notify.
     */
    private final static class FlightResultsAdapter extends RecyclerView.Adapter<FlightResultsAdapter.FlightResultViewHolder> {

        private FlightSearchRequest request;

        private List<IFlightResult> results;

        /**
         * currencyCode holds the symbol for INR and is used in cashback text; currencySymbol is
         * the default symbol and is used before fares.
         */
        private String currencyCode;
        private String currencySymbol;
        /**
         * Return searches use a round-trip row layout, chosen once in the constructor.
         */
        private int rowLayoutId;

        private IFlightResult selectedResult;
        /**
         * Starts at 0, so the first setSelectedResult also rebinds row 0.
         */
        private int selectedPosition;

        public FlightResultsAdapter(FlightSearchRequest request, List<IFlightResult> results) {
            this.request = request;
            this.results = results;
            this.currencyCode = CurrencyFormatter.getInstance().getCurrencySymbol("INR");
            this.currencySymbol = CurrencyFormatter.getInstance().getDefaultCurrencySymbol();
            if (request.isReturnSearch()) {
                rowLayoutId = FlightResources.Layout.ifl_row_flight_result_round_trip;
            } else {
                rowLayoutId = FlightResources.Layout.ifl_row_flight_result;
            }
        }

        @Override
        public FlightResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(rowLayoutId,
                    parent, false);
            return new FlightResultViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FlightResultViewHolder holder, int position) {
            final IFlightResult flightResult = results.get(position);

            // Rows with several airlines show a generic icon. Any pending logo load for this
            // recycled view is cancelled first, so it cannot replace the icon later.
            if (flightResult.getFlightCombination().hasMultipleAirlines()) {
                Picasso.with(holder.airlineLogo.getContext()).cancelRequest(holder.airlineLogo);
                holder.airlineLogo.setImageResource(FlightResources.Drawable.ifl_ic_multiple_flights);
                holder.flightNumber.setText(flightResult.getFlightCombination().getFlights().size() + " flights");
            } else {
                Flight flight = flightResult.getFlightCombination().getFlights().get(0);

                Picasso.with(holder.airlineLogo.getContext())
                        .load(FlightUrlBuilder.buildAirlineLogoUrl(
                                holder.airlineLogo.getContext(),
                                flight.getAirline().getCode())
                        ).into(holder.airlineLogo);

                // A single airline with connections shows the flight count, such as "2 flights"; a
                // single flight shows its own code.
                if (flightResult.getFlightCombination().hasMultipleFlights()) {
                    holder.flightNumber.setText(flightResult.getFlightCombination().getFlights().size() + " flights");
                } else {
                    holder.flightNumber.setText(flight.getCode());
                }
            }

            // In return searches the row whose key matches the selected result gets a highlight
            // background, and every other row gets a plain one, so recycled rows never keep a
            // stale highlight.
            if (request.isReturnSearch()) {
                if (selectedResult != null && selectedResult.getKey().equals(flightResult.getKey())) {
                    holder.itemView.findViewById(FlightResources.Id.fl_content).setBackgroundColor(Color.parseColor("#FEF0E2"));
                } else {
                    holder.itemView.findViewById(FlightResources.Id.fl_content).setBackgroundColor(Color.parseColor("#00000000"));
                }
            }

            // Each time is formatted in its own airport's time zone, so both ends show local clock
            // time.
            FlightCombination flightCombination = flightResult.getFlightCombination();
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            dateFormat.setTimeZone(flightCombination.getDepartTimeZone());
            holder.departTime.setText(dateFormat.format(flightCombination.getDepartDate()));

            dateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            dateFormat.setTimeZone(flightCombination.getArriveTimeZone());
            holder.arriveTime.setText(dateFormat.format(flightCombination.getArriveDate()));

            // duration
            long totalDuration = flightCombination.getDuration() / 1000;
            // Duration is in milliseconds and is cut to whole seconds. For example, 9,000,000 ms
            // is 9000 s, giving "2h 30m"; 7200 s gives "2h"; and 2700 s, under an hour, gives
            // "45m".
            if (totalDuration / 3600 >= 1) {
                if (totalDuration % 3600 != 0) {
                    holder.duration.setText(String.format(Locale.ENGLISH, "%dh %dm", totalDuration / 3600, (totalDuration % 3600) / 60));
                } else {
                    holder.duration.setText(String.format(Locale.ENGLISH, "%dh", totalDuration / 3600));
                }
            } else {
                holder.duration.setText(String.format(Locale.ENGLISH, "%dm", (totalDuration % 3600) / 60));
            }

            // stops

            ChoiceFormat stopFormat = new ChoiceFormat(new double[]{0, 1, ChoiceFormat.nextDouble(1)}, new String[]{"non-stop", "1 stop", flightCombination.getStops() + " stops"});
            // The limits 0, 1 and the next double above 1 give "non-stop" for 0, "1 stop" for 1
            // and "N stops" above that, such as "2 stops". Per ChoiceFormat, a value below the
            // first limit also maps to "non-stop".
            holder.stops.setText(stopFormat.format(flightCombination.getStops()));
            Integer fare = null;
            Integer cashback = null;

            // FlightResult rows, one-way or inbound, show a single fare. Inbound rows show their
            // fare minus half of the cheapest inbound fare under the same outbound. For example,
            // cheapest 10000 and this one 11000 show 6000, and with the outbound row's 5000 the
            // two add up to 11000.
            if (flightResult instanceof FlightResult) {
                if (flightResult instanceof InboundFlightResult) {
                    InboundFlightResult inboundFlightResult = (InboundFlightResult) flightResult;
                    OutboundFlightResult outboundFlightResult = inboundFlightResult.getOutboundFlightResult();
                    IFlightFare cheapestReferenceInboundFlightFare =
                            outboundFlightResult.getInboundFlightResults().first().getFares().first();
                    IFlightFare inboundFare = ((FlightResult) flightResult).getFares().first();
                    fare = inboundFare.getFare() - (cheapestReferenceInboundFlightFare.getFare() / 2);
                    if (inboundFare.getEarnAmount() > 0) {
                        cashback = inboundFare.getEarnAmount();
                    }
                } else if (flightResult instanceof FlightResult) {
                    IFlightFare flightFare = ((FlightResult) flightResult).getFares().first();
                    fare = flightFare.getFare();
                    if (flightFare.getEarnAmount() > 0) {
                        cashback = flightFare.getEarnAmount();
                    }
                }

                // One-way rows show the cashback text next to the icon; round-trip rows show only
                // the icon.
                if (cashback != null) {
                    if (!request.isReturnSearch()) {
                        holder.cashbackText.setText(currencyCode + cashback + " cashback");
                        holder.cashbackText.setVisibility(View.VISIBLE);
                    }
                    holder.cashbackIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.cashbackIcon.setVisibility(View.INVISIBLE);
                    if (!request.isReturnSearch()) {
                        holder.cashbackText.setVisibility(View.INVISIBLE);
                    }
                }

                holder.currencyText.setText(currencySymbol);
                holder.currencyText.setVisibility(View.VISIBLE);
                holder.fareText.setText(String.valueOf(fare));
                holder.fareText.setVisibility(View.VISIBLE);
            } else if (flightResult instanceof OutboundFlightResult) {
                // Outbound rows in return searches show half of the first fare of their first
                // inbound, using integer division, so 10001 shows 5000. The cashback icon appears
                // if any inbound's first fare earns more than zero.
                OutboundFlightResult outboundFlightResult = (OutboundFlightResult) flightResult;
                boolean hasCashback = false;
                // The cashback icon shows if any of this outbound's inbounds has a first fare with
                // an earn amount above 0.
                for (FlightResult inboundFlightResult : outboundFlightResult.getInboundFlightResults()) {
                    IFlightFare flightFare = inboundFlightResult.getFares().first();
                    if (flightFare.getEarnAmount() > 0) {
                        hasCashback = true;
                        break;
                    }
                }

                if (hasCashback) {
                    holder.cashbackIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.cashbackIcon.setVisibility(View.INVISIBLE);
                }

                IFlightFare flightFare = (IFlightFare) outboundFlightResult.getInboundFlightResults()
                        .first().getFares().first();

                holder.currencyText.setText(currencySymbol);
                holder.currencyText.setVisibility(View.VISIBLE);
                holder.fareText.setText(String.valueOf(flightFare.getFare() / 2));
                holder.fareText.setVisibility(View.VISIBLE);
            } else {
                // Any other result type hides the price and the cashback icon.
                holder.cashbackIcon.setVisibility(View.INVISIBLE);
                holder.currencyText.setVisibility(View.INVISIBLE);
                holder.fareText.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return results.size();
        }

        public IFlightResult getSelectedResult() {
            return selectedResult;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Rebinds the previously selected row to clear its highlight and then the new one to add
         * it. Both calls are needed because onBindViewHolder compares each row's key with
         * selectedResult.
         */
        public void setSelectedResult(final IFlightResult selectedResult, int selectedPosition) {
            this.selectedResult = selectedResult;
            notifyItemChanged(this.selectedPosition);
            this.selectedPosition = selectedPosition;
            notifyItemChanged(this.selectedPosition);
        }

        public List<IFlightResult> getResults() {
            return results;
        }

        /**
         * Looks up the row views once per holder, and tints the cashback icon with the theme
         * accent.
         */
        public static final class FlightResultViewHolder extends RecyclerView.ViewHolder {

            private ImageView airlineLogo;
            private TextView flightNumber;
            private TextView departTime;
            private TextView arriveTime;
            private TextView duration;
            private TextView stops;
            private ImageView cashbackIcon;
            private TextView cashbackText;
            private TextView currencyText;
            private TextView fareText;

            public FlightResultViewHolder(View itemView) {
                super(itemView);
                airlineLogo = (ImageView) itemView.findViewById(FlightResources.Id.iv_airline);
                flightNumber = (TextView) itemView.findViewById(FlightResources.Id.tv_flight_number);
                departTime = (TextView) itemView.findViewById(FlightResources.Id.tv_depart_time);
                arriveTime = (TextView) itemView.findViewById(FlightResources.Id.tv_arrive_time);
                duration = (TextView) itemView.findViewById(FlightResources.Id.tv_duration);
                stops = (TextView) itemView.findViewById(FlightResources.Id.tv_stops);
                cashbackIcon = (ImageView) itemView.findViewById(FlightResources.Id.iv_cashback);
                cashbackText = (TextView) itemView.findViewById(FlightResources.Id.tv_cashback);
                currencyText = (TextView) itemView.findViewById(FlightResources.Id.tv_currency);
                fareText = (TextView) itemView.findViewById(FlightResources.Id.tv_fare);
                cashbackIcon.setColorFilter(ThemeUtils.getAccentColor(cashbackIcon.getContext()));
            }

        }

    }

    /**
     * When scrolling stops, checks whether the selected row is outside the visible range. If so,
     * it copies that row's flight number and local times into the direction's summary bar and
     * shows it; otherwise it hides the bar. For example, selection 2 with rows 6 to 14 visible
     * shows the bar.
     */
    private final class StickyHeaderScrollListener extends RecyclerView.OnScrollListener {

        private View summaryView;

        public StickyHeaderScrollListener(View summaryView) {
            this.summaryView = summaryView;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                FlightResultsAdapter adapter = (FlightResultsAdapter) recyclerView.getAdapter();
                int selectedItemPosition = adapter.getSelectedPosition();

                boolean isSelectedItemVisible =
                        !(selectedItemPosition < layoutManager.findFirstVisibleItemPosition()
                                || selectedItemPosition > layoutManager.findLastVisibleItemPosition());

                if (!isSelectedItemVisible) {
                    //show sticky header
                    IFlightResult flightResult = adapter.getResults().get(selectedItemPosition);
                    if (flightResult.getFlightCombination().hasMultipleFlights()) {
                        ((TextView) summaryView.findViewById(FlightResources.Id.tv_flight_number)).setText(flightResult.getFlightCombination().getFlights().size()
                                + " flights");
                    } else {
                        ((TextView) summaryView.findViewById(FlightResources.Id.tv_flight_number))
                                .setText(flightResult.getFlightCombination().getFlights().get(0).getCode());
                    }

                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                    dateFormat.setTimeZone(flightResult.getFlightCombination().getDepartTimeZone());
                    ((TextView) summaryView.findViewById(FlightResources.Id.tv_depart_time))
                            .setText(dateFormat.format(flightResult.getFlightCombination().getDepartDate()));

                    dateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                    dateFormat.setTimeZone(flightResult.getFlightCombination().getArriveTimeZone());
                    ((TextView) summaryView.findViewById(FlightResources.Id.tv_arrive_time))
                            .setText(dateFormat.format(flightResult.getFlightCombination().getArriveDate()));

                    if (summaryView.getVisibility() == View.GONE) {
                        summaryView.setVisibility(View.VISIBLE);
                    }

                } else {
                    //hide sticky header
                    summaryView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The menu is rebuilt from scratch each time. The Filter item (id 1) appears only once results
     * exist, with the applied icon while any filter option is selected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        if (hasResults) {
            menu.add(0, 1, 1, "Filter")
                    .setIcon(filter != null && filter.isAnySelected() ?
                            FlightResources.Drawable.ifl_ic_flight_filter_applied : FlightResources.Drawable.ifl_ic_flight_filter)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    /**
     * Item 1 opens the filter screen only after polling finishes and a filter exists; earlier taps
     * show a wait message.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            if (pollingComplete) {
                if (filter != null) {
                    openFilterScreen();
                }
            } else {
                Toast.makeText(getActivity(), "Please wait for the search to complete", Toast.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the filter screen over the activity content, on the back stack so Back closes it, and
     * reuses one that is already present. It gets a clone of the current filter, so only
     * onFilterApplied swaps in the new filter and refreshes the lists. The listener is set on
     * every call, so a reused screen reports here too. It requires a non-null filter.
     */
    public void openFilterScreen() {
        FlightFilterFragment fragment = (FlightFilterFragment) getFragmentManager().findFragmentByTag(FlightFilterFragment.CANONICAL_NAME);
        if (fragment == null) {
            fragment = FlightFilterFragment.newInstance(new FlightFilterFragment.Arguments(searchRequest, searchResponse, (FlightFilter) filter.clone()));
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, FlightFilterFragment.CANONICAL_NAME)
                    .addToBackStack(FlightFilterFragment.CANONICAL_NAME)
                    .commit();
        }
        fragment.setFilterListener(new FlightFilterFragment.OnFilterAppliedListener() {

            @Override
            public void onFilterApplied(FlightFilter flightFilter) {
                filter = flightFilter;
                refreshResults();
            }

        });
    }

    /**
     * Joins the flights, then builds for each flight a depart and arrive text: day/month, time and
     * zone offset in each airport's zone, plus whether daylight time applies at that moment, such
     * as "05/03|14:30|+0530|false".
     */
    private static void logFlightDetails(IFlightResult flightResult) {
        TextUtils.join(" - ", flightResult.getFlightCombination().getFlights());
        TextUtils.join(" - ", new ArrayList<String>() {{
            for (Flight flight : flightResult.getFlightCombination().getFlights()) {
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM|HH:mm|Z", Locale.ENGLISH);
                sdf1.setTimeZone(flight.getDepartAirport().getTimeZone());
                SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM|HH:mm|Z", Locale.ENGLISH);
                sdf2.setTimeZone(flight.getArriveAirport().getTimeZone());
                add(sdf1.format(flight.getDepartTime()) + "|" + flight.getDepartAirport().getTimeZone().inDaylightTime(flight.getDepartTime())
                        + "*" +
                        sdf2.format(flight.getArriveTime()) + "|" + flight.getArriveAirport().getTimeZone().inDaylightTime(flight.getArriveTime())
                );
            }
        }});
    }

    /**
     * Should be set before results arrive, since selections and request changes are reported only
     * to this listener.
     */
    public void setResultsListener(ResultsListener resultsListener) {
        this.resultsListener = resultsListener;
    }

}
