/*
 * Hosts the hotel persona and room selection fragment directly in the window's content view, and
 * passes along the search request from the launching intent when one is given.
 */
package com.jalrono.train.ixitrain.home.home.forms.hotel.viewcontroller;

import android.os.Bundle;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.hotels.core.search.data.HotelSearchRequest;

public class HotelPersonaAndRoomSelectionActivity extends BaseAppCompatActivity {

    public static final int REQUEST_CODE;

    static {
        REQUEST_CODE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HotelPersonaAndRoomSelectionFragment hotelPersonaAndRoomSelectionFragment = (HotelPersonaAndRoomSelectionFragment)
                getSupportFragmentManager().findFragmentByTag(HotelPersonaAndRoomSelectionFragment.TAG);
        if(hotelPersonaAndRoomSelectionFragment == null) {
            // Without a request the fragment gets an empty bundle, so it builds a default
            // RoomChoiceHelper and hides the persona selector.
            HotelSearchRequest hotelSearchRequest = (HotelSearchRequest) getIntent().getSerializableExtra("KEY_HOTEL_SEARCH_REQUEST");
            Bundle args = new Bundle();
            if(hotelSearchRequest != null) {
                args.putSerializable("KEY_HOTEL_SEARCH_REQUEST", hotelSearchRequest);
                args.putBoolean("KEY_SHOW_PERSONA_SELECTOR", true);
            }
            hotelPersonaAndRoomSelectionFragment = new HotelPersonaAndRoomSelectionFragment();
            hotelPersonaAndRoomSelectionFragment.setArguments(args);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(
                            android.R.id.content,
                            hotelPersonaAndRoomSelectionFragment,
                            HotelPersonaAndRoomSelectionFragment.TAG
                    )
                    .commitAllowingStateLoss();
        }
        // Runs on every onCreate, including when the fragment was restored. The listener field is
        // not kept across recreation and must point at this new activity instance.
        hotelPersonaAndRoomSelectionFragment.listener = new SelectionResultListener(this);
    }
}
