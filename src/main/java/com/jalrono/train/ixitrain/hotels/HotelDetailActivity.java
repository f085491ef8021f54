/*
 * Hosts the hotel detail fragment full-screen in android.R.id.content, and builds its search
 * request from the launching Intent's action. ACTION_LOAD_FROM_HOTEL takes a whole Hotel plus an
 * existing search request and narrows the request to that hotel. ACTION_LOAD_FROM_MID takes a
 * search request, a hotel MID string, or both. The fragment calls back here when a hotel is
 * wishlisted, which records a RESULT_OK Intent for the caller, and when a similar hotel is opened,
 * which starts another instance of this activity through the MID path.
 */
package com.jalrono.train.ixitrain.hotels;

import android.content.Intent;
import android.os.Bundle;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.detail.fragment.HotelDetailFragment;

public class HotelDetailActivity extends BaseAppCompatActivity implements HotelDetailFragment.Callback {

    public static final String CLASS_NAME = HotelDetailActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HotelDetailFragment hotelDetailFragment = (HotelDetailFragment) getSupportFragmentManager()
                .findFragmentByTag(HotelDetailFragment.TAG2);

        if (hotelDetailFragment == null) {
            // For this action both KEY_HOTEL and KEY_HOTEL_SEARCH_REQUEST must be present, as
            // HotelResultActivity.launchDetail sends them; the request is changed in place into a
            // single-hotel dated search for this hotel's id and name.
            if ("ACTION_LOAD_FROM_HOTEL".equals(getIntent().getAction())) {
                Hotel hotel = (Hotel) getIntent().getSerializableExtra("KEY_HOTEL");
                HotelSearchRequest hrs = (HotelSearchRequest) getIntent()
                        .getSerializableExtra("KEY_HOTEL_SEARCH_REQUEST");
                hrs.setSearchMode(HotelSearchRequest.SearchMode.SINGLE_HOTEL_DATED);
                hrs.setHotelMId(hotel.getId());
                hrs.setHotelName(hotel.getName());
                hotelDetailFragment = HotelDetailFragment.newInstance(hrs);
                hotelDetailFragment.setCallback(this);
                this.getSupportFragmentManager().beginTransaction().add(android.R.id.content, hotelDetailFragment, HotelDetailFragment.TAG2).commitAllowingStateLoss();
            } else if ("ACTION_LOAD_FROM_MID".equals(getIntent().getAction())) {
                HotelSearchRequest hrs = (HotelSearchRequest) getIntent()
                        .getSerializableExtra("KEY_HOTEL_SEARCH_REQUEST");
                // Callers that know only the hotel's MID send it as KEY_MID.
                String mId = getIntent().getStringExtra("KEY_MID");
                // Without a MID, the request from the extra is passed through untouched. With one,
                // a missing request is built from the MID alone, and an existing request is
                // switched to single-hotel dated mode and pointed at that MID, so the MID
                // overrides any hotel id already in it.
                if (mId != null) {
                    hrs = hrs == null ? HotelSearchRequest.buildSingleHotelSearchRequest(mId) : hrs;
                    hrs.setSearchMode(HotelSearchRequest.SearchMode.SINGLE_HOTEL_DATED);
                    hrs.setHotelMId(mId);
                }
                // Only these two actions add a fragment, and in each the callback is set directly
                // on the new instance before it is committed.
                hotelDetailFragment = HotelDetailFragment.newInstance(hrs);
                hotelDetailFragment.setCallback(this);
                this.getSupportFragmentManager().beginTransaction().add(android.R.id.content, hotelDetailFragment, HotelDetailFragment.TAG2).commitAllowingStateLoss();
            }
        }

    }

    @Override
    public void onHotelWishListed(Hotel hotel) {
        Intent intent = new Intent();
        intent.putExtra("KEY_HOTEL", hotel);
        // setResult is called without finish, so the Intent is delivered only when the user
        // leaves. A later wishlist change replaces it, so the caller sees the last hotel reported;
        // HotelResultActivity and WishlistedHotelsActivity read KEY_HOTEL from it.
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onOpenSimilarHotel(HotelSearchRequest hotelSearchRequest) {
        Intent intent = new Intent(getApplicationContext(), HotelDetailActivity.class);
        intent.setAction("ACTION_LOAD_FROM_MID");
        intent.putExtra("KEY_HOTEL_SEARCH_REQUEST", hotelSearchRequest);
        // Started without a request code, so a wishlist result from the similar hotel's screen
        // does not come back to this activity.
        startActivity(intent);
    }
}
