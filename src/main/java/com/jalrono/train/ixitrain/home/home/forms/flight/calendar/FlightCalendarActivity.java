/*
 * Hosts a date picker for flight search that shows a fare under each day and returns the chosen
 * departure and, for round trips, the return date to the caller. The FLIGHT_CALENDAR_REQUEST extra
 * seeds the range and selection through setupCalendar. When origin and destination are known, the
 * view model fetches one-way fares, and for round trips their arrival triggers a return-fare fetch
 * against the chosen departure. FareCellDecorator reads both fare maps and is reattached after
 * every fare arrival or selection change so the cells redraw. A CalendarEventsFragment supplies
 * holidays shown in a bottom sheet, and picking one, tapping a one-way date or pressing Done packs
 * the request and dates into a FlightCalendarResponse and finishes.
 */
package com.jalrono.train.ixitrain.home.home.forms.flight.calendar;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.jalrono.analytics.JalronoTracker;

import com.jalrono.lib.common.flightshotels.calendar.BottomSheetBehavior;
import com.jalrono.lib.common.flightshotels.calendar.CalendarDates;
import com.jalrono.lib.common.flightshotels.calendar.CalendarEvent;
import com.jalrono.lib.common.flightshotels.calendar.CalendarEventsFragment;
import com.jalrono.lib.common.flightshotels.calendar.CalendarEventsResponse;
import com.jalrono.lib.common.flightshotels.calendar.FlightCalendarRequest;
import com.jalrono.lib.common.flightshotels.calendar.FlightCalendarResponse;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.framework.Result;
import com.jalrono.lib.flights.core.fares.data.FareRequest;
import com.jalrono.lib.flights.core.fares.data.FlightOutlookFares;
import com.jalrono.lib.flights.core.fares.data.ReturnFareRequest;
import com.jalrono.lib.flights.core.fares.repo.FaresRepositoryImpl;
import com.jalrono.lib.flights.entity.common.TravelClass;
import com.jalrono.lib.utils.CurrencyUtils;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.mypnrlib.R;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.squareup.timessquare.DayViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the callback target of CalendarEventsFragment, so the fragment's event taps and loaded
 * event lists arrive here. The fields are shared between onCreate, the observers, the date
 * listener and the decorator. returnDateMode picks which fare map the cells show, and dates holds
 * the latest selection that finishWithResult hands back.
 */
public class FlightCalendarActivity extends BaseAppCompatActivity implements CalendarEventsFragment.Callbacks {

    public static final int DEFAULT_STATE = 0;
    public CalendarPickerView calendarView;
    public LinearLayout startDateLayout, endDateLayout, holidayListLayout;
    public TextView startDateText, endDateText, startDateLabel;
    public NestedScrollView holidayListScroll;
    public BottomSheetBehavior bottomSheet;
    /**
     * holidayEventsLoaded and sheetShowPending together decide when the holiday sheet becomes
     * visible: it shows once the event list has loaded and the route lacked origin or destination,
     * whichever of onCreate and onCalendarEventsLoaded runs last. returnTabSelected means the
     * caller opened the picker on the return date. returnDateMode means a departure is picked and
     * a return is awaited, so the cells show return fares.
     */
    public boolean holidayEventsLoaded, sheetShowPending, returnTabSelected, returnDateMode;
    public FlightCalendarRequest request;

    public FlightFaresViewModel viewModel;
    /**
     * Holds the min, max, departure and return dates. Selection changes replace it with a fresh
     * CalendarDates; only the clamping in setupCalendar changes its Date objects in place.
     */
    public CalendarDates dates;

    /**
     * Fare maps are keyed by Date and looked up with the cell's own Date, so a fare only shows
     * when a key equals the cell date to the millisecond. departFares starts empty in onCreate,
     * while returnFares stays null until the return fetch succeeds, and the decorator treats null
     * as no fares.
     */
    public Map<Date, FlightOutlookFares.FareDetail> departFares;
    public Map<Date, FlightOutlookFares.FareDetail> returnFares;

