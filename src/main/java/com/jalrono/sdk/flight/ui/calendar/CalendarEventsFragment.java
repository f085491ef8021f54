/*
 * Loads calendar data through a loader and lists each event as a row with its name, dates,
 * duration and a round image. The listener comes from the parent fragment or, failing that, the
 * activity, and is resolved in onCreate. Once the view exists, onViewCreated restarts loader 1 and
 * forces it to load, and a non-null result is rendered into the events container. After all rows
 * are added the listener gets onEventsLoaded, and tapping a row reports that row's event through
 * onEventClick.
 */
package com.jalrono.sdk.flight.ui.calendar;

import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.sdk.flight.base.common.DateUtils;
import com.jalrono.sdk.flight.base.common.StringUtils;
import com.jalrono.sdk.flight.base.entity.CalendarData;
import com.jalrono.sdk.flight.base.entity.CalendarEvent;
import com.jalrono.sdk.flight.base.loader2.CalendarLoader;
import com.jalrono.sdk.flight.ui.FlightResources;
import com.jalrono.sdk.flight.ui.base.BaseFragment;
import com.jalrono.sdk.flight.ui.searchform.cache.CircleTransformation;
import com.squareup.picasso.Picasso;

import java.text.ChoiceFormat;
import java.util.List;

public class CalendarEventsFragment extends BaseFragment {
    public static final String CANONICAL_NAME = CalendarEventsFragment.class.getCanonicalName();
    public static final String TAG = CalendarEventsFragment.class.getSimpleName();

    /**
     * Can stay null when neither host implements the interface; every use is guarded.
     */
    private CalendarEventListener listener;

    private LinearLayout eventsContainer;

    public interface CalendarEventListener {
        void onEventClick(CalendarEvent calendarEvent);
        void onEventsLoaded(CalendarData calendarData);
    }

    private LoaderManager.LoaderCallbacks<CalendarData> loaderCallbacks = new LoaderManager.LoaderCallbacks<CalendarData>() {

        @Override
        public void onLoadFinished(final Loader<CalendarData> loader, final CalendarData calendarData) {
            // A null result adds no rows and does not call onEventsLoaded.
            if(calendarData != null) {
                renderEvents(calendarData);
            }
        }

        @Override
        public void onLoaderReset(Loader<CalendarData> loader) {
        }

        @Override
        public Loader<CalendarData> onCreateLoader(int id, Bundle args) {
            return new CalendarLoader(getActivity());
        }
    };

    public static CalendarEventsFragment newInstance() {
        return new CalendarEventsFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent fragment is checked first, so when both hosts implement the interface the
        // parent fragment wins.
        if(this.listener == null) {
            if(getParentFragment() instanceof CalendarEventListener) {
                this.listener = (CalendarEventListener) getParentFragment();
            } else if(getActivity() instanceof CalendarEventListener) {
                this.listener = (CalendarEventListener) getActivity();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        View rootView = inflater.inflate(FlightResources.Layout.ifl_fragment_calendar_events, null);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        this.eventsContainer = (LinearLayout) rootView.findViewById(FlightResources.Id.ll_calendar_events);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts here and not in onCreate because renderEvents writes into
        // eventsContainer, which initViews sets during onCreateView.
        loadEvents();
    }

    private void loadEvents() {
        // restartLoader drops any earlier loader with id 1 and its data, and forceLoad makes the
        // new one start loading right away.
        getLoaderManager().restartLoader(1, null, this.loaderCallbacks).forceLoad();
    }

    private void renderEvents(final CalendarData calendarData) {
        List<CalendarEvent> events = calendarData.getEvents();
        for (int i=0; i < events.size(); i++) {
            final CalendarEvent event = events.get(i);
            // Each row is inflated without a parent and attached only when it is added to the
            // container at the end of the loop.
            View rowView =  LayoutInflater.from(getActivity()).inflate(FlightResources.Layout.ifl_row_calendar_events, null, false);
            ((TextView) rowView.findViewById(FlightResources.Id.tv_event_name)).setText(event.getTitle());
            // With no start date the start date view keeps the text from the row layout; the
            // pattern gives short weekday, day and short month.
            if(event.getStartDate() != null) {
                ((TextView) rowView.findViewById(FlightResources.Id.tv_event_start_date)).setText(DateUtils.formatDateOrNull(event.getStartDate(), "EEE, d MMM"));
            }
            // The end date appears only for events with a positive priority and an end date that
            // differs from the start, shown after a dash separator.
            if(event.getPriority() > 0 && event.getEndDate() !=null && !event.getEndDate().equals(event.getStartDate())) {
                ((TextView) rowView.findViewById(FlightResources.Id.tv_event_end_date)).setText("  -  " + DateUtils.formatDateOrNull(event.getEndDate(), "EEE, d MMM"));
            }
            if(event.getPriority() > 0) {
                // Limits map values from 0 up to but not including 1 to "days", exactly 1 to "day"
                // and anything above 1 to "days"; for example, priority 1 shows "1 day" and
                // priority 3 shows "3 days".
                double[] valueLimits = {0.0,1.0,ChoiceFormat.nextDouble(1.0)};
                String[] displayUnits = {"days","day","days"};
                ChoiceFormat cf = new ChoiceFormat(valueLimits, displayUnits);
                ((TextView) rowView.findViewById(FlightResources.Id.tv_event_duration)).setText(event.getPriority() + " " +cf.format(event.getPriority()));
            }
            ImageView eventImage = ((ImageView) rowView.findViewById(FlightResources.Id.iv_event));
            // The description is used as the image URL; a blank one skips loading and leaves the
            // image view as inflated.
            if(StringUtils.isNotBlank(event.getDescription())) {
                Picasso.with(getActivity()).load(event.getDescription()).transform(new CircleTransformation()).into(eventImage);
            }
            // The listener is read when the row is clicked, not when it is built, so a null
            // listener at click time does nothing.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onEventClick(event);
                    }
                }
            });
            // Rows are appended to whatever the container already holds.
            this.eventsContainer.addView(rowView);
        }
        // Called only after every row has been added, with the same data that was rendered.
        if(this.listener != null) {
            this.listener.onEventsLoaded(calendarData);
        }
    }
}
