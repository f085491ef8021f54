/*
 * Displays a hotel and the room deals a single-hotel search finds for it. The arguments carry a
 * search request, and sometimes a hotel, that onCreate reads into the hotel and hotelSearchRequest
 * fields. onViewCreated binds the toolbar, then starts a worker fragment through loadHotel. Its
 * first onSearchStarted builds the tab pager, and later searches only refresh the toolbar.
 * Provider lists and completion are forwarded to the pager adapter. The modify form, wishlist
 * loader and redirection requests all read those two shared fields, so replacing them changes what
 * later clicks act on. The single-page methods fill views that initView binds, so initView has to
 * run before any of them.
 */
package com.jalrono.lib.hotels.detail.fragment;

import com.jalrono.lib.components.fragment.BaseFragment;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import com.jalrono.lib.hotels.detail.ui.HotelDetailPagerAdapter;
import com.jalrono.lib.hotels.searchform.fragment.HotelSearchFormModifyFragment;
import com.jalrono.lib.utils.DateFormatter;
import com.wang.avi.AVLoadingIndicatorView;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.cardview.widget.CardView;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.login.BaseLazyLoginFragment;
import com.jalrono.lib.components.helper.ProgressHelper;
import com.jalrono.lib.components.framework.Result;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.HotelEventsTracker;
import com.jalrono.lib.hotels.common.HotelLibUtils;
import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelAmenity;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.Landmark;
import com.jalrono.lib.hotels.common.entity.Provider;
import com.jalrono.lib.hotels.common.entity.RedirectionParams;
import com.jalrono.lib.hotels.common.entity.RoomPrice;
import com.jalrono.lib.hotels.common.entity.TripAdvisorData;
import com.jalrono.lib.hotels.common.entity.TripAdvisorReview;
import com.jalrono.lib.hotels.common.util.RoomListUtils;
import com.jalrono.lib.hotels.detail.HotelRedirectionHelper;
import com.jalrono.lib.hotels.detail.activity.HotelImagesActivity;
import com.jalrono.lib.hotels.detail.framework.loaders.HotelDetailLoader;
import com.jalrono.lib.hotels.detail.framework.loaders.SimilarHotelsLoader;
import com.jalrono.lib.hotels.searchform.fragment.HotelSearchFormFragment;
import com.jalrono.lib.hotels.searchresults.framework.fragment.SingleHotelSearchWorkerFragment;
import com.jalrono.lib.hotels.searchresults.framework.loader.WishlistHotelLoader;
import com.jalrono.lib.utils.CurrencyUtils;
import com.jalrono.lib.utils.GeoUtils;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.lib.utils.ImageUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.LineSeparator;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.text.ChoiceFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows one hotel's details as tabbed pages under a toolbar. It is also the callback target for
 * the deals and overview pages, so their requests switch tabs, start redirections or reopen the
 * search form from here. The single-page screen of the older detail (cover, providers, reviews
 * and similar hotels on one page, in LOAD_FROM_HOTEL or LOAD_FROM_ID mode) keeps its pieces here.
 */
