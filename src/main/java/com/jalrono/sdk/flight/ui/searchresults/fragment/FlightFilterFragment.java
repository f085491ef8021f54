/*
 * Builds and drives the flight filter screen, where the user narrows search results by stops,
 * departure time slots, airlines and maximum fare. The caller passes the search request and a
 * FlightFilter through newInstance. onCreateView reads them back, and onViewCreated wires the
 * toolbar and the Apply button and then calls setupFilters. setupFilters and setupAirlineFilters
 * bind each control to flightFilter, and every tap writes into that shared object straight away.
 * Clear All resets the filter and runs setupFilters again, so both setup methods must be safe to
 * repeat on the same view. Apply hands the edited filter to the registered OnFilterAppliedListener
 * and pops the fragment.
 */
package com.jalrono.sdk.flight.ui.searchresults.fragment;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.appyvet.rangebar.RangeBar;
import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.sdk.flight.base.common.CurrencyFormatter;
import com.jalrono.sdk.flight.base.entity.Airline;
import com.jalrono.sdk.flight.base.entity.FlightFilter;
import com.jalrono.sdk.flight.base.entity.FlightFilter.TimeRange;
import com.jalrono.sdk.flight.base.entity.FlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.FlightSearchResponse;
import com.jalrono.sdk.flight.ui.R;
import com.jalrono.sdk.flight.ui.base.BaseFragment;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map.Entry;

public class FlightFilterFragment extends BaseFragment {

    public static final String TAG = FlightFilterFragment.class.getSimpleName();
    public static final String CANONICAL_NAME = FlightFilterFragment.class.getCanonicalName();
    /**
     * The filter being edited. Every toggle listener and the price bar write straight into it, and
     * Clear All resets it in place. It is the only state carried between repeated setupFilters
     * runs, so the controls are always rebuilt from it.
     */
    FlightFilter flightFilter;
    /**
     * Supplies the departure and arrival airports (their codes and time zones), the depart and
     * return dates, and the return-trip flag that decides whether the second set of time slots is
     * shown.
     */
    private FlightSearchRequest searchRequest;
    /**
     * Plain field, not stored in the arguments Bundle, so after the fragment is recreated it stays
     * null until setFilterListener is called again. Apply then just closes the screen.
     */
    private OnFilterAppliedListener filterListener;
    /**
     * Resolved once in onCreate. Used as the text colour of the label and price of any checked
     * option; unchecked options fall back to the gray colour resources.
     */
    int accentColor;

    /**
     * Callback fired only from the Apply button. It receives the same FlightFilter instance that
     * the controls have been editing.
     */
    public interface OnFilterAppliedListener {
        void onFilterApplied(FlightFilter filter);
    }

    /**
     * Bundles the screen's inputs into one Serializable value so newInstance can store it under a
     * single Bundle key. For the Bundle to be saved, every field must itself be serializable. The
     * search response is kept but has no getter here.
     */
    public static class Arguments implements Serializable {
        private FlightSearchRequest searchRequest;
        private FlightSearchResponse searchResponse;
        private FlightFilter filter;

        public Arguments(FlightSearchRequest searchRequest, FlightSearchResponse searchResponse,
                         FlightFilter filter) {
            this.searchRequest = searchRequest;
            this.searchResponse = searchResponse;
            this.filter = filter;
        }

        public FlightSearchRequest getSearchRequest() {
            return searchRequest;
        }

        public FlightFilter getFilter() {
            return filter;
        }
    }

