/*
 * A fragment that loads the user's bus itineraries in the background each time it starts and shows
 * the earliest non-cancelled trip departing today or later as a card. If no trip qualifies, it
 * shows a past-bookings row instead. If the device is offline, or the load returns null or an
 * empty list, the fragment removes itself from the activity. Views are bound in onCreateView
 * before onStart launches the loader, which hides every section in onPreExecute and fills one on
 * completion. Clicks go to an optional listener: the card sends its tagged itinerary, and the
 * other targets send the whole loaded list.
 */
package com.jalrono.lib.bus.booking.fragment;

import com.jalrono.lib.utils.CalendarUtils;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.lib.bus.AppResources;
import com.jalrono.lib.bus.booking.entity.BusBookingStatusEnum;
import com.jalrono.lib.bus.booking.entity.BusItinerary;
import com.jalrono.lib.bus.booking.task.BusItineraryLoader;
import com.jalrono.lib.bus.common.BusUrls;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UpcomingBookingFragment extends Fragment {

    public static final String TAG = UpcomingBookingFragment.class.getSimpleName();

    public static final String CANONICAL_NAME = UpcomingBookingFragment.class.getCanonicalName();

    private LinearLayout headerLayout;
    private LinearLayout upcomingBookingLayout;
    private LinearLayout pastBookingsLayout;
    private TextView viewMyBookingsText;
    private TextView viewPastBookingsText;

    /**
     * Holds the list from the most recent completed load, sorted ascending by departure time. It
     * is null until a load finishes, so a click before then dispatches null.
     */
    private List<BusItinerary> itineraries;
    /**
     * Optional; every callback site checks it for null first, so with no listener set, clicks do
     * nothing.
     */
    private OnItineraryActionListener listener;
    private ImageView cityImage;
    private TextView fromToText;
    private TextView travelDateText;
    private TextView operatorNameText;

    /**
     * Preference key under which onStop stores the stop time; onStart reads it back, defaulting to
     * 0 when nothing was stored.
     */
    private final String lastUpdatedKey = "KEY_BUS_TIME_LAST_UPDATED";
    /**
     * 18000 milliseconds is 18 seconds.
     */
    private final int refreshIntervalMillis = 18000;
    /**
     * At most one loader is kept: onStart cancels a running or pending one before creating a new
     * one, and onDestroy cancels it too.
     */
    private BusItineraryLoader itineraryLoader;
    /**
     * Set true once the view is inflated and false when a load begins.
     */
    private boolean dataLoaded = false;

    public UpcomingBookingFragment() {
        // Required empty public constructor
    }

    public static UpcomingBookingFragment newInstance() {
        return new UpcomingBookingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(AppResources.LayoutRes.fragment_bus_upcoming_booking, container, false);
        bindViews(view);
        dataLoaded = true;
        return view;
    }

    /**
     * The casts assume each id in the layout refers to the matching widget type; a mismatch throws
     * ClassCastException here.
     */
    private void bindViews(View view) {
        headerLayout = (LinearLayout) view.findViewById(AppResources.IdRes.ll_header);
        upcomingBookingLayout = (LinearLayout) view.findViewById(AppResources.IdRes.ll_upcoming_booking);
        pastBookingsLayout = (LinearLayout) view.findViewById(AppResources.IdRes.ll_past_bookings);
        viewMyBookingsText = (TextView) view.findViewById(AppResources.IdRes.tv_view_my_bookings);
        viewPastBookingsText = (TextView) view.findViewById(AppResources.IdRes.tv_view_my_Past_bookings);
        cityImage = (ImageView) view.findViewById(AppResources.IdRes.iv_city);
        fromToText = (TextView) view.findViewById(AppResources.IdRes.tv_from_to);
        travelDateText = (TextView) view.findViewById(AppResources.IdRes.tv_travel_date);
        operatorNameText = (TextView) view.findViewById(AppResources.IdRes.tv_bus_operator_name);

        viewPastBookingsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the field when clicked, so it passes whatever list the latest load stored.
                dispatchItineraries(itineraries);
            }
        });

        viewMyBookingsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchItineraries(itineraries);
            }
        });

        pastBookingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchItineraries(itineraries);
            }
        });

        upcomingBookingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set only by showUpcomingBooking when an upcoming trip is found;
                // before that it is null and the click is ignored.
                BusItinerary itinerary = (BusItinerary) v.getTag();
                if (itinerary != null && listener != null) {
                    listener.onItineraryClicked(itinerary);
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the background work, and a cancelled AsyncTask skips
        // onPostExecute, so no result reaches the views of a destroyed fragment.
        if (itineraryLoader != null && (itineraryLoader.getStatus() == AsyncTask.Status.RUNNING ||
                itineraryLoader.getStatus() == AsyncTask.Status.PENDING)) {
            itineraryLoader.cancel(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The commit here runs during onStart, before state is saved, so a plain commit is used.
        if (!NetworkUtils.isConnected(getActivity())) {
            // No connection: remove this fragment
            getActivity().getSupportFragmentManager().beginTransaction()
                    .remove(this).commit();
        } else {
            long currentTimeMillis = System.currentTimeMillis();
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            long lastUpdatedTimeMillis = sharedPreferences.getLong(lastUpdatedKey, 0);
            // A fresh load runs on every onStart, so returning to the screen refetches the
            // itineraries.
            if (itineraryLoader != null && (itineraryLoader.getStatus() == AsyncTask.Status.RUNNING ||
                    itineraryLoader.getStatus() == AsyncTask.Status.PENDING)) {
                itineraryLoader.cancel(true);
            }
            itineraryLoader = new BusItineraryLoader() {
                @Override
                protected void onPostExecute(Object result) {
                    // Unchecked cast: the loader's result must be a list of itineraries or null.
                    final List<BusItinerary> itineraries = (List<BusItinerary>) result;
                    handleItineraries(itineraries);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // All three sections stay hidden until the result decides which one to reveal.
                    headerLayout.setVisibility(View.GONE);
                    pastBookingsLayout.setVisibility(View.GONE);
                    upcomingBookingLayout.setVisibility(View.GONE);
                    dataLoaded = false;
                }

                // A null result and an empty result both remove the fragment.
                // commitAllowingStateLoss is used because the callback can arrive after the
                // activity has saved its state, when a plain commit would throw.
                protected void handleItineraries(List<BusItinerary> fetchedItineraries) {
                    super.onPostExecute(itineraries);

                    itineraries = fetchedItineraries;
                    if (itineraries != null) {
                        if (itineraries.size() == 0) {
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .remove(UpcomingBookingFragment.this).commitAllowingStateLoss();
                        } else {
                            // Sorting ascending lets showUpcomingBooking take the first qualifying
                            // trip as the earliest one.
                            sortByTravelDate(itineraries);
                            showUpcomingBooking(itineraries);
                        }
                    } else {
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .remove(UpcomingBookingFragment.this).commitAllowingStateLoss();
                    }
                }


            };
            itineraryLoader.execute();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Records when the fragment stopped, under the same key that onStart reads.
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong(lastUpdatedKey, System.currentTimeMillis()).apply();
    }

    private void dispatchItineraries(List<BusItinerary> itineraries) {
        if(listener != null) {
            listener.onItinerariesLoaded(itineraries);
        }
    }

    /**
     * Scans the sorted list and binds the first itinerary that is not cancelled and for which
     * DateUtils.isToday holds or the departure is after now. Example: a sorted list of [cancelled
     * tomorrow, yesterday, today already departed, next week] binds the third, because the isToday
     * test accepts it even though its time has passed.
     */
    private void showUpcomingBooking(List<BusItinerary> itineraries) {
        boolean hasUpcomingTrip = false;
        for (BusItinerary itinerary : itineraries) {
            if (!itinerary.getBusBookingStatus().equals(BusBookingStatusEnum.CANCELLED)) {
                if (DateUtils.isToday(itinerary.getDepartureTime())
                        || itinerary.getDepartureTime().after(CalendarUtils.getCurrentCalendar().getTime())) {
                    hasUpcomingTrip = true;

                    bindItinerary(itinerary);
                    upcomingBookingLayout.setTag(itinerary);
                    break;
                }
            }
        }
        if (hasUpcomingTrip) {
            // Visibility is changed only when one of the two sections is not already visible.
            if (!(headerLayout.getVisibility() == View.VISIBLE && upcomingBookingLayout.getVisibility() == View.VISIBLE)) {
                headerLayout.setVisibility(View.VISIBLE);
                upcomingBookingLayout.setVisibility(View.VISIBLE);
            }
        } else if (pastBookingsLayout.getVisibility() != View.VISIBLE) {
            pastBookingsLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindItinerary(BusItinerary itinerary) {
        // Picasso fetches the destination city thumbnail asynchronously and sets it into the image
        // view when it arrives.
        Picasso.with(getActivity())
                .load(BusUrls.thumbnailUrl(itinerary.getDestinationCityMongoId()))
                .into(cityImage);

        // The string resource is a format that receives the origin city first and the destination
        // city second.
        fromToText.setText(String.format(getString(AppResources.StringRes.from_to_cities),
                itinerary.getOriginCity(), itinerary.getDestinationCity()));

        // With this pattern a departure renders like "Mon, 05 March", using the default locale's
        // names.
        travelDateText.setText(DateUtils.formatDate(itinerary.getDepartureTime(), "EEE, dd MMMM"));

        operatorNameText.setText(itinerary.getBusOperator());
    }

    /**
     * Sorts in place, so the list returned by the loader, which is also stored in the field, is
     * reordered.
     */
    private void sortByTravelDate(List<BusItinerary> itineraries) {
        Collections.sort(itineraries, new Comparator<BusItinerary>() {
            @Override
            public int compare(BusItinerary lhs, BusItinerary rhs) {
                return compareByTravelDate(lhs, rhs);
            }

            public int compareByTravelDate(BusItinerary lhs, BusItinerary rhs) {
                // Date comparison places earlier departures first, so the list ends up ascending.
                return lhs.getDepartureTime().compareTo(rhs.getDepartureTime());
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Replaces any earlier listener; passing null turns off all callbacks.
     */
    public void setListener(OnItineraryActionListener listener) {
        this.listener = listener;
    }

    /**
     * The host implements this interface to receive either a single clicked itinerary or the full
     * loaded list.
     */
    public interface OnItineraryActionListener {

        public void onItineraryClicked(BusItinerary itinerary);

        public void onItinerariesLoaded(List<BusItinerary> itineraries);
    }


}