public class HotelDetailFragment extends BaseFragment
        implements HotelRedirectionHelper.Callbacks, HotelDetailCoverFragment.Callbacks,
        HotelSearchFormFragment.Callback, SingleHotelSearchWorkerFragment.Callbacks,
        HotelDealsFragment.Callback, HotelOverviewFragment.Callback {

    /**
     * Loader ids for the single-page screen. They only need to be distinct among loaders started
     * on this fragment's own loader manager.
     */
    public static final int ID_LOADER_HOTEL_DETAIL = 1;
    public static final int ID_LOADER_SIMILAR_HOTELS = 4;
    /**
     * Argument and extra keys. KEY_ID and KEY_STAR_RATING key the similar-hotels loader bundle,
     * and KEY_HOTEL keys both the arguments and the wishlist loader bundle.
     */
    public static final String KEY_ID = "KEY_ID";
    public static final String KEY_HOTEL = "KEY_HOTEL";
    public static final String KEY_HOTEL_SEARCH_REQUEST = "KEY_HOTEL_SEARCH_REQUEST";
    public static final String KEY_MODE = "KEY_MODE";
    public static final String KEY_LANDMARK = "KEY_LANDMARK";
    public static final String KEY_STAR_RATING = "KEY_STAR_RATING";
    public static final String KEY_PROVIDER = "KEY_PROVIDER";
    public static final String KEY_CITY_ID = "KEY_CITY_ID";
    public static final String KEY_ROOM_PRICE = "KEY_ROOM_PRICE";
    /**
     * Used by the single-page screen. The tabbed screen uses the separate constants further down
     * for its menu items and loader.
     */
    private static final int ID_LOADER_WISHLIST_HOTEL = 6;
    private static final int ID_MENU_SHARE = 0;
    private static final int ID_MENU_WISHLIST = 1;

    /**
     * Simple and canonical class names; child fragments in this class are looked up by their own
     * TAG2, the canonical-name variant.
     */
    public static final String TAG = HotelDetailFragment.class.getSimpleName();
    public static final String TAG2 = HotelDetailFragment.class.getCanonicalName();

    /**
     * Chooses which id the cover fragment gets and how the location line reads. Nothing in this
     * class assigns it, so it holds whatever value the field starts with unless set elsewhere.
     */
    private Mode mode;
    /**
     * The hotel being shown. It is null until the first search starts when the fragment is built
     * from a request alone, and it is replaced on every later search.
     */
    private Hotel hotel;
    /**
     * The request behind the current search. It is replaced after a modify or price search, and
     * its name and dates label the toolbar.
     */
    private HotelSearchRequest hotelSearchRequest;
    private Landmark landmark;
    private TextView tvSearchDates;
    private TextView tvAdultCount;
    private TextView tvRoomCount;
    private LinearLayout llProvidersContainer1;
    private LinearLayout llProvidersContainer2;
    private LinearLayout llSimilarHotel;
    private TextView tvSimilarHotelText;
    private TextView tvHotelAddress;
    private Button btnExpandProviders;
    private RelativeLayout llCheckInTime;
    private RelativeLayout llCheckOutTime;
    private TextView tvCheckInValue;
    private TextView tvCheckOutValue;
    private TextView tvHotelDetail;
    private LinearLayout llSearchDetails;
    private TextView tvPrice;
    private Button btnBookNow;
    private Button btnModify;
    private LinearLayout llProviderContainer;
    private ProgressBar pbProviderLoader;
    private Callbacks callbacks;
    private TextView tvAddress;
    private TextView tvBookingDisclaimer;
    private CardView cvOnlineBooking;
    private LinearLayout llReviews;
    private TextView tvNoResultsText;
    private LinearLayout llTripAdvisorContainer;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private ProgressBar pbBottomHorizontalBar;
    private FrameLayout flFareSummary;
    private TextView tvCurrency;
    /**
     * Eight amenity slots, filled by showAmenities in the order tvAmenity1 to tvAmenity8.
     * Available amenities fill from the front and missing ones from the back.
     */
    private TextView[] tvAmenitiesArray;
    private TextView tvAmenity1;
    private TextView tvAmenity2;
    private TextView tvAmenity3;
    private TextView tvAmenity4;
    private TextView tvAmenity5;
    private TextView tvAmenity6;
    private TextView tvAmenity7;
    private TextView tvAmenity8;

    /**
     * Receives provider lists broadcast for a hotel. It ignores them until a hotel is set and when
     * the hotel id differs, compared without regard to case.
     */
    private BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (hotel != null) {
                String id = intent.getStringExtra("KEY_HOTEL_ID");
                if (hotel.getId().equalsIgnoreCase(id)) {
                    // The serializable extra is cast unchecked. A payload that is not a List of
                    // Provider fails only when an element is used.
                    List<Provider> providers = (List<Provider>) intent.getSerializableExtra(
                            "KEY_HOTEL_PROVIDERS");
                    // A missing list leaves the spinner and the current rows as they are; an empty
                    // one reaches showProviders and draws nothing.
                    if (providers != null) {
                        pbProviderLoader.setVisibility(View.GONE);
                        showProviders(providers);
                    }
                }
            }
        }
    };

    /**
     * Fetches full details for the hotel whose id sits under KEY_ID in the loader bundle and
     * merges them into the hotel already held.
     */
    private LoaderManager.LoaderCallbacks<Hotel> hotelDetailLoaderCallbacks = new LoaderManager.LoaderCallbacks<Hotel>() {
        @Override
        public Loader<Hotel> onCreateLoader(int id, Bundle args) {
            return new HotelDetailLoader(getActivity(), args.getString("KEY_ID"));
        }

        @Override
        public void onLoadFinished(Loader<Hotel> loader, Hotel hotelDetail) {
            // With no detail result the screen cannot be completed, so the user gets a retry hint
            // and the host activity closes.
            if (hotelDetail == null) {
                Toast.makeText(getActivity(), getString(R.string.hot_please_try_again),
                        Toast.LENGTH_SHORT).show();
                getActivity().finish();
            } else {
                // Merges only these four parts into the existing hotel, so prices and providers
                // from the search stay. Descriptions are appended rather than replaced, so a
                // second load adds them again.
                hotel.setUrl(hotelDetail.getUrl());
                hotel.getDescriptions().addAll(hotelDetail.getDescriptions());
                hotel.setImagesUrls(hotelDetail.getImagesUrls());
                hotel.setTripAdvisorData(hotelDetail.getTripAdvisorData());
                // The UI is filled only after the merge so it sees the new data. The cover refresh
                // comes last and uses the image urls just copied in.
                setCompleteUi();
                setupToolbar();
                loadSimilarHotels();
                refreshHotelDetailCoverFragment();
            }
        }

        @Override
        public void onLoaderReset(Loader<Hotel> loader) {
        }
    };
    /**
     * Handles the single-page screen's wishlist toggle. The loader takes the hotel serialized
     * under KEY_HOTEL in its bundle.
     */
    private LoaderManager.LoaderCallbacks<Boolean> wishlistHotelCallbacks = new LoaderManager.LoaderCallbacks<Boolean>() {
        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            return new WishlistHotelLoader(getActivity(), (Hotel) args.getSerializable(KEY_HOTEL));
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean isSuccess) {
            // The menu item is re-enabled whatever the result, so the user can retry after a
            // failure.
            toolbar.getMenu().findItem(ID_MENU_WISHLIST).setEnabled(true);
            if (!isSuccess) {
                Toast.makeText(getActivity(), getString(R.string.hot_please_try_again),
                        Toast.LENGTH_SHORT).show();
            } else {
                // Only a success tells the host that the hotel changed. The icon refresh below
                // runs in both cases and reads the hotel's current flag.
                callbacks.onHotelDataChanged(hotel);
            }
            refreshMenu();
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {

        }
    };

    /**
     * Builds the single-page variant in LOAD_FROM_HOTEL mode. Every argument is stored as
     * Serializable, so each must be serializable when the arguments are saved.
     */
    public static HotelDetailFragment newInstance(HotelSearchRequest hotelSearchRequest,
                                                  Hotel hotel, Landmark landmark) {
        HotelDetailFragment fragment = new HotelDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_MODE, Mode.LOAD_FROM_HOTEL);
        bundle.putSerializable(KEY_HOTEL, hotel);
        bundle.putSerializable(KEY_HOTEL_SEARCH_REQUEST, hotelSearchRequest);
        bundle.putSerializable(KEY_LANDMARK, landmark);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Host listener for the single-page screen: similar-hotel picks and wishlist changes go here.
     */
    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }




    /**
     * The filled heart shows only when the hotel is flagged and a user is logged in; a logged-out
     * user sees the empty icon even for a flagged hotel.
     */
    private void refreshMenu() {
        if (hotel.isWishlisted() && IxiAuth.getInstance().isUserLoggedIn()) {
            toolbar.getMenu().findItem(ID_MENU_WISHLIST)
                    .setIcon(R.drawable.hot_ic_wishlisted_hotel);
        } else {
            toolbar.getMenu().findItem(ID_MENU_WISHLIST)
                    .setIcon(R.drawable.hot_ic_unwishlisted_hotel);
        }
    }

    /**
     * Binds the single-page layout's views into fields. Every single-page method that touches
     * these fields needs this to have run on the current view first.
     */
    private void initView(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
        tvSearchDates = (TextView) view.findViewById(R.id.tv_search_dates);
        tvAdultCount = (TextView) view.findViewById(R.id.tv_adult_count);
        tvRoomCount = (TextView) view.findViewById(R.id.tv_room_count);
        llProvidersContainer1 = (LinearLayout) view.findViewById(R.id.ll_providers_container1);
        llProvidersContainer2 = (LinearLayout) view.findViewById(R.id.ll_providers_container2);
        llSimilarHotel = (LinearLayout) view.findViewById(R.id.ll_similar_hotels_container);
        tvSimilarHotelText = (TextView) view.findViewById(R.id.tv_similar_hotel_text);
        tvHotelAddress = (TextView) view.findViewById(R.id.tv_hotel_complete_address);
        btnExpandProviders = (Button) view.findViewById(R.id.btn_expand_providers);
        llCheckInTime = (RelativeLayout) view.findViewById(R.id.ll_check_in_time);
        tvCheckInValue = (TextView) view.findViewById(R.id.tv_check_in_value);
        llTripAdvisorContainer = (LinearLayout) view.findViewById(R.id.ll_tripadvisor_container);
        llReviews = (LinearLayout) view.findViewById(R.id.ll_reviews);
        tvAddress = (TextView) view.findViewById(R.id.tv_address);
        llProviderContainer = (LinearLayout) view.findViewById(R.id.ll_provider_container);
        cvOnlineBooking = (CardView) view.findViewById(R.id.cv_online_booking);
        tvBookingDisclaimer = (TextView) view.findViewById(R.id.tv_booking_disclaimer);
        tvNoResultsText = (TextView) view.findViewById(R.id.tv_no_results_text);
        llCheckOutTime = (RelativeLayout) view.findViewById(R.id.ll_check_out_time);
        tvCheckOutValue = (TextView) view.findViewById(R.id.tv_check_out_value);
        tvHotelDetail = (TextView) view.findViewById(R.id.tv_hotel_detail);
        llSearchDetails = (LinearLayout) view.findViewById(R.id.ll_search_details);
        flFareSummary = (FrameLayout) view.findViewById(R.id.fl_fare_summary);
        // The fare bar stays hidden until refreshBookButton finds providers with a positive
        // minimum price.
        flFareSummary.setVisibility(View.GONE);
        btnBookNow = (Button) view.findViewById(R.id.btn_book_now);
        tvPrice = (TextView) view.findViewById(R.id.tv_fare);
        tvCurrency = (TextView) view.findViewById(R.id.tv_currency);
        btnModify = (Button) view.findViewById(R.id.btn_modify);
        // Opens the dated single-hotel search form under this fragment, starting from a copy of
        // the current request.
        btnModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No search form opens offline; the no-network message shows instead.
                if (!NetworkUtils.isConnected(getActivity())) {
                    FeedbackUtils.showNoNetworkMessage(getActivity());
                } else {
                    if (hotel != null) {
                        try {
                            // The request is cloned so that setting the mode and hotel id does not
                            // alter this fragment's own request before the user confirms. If
                            // cloning fails, nothing opens and only the stack trace is printed.
                            HotelSearchRequest hotelSearchRequest =
                                    HotelDetailFragment.this.hotelSearchRequest.clone();
                            hotelSearchRequest
                                    .setSearchMode(HotelSearchRequest.SearchMode.SINGLE_HOTEL_DATED);
                            hotelSearchRequest.setHotelMId(hotel.getId());
                            HotelSearchFormFragment hotelSearchFormFragment =
                                    (HotelSearchFormFragment) getChildFragmentManager().findFragmentByTag(
                                            HotelSearchFormFragment.TAG2);
                            // The form is added only if none is already attached under its tag, so
                            // repeated taps reuse the open one.
                            if (hotelSearchFormFragment == null) {
                                hotelSearchFormFragment = HotelSearchFormFragment
                                        .getInstance(hotelSearchRequest,
                                                HotelSearchFormFragment.Mode.SINGLE_HOTEL);
                                getChildFragmentManager().beginTransaction().add(R.id.fl_container_search_form,
                                        hotelSearchFormFragment, HotelSearchFormFragment.TAG2)
                                        .commitAllowingStateLoss();
                            }
                            // The callback is set on both new and found forms, so a form that is
                            // already attached also reports back here.
                            hotelSearchFormFragment.setCallback(HotelDetailFragment.this);
                            // Hides the dates and guests summary while the form covers that area;
                            // onSearchCancelled shows it again.
                            llSearchDetails.setVisibility(View.GONE);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        pbProviderLoader = (ProgressBar) view.findViewById(R.id.pb_progress);
        pbBottomHorizontalBar = (ProgressBar) view.findViewById(R.id.pb_bottom_horizontal_bar);
        tvAmenity1 = (TextView) view.findViewById(R.id.tv_amenity_1);
        tvAmenity2 = (TextView) view.findViewById(R.id.tv_amenity_2);
        tvAmenity3 = (TextView) view.findViewById(R.id.tv_amenity_3);
        tvAmenity4 = (TextView) view.findViewById(R.id.tv_amenity_4);
        tvAmenity5 = (TextView) view.findViewById(R.id.tv_amenity_5);
        tvAmenity6 = (TextView) view.findViewById(R.id.tv_amenity_6);
        tvAmenity7 = (TextView) view.findViewById(R.id.tv_amenity_7);
        tvAmenity8 = (TextView) view.findViewById(R.id.tv_amenity_8);
        // Slot order matters because showAmenities indexes this array from both ends.
        tvAmenitiesArray =
                new TextView[]{tvAmenity1, tvAmenity2, tvAmenity3, tvAmenity4, tvAmenity5,
                        tvAmenity6, tvAmenity7, tvAmenity8};
        // With no hotel yet, the tap only shows a toast.
        btnBookNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hotel != null) {
                    launchBooking();
                } else {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.hotel_not_loaded), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    /**
     * Fills the single-page body in this order: amenities, the search summary from the current
     * request, then the hotel's provider rows.
     */
    private void setUi(Hotel hotel) {
        showAmenities(hotel);
        setSearchInfo(hotelSearchRequest);
        showProviders(hotel.getProviders());
    }

    /**
     * Adds the cover only once per tag. The id comes from the hotel in LOAD_FROM_HOTEL mode and
     * from the request in LOAD_FROM_ID mode; with any other mode it is passed as null.
     */
    private void setupHotelDetailCoverFragment() {
        HotelDetailCoverFragment imageCoverFragment =
                (HotelDetailCoverFragment) getChildFragmentManager().findFragmentByTag(
                        HotelDetailCoverFragment.TAG2);
        if (imageCoverFragment == null) {
            String id = null;
            if (mode == Mode.LOAD_FROM_HOTEL) {
                id = hotel.getId();
            } else if (mode == Mode.LOAD_FROM_ID) {
                id = hotelSearchRequest.getHotelMId();
            }
            imageCoverFragment = HotelDetailCoverFragment.newInstance(id);
            imageCoverFragment.setCallbacks(this);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_cover, imageCoverFragment, HotelDetailCoverFragment.TAG2).commitAllowingStateLoss();
        }
    }

    /**
     * Books with the first provider in the hotel's list. After showProviders this is the first of
     * the filtered providers. With none, the toast tells a finished search with no prices apart
     * from one that found no availability.
     */
    private void launchBooking() {
        if (hotel.getProviders() != null && !hotel.getProviders().isEmpty()) {
            requestRedirectionData(hotel.getProviders().get(0));
        } else {
            Toast.makeText(getActivity(),
                    hotel.isSearchComplete() ? getString(R.string.no_prices_found) :
                            getString(R.string.no_availability_found), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the fare bar only when providers exist and the minimum price is above zero; a price of
     * 0 leaves the bar as it was.
     */
    private void refreshBookButton() {
        if (hotel.hasProviders() && hotel.getMinPrice() > 0) {
            flFareSummary.setVisibility(View.VISIBLE);
            tvCurrency.setText(CurrencyUtils.getInstance().getCurrencySymbol());
            if (hotel.hasProviders()) {
                tvPrice.setText(String.valueOf(hotel.getMinPrice()));
            }
        }
    }

    /**
     * Writes the search summary as HTML with bold numbers. The dates line changes only when both
     * dates are set, and the guest and room lines are always rewritten.
     */
    private void setSearchInfo(HotelSearchRequest searchRequest) {
        StringBuilder sb = new StringBuilder();

        if (searchRequest.getCheckInDate() != null && searchRequest.getCheckOutDate() != null) {
            // Day and month are formatted separately so only the day can be bold. The English
            // locale keeps month abbreviations the same on every device.
            SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("dd", Locale.ENGLISH);
            SimpleDateFormat monthOnlyFormat = new SimpleDateFormat("MMM", Locale.ENGLISH);
            sb.append("<b>" + dateOnlyFormat.format(searchRequest.getCheckInDate()) + "</b> "
                    + monthOnlyFormat.format(searchRequest.getCheckInDate()));
            sb.append(" - <b>" + dateOnlyFormat.format(searchRequest.getCheckOutDate()) + "</b> "
                    + monthOnlyFormat.format(searchRequest.getCheckOutDate()));
            tvSearchDates.setText(Html.fromHtml(sb.toString()));
        }

        // The builder is reused, so it is cleared before each new line.
        sb.setLength(0);
        // Occupancy counts adults plus children across all rooms, for example two rooms holding 2
        // adults and 1 child give 3.
        int totalOccupancy =
                RoomListUtils.getTotalAdultCount(searchRequest.getRoomList()) + RoomListUtils
                        .getTotalChildCount(searchRequest.getRoomList());
        // The ChoiceFormat picks the singular for any value below the next double after 1, and the
        // plural above it. So 0 or 1 reads "guest" and 3 reads "guests".
        sb.append("<b>" + totalOccupancy + "</b> " + new ChoiceFormat(
                new double[]{0, ChoiceFormat.nextDouble(1)},
                new String[]{getString(R.string.guest), getString(R.string.guests)})
                .format(totalOccupancy));

        tvAdultCount.setText(Html.fromHtml(sb.toString()));

        sb.setLength(0);
        // The same singular and plural rule applies to the room count, which is the number of
        // entries in the room list.
        sb.append("<b>" + searchRequest.getRoomList().size() + "</b> " + new ChoiceFormat(
                new double[]{0, ChoiceFormat.nextDouble(1)},
                new String[]{getString(R.string.room), getString(R.string.rooms)})
                .format(searchRequest.getRoomList().size()));
        tvRoomCount.setText(Html.fromHtml(sb.toString()));
        llSearchDetails.setVisibility(View.VISIBLE);
    }

    /**
     * Stops provider broadcasts from reaching views that are being torn down.
     */
    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(providerReceiver);
        super.onDestroyView();
    }

    /**
     * Empties and hides the provider section before a new price search. It also sets the hotel's
     * providers to null, which is why onSearchComplete checks for null before hasProviders.
     */
    private void clearProviders() {
        if (hotel != null) {
            llProviderContainer.setVisibility(View.GONE);
            cvOnlineBooking.setVisibility(View.GONE);
            tvBookingDisclaimer.setVisibility(View.GONE);
            llProvidersContainer1.removeAllViews();
            llProvidersContainer2.removeAllViews();
            llProvidersContainer1.setVisibility(View.GONE);
            llProvidersContainer2.setVisibility(View.GONE);
            btnExpandProviders.setVisibility(View.GONE);
            hotel.setProviders(null);
        }
    }

    /**
     * Draws provider rows and replaces the hotel's provider list with the filtered one. An empty
     * input changes nothing at all, not even the hotel's list.
     */
    private void showProviders(List<Provider> providers) {

        if (!providers.isEmpty()) {
            llProviderContainer.setVisibility(View.VISIBLE);
            pbProviderLoader.setVisibility(View.GONE);

            // Providers with no room prices are dropped first. Rows read each provider's minimum
            // room price, and the inactive price below reads the first room price.
            List<Provider> providersWithValidRoomPrices = new ArrayList();
            for (Provider provider : providers) {
                if (provider.getRoomPrices() != null && !provider.getRoomPrices().isEmpty()) {
                    providersWithValidRoomPrices.add(provider);
                }
            }

            // Old rows are removed before adding, so calling this again with a fresh list does not
            // duplicate rows.
            llProvidersContainer1.removeAllViews();
            llProvidersContainer2.removeAllViews();
            llProvidersContainer1.setVisibility(View.VISIBLE);
            if (llProvidersContainer2.getVisibility() != View.VISIBLE) {
                llProvidersContainer2.setVisibility(View.GONE);
            }

            // Keeps the providers that HotelLibUtils.filterProviders accepts for the WEB and APP
            // redirection types, the two types onRedirectionParamsReceived launches.
            List<Provider> filteredProviders =
                    HotelLibUtils.filterProviders(providersWithValidRoomPrices,
                            Provider.RedirectionType.WEB, Provider.RedirectionType.APP);
            if (!filteredProviders.isEmpty()) {
                cvOnlineBooking.setVisibility(View.VISIBLE);
                tvBookingDisclaimer.setVisibility(View.VISIBLE);
                // Rows exist from here on, so the "no results" text is hidden.
                tvNoResultsText.setVisibility(View.GONE);
                int index = 0;
                for (Provider provider : filteredProviders) {
                    View row = getProviderRow(provider);
                    final View divider = getActivity().getLayoutInflater()
                            .inflate(R.layout.hot_layout_divider, null);
                    // The first three rows go in the always-visible container, and the rest go in
                    // the collapsible one. With 5 providers, indices 0 to 2 go in the first
                    // container and 3 and 4 in the second. A divider follows each row except the
                    // very last overall one in the first container.
                    if (index < 3) {
                        llProvidersContainer1.addView(row);
                        if (index != filteredProviders.size() - 1) {
                            llProvidersContainer1.addView(divider);
                        }
                    } else {
                        llProvidersContainer2.addView(row);
                        llProvidersContainer2.addView(divider);
                    }
                    index++;
                }
                // The expand button appears only when there are at least four rows, so that the
                // second container has something in it.
                if (index > 3) {
                    btnExpandProviders.setVisibility(View.VISIBLE);
                    btnExpandProviders.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The click toggles the second container. The label is then chosen
                            // from the new visibility, so button text and state stay in step.
                            final int visibility = llProvidersContainer2.getVisibility();
                            llProvidersContainer2
                                    .setVisibility(visibility == View.VISIBLE ? View.GONE :
                                            View.VISIBLE);
                            if (llProvidersContainer2.getVisibility() == View.VISIBLE) {
                                //if container visible
                                btnExpandProviders.setText(R.string.hot_caps_view_less);
                            } else {
                                //if container not visible
                                btnExpandProviders.setText(R.string.hot_caps_view_all);
                            }
                        }
                    });
                }

            }

            // The hotel's list now holds only the filtered providers, so launchBooking and the
            // fare bar use the same set as the rows.
            hotel.setProviders(filteredProviders);
            if (!filteredProviders.isEmpty()) {
                // The first filtered provider's first room price becomes the hotel's inactive
                // price. Similar-hotel rows show this value when it is positive.
                hotel.setInactivePrice(filteredProviders.get(0).getRoomPrices().get(0).getPrice());
            }
            refreshBookButton();
        }
    }

    /**
     * Fills the static hotel sections from the hotel field. It needs the single-page layout to be
     * the current view, since it looks views up with getView().
     */
    private void setCompleteUi() {
        ((TextView) getView().findViewById(R.id.tv_hotel_name)).setText(hotel.getName());
        // The same address fills both address views, and the full-address view is shown only when
        // an address exists.
        if (hotel.getAddress() != null) {
            tvAddress.setText(hotel.getAddress());
        }
        if (hotel.getAddress() != null) {
            tvHotelAddress.setText(hotel.getAddress());
            tvHotelAddress.setVisibility(View.VISIBLE);
        }

        // The whole TripAdvisor block is shown only when the hotel carries TripAdvisor data.
        if (hotel.getTripAdvisorData() != null) {
            final LinearLayout llTripAdvisor = (LinearLayout) getView().findViewById(R.id.ll_tripadvisor);
            ImageView ivTripAdvisor = (ImageView) getView().findViewById(R.id.iv_tripadvisor_rating);
            Picasso.with(getActivity()).load(
                    hotel.getTripAdvisorData()
                            .getRatingImageUrl()).into(ivTripAdvisor);
            ivTripAdvisor.setVisibility(View.VISIBLE);
            llTripAdvisor.setVisibility(View.VISIBLE);
            llTripAdvisorContainer.setVisibility(View.VISIBLE);
            setTripAdvisorUi(hotel.getTripAdvisorData());
        }


        TextView tvHotelLocation = (TextView) getView().findViewById(R.id.tv_hotel_location);
        // The distance line names the landmark in LOAD_FROM_HOTEL mode, which needs a non-null
        // landmark argument, or "City center" in LOAD_FROM_ID mode. Any other mode leaves the line
        // invisible but still taking space.
        if (mode == Mode.LOAD_FROM_HOTEL) {
            tvHotelLocation.setText(HotelLibUtils.getFormattedDistance(
                    hotel.getDistanceFromReferenceLocation()) + " "
                    + GeoUtils.getInstance(getActivity()).getDistanceUnit()
                    + " from " + landmark.getName());
        } else if (mode == Mode.LOAD_FROM_ID) {
            tvHotelLocation.setText(HotelLibUtils.getFormattedDistance(
                    hotel.getDistanceFromReferenceLocation()) + " "
                    + GeoUtils.getInstance(getActivity()).getDistanceUnit()
                    + " from City center");
        } else {
            tvHotelLocation.setVisibility(View.INVISIBLE);
        }

        final ImageView ivStarRating = (ImageView) getView().findViewById(R.id.iv_star_rating);

        // The star drawable is a level list indexed by the rating, for example level 3 for a
        // three-star hotel. A rating of 0 hides it but keeps its space.
        if (hotel.getStarRating() > 0) {
            ivStarRating.setVisibility(View.VISIBLE);
            ivStarRating.setImageLevel(hotel.getStarRating());
        } else {
            ivStarRating.setVisibility(View.INVISIBLE);
        }
        // The static map and its tap-to-open appear only when both coordinates are present.
        if (hotel.getLatitude() != null && hotel.getLongitude() != null) {
            ImageView ivMap = (ImageView) getView().findViewById(R.id.iv_map);
            ivMap.setVisibility(View.VISIBLE);
            Picasso.with(getActivity())
                    .load(UrlBuilder.getHotelDetailMapImageUrl(getContext(), hotel))
                    .into(ivMap);
            ivMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Builds a geo: URI that searches the hotel's coordinates with its name in
                        // brackets as the label. If no app handles it, the tap only prints the
                        // stack trace.
                        Uri mapUri = Uri.parse(
                                "geo:0,0?q=" + hotel.getLatitude() + "," + hotel.getLongitude() + " ("
                                        + hotel.getName() + ")");
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
                        startActivity(mapIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            ((ImageView) getView().findViewById(R.id.iv_map)).setVisibility(View.GONE);
        }

        // Joins description paragraphs with the shared separator. The about section stays hidden
        // when the joined text is empty.
        String hotelDescription = TextUtils.join(LineSeparator.SEPARATOR, hotel.getDescriptions());

        if (StringUtils
                .isNotEmpty(hotelDescription)) {
            tvHotelDetail.setText(StringUtils
                    .trim(Html.fromHtml(hotelDescription)));
            getView().findViewById(R.id.ll_about_container).setVisibility(View.VISIBLE);
        }

        // Check-in and check-out times are shown only as a pair; if either is missing, both rows
        // stay as they were.
        if (hotel.getCheckIn() != null && hotel.getCheckOut() != null) {
            llCheckInTime.setVisibility(View.VISIBLE);
            tvCheckInValue.setText(hotel.getCheckIn());
            llCheckOutTime.setVisibility(View.VISIBLE);
            tvCheckOutValue.setText(hotel.getCheckOut());
        }
    }

    /**
     * Fills the TripAdvisor summary: rating image, counts, ranking, a bar per rating band, the
     * reviews link and up to three review rows.
     */
    private void setTripAdvisorUi(final TripAdvisorData tripAdvisorData) {
        ImageView ivTripAdvisorRating =
                (ImageView) getView().findViewById(R.id.iv_tripadvisor_rating_image);
        Picasso.with(getActivity()).load(
                UrlBuilder.getTripAdvisorRatingImageUrl(hotel.getTripAdvisorData().getRating()))
                .into(ivTripAdvisorRating);
        ((TextView) getView().findViewById(R.id.tv_total_reviews)).setText(
                String.valueOf(tripAdvisorData.getReviewCount()) + " Reviews");
        if (tripAdvisorData.getRankingInfo() != null && StringUtils.isNotBlank(tripAdvisorData
                .getRankingInfo())) {
            ((TextView) getView().findViewById(R.id.tv_ranking))
                    .setText(tripAdvisorData.getRankingInfo());
        }
        // The rating-based counts are read by index, 4 for excellent down to 0 for terrible, so a
        // non-empty list has to hold all five entries.
        if (tripAdvisorData.getRatingBasedCounts() != null && !tripAdvisorData
                .getRatingBasedCounts()
                .isEmpty()) {
            ((TextView) getView().findViewById(R.id.tv_excellent_count)).setText(
                    String.valueOf(tripAdvisorData.getRatingBasedCounts().get(4)));
            ((TextView) getView().findViewById(R.id.tv_very_good_count)).setText(
                    String.valueOf(tripAdvisorData.getRatingBasedCounts().get(3)));
            ((TextView) getView().findViewById(R.id.tv_average_count)).setText(
                    String.valueOf(tripAdvisorData.getRatingBasedCounts().get(2)));
            ((TextView) getView().findViewById(R.id.tv_poor_count)).setText(
                    String.valueOf(tripAdvisorData.getRatingBasedCounts().get(1)));
            ((TextView) getView().findViewById(R.id.tv_terrible_count)).setText(
                    String.valueOf(tripAdvisorData.getRatingBasedCounts().get(0)));

            ProgressBar pbExcellent = (ProgressBar) getView().findViewById(R.id.pb_excellent);
            ProgressBar pbVGood = (ProgressBar) getView().findViewById(R.id.pb_very_good);
            ProgressBar pbAverage = (ProgressBar) getView().findViewById(R.id.pb_average);
            ProgressBar pbPoor = (ProgressBar) getView().findViewById(R.id.pb_poor);
            ProgressBar pbTerrible = (ProgressBar) getView().findViewById(R.id.pb_terrible);
            // Every bar is tinted with the same green; only the blend mode of the first bar
            // differs.
            pbExcellent.getProgressDrawable()
                    .setColorFilter(ContextCompat.getColor(getActivity(),R.color.tripadvisor_green),
                            PorterDuff.Mode.SRC_ATOP);
            pbVGood.getProgressDrawable()
                    .setColorFilter(ContextCompat.getColor(getActivity(),R.color.tripadvisor_green),
                            PorterDuff.Mode.SRC_IN);
            pbAverage.getProgressDrawable()
                    .setColorFilter(ContextCompat.getColor(getActivity(),R.color.tripadvisor_green),
                            PorterDuff.Mode.SRC_IN);
            pbPoor.getProgressDrawable()
                    .setColorFilter(ContextCompat.getColor(getActivity(),R.color.tripadvisor_green),
                            PorterDuff.Mode.SRC_IN);
            pbTerrible.getProgressDrawable()
                    .setColorFilter(ContextCompat.getColor(getActivity(),R.color.tripadvisor_green),
                            PorterDuff.Mode.SRC_IN);

            // Each bar shows its band's share of the total review count as a whole percent. The
            // integer division drops the fraction, so 37 of 120 reviews gives 3700 / 120 = 30.
            int totalCount = tripAdvisorData.getReviewCount();

            pbExcellent.setProgress(
                    (tripAdvisorData.getRatingBasedCounts().get(4) * 100) / totalCount);
            pbVGood.setProgress(
                    (tripAdvisorData.getRatingBasedCounts().get(3) * 100) / totalCount);
            pbAverage.setProgress(
                    (tripAdvisorData.getRatingBasedCounts().get(2) * 100) / totalCount);
            pbPoor.setProgress(
                    (tripAdvisorData.getRatingBasedCounts().get(1) * 100) / totalCount);
            pbTerrible.setProgress(
                    (tripAdvisorData.getRatingBasedCounts().get(0) * 100) / totalCount);
        }

        // At most three reviews are drawn below, so the link counts the remainder. For example, 10
        // reviews reads "7 more traveller reviews", and 3 or fewer leaves the text unset.
        int moreReviews = tripAdvisorData.getReviewCount() - 3;
        if (moreReviews > 0) {
            ((TextView) getView().findViewById(R.id.tv_more_reviews))
                    .setText(String.valueOf(moreReviews) + " more traveller reviews");
        }

        Picasso.with(getActivity()).load(
                UrlBuilder.getTripAdvisorRatingImageUrl(tripAdvisorData.getRating()))
                .into((ImageView) getView().findViewById(R.id.iv_tripadvisor_rating));
        ((LinearLayout) getView().findViewById(R.id.ll_more_reviews_container))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The full reviews page opens in whatever app handles VIEW for its url.
                        // Offline, only the no-network message shows; a missing handler is logged
                        // to Crashlytics.
                        if (!NetworkUtils.isConnected(getActivity())) {
                            FeedbackUtils.showNoNetworkMessage(getActivity());
                        } else {
                            try {
                                Intent viewIntent =
                                        new Intent("android.intent.action.VIEW");
                                viewIntent.setData(Uri.parse(tripAdvisorData.getAllReviewsUrl()));
                                startActivity(viewIntent);
                            } catch (ActivityNotFoundException e) {
                                Crashlytics.logException(e);
                            }
                        }
                    }
                });

        // Draws the first three reviews at most. Rows are appended to llReviews without clearing
        // it first, so calling this twice adds them again.
        for (int i = 0; i < Math.min(tripAdvisorData.getTripAdvisorReviews().size(), 3); i++) {
            TripAdvisorReview tripAdvisorReview = tripAdvisorData.getTripAdvisorReviews().get(i);
            View view = getActivity().getLayoutInflater()
                    .inflate(R.layout.hot_row_tripadvisor_review, null);
            ImageView ivUserRating = ((ImageView) view.findViewById(R.id.iv_user_rating));
            // A review without a rating keeps the image slot invisible so the row layout does not
            // shift.
            if (tripAdvisorReview.getRating() != null) {
                Picasso.with(getActivity()).load(UrlBuilder.getTripAdvisorRatingImageUrl(
                        tripAdvisorReview.getRating())).into(ivUserRating);
                ivUserRating.setVisibility(View.VISIBLE);
            } else {
                ivUserRating.setVisibility(View.INVISIBLE);
            }
            ((TextView) view.findViewById(R.id.tv_review_title))
                    .setText(tripAdvisorReview.getReviewTitle());
            ((TextView) view.findViewById(R.id.tv_review_text))
                    .setText(tripAdvisorReview.getReviewText());
            ((TextView) view.findViewById(R.id.tv_publish_date))
                    .setText(tripAdvisorReview.getPublishDate());
            ((TextView) view.findViewById(R.id.tv_user_name))
                    .setText(tripAdvisorReview.getUserName());
            llReviews.addView(view);
        }
    }

    /**
     * Builds one provider row showing the currency symbol and minimum room price, plus a cashback
     * line when the cashback is above zero. Both the row and its book button request redirection
     * for this provider.
     */
    private View getProviderRow(final Provider provider) {
        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.hot_row_hotel_price, null, false);
        ((TextView) view.findViewById(R.id.tv_hotel_price_total))
                .setText(CurrencyUtils.getInstance().getCurrencySymbol() + String.valueOf(
                        provider.getMinRoomPrice().getPrice()));
        int cashback = provider.getMinRoomPrice().getCashback();
        if (cashback > 0) {
            TextView tvCashback = (TextView) view.findViewById(R.id.tv_ltc_cashback);
            tvCashback.setVisibility(View.VISIBLE);
            tvCashback.setText(
                    "cashback " + CurrencyUtils.getInstance().getCurrencySymbol() + String.valueOf(cashback));
        }
        ImageView ivProviderLogo = (ImageView) view.findViewById(R.id.iv_provider_logo);
        Picasso.with(getActivity())
                .load(UrlBuilder.getProviderLogoUrl(getActivity(), provider.getId()))
                .into(ivProviderLogo);
        // The provider id is set as the logo's content description.
        ivProviderLogo.setContentDescription(Integer.toString(provider.getId()));

        Button btnBookNow = (Button) view.findViewById(R.id.btn_book_now);
        btnBookNow.setVisibility(View.VISIBLE);
        btnBookNow.setText(getString(R.string.book));
        btnBookNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRedirectionData(provider);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRedirectionData(provider);
            }
        });
        return view;
    }

    /**
     * Builds a similar-hotel card. It is inflated against the container so layout params fit, then
     * sized explicitly.
     */
    private View getSimilarHotelRow(final Hotel hotel, boolean multipleSimilarHotels) {
        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.hot_layout_similar_hotel, llSimilarHotel, false);
        ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
        // With several hotels each card takes 87 percent of the screen width, so the next card
        // peeks in; a 1080 px screen gives (int)(1080 * 0.87) = 939 px. A lone card fills the
        // width minus 24dp. Both are 127dp high.
        if (multipleSimilarHotels) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    (int) (FeedbackUtils.getScreenSize(getActivity())[0] * 0.87f),
                    FeedbackUtils.dpToPx(getActivity(), 127));
            layoutParams.setMargins(0, 0, FeedbackUtils.dpToPx(getActivity(), 10), 0);
            view.setLayoutParams(layoutParams);
        } else {
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    FeedbackUtils.getScreenSize(getActivity())[0] - FeedbackUtils.dpToPx(getActivity(), 24),
                    FeedbackUtils.dpToPx(getActivity(), 127)));
        }
        Picasso.with(getActivity()).load(ImageUtils.getImageUrl(hotel.getId(), ImageUtils.Transform.THUMB))
                .placeholder(R.drawable.pnr_placeholder_hotel_portrait)
                .error(R.drawable.pnr_placeholder_hotel_landscape).into(ivImage);
        ((TextView) view.findViewById(R.id.tv_hotel_name)).setText(hotel.getName());
        final TextView tvAddress = (TextView) view.findViewById(R.id.tv_similar_hotel_row_address);
        // The address is read without a null check, so a similar hotel needs a non-null address
        // here. An empty one hides the line but keeps its space.
        if (!hotel.getAddress().isEmpty()) {
            tvAddress.setText(hotel.getAddress());
        } else {
            tvAddress.setVisibility(View.INVISIBLE);
        }
        final TextView tvPrice = ((TextView) view.findViewById(R.id.tv_hotel_price));
        TextView tvCurrency = ((TextView) view.findViewById(R.id.tv_currency));
        // Only a positive inactive price is shown, and currency and price are hidden together
        // otherwise.
        if (hotel.getInactivePrice() > 0) {
            tvCurrency.setText(CurrencyUtils.getInstance().getCurrencySymbol());
            tvPrice.setText(String.valueOf(hotel.getInactivePrice()));
        } else {
            tvCurrency.setVisibility(View.INVISIBLE);
            tvPrice.setVisibility(View.INVISIBLE);
        }
        // The TripAdvisor image is shown only for a non-zero rating.
        if (hotel.getTripAdvisorData() != null && hotel.getTripAdvisorData().getRating() != 0) {
            final ImageView ivTripAdvisorRating =
                    (ImageView) view.findViewById(R.id.iv_tripadvisor_rating);
            ivTripAdvisorRating.setVisibility(View.VISIBLE);
            Picasso.with(getActivity()).load(UrlBuilder.getTripAdvisorRatingImageUrl(
                    hotel.getTripAdvisorData().getRating()))
                    .into(ivTripAdvisorRating);
        }
        ((ImageView) view.findViewById(R.id.iv_star_rating))
                .setImageLevel(hotel.getStarRating() * 2);
        return view;
    }

    /**
     * Adds one clickable card per similar hotel and then reveals the section. Cards are appended,
     * so a second call adds another set.
     */
    private void setSimilarHotelsUi(final List<Hotel> hotels) {
        for (final Hotel hotel : hotels) {
            // The card size depends on whether the list holds more than one hotel.
            View row = getSimilarHotelRow(hotel, hotels.size() > 1);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!NetworkUtils.isConnected(getActivity())) {
                        FeedbackUtils.showNoNetworkMessage(getActivity());
                    } else {
                        // The click does nothing without a host listener. Otherwise it passes a
                        // cloned dated single-hotel request for the tapped hotel, leaving this
                        // fragment's own request unchanged.
                        if (callbacks != null) {
                            try {
                                HotelSearchRequest hotelSearchRequest =
                                        HotelDetailFragment.this.hotelSearchRequest.clone();
                                hotelSearchRequest
                                        .setSearchMode(
                                                HotelSearchRequest.SearchMode.SINGLE_HOTEL_DATED);
                                hotelSearchRequest.setHotelMId(hotel.getId());
                                callbacks.onSimilarHotelSelected(hotelSearchRequest);
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            llSimilarHotel.addView(row);
        }
        llSimilarHotel.setVisibility(View.VISIBLE);
        tvSimilarHotelText.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the eight highlight slots and the full amenity list from the hotel's flag string.
     */
    private void showAmenities(Hotel hotel) {
        // The highlight set depends on the star rating: hotels of three stars or more get leisure
        // amenities, others get basics. Both lists hold exactly eight, one per slot.
        List<HotelAmenity> topAmenities = new ArrayList<>();
        if (hotel.getStarRating() >= 3) {
            topAmenities.add(HotelAmenity.SWIMMING_POOL);
            topAmenities.add(HotelAmenity.GYMNASIUM);
            topAmenities.add(HotelAmenity.SPA_BATH_JACUZZI);
            topAmenities.add(HotelAmenity.BAR_LOUNGE);
            topAmenities.add(HotelAmenity.HIGH_SPEED_INTERNET);
            topAmenities.add(HotelAmenity.AIR_CONDITIONED);
            topAmenities.add(HotelAmenity.PARKING);
            topAmenities.add(HotelAmenity.CONFERENCE_ROOMS);
        } else {
            topAmenities.add(HotelAmenity.PARKING);
            topAmenities.add(HotelAmenity.HIGH_SPEED_INTERNET);
            topAmenities.add(HotelAmenity.AIR_CONDITIONED);
            topAmenities.add(HotelAmenity.RESTAURANT);
            topAmenities.add(HotelAmenity.CABLE_SATELLITE_TV);
            topAmenities.add(HotelAmenity.RECEPTION_24_HOUR);
            topAmenities.add(HotelAmenity.SAFE_DEPOSIT_BOX);
            topAmenities.add(HotelAmenity.SECURITY_GUARD);
        }

        // The amenity string holds one flag per character, and '1' at index i means amenity
        // position i + 1. For "0101" that is positions 2 and 4. It is read without a null check.
        String rawAmenities = hotel.getAmenities();
        List<HotelAmenity> hotelAmenities = new ArrayList<>();
        List<HotelAmenity> hotelTopAmenities = new ArrayList<>();

        for (int i = 0; i < rawAmenities.length(); i++) {
            if (rawAmenities.charAt(i) == '1') {
                hotelAmenities.add(HotelAmenity.getAmenityFromPosition(i + 1));
                hotelTopAmenities.add(HotelAmenity.getAmenityFromPosition(i + 1));
            }
        }


        // Available highlights fill slots from the front, and missing ones fill from the back.
        // With eight highlights where the first is missing and the second present: i=0 goes to
        // slot 8-(0-0)-1 = 7; i=1 goes to slot 0 and availableCount becomes 1; a missing i=2 then
        // goes to slot 8-(2-1)-1 = 6.
        int availableCount = 0;
        for (int i = 0; i < topAmenities.size(); i++) {
            HotelAmenity amenity = topAmenities.get(i);
            if (hotelTopAmenities.contains(amenity)) {
                TextView tv = tvAmenitiesArray[availableCount];
                tv.setText(amenity.getName());
                tv.setCompoundDrawablesWithIntrinsicBounds(0,
                        HotelLibUtils.getAmenityIcon(amenity), 0, 0);
                availableCount++;
            } else {
                TextView tv = tvAmenitiesArray[topAmenities.size() - (i - availableCount) - 1];
                tv.setText(amenity.getName());
                tv.setCompoundDrawablesWithIntrinsicBounds(0,
                        HotelLibUtils.getAmenityDisabledIcon(amenity), 0, 0);
                // Missing highlights get the disabled icon, gray text and a strike-through, kept
                // on top of the slot's existing paint flags.
                tv.setTextColor(ActivityCompat.getColor(getActivity(), R.color.gray_medium_dark));
                tv.setPaintFlags(tvAmenitiesArray[
                        topAmenities.size() - (i - availableCount) - 1].getPaintFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }


        // availableCount counts matches among the highlights, so it never exceeds their count, and
        // the view-all button is hidden in every case.
        if (availableCount <= topAmenities.size()) {
            getView().findViewById(R.id.btn_view_all).setVisibility(View.GONE);
        }

        LinearLayout hotelAmenitiesContainer =
                (LinearLayout) getView().findViewById(R.id.ll_hotel_amenities);
        // each row shows up to three amenities
        for (int i = 0; i < hotelAmenities.size(); i++) {
            LinearLayout row = (LinearLayout) getActivity().getLayoutInflater()
                    .inflate(R.layout.hot_layout_amenity, null, false);
            ((TextView) row.findViewById(R.id.tv_amenity1))
                    .setText(hotelAmenities.get(i).getName());
            i++;
            if (i < hotelAmenities.size()) {
                ((TextView) row.findViewById(R.id.tv_amenity2))
                        .setText(hotelAmenities.get(i).getName());
                i++;
                if (i < hotelAmenities.size()) {
                    ((TextView) row.findViewById(R.id.tv_amenity3))
                            .setText(hotelAmenities.get(i).getName());
                } else {
                    row.findViewById(R.id.tv_amenity3).setVisibility(View.GONE);
                }
            } else {
                row.findViewById(R.id.tv_amenity2).setVisibility(View.GONE);
                row.findViewById(R.id.tv_amenity3).setVisibility(View.GONE);
            }
            hotelAmenitiesContainer.addView(row);
        }

        // A hotel with no flagged amenities hides the whole amenities section.
        if (hotelAmenities.isEmpty()) {
            getView().findViewById(R.id.ll_amenities_container).setVisibility(View.GONE);
        }
    }

    /**
     * Requests redirection for the provider's cheapest room. The answer comes back to
     * onRedirectionParamsReceived because this fragment is passed as the callback.
     */
    public void requestRedirectionData(Provider provider) {
        HotelRedirectionHelper
                .requestRedirectionParams(getActivity(), hotelSearchRequest, hotel, provider,
                        provider.getMinRoomPrice(), this);
    }

    /**
     * Launches the booking through the provider's app for APP redirection, and through the web
     * flow for any other type.
     */
    @Override
    public void onRedirectionParamsReceived(HotelSearchRequest hotelSearchRequest, Hotel hotel,
                                            Provider provider, RoomPrice roomPrice,
                                            RedirectionParams redirectionParams) {
        if (provider.getRedirectionType() == Provider.RedirectionType.APP) {
            HotelRedirectionHelper
                    .launchAppRedirection(getActivity(), hotelSearchRequest, hotel, provider,
                            roomPrice, redirectionParams);
        } else {
            HotelRedirectionHelper
                    .launchWebRedirection(getActivity(), hotelSearchRequest, hotel, provider,
                            roomPrice, redirectionParams);
        }
    }

    /**
     * Starts the similar-hotels load for the current hotel, keyed by its id and star rating.
     */
    private void loadSimilarHotels() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ID, hotel.getId());
        bundle.putInt(KEY_STAR_RATING, hotel.getStarRating());

        // A fresh callbacks object is built on each call, and restartLoader hands it to the loader
        // under this id.
        LoaderManager.LoaderCallbacks<Result<List<Hotel>>> callbacks = new LoaderManager.LoaderCallbacks<Result<List<Hotel>>>() {
            @Override
            public Loader<Result<List<Hotel>>> onCreateLoader(int id, Bundle args) {
                return new SimilarHotelsLoader(getActivity(), args.getString(KEY_ID),
                        args.getInt(KEY_STAR_RATING));
            }

            @Override
            public void onLoadFinished(Loader<Result<List<Hotel>>> loader, Result<List<Hotel>> result) {
                List<Hotel> similarHotels = result.getData();
                // A null or empty result leaves the section hidden and adds no cards.
                if (similarHotels != null) {
                    if (similarHotels.size() > 0) {
                        setSimilarHotelsUi(similarHotels);
                    }
                }
            }

            @Override
            public void onLoaderReset(Loader<Result<List<Hotel>>> loader) {
            }
        };
        // restartLoader drops any earlier load with the same id, and forceLoad starts fetching at
        // once rather than waiting for the loader to start on its own.
        getLoaderManager().restartLoader(ID_LOADER_SIMILAR_HOTELS, bundle, callbacks).forceLoad();
    }

    /**
     * Pushes the hotel's current image urls into the cover if one is attached; otherwise nothing
     * happens.
     */
    private void refreshHotelDetailCoverFragment() {
        HotelDetailCoverFragment imageCoverFragment = (HotelDetailCoverFragment)
                getChildFragmentManager().findFragmentByTag(
                        HotelDetailCoverFragment.TAG2);
        if (imageCoverFragment != null) {
            imageCoverFragment.refreshImages(hotel.getImagesUrls());
        }
    }

    /**
     * Replaces any running worker with one for the new request, so only one price search reports
     * here.
     */
    private void startPriceSearch(HotelSearchRequest hotelSearchRequest) {
        SingleHotelSearchWorkerFragment fragment = (SingleHotelSearchWorkerFragment)
                getChildFragmentManager()
                        .findFragmentByTag(SingleHotelSearchWorkerFragment.TAG2);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        fragment = SingleHotelSearchWorkerFragment.newInstance(hotelSearchRequest);
        fragment.setCallbacks(this);
        getChildFragmentManager().beginTransaction()
                .add(fragment, SingleHotelSearchWorkerFragment.TAG2).commitAllowingStateLoss();
        // The summary is drawn from the new request before the field is updated. The field is set
        // last, after the old providers are cleared.
        setSearchInfo(hotelSearchRequest);
        pbProviderLoader.setVisibility(View.VISIBLE);
        pbBottomHorizontalBar.setVisibility(View.VISIBLE);
        tvNoResultsText.setVisibility(View.GONE);
        // The expand label is reset because the provider rows will be rebuilt with the second
        // container collapsed.
        btnExpandProviders.setText(getString(R.string.hot_caps_view_all));
        clearProviders();
        this.hotelSearchRequest = hotelSearchRequest;
    }

    /**
     * Closing the form without searching removes it and brings back the search summary it covered.
     */
    @Override
    public void onSearchCancelled() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(
                HotelSearchFormFragment.TAG2);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        llSearchDetails.setVisibility(View.VISIBLE);
    }

    /**
     * A confirmed search closes the form, hides the old fare and starts a new price search with
     * the returned request.
     */
    @Override
    public void onSingleHotelSearchRequested(HotelSearchRequest hotelSearchRequest) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(
                HotelSearchFormFragment.TAG2);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        flFareSummary.setVisibility(View.GONE);
        startPriceSearch(hotelSearchRequest);
    }

    @Override
    public void onCitySearchLaunched(HotelSearchRequest hotelSearchRequest) {

    }

    /**
     * Opens the gallery at the tapped image. The list is cast to Serializable for the extra, so
     * its runtime class has to be serializable.
     */
    @Override
    public void onImageClicked(List<String> imagesUrls, int position) {
        Intent i = new Intent(getActivity(), HotelImagesActivity.class);
        i.putExtra("KEY_IMAGES", (Serializable) imagesUrls);
        i.putExtra("KEY_POSITION", position);
        startActivity(i);
    }

    /**
     * Runs the full single-page setup once, the first time a hotel arrives. Later searches keep
     * the hotel already shown.
     */
    @Override
    public void onSearchStarted(Hotel hotel) {
        if (this.hotel == null) {
            this.hotel = hotel;
            setupToolbar();
            refreshHotelDetailCoverFragment();
            // setUi and setCompleteUi come after the hotel field is set because both read it.
            // loadSimilarHotels needs its id and rating.
            setUi(hotel);
            setCompleteUi();
            loadSimilarHotels();
            ProgressHelper.dismissProgressDialog(getActivity());
            HotelEventsTracker.trackHotelDetail(getContext(), hotelSearchRequest, hotel);
        }
    }

    /**
     * The hotel keeps the raw list here, and showProviders then replaces it with the filtered
     * list.
     */
    @Override
    public void onProvidersReceived(List<Provider> providers) {
        hotel.setProviders(providers);
        showProviders(providers);
    }

    /**
     * The no-results text shows when the search ends with no providers, including after
     * clearProviders set the list to null.
     */
    @Override
    public void onSearchComplete() {
        if (hotel.getProviders() == null || !hotel.hasProviders()) {
            tvNoResultsText.setVisibility(View.VISIBLE);
        }
        pbBottomHorizontalBar.setVisibility(View.GONE);
        pbProviderLoader.setVisibility(View.GONE);
    }

    /**
     * A failed search cannot be recovered on this screen, so the host activity closes after the
     * message.
     */
    @Override
    public void onError() {
        Toast.makeText(getActivity(),
                getString(R.string.hotel_error_try_again_msg),
                Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }

    /**
     * The two ways the single-page screen can get its hotel, which change the cover id and the
     * location line.
     */
    public enum Mode {
        LOAD_FROM_HOTEL, LOAD_FROM_ID
    }

    /**
     * Host listener for the single-page screen.
     */
    public interface Callbacks {
        public void onSimilarHotelSelected(HotelSearchRequest hotelSearchRequest);

        public void onHotelDataChanged(Hotel hotel);
    }


    /**
     * Pattern for the toolbar dates: two-digit day and short month.
     */
    private static final String DATE_FORMAT = "dd MMM";

    /**
     * Menu item ids and the wishlist loader id used by the tabbed screen.
     */
    private static final int MENU_ITEM_SHARE_ID = 1;

    private static final int MENU_ITEM_WISH_LIST_ID = 2;

    private static final int LOADER_WISH_LIST_HOTEL_ID = 6;

    /**
     * Host listener for the tabbed screen: it hears of a successful wishlist change and of a
     * request to open another hotel.
     */
    public interface Callback {
        void onHotelWishListed(Hotel hotel);

        void onOpenSimilarHotel(HotelSearchRequest request);
    }

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private TextView tvToolbarTitle;

    private TextView tvToolbarDates;

    private AVLoadingIndicatorView avLoadingIndicatorView;

    /**
     * Created on the first search start and kept afterwards; its non-null value marks that the
     * pager already exists.
     */
    private HotelDetailPagerAdapter hotelDetailPagerAdapter;

    private Callback callback;

    /**
     * Builds the tabbed variant from a request alone, so the hotel field stays null until the
     * worker reports the first search start.
     */
    public static HotelDetailFragment newInstance(HotelSearchRequest hotelSearchRequest) {
        HotelDetailFragment hotelDetailFragment = new HotelDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_HOTEL_SEARCH_REQUEST, hotelSearchRequest);
        hotelDetailFragment.setArguments(bundle);
        return hotelDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values come back from the arguments on re-creation. The hotel is null when only a
        // request was passed.
        hotel = (Hotel) (getArguments().getSerializable(KEY_HOTEL));
        hotelSearchRequest = (HotelSearchRequest) (getArguments()
                .getSerializable(KEY_HOTEL_SEARCH_REQUEST));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hot_fragment_hotel_detail_2, container, false);
    }

    /**
     * Binds the toolbar and pager views, adds the menu, then starts the search with the loader
     * showing until the hotel arrives.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = (TabLayout) view.findViewById(R.id.tl_hotel_detail_sections);
        viewPager = (ViewPager) view.findViewById(R.id.vp_hotel_detail);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        tvToolbarTitle = (TextView) view.findViewById(R.id.tv_toolbar_title);
        tvToolbarDates = (TextView) view.findViewById(R.id.tv_toolbar_dates);

        avLoadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avl_progress_bar);

        // The toolbar is set up before loadHotel, since the worker's callbacks set the wishlist
        // icon on the menu item added here.
        setupToolbar();

        loadHotel(hotelSearchRequest);
        showLoader();

        // Tapping the toolbar title opens the modify-search form.
        view.findViewById(R.id.ll_toolbar_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openModifySearchFragment();
            }
        });
    }

    /**
     * The spinner and pager swap visibility, so only one shows at a time.
     */
    public void showLoader() {
        avLoadingIndicatorView.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
    }

    public void hideLoader() {
        avLoadingIndicatorView.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
    }

    /**
     * Starts a single-hotel search for the request. Any earlier worker is removed first, so a
     * modified search does not race the old one.
     */
    private void loadHotel(HotelSearchRequest hotelSearchRequest) {

        Fragment fragment = getChildFragmentManager().findFragmentByTag(
                SingleHotelSearchWorkerFragment.TAG2);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
        }

        SingleHotelSearchWorkerFragment singleHotelSearchWorkerFragment = SingleHotelSearchWorkerFragment
                .newInstance(hotelSearchRequest);
        // The callbacks are set on each new worker in code and are not kept in arguments.
        singleHotelSearchWorkerFragment
                .setCallbacks(new SingleHotelSearchWorkerFragment.Callbacks() {
                    @Override
                    public void onSearchStarted(Hotel hotel) {
                        // The first search builds the pager. Later ones tell the adapter a search
                        // restarted, passing the field request, and refresh the toolbar.
                        if (HotelDetailFragment.this.hotel != null && hotelDetailPagerAdapter != null) {
                            hotelDetailPagerAdapter.onSearchStarted(HotelDetailFragment.this.hotelSearchRequest);
                            refreshUiWithHotel(hotel);
                        } else {
                            setupUiWithHotel(hotel);
                        }
                        // The spinner is hidden on every search start, which reveals the pager.
                        hideLoader();

                        // The field is replaced only after the branch above, which reads its
                        // previous value to decide whether the pager exists.
                        HotelDetailFragment.this.hotel = hotel;
                    }

                    @Override
                    public void onProvidersReceived(List<Provider> providers) {
                        // This needs the hotel field set by onSearchStarted, so providers are
                        // expected only after a search has started.
                        HotelDetailFragment.this.hotel.setProviders(providers);
                        if (hotelDetailPagerAdapter != null) {
                            hotelDetailPagerAdapter.updateProviders(providers);
                        }
                    }

                    @Override
                    public void onSearchComplete() {
                        if (hotelDetailPagerAdapter != null) {
                            hotelDetailPagerAdapter.onSearchComplete();
                        }
                    }

                    // A failed search closes the host activity after a short message.
                    @Override
                    public void onError() {
                        Toast.makeText(getActivity(), getString(R.string.hotel_error_try_again_msg),
                                Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                });
        getChildFragmentManager().beginTransaction()
                .add(singleHotelSearchWorkerFragment, SingleHotelSearchWorkerFragment.TAG2)
                .commit();
    }

    /**
     * Used on later searches: the pager stays and only the wishlist icon and the toolbar title and
     * dates change.
     */
    private void refreshUiWithHotel(Hotel hotel) {
        setWishListMenuIcon(hotel.isWishlisted());
        setToolbarHotelNameAndDate();
    }

    /**
     * Runs once per pager. The menu listener reads the hotel field, so wishlist clicks send the
     * hotel of the latest search.
     */
    private void setupUiWithHotel(final Hotel hotel) {
        setWishListMenuIcon(hotel.isWishlisted());
        tvToolbarTitle.setText(hotel.getName());
        // A request built from the hotel id alone takes the hotel's name, which its modify form shows.
        hotelSearchRequest.setHotelName(hotel.getName());
        hotelDetailPagerAdapter = new HotelDetailPagerAdapter(getChildFragmentManager(),
                getContext(), hotel, hotelSearchRequest, this, this);

        // The tabs stay hidden until the pager has an adapter.
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setAdapter(hotelDetailPagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
        // Two offscreen pages stay attached, so switching between neighbouring tabs does not
        // rebuild them.
        viewPager.setOffscreenPageLimit(2);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                boolean returnValue = true;
                // Without a network every click is consumed and only the no-network message shows.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    FeedbackUtils.showNoNetworkMessage(getActivity());
                } else {
                    switch (menuItem.getItemId()) {
                        case MENU_ITEM_SHARE_ID:

                            break;
                        // A logged-in user's tap starts the wishlist loader at once. Otherwise the
                        // login screen opens, and the same load runs only after a successful
                        // login; errors and cancels do nothing.
                        case MENU_ITEM_WISH_LIST_ID:
                            if (IxiAuth.getInstance().isLoggedIn()) {
                                Bundle b = new Bundle();
                                b.putSerializable(KEY_HOTEL, HotelDetailFragment.this.hotel);
                                // The load runs on the activity's loader manager under the tabbed
                                // wishlist id, and restartLoader replaces any earlier load with
                                // that id.
                                getActivity()
                                        .getSupportLoaderManager()
                                        .restartLoader(LOADER_WISH_LIST_HOTEL_ID, b,
                                                wishListHotelCallbacks).forceLoad();
                            } else {
                                IxiAuth.getInstance().login(getActivity(),
                                        getString(R.string.hot_login_to_save),
                                        new BaseLazyLoginFragment.Callbacks() {
                                            @Override
                                            public void onLoginSuccessFull() {
                                                Bundle b = new Bundle();
                                                b.putSerializable(KEY_HOTEL, HotelDetailFragment.this.hotel);
                                                getActivity()
                                                        .getSupportLoaderManager()
                                                        .restartLoader(LOADER_WISH_LIST_HOTEL_ID, b,
                                                                wishListHotelCallbacks).forceLoad();
                                            }

                                            @Override
                                            public void onLoginError() {
                                            }

                                            @Override
                                            public void onLoginCancelled() {
                                            }
                                        });
                            }
                            break;
                        default:
                            // Unknown items return false so other handlers can process them.
                            returnValue = false;
                            break;
                    }
                }
                return returnValue;
            }
        });
    }

    /**
     * Sets the title and dates and routes the navigation icon to the activity's back handling. It
     * also adds the share item, hidden, and the wishlist item, which starts with the empty icon.
     */
    private void setupToolbar() {
        setToolbarHotelNameAndDate();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        toolbar.getMenu()
                .add(Menu.NONE, MENU_ITEM_SHARE_ID, 1, R.string.share)
                .setIcon(R.drawable.hot_ic_share).setVisible(false)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        toolbar.getMenu()
                .add(Menu.NONE, MENU_ITEM_WISH_LIST_ID, 2, R.string.hot_save)
                .setIcon(R.drawable.hot_ic_unwishlisted_hotel)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    }

    /**
     * Shows the hotel name only when the request has one; a request without a name leaves the
     * previous title. The dates are both formatted with DATE_FORMAT and joined with " - ".
     */
    private void setToolbarHotelNameAndDate() {

        // Setting name
        if (hotelSearchRequest.getHotelName() != null) {
            tvToolbarTitle.setText(hotelSearchRequest.getHotelName());
        }

        // Setting dates
        String checkInText = DateFormatter.formatDate(hotelSearchRequest.getCheckInDate(),
                DATE_FORMAT);
        String checkOutText = DateFormatter.formatDate(hotelSearchRequest.getCheckOutDate(),
                DATE_FORMAT);
        String datesString = checkInText + " - " + checkOutText;
        tvToolbarDates.setText(datesString);

    }

    /**
     * Finishes a tabbed-screen wishlist toggle. The menu item is re-enabled on every result, and a
     * failure shows a retry toast.
     */
    private LoaderManager.LoaderCallbacks<Boolean> wishListHotelCallbacks = new LoaderManager.LoaderCallbacks<Boolean>() {

        @Override
        public Loader<Boolean> onCreateLoader(int phase, Bundle args) {
            return new WishlistHotelLoader(getActivity(), (Hotel) args.getSerializable(KEY_HOTEL));
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean status) {
            toolbar.getMenu().findItem(MENU_ITEM_WISH_LIST_ID).setEnabled(true);
            if (!status) {
                Toast.makeText(getActivity(), getString(R.string.hot_please_try_again),
                        Toast.LENGTH_SHORT).show();
            } else {
                // The icon follows the field hotel's flag after the load, the hotel that was
                // sent to the loader.
                setWishListMenuIcon(hotel.isWishlisted());
                // The host hears of the change only on success and only if a listener was set.
                if (callback != null) {
                    callback.onHotelWishListed(hotel);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {
        }
    };

    /**
     * Swaps only the icon of the wishlist item, found by its tabbed-screen id.
     */
    private void setWishListMenuIcon(boolean isWishListed) {
        if (isWishListed) {
            toolbar.getMenu().findItem(MENU_ITEM_WISH_LIST_ID)
                    .setIcon(R.drawable.hot_ic_wishlisted_hotel)
            ;
        } else {
            toolbar.getMenu().findItem(MENU_ITEM_WISH_LIST_ID)
                    .setIcon(R.drawable.hot_ic_unwishlisted_hotel);
        }
    }

    /**
     * Called from a deals page with a chosen room. It requests redirection for that exact room and
     * launches it through the app or the web flow, by the provider's redirection type.
     */
    @Override
    public void onProviderSelected(final Provider provider, final RoomPrice roomPrice) {

        HotelRedirectionHelper.requestRedirectionParams(getActivity(), hotelSearchRequest, hotel,
                provider, roomPrice, new HotelRedirectionHelper.Callbacks() {
                    @Override
                    public void onRedirectionParamsReceived(HotelSearchRequest hotelSearchRequest,
                            Hotel hotel, Provider provider, RoomPrice roomPrice,
                            RedirectionParams redirectionParams) {
                        if (provider.getRedirectionType() == Provider.RedirectionType.APP) {
                            HotelRedirectionHelper.launchAppRedirection(getActivity(),
                                    hotelSearchRequest, hotel, provider, roomPrice,
                                    redirectionParams);
                        } else {
                            HotelRedirectionHelper.launchWebRedirection(getActivity(),
                                    hotelSearchRequest, hotel, provider, roomPrice,
                                    redirectionParams);
                        }
                    }
                });

    }

    /**
     * Moves the pager to the tab at position 2; animate comes from the caller.
     */
    @Override
    public void onOpenDeals(boolean animate) {
        viewPager.setCurrentItem(2, animate);
    }

    /**
     * Moves the pager to the tab at position 1, always animated.
     */
    @Override
    public void onOpenReviews() {
        viewPager.setCurrentItem(1, true);
    }

    @Override
    public void onSearchModifyRequested() {
        openModifySearchFragment();
    }

    @Override
    public void onModifySearch() {
        openModifySearchFragment();
    }

    /**
     * Passes the request for another hotel on to the host, if one is listening.
     */
    @Override
    public void onOpenNewHotel(HotelSearchRequest hotelSearchRequest) {
        if (callback != null) {
            callback.onOpenSimilarHotel(hotelSearchRequest);
        }
    }

    /**
     * Shows the modify form over the whole activity content and adds it to the back stack, so back
     * closes it. The form gets the current request as its starting point.
     */
    private void openModifySearchFragment() {
        HotelSearchFormModifyFragment hotelSearchFormModifyFragment = HotelSearchFormModifyFragment
                .newInstance(hotelSearchRequest, false, false, false);

        hotelSearchFormModifyFragment
                .setCallback(new HotelSearchFormModifyFragment.Callback() {
                    @Override
                    public void onNearMeSearchRequested(HotelSearchRequest hotelSearchRequest) {
                    }

                    // A confirmed search replaces the shared request before loadHotel, so the
                    // toolbar and the adapter read the new dates on the next search start.
                    @Override
                    public void onHotelSearchRequested(HotelSearchRequest hotelSearchRequest) {
                        HotelDetailFragment.this.hotelSearchRequest = hotelSearchRequest;
                        loadHotel(HotelDetailFragment.this.hotelSearchRequest);
                    }

                    @Override
                    public void onCitySearchRequested(HotelSearchRequest hotelSearchRequest) {
                    }
                });
        // The same slide animations play for add, remove and back-stack pops.
        getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_top, R.anim.slide_in_top,
                        R.anim.slide_out_top)
                .add(android.R.id.content, hotelSearchFormModifyFragment,
                        HotelSearchFormModifyFragment.TAG2)
                .addToBackStack(HotelSearchFormModifyFragment.TAG2).commit();
    }

    /**
     * Sets the listener used for wishlist results and for opening another hotel.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
