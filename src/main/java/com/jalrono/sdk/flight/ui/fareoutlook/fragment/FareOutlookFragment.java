/*
 * Loads calendar fares for one route and travel class through a Loader and shows them as a
 * horizontal strip of days around the departure date. A label names the month of the first visible
 * day. Route, date and class go from newInstance into the fragment arguments, then into the loader
 * bundle built in onCreateView. loadFares turns the result into one entry per day from today, or
 * the range start if later, to the range end, and selectPrice writes a price onto the selected
 * day. Those two share the fares list, selectedPrice and pendingPrice, so a price given before
 * loading finishes is kept and applied later.
 */
package com.jalrono.sdk.flight.ui.fareoutlook.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;
import com.jalrono.sdk.flight.base.common.DateUtils;
import com.jalrono.sdk.flight.base.common.FareSelector;
import com.jalrono.sdk.flight.base.entity.CalendarFares;
import com.jalrono.sdk.flight.base.loader3.CalendarFareLoader;
import com.jalrono.sdk.flight.ui.FlightResources;
import com.jalrono.sdk.flight.ui.common.ItemClickSupport;
import com.jalrono.sdk.flight.ui.fareoutlook.adapter.FareOutlookAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FareOutlookFragment extends Fragment {
    public static final String TAG = FareOutlookFragment.class.getSimpleName();
    public static final String CANONICAL_NAME = FareOutlookFragment.class.getCanonicalName();

    private RecyclerView recyclerView;
    private FareOutlookAdapter adapter;
    private View rootView;
    private TextView monthLabel;
    /**
     * Receives taps on days; it is set by setDateListener or, failing that, taken from the
     * activity in onCreate.
     */
    private DateSelectListener dateListener;

    /**
     * Null until the first load finishes, then replaced by a new list on each load; the adapter
     * works on this same list object.
     */
    private List<CalendarFares.CalendarFareEntry> fares;
    /**
     * Departure date from the arguments; entries are compared to it with Date.equals, so it must
     * match their exact time for the selected day to be found.
     */
    private Date selectedDate;

    /**
     * Fare of the entry the loaded data flagged cheapest, or the price passed to selectPrice when
     * placeholder days were built; selectPrice compares new prices against it.
     */
    private int selectedPrice;

    // Price requested before the fares were loaded; applied once loading finishes
    private Integer pendingPrice = null;


    /**
     * The keys written here are the ones onCreateView reads back and copies into the loader
     * bundle.
     */
    public static FareOutlookFragment newInstance(String origin, String destination, Date deptDate,
        String travelClass) {
        FareOutlookFragment fragment = new FareOutlookFragment();
        Bundle args = new Bundle();
        args.putString("KEY_ORIGIN", origin);
        args.putString("KEY_DEST", destination);
        args.putSerializable("KEY_DATE", deptDate);
        args.putString("KEY_CLASS", travelClass);
        fragment.setArguments(args);
        return fragment;
    }

    public FareOutlookFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A listener set explicitly takes precedence; the activity is used only when none was set
        // and the activity implements the interface.
        if (this.dateListener == null
            && getActivity() instanceof DateSelectListener) {
            dateListener = (DateSelectListener) getActivity();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater
            .inflate(FlightResources.Layout.ifl_fragment_fare_outlook_preview, null);

        monthLabel = (TextView) rootView.findViewById(FlightResources.Id.tv_month);
        recyclerView = (RecyclerView) rootView.findViewById(FlightResources.Id.rv_fare_outlook);
        recyclerView.setLayoutManager(
            new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);

        selectedDate = (Date) getArguments().getSerializable("KEY_DATE");

        Bundle bundle = new Bundle();
        bundle.putString("KEY_DEST", getArguments().getString("KEY_DEST"));
        bundle.putString("KEY_ORIGIN", getArguments().getString("KEY_ORIGIN"));
        bundle.putSerializable("KEY_DATE", getArguments().getSerializable("KEY_DATE"));
        bundle.putString("KEY_CLASS", getArguments().getString("KEY_CLASS"));
        // Uses loader id 1 with a copy of the arguments; restartLoader drops any earlier loader
        // with that id, and forceLoad starts the load at once. Results arrive in loaderCallbacks.
        getLoaderManager().restartLoader(1, bundle, loaderCallbacks).forceLoad();

        DateFormat monthFormat = new SimpleDateFormat("MMM", Locale.ENGLISH);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Month of the previous first visible day, so the label is rewritten only when the
            // month changes; it is null until the first scroll.
            private Integer lastMonth = null;
            private final Calendar calendar = Calendar.getInstance();

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) FareOutlookFragment.this.recyclerView
                    .getLayoutManager();
                // The first visible position indexes fares directly, because the adapter's
                // positions are the list's positions.
                calendar.setTime(fares.get(layoutManager.findFirstVisibleItemPosition()).getDate());
                int curMonth = calendar.get(Calendar.MONTH);

                if (lastMonth == null || lastMonth != curMonth) {
                    monthLabel.setText(monthFormat.format(calendar.getTime()));
                    lastMonth = curMonth;
                }
            }
        });

        // A tap reports the tapped day's date to the listener; the highlighted selection is not
        // changed here.
        ItemClickSupport.get(recyclerView)
            .setOnItemClickListener(new ItemClickSupport.ItemClickListener() {
                @Override
                public void onItemClick(RecyclerView recyclerView, int position, View v) {
                    dateListener.onDateSelected(fares.get(position).getDate());
                }
            });
        return rootView;
    }

    /**
     * The price is stored as pendingPrice first, so a call made before the fares exist returns
     * early and loadFares applies the price later.
     */
    public void selectPrice(final int newSelectedPrice) {

        pendingPrice = newSelectedPrice;
        if (fares == null) {
            return;
        }

        // An empty list means the load produced no fares, so placeholder days without prices are
        // built for fifteen days either side of the selected date, starting no earlier than today.
        // With a selected date ten days after today, the range is clipped to start today and runs
        // to fifteen days after the selected date. That gives 26 entries, with the selected day at
        // position 10.
        if (fares.isEmpty()) {
            Date currentDate = DateUtils.addToDate(selectedDate, Calendar.DAY_OF_MONTH, -15);
            if (currentDate.before(DateUtils.getStartOfToday())) {
                currentDate = DateUtils.getStartOfToday();
            }
            final Date endDate = DateUtils.addToDate(selectedDate, Calendar.DAY_OF_MONTH, 15);
            int position = 0;
            int scrollPosition = 0;
            while (currentDate.compareTo(endDate) <= 0) {
                CalendarFares.CalendarFareEntry fareItem = new CalendarFares.CalendarFareEntry();
                fareItem.setDate(currentDate);
                fareItem.setFare(null);
                fareItem.setCheapest(false);
                if (currentDate.equals(selectedDate)) {
                    scrollPosition = position;
                }
                fares.add(fareItem);
                currentDate = DateUtils.addToDate(currentDate, Calendar.DAY_OF_MONTH, 1);
                position++;

            }
            adapter = new FareOutlookAdapter(fares, selectedDate, dateListener);
            this.recyclerView.setAdapter(adapter);
            // Setting selectedPrice to the new price makes the loop below mark the selected day as
            // cheapest.
            this.selectedPrice = newSelectedPrice;
            // Scrolls to the day before the selected one so that both days are in view; position 0
            // is used when the selected day is first or was not matched.
            this.recyclerView.scrollToPosition(scrollPosition > 0 ? scrollPosition - 1 : 0);
        }

        // Only the entry whose date equals selectedDate is updated, and it is left unchanged if it
        // already holds this price.
        for (CalendarFares.CalendarFareEntry fareItem : fares) {
            if (fareItem.getDate().equals(selectedDate)) {
                if (fareItem.getFare() == null || !fareItem.getFare().equals(newSelectedPrice)) {
                    fareItem.setFare(newSelectedPrice);
                    // A price equal to the known cheapest marks this day cheapest; any other price
                    // leaves the cheapest flags to FareSelector.selectCheapestFuture over the
                    // whole list.
                    if (newSelectedPrice == selectedPrice) {
                        fareItem.setCheapest(true);
                    } else {
                        FareSelector.selectCheapestFuture(fares);
                    }
                    break;
                }
            }

        }
        // The adapter exists once fares or placeholders have been built.
        if (adapter != null) {
            this.recyclerView.setVisibility(View.VISIBLE);
            // Redraws every cell because the price and cheapest flag of an existing entry were
            // changed in place.
            adapter.notifyDataSetChanged();
        }
    }

    public void setDateListener(final DateSelectListener dateListener) {
        this.dateListener = dateListener;
    }

    /**
     * Builds a CalendarFareLoader from the bundle and passes each result to loadFares;
     * onLoaderReset does nothing.
     */
    private LoaderManager.LoaderCallbacks<CalendarFares> loaderCallbacks = new LoaderManager.LoaderCallbacks<CalendarFares>() {
        @Override
        public Loader<CalendarFares> onCreateLoader(int id, Bundle args) {
            return new CalendarFareLoader(getActivity(), args.getString("KEY_ORIGIN"),
                args.getString("KEY_DEST"), args.getString("KEY_CLASS"),
                (Date) args.getSerializable("KEY_DATE"));
        }

        @Override
        public void onLoadFinished(Loader<CalendarFares> loader,
            CalendarFares data) {
            loadFares(loader, data);
        }

        public void loadFares(Loader<CalendarFares> loader,
            CalendarFares data) {
            // A fresh list on every load, so a repeated load does not append to the old entries;
            // the adapter created below takes this list.
            fares = new ArrayList<>();
            // With no data, the strip is shown only if a price is pending, and selectPrice then
            // fills the empty list with placeholder days.
            if (data == null || data.getFareMap().isEmpty()) {
                if (pendingPrice != null) {
                    rootView.setVisibility(View.VISIBLE);
                    selectPrice(pendingPrice);
                }
                return;
            }

            rootView.setVisibility(View.VISIBLE);
            Map<Date, CalendarFares.CalendarFareEntry> fareMap = data.getFareMap();
            Date endDate = data.getEndDate();
            Date startDate = data.getStartDate();

            // Past days are dropped by starting today, at the start of the day like the fare map's dates.
            Date today = DateUtils.getStartOfToday();
            if (startDate.before(today)) {
                startDate = today;
            }

            Date currentDate = startDate;

            // Walks one day at a time up to and including endDate, so every day gets an entry,
            // priced or not; a start on the 3rd and an end on the 5th give three entries.
            while (currentDate.compareTo(endDate) <= 0) {
                CalendarFares.CalendarFareEntry item = new CalendarFares.CalendarFareEntry();
                item.setDate(currentDate);

                // Days found in the map copy their fare, cheapest flag and airline; days missing
                // from the map get no fare and are not cheapest.
                if (fareMap.containsKey(currentDate)) {
                    item.setFare(fareMap.get(currentDate).getFare());
                    item.setCheapest(fareMap.get(currentDate).isCheapest());
                    item.setAirline(fareMap.get(currentDate).getAirline());
                    if (item.isCheapest()) {
                        // If several entries are flagged cheapest, the fare of the last one is
                        // kept.
                        selectedPrice = item.getFare();
                    }
                } else {
                    item.setFare(null);
                    item.setCheapest(false);
                }
                fares.add(item);
                currentDate = DateUtils.addToDate(currentDate, Calendar.DAY_OF_MONTH, 1);
            }

            adapter = new FareOutlookAdapter(fares, selectedDate, dateListener);
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);

            // Stays -1 when no entry's date equals the selected date, for example when it lies
            // outside the loaded range; no scroll happens then.
            int scrollIndex = -1;
            for (int i = 0; i < fares.size(); i++) {
                if (fares.get(i).getDate().equals(selectedDate)) {
                    scrollIndex = i;
                    break;
                }
            }
            if (scrollIndex >= 0) {
                recyclerView.scrollToPosition(scrollIndex > 0 ? scrollIndex - 1 : 0);
            }

            // A price requested before this load finished is now applied to the loaded entries.
            if (pendingPrice != null) {
                selectPrice(pendingPrice);
            }
        }

        @Override
        public void onLoaderReset(Loader<CalendarFares> loader) {

        }

    };

    public interface DateSelectListener {

        public void onDateSelected(Date date);
    }
}
