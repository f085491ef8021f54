/*
 * Shows city or near-me hotel search results in a fragment under fl_container, with a smart banner
 * ad below, and routes the fragment's events. The app config value hotelListItemClickAction
 * decides what a tap on a hotel does. It can go straight to a provider's booking flow through
 * HotelRedirectionHelper, which calls onRedirectionParamsReceived back, or it can open
 * HotelDetailActivity. The detail and wishlist screens are started for a result (codes 600 and
 * 601), so wishlist changes made there are pushed back into the results fragment in
 * onActivityResult. Modify overlays a search-form fragment whose callbacks start a fresh detail or
 * results screen and finish this one.
 */
package com.jalrono.train.ixitrain.hotels;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.components.promotion.ads.AdBannerLoader;
import com.jalrono.lib.components.promotion.ads.entity.BannerAdSize;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.Landmark;
import com.jalrono.lib.hotels.common.entity.Provider;
import com.jalrono.lib.hotels.common.entity.RedirectionParams;
import com.jalrono.lib.hotels.common.entity.RoomPrice;
import com.jalrono.lib.hotels.common.entity.WishlistedHotelsRequest;
import com.jalrono.lib.hotels.detail.HotelRedirectionHelper;
import com.jalrono.lib.hotels.searchform.fragment.HotelSearchFormModifyFragment;
import com.jalrono.lib.hotels.searchresults.ui.fragment.HotelResultFragment;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.train.ixitrain.R;

import java.util.ArrayList;
import java.util.List;

public class HotelResultActivity extends BaseAppCompatActivity implements HotelRedirectionHelper.Callbacks, HotelResultFragment.Callbacks {

