/*
 * Shows a horizontal strip of sponsored hotel cards for a hotel search. The search request and
 * reference landmark travel as serialized fragment arguments and are read back in onCreateView.
 * onViewCreated then restarts a loader with the request, and a non-empty result is turned into one
 * card per hotel and tracked. Tapping a card records analytics, then either opens the hotel's URL
 * in a browser or hands the hotel to the callbacks given through setCallbacks.
 */
package com.jalrono.lib.hotels.searchresults.ui.fragment;

import com.jalrono.lib.utils.GeoUtils;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.Landmark;
import com.jalrono.lib.hotels.searchresults.framework.loader.SponsoredHotelsLoader;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.ImageUtils;
import com.jalrono.lib.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SponsoredHotelsFragment extends Fragment {

    public static final String TAG = SponsoredHotelsFragment.class.getSimpleName();

    public static final String TAG2 = SponsoredHotelsFragment.class.getCanonicalName();

    public static final String KEY_HOTEL_SEARCH_REQUEST = "KEY_HOTEL_SEARCH_REQUEST";

    public static final String KEY_HOTEL_LANDMARK = "KEY_HOTEL_LANDMARK";

    private LinearLayout llHotelsSection;

    private LinearLayout llHotelsContainer;

    private HotelSearchRequest hotelSearchRequest;

    private Landmark referenceLandmark;

    public static final int ID_LOADER_FETCH_HOTELS_SPONSORED = 1;

    private HotelResultListFragment.Callbacks callbacks;

    /**
     * Groups thousands and keeps exactly one decimal, so 4.3 formats as "4.3" and 1234.56 as
     * "1,234.6".
     */
    private static final DecimalFormat oneDigit = new DecimalFormat("#,##0.0");

    /**
     * Returns a new instance of this fragment for the search request and reference landmark provided as arguments.
     */
    public static SponsoredHotelsFragment newInstance(HotelSearchRequest hotelSearchRequest,
            Landmark referenceLandmark) {
        // Passing the values through the arguments bundle lets them survive when the system
        // recreates the fragment through the empty constructor.
        SponsoredHotelsFragment fragment = new SponsoredHotelsFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_HOTEL_SEARCH_REQUEST, hotelSearchRequest);
        args.putSerializable(KEY_HOTEL_LANDMARK, referenceLandmark);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Callbacks are not stored in the arguments, so they must be set again after recreation. While
     * they are null, a tap on a hotel with no usable URL only records tracking.
     */
    public void setCallbacks(HotelResultListFragment.Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Mandatory constructor for instantiating the fragment.
     */
    public SponsoredHotelsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hot_fragment_sponsored_hotels_hscroll, null);
        findAllViewsById(view);
        // Assumes the fragment was built with newInstance, since getArguments is dereferenced
        // directly. These fields must be filled here because onViewCreated, which runs afterwards,
        // sends hotelSearchRequest to the loader.
        hotelSearchRequest = (HotelSearchRequest) getArguments().getSerializable(KEY_HOTEL_SEARCH_REQUEST);
        referenceLandmark = (Landmark) getArguments().getSerializable(KEY_HOTEL_LANDMARK);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_HOTEL_SEARCH_REQUEST, hotelSearchRequest);
        // restartLoader drops any loader already running under this id and builds a new one
        // through onCreateLoader. forceLoad then starts fetching at once, so each new view
        // triggers a fresh request.
        getLoaderManager().restartLoader(ID_LOADER_FETCH_HOTELS_SPONSORED, bundle, sponsoredHotelsLoaderCallbacks)
                .forceLoad();

    }

    private void findAllViewsById(View view) {
        llHotelsSection = (LinearLayout) view.findViewById(R.id.ll_hotel_section);
        llHotelsContainer = (LinearLayout) view.findViewById(R.id.ll_hotels_container);
    }

    private LoaderManager.LoaderCallbacks<List<Hotel>> sponsoredHotelsLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<Hotel>>() {

        // Reads the request from the bundle handed to restartLoader rather than from the field.
        public Loader<List<Hotel>> onCreateLoader(int id, Bundle args) {
            return new SponsoredHotelsLoader(getActivity(), (HotelSearchRequest) args
                    .getSerializable(KEY_HOTEL_SEARCH_REQUEST));
        }

        @Override
        public void onLoadFinished(Loader<List<Hotel>> loader, List<Hotel> hotels) {
            // A null or empty result adds no cards and leaves the container's visibility as the
            // layout defines it.
            if (hotels != null && hotels.size() > 0) {

                updateToPlacesToStay(hotels);

                // TextUtils.join with an empty delimiter concatenates the ids with no separator,
                // so ids 12 and 345 are sent as "12345".
                List<Integer> hotelIdList = new ArrayList<Integer>();
                for (Hotel hotel : hotels) {
                    hotelIdList.add(hotel.getXId());
                }
                JalronoTracker.getInstance().trackEvent(
                        getActivity(),
                        getActivity().getClass().getSimpleName(),
                        "sponsored_hotels_slider_loaded",
                        "hotels", TextUtils.join("", hotelIdList));
            }

        }

        @Override
        public void onLoaderReset(Loader<List<Hotel>> loader) {
        }
    };

    /**
     * Inflates one card per hotel and appends it to the container. The container is not cleared
     * first, so each call adds to any cards already present.
     */
    public void updateToPlacesToStay(List<Hotel> hotels) {
        for (final Hotel hotel : hotels) {

            View hotelView = getActivity().getLayoutInflater().inflate(
                    R.layout.hot_layout_sponsored_hotel, llHotelsContainer, false);
            ImageView ivImage = (ImageView) hotelView.findViewById(R.id.ivImage);

            // With several hotels, each card is 87% of the screen width plus a 10dp right margin,
            // so the next card shows at the edge. On a 1080px screen, 0.87 × 1080 = 939.6, which
            // the cast truncates to 939px. A single hotel fills the screen width minus 20dp.
            // Height is 127dp in both cases.
            if (hotels.size() > 1) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (AppUtils.getScreenSize(getActivity())[0] * 0.87f), AppUtils.dpToPx(getActivity(), 127));
                params.setMargins(0, 0, AppUtils.dpToPx(getActivity(), 10), 0);
                hotelView.setLayoutParams(params);
            } else {
                hotelView.setLayoutParams(new LinearLayout.LayoutParams(AppUtils
                        .getScreenSize(getActivity())[0] - AppUtils.dpToPx(getActivity(), 20), AppUtils
                        .dpToPx(getActivity(), 127)));
            }

            // Picasso fetches the thumbnail asynchronously into the card's image view, using the
            // URL built from the hotel's getMId value.
            Picasso.with(getActivity())
            .load(ImageUtils.getEntityImageUrl(hotel.getMId(), ImageUtils.Transform.THUMB))
            .into(ivImage);

            hotelView.findViewById(R.id.ll_sponsored).setVisibility(View.VISIBLE);

            ((TextView) hotelView.findViewById(R.id.tv_hotel_name)).setText(hotel.getName());

            TextView tvTrustYouScore = ((TextView) hotelView.findViewById(R.id.tv_trustyou_score));
            TextView tvLocation = ((TextView) hotelView.findViewById(R.id.tv_location));

            //TrustyouScore and other hotel info
            if (hotel.getTrustYouScore() != null && hotel.getTrustYouScore() > 0) {
                // Divides the score by 20 before formatting, so 86 shows as "4.3". A null or
                // non-positive score hides the view with GONE, which frees its space.
                tvTrustYouScore.setText(String.valueOf(oneDigit.format((Double.valueOf(hotel
                        .getTrustYouScore()) / 20.0))));
            } else {
                tvTrustYouScore.setVisibility(View.GONE);
            }

            //Location info
            if (hotel.getLatitude() != 0 && hotel.getLongitude() != 0 && referenceLandmark != null) {
                double distanceApart = GeoUtils.getInstance(getActivity()).getDistance(
                        referenceLandmark.getLatitude(), referenceLandmark.getLongitude(),
                        hotel.getLatitude(), hotel.getLongitude());
                tvLocation.setText(GeoUtils.getInstance(getActivity()).formatDistance(distanceApart) + " "
                        + GeoUtils.getInstance(getActivity()).getDistanceUnit() + " from "
                        + referenceLandmark.getName());
            } else {
                tvLocation.setVisibility(View.INVISIBLE);
            }

            TextView tvPrice = ((TextView) hotelView.findViewById(R.id.tv_hotel_price));
            TextView tvPerNight = (TextView) hotelView.findViewById(R.id.tv_currency);
            // The symbol comes from the converter's current currency, while the price is shown as
            // the raw getMinPrice value with no conversion here.
            tvPerNight.setText(CurrencyConverter.getInstance().getCurrentCurrencySymbol());
            tvPrice.setText(String.valueOf(hotel.getMinPrice()));

            final ImageView ivRating = (ImageView) hotelView.findViewById(R.id.iv_star_rating);
            // The image level is twice the star rating, so 4 stars give level 8. The drawable
            // chooses what to display from this level.
            ivRating.setImageLevel(hotel.getStarRating() * 2);

            hotelView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Collects the hotel's identity and location details for the click event sent
                    // just below.
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("hotelId", hotel.getXId());
                    data.put("hotelMongoId", hotel.getMId());
                    data.put("hotelName", hotel.getName());
                    data.put("hotelAddress", hotel.getAddress());
                    data.put("hotelCityName", hotel.getCityName());
                    JalronoTracker.getInstance().trackKeenEvent("sponsoredHotelClick", data);

                    JalronoTracker.getInstance().sendCustomDimension(getActivity(), 6,
                            hotel.toString());
                    JalronoTracker.getInstance().trackEvent(
                            getActivity(),
                            getActivity().getClass().getSimpleName(),
                            "click_sponsored_hotel");

                    // A non-empty URL that does not contain "-hid-" opens in an external viewer
                    // through ACTION_VIEW. Every other hotel, including one with an empty URL,
                    // goes to the callbacks.
                    if (StringUtils.isNotEmpty(hotel.getUrl()) && !hotel.getUrl().contains("-hid-")) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(hotel
                                .getUrl()));
                        startActivity(browserIntent);
                    } else {
                        if (callbacks != null) {
                            callbacks.onSponsoredHotelClicked(hotel);
                        }
                    }
                }
            });

            llHotelsContainer.addView(hotelView);
        }

        // The container becomes visible after the loop, whatever the number of cards added,
        // including none.
        llHotelsContainer.setVisibility(View.VISIBLE);
    }
}
