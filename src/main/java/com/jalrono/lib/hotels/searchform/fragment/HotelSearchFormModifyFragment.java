package com.jalrono.lib.hotels.searchform.fragment;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;

/**
 * Hotel search form which would be used to modify already searched hotel search request
 */
public class HotelSearchFormModifyFragment extends BaseHotelSearchFormFragment {

    /**
     * Key for the {@link HotelSearchRequest} to modify
     */
    public static final String KEY_HOTEL_SEARCH_REQUEST = "KEY_HOTEL_SEARCH_REQUEST";
    /**
     * Key to specify whether place label is editable or not
     */
    public static final String KEY_PLACE_FIELD_EDITABLE = "KEY_PLACE_FIELD_EDITABLE";
    /**
     * Key for specifying if entire search to be saved as recent search on click search button
     */
    public static final String KEY_SAVE_RECENT_SEARCH = "KEY_SAVE_RECENT_SEARCH";

    /**
     * Started in animateDimSpace and stopped in onDestroyView.
     */
    private ObjectAnimator animator;
    /**
     * Final alpha of the dim layer, which fades in from 0.
     */
    private static final float DIM_LAYER_ALPHA = 0.5411f;


    /**
     * Callback when user does action to modify search
     */
    private Callback callback;

    /**
     * Get new instance of this fragment
     *
     * @param hotelSearchRequest         {@link HotelSearchRequest} to modify/update
     * @param placeFieldEditable         is place field editable
     * @param saveSearchAsRecentOnSearch whether to save search request as recent search when search button clicked
     * @param animatePopup               whether the popup can animate
     * @return instance of {@link HotelSearchFormModifyFragment}
     */
    public static HotelSearchFormModifyFragment newInstance(HotelSearchRequest hotelSearchRequest,
                                                            boolean placeFieldEditable,
                                                            boolean saveSearchAsRecentOnSearch, boolean animatePopup) {

        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_HOTEL_SEARCH_REQUEST,
                hotelSearchRequest);
        // Stored under a literal key that this class does not read.
        bundle.putBoolean("KEY_CAN_ANIMATE", animatePopup);
        bundle.putBoolean(KEY_PLACE_FIELD_EDITABLE, placeFieldEditable);
        bundle.putBoolean(KEY_SAVE_RECENT_SEARCH, saveSearchAsRecentOnSearch);

        HotelSearchFormModifyFragment
                hotelSearchFormModifyFragment =
                new HotelSearchFormModifyFragment();
        hotelSearchFormModifyFragment.setArguments(bundle);

        return hotelSearchFormModifyFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The base form view is built first and then placed inside this layout's fl_container.
        View superView = super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater
                .inflate(R.layout.hot_fragment_modify_hotel_search_form, container, false);

        FrameLayout containerLayout = (FrameLayout) view.findViewById(R.id.fl_container);
        containerLayout.addView(superView);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view passed here is the wrapper layout returned by onCreateView.
        view.findViewById(R.id.tv_title);
        Button searchButton = (Button) view.findViewById(R.id.bt_search);
        searchButton.setText(R.string.hot_search_form_update);


        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        animateDimSpace(view);


        // A missing flag counts as editable. When the place field is not editable, the place
        // header is hidden.
        if (!getArguments().getBoolean(KEY_PLACE_FIELD_EDITABLE, true)) {
            view.findViewById(R.id.rl_top_header).setVisibility(View.GONE);
        }
        // Always hidden in this form, whatever the arguments say.
        view.findViewById(R.id.nested_scroll_view).setVisibility(View.GONE);
    }

    @Override
    protected void setupForm(View view) {
        // The form works on a copy of the request to modify, set before setupView runs, so what
        // is picked in it counts only once it is searched.
        try {
            setHotelSearchRequest(((HotelSearchRequest) getArguments().get(KEY_HOTEL_SEARCH_REQUEST)).clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        setupView(view);
    }

    @Override
    protected void setHotelPlace() {
        super.setHotelPlace();
        View view = getView();
        // getView() is null before the view exists, so the title is only set once it does.
        if (view != null) {
            TextView titleTextView = (TextView) view.findViewById(R.id.tv_title);
            // Shows the fixed place name when the place field is not editable, and the generic
            // title otherwise.
            if (!getArguments().getBoolean(KEY_PLACE_FIELD_EDITABLE, true)) {
                titleTextView.setText(getHotelPlaceName());
            } else {
                titleTextView.setText(getString(R.string.hot_search_hotels));
            }
        }
    }

    @Override
    protected void saveHotelSearchRequest() {
        // A missing flag counts as true, so the request is saved unless the caller asked
        // otherwise.
        if (getArguments().getBoolean(KEY_SAVE_RECENT_SEARCH, true)) {
            super.saveHotelSearchRequest();
        }
    }

    private void animateDimSpace(View view) {

        view.findViewById(R.id.dimmed_space).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        // The "Alpha" property is animated through setAlpha. The layer fades from 0 to
        // DIM_LAYER_ALPHA over 200 ms, after a 600 ms delay.
        animator = ObjectAnimator.ofFloat(view.findViewById(R.id.dimmed_space), "Alpha", 0, DIM_LAYER_ALPHA);
        animator.setDuration(200).setStartDelay(600);
        animator.start();
    }

    @Override
    public void onDestroyView() {
        if (getView() != null) {
            // end() snaps a started animation to its final value, and cancel() covers one that has
            // not started. Alpha is then reset to 0.
            if (animator.isStarted()) {
                animator.end();
            } else {
                animator.cancel();
            }
            getView().findViewById(R.id.dimmed_space).setAlpha(0);
        }
        super.onDestroyView();
    }

    /**
     * Set callback for hotel searching
     *
     * @param callback callback when searching for hotel
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onNearMeSearchRequested(HotelSearchRequest hotelSearchRequest) {
        // The callback is optional. The fragment manager call below runs even without one.
        if (callback != null) {
            callback.onNearMeSearchRequested(hotelSearchRequest);
        }
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    protected void onHotelSearchRequested(HotelSearchRequest hotelSearchRequest) {
        if (callback != null) {
            callback.onHotelSearchRequested(hotelSearchRequest);
        }
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    protected void onCitySearchRequested(HotelSearchRequest hotelSearchRequest) {
        if (callback != null) {
            callback.onCitySearchRequested(hotelSearchRequest);
        }
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Separate from the base class's callback and set only through setCallback.
     */
    public interface Callback {

        /**
         * Trigger after city search is requested by the user.
         *
         * @param hotelSearchRequest Hotel search request with which city search needs to be done.
         */
        void onCitySearchRequested(HotelSearchRequest hotelSearchRequest);

        /**
         * Trigger after hotel search is requested by the user
         *
         * @param hotelSearchRequest {@link HotelSearchRequest} with which hotel search is to be
         *                           performed
         */
        void onHotelSearchRequested(HotelSearchRequest hotelSearchRequest);

        /**
         * Trigger after near me search is requested by the user
         */
        void onNearMeSearchRequested(HotelSearchRequest hotelSearchRequest);
    }

}
