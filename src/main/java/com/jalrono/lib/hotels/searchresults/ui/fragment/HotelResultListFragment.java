/*
 * Shows hotel search results in a ListView whose header hosts a sponsored-hotels child fragment,
 * and forwards taps and save results to a host-supplied Callbacks. newInstance stores the search
 * request in the arguments, and onCreate reads it back. onCreateView wires the list and may show a
 * one-time onboarding dialog; updateView relies on the list it sets up. On its first call
 * updateView only adds the header, and on a later call it attaches the sponsored fragment; the
 * adapter is created once and refilled after that. Saving a hotel requires login and runs through
 * a restartable loader whose result notifies the host and redraws the list.
 */
package com.jalrono.lib.hotels.searchresults.ui.fragment;

import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.login.BaseLazyLoginFragment;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.Landmark;
import com.jalrono.lib.hotels.searchresults.framework.loader.SaveHotelLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief This class is responsible for displaying hotel results in list view.
 */
public class HotelResultListFragment extends Fragment implements
        HotelListAdapter.Callbacks {

    public static final String TAG = HotelResultListFragment.class.getSimpleName();

    /**
     * Argument key for the search request written by newInstance and read in onCreate.
     */
    public static final String KEY_HOTEL_SEARCH_REQUEST = "KEY_HOTEL_SEARCH_REQUEST";

    /* Save hotel onboarding */
    private static final String KEY_SAVE_HOTEL_ONBOARDING = "KEY_SAVE_HOTEL_ONBOARDING";

    /**
     * Bundle key that carries the hotel from saveHotel to the loader's onCreateLoader.
     */
    private static final String KEY_HOTEL = "KEY_HOTEL";

    /**
     * Fixed loader id, so restartLoader replaces any pending save and only the latest request
     * runs.
     */
    private static final int ID_LOADER = 1;

    private ListView lvHotels;

    private HotelListAdapter hotelListAdapter;

    private HotelSearchRequest hotelSearchRequest;

    /**
     * May be null, in which case taps and save results are not forwarded; it is also handed to the
     * sponsored fragment when updateView creates it.
     */
    private Callbacks hotelCallbacks;

    //--------------------------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------------------------

    public static HotelResultListFragment newInstance(HotelSearchRequest hotelSearchRequest) {
        HotelResultListFragment fragment = new HotelResultListFragment();

        Bundle args = new Bundle();
        // The request is stored as a Serializable in the arguments, so it survives the fragment
        // being recreated.
        args.putSerializable(KEY_HOTEL_SEARCH_REQUEST, hotelSearchRequest);
        fragment.setArguments(args);

        return fragment;
    }

    //--------------------------------------------------------------------------------------------
    // Superclass overriding
    //--------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments set through newInstance; a fragment built any other way has no bundle
        // to read.
        hotelSearchRequest = (HotelSearchRequest) getArguments().getSerializable(KEY_HOTEL_SEARCH_REQUEST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.hot_fragment_hotel_list, null, false);

        initViews(view);

        // Defaults to true, so the dialog appears on first use; startOnboarding then stores false.
        if (PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean(KEY_SAVE_HOTEL_ONBOARDING, true)) {
            startOnboarding();
        }

        return view;
    }

    private void startOnboarding() {
        /* Show dialog for onboarding */
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.hot_dialog_saved_hotel, null, false);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        view.findViewById(R.id.btn_okay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        // The flag is cleared as soon as the dialog is shown, so it appears only once even if the
        // user never taps okay.
        dialog.show();
        /* Put the key in shared preferences */
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                .putBoolean(KEY_SAVE_HOTEL_ONBOARDING, false).apply();
    }


    //--------------------------------------------------------------------------------------------
    // Public api
    //--------------------------------------------------------------------------------------------

    public void setCallbacks(Callbacks callbacks) {
        this.hotelCallbacks = callbacks;
    }

    //--------------------------------------------------------------------------------------------
    // Initialize views
    //--------------------------------------------------------------------------------------------

    private void initViews(View v) {
        lvHotels = (ListView) v.findViewById(R.id.lv_hotels);
        lvHotels.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The id, not the position, is used as the adapter index, which skips header rows.
                // A header row yields id -1 through the header-wrapping adapter and is ignored.
                if (hotelCallbacks != null && id >= 0) {
                    hotelCallbacks.onHotelClicked(hotelListAdapter.getItem((int) id));
                }
            }
        });
    }

    //--------------------------------------------------------------------------------------------
    // Update UI
    //--------------------------------------------------------------------------------------------

    public void updateView(List<Hotel> hotels,
                           Landmark referenceLandmark,
                           boolean shouldScrollToTop) {

        // A detached fragment has no activity to inflate the header or build the adapter with.
        if (getActivity() == null) {
            return;
        }

        // The first call only adds the header, before the adapter is created below, so the header
        // is in place before setAdapter. The sponsored fragment is added from the next call on,
        // once the header holding fl_sponsored_container exists.
        if (lvHotels.getHeaderViewsCount() == 0) {
            View sponsoredView = getActivity()
                    .getLayoutInflater()
                    .inflate(R.layout.hot_fragment_hotel_list_header_view, null);
            lvHotels.addHeaderView(sponsoredView);
        } else {
            // The tag lookup keeps repeated updates from adding a second sponsored fragment.
            Fragment fragment = getChildFragmentManager().findFragmentByTag(SponsoredHotelsFragment.TAG2);
            if (fragment == null) {
                fragment = SponsoredHotelsFragment.newInstance(
                        hotelSearchRequest,
                        referenceLandmark
                );
                ((SponsoredHotelsFragment) fragment).setCallbacks(hotelCallbacks);
                getChildFragmentManager()
                        .beginTransaction()
                        .add(R.id.fl_sponsored_container, fragment, SponsoredHotelsFragment.TAG2)
                        .commit();
            }
        }

        // The first call builds the adapter from a copy of the list, so the adapter's own clear
        // and add calls leave the caller's list untouched.
        if (hotelListAdapter == null && getActivity() != null) {
            hotelListAdapter = new HotelListAdapter(
                    getActivity(),
                    hotelSearchRequest,
                    referenceLandmark,
                    new ArrayList<Hotel>(hotels),
                    this
            );
            lvHotels.setAdapter(hotelListAdapter);
        } else if (hotelListAdapter != null) {
            // The old rows are cleared and the new landmark is set before the data, so the new
            // rows use the current reference landmark.
            hotelListAdapter.clear();
            hotelListAdapter.setLandmark(referenceLandmark);
            hotelListAdapter.setHotelData(hotels);
        }

        if (shouldScrollToTop) {
            // Position 0 is the header row, so this scrolls to the very top, including the
            // sponsored section.
            lvHotels.setSelection(0);
        }

    }

    //--------------------------------------------------------------------------------------------
    // Save hotel
    //--------------------------------------------------------------------------------------------

    @Override
    public void onHotelSaveOptionClicked(final Hotel hotel) {
        /* If the user is already logged in, then save the hotel */
        if (IxiAuth.getInstance().isLoggedIn()) {
            // A user who is already logged in saves without seeing the login prompt.
            saveHotel(hotel);
        } else {
            IxiAuth.getInstance().showLoginFragment(
                    getActivity(),
                    getString(R.string.hot_login_to_save),
                    new BaseLazyLoginFragment.Callbacks() {

                        @Override
                        public void onLoginSuccessFull() {
                            // After a successful login the same hotel is saved; login errors and
                            // cancellation leave it unsaved and do nothing.
                            saveHotel(hotel);
                        }

                        @Override
                        public void onLoginError() {

                        }

                        @Override
                        public void onLoginCancelled() {

                        }
                    }
            );
        }
    }

    private void saveHotel(final Hotel hotel) {
        LoaderManager.LoaderCallbacks<Boolean> callbacks = new LoaderManager.LoaderCallbacks<Boolean>() {

            @Override
            public Loader<Boolean> onCreateLoader(int i, Bundle bundle) {
                // The hotel is read from the args bundle passed to restartLoader, not from the
                // captured parameter.
                return new SaveHotelLoader(getActivity(), (Hotel) bundle.getSerializable(KEY_HOTEL));
            }

            @Override
            public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
                // The host is told about a status change only when the loader reports success.
                if (result && hotelCallbacks != null) {
                    hotelCallbacks.onSaveHotelStatusChanged(hotel);
                }
                // The list is redrawn whatever the result, so each row can show the hotel's
                // current saved state.
                hotelListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLoaderReset(Loader<Boolean> loader) {

            }
        };

        Bundle args = new Bundle();
        args.putSerializable(KEY_HOTEL, hotel);
        // The loader is run through the activity's loader manager, and forceLoad starts the load
        // on the restarted loader right away.
        getActivity().getSupportLoaderManager().restartLoader(ID_LOADER, args, callbacks).forceLoad();
    }

    //--------------------------------------------------------------------------------------------
    // Callbacks
    //--------------------------------------------------------------------------------------------

    public interface Callbacks {
        /**
         * Called with the adapter item at the tapped row's id.
         */
        void onHotelClicked(Hotel hotel);

        /**
         * Not called in this class; the callbacks object is passed on to SponsoredHotelsFragment.
         */
        void onSponsoredHotelClicked(Hotel hotel);

        /**
         * Called only after a save finishes with a true result.
         */
        void onSaveHotelStatusChanged(Hotel hotel);
    }

}
