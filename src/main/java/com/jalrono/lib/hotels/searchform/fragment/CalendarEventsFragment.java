/*
 * Loads calendar events in the background and shows each one as a tappable row in a vertical
 * container. Once the view exists, a loader running CalendarEventFetcher is restarted; a non-null
 * result is turned into rows showing name, dates, duration and icon, and then handed whole to the
 * host. The host listener is found in onCreate, from the parent fragment first and then the
 * activity, and both callbacks are skipped when neither implements it. onCreateView must have set
 * llCalendarEvents before a result arrives, because setBottomView adds rows to it.
 */
package com.jalrono.lib.hotels.searchform.fragment;

import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.lib.components.fragments.BaseFragment;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.searchform.CalendarEventFetcher;
import com.jalrono.lib.hotels.searchform.entity.CalendarEvent;
import com.jalrono.lib.hotels.searchform.entity.CalendarEventsResponse;
import com.jalrono.lib.utils.CircleTransform;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.text.ChoiceFormat;
import java.util.List;

public class CalendarEventsFragment extends BaseFragment {

    /**
     * onEventSelected fires for each row tap; onEventsReceived fires once per non-null response,
     * after every row has been added.
     */
    public interface Callbacks {
        void onEventSelected(CalendarEvent calendarEvent);

        void onEventsReceived(CalendarEventsResponse response);
    }

    public static final String TAG = CalendarEventsFragment.class.getSimpleName();

    public static final String TAG2 = CalendarEventsFragment.class.getCanonicalName();

    /**
     * Identifies this fragment's single loader inside its LoaderManager.
     */
    private static final int ID_LOADER_CALENDAR_EVENTS = 1;

    private LinearLayout llCalendarEvents;
    private Callbacks callbacks;

    public static CalendarEventsFragment newInstance() {
        return new CalendarEventsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolved only while unset; when both the parent fragment and the activity implement
        // Callbacks, the parent fragment wins.
        if (callbacks == null) {
            if (getParentFragment() instanceof Callbacks) {
                callbacks = (Callbacks) getParentFragment();
            } else if (getActivity() instanceof Callbacks) {
                callbacks = (Callbacks) getActivity();

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the container's layout params are not applied to the
        // layout root here.
        View view = inflater.inflate(R.layout.hot_fragment_calendar_events, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        llCalendarEvents = (LinearLayout) view.findViewById(R.id.ll_calendar_events);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every onViewCreated, so a recreated view triggers a fresh fetch.
        fetchHolidays();
    }

    private void fetchHolidays() {
        // restartLoader drops any loader already held under this id and builds a new one through
        // onCreateLoader; forceLoad starts the load at once instead of leaving it to the loader's
        // own start logic.
        getLoaderManager().restartLoader(ID_LOADER_CALENDAR_EVENTS, null, callbacksCalendarEvents).forceLoad();
    }

    private LoaderManager.LoaderCallbacks<CalendarEventsResponse> callbacksCalendarEvents = new LoaderManager.LoaderCallbacks<CalendarEventsResponse>() {

        @Override
        public Loader<CalendarEventsResponse> onCreateLoader(int i, Bundle bundle) {
            return new CalendarEventFetcher(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<CalendarEventsResponse> calendarEventsResponseLoader, CalendarEventsResponse response) {
            // A null response shows no rows and never reaches onEventsReceived.
            if (response != null) {
                setBottomView(response);
            }
        }

        @Override
        public void onLoaderReset(Loader<CalendarEventsResponse> calendarEventsResponseLoader) {

        }

    };

    /**
     * Expects getCalendarEvents to return a list; an empty list adds no rows but still reports the
     * response to the host.
     */
    private void setBottomView(CalendarEventsResponse calendarEventsResponse) {
        List<CalendarEvent> calendarEvents = calendarEventsResponse.getCalendarEvents();
        for (int i = 0; i < calendarEvents.size(); i++) {
            // Declared final so the click listener below can capture it.
            final CalendarEvent calendarEvent = calendarEvents.get(i);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.hot_row_calendar_events, null, false);
            ((TextView) view.findViewById(R.id.tv_event_name)).setText(calendarEvent.getName());
            // Without a start date the text view keeps whatever the layout gives it.
            if (calendarEvent.getStartDate() != null)
                ((TextView) view.findViewById(R.id.tv_event_start_date)).setText(DateUtils.formatDate(calendarEvent.getStartDate(), "EEE, d MMM"));
            // The end date appears only for a positive duration with an end date that differs from
            // the start; the "  -  " prefix makes it read as a range after the start date.
            if (calendarEvent.getDuration() > 0 && calendarEvent.getEndDate() != null && !calendarEvent.getEndDate().equals(calendarEvent.getStartDate())) {
                ((TextView) view.findViewById(R.id.tv_event_end_date)).setText("  -  " + DateUtils.formatDate(calendarEvent.getEndDate(), "EEE, d MMM"));
            }
            // The ChoiceFormat limits {0, 1, nextDouble(1)} map values in [0,1) to "days", exactly
            // 1 to "day" and anything above 1 to "days", so 1 gives "1 day" and 3 gives "3 days".
            if (calendarEvent.getDuration() > 0) {
                ((TextView) view.findViewById(R.id.tv_event_duration)).setText(calendarEvent
                                .getDuration() + " " + new ChoiceFormat(new double[]{0, 1, ChoiceFormat.nextDouble(1)}, new String[]{"days", "day", "days"}).format((calendarEvent.getDuration()))
                );
            }

            ImageView ivEvent = (ImageView) view.findViewById(R.id.iv_event);
            // Picasso loads the icon off the main thread and crops it to a circle; when there is
            // no icon the image view is left as the layout set it.
            if (StringUtils.isNotNullOrEmpty(calendarEvent.getIcon())) {
                Picasso.with(getActivity()).load(calendarEvent.getIcon()).transform(new CircleTransform()).into(ivEvent);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checked at tap time, so a host that never implemented Callbacks just ignores
                    // taps.
                    if (callbacks != null) {
                        callbacks.onEventSelected(calendarEvent);
                    }
                }
            });

            llCalendarEvents.addView(view);
        }
        // Called only after the loop, so the host sees the response once all rows are in place.
        if (callbacks != null) {
            callbacks.onEventsReceived(calendarEventsResponse);
        }
    }
}