    // The departure fares, once come, redraw the cells; a round trip then asks for the return
    // fares against the departure picked.
    public Observer<Result<FlightOutlookFares>> outboundObserver = result -> {
        if (result.isSuccess()) {
            departFares = result.getData().faresByDate;
            calendarView.setDecorators(Arrays.<CalendarCellDecorator>asList(new FareCellDecorator()));
            if (request.isRoundTrip()) {
                fetchReturnFares();
            }
        }
    };

    /**
     * Stores the return fares and redraws; the cells only show them while returnDateMode is set. A
     * failed result is ignored and leaves the previous map in place.
     */
    public Observer<Result<FlightOutlookFares>> returnObserver = result -> {
        if (result.isSuccess()) {
            returnFares = result.getData().faresByDate;
            calendarView.setDecorators(Arrays.<CalendarCellDecorator>asList(new FareCellDecorator()));
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // The factory builds the view model with a new fares repository. ViewModelProvider keeps
        // one instance per activity scope, so the factory only runs when none exists yet and the
        // instance survives configuration changes.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new FlightFaresViewModel(new FaresRepositoryImpl());
            }
        }).get(FlightFaresViewModel.class);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calendar);

        departFares = new HashMap<>();
        // The observers are tied to this activity's lifecycle, so results are only delivered while
        // it is active.
        viewModel.getOneWayFares().observe(this, outboundObserver);
        viewModel.getReturnFares().observe(this, returnObserver);

        calendarView = findViewById(R.id.cal_flights);
        startDateText = findViewById(R.id.tv_start_date);
        endDateText = findViewById(R.id.tv_end_date);
        holidayListScroll = findViewById(R.id.nsv_holiday_list);
        startDateLayout = findViewById(R.id.ll_start_date_selection);
        endDateLayout = findViewById(R.id.ll_end_date);
        // BottomSheetBehavior.from must follow the lookup of holidayListScroll, the view the
        // behaviour is attached to.
        bottomSheet = BottomSheetBehavior.from(holidayListScroll);
        holidayListLayout = findViewById(R.id.ll_holiday_list);
        startDateLabel = findViewById(R.id.label2);

        startDateLayout.setOnClickListener(new StartDateClickListener(this));

        // The request has to be set before setupCalendar, which reads request.isRoundTrip and
        // needs calendarView and the date text views found above.
        request = (FlightCalendarRequest) getIntent().getExtras().getSerializable("FLIGHT_CALENDAR_REQUEST");
        setupCalendar(request.getCalendarDates());

        // Fares are only fetched when both airports are set; the one-way fetch spans the whole
        // selectable range from minDate to maxDate in the current currency.
        if (request.getOrigin() != null && request.getDestination() != null) {
            FlightCalendarRequest requestC = (FlightCalendarRequest) getIntent().getExtras().getSerializable("FLIGHT_CALENDAR_REQUEST");
            FareRequest fareRequest =
                    new FareRequest(requestC.getOrigin(), requestC.getDestination(),
                            requestC.getCalendarDates().getMinDate(), requestC.getCalendarDates().getMaxDate(),
                            TravelClass.fromApiName(requestC.getTravelClass()),
                            CurrencyUtils.instance.currencyCode);
            viewModel.fetchOneWayFares(fareRequest);
        } else {
            // Without a route the holiday sheet is wanted instead. If the events have already
            // loaded it is shown now; otherwise onCalendarEventsLoaded shows it when they arrive.
            if (holidayEventsLoaded) {
                holidayListScroll.setVisibility(View.VISIBLE);
            }
            sheetShowPending = true;
        }

        // Looking the fragment up by tag stops a second copy from being added when the activity is
        // recreated and the fragment manager has restored the first.
        if (getSupportFragmentManager().findFragmentByTag(CalendarEventsFragment.TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.ll_calendar_events, new CalendarEventsFragment(),
                            CalendarEventsFragment.TAG)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * With a full range picked, the end date box gets the red border and the start box the
     * translucent background; setSingleBackgrounds does the reverse.
     */
    public static void setRangeBackgrounds(FlightCalendarActivity calendarActivity) {
        calendarActivity.endDateLayout.setBackground(ContextCompat.getDrawable(calendarActivity.getApplicationContext(), R.drawable.background_red_border));
        calendarActivity.startDateLayout.setBackground(ContextCompat.getDrawable(calendarActivity.getApplicationContext(), R.drawable.translucent_background));
    }

    public final void setSingleBackgrounds() {
        endDateLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.translucent_background));
        startDateLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_red_border));
    }

    /**
     * Called from outboundObserver once departure fares exist, so the fare for the chosen
     * departure can be sent along. The return search still covers the whole min to max range.
     */
    public final void fetchReturnFares() {
        if (request.getOrigin() != null && request.getDestination() != null) {
            FlightCalendarRequest requestC = (FlightCalendarRequest) getIntent().getExtras()
                    .getSerializable("FLIGHT_CALENDAR_REQUEST");

            requestC.setDepartDate(dates.getDepartDate());
            requestC.setRoundTrip(true);
            // The departure fare becomes a string only when departFares has an exact key for the
            // departure date; otherwise the request keeps whatever depart fare it already carried.
            if (departFares != null && departFares.containsKey(dates.getDepartDate())) {
                requestC.setDepartFare(departFares.get(dates.getDepartDate()).getFare() + "");
            }

            String source = requestC.getOrigin();
            String destination = requestC.getDestination();
            Date startDate = requestC.getCalendarDates().getMinDate();
            Date endDate = requestC.getCalendarDates().getMaxDate();
            TravelClass travelClass = TravelClass.fromApiName(requestC.getTravelClass());
            String airlinesSelectedString = CurrencyUtils.instance.currencyCode;
            Date startPickerDate = requestC.getDepartDate();

            // The depart fare string is parsed back into an int. A fare of 4520 becomes "4520" and
            // parses to 4520. A null fare becomes "null", and any non-integer text fails to parse,
            // so the exception is caught and 0 is sent.
            int seniorCitizenCount = 0;
            if (StringUtils.isNotEmpty(requestC.getDepartFare())) {
                try {
                    seniorCitizenCount = Integer.parseInt(requestC.getDepartFare());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // From here on, the local named request shadows the field of the same name, so the
            // round-trip flag and depart date set above change only requestC, not this.request.
            ReturnFareRequest request =
                    new ReturnFareRequest(
                            source,
                            destination,
                            startDate,
                            endDate,
                            travelClass,
                            airlinesSelectedString,
                            startPickerDate,
                            seniorCitizenCount);

            viewModel.fetchReturnFares(request);
        }
    }

    /**
     * Rebuilds the picker for the given dates. It clamps the selection into range, picks RANGE
     * mode for round trips and SINGLE otherwise, attaches the cell factory and decorator, fills
     * the date texts and installs the selection listener. onCreate and onCalendarEventSelected
     * both call it, and it needs request and the views to be set already.
     */
    public final void setupCalendar(CalendarDates dates) {

        this.dates = dates;

        Date minDate = this.dates.getMinDate();
        Date maxDate = this.dates.getMaxDate();
        Date selectedDate = this.dates.getDepartDate();

        // The departure is clamped into the selectable range by changing the Date object the
        // getter returned. Example: with maxDate at midnight starting some day, a departure two
        // days after that becomes one minute before that midnight, keeping it strictly before
        // maxDate.
        if (selectedDate.before(minDate)) {
            selectedDate.setTime(minDate.getTime());
        } else if (selectedDate.after(DateUtils.addToDate(maxDate, Calendar.MINUTE, -1))) {
            selectedDate.setTime(DateUtils.addToDate(maxDate, Calendar.MINUTE, -1).getTime());
        }

        calendarView.setCustomDayView(new CellViewFactory());
        // The empty listener means taps on dates outside the range get no reaction.
        calendarView.setOnInvalidDateSelectedListener(date -> {
        });

        if (request.isRoundTrip()) {
            ArrayList<Date> selectedDates = new ArrayList<>();
            selectedDates.add(selectedDate);
            Date returnDate = this.dates.getReturnDate();
            // The return date is clamped like the departure date, to the range from minDate to
            // one minute before maxDate.
            if (returnDate.before(minDate)) {
                returnDate.setTime(minDate.getTime());
            } else if (returnDate.after(DateUtils.addToDate(maxDate, Calendar.MINUTE, -1))) {
                returnDate.setTime(DateUtils.addToDate(maxDate, Calendar.MINUTE, -1).getTime());
            }
            selectedDates.add(returnDate);

            CalendarPickerView.FluentInitializer pickerBuilder
                    = calendarView.init(minDate, maxDate, Locale.UK);
            pickerBuilder.inMode(CalendarPickerView.SelectionMode.RANGE);
            pickerBuilder.withSelectedDates(selectedDates);

            // The end date text shows the last selected date, which is the clamped return date.
            setStartDateEnabled(true);
            endDateText.setVisibility(View.VISIBLE);
            endDateText.setText(DateUtils.dateToString(calendarView.getSelectedDates().get(calendarView.getSelectedDates().size() - 1), "EEE, d MMM"));
            // Opening on the return tab gives the start box the bordered single style and makes
            // the next tap pick a return against the stored departure.
            if (getIntent().getBooleanExtra("RETURN_TAB_SELECTED", false)) {
                setStartDateEnabled(true);
                setSingleBackgrounds();
                returnTabSelected = true;
            }
        } else {
            CalendarPickerView.FluentInitializer pickerBuilder
                    = calendarView.init(minDate, maxDate, Locale.UK);
            pickerBuilder.inMode(CalendarPickerView.SelectionMode.SINGLE);
            pickerBuilder.withSelectedDate(selectedDate);
            setStartDateEnabled(false);
        }

        // The decorator is set after init so the first drawing already styles the cells, even
        // while the fare maps are still empty.
        calendarView.setDecorators(Arrays.<CalendarCellDecorator>asList(
                new FareCellDecorator()));

        startDateText.setText(DateUtils.dateToString(calendarView.getSelectedDates().get(0), "EEE, d MMM"));

        calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                // In RANGE mode the picker holds one date after the first tap and the whole range
                // after the second. Branching on its size tells a new departure apart from a
                // completed range.
                if (request.isRoundTrip()) {
                    if (calendarView.getSelectedDates().size() == 1) {
                        // On the return tab only a later date counts as a return. The picker is
                        // reinitialised with the stored departure and the tapped date, because the
                        // tap alone would have started a new range. An earlier or equal date falls
                        // to the else branch and becomes the new departure.
                        if (returnTabSelected && date.after(FlightCalendarActivity.this.dates.getDepartDate())) {
                            ArrayList<Date> selectedDates = new ArrayList<>();
                            selectedDates.add(FlightCalendarActivity.this.dates.getDepartDate());
                            selectedDates.add(date);

                            CalendarPickerView.FluentInitializer pickerBuilder
                                    = calendarView.init(FlightCalendarActivity.this.dates.getMinDate(),
                                    FlightCalendarActivity.this.dates.getMaxDate(), Locale.UK);
                            pickerBuilder.inMode(CalendarPickerView.SelectionMode.RANGE);
                            pickerBuilder.withSelectedDates(selectedDates);

                            // Both flags are cleared, so the next tap starts over as a departure
                            // and the cells go back to departure fares.
                            returnTabSelected = false;

                            returnDateMode = false;

                            setStartDateEnabled(false);
                            setRangeBackgrounds(FlightCalendarActivity.this);

                            startDateText.setText(DateUtils.dateToString(selectedDates.get(0), "EEE, d MMM"));
                            endDateText.setText(DateUtils.dateToString(selectedDates.get(selectedDates.size() - 1), "EEE, d MMM"));

                            FlightCalendarActivity.this.dates = new CalendarDates(FlightCalendarActivity.this.dates.getMinDate(),
                                    FlightCalendarActivity.this.dates.getMaxDate(), selectedDates.get(0), selectedDates.get(selectedDates.size() - 1));

                            calendarView.setDecorators(Arrays.<CalendarCellDecorator>asList(
                                    new FareCellDecorator()));
                        } else {
                            // A single selected date means only a departure is chosen.
                            // returnDateMode switches the cells to return fares, and the start box
                            // is shown at full opacity with the bordered style while the return is
                            // awaited. Both stored dates equal that one date until the range is
                            // completed.
                            returnDateMode = true;

                            setStartDateEnabled(true);
                            setSingleBackgrounds();

                            startDateText.setText(DateUtils.dateToString(calendarView.getSelectedDates().get(0), "EEE, d MMM"));
                            endDateText.setText(DateUtils.dateToString(calendarView.getSelectedDates().get(calendarView.getSelectedDates().size() - 1), "EEE, d MMM"));
                            FlightCalendarActivity.this.dates = new CalendarDates(FlightCalendarActivity.this.dates.getMinDate(),
                                    FlightCalendarActivity.this.dates.getMaxDate(),
                                    calendarView.getSelectedDates().get(0),
                                    calendarView.getSelectedDates().get(calendarView.getSelectedDates().size() - 1));

                            calendarView.setDecorators(Arrays.<CalendarCellDecorator>asList(
                                    new FareCellDecorator()));
                        }
                    } else {
                        // Two or more selected dates make a complete range from the first to the
                        // last. The cells switch back to departure fares and the range is stored.
                        returnDateMode = false;

                        setStartDateEnabled(false);
                        setRangeBackgrounds(FlightCalendarActivity.this);

                        startDateText.setText(DateUtils.dateToString(calendarView.getSelectedDates().get(0), "EEE, d MMM"));
                        endDateText.setText(DateUtils.dateToString(calendarView.getSelectedDates().get(calendarView.getSelectedDates().size() - 1), "EEE, d MMM"));
                        FlightCalendarActivity.this.dates = new CalendarDates(FlightCalendarActivity.this.dates.getMinDate(),
                                FlightCalendarActivity.this.dates.getMaxDate(),
                                calendarView.getSelectedDates().get(0),
                                calendarView.getSelectedDates().get(calendarView.getSelectedDates().size() - 1));

                        calendarView.setDecorators(Arrays.<CalendarCellDecorator>asList(
                                new FareCellDecorator()));
                    }
                } else {
                    // A one-way pick finishes at once and stores new Date(0) as the return date.
                    startDateText.setText(DateUtils.dateToString(calendarView.getSelectedDates().get(0), "EEE, d MMM"));
                    FlightCalendarActivity.this.dates = new CalendarDates(FlightCalendarActivity.this.dates.getMinDate(),
                            FlightCalendarActivity.this.dates.getMaxDate(),
                            calendarView.getSelectedDates().get(0), new Date(0));

                    finishWithResult();
                }
            }

            @Override
            public void onDateUnselected(Date date) {
            }
        });
    }

    /**
     * Inflates the fare cell layout into each calendar cell and points the picker's day text at
     * its date view. The library then writes the day number there, and the decorator can find
     * tv_price in the same cell.
     */
    public final class CellViewFactory implements DayViewAdapter {

        @Override
        public final void makeCellView(CalendarCellView parent) {
            View cell = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.cal_fares_cell, null);
            parent.addView(cell);
            parent.setDayOfMonthTextView((TextView) cell.findViewById(com.jalrono.lib.hotels.core.R.id.tv_date));
        }
    }

    public final class FareCellDecorator implements CalendarCellDecorator {

        /**
         * Writes the price, or the R.string.la text when the price is null, into the cell's price
         * view in the given colour. Cells whose layout has no tv_price are skipped.
         */
        public final void setCellText(CalendarCellView cellView, Integer price, @ColorRes int colorRes) {
            TextView textView = cellView.findViewById(R.id.tv_price);
            if (null != textView) {
                textView.setTextColor(ContextCompat.getColor(cellView.getContext(), colorRes));
                if (null != price) {
                    textView.setText(String.valueOf(price));
                } else {
                    textView.setText(getString(R.string.la));
                }
            }
        }

        /**
         * A missing fare shows in white on selected dates, in transparent on disabled days of the
         * shown month so no text is seen, and in the no-fare colour elsewhere. A known fare takes
         * the colour matching its getColor value, and any other value uses the no-fare colour.
         */
        public final void styleFareCell(CalendarCellView cellView,
                                   FlightOutlookFares.FareDetail fareDetail, Date date) {
            if (null == fareDetail) {
                if (null != date && calendarView.getSelectedDates().contains(date)) {
                    setCellText(cellView, null, R.color.white);
                } else if (!cellView.isSelectable() && cellView.isCurrentMonth()) {
                    setCellText(cellView, null, R.color.cmp_transparent);
                } else {
                    setCellText(cellView, null, R.color.cal_fare_none);
                }
            } else {
                // Fare colour depends on the fare type
                switch (fareDetail.getColor()) {
                    case RED:
                        setCellText(cellView, fareDetail.getFare(), R.color.cal_fare_high);
                        break;
                    case YELLOW:
                        setCellText(cellView, fareDetail.getFare(), R.color.cal_fare_medium);
                        break;
                    case GREEN:
                        setCellText(cellView, fareDetail.getFare(), R.color.app_dark_green_color_2);
                        break;
                    default:
                        setCellText(cellView, fareDetail.getFare(), R.color.cal_fare_none);
                }
            }
        }

        /**
         * Runs for each cell when the picker redraws. Visible cells are first reset to the no-fare
         * text. They then get a day colour and background from their place in the selection, and
         * finally a price from returnFares while returnDateMode is set, or from departFares
         * otherwise.
         */
        @Override
        public final void decorate(CalendarCellView cellView, final Date date) {
            if (cellView.isSelectable() || cellView.isCurrentMonth()) {
                cellView.getDayOfMonthTextView().setBackgroundResource(R.drawable.cal_fares_bg);
                cellView.setVisibility(View.VISIBLE);
                styleFareCell(cellView, null, date);

                // Disabled days of the shown month keep the plain background, with grey numbers
                // and the transparent price text from the reset above.
                if (!cellView.isSelectable() && cellView.isCurrentMonth()) {
                    cellView.getDayOfMonthTextView().setTextColor(ContextCompat
                            .getColor(getApplicationContext(), R.color.app_toolbar_grey_color));
                } else {
                    if (calendarView.getSelectedDates().contains(date)) {
                        cellView.getDayOfMonthTextView().setTextColor(Color.WHITE);
                        // In range mode getSelectedDates holds every date of the range. The first
                        // date gets the start background, or the single-selection one while only
                        // one date is picked, the last gets the end background, and the dates
                        // between get the middle background with black numbers.
                        if (request.isRoundTrip()) {
                            // Selected date is start date.
                            if (date.equals(calendarView.getSelectedDates().get(0))) {
                                // If only one date is selected in range mode.
                                if (calendarView.getSelectedDates().size() == 1) {
                                    cellView.getDayOfMonthTextView().setBackgroundResource(R.drawable.cal_fares_bg_selected);
                                } else {
                                    cellView.getDayOfMonthTextView().setBackgroundResource(R.drawable.cal_fares_bg_range_start);
                                }
                            }

                            // Selected date is end date.
                            else if (date.equals(calendarView.getSelectedDates().get(calendarView.getSelectedDates().size() - 1))) {
                                cellView.getDayOfMonthTextView().setBackgroundResource(R.drawable.cal_fares_bg_range_end);
                            }

                            //Range Selection
                            else {
                                cellView.getDayOfMonthTextView().setTextColor(Color.BLACK);
                                cellView.getDayOfMonthTextView().setBackgroundResource(R.drawable.cal_fares_bg_range);
                            }
                        } else {
                            // Selected date is start date.
                            if (date.equals(calendarView.getSelectedDate())) {
                                cellView.getDayOfMonthTextView().setBackgroundResource(R.drawable.cal_fares_bg_selected);
                            }
                        }
                    } else {
                        cellView.getDayOfMonthTextView().setTextColor(getResources().getColor(R.color.app_text_dark_black_color));
                    }

                    // The date matching getSelectedDate and the last of a multi-date selection
                    // show their fare in white over the selected background; all other days use
                    // the fare colours. Example: with four days picked, the fourth matches the
                    // last selected date and gets a white price, while the second and third go
                    // through styleFareCell.
                    if (returnDateMode) {
                        if (returnFares == null) {
                            styleFareCell(cellView, null, date);
                        } else {
                            if (date.equals(calendarView.getSelectedDate()) && returnFares.get(date) != null) {
                                setCellText(cellView, returnFares.get(date).getFare(), R.color.white);
                            } else if (calendarView.getSelectedDates().size() > 1 && date.equals(calendarView.getSelectedDates().get(calendarView.getSelectedDates().size() - 1)) && returnFares.get(date) != null) {
                                setCellText(cellView, returnFares.get(date).getFare(), R.color.white);
                            } else {
                                styleFareCell(cellView, returnFares.get(date), date);
                            }
                        }
                    } else {
                        if (departFares == null) {
                            styleFareCell(cellView, null, date);
                        } else {
                            if (date.equals(calendarView.getSelectedDate()) && departFares.get(date) != null) {
                                setCellText(cellView, departFares.get(date).getFare(), R.color.white);
                            } else if (calendarView.getSelectedDates().size() > 1 && date.equals(calendarView.getSelectedDates().get(calendarView.getSelectedDates().size() - 1)) && departFares.get(date) != null) {
                                setCellText(cellView, departFares.get(date).getFare(), R.color.white);
                            } else {
                                styleFareCell(cellView, departFares.get(date), date);
                            }
                        }
                    }
                }
            } else {
                // Cells neither selectable nor of the month shown are hidden and return early. They get no fare
                // text and no day number.
                cellView.setVisibility(View.INVISIBLE);
                return;
            }
            // Only visible cells reach this point, and each gets its day of month written into the
            // day text view.
            String dayText = Integer.toString(date.getDate());
            SpannableString spannableString = new SpannableString(dayText);
            spannableString.setSpan(new RelativeSizeSpan(0.5f), 0, dayText.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            cellView.getDayOfMonthTextView().setText(dayText);
        }
    }

    /**
     * Hands the request and the latest dates back under FLIGHT_CALENDAR_RESPONSE with RESULT_OK.
     * The dates are whatever the last selection or event pick stored.
     */
    public final void finishWithResult() {
        final Intent resultData = new Intent();
        FlightCalendarResponse flightCalendarResponse = new FlightCalendarResponse(request, dates);
        resultData.putExtra("FLIGHT_CALENDAR_RESPONSE", flightCalendarResponse);
        setResult(RESULT_OK, resultData);

        finish();
    }

    /**
     * Enabling shows the start box at full opacity. Disabling dims it to half only while fewer
     * than two dates are selected, so with a full range it keeps its current alpha.
     */
    public final void setStartDateEnabled(boolean enabled) {
        if (enabled) {
            startDateLayout.setAlpha(1.0f);
            startDateLabel.setAlpha(1.0f);
        } else {
            boolean showEnabled = calendarView.getSelectedDates().size() > 1;
            if (!showEnabled) {
                startDateLayout.setAlpha(0.5f);
                startDateLabel.setAlpha(0.5f);
            }
        }
    }

    /**
     * Back first collapses an expanded holiday sheet and only leaves the screen when the sheet is
     * not expanded.
     */
    @Override
    public final void onBackPressed() {
        // Bottom sheet states: 3 is expanded, 4 is collapsed
        if (3 == bottomSheet.getState()) {
            bottomSheet.setState(4);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Adds the Done item with id 1 and always shows it in the action bar;
        // onOptionsItemSelected matches on that id.
        menu.add(0, 1, 0, getString(R.string.calendar_done)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(1);
        // Done is hidden while the sheet is expanded. The sheet callback calls
        // invalidateOptionsMenu, so this runs again on each state change.
        item.setVisible(bottomSheet == null || 3 != bottomSheet.getState());

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == 1) {
            finishWithResult();
        } else if (itemId == android.R.id.home) {
            // The up button collapses an expanded sheet and consumes the event; otherwise the
            // event falls through to the base class.
            if (null != bottomSheet && 3 == bottomSheet.getState()) {
                bottomSheet.setState(4);

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A tap on a holiday while the sheet is collapsed only expands the list and logs the view.
     * With the sheet expanded, the event's dates become the selection and the picker returns at
     * once.
     */
    @Override
    public final void onCalendarEventSelected(CalendarEvent calendarEvent) {
        if (4 == bottomSheet.getState()) {
            JalronoTracker.getInstance().trackEvent(this, "FlightCalendarActivity", "flight_search_form", "view_holiday_list", null);
            bottomSheet.setState(3);
        } else {
            Date startDate = calendarEvent.startDate;
            Date endDate = calendarEvent.endDate;

            CalendarDates validRange;
            boolean useRangeMode = true;
            // A one-way search with a single-day event stays one-way in SINGLE mode. Every other
            // case uses range mode, so a multi-day event turns a one-way search into a round trip
            // through request.setRoundTrip.
            if (!request.isRoundTrip() && calendarEvent.startDate.equals(calendarEvent.endDate)) {
                useRangeMode = false;
                validRange = new CalendarDates(dates.getMinDate(), dates.getMaxDate(),
                        calendarEvent.startDate, endDate);
            } else {
                if (request.isRoundTrip() && calendarEvent.startDate.equals(calendarEvent.endDate)) {
                    // If it's one day event and available date is startDate, take next day as End date
                    Calendar calendar = Calendar.getInstance();
                    // Example: on a round trip, a one-day event on day D gives a range from D to D
                    // plus one day.
                    calendar.setTime(calendarEvent.endDate);
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                    endDate = calendar.getTime();
                    validRange = new CalendarDates(dates.getMinDate(), dates.getMaxDate(),
                            calendarEvent.startDate, endDate);
                } else {
                    validRange = new CalendarDates(dates.getMinDate(), dates.getMaxDate(),
                            calendarEvent.startDate, endDate);
                }
            }

            // setupCalendar reads request.isRoundTrip, so the mode must be set first. The toast
            // names the event and its dates, and falls back to the start date when endDate is
            // null.
            request.setRoundTrip(useRangeMode);
            setupCalendar(validRange);
            String startDateString = DateUtils.dateToString(startDate, "d MMM");
            String endDateString = endDate != null ? DateUtils.dateToString(endDate, "d MMM") : startDateString;

            if (useRangeMode) {
                Toast.makeText(FlightCalendarActivity.this, String.format(
                        getResources().getString(R.string.calendar_event_selection),
                        calendarEvent.name, startDateString, endDateString),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(FlightCalendarActivity.this, String.format(
                        getResources().getString(R.string.calendar_event_selection_one_way),
                        calendarEvent.name, startDateString),
                        Toast.LENGTH_LONG).show();
            }

            finishWithResult();
        }
    }

    @Override
    public final void onCalendarEventsLoaded(CalendarEventsResponse calendarEventsResponse) {
        // An empty or missing event list leaves the sheet untouched and the flags unset, so the
        // sheet is never shown.
        if (calendarEventsResponse.events != null && !calendarEventsResponse.events.isEmpty()) {
            // The collapsed sheet peeks 55 dp, converted to pixels for this screen.
            bottomSheet.setPeekHeight(FeedbackUtils.dpToPx(55, this));
            bottomSheet.setState(4);
            bottomSheet.callback = new BottomSheetBehavior.Callback() {

                @Override
                public void onStateChanged(View sheet, int newState) {
                    // Expanding shows the holiday list title and hides the short list. Collapsing
                    // restores the activity title and the list, and scrolls the sheet back to the
                    // top.
                    if (newState == 3) {
                        getSupportActionBar().setTitle(getResources().getString(R.string.holiday_list));
                        holidayListLayout.setVisibility(View.GONE);
                    } else if (newState == 4) {
                        getSupportActionBar().setTitle(getTitle());
                        holidayListLayout.setVisibility(View.VISIBLE);
                        bottomSheet.setState(4);
                        holidayListScroll.scrollTo(0, 0);
                    }
                    FlightCalendarActivity.this.invalidateOptionsMenu();
                }

                @Override
                public void onSlide(View sheet) {

                }
            };
            // Pairs with the pending check in onCreate, so the sheet shows whichever of the two
            // runs last.
            holidayEventsLoaded = true;
            if (sheetShowPending) {
                holidayListScroll.setVisibility(View.VISIBLE);
            }
        }
    }
}
