package com.jalrono.lib.bus.result.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.bus.R;
import com.jalrono.lib.bus.common.db.BusDatabaseHelper;
import com.jalrono.lib.bus.common.entity.BusFilter;
import com.jalrono.lib.bus.common.entity.BusResult;
import com.jalrono.lib.bus.common.entity.BusSearchRequest;
import com.jalrono.lib.bus.common.entity.BusSort;
import com.jalrono.lib.bus.common.entity.PickupDropPoint;
import com.jalrono.lib.bus.common.entity.Provider;
import com.jalrono.lib.bus.common.entity.SavedBusSearchRequest;
import com.jalrono.lib.bus.common.recyclerview.click.ItemClickSupport;
import com.jalrono.lib.bus.common.util.BusFormatUtils;
import com.jalrono.lib.bus.common.util.BusResultComparators;
import com.jalrono.lib.bus.cashback.CashBack;
import com.jalrono.lib.bus.search.ui.SearchResultsFragment;
import com.jalrono.lib.bus.searchform.fragment.BusFiltersFragment;
import com.jalrono.lib.components.activity.GenericWebViewActivity;
import com.jalrono.lib.components.view.recyclerview.decoration.ItemDividerDecoration;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.DateUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.ChoiceFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Shows bus search results with sort tabs, filters, sharing and a cashback banner, and passes the
 * tapped result to the host activity.
 */
public class BusResultFragment extends Fragment implements SearchResultsFragment.SearchResultsListener, BusFiltersFragment.FiltersAppliedListener
{

    public static final String TAG = BusResultFragment.class.getSimpleName();
    public static final String CANONICAL_NAME = BusResultFragment.class.getCanonicalName();
    private BusSearchRequest searchRequest;
    private BusFilter filter;
    private BusSort sortOrder;
    private List<BusResult> allResults = new ArrayList<>();
    private List<BusResult> displayedResults = new ArrayList<>();
    private List<CashBack> cashbackOffers;
    private RecyclerView recyclerView;
    private LinearLayout resultsContainer;
    private FrameLayout noResultsView;
    private LinearLayout cashbackBanner;
    private TextView cashbackAmountView;
    private TextView cashbackMinBookingView;
    private TextView termsView;
    private BusResultsAdapter adapter;
    private ResultSelectionListener listener;
    private TabLayout tabLayout;
    private Map<Integer, Provider> providers;
    private String searchId;

    /**
     * The request is stored under KEY_SEARCH_REQUEST and read back in onCreate.
     */
    public static BusResultFragment newInstance(BusSearchRequest request)
    {
        BusResultFragment fragment = new BusResultFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_SEARCH_REQUEST", request);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            searchRequest = (BusSearchRequest) getArguments().getSerializable("KEY_SEARCH_REQUEST");
        }
        // Starts sorted by fare until a tab is picked.
        sortOrder = BusSort.FARE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Needed so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_bus_result_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        resultsContainer = (LinearLayout) view.findViewById(R.id.ll_bus_results);

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // Tabs are matched by their visible text against the string resources. Text that
                // matches none keeps the previous sort order but still refreshes.
                String tabName = tab.getText().toString();

                if (tabName.equals(getString(R.string.cheapest))) {
                    sortOrder = BusSort.FARE;
                } else if (getString(R.string.earliest).equals(tabName)) {
                    sortOrder = BusSort.DEPART_TIME;
                } else if (getString(R.string.fastest).equals(tabName)) {
                    sortOrder = BusSort.DURATION;
                }