    /**
     * Factory to use instead of the constructor: it puts the Arguments under "KEY_ARGUMENTS",
     * which onCreateView reads back with the same key, so the two strings must stay in step.
     */
    public static FlightFilterFragment newInstance(Arguments arguments) {
        FlightFilterFragment fragment = new FlightFilterFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_ARGUMENTS", arguments);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // resolveAttribute with resolveRefs set to true follows references, so for a colour
        // attribute typedValue.data holds the final ARGB int. That int is then passed straight to
        // setTextColor.
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        accentColor = typedValue.data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Casts without checking. A fragment not made by newInstance has no such entry and fails
        // here. The filter and request are read on every view creation, before setupFilters needs
        // them.
        Arguments arguments = (Arguments) getArguments().getSerializable("KEY_ARGUMENTS");
        searchRequest = arguments.getSearchRequest();
        flightFilter = arguments.getFilter();

        return inflater.inflate(R.layout.ifl_fragment_flight_filter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle("Filters");
        // Back navigation pops the fragment without calling the listener. Toggles have already
        // changed flightFilter, though, so those edits remain in that object.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        // Adds the menu item in code with item id 1 and order 1, shown as an action at all times.
        MenuItem clearFiltersMenuItem = toolbar.getMenu().add(Menu.NONE, 1, 1, "Clear All");
        clearFiltersMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        clearFiltersMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Resets the filter first, then rebuilds every control from it. Without the
                // rebuild the toggles would still look checked while the filter says otherwise.
                flightFilter.clear();
                setupFilters(getView());
                // Returning false leaves the click unconsumed, so any other menu handling still
                // runs.
                return false;
            }
        });
        setupFilters(view);

        // Apply notifies the listener, if any, before popping, so the receiver sees the filter
        // while this fragment is still attached.
        view.findViewById(R.id.btn_apply_filters).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterListener != null) {
                    filterListener.onFilterApplied(flightFilter);
                }
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Binds every control to flightFilter and syncs its look. The order within each control
     * matters: the listener is attached first and setChecked is called afterwards. CompoundButton
     * fires the listener only when the state actually changes, so a real change recolours the
     * labels and updates the filter in one path. Running this again after Clear All replaces the
     * earlier listeners rather than adding more.
     */
    private void setupFilters(final View view) {
        final ToggleButton directButton = (ToggleButton) view.findViewById(R.id.tb_non_stop);
        final ToggleButton oneStopButton = (ToggleButton) view.findViewById(R.id.tb_one_stop);
        directButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Non-stop and up-to-one-stop are mutually exclusive. Checking one calls
                // setChecked(false) on the other, whose own listener then clears its flag and
                // greys its labels.
                flightFilter.setFilterNonStop(isChecked);
                if (isChecked) {
                    oneStopButton.setChecked(false);
                    ((TextView) view.findViewById(R.id.tv_non_stop_label))
                            .setTextColor(accentColor);
                    ((TextView) view.findViewById(R.id.tv_non_stop_price))
                            .setTextColor(accentColor);
                } else {
                    ((TextView) view.findViewById(R.id.tv_non_stop_label))
                            .setTextColor(getResources().getColor(R.color.ifl_gray_darker));
                    ((TextView) view.findViewById(R.id.tv_non_stop_price))
                            .setTextColor(getResources().getColor(R.color.ifl_gray_dark));
                }
            }
        });
        // Restores the stored choice after the listener is attached, so a change from the default
        // state also sets the label colours.
        directButton.setChecked(flightFilter.isFilterNonStop());
        // A null minimum fare means no matching flight; the price shows "--" in gray. Otherwise
        // the text is the currency symbol, a space and the fare, and its colour is left to the
        // toggle listener.
        if (flightFilter.getMinNonStopFare() != null) {
            ((TextView) view.findViewById(R.id.tv_non_stop_price)).setText(
                    CurrencyFormatter.getInstance().getDefaultCurrencySymbol() + " " + flightFilter.getMinNonStopFare());
        } else {
            ((TextView) view.findViewById(R.id.tv_non_stop_price)).setText("--");
            ((TextView) view.findViewById(R.id.tv_non_stop_price)).setTextColor(
                    getResources().getColor(R.color.ifl_gray_dark));
        }
        // Mirror of the non-stop listener for the up-to-one-stop flag and its own label and price
        // views.
        oneStopButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                flightFilter.setFilterUptoOneStop(isChecked);
                if (isChecked) {
                    directButton.setChecked(false);
                    ((TextView) view.findViewById(R.id.tv_one_stop_label))
                            .setTextColor(accentColor);
                    ((TextView) view.findViewById(R.id.tv_one_stop_price))
                            .setTextColor(accentColor);
                } else {
                    ((TextView) view.findViewById(R.id.tv_one_stop_label))
                            .setTextColor(getResources().getColor(R.color.ifl_gray_darker));
                    ((TextView) view.findViewById(R.id.tv_one_stop_price))
                            .setTextColor(getResources().getColor(R.color.ifl_gray_dark));
                }
            }
        });
        // Same restore step as for non-stop. If both flags were stored as true, the later call
        // here unchecks the non-stop button through the listener.
        oneStopButton.setChecked(flightFilter.isFilterUptoOneStop());
        if (flightFilter.getMinOneStopFare() != null) {
            ((TextView) view.findViewById(R.id.tv_one_stop_price)).setText(
                    CurrencyFormatter.getInstance().getDefaultCurrencySymbol() + " " + flightFilter.getMinOneStopFare());
        } else {
            ((TextView) view.findViewById(R.id.tv_one_stop_price)).setText("--");
            ((TextView) view.findViewById(R.id.tv_one_stop_price)).setTextColor(
                    getResources().getColor(R.color.ifl_gray_dark));
        }

        ((TextView) view.findViewById(R.id.tv_departure_filter_title)).setText(
                "Departure from " + searchRequest.getDepartAirport().getCode());

        // Both time-slot cards reuse the same child ids (tb_early, tv_early_label and so on), so
        // every lookup is scoped to the card view, not to the whole screen.
        final View takeoffView = view.findViewById(R.id.cv_takeoff);
        final ToggleButton earlyTakeoffButton =
                (ToggleButton) takeoffView.findViewById(R.id.tb_early);
        final ToggleButton morningTakeoffButton =
                (ToggleButton) takeoffView.findViewById(R.id.tb_morning);
        final ToggleButton afternoonTakeoffButton =
                (ToggleButton) takeoffView.findViewById(R.id.tb_afternoon);
        final ToggleButton eveningTakeoffButton =
                (ToggleButton) takeoffView.findViewById(R.id.tb_evening);
        try {
            SimpleDateFormat dateFormat =
                    new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
            // The hour strings are parsed in the departure airport's time zone, so 06:00 means six
            // in the morning at that airport, whatever the device zone is.
            dateFormat.setTimeZone(searchRequest.getDepartAirport().getTimeZone());
            // The calendar day comes from formatting the depart date with a formatter that has no
            // zone set, so it uses the device's default zone. It is then glued to fixed clock
            // times such as " 00:00" before parsing.
            String dateOnly = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
                    .format(searchRequest.getDepartDate());

            // Four back-to-back slots: 00:00–06:00, 06:00–12:00, 12:00–18:00 and 18:00–23:59.
            // Adjacent slots share their boundary instant. They are built again on every setup, so
            // later add, remove and contains calls match stored ranges only through TimeRange's
            // own equality.
            final TimeRange earlyTimeRange = flightFilter.new TimeRange(
                    dateFormat.parse(dateOnly + " 00:00"), dateFormat.parse(dateOnly + " 06:00"));
            final TimeRange morningTimeRange = flightFilter.new TimeRange(
                    dateFormat.parse(dateOnly + " 06:00"), dateFormat.parse(dateOnly + " 12:00"));
            final TimeRange afternoonTimeRange = flightFilter.new TimeRange(
                    dateFormat.parse(dateOnly + " 12:00"), dateFormat.parse(dateOnly + " 18:00"));
            // The evening slot ends at 23:59, not at midnight of the next day, so it stays within
            // the parsed calendar day.
            final TimeRange eveningTimeRange = flightFilter.new TimeRange(
                    dateFormat.parse(dateOnly + " 18:00"), dateFormat.parse(dateOnly + " 23:59"));
            // Each slot listener recolours its label and price and adds its range to, or removes
            // it from, the departure take-off list. The four listeners differ only in their view
            // ids and range.
            earlyTakeoffButton.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                ((TextView) takeoffView.findViewById(R.id.tv_early_label))
                                        .setTextColor(accentColor);
                                ((TextView) takeoffView.findViewById(R.id.tv_early_price))
                                        .setTextColor(accentColor);

                                // Adds the range captured when this setup ran. After Clear All and
                                // a rebuild, new listeners capture freshly parsed but equal
                                // ranges.
                                flightFilter.getTakeOffTimeRanges().add(earlyTimeRange);
                            } else {
                                ((TextView) takeoffView.findViewById(R.id.tv_early_label))
                                        .setTextColor(getResources()
                                                .getColor(R.color.ifl_gray_darker));
                                ((TextView) takeoffView.findViewById(R.id.tv_early_price))
                                        .setTextColor(
                                                getResources().getColor(R.color.ifl_gray_dark));

                                flightFilter.getTakeOffTimeRanges().remove(earlyTimeRange);
                            }
                        }
                    });
            morningTakeoffButton.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                ((TextView) takeoffView.findViewById(R.id.tv_morning_label))
                                        .setTextColor(accentColor);
                                ((TextView) takeoffView.findViewById(R.id.tv_morning_price))
                                        .setTextColor(accentColor);

                                flightFilter.getTakeOffTimeRanges().add(morningTimeRange);
                            } else {
                                ((TextView) takeoffView.findViewById(R.id.tv_morning_label))
                                        .setTextColor(getResources()
                                                .getColor(R.color.ifl_gray_darker));
                                ((TextView) takeoffView.findViewById(R.id.tv_morning_price))
                                        .setTextColor(
                                                getResources().getColor(R.color.ifl_gray_dark));

                                flightFilter.getTakeOffTimeRanges().remove(morningTimeRange);
                            }
                        }
                    });
            afternoonTakeoffButton.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                ((TextView) takeoffView.findViewById(R.id.tv_afternoon_label))
                                        .setTextColor(accentColor);
                                ((TextView) takeoffView.findViewById(R.id.tv_afternoon_price))
                                        .setTextColor(accentColor);

                                flightFilter.getTakeOffTimeRanges()
                                        .add(afternoonTimeRange);
                            } else {
                                ((TextView) takeoffView.findViewById(R.id.tv_afternoon_label))
                                        .setTextColor(getResources()
                                                .getColor(R.color.ifl_gray_darker));
                                ((TextView) takeoffView.findViewById(R.id.tv_afternoon_price))
                                        .setTextColor(
                                                getResources().getColor(R.color.ifl_gray_dark));

                                flightFilter.getTakeOffTimeRanges().remove(afternoonTimeRange);
                            }
                        }
                    });
            eveningTakeoffButton.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                ((TextView) takeoffView.findViewById(R.id.tv_evening_label))
                                        .setTextColor(accentColor);
                                ((TextView) takeoffView.findViewById(R.id.tv_evening_price))
                                        .setTextColor(accentColor);

                                flightFilter.getTakeOffTimeRanges().add(eveningTimeRange);
                            } else {
                                ((TextView) takeoffView.findViewById(R.id.tv_evening_label))
                                        .setTextColor(getResources()
                                                .getColor(R.color.ifl_gray_darker));
                                ((TextView) takeoffView.findViewById(R.id.tv_evening_price))
                                        .setTextColor(
                                                getResources().getColor(R.color.ifl_gray_dark));

                                flightFilter.getTakeOffTimeRanges().remove(eveningTimeRange);
                            }
                        }
                    });

            // Restores each slot by membership in the stored list. This comes after all four
            // listeners are attached, so a state change both recolours the slot and runs the add
            // or remove.
            earlyTakeoffButton.setChecked(
                    flightFilter.getTakeOffTimeRanges().contains(earlyTimeRange));
            morningTakeoffButton.setChecked(
                    flightFilter.getTakeOffTimeRanges().contains(morningTimeRange));
            afternoonTakeoffButton.setChecked(
                    flightFilter.getTakeOffTimeRanges().contains(afternoonTimeRange));
            eveningTakeoffButton.setChecked(
                    flightFilter.getTakeOffTimeRanges().contains(eveningTimeRange));
        } catch (ParseException e) {
            // A parse failure is only logged. Any slot whose listener and checked state were not
            // yet set before the exception stays unbound.
            e.printStackTrace();
        }

        // The second set of slots exists only for return searches. For one-way trips the
        // container's visibility is left as the layout sets it, and getReturnTakeOffTimeRanges is
        // never touched here.
        if (searchRequest.isReturnSearch()) {
            ((TextView) view.findViewById(R.id.tv_return_departure_filter_title)).setText(
                    "Departure from " + searchRequest.getArriveAirport().getCode());

            final View returnTakeoffView = view.findViewById(R.id.cv_return_takeoff);
            final ToggleButton returnEarlyTakeoffButton =
                    (ToggleButton) returnTakeoffView.findViewById(R.id.tb_early);
            final ToggleButton returnMorningTakeoffButton =
                    (ToggleButton) returnTakeoffView.findViewById(R.id.tb_morning);
            final ToggleButton returnAfternoonTakeoffButton =
                    (ToggleButton) returnTakeoffView.findViewById(R.id.tb_afternoon);
            final ToggleButton returnEveningTakeoffButton =
                    (ToggleButton) returnTakeoffView.findViewById(R.id.tb_evening);
            try {
                SimpleDateFormat dateFormat =
                        new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
                // Return slots are parsed in the arrival airport's zone, since the return flight
                // departs from there, and the day comes from the return date.
                dateFormat.setTimeZone(searchRequest.getArriveAirport().getTimeZone());
                String dateOnly = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
                        .format(searchRequest.getReturnDate());

                final TimeRange earlyTimeRange = flightFilter.new TimeRange(
                        dateFormat.parse(dateOnly + " 00:00"),
                        dateFormat.parse(dateOnly + " 06:00"));
                final TimeRange morningTimeRange = flightFilter.new TimeRange(
                        dateFormat.parse(dateOnly + " 06:00"),
                        dateFormat.parse(dateOnly + " 12:00"));
                final TimeRange afternoonTimeRange = flightFilter.new TimeRange(
                        dateFormat.parse(dateOnly + " 12:00"),
                        dateFormat.parse(dateOnly + " 18:00"));
                final TimeRange eveningTimeRange = flightFilter.new TimeRange(
                        dateFormat.parse(dateOnly + " 18:00"),
                        dateFormat.parse(dateOnly + " 23:59"));
                // Same pattern as the departure slots, but writing to the return take-off list and
                // looking views up inside the return card.
                returnEarlyTakeoffButton.setOnCheckedChangeListener(
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {
                                if (isChecked) {
                                    ((TextView) returnTakeoffView.findViewById(R.id.tv_early_label))
                                            .setTextColor(accentColor);
                                    ((TextView) returnTakeoffView.findViewById(R.id.tv_early_price))
                                            .setTextColor(accentColor);

                                    flightFilter.getReturnTakeOffTimeRanges().add(earlyTimeRange);
                                } else {
                                    ((TextView) returnTakeoffView.findViewById(R.id.tv_early_label))
                                            .setTextColor(getResources()
                                                    .getColor(R.color.ifl_gray_darker));
                                    ((TextView) returnTakeoffView.findViewById(R.id.tv_early_price))
                                            .setTextColor(
                                                    getResources().getColor(R.color.ifl_gray_dark));

                                    flightFilter.getReturnTakeOffTimeRanges()
                                            .remove(earlyTimeRange);
                                }
                            }
                        });
                returnMorningTakeoffButton.setOnCheckedChangeListener(
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {
                                if (isChecked) {
                                    ((TextView) returnTakeoffView.findViewById(
                                            R.id.tv_morning_label)).setTextColor(accentColor);
                                    ((TextView) returnTakeoffView.findViewById(
                                            R.id.tv_morning_price)).setTextColor(accentColor);

                                    flightFilter.getReturnTakeOffTimeRanges()
                                            .add(morningTimeRange);
                                } else {
                                    ((TextView) returnTakeoffView.findViewById(
                                            R.id.tv_morning_label))
                                            .setTextColor(getResources()
                                                    .getColor(R.color.ifl_gray_darker));
                                    ((TextView) returnTakeoffView.findViewById(
                                            R.id.tv_morning_price))
                                            .setTextColor(
                                                    getResources().getColor(R.color.ifl_gray_dark));

                                    flightFilter.getReturnTakeOffTimeRanges()
                                            .remove(morningTimeRange);
                                }
                            }
                        });
                returnAfternoonTakeoffButton.setOnCheckedChangeListener(
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {
                                if (isChecked) {
                                    ((TextView) returnTakeoffView.findViewById(
                                            R.id.tv_afternoon_label)).setTextColor(accentColor);
                                    ((TextView) returnTakeoffView.findViewById(
                                            R.id.tv_afternoon_price)).setTextColor(accentColor);

                                    flightFilter.getReturnTakeOffTimeRanges()
                                            .add(afternoonTimeRange);
                                } else {
                                    ((TextView) returnTakeoffView.findViewById(
                                            R.id.tv_afternoon_label))
                                            .setTextColor(getResources()
                                                    .getColor(R.color.ifl_gray_darker));
                                    ((TextView) returnTakeoffView.findViewById(
                                            R.id.tv_afternoon_price))
                                            .setTextColor(
                                                    getResources().getColor(R.color.ifl_gray_dark));

                                    flightFilter.getReturnTakeOffTimeRanges()
                                            .remove(afternoonTimeRange);
                                }
                            }
                        });
                returnEveningTakeoffButton.setOnCheckedChangeListener(
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {
                                if (isChecked) {
                                    ((TextView) returnTakeoffView.findViewById(R.id.tv_evening_label))
                                            .setTextColor(accentColor);
                                    ((TextView) returnTakeoffView.findViewById(R.id.tv_evening_price))
                                            .setTextColor(accentColor);

                                    flightFilter.getReturnTakeOffTimeRanges().add(eveningTimeRange);
                                } else {
                                    ((TextView) returnTakeoffView.findViewById(R.id.tv_evening_label))
                                            .setTextColor(getResources()
                                                    .getColor(R.color.ifl_gray_darker));
                                    ((TextView) returnTakeoffView.findViewById(R.id.tv_evening_price))
                                            .setTextColor(
                                                    getResources().getColor(R.color.ifl_gray_dark));

                                    flightFilter.getReturnTakeOffTimeRanges()
                                            .remove(eveningTimeRange);
                                }
                            }
                        });

                // Restores the return slots from the return list, again only after every return
                // listener is in place.
                returnEarlyTakeoffButton.setChecked(
                        flightFilter.getReturnTakeOffTimeRanges().contains(earlyTimeRange));
                returnMorningTakeoffButton.setChecked(
                        flightFilter.getReturnTakeOffTimeRanges().contains(morningTimeRange));
                returnAfternoonTakeoffButton.setChecked(
                        flightFilter.getReturnTakeOffTimeRanges().contains(afternoonTimeRange));
                returnEveningTakeoffButton.setChecked(
                        flightFilter.getReturnTakeOffTimeRanges().contains(eveningTimeRange));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Shown only after the return bindings are done. It is reached even if parsing failed,
            // in which case some return slots may be unbound.
            view.findViewById(R.id.ll_return_takeoff_filter_container).setVisibility(View.VISIBLE);
        }

        // Airline rows are rebuilt here on every setup, which includes each Clear All.
        setupAirlineFilters(view);

        // The price bar is shown only when the fares span a range. When every flight costs the
        // same there is nothing to choose, and the step below would be zero.
        if (flightFilter.getMaxFare() != flightFilter.getMinFare()) {
            view.findViewById(R.id.ll_price_filter_container).setVisibility(View.VISIBLE);
            final RangeBar priceRangeBar = (RangeBar) view.findViewById(R.id.rb_price);
            final TextView rangeStartTextView =
                    (TextView) view.findViewById(R.id.tv_price_range_start);
            final TextView rangeEndTextView =
                    (TextView) view.findViewById(R.id.tv_price_range_end);
            // Initial labels show the minimum fare and the stored selected maximum. The listener
            // rewrites both once setRangePinsByIndices moves the pins.
            rangeStartTextView.setText(CurrencyFormatter.getInstance().getDefaultCurrencySymbol() + flightFilter.getMinFare());
            rangeEndTextView
                    .setText(CurrencyFormatter.getInstance().getDefaultCurrencySymbol() + flightFilter.getSelectedMaxFare());

            final int minFare = flightFilter.getMinFare();
            final int maxFare = flightFilter.getMaxFare();
            // Fare per tick, cut down to an int. For example, min 100, max 605 and ticks 0 to 10
            // give 505 / 10 = 50.5, so the step is 50.
            final int step = (int) ((maxFare - minFare) / (
                    priceRangeBar.getTickEnd() - priceRangeBar
                            .getTickStart()));
            priceRangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {

                @Override
                public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex,
                                        int rightPinIndex, String leftPinValue, String rightPinValue) {
                    // Maps pin indices back to fares. With min 100 and step 50, a left pin at 2
                    // gives 200 and a right pin at 7 gives 450.
                    int minPrice = minFare + leftPinIndex * step;
                    int maxPrice = minFare + rightPinIndex * step;
                    // The right end is pinned to the real maximum because the step was rounded
                    // down. In the example above, index 10 would give 600 and miss fares up to
                    // 605.
                    if (rightPinIndex == rangeBar.getTickEnd()) {
                        maxPrice = maxFare;
                    }
                    rangeStartTextView.setText(
                            CurrencyFormatter.getInstance().getDefaultCurrencySymbol() + " " + minPrice);
                    rangeEndTextView
                            .setText(CurrencyFormatter.getInstance().getDefaultCurrencySymbol() + " " + maxPrice);
                    // Only the upper bound is stored. The left pin's fare is shown in the label
                    // but never written to the filter.
                    flightFilter.setSelectedMaxFare(maxPrice);
                }
            });

            // Restores the right pin from the stored maximum, and always puts the left pin at
            // index 0. A selected max equal to the max maps to the last tick. Otherwise the index
            // is (selected − min) / step, rounded down, so min 100, step 50 and selected 470 gives
            // index 7, which the listener then reports as 450. A zero step maps to index 0.
            priceRangeBar.setRangePinsByIndices(0,
                    flightFilter.getSelectedMaxFare() == flightFilter.getMaxFare()
                            ? (int) priceRangeBar.getTickEnd() : step == 0 ? 0 :
                            (flightFilter.getSelectedMaxFare() - flightFilter.getMinFare())
                                    / step);
        }
    }

    /**
     * Builds one toggle row per airline from the airline-to-min-fare map, sorted by name, and
     * wires the All and None buttons to those rows. The rows, not getAllAirlines, decide what is
     * listed.
     */
    private void setupAirlineFilters(View view) {
        List<Airline> airlineList = new ArrayList<>(flightFilter.getAllAirlines());
        // With exactly one airline the section stays as the layout sets it. With none, the section
        // is still shown with an empty list.
        if (airlineList.size() != 1) {

            view.findViewById(R.id.ll_airline_filter_container).setVisibility(View.VISIBLE);
            LinearLayout airlinesContainer = (LinearLayout) view.findViewById(R.id.ll_airlines);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            final List<ToggleButton> airlineButtonList = new ArrayList<>();
            Collections.sort(airlineList, new Comparator<Airline>() {
                @Override
                public int compare(Airline lhs, Airline rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });
            // Sorting map entries by airline name gives a stable row order no matter how the map
            // orders its entries.
            List<Entry<Airline, Integer>> airlineMinFareList =
                    new ArrayList<>(flightFilter.getAirlineToMinFare().entrySet());
            Collections.sort(airlineMinFareList,
                    new Comparator<Entry<Airline, Integer>>() {
                        @Override
                                public int compare(Entry<Airline, Integer> lhs,
                                                           Entry<Airline, Integer> rhs) {
                                    return lhs.getKey().getName()
                                            .compareTo(rhs.getKey().getName());
                                }
                            });
            // Clears rows from any earlier run, so a rebuild after Clear All does not append a
            // second copy of the list.
            airlinesContainer.removeAllViews();
            for (Entry<Airline, Integer> airlineMinFareEntry : airlineMinFareList) {
                final View itemView = inflater.inflate(R.layout.ifl_filter_item_airline,
                        airlinesContainer, false);

                final Airline airline = airlineMinFareEntry.getKey();
                ToggleButton button = (ToggleButton) itemView.findViewById(R.id.tb_airline);
                button.setTextOn(airline.getName());
                button.setTextOff(airline.getName());
                // The toggle is the control the user taps. Its listener mirrors the state onto the
                // row's CheckBox and adds the airline to, or removes it from, the selected set.
                // Both the text-on and text-off labels are the airline name, so the toggle text
                // never changes.
                button.setOnCheckedChangeListener(
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {
                                new StringBuilder("onCheckedChanged ").append(airline.getName());
                                ((CheckBox) itemView.findViewById(R.id.checkBox)).setChecked(isChecked);

                                if (isChecked) {
                                    flightFilter.getSelectedAirlines().add(airline);
                                } else {
                                    flightFilter.getSelectedAirlines().remove(airline);
                                }
                            }
                        });

                // Set after the listener so a restored selection also ticks the CheckBox. An
                // airline not in the selected set starts unchecked.
                button.setChecked(flightFilter.getSelectedAirlines().contains(airline));

                // Kept so All and None can reach every toggle built in this run.
                airlineButtonList.add(button);

                // Loads the logo into the row asynchronously from a URL built from the airline
                // code.
                Picasso.with(getActivity())
                        .load(FlightUrlBuilder.buildAirlineLogoUrl(getActivity(), airline
                                .getCode()))
                        .into((ImageView) itemView
                                .findViewById(R.id.iv_airline));
                ((TextView) itemView.findViewById(R.id.tv_airline))
                        .setText(airline.getName());
                TextView priceTextView = (TextView) itemView.findViewById(R.id.tv_price);
                // Shows the cheapest fare for that airline as the currency symbol, a space and the
                // amount.
                priceTextView
                        .setText(CurrencyFormatter.getInstance().getDefaultCurrencySymbol() + " " + airlineMinFareEntry.getValue());
                priceTextView
                        .setVisibility(View.VISIBLE);

                airlinesContainer.addView(itemView);
            }

            ((Button) view.findViewById(R.id.btn_all))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each setChecked runs the row's listener, so selecting all fills the
                            // selected set and ticks every CheckBox. Buttons already in the target
                            // state fire no listener. These click listeners are replaced on each
                            // rebuild and capture the newest row list.
                            for (ToggleButton checkBox : airlineButtonList) {
                                checkBox.setChecked(true);
                            }
                        }
                    });
            ((Button) view.findViewById(R.id.btn_none))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (ToggleButton checkBox : airlineButtonList) {
                                checkBox.setChecked(false);
                            }
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Register this before the user taps Apply. If it is never set, Apply only closes the screen,
     * though flightFilter still holds the edits.
     */
    public void setFilterListener(OnFilterAppliedListener filterListener) {
        this.filterListener = filterListener;
    }
}
