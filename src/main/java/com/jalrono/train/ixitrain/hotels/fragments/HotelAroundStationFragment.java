/*
 * Shows a horizontal carousel of hotels near a train destination and hides its host when no
 * results can be shown. newInstance stores the trip details in the fragment arguments, and
 * onCreateView reads them back. onCreateView then sets up the title and list, subscribes
 * dataObserver to the view model's LiveData, and starts a fetch task only when an arrival date was
 * given. On a successful result with at least one hotel, dataObserver installs a
 * StationHotelAdapter and makes the container and the parent of the fragment's view visible. Any
 * result not marked successful hides that parent. The adapter binds each Hotel into a card and
 * tags the card view with it.
 */
package com.jalrono.train.ixitrain.hotels.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrono.lib.common.CommonUtils;
import com.jalrono.lib.core.data.Resource;
import com.jalrono.lib.ui.ScreenUtils;
import com.jalrono.lib.utils.ImageUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.hotels.HotelAroundStationViewModel;
import com.jalrono.train.ixitrain.hotels.entity.Hotel;
import com.jalrono.train.ixitrain.hotels.entity.HotelSearchRequest;
import com.jalrono.train.ixitrain.hotels.listener.HotelCardClickListener;
import com.jalrono.train.ixitrain.hotels.listener.MoreClickListener;
import com.jalrono.train.ixitrain.hotels.model.HotelsAroundStation;
import com.squareup.picasso.Picasso;

