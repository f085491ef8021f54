/*
 * Shows one hotel's overview screen and passes the user's choices on to a host through Callback.
 * The hotel is read from the fragment arguments in onCreate. onViewCreated then binds the header
 * images, rating, address, map, amenities, about section and the provider button listeners. The
 * host drives the provider area afterwards: onSearchStarted clears the providers and shows a
 * loader, updateProviders binds the results, and onSearchComplete shows sold-out when none arrived
 * and embeds the similar-hotels child fragment. The public update methods call getView(), so they
 * need the view to exist. Every forward to the host first checks that callback is non-null.
 */
package com.jalrono.lib.hotels.detail.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.HotelLibUtils;
import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.Provider;
import com.jalrono.lib.hotels.common.entity.RoomPrice;
import com.jalrono.lib.hotels.common.util.AnimationUtils;
import com.jalrono.lib.hotels.detail.activity.HotelImageGalleryActivity;
import com.jalrono.lib.hotels.detail.framework.loaders.SimilarHotelsLoader;
import com.jalrono.lib.hotels.detail.ui.AboutHotelUiHelper;
import com.jalrono.lib.hotels.detail.ui.HotelAmenitiesUiHelper;
import com.jalrono.lib.hotels.detail.ui.HotelOverviewProviderUiHelper;
import com.squareup.picasso.Picasso;

