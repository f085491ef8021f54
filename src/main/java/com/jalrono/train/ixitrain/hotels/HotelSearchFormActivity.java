/*
 * Hosts the hotel search form container fragment with a banner ad below, and turns its callbacks
 * into navigation. City and near-me searches open HotelResultActivity, and a single-hotel search
 * opens HotelDetailActivity through the MID action. The saved-hotels and upcoming-trip actions
 * open their screens only after a network check. Back presses are first offered to whichever
 * BackHandledFragment last registered itself through setSelectedFragment.
 */
package com.jalrono.train.ixitrain.hotels;

import android.content.Intent;
import android.os.Bundle;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.AdBannerLoader;
import com.jalrono.lib.components.promotion.ads.entity.BannerAdSize;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.searchform.BackHandledFragment;
import com.jalrono.lib.hotels.searchform.fragment.HotelSearchFormContainerFragment;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.mypnrlib.model.Itinerary;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.TrainActivity;
import com.jalrono.train.ixitrain.hotels.pnr.HotelTripDetailActivity;

public class HotelSearchFormActivity extends BaseAppCompatActivity implements BackHandledFragment.BackHandlerInterface, HotelSearchFormContainerFragment.Callbacks {

    /**
     * Unlike the other hotel activities, this holds the fully qualified name, because
     * getCanonicalName includes the package.
     */
    public static final String CLASS_NAME = HotelSearchFormActivity.class.getCanonicalName();

    /**
     * The fragment sets this through setSelectedFragment, and onBackPressed consults it; it stays
     * null until a fragment registers.
     */
    private BackHandledFragment selectedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hotel_search_form);

        HotelSearchFormContainerFragment hotelSearchFormFragment = (HotelSearchFormContainerFragment) this
                .getSupportFragmentManager().findFragmentByTag(HotelSearchFormContainerFragment.TAG2);

        if (hotelSearchFormFragment == null) {
            hotelSearchFormFragment = HotelSearchFormContainerFragment.newInstance();
            this.getSupportFragmentManager().beginTransaction().add(R.id.fl_container, hotelSearchFormFragment, HotelSearchFormContainerFragment.TAG2)
                    .commitAllowingStateLoss();
        }

        AdBannerLoader.load(this.getSupportFragmentManager(), R.id.fl_ad_container, BannerAdSize.BANNER);
    }

    @Override
    public void onCitySearchLaunched(HotelSearchRequest request) {
        Intent intent = new Intent(getApplicationContext(), HotelResultActivity.class);
        intent.putExtra("KEY_HOTEL_SEARCH_REQUEST", request);
        // Only the city search passes KEY_TITLE, taken from the request's city name; the near-me
        // search sends no title.
        intent.putExtra("KEY_TITLE", request.getCityName());
        startActivity(intent);
    }

    @Override
    public void onSingleHotelSearchLaunched(HotelSearchRequest request) {
        Intent intent = new Intent(getApplicationContext(), HotelDetailActivity.class);
        // No KEY_MID is sent, so HotelDetailActivity passes this request to its fragment
        // unchanged, and the request must already identify the hotel.
        intent.setAction("ACTION_LOAD_FROM_MID");
        intent.putExtra("KEY_HOTEL_SEARCH_REQUEST", request);
        startActivity(intent);
    }

    @Override
    public void onNearMeSearchLaunched(HotelSearchRequest request) {
        Intent intent = new Intent(getApplicationContext(), HotelResultActivity.class);
        intent.putExtra("KEY_HOTEL_SEARCH_REQUEST", request);
        startActivity(intent);
    }

    @Override
    public void onViewAllWishlistedHotels() {
        // Unlike the three search launches above, the saved-hotels and upcoming-trip actions are
        // blocked offline with the shared no-network message.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            FeedbackUtils.showNoNetworkMessage(this);
            return;
        }
        startActivity(new Intent(this, CityWiseWishlistedHotelsActivity.class));
    }

    @Override
    public void onUpcomingTripViewAllClick() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            FeedbackUtils.showNoNetworkMessage(this);
            return;
        }

        Intent intent = new Intent(this, TrainActivity.class);
        intent.putExtra("KEY_SELECTED_TAB", 2);
        startActivity(intent);
    }

    @Override
    public void onUpcomingTripClick(Itinerary itinerary) {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            FeedbackUtils.showNoNetworkMessage(this);
            return;
        }

        Intent intent = new Intent(this, HotelTripDetailActivity.class);
        intent.putExtra("KEY_ITINERARY", itinerary);
        startActivity(intent);
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour runs if no fragment has registered or the registered one
        // returns false; a true return means the fragment consumed the press and the activity
        // stays open.
        if(this.selectedFragment == null || !this.selectedFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
