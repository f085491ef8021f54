package com.jalrono.lib.common.flightshotels.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.jalrono.lib.components.fragment.BaseFragment;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.searchform.CalendarEventFetcher;
import com.jalrono.lib.hotels.searchform.entity.CalendarEventsResponse;
import com.jalrono.lib.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import calendarevents.CalendarEventsData;

/**
 * The coming holidays under a calendar, one a row; a tap on one picks its first day. The host
 * activity, as {@link Listener} or {@link Callbacks}, hears of the pick and of the holidays once loaded.
 */
public class CalendarEventsFragment extends BaseFragment
{
    public interface Listener
    {
        void onDateSelected( CalendarEvent event );

        void onEventsLoaded( CalendarEventsData eventsData );
    }

    /** The same for a host that takes the holiday picked, and the holidays, in their other form. */
    public interface Callbacks
    {
        void onCalendarEventSelected( CalendarEvent calendarEvent );

        void onCalendarEventsLoaded( com.jalrono.lib.common.flightshotels.calendar.CalendarEventsResponse calendarEventsResponse );
    }

    public static final String TAG = CalendarEventsFragment.class.getCanonicalName();

    private LinearLayout llCalendarEvents;

    @Override
    public View onCreateView( @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View view = inflater.inflate( R.layout.hot_fragment_calendar_events, container, false );
        llCalendarEvents = view.findViewById( R.id.ll_calendar_events );
        return view;
    }

    @Override
    public void onViewCreated( @NonNull View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );
        LoaderManager.getInstance( this ).restartLoader( 1, null, new LoaderManager.LoaderCallbacks<CalendarEventsResponse>()
        {
            @NonNull
            @Override
            public Loader<CalendarEventsResponse> onCreateLoader( int id, Bundle args )
            {
                CalendarEventFetcher fetcher = new CalendarEventFetcher( requireContext() );
                fetcher.forceLoad();
                return fetcher;
            }

            @Override
            public void onLoadFinished( @NonNull Loader<CalendarEventsResponse> loader, CalendarEventsResponse response )
            {
                showEvents( response );
            }

            @Override
            public void onLoaderReset( @NonNull Loader<CalendarEventsResponse> loader )
            {
            }
        } );
    }

    private void showEvents( CalendarEventsResponse response )
    {
        List<CalendarEvent> events = new ArrayList<>();
        if ( response != null && response.getCalendarEvents() != null )
        {
            for ( com.jalrono.lib.hotels.searchform.entity.CalendarEvent holiday : response.getCalendarEvents() )
            {
                if ( holiday.getStartDate() != null )
                {
                    events.add( new CalendarEvent( holiday.getStartDate(),
                            holiday.getEndDate() != null ? holiday.getEndDate() : holiday.getStartDate(), holiday.getName() ) );
                }
            }
        }
        llCalendarEvents.removeAllViews();
        for ( CalendarEvent event : events )
        {
            View row = LayoutInflater.from( getActivity() ).inflate( R.layout.hot_row_calendar_events, llCalendarEvents, false );
            ( (TextView) row.findViewById( R.id.tv_event_name ) ).setText( event.getName() );
            ( (TextView) row.findViewById( R.id.tv_event_start_date ) ).setText( DateUtils.formatDate( event.getDate(), "EEE, d MMM" ) );
            row.setOnClickListener( v -> {
                if ( getActivity() instanceof Listener )
                {
                    ( (Listener) getActivity() ).onDateSelected( event );
                }
                else if ( getActivity() instanceof Callbacks )
                {
                    ( (Callbacks) getActivity() ).onCalendarEventSelected( event );
                }
            } );
            llCalendarEvents.addView( row );
        }
        if ( getActivity() instanceof Listener )
        {
            ( (Listener) getActivity() ).onEventsLoaded( new CalendarEventsData( events ) );
        }
        else if ( getActivity() instanceof Callbacks )
        {
            ( (Callbacks) getActivity() ).onCalendarEventsLoaded(
                    new com.jalrono.lib.common.flightshotels.calendar.CalendarEventsResponse( events ) );
        }
    }
}
