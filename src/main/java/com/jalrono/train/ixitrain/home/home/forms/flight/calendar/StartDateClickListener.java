package com.jalrono.train.ixitrain.home.home.forms.flight.calendar;

import android.view.View;

import com.jalrono.lib.common.flightshotels.calendar.CalendarDates;
import com.jalrono.lib.utils.DateUtils;

import java.util.Calendar;

/**
 * The return box of the fare calendar: on a one-way search a tap on it makes the search a round
 * trip, returning the day after the departure, and the next day picked after the departure
 * becomes the return; the cells then show the return fares, asked for against the departure.
 */
class StartDateClickListener implements View.OnClickListener {

    private final FlightCalendarActivity activity;

    StartDateClickListener(FlightCalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!activity.request.isRoundTrip()) {
            CalendarDates dates = activity.dates;
            activity.request.setRoundTrip(true);
            activity.setupCalendar(new CalendarDates(dates.getMinDate(), dates.getMaxDate(), dates.getDepartDate(),
                    DateUtils.addToDate(dates.getDepartDate(), Calendar.DATE, 1)));
            activity.returnTabSelected = true;
            activity.returnDateMode = true;
            activity.setSingleBackgrounds();
            activity.fetchReturnFares();
        }
    }
}
