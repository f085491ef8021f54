/*
 * Prepares an intracity cab search and shows the cab search fragment, and can first resolve a
 * station code to an address. The intent action picks the path. A station action runs the address
 * loader, whose result fills the pickup or destination fields of the shared search request before
 * the fragment is shown. Any other action shows the fragment at once. Choosing a cab opens
 * BookCabActivity with the request and result, while an ongoing booking opens ride tracking and
 * closes this screen.
 */
package com.jalrono.train.ixitrain.cabs;

import android.content.Intent;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.cabslib.common.location.LatLngAddress;
import com.jalrono.cabslib.search.fragments.CabSearchFragment;
import com.jalrono.cabslib.search.task.LatLngAddressLoader;
import com.jalrono.cabslib.search.models.CabResult;
import com.jalrono.cabslib.search.models.CabSearchRequest;
import com.jalrono.cabslib.search.models.ProductType;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;

import java.io.Serializable;

public class CabResultsActivity extends BaseAppCompatActivity implements CabSearchFragment.Callbacks {

    public static final String TAG = CabResultsActivity.class.getSimpleName();

    private CabSearchRequest cabSearchRequest;

    private View providerActionView;

    private int providerId;

    public static enum StationType {
        A, R
    }
    /**
     * Serializable so a station can travel as an intent extra and inside the loader's argument
     * bundle.
     */
    public static class Station implements Serializable {

        private String stationCode;

        private StationType stationType;

        public Station(String stationCode, StationType stationType) {
            this.stationCode = stationCode;
            this.stationType = stationType;
        }

        public String getStationCode() {
            return stationCode;
        }

        public StationType getStationType() {
            return stationType;
        }
    }

    /**
     * Compared with the intent action by enum name, ignoring case.
     */
    public static enum Action {
        SEARCH_DEPART_STATION,
        SEARCH_ARRIVAL_STATION,
        SEARCH_ADDRESS
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cab_results);
        try {
            // A missing or non-numeric provider extra makes parseInt throw, and providerId then
            // falls back to 208.
            providerId = Integer.parseInt(getIntent().getStringExtra("KEY_PROVIDER_ID"));
        } catch (Exception e) {
            providerId = 208;
        }
        // Created before handleIntentAction so the loader result and the search fragment share
        // this one request.
        cabSearchRequest = new CabSearchRequest();
        cabSearchRequest.setProductType(ProductType.INTRACITY);

