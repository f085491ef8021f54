/*
 * Hosts a single-hotel search form as a child fragment and relays its outcome to a Callbacks
 * listener. The request given to newInstance travels through the arguments to the child form. When
 * the form reports a search or a cancellation, this fragment forwards the event and then removes
 * itself from the manager that holds it. The listener comes from setCallbacks if that was called
 * before onCreate; otherwise it is the parent fragment, or failing that the activity.
 */
package com.jalrono.lib.hotels.detail.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.searchform.fragment.HotelSearchFormFragment;

public class SingleHotelSearchFormContainerFragment extends Fragment implements HotelSearchFormFragment.Callback {

    public final static String TAG = SingleHotelSearchFormContainerFragment.class.getSimpleName();

    public static final String TAG2 = SingleHotelSearchFormContainerFragment.class.getCanonicalName();

    public final static String KEY_SEARCH_REQUEST = "KEY_SEARCH_REQUEST";

    /**
     * May stay null if neither the parent nor the activity implements Callbacks; events are then
     * dropped, but the fragment still removes itself.
     */
    private Callbacks callbacks;

    public static SingleHotelSearchFormContainerFragment newInstance(HotelSearchRequest
                                                                             searchRequest) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_SEARCH_REQUEST, searchRequest);
        SingleHotelSearchFormContainerFragment fragment = new SingleHotelSearchFormContainerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Implemented by whoever owns this container: a parent fragment, an activity, or an object
     * passed to setCallbacks.
     */
    public interface Callbacks {
        void onSingleHotelSearchRequested(HotelSearchRequest singleHotelSearchRequest);
        void onSearchCancelled();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A listener supplied through setCallbacks before onCreate is kept. Otherwise the parent
        // fragment is checked before the activity.
        if (callbacks == null) {
            if (getParentFragment() instanceof Callbacks) {
                callbacks = (Callbacks) getParentFragment();
            } else if (getActivity() instanceof Callbacks) {
                callbacks = (Callbacks) getActivity();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =
                inflater.inflate(R.layout.hot_fragment_single_hotel_search_form_container, null);

        // After recreation the child manager restores the earlier form under this tag, so the
        // lookup keeps a second form from being added.
        HotelSearchFormFragment fragment = (HotelSearchFormFragment) getChildFragmentManager()
                .findFragmentByTag(HotelSearchFormFragment.TAG2);

        if (fragment == null) {
            fragment = HotelSearchFormFragment
                    .getInstance((HotelSearchRequest) getArguments()
                            .getSerializable(KEY_SEARCH_REQUEST), HotelSearchFormFragment.Mode.SINGLE_HOTEL);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_container_search_form, fragment, HotelSearchFormFragment.TAG2)
                    .commit();
        }

        return view;
    }

    /**
     * Calling this after onCreate replaces the listener that onCreate resolved.
     */
    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /*-----------------------------------------------------------------------------
       SINGLE HOTEL SEARCH FORM FRAGMENT CALLBACKS
     ----------------------------------------------------------------------------*/
    @Override
    public void onCitySearchLaunched(HotelSearchRequest cityOrHotelSearchRequest) {
        // Nothing to do
    }

    @Override
    public void onSingleHotelSearchRequested(HotelSearchRequest singleHotelSearchRequest) {
        // The listener hears about the search before this container's removal is committed.
        if (callbacks != null) {
            callbacks.onSingleHotelSearchRequested(singleHotelSearchRequest);
        }
        // getFragmentManager() is the manager holding this container, so the container and its
        // child form are torn down together.
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public void onSearchCancelled() {
        if (callbacks != null) {
            callbacks.onSearchCancelled();
        }
        // Removal happens on cancellation as well, so the container never outlives either outcome
        // of the form.
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    public void onCityOrHotelSelected(String hotelDestnClickURL) {
        // Nothing to do
    }
}