                refreshResults();

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });

        ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(0.0F);

        tabLayout.setVisibility(View.VISIBLE);

        adapter = new BusResultsAdapter(displayedResults);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_bus_results);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ItemDividerDecoration(getActivity(), 0, 0, 0, AppUtils.dpToPx(getActivity(), 1),
                Color.argb(19, 0, 0, 0)));
        recyclerView.setAdapter(adapter);

        ItemClickSupport.attachTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener()
        {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v)
            {
                BusResult result = displayedResults.get(position);
                if (listener != null) {
                    // Exactly one provider routes to direct booking; any other count goes through
                    // the normal selection path.
                    if (providers.size() == 1) {
                        listener.onDirectBookingSelected(searchId, result, providers);
                    } else {
                        listener.onResultSelected(searchId, result, providers);
                    }
                }
            }
        });

        Fragment fragment = getFragmentManager().findFragmentByTag(SearchResultsFragment.CANONICAL_CLASS_NAME);
        if (null != fragment) {
            getFragmentManager().beginTransaction().remove(fragment).commit();
        }

        // A new search fragment is created on each view creation, with this fragment as its
        // listener. Results come back through the SearchResultsListener callbacks below.
        SearchResultsFragment searchFragment = SearchResultsFragment.newInstance(searchRequest);
        searchFragment.setListener(BusResultFragment.this);
        getFragmentManager().beginTransaction().add(searchFragment, SearchResultsFragment.CANONICAL_CLASS_NAME).commit();

        noResultsView = (FrameLayout) view.findViewById(R.id.fl_no_results);
    }

    private void refreshResults()
    {
        showResults(allResults);
    }

    /**
     * Synchronized so two calls cannot interleave clearing and refilling displayedResults.
     */
    private synchronized void showResults(List<BusResult> results)
    {
        List<BusResult> filteredResults = new ArrayList<>();
        // The filter is built once, from the first list shown. Operators and points that first
        // appear in later poll updates are not added, because filter is non-null from then on.
        if (filter == null) {
            filter = BusFilter.createDefault();
            for (BusResult result : results) {
                filter.getAllOperators().add(result.getBusOperator());

                if (result.getPickupPoints() != null) {
                    for (PickupDropPoint pickupDropPoint : result.getPickupPoints()) {
                        // Point names are stored upper-cased.
                        filter.getAllBoardingPoints().add(pickupDropPoint.getLocality().toUpperCase());
                    }
                }
                if (result.getDropPoints() != null) {
                    for (PickupDropPoint pickupDropPoint : result.getDropPoints()) {
                        filter.getAllDropPoints().add(pickupDropPoint.getLocality().toUpperCase());
                    }
                }
            }
        }
        // When no filter criteria are active, applyFilter hands back the same list it was given,
        // so the sort below reorders the caller's list in place, which is allResults on a tab or
        // filter change.
        filteredResults.addAll(filterAndSort(results));

        // displayedResults is the very list the adapter holds, so it is cleared and refilled
        // rather than replaced; assigning a new list here would leave the adapter showing stale
        // rows.
        recyclerView.scrollToPosition(0);
        displayedResults.clear();
        if (!filteredResults.isEmpty()) {
            resultsContainer.setVisibility(View.VISIBLE);
            noResultsView.setVisibility(View.GONE);
            displayedResults.addAll(filteredResults);
        } else {
            // An empty list with no active filter leaves the views alone. The empty-search message
            // comes from onNoResults or onPollingTimeout instead.
            if (filter.hasAnyFilter()) {
                resultsContainer.setVisibility(View.INVISIBLE);
                noResultsView.setVisibility(View.VISIBLE);
                TextView messageView = (TextView) getView().findViewById(R.id.tv_message);
                messageView.setText(R.string.sorry_no_bus_found);
                Button befriendButton = (Button) getView().findViewById(
                        R.id.btn_cta);
                befriendButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        showFilterDialog();
                    }
                });
                befriendButton.setText(R.string.modify_filters);
            }
        }
        adapter.notifyDataSetChanged();
        // Rebuilds the menu so the items above appear after the first results and the filter icon
        // follows hasAnyFilter.
        getActivity().supportInvalidateOptionsMenu();
    }

    private List<BusResult> filterAndSort(List<BusResult> results)
    {
        List<BusResult> filteredResults = new ArrayList<>();
        if (!results.isEmpty()) {

            if (null != filter) {
                filteredResults = applyFilter(results);
            } else {
                filteredResults = results;
            }
        }

        filteredResults = sortResults(filteredResults);

        return filteredResults;
    }

    private List<BusResult> applyFilter(List<BusResult> results)
    {
        if (filter.hasAnyFilter()) {
            return filter.filterResults(results);
        } else {
            return (ArrayList<BusResult>) results;
        }
    }

    private List<BusResult> sortResults(List<BusResult> results)
    {
        Comparator<BusResult> order = null;
        // Every sort logs an analytics event, so each poll update and tab change is tracked again.
        switch (sortOrder) {
            case DEPART_TIME:
                JalronoTracker.getInstance().trackEvent(getActivity(), getActivity().getClass().getSimpleName(), "sort_departure_time");
                order = BusResultComparators.departureTime;
                break;
            case FARE:
                JalronoTracker.getInstance().trackEvent(getActivity(), getActivity().getClass().getSimpleName(), "sort_fare");
                order = BusResultComparators.defaultOrder;
                break;
            case SCORE:
                JalronoTracker.getInstance().trackEvent(getActivity(), getActivity().getClass().getSimpleName(), "sort_score");
                order = BusResultComparators.ratingThenDefault;
                break;
            case DURATION:
                JalronoTracker.getInstance().trackEvent(getActivity(), getActivity().getClass().getSimpleName(), "sort_duration");
                order = BusResultComparators.departureTimestamp;
                break;
        }
        Collections.sort(results, order);
        return results;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Share and filter items appear only once the first results have built a filter. Ids 1 and
        // 2 are the ones matched in onOptionsItemSelected.
        if (filter != null) {
            MenuItem shareItem = menu.add(Menu.NONE, 2, 1, R.string.share);
            shareItem.setIcon(R.drawable.ic_share_white_24dp);
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // The filter icon shows the active variant while any filter criteria are applied.
            if (filter.hasAnyFilter()) {
                MenuItem item = menu.add(Menu.NONE, 1, 2, R.string.filters);
                item.setIcon(R.drawable.ic_filter_active);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                MenuItem item = menu.add(Menu.NONE, 1, 2, R.string.filters);
                item.setIcon(R.drawable.ic_filter);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == 1) {
            showFilterDialog();
        } else if (item.getItemId() == 2) {
            shareSearch();
        }
        return super.onOptionsItemSelected(item);
    }

    private void shareSearch()
    {
        // Builds a share link from origin, destination and leave date, with the date formatted as
        // ddMMyyyy.
        StringBuilder shareURL = new StringBuilder("https://www.travel-app.example/search/result");
        shareURL.append("/bus/");
        shareURL.append(searchRequest.getOrigin()).append("/");
        shareURL.append(searchRequest.getDestination()).append("/");
        shareURL.append(DateUtils.formatDate(searchRequest.getLeaveDate(), "ddMMyyyy")).append("/");
        shareURL.append("/").append("1");
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareURL.toString());
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_chooser_text)));
    }

    private void showFilterDialog()
    {
        if (filter != null) {
            BusFilter appliedFilter;
            // The dialog edits a clone, so the live filter is untouched until onFiltersApplied
            // delivers the applied one.
            appliedFilter = (BusFilter) filter.clone();
            BusFiltersFragment filterFragment = BusFiltersFragment.newInstance(getString(R.string.filters), "", appliedFilter);
            filterFragment.setFiltersAppliedListener(this);
            getFragmentManager().beginTransaction().setCustomAnimations(R.anim.activity_slide_in_right, R.anim.activity_slide_in_right, R.anim.activity_slide_out_bottom,
                    R.anim.activity_slide_out_bottom).add(android.R.id.content, filterFragment, BusFiltersFragment.CANONICAL_TAG)
                    .addToBackStack(BusFiltersFragment.CANONICAL_TAG).commit();
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host activity must implement ResultSelectionListener; attaching to any other context
        // fails at once.
        if (context instanceof ResultSelectionListener) {
            listener = (ResultSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement callbacks");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSearchFailed()
    {
        Crashlytics.log("Bus search error from " + searchRequest.getOrigin() + " to " + searchRequest.getDestination());
        getView().findViewById(R.id.pb_results).setVisibility(View.INVISIBLE);
        noResultsView.setVisibility(View.VISIBLE);
        TextView messageView = (TextView) getView().findViewById(R.id.tv_message);
        messageView.setText(R.string.error_message);
        Button befriendButton = (Button) getView().findViewById(R.id.btn_cta);
        befriendButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onNoResults()
    {
        Crashlytics.log("No bus found from " + searchRequest.getOrigin() + " to " + searchRequest.getDestination());
        getView().findViewById(R.id.pb_results).setVisibility(View.INVISIBLE);
        noResultsView.setVisibility(View.VISIBLE);
        TextView messageView = (TextView) getView().findViewById(R.id.tv_message);
        messageView.setText(R.string.sorry_we_couldnt_find_bus);
        Button befriendButton = (Button) getView().findViewById(R.id.btn_cta);
        befriendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                getActivity().finish();
            }
        });
        befriendButton.setText(R.string.modify_search);
    }

    @Override
    public void onSearchResults(Map<Integer, Provider> providers, long originId, long destinationId, List<CashBack> coupons)
    {

        this.providers = providers;
        this.cashbackOffers = coupons;
        // An id of 0 means unknown and is filled from the search response.
        if (searchRequest.getOriginId() == 0) {
            searchRequest.setOriginId(originId);
        }
        // The search is saved only when the destination id was still 0 here.
        if (searchRequest.getDestinationId() == 0) {
            searchRequest.setDestinationId(destinationId);
            SavedBusSearchRequest savedRequest = SavedBusSearchRequest.build(searchRequest, new Date());
            saveSearchRequest(savedRequest);
        }
    }

    private void saveSearchRequest(SavedBusSearchRequest savedSearchRequest)
    {
        try {
            Dao<SavedBusSearchRequest, ?> searchDao = BusDatabaseHelper.getInstance(getActivity()).getSavedRequestDao();
            // Rows with the same origin, destination, both ids and leave date are deleted first,
            // so the saved list keeps one entry per route and date.
            Where<SavedBusSearchRequest, ?> where =
                    searchDao.queryBuilder().where().eq("origin_id", savedSearchRequest.getOriginId()).and()
                            .eq("origin", savedSearchRequest.getOrigin()).and()
                            .eq("destination_id", savedSearchRequest.getDestinationId()).and()
                            .eq("destination", savedSearchRequest.getDestination()).and()
                            .eq("leave_date", savedSearchRequest.getLeaveDate());
            List<SavedBusSearchRequest> brs = where.query();
            if (brs != null && !brs.isEmpty()) {
                searchDao.delete(brs);
            }
            searchDao.createIfNotExists(savedSearchRequest);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResultsUpdated(List<BusResult> results)
    {
        // The container is shown and the progress bar hidden before the list is applied.
        resultsContainer.setVisibility(View.VISIBLE);
        getView().findViewById(R.id.pb_results).setVisibility(View.INVISIBLE);
        showResults(results);
        // Stored only after it is shown, so tab and filter changes re-run on the newest list.
        allResults = results;
        if (allResults != null && !allResults.isEmpty()) {
            showCashbackBanner();
        }
    }

    @Override
    public void onPollingTimeout()
    {
        // After a timeout with results, only the menu is refreshed. With none, the no-bus message
        // is shown and its button ends the activity so the search can be changed.
        if (allResults != null && !allResults.isEmpty()) {
            getActivity().supportInvalidateOptionsMenu();
        } else {
            getView().findViewById(R.id.pb_results).setVisibility(View.INVISIBLE);
            noResultsView.setVisibility(View.VISIBLE);
            TextView messageView = (TextView) getView().findViewById(R.id.tv_message);
            messageView.setText(R.string.sorry_we_couldnt_find_bus);
            Button befriendButton = (Button) getView().findViewById(R.id.btn_cta);
            befriendButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    getActivity().finish();
                }
            });
            befriendButton.setText(R.string.modify_search);
        }
    }

    private void showCashbackBanner()
    {

        // The flag counts as enabled when it is not configured.
        boolean isCashbackEnabled = AppConfig.getBoolean("redbus_cashback_enabled", true);
        if (!isCashbackEnabled || cashbackOffers == null || cashbackOffers.isEmpty()) {
            return;
        }
        // Only the first offer is shown, and only when its amount is positive.
        CashBack cashBack = cashbackOffers.get(0);
        if (cashBack == null) {
            return;
        }
        if (cashBack.getAppCashBack() > 0) {
            cashbackBanner = (LinearLayout) getView().findViewById(R.id.ll_cashback_banner);
            cashbackAmountView = (TextView) getView().findViewById(R.id.tv_cashback_amount);
            cashbackMinBookingView = (TextView) getView().findViewById(R.id.tv_cashback_min_booking);
            termsView = (TextView) getView().findViewById(R.id.tv_t_and_c);
            cashbackBanner.setVisibility(View.VISIBLE);
            cashbackAmountView.setText(String.format(getString(R.string.cashback_amount),
                    CurrencyConverter.getInstance().getCurrentCurrencySymbol() + " " + cashBack.getAppCashBack()));
            // The minimum-booking line is hidden when the minimum is 0 or less.
            if (cashBack.getStartAmount() > 0) {
                cashbackMinBookingView.setText(String.format(getString(R.string.min_booking_amount),
                        CurrencyConverter.getInstance().getCurrentCurrencySymbol() + " " + cashBack.getStartAmount()));
                cashbackMinBookingView.setVisibility(View.VISIBLE);
            } else {
                cashbackMinBookingView.setVisibility(View.GONE);
            }
            termsView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // A tap can arrive while the activity is finishing or after detach, so the
                    // page is opened only while it is still live.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        Intent intent = new Intent(getActivity(), GenericWebViewActivity.class);
                        intent.putExtra("KEY_URL", "https://www.travel-app.example/cashback");
                        intent.putExtra("KEY_TITLE", "Cashback");
                        getActivity().startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public void onErrorMessage(String searchId)
    {
        // This id is what gets passed to the listener when a result is tapped; it stays null until
        // this callback runs.
        this.searchId = searchId;
    }

    @Override
    public void onFiltersApplied(BusFilter busFilter)
    {
        this.filter = busFilter;
        refreshResults();
    }

    /**
     * Implemented by the host activity; it receives the tapped result together with the providers
     * and search id.
     */
    public interface ResultSelectionListener
    {
        void onResultSelected(String searchId, BusResult result, Map<Integer, Provider> providers);

        void onDirectBookingSelected(String searchId, BusResult result, Map<Integer, Provider> providers);
    }

    /**
     * Binds rows straight from the list it is given, so changes to that list show after
     * notifyDataSetChanged.
     */
    private static final class BusResultsAdapter extends RecyclerView.Adapter<BusResultsAdapter.ResultViewHolder>
    {

        private List<BusResult> results;
        private String fareCurrency;

        BusResultsAdapter(List<BusResult> results)
        {
            this.results = results;
            // Fares are labelled with the INR symbol, while the cashback banner uses the current
            // currency symbol.
            fareCurrency = CurrencyConverter.getInstance().getCurrencySymbol("INR");
        }

        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bus_result, parent, false);
            return new ResultViewHolder(rowView);

        }

        @Override
        public void onBindViewHolder(ResultViewHolder holder, int position)
        {
            BusResult result = results.get(position);
            // The rating badge is hidden when the rating is 0 or less.
            if (result.getRating() > 0) {
                holder.ratingView.setVisibility(View.VISIBLE);
                holder.ratingView.setTextColor(holder.ratingView.getResources().getColor(BusFormatUtils.getRatingResId(result.getRating())));
                ((LevelListDrawable) holder.ratingView.getBackground()).setLevel((int) Math.ceil(result.getRating()));
                holder.ratingView.setText(String.valueOf(result.getRating()));
            } else {
                holder.ratingView.setVisibility(View.GONE);
            }
            holder.nameView.setText(result.getBusOperator());
            if (result.getAvailableSeats() > 0) {
                holder.seatsView.setVisibility(View.VISIBLE);
                // ChoiceFormat limits {1, just above 1} pick the singular string for exactly 1 and
                // the plural for anything higher, e.g. 1 gives "1 " + bus_seat and 3 gives "3 " +
                // seats.
                holder.seatsView.setText(String.valueOf(result.getAvailableSeats()) + " " + new ChoiceFormat(new double[]{1, ChoiceFormat.nextDouble(1)},
                        new String[]{holder.seatsView.getContext().getString(R.string.bus_seat), holder.seatsView.getContext().getString(R.string.seats)})
                        .format(result.getAvailableSeats()));
            } else {
                holder.seatsView.setVisibility(View.GONE);
            }
            holder.typeView.setText(result.getBusType());
            // Shows at most two decimals with no grouping, e.g. 450.0 gives "450", 450.5 gives
            // "450.5" and 1234.567 gives "1234.57".
            DecimalFormat df = new DecimalFormat("###.##");
            holder.fareView.setText(fareCurrency + df.format(result.getFare()));
            holder.departTimeView.setText(DateUtils.formatDate(result.getDepartureTime(), "HH:mm"));
            holder.arriveTimeView.setText(DateUtils.formatDate(result.getArrivalTime(), "HH:mm"));
            if (result.getDuration() > 0) {
                holder.durationView.setVisibility(View.VISIBLE);
                // The duration is shown as whole minutes and hidden when it is 0 or less.
                holder.durationView.setText(DateUtils.formatMinutes((int) result.getDuration()));
            } else {
                holder.durationView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount()
        {
            return results.size();
        }

        static final class ResultViewHolder extends RecyclerView.ViewHolder
        {
            private TextView ratingView;
            private TextView nameView;
            private TextView seatsView;
            private TextView typeView;
            private TextView fareView;
            private TextView departTimeView;
            private TextView arriveTimeView;
            private TextView durationView;

            ResultViewHolder(View itemView)
            {
                super(itemView);
                ratingView = (TextView) itemView.findViewById(R.id.tv_bus_rating);
                nameView = (TextView) itemView.findViewById(R.id.tv_bus_name);
                seatsView = (TextView) itemView.findViewById(R.id.tv_available_seats);
                typeView = (TextView) itemView.findViewById(R.id.tv_bus_type);
                fareView = (TextView) itemView.findViewById(R.id.tv_fare);
                departTimeView = (TextView) itemView.findViewById(R.id.tv_depart_time);
                arriveTimeView = (TextView) itemView.findViewById(R.id.tv_arrive_time);
                durationView = (TextView) itemView.findViewById(R.id.tv_duration);
            }
        }
    }

}
