/*
 * Lists the saved hotels of one city, given by the WishlistedHotelsRequest in the launching
 * Intent, in a fragment under fl_content. Tapping a hotel opens HotelDetailActivity by MID with
 * request code 602, and a wishlist change reported there is passed to the fragment on return.
 * Whenever the fragment reports a wishlist change, this activity records a RESULT_OK Intent
 * holding the city's WishlistedHotels and all wishlisted ids. CityWiseWishlistedHotelsActivity
 * (code 100) and HotelResultActivity (code 601) read that Intent.
 */
package com.jalrono.train.ixitrain.hotels;

import android.content.Intent;
import android.os.Bundle;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.WishlistedHotels;
import com.jalrono.lib.hotels.common.entity.WishlistedHotelsRequest;
import com.jalrono.lib.hotels.searchresults.ui.fragment.WishlistedHotelsFragment;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.train.ixitrain.R;

import java.util.ArrayList;
import java.util.List;

public class WishlistedHotelsActivity extends BaseAppCompatActivity implements WishlistedHotelsFragment.Callbacks {

    public static final String CLASS_NAME = WishlistedHotelsActivity.class.getSimpleName();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cmp_activity_generic);

        getSupportActionBar().setTitle("Saved Hotels");

        WishlistedHotelsFragment fragment = (WishlistedHotelsFragment) this
                .getSupportFragmentManager().findFragmentByTag(WishlistedHotelsFragment.TAG2);

        if (fragment == null) {
            // Read only when the fragment is first built; CityWiseWishlistedHotelsActivity and
            // HotelResultActivity both send this extra.
            final WishlistedHotelsRequest wishlistedHotelsRequest = (WishlistedHotelsRequest) getIntent()
                    .getSerializableExtra("KEY_WISHLISTED_HOTELS_REQUEST");
            fragment = WishlistedHotelsFragment.newInstance(wishlistedHotelsRequest);

            this.getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment, WishlistedHotelsFragment.TAG2)
                    .commitAllowingStateLoss();
        }
    }

    private void openHotelDetail(Hotel hotel) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            FeedbackUtils.showNoNetworkMessage(this);
            return;
        }
        Intent intent = new Intent(this, HotelDetailActivity.class);
        intent.setAction("ACTION_LOAD_FROM_MID");
        intent.putExtra("KEY_HOTEL_SEARCH_REQUEST",
                HotelSearchRequest.buildSingleHotelSearchRequest(hotel.getId()));
        startActivityForResult(intent, 602);
    }

    @Override
    public void onHotelClicked(Hotel hotel) {
        openHotelDetail(hotel);
    }

    @Override
    public void onWishlistChanged(WishlistedHotels wishlistedHotels, List<String> allWishlistedHotelsIds) {
        Intent intent = new Intent();
        intent.putExtra("KEY_CITY_WISHLISTED_HOTELS", wishlistedHotels);
        // The list from the fragment must be an ArrayList, because putStringArrayListExtra takes
        // only that type and this cast throws ClassCastException otherwise.
        intent.putStringArrayListExtra("KEY_WISHLISTED_HOTELS_ID",
                (ArrayList<String>) allWishlistedHotelsIds);
        // The result is overwritten on each change and delivered when this screen closes, so
        // callers get the latest state; if nothing changes, callers receive the default
        // RESULT_CANCELED and do nothing.
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for code 602 come from HotelDetailActivity.onHotelWishListed, which always
        // attaches a data Intent with KEY_HOTEL, so data is non-null under RESULT_OK.
        if (requestCode == 602) {
            if (resultCode == RESULT_OK) {
                Hotel hotel = (Hotel) data.getSerializableExtra("KEY_HOTEL");
                WishlistedHotelsFragment wishlistedHotelsFragment = (WishlistedHotelsFragment) getSupportFragmentManager()
                        .findFragmentByTag(WishlistedHotelsFragment.TAG2);
                if (wishlistedHotelsFragment != null) {
                    wishlistedHotelsFragment.updateWishlistStatus(hotel);
                }
            }
        }
    }
}