import java.text.ChoiceFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HotelAroundStationFragment extends Fragment {

    public static final String CANONICAL_NAME = HotelAroundStationFragment.class.getCanonicalName();

    /**
     * Argument keys are written in newInstance and read back in onCreateView, so both sides must
     * use these same constants.
     */
    private static final String KEY_DESTINATION_CITY_NAME = "KEY_DESTINATION_CITY_NAME";

    private static final String KEY_DESTINATION_STATION_CODE = "KEY_DESTINATION_STATION_CODE";

    private static final String KEY_ORIGIN_STATION_CODE = "KEY_ORIGIN_STATION_CODE";

    private static final String KEY_ARRIVING_DATE = "KEY_ARRIVING_DATE";

    private static final String KEY_TRAVEL_CLASS = "KEY_TRAVEL_CLASS";

    private static final String KEY_DARK_MODE = "KEY_DARK_MODE";

    public TextView categoryTitle;

    public RecyclerView hotelsRecyclerView;

    public HotelAroundStationListener listener;

    public LinearLayout container;

    /**
     * Set by dataObserver from every successful resource, even one whose hotel list is null or
     * empty, so it can hold a payload that was never displayed.
     */
    public HotelsAroundStation stationData;

    public TextView moreCta;

    public interface HotelAroundStationListener {

        void onSearchRequested(HotelSearchRequest request);

        void onHotelSelected(Hotel hotel, HotelSearchRequest searchRequest);
    }

    public static HotelAroundStationFragment newInstance(
        String destinationCityName,
        String originStationCode,
        String alternateDestinationStationCode,
        Date arrivingDate,
        String travelClass,
        Boolean darkMode
    ) {

        HotelAroundStationFragment fragment = new HotelAroundStationFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_DESTINATION_CITY_NAME, destinationCityName);
        bundle.putString(KEY_ORIGIN_STATION_CODE, originStationCode);
        bundle.putString(KEY_DESTINATION_STATION_CODE, alternateDestinationStationCode);
        bundle.putSerializable(KEY_ARRIVING_DATE, arrivingDate);
        bundle.putString(KEY_TRAVEL_CLASS, travelClass);
        // putBoolean takes a primitive, so the boxed darkMode is unboxed here and a null value
        // throws NullPointerException.
        bundle.putBoolean(KEY_DARK_MODE, darkMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(
        @NonNull LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {

        // Inflating with a null root means the layout's own root layout params are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.fragment_hotel_around_station, null);
        this.container = view.findViewById(R.id.ll_hotel_around_station);
        categoryTitle = view.findViewById(R.id.tv_category_title);
        // getArguments() is non-null only when the fragment was built through newInstance, and
        // every read in this method depends on that.
        String destinationCityName = getArguments().getString(KEY_DESTINATION_CITY_NAME);
        // The hotels_around resource is used as a format string, and the city name fills its
        // placeholder.
        categoryTitle.setText(
            String.format(getResources().getString(R.string.hotels_around), destinationCityName)
        );
        // The found view is cast to Button, so the layout must declare this id as a Button or the
        // cast fails at runtime.
        moreCta = (Button) view.findViewById(R.id.tv_category_more_cta);
        moreCta.setVisibility(View.VISIBLE);
        // Order matters here: the text appearance is applied after the 16sp size, so a size in
        // that style would replace it. The white colour is set last, so it wins over any colour in
        // the style.
        if (getArguments().getBoolean(KEY_DARK_MODE, false)) {
            categoryTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            categoryTitle.setTextAppearance(
                getContext(),
                R.style.JalronoTrainTheme_TextAppearance_Subhead
            );
            categoryTitle.setTextColor(Color.WHITE);
        }

        // more cta
        moreCta.setOnClickListener(new MoreClickListener(this));

        hotelsRecyclerView = view.findViewById(R.id.rv_home_page_ad_units);
        hotelsRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(
            getActivity(),
            LinearLayoutManager.HORIZONTAL,
            false
        );
        hotelsRecyclerView.setLayoutManager(mLayoutManager);

        String originStationCode = getArguments().getString(KEY_ORIGIN_STATION_CODE);
        String destinationStationCode = getArguments().getString(KEY_DESTINATION_STATION_CODE);
        Date arrivingDate = (Date) getArguments().getSerializable(KEY_ARRIVING_DATE);
        String travelClass = getArguments().getString(KEY_TRAVEL_CLASS);
        // ViewModelProviders.of(this) scopes the view model to this fragment, so the same instance
        // and LiveData are returned across view re-creation.
        HotelAroundStationViewModel mHotelAroundStationViewModel = ViewModelProviders.of(this)
            .get(HotelAroundStationViewModel.class);
        // The fragment is the lifecycle owner here, so dataObserver receives values only while the
        // fragment is at least started.
        mHotelAroundStationViewModel.nearbyHotelsLiveData.observe(this, dataObserver);
        // Without an arrival date nothing is fetched, and the container and parent keep whatever
        // visibility the layout gave them.
        if (arrivingDate != null) {
            // The task is handed the LiveData itself, and its result reaches dataObserver through
            // that LiveData.
            new HotelAroundStationViewModel.FetchNearbyHotelsTask(
                originStationCode,
                destinationStationCode,
                arrivingDate,
                travelClass,
                mHotelAroundStationViewModel.nearbyHotelsLiveData
            )
                .execute();
        }

        return view;
    }

    public Observer<Resource<HotelsAroundStation>> dataObserver = new Observer<Resource<HotelsAroundStation>>() {
        @Override
        public void onChanged(Resource<HotelsAroundStation> resource) {

            // A successful resource with a null or empty hotel list changes no visibility. A
            // non-success resource hides the parent whether or not a list was shown before.
            if (resource.isSuccess()) {
                stationData = resource.data;
                if (stationData != null
                    && stationData.hotels != null
                    && !stationData.hotels.isEmpty()) {
                    StationHotelAdapter hotelAdapter = new StationHotelAdapter(
                        getActivity(),
                        stationData.hotels,
                        stationData
                    );
                    hotelsRecyclerView.setAdapter(hotelAdapter);

                    // The parent of the fragment's view is shown as well as the inner container,
                    // which requires getView() to be non-null when a result arrives.
                    container.setVisibility(View.VISIBLE);
                    ((ViewGroup) getView().getParent()).setVisibility(View.VISIBLE);
                }
            } else {
                ((ViewGroup) getView().getParent()).setVisibility(View.GONE);
            }

        }
    };

    /**
     * Adapts a hotel list into fixed-width horizontal cards. The card width depends on how many
     * hotels there are.
     */
    public class StationHotelAdapter extends RecyclerView.Adapter {

        public Context context;

        public List<Hotel> hotels;

        public HotelsAroundStation stationData;

        public StationHotelAdapter(Context context, List<Hotel> hotels, HotelsAroundStation stationData) {

            super();
            this.context = context;
            this.hotels = hotels;
            this.stationData = stationData;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType
        ) {

            View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_nearby_hotel, parent, false);

            // The view was inflated with the RecyclerView as parent, so its params are
            // RecyclerView.LayoutParams and can be resized before the holder is built.
            ViewGroup.MarginLayoutParams layoutParams
                = (RecyclerView.LayoutParams) view.getLayoutParams();
            // several hotels show a peek of the next card, a single one fills the width
            if (hotels.size() > 1) {
                // On a 1080 px wide screen, 1080 × 0.87 = 939.6, truncated to 939 px. This leaves
                // part of the next card in view.
                layoutParams.width = (int) ((ScreenUtils.getScreenDimensions(parent.getContext())[0]) * 0.87f);
            } else {
                // A single card takes the screen width minus 16dp. At a density of 3 that is 1080
                // − 48 = 1032 px.
                layoutParams.width = ((ScreenUtils.getScreenDimensions(parent.getContext())[0])
                    - ScreenUtils.dpToPx(parent.getContext(), 16));
            }
            view.setLayoutParams(layoutParams);
            return new HotelViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            final HotelViewHolder materialHolder = (HotelViewHolder) holder;
            final Hotel hotel = hotels.get(position);

            // The same placeholder drawable serves both while loading and on error, so a failed
            // image looks like one still loading.
            Picasso
                .get()
                .load(ImageUtils.getImageUrl(hotel.getImage(), ImageUtils.Transform.THUMB))
                .placeholder(R.drawable.pnr_placeholder_hotel_portrait)
                .error(R.drawable.pnr_placeholder_hotel_portrait)
                .into(materialHolder.hotelImage);

            if (CommonUtils.isNotEmpty(hotel.getName())) {
                materialHolder.hotelName.setText(hotel.getName());
            } else {
                // The text is cleared explicitly because holders are reused, and a recycled card
                // would otherwise keep the previous hotel's name.
                materialHolder.hotelName.setText(null);
            }

            // The star rating is passed as the drawable level, so the image shown depends on the
            // level ranges of the star drawable. A rating of 0 hides the whole row.
            if (hotel.getStarRating()!=0) {
                materialHolder.starContainer.setVisibility(View.VISIBLE);
                materialHolder.starRating.setImageLevel(hotel.getStarRating());
            } else {
                materialHolder.starContainer.setVisibility(View.GONE);
            }

            // The locality is preferred, and the city is the fallback when the locality is empty.
            if (CommonUtils.isNotEmpty(hotel.getLocality())) {
                materialHolder.hotelLocation.setText(hotel.getLocality());
            } else {
                materialHolder.hotelLocation.setText(hotel.getCity());
            }

            // A null list, an empty list and a list of any size are all handled. Only the first
            // two entries are ever displayed.
            List<String> bestFor = hotel.getBestFor();
            if (bestFor == null) {
                materialHolder.bestForContainer.setVisibility(View.GONE);
            } else {
                int size = bestFor.size();
                if (size == 0) {
                    // show nothing
                    materialHolder.bestForContainer.setVisibility(View.GONE);
                } else if (size == 1) {
                    // show container and first persona
                    materialHolder.bestForContainer.setVisibility(View.VISIBLE);
                    materialHolder.bestForPersona1.setVisibility(View.VISIBLE);
                    materialHolder.bestForPersona2.setVisibility(View.GONE);
                    materialHolder.bestForPersona1.setText(bestFor.get(0).toString());
                } else {
                    // in case of more or equal to 2
                    // show container and first & second persona
                    materialHolder.bestForContainer.setVisibility(View.VISIBLE);
                    materialHolder.bestForPersona1.setVisibility(View.VISIBLE);
                    materialHolder.bestForPersona2.setVisibility(View.VISIBLE);
                    materialHolder.bestForPersona1.setText(bestFor.get(0).toString());
                    materialHolder.bestForPersona2.setText(bestFor.get(1).toString());

                }
            }

            if (hotel.getTripAdvisorRating() != null) {
                materialHolder.tripAdvisorContainer.setVisibility(View.VISIBLE);
                materialHolder.reviewCount.setVisibility(View.VISIBLE);
                materialHolder.tripAdvisorLogo.setVisibility(View.VISIBLE);

                // The limits map counts below 1 (including 0 and negatives) to "Reviews", exactly
                // 1 to "Review", and anything above 1 to "Reviews". For example 0 → Reviews, 1 →
                // Review, 7 → Reviews.
                double[] tripAdvisorlimits = {0.0d, 1.0d, ChoiceFormat.nextDouble(1.0d)};
                String[] tripAdvisorReviewCount = {"Reviews", "Review", "Reviews"};
                ChoiceFormat tripAdvisorFormat = new ChoiceFormat(tripAdvisorlimits, tripAdvisorReviewCount);
                String reviews = tripAdvisorFormat.format(hotel.getTripAdvisorRating().getReviewCount());

                // Locale.ENGLISH keeps the digits ASCII; a count of 7 renders as "(7 Reviews)".
                // The %d conversion requires the review count to be an integral type.
                materialHolder.reviewCount.setText(String.format(Locale.ENGLISH, "(%d %s)", hotel.getTripAdvisorRating().getReviewCount(), reviews));

                // The rating is formatted with "#.0" and English symbols to build the image file
                // name. 4.5 gives "4.5", 4 gives "4.0", and 0.5 gives ".5".
                Picasso.get().load(NetworkUtils.getBaseUrl() + "/rt-seo/pc/img/hotel/tripadvisor_rating_" + new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.ENGLISH)).format(hotel.getTripAdvisorRating().getRating()) + ".png")
                        .into(materialHolder.tripAdvisorLogo);
            } else {
               // Only the container is hidden; the review count and logo inside it keep their last
               // visibility and are set visible again on the next rated bind.
               materialHolder.tripAdvisorContainer.setVisibility(View.GONE);
            }

            // A zero or negative price hides the price block entirely instead of showing a zero
            // amount.
            if (hotel.getPrice() > 0) {
                materialHolder.priceText.setText(String.valueOf(hotel.getPrice()));
                materialHolder.priceContainer.setVisibility(View.VISIBLE);
            } else {
                materialHolder.priceContainer.setVisibility(View.GONE);
            }

            // The bound hotel is stored on the card view, so any code holding that view can
            // recover the hotel shown in it.
            materialHolder.itemView.setTag(hotel);
        }

        @Override
        public int getItemCount() {
            // A null list reports zero items instead of failing.
            return hotels == null ? 0 : hotels.size();
        }

        /**
         * Caches the card's child views once per holder, so binding does not repeat the
         * findViewById lookups.
         */
        public class HotelViewHolder extends RecyclerView.ViewHolder {
            public ImageView hotelImage;
            public ImageView starRating;
            public TextView hotelName;
            public TextView hotelLocation;
            public TextView priceText;
            public TextView reviewCount;
            public ImageView tripAdvisorLogo;
            public LinearLayout tripAdvisorContainer;
            public LinearLayout starContainer;
            public LinearLayout bestForContainer;
            public LinearLayout priceContainer;
            public TextView bestForPersona1;
            public TextView bestForPersona2;

            public HotelViewHolder(View view) {

                super(view);
                hotelImage = view.findViewById(R.id.iv_hotel_image);
                starRating = view.findViewById(R.id.iv_star_rating);
                hotelName = view.findViewById(R.id.tv_hotel_name);
                hotelLocation = view.findViewById(R.id.tv_hotel_location);
                priceText = view.findViewById(R.id.tv_hotel_price);
                TextView cashbackText = view.findViewById(R.id.tv_cashback);
                tripAdvisorLogo = view.findViewById(R.id.iv_tripadvisor_logo);
                tripAdvisorContainer = view.findViewById(
                    R.id.ll_htl_result_cards_trip_adviser_container
                );
                reviewCount = view.findViewById(R.id.tv_review_count);
                starContainer = view.findViewById(R.id.ll_htl_result_cards_star);
                bestForContainer = view.findViewById(R.id.ll_htl_result_cards_best_for);
                priceContainer = view.findViewById(R.id.ll_price_container);
                bestForPersona1 = view.findViewById(R.id.tv_htl_result_cards_best_for_persona_1);
                bestForPersona2 = view.findViewById(R.id.tv_htl_result_cards_best_for_persona_2);
                // The click listener is attached once, when the holder is created, so the same
                // listener serves every hotel later bound to this holder.
                view.setOnClickListener(new HotelCardClickListener(this));
            }
        }
    }
}
