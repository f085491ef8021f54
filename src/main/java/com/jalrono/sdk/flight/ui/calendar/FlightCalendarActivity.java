/*
 * Lets the user pick a depart day, or a depart and a return day, on a month grid bounded by a
 * start and end date. It colours each day by price band and hands the chosen dates back to the
 * caller as an activity result. The launch intent's FLIGHT_CALENDAR_REQUEST decides one-way or
 * return. onCreate loads depart prices through loader 1, and in return mode that load's completion
 * starts loader 2 for return prices priced against the current depart day. applyCalendarDates
 * rebuilds the grid, re-attaching PriceCellDecorator and a tap listener that keeps calendarDates
 * and the header texts in step, while returnSelectionPending and returnTabPending, shared by the
 * listener, the return loader and the decorator, pick the highlighted side and the price map that
 * colours cells. An events fragment fills a bottom sheet, and tapping an event sets dates from it
 * and returns at once.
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
import android.text.SpannableString;
import android.text.Spanned;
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

import com.jalrono.sdk.flight.base.common.DateUtils;
import com.jalrono.sdk.flight.base.common.CommonUtils;
import com.jalrono.sdk.flight.base.loader2.FlightPriceCalendarLoader;
import com.jalrono.sdk.flight.base.entity.CalendarDates;
import com.jalrono.sdk.flight.base.entity.CalendarEvent;
import com.jalrono.sdk.flight.base.entity.CalendarData;
import com.jalrono.sdk.flight.base.entity.ColorRange;
import com.jalrono.sdk.flight.base.entity.FlightCalendarRequest;
import com.jalrono.sdk.flight.base.entity.FlightCalendarResponse;
import com.jalrono.sdk.flight.base.entity.FlightPriceResult;
import com.jalrono.sdk.flight.base.entity.FlightPriceResponse;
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
 * Implements CalendarEventListener so the events fragment added in onCreate can report its loaded
 * events through onEventsLoaded and a tapped event through onEventClick.
 */
