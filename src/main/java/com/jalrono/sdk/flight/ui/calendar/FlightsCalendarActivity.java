/*
 * Runs a flight date-picker screen. It reads a FlightCalendarRequest from the launching intent and
 * shows a CalendarPickerView in single or range mode. Each day is coloured by the fare band that
 * FlightPriceCalendarLoader returns. Departure prices load first on loader 2; in round-trip mode
 * their arrival chains a return-price load on loader 3. Tap handlers replace the shared
 * CalendarDates and the pending flags, then re-set the decorator, which reads those fields to
 * paint cells. Holiday events from CalendarEventsFragment feed cell markers and a bottom sheet.
 * The chosen dates go back to the caller as a FlightCalendarResponse.
 */
package com.jalrono.sdk.flight.ui.calendar;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.core.widget.NestedScrollView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrono.sdk.flight.base.loader2.FlightPriceCalendarLoader;
import com.jalrono.sdk.flight.base.common.DateUtils;
import com.jalrono.sdk.flight.base.common.CommonUtils;
import com.jalrono.sdk.flight.base.entity.CalendarData;
import com.jalrono.sdk.flight.base.entity.CalendarDates;
import com.jalrono.sdk.flight.base.entity.CalendarEvent;
import com.jalrono.sdk.flight.base.entity.ColorRange;
import com.jalrono.sdk.flight.base.entity.FlightCalendarRequest;
import com.jalrono.sdk.flight.base.entity.FlightCalendarResponse;
import com.jalrono.sdk.flight.base.entity.FlightPriceResponse;
import com.jalrono.sdk.flight.base.entity.FlightPriceResult;
import com.jalrono.sdk.flight.ui.R;
import com.jalrono.sdk.flight.ui.base.BaseAppCompatActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.DayViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements CalendarEventsFragment.CalendarEventListener, so the fragment it adds in onCreate can
 * deliver onEventsLoaded and onEventClick to it.
 */
public class FlightsCalendarActivity extends BaseAppCompatActivity implements CalendarEventsFragment.CalendarEventListener {

    public static final String TAG = FlightsCalendarActivity.class.getSimpleName();

    private CalendarPickerView calendarView;

    /**
     * Request read from the intent. Its return mode is flipped in place when the user switches to
     * round trip or picks an event, and setupCalendar, the tap listener and the decorator all read
     * it.
     */
    private FlightCalendarRequest request;
    /**
     * Current window and selection. Tap handlers replace it with a new CalendarDates rather than
     * editing it, and returnResult sends it back.
     */
    private CalendarDates dates;
    /**
     * Trip mode as it was at launch; onEventClick uses it after request's own mode may have
     * changed.
     */
    private boolean isRoundTrip;

    private TextView departDateText;
    private TextView returnDateText;
    private TextView returnLabelText;

    private TextView greenRangeText;
    private TextView yellowRangeText;
    private TextView redRangeText;

    private LinearLayout returnDateContainer;
    private LinearLayout departDateContainer;
    private LinearLayout priceRangeContainer;

    private ImageView returnPlaneIcon;
    private ImageView departPlaneIcon;
    private ImageView returnSeparator;
    private ImageView departSeparator;

    /**
     * Per-day fare with a colour band. Lookups use Date.equals, so a key matches a cell only when
     * the millisecond values are identical.
     */
    private Map<Date, FlightPriceResponse> departPrices;
    private Map<Date, FlightPriceResponse> returnPrices;

    private FlightPriceResult departSummary;
    private FlightPriceResult returnSummary;

    /**
     * Events keyed by day; the decorator shows a cell's marker only when its exact Date is a key
     * here.
     */
    private LinkedHashMap<Date, List<CalendarEvent>> holidayEvents;
    /**
     * This flag and dataLoaded let whichever of the events callback and the departure-price
     * callback finishes last reveal the bottom sheet.
     */
    private boolean eventsLoaded;

    /**
     * Pattern for the long date labels: short weekday, day, short month, year.
     */
    private final String dateFormat = "EEE, d MMM yyyy";
    private final int transitionDuration = 1000;

    /**
     * When true, the next decorated cell fades its background over transitionDuration ms instead
     * of switching at once. Each date selection sets it true, and decorate clears it.
     */
    private boolean animateTransition = true;

    /**
     * Set when the screen opens on the return tab. The next single tap on a day after the
     * departure then completes the range instead of starting a new one.
     */
    private boolean returnTabPending = false;
    /**
     * True while the user is choosing a return date. The decorator then colours unselected days
     * from returnPrices, and the return loader shows its loading label and repaints.
     */
    private boolean returnSelectionPending = false;

    /**
     * Set once the departure-price load has finished, whether or not it produced a summary.
     */
    private boolean dataLoaded;

