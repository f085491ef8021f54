/*
 * Shows the user's bookings in four tabs (train trips, flights, buses and cabs) inside a
 * ViewPager, with a button for adding a train PNR. Each tab carries an integer tag from 0 to 3,
 * and TabPagerAdapter maps that tag to the page's fragment; Mode from the "KEY_MODE" extra picks
 * the starting page. Taps inside the fragments come back through the callback interfaces and open
 * detail activities for train, bus and cab bookings, while the flight and hotel callbacks do
 * nothing. Adding a PNR shows AddPnrFragment over the content, and back presses go to that
 * fragment first while it is attached.
 */
package com.jalrono.train.ixitrain;

import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import com.jalrono.cabslib.booking.fragment.CabBookingFragment;
import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.lib.bus.booking.entity.BusItinerary;
import com.jalrono.lib.bus.booking.fragment.BusListFragment;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.mypnrlib.fragment.TripListFragment;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.model.hotel.HotelItinerary;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.sdk.flight.ui.booking.fragment.BookingListFragment;
import com.jalrono.train.ixitrain.addpnr.AddPnrFragment;
import com.jalrono.train.ixitrain.bus.BusBookingDetailActivity;
import com.jalrono.train.ixitrain.cabs.RideTrackingActivity;
import com.jalrono.train.ixitrain.util.ScreenTracker;
import com.jalrono.train.mypnr.TrainPnrDetailActivity;

public class MyBookingsActivity extends BaseAppCompatActivity implements BusListFragment.Callbacks, TripListFragment.Callbacks {

    private static final String TAG = MyBookingsActivity.class.getName();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Mode mode;
    private FloatingActionButton addTrainsFab;

    /**
     * Each position is a tab index, so BUS opens page 2.
     */
    public enum Mode {
        TRAINS(0), FLIGHT(1), BUS(2), CAB(3);

        private final int position;

        Mode(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bookings);
        getSupportActionBar().setTitle("My Bookings");

        ScreenTracker.trackScreen(MyBookingsActivity.class.getSimpleName());

        setupTabs();
        // Null when the caller passes no mode, and the pager then stays on its first page.
        mode = (Mode) getIntent().getSerializableExtra("KEY_MODE");
        viewPager = (ViewPager) findViewById(R.id.pager);
        addTrainsFab = (FloatingActionButton) findViewById(R.id.fab_add_trains);
        // Swiping moves the selected tab here; the tab listener in setupTabs does the reverse.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // The page count is the tab count, which is four once setupTabs has run.
        TabPagerAdapter adapter = new TabPagerAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        if (mode != null) {
            viewPager.setCurrentItem(mode.getPosition());
        }
        addTrainsFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddPnrDialog();
            }
        });
    }

    private void showAddPnrDialog() {
        AddPnrFragment addPnrFragment = AddPnrFragment.newInstance();
        addPnrFragment.setCallbacks(new AddPnrFragment.Callbacks() {
            @Override
            public void onPnrAdded(TrainItinerary itinerary, boolean isConfirmedPnr) {
                openTrainPnrDetail(itinerary, isConfirmedPnr);
            }
        });
        // Added over the whole content area with a back-stack entry under its TAG, so
        // onBackPressed can find it by that tag. commitAllowingStateLoss lets the transaction run
        // even after the state has been saved.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                addPnrFragment, AddPnrFragment.TAG)
                .addToBackStack(AddPnrFragment.TAG).commitAllowingStateLoss();
    }

    private void openTrainPnrDetail(TrainItinerary itinerary, boolean isConfirmedPnr) {
        Intent intent = new Intent(MyBookingsActivity.this, TrainPnrDetailActivity.class);
        // The extra keys must match what TrainPnrDetailActivity reads. The boolean is passed as
        // "SkipCheck".
        intent.putExtra("com.jalrono.mypnr.TRIP", (itinerary));
        intent.putExtra("com.jalrono.mypnr.SkipCheck", isConfirmedPnr);
        startActivity(intent);
    }

    private void setupTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // These integer tags drive both the FAB visibility and TabPagerAdapter.getItem.
        tabLayout.addTab(tabLayout.newTab().setText("TRAIN").setTag(0));
        tabLayout.addTab(tabLayout.newTab().setText("Flight").setTag(1));
        tabLayout.addTab(tabLayout.newTab().setText("Bus").setTag(2));
        tabLayout.addTab(tabLayout.newTab().setText("Cab").setTag(3));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // The add-PNR button shows only on the train tab, tag 0, and hides on the other
                // three.
                if ((Integer) tab.getTag() == 0) {
                    addTrainsFab.show();
                } else {
                    addTrainsFab.hide();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


    }

    @Override
    public void onBusItineraryClick(BusItinerary busItinerary) {
        Intent intent = new Intent(getApplicationContext(), BusBookingDetailActivity.class);
        intent.putExtra("KEY_BUS_ITINERARY", busItinerary);
        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.slide_out_bottom);
        startActivity(intent);
    }

    @Override
    public void onDisplayFlightDetails(FlightItinerary flightItinerary) {

    }

    @Override
    public void onDisplayTrainDetails(TrainItinerary trainItinerary) {
        // A canceled or confirmed itinerary opens with the skip flag true; any other itinerary
        // opens with it false.
        openTrainPnrDetail(trainItinerary, trainItinerary.isCanceled() || trainItinerary.isConfirmed());
    }

    @Override
    public void onDisplayHotelDetails(HotelItinerary hotelItinerary) {

    }

    @Override
    public void onFlightPnrDetailsRequired(FlightItinerary flightItinerary) {

    }

    final class TabPagerAdapter extends FragmentPagerAdapter {

        private int count;

        public TabPagerAdapter(FragmentManager fm, int count) {
            super(fm);
            this.count = count;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Picks the fragment by the tab's tag, not by position. A tag outside 0 to 3 would
            // leave the result null.
            switch ((int) tabLayout.getTabAt(position).getTag()) {
                case 0:
                    fragment = TripListFragment.newInstance();
                    break;
                case 1:
                    fragment = BookingListFragment.newInstance();
                    break;
                case 2:
                    fragment = BusListFragment.newInstance();
                    break;
                case 3:
                    CabBookingFragment cabBookingFragment = CabBookingFragment.newInstance();
                    // Tapping a cab booking opens RideTrackingActivity with that booking as
                    // "KEY_BOOKING".
                    cabBookingFragment.setListener(new CabBookingFragment.Listener() {
                        @Override
                        public void onBookingClick(Booking booking) {
                            Intent intent = new Intent(MyBookingsActivity.this, RideTrackingActivity.class);
                            intent.putExtra("KEY_BOOKING", booking);
                            startActivity(intent);
                        }
                    });
                    fragment = cabBookingFragment;
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;

            // Only positions 1 and 2 get a title here; every other position returns null.
            switch (position) {
                case 1:
                    title = "Flight";
                    break;
                case 2:
                    title = "Bus";
                    break;
            }

            return title;
        }
    }

    @Override
    public void onBackPressed() {
        // While the add-PNR fragment is attached, it handles back itself and the activity is not
        // finished.
        AddPnrFragment addPnrFragment = (AddPnrFragment) getSupportFragmentManager().findFragmentByTag(AddPnrFragment.TAG);
        if (addPnrFragment != null){
            addPnrFragment.onBackPressed();
        }else {
            super.onBackPressed();
        }
    }
}
