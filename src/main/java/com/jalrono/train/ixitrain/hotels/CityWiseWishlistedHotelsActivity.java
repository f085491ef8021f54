/*
 * Shows the saved hotels grouped by city in one fragment under fl_content, reusing the fragment
 * the fragment manager already holds under its tag. Picking a city opens WishlistedHotelsActivity
 * for that city with request code 100. When that screen returns RESULT_OK with the city's
 * WishlistedHotels, the entry is passed to the same fragment's refresh. Request code 100 is what
 * ties onCitySelected to onActivityResult.
 */
package com.jalrono.train.ixitrain.hotels;

import android.content.Intent;
import android.os.Bundle;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.hotels.common.entity.WishlistedHotels;
import com.jalrono.lib.hotels.common.entity.WishlistedHotelsRequest;
import com.jalrono.lib.hotels.searchresults.ui.fragment.CityWiseWishlistedHotelsFragment;
import com.jalrono.train.ixitrain.R;

public class CityWiseWishlistedHotelsActivity extends BaseAppCompatActivity implements CityWiseWishlistedHotelsFragment.Callbacks {

    public static final String CLASS_NAME = CityWiseWishlistedHotelsActivity.class.getSimpleName();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cmp_activity_generic);

        getSupportActionBar().setTitle("Saved Hotels");

        CityWiseWishlistedHotelsFragment hotelResultFragment = (CityWiseWishlistedHotelsFragment) this
                .getSupportFragmentManager().findFragmentByTag(CityWiseWishlistedHotelsFragment.TAG2);

        // After a configuration change the fragment manager has already re-added the fragment
        // under TAG2, so a new one is built and added only when the lookup finds nothing; adding
        // it unconditionally would put a second copy into fl_content.
        if (hotelResultFragment == null) {
            hotelResultFragment = CityWiseWishlistedHotelsFragment.newInstance();
            this.getSupportFragmentManager().beginTransaction().add(R.id.fl_content, hotelResultFragment, CityWiseWishlistedHotelsFragment.TAG2)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onCitySelected(WishlistedHotels wishlistedHotels) {
        Intent intent = new Intent(this, WishlistedHotelsActivity.class);
        // Only the city id and name are forwarded, and WishlistedHotelsActivity reads them under
        // this same key to build its fragment.
        intent.putExtra("KEY_WISHLISTED_HOTELS_REQUEST",
                new WishlistedHotelsRequest(wishlistedHotels.getCityId(), wishlistedHotels.getCityName()));
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // WishlistedHotelsActivity sets RESULT_OK only from onWishlistChanged, so a screen closed
        // with no change returns the default RESULT_CANCELED and nothing is refreshed.
        if (resultCode == RESULT_OK && requestCode == 100) {
            if (data == null) {
                return;
            }

            // The extra is written by WishlistedHotelsActivity.onWishlistChanged; the fragment is
            // looked up again by tag because the instance may have been recreated while the child
            // screen was in front.
            WishlistedHotels wishlistedHotels = (WishlistedHotels) data
                    .getSerializableExtra("KEY_CITY_WISHLISTED_HOTELS");
            CityWiseWishlistedHotelsFragment cityWiseWishlistedHotelsFragment = (CityWiseWishlistedHotelsFragment) getSupportFragmentManager()
                    .findFragmentByTag(CityWiseWishlistedHotelsFragment.TAG2);
            if (cityWiseWishlistedHotelsFragment != null) {
                cityWiseWishlistedHotelsFragment.refresh(wishlistedHotels);
            }
        }
    }
}