import java.text.ChoiceFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HotelOverviewFragment extends com.jalrono.lib.components.fragment.BaseFragment {

    /**
     * Simple class name, while TAG2 below holds the fully qualified form.
     */
    public static final String TAG = HotelOverviewFragment.class.getSimpleName();

    public static final String TAG2 = HotelOverviewFragment.class.getCanonicalName();

    /**
     * Argument key for the serialized hotel, also used as the extra key when the gallery activity
     * is launched.
     */
    public static final String KEY_HOTEL = "KEY_HOTEL";

    /**
     * Argument key for the current search request; onSearchStarted overwrites it and
     * showSimilarHotels reads it.
     */
    public static final String KEY_HOTEL_SEARCH_REQUEST = "KEY_HOTEL_SEARCH_REQUEST";

    /**
     * Request code for the gallery launch; a RESULT_OK reply to it makes onActivityResult open the
     * deals without scrolling.
     */
    public static final int REQUEST_CODE_SHOW_ROOMS = 505;

    /**
     * May stay null until setCallback is called, so every forwarding site checks it before use.
     */
    private Callback callback;

    /**
     * Set once in onCreate; its provider list is then replaced in place by updateProviders and
     * onSearchStarted, and every section reads that shared state.
     */
    private Hotel hotel;

    /**
     * Both objects go into the arguments Bundle so they survive fragment recreation; onCreate
     * reads only the hotel, and the request is read later when the similar hotels are built.
     */
    public static HotelOverviewFragment newInstance(Hotel hotel, HotelSearchRequest request) {
        HotelOverviewFragment hotelOverviewFragment = new HotelOverviewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_HOTEL, hotel);
        bundle.putSerializable(KEY_HOTEL_SEARCH_REQUEST, request);
        hotelOverviewFragment.setArguments(bundle);
        return hotelOverviewFragment;
    }

    /**
     * The framework recreates fragments through the no-argument constructor, which is why
     * newInstance passes data through arguments instead of constructor parameters.
     */
    public HotelOverviewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance; a fragment built any other way has no
        // arguments here.
        hotel = (Hotel) getArguments().getSerializable(KEY_HOTEL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.hot_fragment_hotel_overview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view is already attached to the fragment at this point, so the helpers below that
        // call getView() receive the same view.
        setupHeaderViewSection(view);
        setupAmenitiesSection(view);
        setupAboutHotelSection(view);
        setupProviderListeners();

        // Fades the whole view in only after every section has been bound.
        AnimationUtils.startViewFadeInAnimation(view);
    }

    private void setupAmenitiesSection(View view) {
        HotelAmenitiesUiHelper uiHelper = new HotelAmenitiesUiHelper(getActivity(), view.findViewById(R.id.htl_overview_amenities_container), hotel);
        uiHelper.bindView();
    }

    /**
     * Shows the about section only while the hotel has providers; it is re-run after each provider
     * change, so the section hides again when onSearchStarted empties the list.
     */
    private void setupAboutHotelSection(View view) {
        View aboutHotelsView = view.findViewById(R.id.htl_overview_about_hotels);
        if (hotel.hasProviders()) {
            AboutHotelUiHelper.bindView(getActivity(), aboutHotelsView, hotel);
            aboutHotelsView.setVisibility(View.VISIBLE);
        } else {
            aboutHotelsView.setVisibility(View.GONE);
        }
    }

    private void setupHeaderViewSection(View view) {
        setupHotelImages(view);
        setupHotelInfo(view);
        setupMap();
    }

    private void setupHotelImages(View view) {
        // The number of generated URLs picks the layout: none hides the whole image holder, one to
        // three each use their own container, and four or more share the four-slot grid.
        List<String> localPhotosUrls = HotelLibUtils.generateImageUrlsFromImageIds(hotel.getImagesUrls());
        ImageView imageView11;
        ImageView imageView21;
        ImageView imageView22;
        ImageView imageView31;
        ImageView imageView32;
        ImageView imageView33;
        TextView imgCountMsg;
        switch (localPhotosUrls.size()) {
            case 0:
                view.findViewById(R.id.htl_overview_image_holder).setVisibility(View.GONE);
                break;
            case 1:
                view.findViewById(R.id.htl_overview_top_image_container_1).setVisibility(View.VISIBLE);
                imageView11 = (ImageView) view.findViewById(R.id.htl_overview_diplay_image_11);
                Picasso.with(getContext()).load(localPhotosUrls.get(0))
                    .placeholder(R.drawable.pnr_placeholder_hotel_landscape)
                    .error(R.drawable.pnr_placeholder_hotel_landscape).into(imageView11);
                break;
            case 2:
                view.findViewById(R.id.htl_overview_top_image_container_2).setVisibility(View.VISIBLE);
                imageView21 = (ImageView) view.findViewById(R.id.htl_overview_diplay_image_21);
                imageView22 = (ImageView) view.findViewById(R.id.htl_overview_diplay_image_22);
                Picasso.with(getContext()).load(localPhotosUrls.get(0))
                    .placeholder(R.drawable.pnr_placeholder_hotel_landscape)
                    .error(R.drawable.pnr_placeholder_hotel_landscape).into(imageView21);
                Picasso.with(getContext()).load(localPhotosUrls.get(1))
                    .placeholder(R.drawable.pnr_placeholder_hotel_landscape)
                    .error(R.drawable.pnr_placeholder_hotel_landscape).into(imageView22);
                break;
            case 3:
                view.findViewById(R.id.htl_overview_top_image_container_3).setVisibility(View.VISIBLE);
                imageView31 = (ImageView) view.findViewById(R.id.htl_overview_diplay_image_31);
                imageView32 = (ImageView) view.findViewById(R.id.htl_overview_diplay_image_32);
                imageView33 = (ImageView) view.findViewById(R.id.htl_overview_diplay_image_33);
                Picasso.with(getContext()).load(localPhotosUrls.get(0))
                    .placeholder(R.drawable.pnr_placeholder_hotel_landscape)
                    .error(R.drawable.pnr_placeholder_hotel_landscape).into(imageView31);
                Picasso.with(getContext()).load(localPhotosUrls.get(1))
                    .placeholder(R.drawable.pnr_placeholder_hotel_landscape)
                    .error(R.drawable.pnr_placeholder_hotel_landscape).into(imageView32);
                Picasso.with(getContext()).load(localPhotosUrls.get(2))
                    .placeholder(R.drawable.pnr_placeholder_hotel_landscape)
                    .error(R.drawable.pnr_placeholder_hotel_landscape).into(imageView33);
                break;
            case 4:
                view.findViewById(R.id.htl_overview_top_image_container_all).setVisibility(View.VISIBLE);
                imageView11 = (ImageView) view.findViewById(R.id.htl_overview_diplay_image_1);
                imageView21 = (ImageView) view.findViewById(R.id.htl_overview_diplay_image_2);
                imageView31 = (ImageView) view.findViewById(R.id.htl_overview_diplay_image_3);
                imageView32 = (ImageView) view.findViewById(R.id.htl_overview_diplay_image_4);
                imgCountMsg = (TextView) view.findViewById(R.id.htl_overview_diplay_image_count);
                Picasso.with(getContext()).load(localPhotosUrls.get(0))
                    .placeholder(R.drawable.pnr_placeholder_hotel_landscape)
                    .error(R.drawable.pnr_placeholder_hotel_landscape).into(imageView11);
                Picasso.with(getContext()).load(localPhotosUrls.get(1))
                    .placeholder(R.drawable.pnr_placeholder_hotel_landscape)
                    .error(R.drawable.pnr_placeholder_hotel_landscape).into(imageView21);
                Picasso.with(getContext()).load(localPhotosUrls.get(2))
                    .placeholder(R.drawable.pnr_placeholder_hotel_landscape)
                    .error(R.drawable.pnr_placeholder_hotel_landscape).into(imageView31);
                Picasso.with(getContext()).load(localPhotosUrls.get(3))
                    .placeholder(R.drawable.pnr_placeholder_hotel_landscape)
                    .error(R.drawable.pnr_placeholder_hotel_landscape).into(imageView32);
                // With exactly four images every one is visible in the grid, so the extra-count
                // label is hidden.
                imgCountMsg.setVisibility(View.GONE);
                break;
            default:
                view.findViewById(R.id.htl_overview_top_image_container_all).setVisibility(View.VISIBLE);
                imageView11 = (ImageView) view.findViewById(R.id.htl_overview_diplay_image_1);
                imageView21 = (ImageView) view.findViewById(R.id.htl_overview_diplay_image_2);
                imageView31 = (ImageView) view.findViewById(R.id.htl_overview_diplay_image_3);
                imageView32 = (ImageView) view.findViewById(R.id.htl_overview_diplay_image_4);
                imgCountMsg = (TextView) view.findViewById(R.id.htl_overview_diplay_image_count);
                // The label shows how many images lie beyond the four on screen, counted from the
                // hotel's raw image list; for example 7 images gives 7 - 4 = 3.
                imgCountMsg.setText(String.format(getString(R.string.htl_image_count), hotel.getImagesUrls().size() - 4));
                Picasso.with(getContext()).load(localPhotosUrls.get(0))
                    .placeholder(R.drawable.pnr_placeholder_hotel_landscape)
                    .error(R.drawable.pnr_placeholder_hotel_landscape).into(imageView11);
                Picasso.with(getContext()).load(localPhotosUrls.get(1))
                    .placeholder(R.drawable.pnr_placeholder_hotel_landscape)
                    .error(R.drawable.pnr_placeholder_hotel_landscape).into(imageView21);
                Picasso.with(getContext()).load(localPhotosUrls.get(2))
                    .placeholder(R.drawable.pnr_placeholder_hotel_landscape)
                    .error(R.drawable.pnr_placeholder_hotel_landscape).into(imageView31);
                Picasso.with(getContext()).load(localPhotosUrls.get(3))
                    .placeholder(R.drawable.pnr_placeholder_hotel_landscape)
                    .error(R.drawable.pnr_placeholder_hotel_landscape).into(imageView32);
                break;
        }
        // Tapping the image area opens the gallery for a result; onActivityResult handles the
        // reply under REQUEST_CODE_SHOW_ROOMS.
        view.findViewById(R.id.htl_overview_image_holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HotelImageGalleryActivity.class);
                intent.putExtra(KEY_HOTEL, hotel);
                startActivityForResult(intent, REQUEST_CODE_SHOW_ROOMS);
            }
        });
    }

    private void setupHotelInfo(View view) {
        ImageView ivTripAdvisorRating = (ImageView) view.findViewById(R.id.iv_hotel_overview_tripadvisor_rating);
        TextView tvTripAdvisorReviewCount = (TextView) view.findViewById(R.id.tv_hotel_overview_tripadvisor_rating);
        // With no TripAdvisor data, the rating image and the review count are both hidden.
        if (hotel.getTripAdvisorData() != null) {
            Picasso.with(getActivity())
                .load(UrlBuilder.getTripAdvisorRatingImageUrl(hotel.getTripAdvisorData().getRating())).into(ivTripAdvisorRating);
            // The limits map a count below 1 (including 0) to the plural, exactly 1 to the
            // singular, and anything above 1 (from nextDouble(1) up) to the plural; for example 1
            // gives review and 5 gives reviews.
            ChoiceFormat choiceQns = new ChoiceFormat(new double[]{0, 1, ChoiceFormat.nextDouble(1)}, new String[]{getString(R.string.htl_txt_reviews), getString(R.string.htl_txt_review), getString(R.string.htl_txt_reviews)});
            String reviewString = choiceQns.format(hotel.getTripAdvisorData().getReviewCount());
            // The fixed English locale keeps the number in Western digits whatever the device
            // locale is.
            tvTripAdvisorReviewCount.setText(String.format(Locale.ENGLISH, "%d %s", hotel.getTripAdvisorData().getReviewCount(), reviewString));
            tvTripAdvisorReviewCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onOpenReviews();
                    }
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the space the views take, so the surrounding layout
            // does not shift.
            ivTripAdvisorRating.setVisibility(View.INVISIBLE);
            tvTripAdvisorReviewCount.setVisibility(View.INVISIBLE);
        }

        ((TextView) view.findViewById(R.id.tv_hotel_overview_location)).setText(hotel.getAddress());

        TextView tvStarCategory = (TextView) view.findViewById(R.id.tv_hotel_overview_star_rating);
        ImageView ivStarCategory = (ImageView) view.findViewById(R.id.iv_hotel_overview_star_rating);
        // The star count doubles as the drawable level, so a rating of 4 selects level 4 and the
        // text reads with 4. A zero or negative rating hides both views.
        if (hotel.getStarRating() > 0) {
            ivStarCategory.setImageLevel(hotel.getStarRating());
            tvStarCategory.setText(String.format(getString(R.string.htl_overview_star_hotel), hotel.getStarRating()));
        } else {
            ivStarCategory.setVisibility(View.INVISIBLE);
            tvStarCategory.setVisibility(View.INVISIBLE);
        }
    }

    private void setupMap() {

        // Both coordinates must be present, or the map section is hidden and no image request is
        // made.
        if (hotel.getLatitude() == null || hotel.getLongitude() == null) {
            getView().findViewById(R.id.iv_map).setVisibility(View.GONE);
            return;
        }
        ImageView imageView = (ImageView) getView().findViewById(R.id.iv_htl_overview_map);
        imageView.setVisibility(View.VISIBLE);

        // The static map image URL is built from the hotel by UrlBuilder.
        String imageUrl = UrlBuilder.getHotelDetailMapImageUrl(getContext(), hotel);

        Picasso.with(getActivity()).load(imageUrl).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The geo URI centres on 0,0 and queries the coordinates, with the encoded
                    // hotel name in brackets as the label. For example, lat 48.85, lng 2.35 and
                    // the name Hotel A give geo:0,0?q=48.85,2.35 (Hotel%20A). Encoding the name
                    // stops spaces or brackets from breaking the query.
                    Uri strUri = Uri.parse("geo:0,0?q=" + hotel.getLatitude() + "," +
                        hotel.getLongitude() + " (" + Uri.encode(hotel.getName()) + ")");
                    Intent intent = new Intent(Intent.ACTION_VIEW, strUri);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores the providers on the hotel, re-evaluates the about section and binds the best-deal
     * area. The cheapest provider is captured at the time of this call, so each later update
     * replaces the click listener with one for its own cheapest provider.
     */
    public void updateProviders(List<Provider> providers) {
        hotel.setProviders(providers);
        setupAboutHotelSection(getView());
        HotelOverviewProviderUiHelper.bindView(getActivity(), getView().findViewById(R.id.htl_overview_best_deal_layout), providers);
        final Provider bestProvider = hotel.getCheapestProvider();
        ((RelativeLayout) getView().findViewById(R.id.rl_htl_best_provider_container)).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        // Passes the captured provider together with its lowest room price to the
                        // host.
                        callback.onProviderSelected(bestProvider, bestProvider.getMinRoomPrice());
                    }
                }
            });
    }

    /**
     * The view must exist here, since every listener is set through getView(). The show-more link
     * asks for deals with scrolling, and both modify-search buttons go to the same callback.
     */
    private void setupProviderListeners() {
        ((TextView) getView().findViewById(R.id.tv_htl_overview_show_more_provider)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onOpenDeals(true);
                }
            }
        });
        ((TextView) getView().findViewById(R.id.htl_best_deal_modify_search)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onModifySearch();
                }
            }
        });
        ((TextView) getView().findViewById(R.id.htl_overview_sold_out_modify_search)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onModifySearch();
                }
            }
        });
    }

    /**
     * Stores the new request in the arguments so that the next showSimilarHotels uses its dates
     * and rooms. Clearing the providers hides the about section before the best-deal area switches
     * to its loader.
     */
    public void onSearchStarted(HotelSearchRequest request) {
        getArguments().putSerializable(KEY_HOTEL_SEARCH_REQUEST, request);
        hotel.setProviders(new ArrayList<Provider>());
        setupAboutHotelSection(getView());
        HotelOverviewProviderUiHelper.showLoaderView(getActivity(), getView().findViewById(R.id.htl_overview_best_deal_layout));
    }

    /**
     * Sold-out is shown only when no providers were delivered through updateProviders before this
     * call. The about section is then re-checked, and the similar hotels are loaded for the
     * current request.
     */
    public void onSearchComplete() {
        if (hotel.getProviders().isEmpty()) {
            HotelOverviewProviderUiHelper.showSoldOut(getActivity(), getView().findViewById(R.id.htl_overview_best_deal_layout));
        }

        setupAboutHotelSection(getView());
        showSimilarHotels();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the gallery opens the deals, and then without scrolling.
        if (requestCode == REQUEST_CODE_SHOW_ROOMS && resultCode == Activity.RESULT_OK && callback != null) {
            callback.onOpenDeals(false);
        }
    }

    private void showSimilarHotels() {
        // Reads the latest request, either the one given to newInstance or the one stored by
        // onSearchStarted.
        final HotelSearchRequest searchRequest = (HotelSearchRequest) getArguments().getSerializable(KEY_HOTEL_SEARCH_REQUEST);
        SimilarHotelsFragment sf = SimilarHotelsFragment.newInstance(new SimilarHotelsLoader.Arguments(hotel.getId(),
            searchRequest.getCheckInDate(), searchRequest.getCheckOutDate(), searchRequest.getRoomList()));
        // replace swaps out any earlier child for each completed search instead of stacking them.
        // commitAllowingStateLoss lets the commit go ahead even after the state has been saved, at
        // the cost that the transaction may not be restored.
        getChildFragmentManager().beginTransaction().replace(R.id.htl_overview_similar_hotel_container, sf, SimilarHotelsFragment.TAG2).commitAllowingStateLoss();
        // A tap on a similar hotel reaches the host as a request to open that hotel.
        sf.setCallback(new SimilarHotelsFragment.Callback() {
            @Override
            public void onItemClick(HotelSearchRequest hotelSearchRequest) {
                if (callback != null) {
                    callback.onOpenNewHotel(hotelSearchRequest);
                }
            }
        });
    }

    /**
     * Implemented by the host to receive every user action this fragment cannot handle itself.
     */
    public interface Callback {

        void onProviderSelected(Provider provider, RoomPrice roomPrice);

        void onOpenReviews();

        /**
         * The flag is true from the show-more link and false after returning from the gallery.
         */
        void onOpenDeals(boolean scroll);

        void onModifySearch();

        void onOpenNewHotel(HotelSearchRequest searchRequest);
    }
}