    public static final String CLASS_NAME = HotelResultActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hotel_result);

        // HotelSearchFormActivity and the modify form's callbacks set this extra; it is read on
        // every create but used only when the fragment has to be built.
        HotelSearchRequest hotelSearchRequest = (HotelSearchRequest) getIntent()
                .getSerializableExtra("KEY_HOTEL_SEARCH_REQUEST");

        HotelResultFragment hotelResultFragment = (HotelResultFragment) this
                .getSupportFragmentManager().findFragmentByTag(HotelResultFragment.TAG2);

        if (hotelResultFragment == null) {
            hotelResultFragment = HotelResultFragment.newInstance(hotelSearchRequest);
            this.getSupportFragmentManager().beginTransaction().add(R.id.fl_container, hotelResultFragment, HotelResultFragment.TAG2)
                    .commitAllowingStateLoss();
        }

        // Runs on every create, including after recreation, unlike the results fragment, which is
        // added only once.
        AdBannerLoader.load(this.getSupportFragmentManager(), R.id.fl_ad_container, BannerAdSize.SMART_BANNER);
    }

    @Override
    public void onHotelClicked(Hotel hotel, HotelSearchRequest hotelSearchRequest, Landmark landMark) {
        // Checked before either branch, so neither a redirect request nor the detail screen is
        // attempted while offline.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            FeedbackUtils.showNoNetworkMessage(this);
            return;
        }

        // Defaults to REDIRECT when the config has no value. Matching is case-insensitive, and any
        // value other than REDIRECT or LAUNCH_DETAIL makes the tap do nothing.
        String action = AppConfig.getString("hotelListItemClickAction",
                "REDIRECT");

        if ("REDIRECT"
                .equalsIgnoreCase(action)) {
            boolean isRoomPriceAvailable = false;
            Provider pricedProvider = null;
            List<Provider> providers = hotel.getProviders();
            // Providers are scanned in list order, and the scan stops at the first one whose room
            // price list is non-null and non-empty. For example, with [A with no prices, B with 2
            // prices, C with 1], B is picked. The flag and pricedProvider are set together, so
            // pricedProvider is non-null whenever the flag is true.
            for (Provider provider : providers) {
                if (provider.getRoomPrices() != null && !provider.getRoomPrices().isEmpty()) {
                    isRoomPriceAvailable = true;
                    pricedProvider = provider;
                    break;
                }
            }

            if (isRoomPriceAvailable) {
                // The redirect uses the first provider in the list that has room prices and that
                // provider's minimum room price.
                Provider provider = pricedProvider;
                // This activity is passed both as the context and as the Callbacks that receive
                // onRedirectionParamsReceived once the parameters arrive.
                HotelRedirectionHelper.requestRedirectionParams(this, hotelSearchRequest, hotel, provider,
                        provider.getMinRoomPrice(), this);
            } else {
                // When no provider has room prices yet, the tap only shows a please-wait toast,
                // and neither a redirect nor the detail screen opens.
                Toast.makeText(this, getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
            }
        } else if ("LAUNCH_DETAIL"
                .equalsIgnoreCase(action)) {
            launchDetail(hotel, hotelSearchRequest, landMark);
        }
    }

    private void launchDetail(Hotel hotel, HotelSearchRequest hotelSearchRequest, Landmark landMark) {
        Intent intent = new Intent(this, HotelDetailActivity.class);
        intent.setAction("ACTION_LOAD_FROM_HOTEL");
        intent.putExtra("KEY_HOTEL", hotel);
        intent.putExtra("KEY_HOTEL_SEARCH_REQUEST", hotelSearchRequest);
        intent.putExtra("KEY_REFERENCED_LANDMARK", landMark);
        // Request code 600 makes the Intent set by HotelDetailActivity.onHotelWishListed come back
        // to onActivityResult.
        startActivityForResult(intent, 600);
    }

    @Override
    public void onRedirectionParamsReceived(HotelSearchRequest hotelSearchRequest, Hotel hotel, Provider provider,
            RoomPrice roomPrice, RedirectionParams redirectionParams) {
        // The provider's redirection type picks the flow: APP launches an app redirection, and
        // every other type goes to the web redirection.
        if (provider.getRedirectionType() == Provider.RedirectionType.APP) {
            HotelRedirectionHelper.launchAppRedirection(this, hotelSearchRequest, hotel, provider, roomPrice,
                    redirectionParams);
        } else {
            HotelRedirectionHelper.launchWebRedirection(this, hotelSearchRequest, hotel, provider, roomPrice,
                    redirectionParams);
        }

    }

    @Override
    public void onViewAllWishlistedHotels(WishlistedHotelsRequest wishlistedHotelsRequest) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            FeedbackUtils.showNoNetworkMessage(this);
            return;
        }
        Intent intent = new Intent(this, WishlistedHotelsActivity.class);
        intent.putExtra("KEY_WISHLISTED_HOTELS_REQUEST", wishlistedHotelsRequest);
        // Request code 601 pairs with the list of wishlisted ids that
        // WishlistedHotelsActivity.onWishlistChanged returns.
        startActivityForResult(intent, 601);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The Up button simply finishes this screen rather than navigating to a parent; every
        // other item goes to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are routed by request code. Code 600 carries one Hotel from the detail screen,
        // and code 601 carries the ids of all wishlisted hotels from the wishlist screen. Both
        // child screens set RESULT_OK only together with a data Intent, which is why data is read
        // without a null check. The fragment is looked up by tag in case it was recreated.
        if (requestCode == 600) {
            if (resultCode == RESULT_OK) {
                Hotel hotel = (Hotel) data.getSerializableExtra("KEY_HOTEL");
                HotelResultFragment hotelResultFragment = (HotelResultFragment) getSupportFragmentManager()
                        .findFragmentByTag(HotelResultFragment.TAG2);
                if (hotelResultFragment != null) {
                    hotelResultFragment.updateWishlistStatus(hotel);
                }
            }
        } else if (requestCode == 601) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> wishlistedHotels = data.getStringArrayListExtra("KEY_WISHLISTED_HOTELS_ID");
                HotelResultFragment hotelResultFragment = (HotelResultFragment) getSupportFragmentManager()
                        .findFragmentByTag(HotelResultFragment.TAG2);
                if (hotelResultFragment != null) {
                    hotelResultFragment.updateWishlistStatus(wishlistedHotels);
                }
            }
        }
    }

    @Override
    public void onModifyClicked(final HotelSearchRequest request) {
        final HotelSearchFormModifyFragment hotelSearchFormModifyFragment = HotelSearchFormModifyFragment
                .newInstance(request, true, true, false);
        // Each search kind from the form starts a new screen and finishes this one, so the old
        // results do not stay under the new search on the back stack. A single-hotel search goes
        // to HotelDetailActivity through the MID action, and city and near-me searches go to a new
        // HotelResultActivity; only the city search sets KEY_TITLE.
        hotelSearchFormModifyFragment.setCallback(new HotelSearchFormModifyFragment.Callback() {
            @Override
            public void onHotelSearchRequested(HotelSearchRequest hotelSearchRequest) {
                Intent intent = new Intent(getApplicationContext(), HotelDetailActivity.class);
                intent.setAction("ACTION_LOAD_FROM_MID");
                intent.putExtra("KEY_HOTEL_SEARCH_REQUEST", hotelSearchRequest);
                startActivity(intent);
                finish();
            }

            @Override
            public void onCitySearchRequested(HotelSearchRequest hotelSearchRequest) {
                Intent intent = new Intent(getApplicationContext(), HotelResultActivity.class);
                intent.putExtra("KEY_HOTEL_SEARCH_REQUEST", hotelSearchRequest);
                intent.putExtra("KEY_TITLE", hotelSearchRequest.getCityName());
                startActivity(intent);
                finish();
            }

            @Override
            public void onNearMeSearchRequested(HotelSearchRequest hotelSearchRequest) {
                Intent intent = new Intent(getApplicationContext(), HotelResultActivity.class);
                intent.putExtra("KEY_HOTEL_SEARCH_REQUEST", hotelSearchRequest);
                startActivity(intent);
                finish();
            }
        });
        // The form is laid over the results in android.R.id.content, and adding it to the back
        // stack lets Back pop it and return to the results; the slide animations play both on
        // enter and on pop.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_top, R.anim.slide_in_top,
                        R.anim.slide_out_top)
                .add(android.R.id.content, hotelSearchFormModifyFragment,
                        HotelSearchFormModifyFragment.TAG2)
                .addToBackStack(HotelSearchFormModifyFragment.TAG2).commitAllowingStateLoss();
    }

}