        handleIntentAction();
    }

    /**
     * Loader 1 is restarted on each call, which replaces any earlier lookup. The bundle carries
     * the station and the side of the trip it fills, and forceLoad starts the lookup immediately.
     */
    private void searchStation(Station station, boolean isSource) {
        Bundle storageAddressBoudle = new Bundle();
        storageAddressBoudle.putSerializable("KEY_STATION", station);
        storageAddressBoudle.putBoolean("KEY_IS_SOURCE", isSource);
        getSupportLoaderManager().restartLoader(1, storageAddressBoudle,
                addressLoaderCallbacks).forceLoad();
    }

    private void handleIntentAction() {
        // A departure-station action passes isSource false, so its address fills the destination
        // fields. An arrival-station action passes true and fills the pickup fields. An address
        // action, any other action, or no action shows the search fragment directly.
        if (Action.SEARCH_DEPART_STATION.toString().equalsIgnoreCase(getIntent().getAction())) {
            searchStation((Station) getIntent().getSerializableExtra("KEY_STATION"), false);
        } else if (Action.SEARCH_ARRIVAL_STATION.toString().
                equalsIgnoreCase(getIntent().getAction())) {
            searchStation((Station) getIntent().getSerializableExtra("KEY_STATION"), true);
        } else if (Action.SEARCH_ADDRESS.toString().equalsIgnoreCase(getIntent().getAction())) {
            showSearchFragment();
        } else {
            showSearchFragment();
        }
    }

    private void showSearchFragment() {
        // Adds a fragment only when none is tagged, so repeated calls and recreation keep a single
        // instance.
        CabSearchFragment searchFragment = (CabSearchFragment)
                getSupportFragmentManager().findFragmentByTag(CabSearchFragment.TAG);
        if (searchFragment == null) {
            searchFragment = CabSearchFragment.newInstance(cabSearchRequest);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content,
                    searchFragment, CabSearchFragment.TAG).commitAllowingStateLoss();
        }
    }

    private LoaderManager.LoaderCallbacks<LatLngAddress> addressLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<LatLngAddress>() {

                // Set when a loader is created and read when its result arrives. Because
                // restartLoader creates a new loader each time, the value matches the latest
                // lookup.
                private boolean isSource;

                @Override
                public Loader<LatLngAddress> onCreateLoader(int arg0,
                                                            Bundle args) {
                    // The args must hold a station with a non-null type, since both are
                    // dereferenced. The type is passed to the loader as its enum name.
                    isSource = args.getBoolean("KEY_IS_SOURCE");
                    Station station = (Station) args.getSerializable("KEY_STATION");
                    return new LatLngAddressLoader(CabResultsActivity.this,
                            station.getStationCode(), station.getStationType().toString());
                }

                @Override
                public void onLoadFinished(Loader<LatLngAddress> loader,
                                           LatLngAddress address) {
                    handleAddressResult(loader, address);
                }

                public void handleAddressResult(Loader<LatLngAddress> loader, LatLngAddress address) {
                    // A null result or an empty address leaves the request unchanged. The search
                    // fragment is shown in every case, so a failed lookup still reaches the search
                    // screen with those fields unfilled.
                    if (address != null) {
                        if (StringUtils.isNotEmpty(address.getAddress())) {
                            if (isSource) {
                                cabSearchRequest.setLatitude(address.getLatitude());
                                cabSearchRequest.setLongitude(address.getLongitude());
                                cabSearchRequest.setAddress(address.getAddress());
                            } else {
                                cabSearchRequest.setDestinationAddress(address.getAddress());
                                cabSearchRequest.setDestinationLatitude(address.getLatitude());
                                cabSearchRequest.setDestinationLongitude(address.getLongitude());
                            }
                        }
                    }
                    showSearchFragment();
                }

                @Override
                public void onLoaderReset(Loader<LatLngAddress> arg0) {
                }
            };

    private void openBookCab(CabSearchRequest cabSearchRequest, CabResult cabResult) {
        // Targets BookCabActivity by class name. The two extra keys match the ones it reads in
        // onCreate.
        Intent intent = new Intent().setClassName(this, "com.jalrono.train.ixitrain.cabs.BookCabActivity");
        intent.putExtra("KEY_CAB_SEARCH_REQUEST", cabSearchRequest);
        intent.putExtra("KEY_CAB_RESULT", cabResult);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 gets its title from the login state, but the inflated action view set below is
        // displayed in place of the title.
        MenuItem accountMenuItem = menu.add(0, 1, 1,
                IxiAuth.getInstance().isUserLoggedIn() ? getString(R.string.my_page) : getString(R.string.login));
        accountMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        providerActionView = LayoutInflater.from(getApplicationContext()).
                inflate(R.layout.layout_provider_action_view, null);
        accountMenuItem.setActionView(providerActionView);
        return true;
    }

    @Override
    public void onCabSelected(CabSearchRequest cabSearchRequest, CabResult cabResult) {
        openBookCab(cabSearchRequest, cabResult);
    }

    @Override
    public void onOngoingBooking(Booking booking) {
        Intent rideTrackingIntent = new Intent(this, RideTrackingActivity.class);
        rideTrackingIntent.putExtra("KEY_BOOKING", booking);
        startActivity(rideTrackingIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For 101, RESULT_OK reruns the intent handling and any other result closes the screen.
        // For 100, login success or failure goes to the search fragment if one is attached.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                handleIntentAction();
            } else {
                finish();
            }
        }
        if (requestCode == 100) {
            CabSearchFragment searchFragment = (CabSearchFragment)
                    getSupportFragmentManager().findFragmentByTag(CabSearchFragment.TAG);
            if (resultCode == RESULT_OK) {
                if (searchFragment != null) {
                    searchFragment.onLoginSuccess();
                }
            } else {
                if (searchFragment != null) {
                    searchFragment.onLoginFailed();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        CabSearchFragment searchFragment = (CabSearchFragment)
                getSupportFragmentManager().findFragmentByTag(CabSearchFragment.TAG);
        // The search fragment gets the first chance to consume Back. The activity handles it only
        // when the fragment is absent or declines.
        if (searchFragment == null || !searchFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }
}