    private TextView loadingPriceText;
    private BottomSheetBehavior bottomSheetBehaviour;
    private NestedScrollView bottomSheetScroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.ifl_activity_flight_calendars);

        // Starts as an empty map so loadReturnPrices and the decorator can look up keys before the
        // first load completes.
        departPrices = new HashMap<>();

        bindViews();

        // Assumes the intent carries extras with this key; setupCalendar dereferences request, so
        // it must be set first.
        request = (FlightCalendarRequest) getIntent().getExtras().getSerializable("FLIGHT_CALENDAR_REQUEST");
        setupCalendar(request.getCalendarDates());
        // Read after setupCalendar, which uses request.isReturnMode() directly and does not depend
        // on this field.
        isRoundTrip = request.isReturnMode();

        // Starts the departure-price load. Its callback redraws the calendar and, in round-trip
        // mode, starts the return load.
        loadDepartPrices();
        // Adds the events list into the bottom-sheet container.
        getSupportFragmentManager().beginTransaction().add(R.id.ll_calendar_events, CalendarEventsFragment.newInstance(), CalendarEventsFragment.CANONICAL_NAME).commit();
    }

    /**********
      * MENU *
     **********/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Adds an always-visible DONE action under the id Menu.FIRST. onPrepareOptionsMenu hides
        // it while the sheet is expanded.
        menu.add(Menu.NONE, Menu.FIRST, 0, "DONE").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean returnVal = true;
        // DONE finishes with the current dates and then still falls through to super. Up/home
        // while the sheet is expanded only collapses the sheet and consumes the event.
        if (item.getItemId() == Menu.FIRST) {
            returnResult();
        } else if(item.getItemId() == android.R.id.home && bottomSheetBehaviour != null && 3 == bottomSheetBehaviour.getState()) {
            setSheetState(4);
            return returnVal;
        }

        returnVal = super.onOptionsItemSelected(item);
        return returnVal;
    }

    /****************
     * BUSINESS LOGIC *
     ******************/

    private void returnResult() {

        // Packs the request and the current dates into a FlightCalendarResponse under
        // FLIGHT_CALENDAR_RESPONSE, reports RESULT_OK and closes the screen.
        Intent intent = new Intent();
        intent.putExtra("FLIGHT_CALENDAR_RESPONSE", new FlightCalendarResponse(request, dates));
        setResult(RESULT_OK, intent);

        finish();
    }

    /*
    * ASYNC TASKS *
     */

    private void loadDepartPrices() {
        // Reuses the launch request unchanged. restartLoader drops any earlier loader with id 2,
        // and forceLoad starts the fetch immediately.
        Bundle args = new Bundle();
        args.putSerializable("FLIGHT_CALENDAR_REQUEST", getIntent().getExtras().getSerializable("FLIGHT_CALENDAR_REQUEST"));
        getSupportLoaderManager().restartLoader(2, args, departLoaderCallbacks).forceLoad();
    }

    private void loadReturnPrices() {
        Bundle args = new Bundle();
        // Builds the return query from the launch extra, fixing its outbound date to the current
        // departure and switching it to return mode.
        FlightCalendarRequest request = (FlightCalendarRequest) getIntent().getExtras().getSerializable("FLIGHT_CALENDAR_REQUEST");
        request.setOutBoundDate(dates.getDepartDate());
        request.setReturnMode(true);

        // Adds the outbound fare as a string only when a departure price exists for that exact
        // Date; otherwise the request keeps whatever fare it had.
        if(departPrices!= null && departPrices.containsKey(dates.getDepartDate())) {
            request.setOutBoundFare(departPrices.get(dates.getDepartDate()).getFare() + "");
        }

        args.putSerializable("FLIGHT_CALENDAR_REQUEST", request);
        // This uses its own loader id 3, so a pending departure load on id 2 is not replaced.
        getSupportLoaderManager().restartLoader(3, args, returnLoaderCallbacks).forceLoad();
    }

    /*
    * LOADER CALLBACKS *
     */

    private LoaderManager.LoaderCallbacks<FlightPriceResult> departLoaderCallbacks = new LoaderManager.LoaderCallbacks<FlightPriceResult>() {

        // Hides the loading label and marks departure data as loaded. It reveals the sheet only if
        // events arrived earlier; otherwise onEventsLoaded does it.
        public void onDepartPricesLoaded(Loader<FlightPriceResult> loader, FlightPriceResult summary) {
            loadingPriceText.setVisibility(View.GONE);
            if(eventsLoaded) {
                bottomSheetScroll.setVisibility(View.VISIBLE);
            }
            dataLoaded = true;
            // A null summary means no prices to show, so the legend is hidden and the calendar
            // keeps its uncoloured cells.
            if (summary == null) {
                priceRangeContainer.setVisibility(View.GONE);
            } else {
                departSummary = summary;
                departPrices = summary.getPriceMap();
                updatePriceRange(false);
                // Re-running setupCalendar with the current dates re-initialises the picker, so
                // every cell is decorated again with the new price colours.
                setupCalendar(dates);
                // Chains the return-price fetch only after departure prices exist, because
                // loadReturnPrices reads the departure fare for the chosen date.
                if (request.isReturnMode()) {
                    loadReturnPrices();
                }
            }
        }

        @Override
        public Loader<FlightPriceResult> onCreateLoader(int id, Bundle args) {

            // A departure load always shows the loading label; onDepartPricesLoaded hides it
            // again.
            loadingPriceText.setVisibility(View.VISIBLE);
            return new FlightPriceCalendarLoader(FlightsCalendarActivity.this, (FlightCalendarRequest) args.getSerializable("FLIGHT_CALENDAR_REQUEST"));
        }

        @Override
        public void onLoadFinished(Loader<FlightPriceResult> loader, FlightPriceResult summary) {

            onDepartPricesLoaded(loader, summary);
        }

        @Override
        public void onLoaderReset(Loader<FlightPriceResult> loader) {

        }
    };

    private LoaderManager.LoaderCallbacks<FlightPriceResult> returnLoaderCallbacks = new LoaderManager.LoaderCallbacks<FlightPriceResult>() {

        // Stores return prices. It repaints only if the user is already choosing a return date;
        // otherwise the data waits until returnSelectionPending is set and the cells are decorated
        // again.
        public void onReturnPricesLoaded(Loader<FlightPriceResult> loader, FlightPriceResult summary) {
            loadingPriceText.setVisibility(View.GONE);
            if (summary == null) {
                priceRangeContainer.setVisibility(View.GONE);
            } else {
                returnSummary = summary;
                returnPrices = summary.getPriceMap();
                if (returnSelectionPending) {
                    updatePriceRange(true);
                    setupCalendar(dates);
                }
            }
        }

        @Override
        public Loader<FlightPriceResult> onCreateLoader(int id, Bundle args) {

            // A background return fetch, chained after departure prices, stays silent. The label
            // appears only when the user is waiting on the return tab.
            if (returnSelectionPending) {
                loadingPriceText.setVisibility(View.VISIBLE);
            }
            return new FlightPriceCalendarLoader(FlightsCalendarActivity.this, (FlightCalendarRequest) args.getSerializable("FLIGHT_CALENDAR_REQUEST"));
        }

        @Override
        public void onLoadFinished(Loader<FlightPriceResult> loader, FlightPriceResult summary) {

            onReturnPricesLoaded(loader, summary);
        }

        @Override
        public void onLoaderReset(Loader<FlightPriceResult> loader) {

        }
    };

    /********
     * Views *
     **********/

    private void setupCalendar(CalendarDates dates) {

        // Stores the given dates first, because the listener and the decorator read this.dates
        // rather than the parameter.
        this.dates = dates;
        Date startDate = this.dates.getStartDate();
        Date endDate = this.dates.getEndDate();
        Date departDate = this.dates.getDepartDate();

        Date today = new Date();

        // Clamps the departure into the window by overwriting its time. For example, a departure
        // before the start date becomes the start date, and one after the end date becomes the end
        // date.
        if (departDate.before(startDate)) {
            departDate.setTime(startDate.getTime());
        } else if (departDate.after(endDate)) {
            departDate.setTime(endDate.getTime());
        }

        // The custom day view must be installed before init so that every cell is built with the
        // layout the decorator expects.
        calendarView.setCustomDayView(new CalendarCellViewFactory());

        // In return mode the picker runs in RANGE mode with both dates selected. The return date
        // is clamped the same way as the departure.
        if (request.isReturnMode()) {

            List<Date> dateList = new ArrayList();
            dateList.add(departDate);

            Date returnDate = this.dates.getReturnDate();
            if (returnDate.before(startDate)) {
                returnDate.setTime(startDate.getTime());
            } else if (returnDate.after(endDate)) {
                returnDate.setTime(endDate.getTime());
            }

            dateList.add(returnDate);

            calendarView
                    .init(startDate, endDate, Locale.UK)
                    .inMode(CalendarPickerView.SelectionMode.RANGE)
                    .withSelectedDates(dateList);

            // Shows the return date text in place of the return label. The text comes from the
            // last selected date, which is the end of the range.
            returnLabelText.setVisibility(View.GONE);
            returnDateText.setVisibility(View.VISIBLE);
            returnDateText.setText(DateUtils.formatDateOrNull(calendarView.getSelectedDates().get(calendarView.getSelectedDates().size() - 1), dateFormat));
            // Opening on the return tab highlights it and arms returnTabPending, so the next
            // qualifying tap picks the return date.
            if(getIntent().getBooleanExtra("RETURN_TAB_SELECTED", false)) {
                selectReturnTab();
                deselectDepartTab();
                returnTabPending = true;
            }else {
                deselectReturnTab();
                selectDepartTab();
            }
        } else {

            // One-way mode uses SINGLE selection with only the departure date, and the return tab
            // is left untouched.
            calendarView
                    .init(startDate, endDate, Locale.UK)
                    .inMode(CalendarPickerView.SelectionMode.SINGLE)
                    .withSelectedDate(departDate);

            selectDepartTab();
        }

        // Decorators are applied after init and re-set after every selection change to force all
        // visible cells to repaint.
        calendarView.setDecorators(Arrays.asList(new CalendarCellDecorator[]{new CalendarDayDecorator()}));

        // The first selected date is the departure in both modes.
        departDateText.setText(DateUtils.formatDateOrNull(calendarView.getSelectedDates().get(0), dateFormat));

        // The listener is attached again on every setupCalendar call because init resets the
        // picker.
        calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {

                if (request.isReturnMode()) {

                    // In RANGE mode a tap that leaves exactly one selected date has started a new
                    // range, while two or more means the range is complete.
                    if (calendarView.getSelectedDates().size() == 1) {

                        // If the screen opened on the return tab and the tap is after the stored
                        // departure, the tap is used as the return. The picker is then rebuilt
                        // with the full range from departure to that day.
                        if (returnTabPending && date.after(FlightsCalendarActivity.this.dates.getDepartDate())) {

                            List<Date> selectedDates = new ArrayList<>();
                            selectedDates.add(FlightsCalendarActivity.this.dates.getDepartDate());
                            selectedDates.add(date);

                            // Re-initialising the picker is how the two-date range is selected in
                            // code, since the tap alone left only one date selected.
                            calendarView
                                    .init(FlightsCalendarActivity.this.dates.getStartDate(), FlightsCalendarActivity.this.dates.getEndDate(), Locale.UK)
                                    .inMode(CalendarPickerView.SelectionMode.RANGE)
                                    .withSelectedDates(selectedDates);

                            returnTabPending = false;
                            returnSelectionPending = false;

                            selectDepartTab();
                            deselectReturnTab();

                            departDateText.setText(DateUtils.formatDateOrNull(selectedDates.get(0), dateFormat));
                            returnDateText.setText(DateUtils.formatDateOrNull(selectedDates.get(selectedDates.size() - 1), dateFormat));

                            // First and last of the list become departure and return; the window
                            // bounds are carried over unchanged.
                            FlightsCalendarActivity.this.dates = new CalendarDates(FlightsCalendarActivity.this.dates.getStartDate(), FlightsCalendarActivity.this.dates.getEndDate(), selectedDates.get(0), selectedDates.get(selectedDates.size() - 1));

                            // Arms the fade so the repaint after this change is animated.
                            animateTransition = true;

                            calendarView.setDecorators(Arrays.asList(new CalendarCellDecorator[]{new CalendarDayDecorator()}));
                        } else {

                            // A fresh single tap starts a new trip. Departure and return both
                            // become the tapped day, and the return tab is highlighted while the
                            // second date is awaited.
                            returnSelectionPending = true;
                            selectReturnTab();
                            deselectDepartTab();

                            departDateText.setText(DateUtils.formatDateOrNull(calendarView.getSelectedDates().get(0), dateFormat));
                            returnDateText.setText(DateUtils.formatDateOrNull(calendarView.getSelectedDates().get(calendarView.getSelectedDates().size() - 1), dateFormat));

                            // With one selected date, first and last are the same Date, so
                            // departure equals return until the range is completed.
                            FlightsCalendarActivity.this.dates = new CalendarDates(FlightsCalendarActivity.this.dates.getStartDate(), FlightsCalendarActivity.this.dates.getEndDate(), calendarView.getSelectedDates().get(0), calendarView.getSelectedDates().get(calendarView.getSelectedDates().size() - 1));

                            animateTransition = true;

                            calendarView.setDecorators(Arrays.asList(new CalendarCellDecorator[]{new CalendarDayDecorator()}));
                        }
                    } else {
                        // A second tap completed the range, so the return choice is finished and
                        // the departure tab becomes active again.
                        returnSelectionPending = false;
                        selectDepartTab();
                        deselectReturnTab();

                        departDateText.setText(DateUtils.formatDateOrNull(calendarView.getSelectedDates().get(0), dateFormat));
                        returnDateText.setText(DateUtils.formatDateOrNull(calendarView.getSelectedDates().get(calendarView.getSelectedDates().size() - 1), dateFormat));

                        FlightsCalendarActivity.this.dates = new CalendarDates(FlightsCalendarActivity.this.dates.getStartDate(), FlightsCalendarActivity.this.dates.getEndDate(), calendarView.getSelectedDates().get(0), calendarView.getSelectedDates().get(calendarView.getSelectedDates().size() - 1));

                        animateTransition = true;

                        calendarView.setDecorators(Arrays.asList(new CalendarCellDecorator[]{new CalendarDayDecorator()}));
                    }
                } else {
                    departDateText.setText(DateUtils.formatDateOrNull(calendarView.getSelectedDates().get(0), dateFormat));

                    // One-way selection completes the flow immediately. The return date is set to
                    // new Date(0), the epoch.
                    CalendarDates model = new CalendarDates(FlightsCalendarActivity.this.dates.getStartDate(), FlightsCalendarActivity.this.dates.getEndDate(), calendarView.getSelectedDates().get(0), new Date(0));
                    FlightsCalendarActivity.this.dates = model;
                    returnResult();
                }
            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });
    }

    /**
     * Highlights the departure tab and switches the price legend to the departure bands.
     */
    private void selectDepartTab() {

        departDateText.setTextColor(Color.parseColor("#5ca1f1"));
        departSeparator.setBackgroundColor(Color.parseColor("#5ca1f1"));
        departPlaneIcon.setImageResource(R.drawable.ifl_ic_departure_blue);
        updatePriceRange(false);
    }

    /**
     * Highlights the return tab and switches the price legend to the return bands, which stay
     * unchanged until return prices exist.
     */
    private void selectReturnTab() {

        returnDateText.setTextColor(Color.parseColor("#5ca1f1"));
        returnSeparator.setBackgroundColor(Color.parseColor("#5ca1f1"));
        returnPlaneIcon.setImageResource(R.drawable.ifl_ic_return_blue);
        updatePriceRange(true);
    }

    /**
     * Restores the neutral text, separator and icon look; the legend is left to whichever tab is
     * selected next.
     */
    private void deselectDepartTab() {

        departDateText.setTextColor(getResources().getColor(R.color.ifl_text_dark_black_color));
        departSeparator.setBackgroundColor(getResources().getColor(R.color.ifl_gray_light_2));
        departPlaneIcon.setImageResource(R.drawable.ifl_ic_flight_dep_black);
    }

    private void deselectReturnTab() {

        returnDateText.setTextColor(getResources().getColor(R.color.ifl_text_dark_black_color));
        returnSeparator.setBackgroundColor(getResources().getColor(R.color.ifl_gray_light_2));
        returnPlaneIcon.setImageResource(R.drawable.ifl_ic_flight_return_black);
    }

    /**
     * Looks up every view field. This must run before setupCalendar or any loader callback, since
     * all of them write to these views.
     */
    private void bindViews() {

        calendarView = (CalendarPickerView) findViewById(R.id.calendar_grid);

        departDateText = (TextView) findViewById(R.id.tv_depart_date);
        returnDateText = (TextView) findViewById(R.id.tv_return_date);

        priceRangeContainer = (LinearLayout) findViewById(R.id.ll_price_range);

        returnPlaneIcon = (ImageView) findViewById(R.id.iv_return_plane);

        bottomSheetScroll = (NestedScrollView) findViewById(R.id.bottom_sheet);
        departPlaneIcon = (ImageView) findViewById(R.id.iv_depart_plane);
        returnSeparator = (ImageView) findViewById(R.id.iv_return_sep);
        departSeparator = (ImageView) findViewById(R.id.iv_depart_sep);
        returnLabelText = (TextView) findViewById(R.id.label_return_date);
        returnDateContainer = (LinearLayout) findViewById(R.id.ll_return_date);
        departDateContainer = (LinearLayout) findViewById(R.id.ll_depart_date);
        greenRangeText = (TextView) findViewById(R.id.tv_green_range);
        loadingPriceText = (TextView) findViewById(R.id.tv_loading_price);
        yellowRangeText = (TextView) findViewById(R.id.tv_yellow_range);
        redRangeText = (TextView) findViewById(R.id.tv_red_range);

        // The bottom-sheet behaviour comes from the scroll view, so the layout must give that view
        // a BottomSheetBehavior.
        bottomSheetBehaviour = BottomSheetBehavior.from(bottomSheetScroll);

        returnDateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the return area only has an effect in one-way mode, where it converts
                // the search to a round trip.
                if (!request.isReturnMode()) {

                    Date startDate = dates.getStartDate();
                    Date endDate = dates.getEndDate();
                    Date departDate = dates.getDepartDate();
                    // Asks DateUtils.addIfWithin for one calendar day after the departure, passing
                    // the window's end date as its limit.
                    Date returnDate = DateUtils.addIfWithin(departDate, Calendar.DATE, 1, null, dates.getEndDate());

                    CalendarDates dates = new CalendarDates(startDate, endDate, departDate, returnDate);
                    request.setReturnMode(true);
                    setupCalendar(dates);
                    // Tabs are switched after setupCalendar because setupCalendar itself selects
                    // the departure tab unless the intent asked for the return tab.
                    selectReturnTab();
                    deselectDepartTab();
                    // Set before loadReturnPrices because restartLoader calls onCreateLoader,
                    // which reads this flag to decide whether to show the loading label.
                    returnSelectionPending = true;
                    loadReturnPrices();
                }
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        // DONE is visible unless the sheet is expanded; the sheet callback calls
        // invalidateOptionsMenu so this is re-evaluated on every state change.
        menu.findItem(Menu.FIRST).setVisible(bottomSheetBehaviour == null || 3 != bottomSheetBehaviour.getState());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onEventClick(CalendarEvent event) {

        // The first tap on an event while the sheet is collapsed only expands the sheet. The
        // event's dates are used on a tap while it is in any other state.
        if(4 == bottomSheetBehaviour.getState()) {
            setSheetState(3);
        }else {
            CalendarDates dates;
            Date date = event.getEndDate();
            boolean returnMode;
            // A multi-day event, or any event during a round trip, becomes a range from its start
            // to its end date.
            if (isRoundTrip || !event.getStartDate().equals(event.getEndDate())) {
                dates = new CalendarDates(this.dates.getStartDate(), this.dates.getEndDate(), event.getStartDate(), date);
                returnMode = true;
            } else {
                dates = new CalendarDates(this.dates.getStartDate(), this.dates.getEndDate(), event.getStartDate(), date);
                returnMode = false;
            }
            // A single-day event during a round trip gets a return one day later. For example, an
            // event on day D yields departure D and return D+1.
            if (isRoundTrip && event.getStartDate().equals(event.getEndDate())) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(event.getEndDate());
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                date = calendar.getTime();
                dates = new CalendarDates(this.dates.getStartDate(), this.dates.getEndDate(), event.getStartDate(), date);
                returnMode = true;
            }

            // Request mode is updated before setupCalendar, which chooses RANGE or SINGLE from it.
            request.setReturnMode(returnMode);
            setupCalendar(dates);


            String departDateLabel = DateUtils.formatDateOrNull(event.getStartDate(), "d MMM");
            // Short "d MMM" labels fill the toast; the return label falls back to the departure
            // label when no return date exists.
            String returnDateLabel = date != null ? DateUtils.formatDateOrNull(date, "d MMM") : departDateLabel;

            if(returnMode) {
                Toast.makeText(this, String.format(getResources().getString(R.string.ifl_calendar_event_selection), event.getTitle(), departDateLabel, returnDateLabel), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, String.format(getResources().getString(R.string.ifl_calendar_event_selection_one_way), event.getTitle(), departDateLabel), Toast.LENGTH_LONG).show();
            }

            // Choosing an event ends the screen immediately with the event's dates.
            returnResult();

        }

    }

    // Sheet states: 3 = expanded, 4 = collapsed.
    private void setSheetState(final int collapsed) {

        // The state change is posted to the sheet's view queue, so it runs after pending layout
        // work rather than inside the current callback.
        bottomSheetScroll.post(new Runnable() {
            @Override
            public void run() {

                bottomSheetBehaviour.setState(collapsed);
            }
        });
    }

    @Override
    public void onEventsLoaded(CalendarData data) {

        // The map is stored even when empty, so the decorator's marker lookup always sees the
        // latest data.
        holidayEvents = data.getEventsByDate();

        LinkedHashMap<Date, List<CalendarEvent>> eventMap = data.getEventsByDate();
        // The sheet is configured only when there is at least one event; with no events its peek
        // height and callback stay unset.
        if(eventMap != null && !eventMap.isEmpty()) {

            // Peeks 55 dp of the events list above the calendar and starts collapsed.
            bottomSheetBehaviour.setPeekHeight(CommonUtils.dpToPx(this, 55));
            setSheetState(4);

            // Expanding the sheet retitles the bar to the holiday list. Collapsing restores the
            // calendar title, re-asserts the collapsed state and scrolls the list back to the top.
            bottomSheetBehaviour.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                }

                @Override
                public void onStateChanged(View bottomSheet, int newState) {

                    String tag = TAG;

                    if (newState == 3) {
                        getSupportActionBar().setTitle("Holiday List");
                    } else if (newState == 4) {
                        getSupportActionBar().setTitle("Calendar");
                        // Posting collapse again from the collapsed callback keeps the sheet at
                        // its peek height.
                        setSheetState(4);
                        bottomSheetScroll.scrollTo(0, 0);
                    }
                    invalidateOptionsMenu();
                }
            });

            eventsLoaded = true;
            // The sheet is shown here only if prices already loaded; otherwise
            // onDepartPricesLoaded shows it.
            if(dataLoaded) {
                bottomSheetScroll.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the three legend labels from the chosen summary, and leaves them unchanged when that
     * summary is still null.
     */
    private void updatePriceRange(boolean isReturnTab) {

        // The loading label is shown at entry and hidden at exit within the same call.
        loadingPriceText.setVisibility(View.VISIBLE);
        if (isReturnTab) {
            if (returnSummary != null) {
                greenRangeText.setText(returnSummary.getGreenRange() + "+");
                // A yellow range containing a dash is cut to its lower bound plus "+". For
                // example, "500-800" displays as "500+", while a range without a dash shows
                // unchanged.
                if(returnSummary.getYellowRange().contains("-")) {
                    yellowRangeText.setText(returnSummary.getYellowRange().split("-")[0] + "+");
                }else {
                    yellowRangeText.setText(returnSummary.getYellowRange());
                }
                redRangeText.setText(returnSummary.getRedRange());
            }
        } else {
            if(departSummary != null) {
                greenRangeText.setText(departSummary.getGreenRange() + "+");
                if(departSummary.getYellowRange().contains("-")) {
                    yellowRangeText.setText(departSummary.getYellowRange().split("-")[0] + "+");
                }else {
                    yellowRangeText.setText(departSummary.getYellowRange());
                }
                redRangeText.setText(departSummary.getRedRange());
            }
        }
        // Hides the loading label unconditionally, even when the loader that showed it is still
        // running.
        loadingPriceText.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {

        // While the sheet is expanded, back collapses it instead of leaving the screen.
        if(3 == bottomSheetBehaviour.getState()) {
            setSheetState(4);
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Supplies the cell layout. The decorator expects its root RelativeLayout to be the cell's
     * first child and the holiday marker to be that layout's second child.
     */
    public final class CalendarCellViewFactory implements DayViewAdapter {

        public CalendarCellViewFactory() {

        }

        @Override
        public void makeCellView(CalendarCellView view) {

            // Inflated without a parent and then added, so the day layout becomes child 0 of the
            // cell.
            View dayView = LayoutInflater.from(view.getContext()).inflate(R.layout.ifl_day_view, null);
            view.addView(dayView);
            view.setDayOfMonthTextView((TextView)dayView.findViewById(R.id.tv_date));
        }
    }

    /**
     * Paints every cell from the activity's shared state. It reads the selection, the pending
     * flags, both price maps, the events and animateTransition.
     */
    public final class CalendarDayDecorator implements CalendarCellDecorator {

        public CalendarDayDecorator() {

        }

        @Override
        public void decorate(CalendarCellView cell, final Date date) {

            // Days that are neither selectable nor in the displayed month are hidden so that
            // adjacent-month filler cells are blank.
            if (!cell.isSelectable() && !cell.isCurrentMonth()) {
                cell.setVisibility(View.INVISIBLE);
            } else {

                cell.setVisibility(View.VISIBLE);

                // Shows the marker only for days present in holidayEvents. A cell whose layout
                // lacks the expected children is skipped silently.
                try {
                    RelativeLayout cellLayout = (RelativeLayout) cell.getChildAt(0);
                    View imageView = cellLayout.getChildAt(1);
                    if(imageView != null && imageView instanceof ImageView) {
                        if (holidayEvents != null && holidayEvents.containsKey(date)) {
                            imageView.setVisibility(View.VISIBLE);
                        } else {
                            imageView.setVisibility(View.INVISIBLE);
                        }
                    }
                } catch (IndexOutOfBoundsException ignored) {}

                // Precedence: unselectable days are grey first, then selected days, then return
                // prices while a return is pending, otherwise departure prices.
                if (!cell.isSelectable() && cell.isCurrentMonth()) {

                    cell.getDayOfMonthTextView().setTextColor(Color.parseColor("#1F000000"));
                    cell.getDayOfMonthTextView().setBackgroundResource(R.drawable.ifl_cal_grey);

                } else if (calendarView.getSelectedDates().contains(date)) {

                    // In return mode the range's first day gets the departure badge, its last day
                    // the return badge, and days between a plain blue fill.
                    cell.getDayOfMonthTextView().setTextColor(getResources().getColor(R.color.ifl_text_dark_black_color));

                    if (request.isReturnMode()) {

                        if (date.equals(calendarView.getSelectedDates().get(0))) {
                            cell.getDayOfMonthTextView().setBackgroundResource(R.drawable.ifl_ic_depart_date_select);
                        } else if (date.equals(calendarView.getSelectedDates().get(calendarView.getSelectedDates().size() - 1))) {
                            cell.getDayOfMonthTextView().setBackgroundResource(R.drawable.ifl_ic_return_date_select);
                        } else {
                            cell.getDayOfMonthTextView().setBackgroundResource(R.drawable.ifl_cal_blue);
                        }

                    } else if (date.equals(calendarView.getSelectedDate())) {
                        cell.getDayOfMonthTextView().setBackgroundResource(R.drawable.ifl_al_blue_dark);
                    }
                } else if (returnSelectionPending) {

                    // While a return is being chosen, unselected days show return fare colours, so
                    // the user sees prices for the flight back.
                    cell.getDayOfMonthTextView().setTextColor(getResources().getColor(R.color.ifl_text_dark_black_color));

                    // Days with no return price fall through to the plain grey fade with lighter
                    // text.
                    if(returnPrices != null && returnPrices.containsKey(date)) {
                        if (returnPrices.get(date).getColor() == ColorRange.GREEN) {

                            // The two-layer drawable fades from dark grey to the band colour,
                            // running over transitionDuration ms when animateTransition is set and
                            // jumping straight to the colour otherwise.
                            Drawable[] layers = new Drawable[2];
                            layers[0] = getResources().getDrawable(R.drawable.ifl_cal_grey_dark);
                            layers[1] = getResources().getDrawable(R.drawable.ifl_cal_green);
                            TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
                            // setBackground exists only from API 16, so older devices use the
                            // deprecated setBackgroundDrawable.
                            if(Build.VERSION.SDK_INT < 16) {
                                cell.getDayOfMonthTextView().setBackgroundDrawable(transitionDrawable);
                            }else {
                                cell.getDayOfMonthTextView().setBackground(transitionDrawable);
                            }
                            if (animateTransition) {
                                transitionDrawable.startTransition(transitionDuration);
                            } else {
                                transitionDrawable.startTransition(0);
                            }

                        } else if (returnPrices.get(date).getColor() == ColorRange.YELLOW) {

                            Drawable[] layers = new Drawable[2];
                            layers[0] = getResources().getDrawable(R.drawable.ifl_cal_grey_dark);
                            layers[1] = getResources().getDrawable(R.drawable.ifl_cal_yellow);
                            TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
                            if(Build.VERSION.SDK_INT < 16) {
                                cell.getDayOfMonthTextView().setBackgroundDrawable(transitionDrawable);
                            }else {
                                cell.getDayOfMonthTextView().setBackground(transitionDrawable);
                            }
                            if (animateTransition) {
                                transitionDrawable.startTransition(transitionDuration);
                            } else {
                                transitionDrawable.startTransition(0);
                            }

                        } else if (returnPrices.get(date).getColor() == ColorRange.RED) {

                            Drawable[] layers = new Drawable[2];
                            layers[0] = getResources().getDrawable(R.drawable.ifl_cal_grey_dark);
                            layers[1] = getResources().getDrawable(R.drawable.ifl_cal_red);
                            TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
                            if(Build.VERSION.SDK_INT < 16) {
                                cell.getDayOfMonthTextView().setBackgroundDrawable(transitionDrawable);
                            }else {
                                cell.getDayOfMonthTextView().setBackground(transitionDrawable);
                            }
                            if (animateTransition) {
                                transitionDrawable.startTransition(transitionDuration);
                            } else {
                                transitionDrawable.startTransition(0);
                            }
                        }
                    }else {

                        // Unpriced days get lighter text and a fade between two greys, so they
                        // read as having no fare.
                        cell.getDayOfMonthTextView().setTextColor(getResources().getColor(R.color.ifl_text_light_black_color));

                        Drawable[] layers = new Drawable[2];
                        layers[0] = getResources().getDrawable(R.drawable.ifl_cal_grey);
                        layers[1] = getResources().getDrawable(R.drawable.ifl_cal_grey_dark);
                        TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
                        if(Build.VERSION.SDK_INT < 16) {
                            cell.getDayOfMonthTextView().setBackgroundDrawable(transitionDrawable);
                        }else {
                            cell.getDayOfMonthTextView().setBackground(transitionDrawable);
                        }
                        if (animateTransition) {
                            transitionDrawable.startTransition(transitionDuration);
                        } else {
                            transitionDrawable.startTransition(0);
                        }
                    }

                } else {

                    cell.getDayOfMonthTextView().setTextColor(getResources().getColor(R.color.ifl_text_dark_black_color));

                    // Outside return selection, unselected days use departure fare colours, with
                    // the same grey-to-colour fade and API-level branch as the return case.
                    if(departPrices != null && departPrices.containsKey(date)) {
                        if (departPrices.get(date).getColor() == ColorRange.GREEN) {

                            Drawable[] layers = new Drawable[2];
                            layers[0] = getResources().getDrawable(R.drawable.ifl_cal_grey_dark);
                            layers[1] = getResources().getDrawable(R.drawable.ifl_cal_green);
                            TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
                            if(Build.VERSION.SDK_INT < 16) {
                                cell.getDayOfMonthTextView().setBackgroundDrawable(transitionDrawable);
                            }else {
                                cell.getDayOfMonthTextView().setBackground(transitionDrawable);
                            }
                            if (animateTransition) {
                                transitionDrawable.startTransition(transitionDuration);
                            } else {
                                transitionDrawable.startTransition(0);
                            }

                        } else if (departPrices.get(date).getColor() == ColorRange.YELLOW) {

                            Drawable[] layers = new Drawable[2];
                            layers[0] = getResources().getDrawable(R.drawable.ifl_cal_grey_dark);
                            layers[1] = getResources().getDrawable(R.drawable.ifl_cal_yellow);
                            TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
                            if(Build.VERSION.SDK_INT < 16) {
                                cell.getDayOfMonthTextView().setBackgroundDrawable(transitionDrawable);
                            }else {
                                cell.getDayOfMonthTextView().setBackground(transitionDrawable);
                            }
                            if (animateTransition) {
                                transitionDrawable.startTransition(transitionDuration);
                            } else {
                                transitionDrawable.startTransition(0);
                            }

                        } else if (departPrices.get(date).getColor() == ColorRange.RED) {

                            Drawable[] layers = new Drawable[2];
                            layers[0] = getResources().getDrawable(R.drawable.ifl_cal_grey_dark);
                            layers[1] = getResources().getDrawable(R.drawable.ifl_cal_red);
                            TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
                            if(Build.VERSION.SDK_INT < 16) {
                                cell.getDayOfMonthTextView().setBackgroundDrawable(transitionDrawable);
                            }else {
                                cell.getDayOfMonthTextView().setBackground(transitionDrawable);
                            }
                            if (animateTransition) {
                                transitionDrawable.startTransition(transitionDuration);
                            } else {
                                transitionDrawable.startTransition(0);
                            }
                        }
                    }else {

                        // Days with no departure price get the same muted grey treatment as
                        // unpriced return days.
                        cell.getDayOfMonthTextView().setTextColor(getResources().getColor(R.color.ifl_text_light_black_color));

                        Drawable[] layers = new Drawable[2];
                        layers[0] = getResources().getDrawable(R.drawable.ifl_cal_grey);
                        layers[1] = getResources().getDrawable(R.drawable.ifl_cal_grey_dark);
                        TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
                        if(Build.VERSION.SDK_INT < 16) {
                            cell.getDayOfMonthTextView().setBackgroundDrawable(transitionDrawable);
                        }else {
                            cell.getDayOfMonthTextView().setBackground(transitionDrawable);
                        }
                        if (animateTransition) {
                            transitionDrawable.startTransition(transitionDuration);
                        } else {
                            transitionDrawable.startTransition(0);
                        }
                    }
                }

                // Clearing the flag means cells decorated after this one start their transition at
                // once until a date selection sets it true again.
                animateTransition = false;

                // Day of month from the deprecated Date.getDate, which uses the default time zone.
                String day = Integer.toString(date.getDate());

                SpannableString spannableStringDay = new SpannableString(day);

                spannableStringDay.setSpan(
                        new RelativeSizeSpan(0.5f),
                        0,
                        day.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                cell.getDayOfMonthTextView().setText(day);
            }
        }
    }

}