public class FlightCalendarActivity
        extends BaseAppCompatActivity
        implements CalendarEventsFragment.CalendarEventListener {

    public static final String TAG = FlightCalendarActivity.class.getSimpleName();

    /**
     * Pattern for both header texts: abbreviated weekday, day of month, abbreviated month name and
     * four-digit year.
     */
    private final String DATE_FORMAT = "EEE, d MMM yyyy";

    /**
     * Length in milliseconds of the fade a repainted cell plays from its base layer to its price
     * colour, used only while animateTransitions is true.
     */
    private final int transitionDuration = 1000;

    /**
     * Header texts for the two chosen days; each is rewritten from the picker's selection or from
     * calendarDates after every tap or rebuild.
     */
    private TextView departDateText;
    private TextView returnDateText;

    /**
     * Icons and separators restyled by the highlight and unhighlight helpers; blue marks the side
     * the user is expected to set next.
     */
    private ImageView returnPlaneIcon;
    private ImageView departPlaneIcon;
    private ImageView departSeparator;
    private ImageView returnSeparator;

    private CalendarPickerView calendarPicker;
    /**
     * Request read from the launch intent. Its return-mode flag makes applyCalendarDates choose
     * RANGE or SINGLE selection; the return header tap and onEventClick change it, and it goes
     * back to the caller in the result.
     */
    FlightCalendarRequest request;
    /**
     * Current window plus chosen depart and return days; reassigned on each tap, rebuild or event
     * pick, and returned by returnCalendarResponse.
     */
    CalendarDates calendarDates;
    private BottomSheetBehavior bottomSheetBehavior;
    private NestedScrollView bottomSheet;
    /**
     * Events per day from the events fragment. The decorator shows a cell's marker only when
     * containsKey finds the cell's Date, which uses Date.equals, so a key must carry the exact
     * same millisecond value as the cell.
     */
    private LinkedHashMap<Date, List<CalendarEvent>> dateToEvents;

    /**
     * Price per depart day from loader 1. It starts as an empty map, so lookups made before the
     * load completes find nothing and the cells are painted grey.
     */
    Map<Date, FlightPriceResponse> departPrices;
    /**
     * Price per return day from loader 2; null until that loader first returns a result, which the
     * decorator and lookups check for.
     */
    private Map<Date, FlightPriceResponse> returnPrices;
    /**
     * Return mode as launched, copied once in onCreate. Later changes to request's flag do not
     * touch it; onEventClick reads it to decide how a one-day event is treated.
     */
    private boolean returnMode;
    private LinearLayout priceRangeLayout;
    /**
     * Full results of the two loaders, kept so updatePriceRange can redraw the legend for
     * whichever side is highlighted.
     */
    private FlightPriceResult departPriceRange;
    private FlightPriceResult returnPriceRange;
    private TextView greenRangeText;
    private TextView yellowRangeText;
    private TextView redRangeText;
    private TextView returnLabel;
    private LinearLayout returnDateLayout;
    private LinearLayout departDateLayout;
    private TextView loadingPriceText;
    /**
     * When true, the decorator plays the full fade. Tap handlers set it just before attaching a
     * new decorator, and the decorator clears it.
     */
    private boolean animateTransitions = true;
    /**
     * Handshake between onEventsLoaded and loader 1: whichever finishes second makes the bottom
     * sheet visible, so through these paths the sheet appears only once prices are done and there
     * are events to show.
     */
    private boolean eventsShown;
    private boolean priceLoadFinished;
    /**
     * Set when the screen opens on the return tab or the return field of a one-way search is
     * tapped. It is consumed by the first tap that falls after the depart date.
     */
    private boolean returnTabPending = false;
    /**
     * True while the return day is being chosen. The decorator then paints unselected days from
     * returnPrices instead of departPrices, and loader 2's callbacks show the loading label and
     * repaint only while it is set.
     */
    boolean returnSelectionPending = false;

    /**
     * Callbacks for loader 1 (depart prices) and loader 2 (return prices). Both are created in the
     * instance initializer below, so they exist before onCreate can start either loader.
     */
    private LoaderManager.LoaderCallbacks<FlightPriceResult> priceLoaderCallbacks;
    LoaderManager.LoaderCallbacks<FlightPriceResult> returnPriceLoaderCallbacks;

    {
        priceLoaderCallbacks =
                new LoaderManager.LoaderCallbacks<FlightPriceResult>() {

                    // Shows the loading label and builds a price loader for the request passed in
                    // the bundle under FLIGHT_CALENDAR_REQUEST; onCreate passes a depart-only copy
                    // of the launch request.
                    @Override
                    public Loader<FlightPriceResult> onCreateLoader(int id, Bundle args) {
                        loadingPriceText.setVisibility(View.VISIBLE);
                        return new FlightPriceCalendarLoader(FlightCalendarActivity.this,
                                (FlightCalendarRequest) args
                                        .getSerializable("FLIGHT_CALENDAR_REQUEST"));
                    }

                    @Override
                    public void onLoadFinished(Loader<FlightPriceResult> loader,
                                               FlightPriceResult data) {
                        loadingPriceText.setVisibility(View.GONE);



                        if (eventsShown) {
                            bottomSheet.setVisibility(View.VISIBLE);
                        }
                        // Set even when data is null, so a failed price load still lets the event
                        // sheet appear once events arrive.
                        priceLoadFinished = true;
                        if(data == null)
                        {
                            // With no result the legend is hidden, departPrices keeps its earlier
                            // contents, and no return-price load is started.
                            priceRangeLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            // The map is stored before applyCalendarDates rebuilds the grid, so
                            // the new decorator paints the fresh colours. updatePriceRange(false)
                            // shows the depart legend.
                            departPriceRange = data;
                            departPrices = data.getPriceMap();
                            updatePriceRange(false);
                            applyCalendarDates(calendarDates);
                            // Return fares depend on the chosen outbound day, so in return mode
                            // loader 2 starts only now, after depart fares are known.
                            if (request.isReturnMode()) {
                                Bundle bundle = new Bundle();

                                // This local shadows the field. The request read from the launch
                                // intent gets the current depart day and, when one is priced, its
                                // fare as text; for example, a fare of 4500 becomes "4500".
                                FlightCalendarRequest request =
                                        (FlightCalendarRequest) getIntent().getExtras()
                                                .getSerializable("FLIGHT_CALENDAR_REQUEST");
                                request.setOutBoundDate(calendarDates.getDepartDate());
                                request.setReturnMode(true);
                                // containsKey guards the get, since a depart day without a price
                                // entry would return null and getFare would then throw.
                                if(departPrices != null && departPrices.containsKey(calendarDates.getDepartDate()))
                                {
                                    request.setOutBoundFare(departPrices.get(calendarDates.getDepartDate()).getFare() + "");
                                }
                                bundle.putSerializable("FLIGHT_CALENDAR_REQUEST", request);
                                // restartLoader with id 2 replaces any earlier return loader built
                                // for another depart day. forceLoad starts the load now.
                                getSupportLoaderManager().restartLoader(2, bundle, returnPriceLoaderCallbacks)
                                        .forceLoad();
                            }
                        }
                    }

                    @Override
                    public void onLoaderReset(Loader<FlightPriceResult> loader) {
                    }
                };

        returnPriceLoaderCallbacks =
                new LoaderManager.LoaderCallbacks<FlightPriceResult>() {

                    @Override
                    public Loader<FlightPriceResult> onCreateLoader(int id, Bundle args) {
                        // The loading label appears only while the user is picking the return day;
                        // a load started in the background stays silent.
                        if (returnSelectionPending) {
                            loadingPriceText.setVisibility(View.VISIBLE);
                        }
                        return new FlightPriceCalendarLoader(FlightCalendarActivity.this,
                                (FlightCalendarRequest) args
                                        .getSerializable("FLIGHT_CALENDAR_REQUEST"));
                    }

                    @Override
                    public void onLoadFinished(Loader<FlightPriceResult> loader,
                                               FlightPriceResult data) {
                        // Hidden unconditionally, which also covers the case where the label was
                        // shown by loader 1 or by a pending return pick.
                        loadingPriceText.setVisibility(View.GONE);

                        if(data == null)
                        {
                            priceRangeLayout.setVisibility(View.GONE);
                        }
                        else {
                            // A result is always stored, but the legend and grid switch to it only
                            // while the return side is being picked. Otherwise the decorator reads
                            // it on a later pass with returnSelectionPending set.
                            returnPriceRange = data;
                            returnPrices = data.getPriceMap();


                            if (returnSelectionPending) {
                                updatePriceRange(true);
                                // Rebuilding through applyCalendarDates attaches a fresh
                                // decorator, which repaints unselected days from returnPrices.
                                applyCalendarDates(calendarDates);
                            }
                        }

                    }

                    @Override
                    public void onLoaderReset(Loader<FlightPriceResult> loader) {
                    }
                };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ifl_activity_flight_calendars);

        // Empty map before any load, so the decorator and the fare lookup in the return header
        // handler find no prices instead of a null map.
        departPrices = new HashMap<>();

        // Every view must be found before applyCalendarDates runs below, because it and the
        // highlight helpers write to the headers, icons, legend and loading label.
        calendarPicker = ((CalendarPickerView) findViewById(R.id.calendar_grid));
        departDateText = (TextView) findViewById(R.id.tv_depart_date);
        returnDateText = (TextView) findViewById(R.id.tv_return_date);
        priceRangeLayout = (LinearLayout) findViewById(R.id.ll_price_range);
        returnPlaneIcon = (ImageView) findViewById(R.id.iv_return_plane);
        bottomSheet = (NestedScrollView) findViewById(R.id.bottom_sheet);
        departPlaneIcon = (ImageView) findViewById(R.id.iv_depart_plane);
        returnSeparator = (ImageView) findViewById(R.id.iv_return_sep);
        departSeparator = (ImageView) findViewById(R.id.iv_depart_sep);
        returnLabel = (TextView) findViewById(R.id.label_return_date);
        returnDateLayout = (LinearLayout) findViewById(R.id.ll_return_date);
        departDateLayout = (LinearLayout) findViewById(R.id.ll_depart_date);
        greenRangeText = (TextView) findViewById(R.id.tv_green_range);
        loadingPriceText = (TextView) findViewById(R.id.tv_loading_price);
        yellowRangeText = (TextView) findViewById(R.id.tv_yellow_range);
        redRangeText = (TextView) findViewById(R.id.tv_red_range);
        // BottomSheetBehavior.from requires bottom_sheet to be a child of a CoordinatorLayout with
        // a bottom sheet behaviour set, and throws otherwise.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Tapping the return header of a one-way search turns it into a return search; in return
        // mode the tap does nothing.
        returnDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!request.isReturnMode()) {
                    // Keeps the window and depart day and takes the return day from
                    // DateUtils.addIfWithin, bounded by the window end. The local shadows the
                    // field until applyCalendarDates stores it.
                    CalendarDates calendarDates =
                            new CalendarDates(FlightCalendarActivity.this.calendarDates.getStartDate(),
                                    FlightCalendarActivity.this.calendarDates.getEndDate(),
                                    FlightCalendarActivity.this.calendarDates.getDepartDate(), DateUtils
                                    .addIfWithin(FlightCalendarActivity.this.calendarDates.getDepartDate(), 5,
                                            1, null, FlightCalendarActivity.this.calendarDates.getEndDate()));
                    // Set before applyCalendarDates so the picker is rebuilt in RANGE mode with
                    // two selected days.
                    request.setReturnMode(true);
                    applyCalendarDates(calendarDates);
                    // These calls come after applyCalendarDates because in return mode it
                    // highlights the depart side unless RETURN_TAB_SELECTED was passed. This
                    // reverses that so the return side is active, and returnTabPending makes the
                    // next tap after the depart date the return date.
                    highlightReturnDate();
                    unhighlightDepartDate();
                    returnTabPending = true;
                    // Makes the decorator paint return prices and lets loader 2's callbacks show
                    // the loading label and repaint when the load finishes.
                    returnSelectionPending = true;

                    Bundle bundle = new Bundle();

                    // Same steps as at the end of loader 1: return prices are requested for the
                    // current depart day, with its fare when one is known.
                    FlightCalendarRequest request =
                            (FlightCalendarRequest) getIntent().getExtras()
                                    .getSerializable("FLIGHT_CALENDAR_REQUEST");
                    request.setOutBoundDate(calendarDates.getDepartDate());
                    request.setReturnMode(true);

                    if(departPrices != null && departPrices.containsKey(calendarDates.getDepartDate()))
                    {
                        request.setOutBoundFare(departPrices.get(calendarDates.getDepartDate()).getFare() + "");
                    }

                    bundle.putSerializable("FLIGHT_CALENDAR_REQUEST", request);
                    getSupportLoaderManager().restartLoader(2, bundle, returnPriceLoaderCallbacks)
                            .forceLoad();
                }
            }
        });

        // The launch intent must carry FLIGHT_CALENDAR_REQUEST; it is read before
        // applyCalendarDates, which reads the request's return-mode flag.
        request = (FlightCalendarRequest) getIntent().getExtras().getSerializable("FLIGHT_CALENDAR_REQUEST");
        applyCalendarDates(request.getCalendarDates());

        returnMode = request.isReturnMode();

        Bundle bundle = new Bundle();
        // The first load is the depart prices: a request of the same route and dates in depart mode.
        FlightCalendarRequest departRequest = new FlightCalendarRequest();
        // Copies route, class and window only, so the depart-mode request carries no outbound day
        // or fare.
        departRequest.setArriveAirportCode(request.getArriveAirportCode());
        departRequest.setDestinationAirportCode(request.getDestinationAirportCode());
        departRequest.setTravelClass(request.getTravelClass());
        departRequest.setCalendarDates(request.getCalendarDates());
        bundle.putSerializable("FLIGHT_CALENDAR_REQUEST", departRequest);
        // Loader id 1 is reserved for depart prices; restartLoader replaces any previous one, and
        // forceLoad starts it now.
        getSupportLoaderManager().restartLoader(1, bundle, priceLoaderCallbacks).forceLoad();
        // The events fragment goes into ll_calendar_events and reports back through onEventsLoaded
        // and onEventClick. commitAllowingStateLoss lets the add go ahead even if state has
        // already been saved.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.ll_calendar_events, CalendarEventsFragment.newInstance(), CalendarEventsFragment.TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is DONE; onOptionsItemSelected and onPrepareOptionsMenu look it up by that id.
        menu.add(Menu.NONE, 1, 0, "DONE").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean response = true;
        // DONE sends back the current dates and finishes, and the code still falls through to the
        // super call.
        if (item.getItemId() == 1) {
            returnCalendarResponse();
        } else if (item.getItemId() == android.R.id.home && bottomSheetBehavior != null
                && 3 == bottomSheetBehavior.getState()) {
            // sheet expanded: collapse it instead of leaving
            setSheetState(4);
            return response;
        }
        response = super.onOptionsItemSelected(item);

        return response;
    }

    /**
     * Packs the request and the current calendarDates into one FlightCalendarResponse under
     * FLIGHT_CALENDAR_RESPONSE with RESULT_OK, then finishes. The caller gets whatever dates the
     * last tap, header action or event pick left.
     */
    private void returnCalendarResponse() {
        Intent intent = new Intent();
        intent.putExtra("FLIGHT_CALENDAR_RESPONSE", new FlightCalendarResponse(request, calendarDates));
        setResult(RESULT_OK, intent);
        finish();
    }



    /**
     * Stores the given dates and rebuilds the picker from them. It clamps the chosen days into the
     * window and inits RANGE or SINGLE selection from request's mode. It then restyles the
     * headers, attaches a new price decorator and installs a fresh tap listener. It is called on
     * launch, after loader 1 and loader 2 results, after the return header tap and after an event
     * pick.
     */
    private void applyCalendarDates(CalendarDates newCalendarDates) {
        this.calendarDates = newCalendarDates;



        // init receives this window, so it also bounds which days can be selected.
        final Date startDate = this.calendarDates.getStartDate();
        final Date endDate = this.calendarDates.getEndDate();
        Date departDate = this.calendarDates.getDepartDate();

        Date today = new Date();
        // setTime changes the Date objects returned by the getters instead of replacing them, so
        // anything sharing those objects sees the clamp. For example, a depart day three days
        // before the start day is moved onto the start day.
        if (departDate.before(startDate)) {
            departDate.setTime(startDate.getTime());
        } else if (departDate.after(endDate)) {
            departDate.setTime(endDate.getTime());
        }

        // Each cell is built from ifl_day_view, whose child layout the decorator relies on for the
        // event marker and day text.
        calendarPicker.setCustomDayView(new DayCellInflater());
        if (request.isReturnMode()) {

            List<Date> dates = new ArrayList<>();
            dates.add(departDate);
            // The return day is clamped into the window the same way as the depart day.
            Date returnDate = this.calendarDates.getReturnDate();
            if (returnDate.before(startDate)) {
                returnDate.setTime(startDate.getTime());
            } else if (returnDate.after(endDate)) {
                returnDate.setTime(endDate.getTime());
            }

            dates.add(returnDate);

            // Locale.UK fixes the grid's locale whatever the device locale is.
            calendarPicker.init(startDate, endDate, Locale.UK)
                    .inMode(CalendarPickerView.SelectionMode.RANGE)
                    .withSelectedDates(dates);

            returnLabel.setVisibility(View.GONE);
            returnDateText.setVisibility(View.VISIBLE);
            // The last selected date is the return day; reading it back from the picker shows the
            // day init actually selected.
            returnDateText.setText(DateUtils.formatDateOrNull(
                    calendarPicker.getSelectedDates()
                            .get(calendarPicker
                                    .getSelectedDates()
                                    .size() - 1), DATE_FORMAT));

            // With RETURN_TAB_SELECTED the return side starts active, and returnTabPending makes
            // the next qualifying tap set the return date. A rebuild while that tap is pending
            // keeps the return side active.
            if(getIntent().getBooleanExtra("RETURN_TAB_SELECTED", false) || returnTabPending)
            {
                highlightReturnDate();
                unhighlightDepartDate();
                returnTabPending = true;
            }
            else
            {
                // Default case: the depart side is active, and highlightDepartDate also switches
                // the legend to depart prices.
                unhighlightReturnDate();
                highlightDepartDate();
            }
        } else {
            // One-way: a single selected day, and the return header is left as it is.
            calendarPicker.init(startDate, endDate, Locale.UK)
                    .inMode(CalendarPickerView.SelectionMode.SINGLE)
                    .withSelectedDate(departDate);
            highlightDepartDate();
        }

        // selection mode will get changed above based on the request mode.
        calendarPicker.setDecorators(Arrays.<CalendarCellDecorator>asList(new PriceCellDecorator()));



        // Index 0 is the depart day in both selection modes.
        departDateText.setText(
                DateUtils.formatDateOrNull(calendarPicker.getSelectedDates()
                        .get(0), DATE_FORMAT));

        // The listener is replaced on each rebuild. In return mode, the number of selected dates
        // after the tap decides the case: one date means a range was just started, more than one
        // means a range was completed.
        calendarPicker.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {

                if (request.isReturnMode()) {


                    if (calendarPicker.getSelectedDates().size() == 1) {
                        // While returnTabPending is set, a tap after the depart day is taken as
                        // the return day. For example, with depart on day 10, a tap on day 14
                        // re-inits the picker with the range 10 to 14. A tap on or before the
                        // depart day goes to the else branch and becomes a new depart day.
                        if(returnTabPending && date.after(calendarDates.getDepartDate())) {
                            List<Date> dates = new ArrayList<>();
                            dates.add(calendarDates.getDepartDate());
                            dates.add(date);


                            // Re-initing with both dates in RANGE mode shows the finished range in
                            // one step instead of waiting for a second tap.
                            calendarPicker.init(calendarDates.getStartDate(),
                                    calendarDates.getEndDate(), Locale.UK)
                                    .inMode(CalendarPickerView.SelectionMode.RANGE)
                                    .withSelectedDates(dates);

                            // The range is complete, so both flags clear, depart is highlighted
                            // and the grid goes back to depart prices.
                            returnTabPending = false;
                            returnSelectionPending = false;
                            highlightDepartDate();
                            unhighlightReturnDate();

                            departDateText.setText(
                                    DateUtils.formatDateOrNull(dates.get(0), DATE_FORMAT));

                            returnDateText.setText(
                                    DateUtils.formatDateOrNull(dates.get(dates.size() - 1), DATE_FORMAT));

                            calendarDates =
                                    new CalendarDates(calendarDates.getStartDate(),
                                            calendarDates.getEndDate(), dates.get(0), dates.get(dates.size() - 1));
                            // Set just before the new decorator is attached, so the cells it
                            // repaints fade in.
                            animateTransitions=  true;
                            calendarPicker.setDecorators(
                                    Arrays.<CalendarCellDecorator>asList(new PriceCellDecorator()));
                        }
                        else {
                            // Starts a new range: the tapped day becomes depart, the return side
                            // is highlighted, and unselected days switch to return prices.
                            returnSelectionPending = true;
                            highlightReturnDate();
                            unhighlightDepartDate();

                            departDateText.setText(
                                    DateUtils.formatDateOrNull(calendarPicker.getSelectedDates()
                                            .get(0), DATE_FORMAT));

                            returnDateText.setText(
                                    DateUtils.formatDateOrNull(calendarPicker.getSelectedDates()
                                            .get(calendarPicker
                                                    .getSelectedDates()
                                                    .size() - 1), DATE_FORMAT));

                            // With one selected date, index 0 and the last index are the same
                            // entry, so depart and return both hold the tapped day until the range
                            // is completed.
                            calendarDates =
                                    new CalendarDates(calendarDates.getStartDate(),
                                            calendarDates.getEndDate(),
                                            calendarPicker.getSelectedDates()
                                                    .get(0), calendarPicker.getSelectedDates()
                                    .get(calendarPicker
                                            .getSelectedDates()
                                            .size() - 1));
                            animateTransitions=  true;
                            calendarPicker.setDecorators(
                                    Arrays.<CalendarCellDecorator>asList(new PriceCellDecorator()));
                        }
                    } else {
                        // A completed range: the first selected date is stored as depart and the
                        // last as return, and the grid returns to depart prices.
                        returnSelectionPending = false;
                        highlightDepartDate();
                        unhighlightReturnDate();

                        departDateText.setText(
                                DateUtils.formatDateOrNull(calendarPicker.getSelectedDates()
                                        .get(0), DATE_FORMAT));

                        returnDateText.setText(
                                DateUtils.formatDateOrNull(calendarPicker.getSelectedDates()
                                        .get(calendarPicker
                                                .getSelectedDates()
                                                .size() - 1), DATE_FORMAT));

                        calendarDates =
                                new CalendarDates(calendarDates.getStartDate(),
                                        calendarDates.getEndDate(),
                                        calendarPicker.getSelectedDates()
                                                .get(0), calendarPicker.getSelectedDates()
                                .get(calendarPicker
                                        .getSelectedDates()
                                        .size() - 1));
                        animateTransitions=  true;
                        calendarPicker.setDecorators(
                                Arrays.<CalendarCellDecorator>asList(new PriceCellDecorator()));
                    }
                } else {
                    // One-way: the tapped day becomes depart, the return is new Date(0), and the
                    // screen closes with the result at once.
                    departDateText.setText(
                            DateUtils.formatDateOrNull(calendarPicker.getSelectedDates()
                                    .get(0), DATE_FORMAT));

                    calendarDates =
                            new CalendarDates(calendarDates.getStartDate(),
                                    calendarDates.getEndDate(),
                                    calendarPicker.getSelectedDates()
                                            .get(0), new Date(0));

                    returnCalendarResponse();
                }

            }

            @Override
            public void onDateUnselected(Date calendar) {

            }
        });
    }

    /**
     * Marks the depart header active in blue. Unlike the unhighlight helpers, it also switches the
     * legend, so the legend follows whichever highlight ran last.
     */
    private void highlightDepartDate() {

        departDateText.setTextColor(Color.parseColor("#5ca1f1"));
        departSeparator.setBackgroundColor(Color.parseColor("#5ca1f1"));
        departPlaneIcon.setImageResource(R.drawable.ifl_ic_departure_blue);
        updatePriceRange(false);
    }

    /**
     * Marks the return header active and shows the return legend, if a return result has been
     * loaded.
     */
    final void highlightReturnDate() {
        returnDateText.setTextColor(Color.parseColor("#5ca1f1"));
        returnSeparator.setBackgroundColor(Color.parseColor("#5ca1f1"));
        returnPlaneIcon.setImageResource(R.drawable.ifl_ic_return_blue);
        updatePriceRange(true);
    }

    /**
     * Only restyles the depart header; the legend is left to the matching highlight call.
     */
    final void unhighlightDepartDate() {
        departDateText.setTextColor(getResources().getColor(R.color.ifl_text_dark_black_color));
        departSeparator.setBackgroundColor(getResources().getColor(R.color.ifl_gray_light_2));
        departPlaneIcon.setImageResource(R.drawable.ifl_ic_flight_dep_black);
    }

    private void unhighlightReturnDate() {
        returnDateText.setTextColor(getResources().getColor(R.color.ifl_text_dark_black_color));
        returnSeparator.setBackgroundColor(getResources().getColor(R.color.ifl_gray_light_2));
        returnPlaneIcon.setImageResource(R.drawable.ifl_ic_flight_return_black);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // hide "DONE" while the sheet is expanded
        menu.findItem(1).setVisible(bottomSheetBehavior == null ||
                3 != bottomSheetBehavior.getState());

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Called by the events fragment for a tapped event. When the sheet is collapsed the tap only
     * expands it; otherwise the event's days become the selection, a toast confirms them, and the
     * result is returned.
     */
    @Override
    public void onEventClick(CalendarEvent event) {
        // a tap on the collapsed sheet expands it first
        if (4 == bottomSheetBehavior.getState()) {
            setSheetState(3);
        } else {
            final Date departDate = event.getStartDate();
            Date returnDate = event.getEndDate();
            CalendarDates calendarDates;
            boolean returnMode;

            // Three cases, by launch mode and event length. A one-day event in a one-way search
            // stays one-way on that day. A one-day event in a return search departs that day and
            // returns the next. Any other event becomes a return search over its start and end.
            if (!this.returnMode && event.getStartDate().equals(event.getEndDate())) {
                calendarDates =
                        new CalendarDates(this.calendarDates.getStartDate(),
                                this.calendarDates.getEndDate(),
                                event.getStartDate(), returnDate);
                returnMode = false;
            } else if (this.returnMode && event.getStartDate().equals(event.getEndDate())) {
                // For example, a one-day event on day D gives depart D and return D+1;
                // Calendar.add rolls over month and year ends.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(event.getEndDate());
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                returnDate = calendar.getTime();

                calendarDates =
                        new CalendarDates(this.calendarDates.getStartDate(),
                                this.calendarDates.getEndDate(),
                                event.getStartDate(), returnDate);
                returnMode = true;
            } else {
                calendarDates =
                        new CalendarDates(this.calendarDates.getStartDate(),
                                this.calendarDates.getEndDate(),
                                event.getStartDate(),
                                returnDate != null ? returnDate : new Date(departDate.getTime()));
                returnMode = true;
            }

            // Set before applyCalendarDates so the picker is rebuilt in RANGE or SINGLE mode to
            // match the chosen case.
            request.setReturnMode(returnMode);

            applyCalendarDates(calendarDates);

            // The toast uses day and short month only; with no end date the return text reuses the
            // depart text.
            String departDateString = DateUtils.formatDateOrNull(departDate, "d MMM");
            String returnDateString =
                    returnDate != null ? DateUtils.formatDateOrNull(returnDate, "d MMM")
                            : departDateString;
            if (returnMode) {
                Toast.makeText(FlightCalendarActivity.this,
                        String.format(
                                getResources().getString(R.string.ifl_calendar_event_selection),
                                event.getTitle(),
                                departDateString, returnDateString),
                        Toast.LENGTH_LONG)
                        .show();
            } else {
                Toast.makeText(FlightCalendarActivity.this,
                        String.format(getResources().getString(
                                R.string.ifl_calendar_event_selection_one_way),
                                event.getTitle(),
                                departDateString), Toast.LENGTH_LONG).show();
            }

            // The result goes back straight after the toast, without waiting for DONE.
            returnCalendarResponse();
        }
    }

    /**
     * Posts the change to the sheet's message queue so it runs after the current callback or
     * layout pass. The raw values used with it are BottomSheetBehavior's constants, 3 for
     * STATE_EXPANDED and 4 for STATE_COLLAPSED.
     */
    private void setSheetState(final int state) {
        bottomSheet.post(new Runnable() {
            @Override
            public void run() {
                bottomSheetBehavior.setState(state);
            }
        });
    }

    @Override
    public void onEventsLoaded(CalendarData calendarEventsResponse) {
        // Kept for the decorator's event markers; the sheet is set up only when the map has
        // entries.
        dateToEvents = calendarEventsResponse.getEventsByDate();
        LinkedHashMap<Date, List<CalendarEvent>> dateToHolidays =
                calendarEventsResponse.getEventsByDate();

        if (dateToHolidays != null && !dateToHolidays.isEmpty()) {
            // 55 dp, converted to pixels, is the strip left visible while the sheet is collapsed.
            bottomSheetBehavior.setPeekHeight(CommonUtils.dpToPx(this, 55));
            setSheetState(4);

            // Swaps the action bar title between the expanded list and the calendar, and
            // invalidates the menu so onPrepareOptionsMenu hides or shows DONE. On collapse it
            // also scrolls the sheet content back to the top.
            bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    if (newState == 3) {
                        getSupportActionBar().setTitle("Holiday List");
                    } else if (newState == 4) {
                        getSupportActionBar().setTitle("Calendar");
                        setSheetState(4);
                        FlightCalendarActivity.this.bottomSheet.scrollTo(0, 0);
                    }
                    invalidateOptionsMenu();
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                }
            });

            eventsShown = true;
            if (priceLoadFinished) {
                bottomSheet.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the three legend texts from the depart or return result; when that side has no result,
     * the texts keep their previous values. The loading label is forced visible during the update
     * and then restored, so the state set by the loader callbacks is unchanged.
     */
    private void updatePriceRange(boolean isReturnDate)  {
        final int loadingVisibility = loadingPriceText.getVisibility();
        loadingPriceText.setVisibility(View.VISIBLE);
        if(isReturnDate)
        {
            if(returnPriceRange != null) {
                greenRangeText.setText(returnPriceRange.getGreenRange() + "+");
                // A yellow range containing a dash keeps only its lower bound plus "+", so
                // "2000-4000" shows as "2000+"; without a dash it is shown as is. Green gets "+"
                // appended and red is shown unchanged.
                if(returnPriceRange.getYellowRange().contains("-"))
                {
                    yellowRangeText.setText(returnPriceRange.getYellowRange().split("-")[0] + "+");
                }
                else
                {
                    yellowRangeText.setText(returnPriceRange.getYellowRange());
                }
                redRangeText.setText(returnPriceRange.getRedRange());
            }
        }
        else {
            if (departPriceRange != null) {
                greenRangeText.setText(departPriceRange.getGreenRange() + "+");
                if(departPriceRange.getYellowRange().contains("-"))
                {
                    yellowRangeText.setText(departPriceRange.getYellowRange().split("-")[0] + "+");
                }
                else
                {
                    yellowRangeText.setText(departPriceRange.getYellowRange());
                }
                redRangeText.setText(departPriceRange.getRedRange());
            }
        }
        loadingPriceText.setVisibility(loadingVisibility);
    }

    /**
     * Builds each day cell from ifl_day_view and registers its tv_date as the day text.
     * PriceCellDecorator expects this view as the cell's first child, with the event marker as
     * that view's second child.
     */
    public final class DayCellInflater implements DayViewAdapter {

        @Override
        public void makeCellView(CalendarCellView parent) {
            // With a null root the layout's own root layout parameters are not applied, and
            // addView gives the view default parameters.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ifl_day_view, null);
            parent.addView(view);
            parent.setDayOfMonthTextView((TextView)view.findViewById(R.id.tv_date));
        }
    }

    /**
     * Back first collapses an expanded sheet; from any other state it goes to the default
     * handling.
     */
    @Override
    public void onBackPressed() {
        if (3 == bottomSheetBehavior.getState()) {
            setSheetState(4);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Repaints each cell on every decorate pass. Days outside the window from other months are
     * hidden, and days of the month that can't be picked are greyed. Selected days get the depart,
     * return, in-range or single-day shape, and other days fade into the colour of their price
     * band.
     */
    public final class PriceCellDecorator implements CalendarCellDecorator {

        @Override
        public void decorate(CalendarCellView cellView, Date date) {

            // A cell stays visible if it is selectable or belongs to the month shown; a day of a
            // neighbouring month outside the window is made invisible.
            if(cellView.isSelectable() || cellView.isCurrentMonth())
            {
                cellView.setVisibility(View.VISIBLE);
                try {
                    // Relies on DayCellInflater's layout: child 0 is the inflated RelativeLayout,
                    // and its child 1 is the event marker ImageView.
                    RelativeLayout cellLayout = (RelativeLayout) cellView.getChildAt(0);
                    View eventMarker = cellLayout.getChildAt(1);
                    if (eventMarker != null) {
                        if (eventMarker instanceof ImageView) {
                            if (dateToEvents != null && dateToEvents.containsKey(date)) {
                                eventMarker.setVisibility(View.VISIBLE);
                            } else {
                                eventMarker.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                } catch (IndexOutOfBoundsException exception) {
                }

                // Days of this month outside the window get faint text and a grey shape.
                if (!cellView.isSelectable() && cellView.isCurrentMonth()
                        ) {

                    cellView.getDayOfMonthTextView().setTextColor(Color.parseColor("#1F000000"));
                    cellView.getDayOfMonthTextView().setBackgroundResource(R.drawable.ifl_cal_grey);

                } else if (calendarPicker.getSelectedDates().contains(date)) {

                    // In return mode the first selected date gets the depart shape, the last the
                    // return shape, and any day between them the range fill. In single mode only
                    // the selected date gets the dark blue shape.
                    cellView.getDayOfMonthTextView().setTextColor(getResources().getColor(R.color.ifl_text_dark_black_color));
                    if (request.isReturnMode()) {
                        if(date.equals(calendarPicker.getSelectedDates().get(0))) {
                            cellView.getDayOfMonthTextView().setBackgroundResource(R.drawable.ifl_ic_depart_date_select);
                        }
                        else if(date.equals(calendarPicker.getSelectedDates().get(calendarPicker.getSelectedDates().size() - 1)))
                        {
                            cellView.getDayOfMonthTextView().setBackgroundResource(R.drawable.ifl_ic_return_date_select);
                        }
                        else
                        {
                            cellView.getDayOfMonthTextView().setBackgroundResource(R.drawable.ifl_cal_blue);
                        }
                    } else {
                        if (date.equals(calendarPicker.getSelectedDate())) {
                            cellView.getDayOfMonthTextView().setBackgroundResource(R.drawable.ifl_al_blue_dark);
                        }
                    }
                } else {

                    // Unselected days take their colour from the side being picked: returnPrices
                    // while returnSelectionPending is set, otherwise departPrices.
                    if(returnSelectionPending) {
                        cellView.getDayOfMonthTextView().setTextColor(getResources().getColor(R.color.ifl_text_dark_black_color));
                        // Each band fades from the dark grey layer to its band colour; a day with
                        // no entry fades from light grey to dark grey with lighter text.
                        if (returnPrices != null && returnPrices.containsKey(date)) {
                            if (returnPrices.get(date).getColor() == ColorRange.GREEN) {
                                Drawable[] layers = new Drawable[2];
                                layers[0] = getResources().getDrawable(R.drawable.ifl_cal_grey_dark);
                                layers[1] = getResources().getDrawable(R.drawable.ifl_cal_green);
                                TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
                                // setBackground exists only from API 16; older devices use
                                // setBackgroundDrawable.
                                if (android.os.Build.VERSION.SDK_INT < 16) {
                                    cellView.getDayOfMonthTextView().setBackgroundDrawable(transitionDrawable);
                                } else {
                                    cellView.getDayOfMonthTextView().setBackground(transitionDrawable);
                                }

                                // startTransition(0) shows the second layer at once, so without
                                // animation the band colour appears with no fade.
                                if(animateTransitions) {
                                    transitionDrawable.startTransition(transitionDuration);
                                }
                                else
                                {
                                    transitionDrawable.startTransition(0);
                                }
                            } else if (returnPrices.get(date).getColor() == ColorRange.YELLOW) {
                                Drawable[] layers = new Drawable[2];
                                layers[0] = getResources().getDrawable(R.drawable.ifl_cal_grey_dark);
                                layers[1] = getResources().getDrawable(R.drawable.ifl_cal_yellow);
                                TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
                                if (android.os.Build.VERSION.SDK_INT < 16) {
                                    cellView.getDayOfMonthTextView().setBackgroundDrawable(transitionDrawable);
                                } else {
                                    cellView.getDayOfMonthTextView().setBackground(transitionDrawable);
                                }
                                if(animateTransitions) {
                                    transitionDrawable.startTransition(transitionDuration);
                                }
                                else
                                {
                                    transitionDrawable.startTransition(0);
                                }
                            } else if (returnPrices.get(date).getColor() == ColorRange.RED) {
                                Drawable[] layers = new Drawable[2];
                                layers[0] = getResources().getDrawable(R.drawable.ifl_cal_grey_dark);
                                layers[1] = getResources().getDrawable(R.drawable.ifl_cal_red);
                                TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
                                if (android.os.Build.VERSION.SDK_INT < 16) {
                                    cellView.getDayOfMonthTextView().setBackgroundDrawable(transitionDrawable);
                                } else {
                                    cellView.getDayOfMonthTextView().setBackground(transitionDrawable);
                                }
                                if(animateTransitions) {
                                    transitionDrawable.startTransition(transitionDuration);
                                }
                                else
                                {
                                    transitionDrawable.startTransition(0);
                                }
                            }
                        } else {
                            cellView.getDayOfMonthTextView().setTextColor(getResources().getColor(R.color.ifl_text_light_black_color));
                            Drawable[] layers = new Drawable[2];
                            layers[0] = getResources().getDrawable(R.drawable.ifl_cal_grey);
                            layers[1] = getResources().getDrawable(R.drawable.ifl_cal_grey_dark);
                            TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
                            if (android.os.Build.VERSION.SDK_INT < 16) {
                                cellView.getDayOfMonthTextView().setBackgroundDrawable(transitionDrawable);
                            } else {
                                cellView.getDayOfMonthTextView().setBackground(transitionDrawable);
                            }

                            if(animateTransitions) {
                                transitionDrawable.startTransition(transitionDuration);
                            } else {
                                transitionDrawable.startTransition(0);
                            }
                        }
                    }
                    else
                    {
                        cellView.getDayOfMonthTextView().setTextColor(getResources().getColor(R.color.ifl_text_dark_black_color));
                        // Same painting as the return branch, taken from departPrices.
                        if(departPrices != null && departPrices.containsKey(date))
                        {
                            if (departPrices.get(date).getColor() == ColorRange.GREEN) {
                                Drawable[] layers = new Drawable[2];
                                layers[0] = getResources().getDrawable(R.drawable.ifl_cal_grey_dark);
                                layers[1] = getResources().getDrawable(R.drawable.ifl_cal_green);
                                TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
                                if (android.os.Build.VERSION.SDK_INT < 16) {
                                    cellView.getDayOfMonthTextView().setBackgroundDrawable(transitionDrawable);
                                } else {
                                    cellView.getDayOfMonthTextView().setBackground(transitionDrawable);
                                }
                                if(animateTransitions) {
                                    transitionDrawable.startTransition(transitionDuration);
                                }
                                else {
                                    transitionDrawable.startTransition(0);
                                }
                            } else if (departPrices.get(date).getColor() == ColorRange.YELLOW) {
                                Drawable[] layers = new Drawable[2];
                                layers[0] = getResources().getDrawable(R.drawable.ifl_cal_grey_dark);
                                layers[1] = getResources().getDrawable(R.drawable.ifl_cal_yellow);
                                TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
                                if (android.os.Build.VERSION.SDK_INT < 16) {
                                    cellView.getDayOfMonthTextView().setBackgroundDrawable(transitionDrawable);
                                } else {
                                    cellView.getDayOfMonthTextView().setBackground(transitionDrawable);
                                }
                                if(animateTransitions) {
                                    transitionDrawable.startTransition(transitionDuration);
                                }
                                else {
                                    transitionDrawable.startTransition(0);
                                }
                            } else if (departPrices.get(date).getColor() == ColorRange.RED) {
                                Drawable[] layers = new Drawable[2];
                                layers[0] = getResources().getDrawable(R.drawable.ifl_cal_grey_dark);
                                layers[1] = getResources().getDrawable(R.drawable.ifl_cal_red);
                                TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
                                if (android.os.Build.VERSION.SDK_INT < 16) {
                                    cellView.getDayOfMonthTextView().setBackgroundDrawable(transitionDrawable);
                                } else {
                                    cellView.getDayOfMonthTextView().setBackground(transitionDrawable);
                                }
                                if(animateTransitions) {
                                    transitionDrawable.startTransition(transitionDuration);
                                }
                                else {
                                    transitionDrawable.startTransition(0);
                                }
                            }
                        }
                        else {
                            cellView.getDayOfMonthTextView().setTextColor(getResources().getColor(R.color.ifl_text_light_black_color));
                            Drawable[] layers = new Drawable[2];
                            layers[0] = getResources().getDrawable(R.drawable.ifl_cal_grey);
                            layers[1] = getResources().getDrawable(R.drawable.ifl_cal_grey_dark);
                            TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
                            if (android.os.Build.VERSION.SDK_INT < 16) {
                                cellView.getDayOfMonthTextView().setBackgroundDrawable(transitionDrawable);
                            } else {
                                cellView.getDayOfMonthTextView().setBackground(transitionDrawable);
                            }

                            if(animateTransitions) {
                                transitionDrawable.startTransition(transitionDuration);
                            } else {
                                transitionDrawable.startTransition(0);
                            }
                        }
                    }
                }

                // Cleared after each visible cell, so a pass not preceded by setting the flag to
                // true paints with zero-length transitions.
                animateTransitions = false;

                // Date.getDate() gives the day of the month, 1 to 31, which becomes the cell's
                // number.
                String text = Integer.toString(date.getDate());
                SpannableString upperString = new SpannableString(text);
                upperString.setSpan(new RelativeSizeSpan(0.5f), 0, upperString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                cellView.getDayOfMonthTextView().setText(text);
            }
            else {
                cellView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
