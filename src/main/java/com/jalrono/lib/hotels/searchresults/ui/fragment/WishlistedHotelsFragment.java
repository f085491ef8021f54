/*
 * Shows the user's wishlisted hotels as a list with a placeholder for the empty or failed case.
 * When the view is created, a background loader fetches the wishlist, parses it, and then either
 * fills an ArrayAdapter or shows the placeholder. Tapping a row's save icon runs a per-hotel
 * WishlistHotelLoader; when that returns true, the row is removed and the host activity gets the
 * updated wishlist and id list through Callbacks. The fields wishlistedHotels, wishlistedHotelIds
 * and adapter are shared between the load result, the removal paths and the row views. Removal
 * only works after a successful load has set them.
 */
package com.jalrono.lib.hotels.searchresults.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrono.lib.components.framework.Result;
import com.jalrono.lib.components.helper.ProgressHelper;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.WishlistedHotelsHelper;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.RoomPrice;
import com.jalrono.lib.hotels.common.entity.WishlistedHotels;
import com.jalrono.lib.hotels.common.entity.WishlistedHotelsRequest;
import com.jalrono.lib.hotels.searchresults.framework.loader.WishlistHotelLoader;
import com.jalrono.lib.utils.ImageUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.CurrencyUtils;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.lib.utils.http.HttpClient;
import com.squareup.picasso.Picasso;

import java.text.ChoiceFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WishlistedHotelsFragment extends Fragment {

    /**
     * Key under which newInstance stores the request in the arguments bundle and onCreate reads it
     * back.
     */
    private static final String KEY_WISHLISTED_HOTELS_REQUEST = "KEY_WISHLISTED_HOTELS_REQUEST";

    /**
     * Key for the hotel bundle passed to restartLoader; the per-hotel onCreateLoader ignores args
     * and uses the hotel captured in its closure.
     */
    private static final String KEY_HOTEL = "KEY_HOTEL";

    public static final String TAG = WishlistedHotelsFragment.class.getSimpleName();

    public static final String TAG2 = WishlistedHotelsFragment.class.getCanonicalName();

    private static final int ID_LOADER = 1;

    private static final int ID_SAVED_HOTEL_LOADER = 105;

    /**
     * Starts at 1 and is decremented after each per-hotel load, so successive clicks use ids 1, 0,
     * -1 and so on. Each removal gets its own loader instead of restarting a pending one, and
     * these ids stay clear of 105.
     */
    private int nextWishlistLoaderId = ID_LOADER;

    private LinearLayout llPlaceholder;

    private ListView lvSavedHotels;

    private Adapter adapter;

    private WishlistedHotelsRequest wishlistedHotelsRequest;

    private Callbacks callback;

    private WishlistedHotels wishlistedHotels;

    private List<String> wishlistedHotelIds;

    /**
     * The request goes into the fragment arguments, so it is restored when the framework recreates
     * the fragment. onCreate expects those arguments to exist.
     */
    public static WishlistedHotelsFragment newInstance(WishlistedHotelsRequest request) {
        WishlistedHotelsFragment fragment = new WishlistedHotelsFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_WISHLISTED_HOTELS_REQUEST, request);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; callers
     * should use newInstance so the arguments are set.
     */
    public WishlistedHotelsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wishlistedHotelsRequest = (WishlistedHotelsRequest) getArguments().getSerializable(
                KEY_WISHLISTED_HOTELS_REQUEST);
        // Created before any load so the removal paths and callbacks always have a list, even
        // before the first result arrives.
        wishlistedHotelIds = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hot_fragment_saved_hotel, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        llPlaceholder = (LinearLayout) view.findViewById(R.id.ll_placeholder);
        lvSavedHotels = (ListView) view.findViewById(R.id.lv_saved_hotels);
        lvSavedHotels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows exist only after setUpViews has set the adapter, so a click implies a
                // non-null adapter.
                Hotel hotel = adapter.getItem(position);
                if (callback != null) {
                    callback.onHotelClicked(hotel);
                }
            }
        });
        // Runs on every view creation, for example when returning from the back stack. Restarting
        // loader 105 refetches the list each time.
        loadWishlistedHotels(wishlistedHotelsRequest);
    }

    /**
     * Called only after a successful load has set wishlistedHotels. An empty list shows the
     * placeholder and leaves adapter unset.
     */
    private void setUpViews() {

        if (!wishlistedHotels.getHotelList().isEmpty()) {
            adapter = new Adapter(getActivity(), wishlistedHotels.getHotelList());
            lvSavedHotels.setAdapter(adapter);
        } else {
            showPlaceholder();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time if the host activity cannot receive clicks and wishlist
        // changes.
        if (!(context instanceof Callbacks)) {
            throw new RuntimeException(
                    context.toString() + " must implement OnFragmentInteractionListener");
        }

        callback = (Callbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that loader results finishing after detach do not reach the old activity;
        // that is why every callback use is null-checked.
        callback = null;
    }

    private void showPlaceholder() {
        llPlaceholder.setVisibility(View.VISIBLE);
        lvSavedHotels.setVisibility(View.GONE);
    }

    /**
     * Unwishlists one hotel in the background. Only a true result removes the row and notifies the
     * host; any other result leaves the list as it is.
     */
    private void updateWishlistedStatus(final Hotel hotel) {
        LoaderManager.LoaderCallbacks<Boolean> loaderCallbacks =
                new LoaderManager.LoaderCallbacks<Boolean>() {
                    @Override
                    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
                        return new WishlistHotelLoader(getActivity(), hotel);
                    }

                    @Override public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
                        if (result) {
                            removeHotel(hotel);
                            if (callback != null) {
                                callback.onWishlistChanged(wishlistedHotels, wishlistedHotelIds);
                            }
                        }
                    }

                    @Override public void onLoaderReset(Loader<Boolean> loader) {

                    }
                };

        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_HOTEL, hotel);
        // restartLoader discards any earlier loader with the same id. forceLoad is what actually
        // starts the background work, and the post-decrement hands out the current id before
        // lowering it.
        getLoaderManager().restartLoader(nextWishlistLoaderId--, bundle, loaderCallbacks).forceLoad();
    }

    private void loadWishlistedHotels(final WishlistedHotelsRequest wishlistedHotelsRequest) {
        LoaderManager.LoaderCallbacks<Result<WishlistedHotels>> loaderCallbacks =
                new LoaderManager.LoaderCallbacks<Result<WishlistedHotels>>() {
                    @Override
                    public Loader<Result<WishlistedHotels>> onCreateLoader(int id, Bundle args) {
                        // Progress is shown when the loader is created and hidden in
                        // onLoadFinished, on both success and failure.
                        ProgressHelper.showProgress(getActivity());
                        return new WishlistedHotelsLoader(getActivity(), wishlistedHotelsRequest);
                    }

                    @Override
                    public void onLoadFinished(Loader<Result<WishlistedHotels>> loader,
                            Result<WishlistedHotels> result) {
                        ProgressHelper.hideProgress(getActivity());
                        if (result.isSuccess()) {
                            wishlistedHotels = result.getData();
                            setUpViews();
                            // Cleared and refilled after every successful load, so the ids always
                            // mirror the freshly parsed hotel list with no leftovers from an
                            // earlier fetch.
                            wishlistedHotelIds.clear();
                            for (Hotel hotel : wishlistedHotels.getHotelList()) {
                                wishlistedHotelIds.add(hotel.getId());
                            }
                        } else {
                            showPlaceholder();
                        }

                    }

                    @Override public void onLoaderReset(Loader<Result<WishlistedHotels>> loader) {

                    }
                };
        // WishlistedHotelsLoader does not start itself when the loader starts, so without
        // forceLoad loadInBackground would never run.
        getLoaderManager().restartLoader(ID_SAVED_HOTEL_LOADER, null, loaderCallbacks).forceLoad();
    }

    /**
     * Entry point for wishlist changes made outside this screen. It acts only when the hotel is no
     * longer wishlisted. It looks up the list's own instance by id, so adapter.remove gets the
     * object that is actually displayed even when the caller passes a different Hotel with the
     * same id.
     */
    public void updateWishlistStatus(Hotel hotel) {
        if (!hotel.isWishlisted()) {
            for (Hotel item : wishlistedHotels.getHotelList()) {
                if (item.getId().equals(hotel.getId())) {
                    item.setWishlisted(hotel.isWishlisted());
                    hotel = item;
                    break;
                }
            }
            removeHotel(hotel);
            if (callback != null) {
                callback.onWishlistChanged(wishlistedHotels, wishlistedHotelIds);
            }
        }
    }

    /**
     * Removes the hotel's row, refreshes the list and drops its id. The emptiness check reads the
     * same hotel list that setUpViews built the adapter on, and it switches to the placeholder
     * when the last row is removed.
     */
    private void removeHotel(Hotel hotel) {
        adapter.remove(hotel);
        adapter.notifyDataSetChanged();
        wishlistedHotelIds.remove(hotel.getId());
        if (wishlistedHotels.getHotelList().isEmpty()) {
            showPlaceholder();
        }
    }

    /**
     * Rows are recycled with no view holder, so getView resets every view's visibility and
     * listener on each bind. Otherwise state from a previous hotel would show through.
     */
    private class Adapter extends ArrayAdapter<Hotel> {

        private Context context;
        private String currencySymbol;

        public Adapter(Context context, List<Hotel> hotels) {
            super(context, 0, hotels);
            this.context = context;
            // Read once per adapter, so each row uses the currency symbol that was current when
            // the list was set up.
            currencySymbol = CurrencyUtils.getInstance().getCurrencySymbol();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.hot_row_hotel_list, null);
            }
            // Cashback and nearby-locality views from the shared row layout are never used on this
            // screen. Locality stays INVISIBLE rather than GONE so it keeps its space.
            view.findViewById(R.id.ll_cashback).setVisibility(View.GONE);
            view.findViewById(R.id.tv_near_by_locality).setVisibility(View.INVISIBLE);
            final Hotel hotel = getItem(position);
            // As in the results' rows, the first room price of the cheapest provider tells the offers.
            RoomPrice roomPrice = hotel.isPricesAvailable()
                    ? hotel.getCheapestProvider().getRoomPrices().get(0) : null;
            // When prices are unavailable roomPrice is null, and all three offer badges are
            // hidden.
            view.findViewById(R.id.tv_free_breakfast).setVisibility(
                    roomPrice != null && roomPrice.isBreakfastIncluded() ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.tv_free_cancellation).setVisibility(
                    roomPrice != null && roomPrice.isRefundable() ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.tv_pay_at_hotel).setVisibility(
                    roomPrice != null && roomPrice.isPayAtHotel() ? View.VISIBLE : View.GONE);
            ImageView hotelImageView = (ImageView) view.findViewById(R.id.iv_hotel_image);

            // The image URL is derived from the hotel id alone; the placeholder shows until the
            // image is loaded.
            Picasso.with(context)
                    .load(ImageUtils.getImageUrl(hotel.getId(),
                            ImageUtils.Transform.LARGE))
                    .placeholder(R.drawable.pnr_placeholder_hotel_landscape)
                    .into(hotelImageView);

            TextView tvHotelName = (TextView) view.findViewById(R.id.tv_hotel_name);
            tvHotelName.setText(hotel.getName());
            TextView tvHotelAddress = (TextView) view.findViewById(R.id.tv_hotel_address);
            tvHotelAddress.setVisibility(View.VISIBLE);

            // Locality is preferred over the full address. If both are empty, the view becomes
            // INVISIBLE so the row keeps its layout height.
            if (StringUtils.isNotEmpty(hotel.getLocality())) {
                tvHotelAddress.setText(hotel.getLocality());
            } else if (StringUtils.isNotEmpty(hotel.getAddress())) {
                tvHotelAddress.setText(hotel.getAddress());
            } else {
                tvHotelAddress.setVisibility(View.INVISIBLE);
            }

            TextView tvTripAdvisorRating = (TextView) view.findViewById(R.id.tv_tripadvisor_rating);
            ImageView ivTripAdvisorLogo = (ImageView) view.findViewById(R.id.iv_tripadvisor_logo);
            TextView tvReviewCount = (TextView) view.findViewById(R.id.tv_review_count);
            if (hotel.getTripAdvisorData() != null) {
                tvTripAdvisorRating.setText(String.valueOf(hotel.getTripAdvisorData().getRating()));
                // Singular suffix for exactly one review, plural otherwise
                String reviewText = new ChoiceFormat(new double[] { 0, 1, ChoiceFormat.nextDouble(
                        1) }, new String[] { " Reviews", " Review", " Reviews" })
                        .format(hotel.getTripAdvisorData().getReviewCount());
                // With limits 0, 1 and just above 1, a count of 1 gives "(1 Review)", while 0
                // gives "(0 Reviews)" and 5 gives "(5 Reviews)".
                tvReviewCount.setText("(" + hotel.getTripAdvisorData()
                                .getReviewCount() + reviewText + ")");
                tvTripAdvisorRating.setVisibility(View.VISIBLE);
                ivTripAdvisorLogo.setVisibility(View.VISIBLE);
                tvReviewCount.setVisibility(View.VISIBLE);
            } else {
                tvTripAdvisorRating.setVisibility(View.INVISIBLE);
                ivTripAdvisorLogo.setVisibility(View.INVISIBLE);
                tvReviewCount.setVisibility(View.INVISIBLE);
            }

            ImageView ivStarRating = (ImageView) view.findViewById(R.id.iv_star_rating);
            int starRating = hotel.getStarRating();
            // The star count is passed as the drawable level, so the image resource picks the
            // artwork for that level; 0 means no stars.
            ivStarRating.setImageLevel(starRating);

            View ivStarTADivider = view.findViewById(R.id.view_divider_star_tripadvider);
            // The divider sits between stars and TripAdvisor data, so it appears only when both
            // are shown.
            if (starRating == 0 || hotel.getTripAdvisorData() == null) {
                ivStarTADivider.setVisibility(View.GONE);
            } else {
                ivStarTADivider.setVisibility(View.VISIBLE);
            }

            TextView tvPrice = (TextView) view.findViewById(R.id.tv_hotel_price);
            TextView tvCurrency = (TextView) view.findViewById(R.id.tv_currency);

            final ImageView ivSaveHotel = (ImageView) view.findViewById(R.id.iv_saved_hotel);
            ivSaveHotel.setVisibility(View.VISIBLE);

            // Re-set on every bind so the closure holds this row's hotel, not the hotel a recycled
            // view last showed.
            ivSaveHotel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                        FeedbackUtils.showNoInternetToast(getActivity());
                    } else {
                        // The icon is hidden at once so repeated taps cannot start more loaders
                        // for the same hotel while the first is running.
                        ivSaveHotel.setVisibility(View.GONE);
                        updateWishlistedStatus(hotel);
                    }
                }
            });

            // The price and currency appear only for a positive inactive price; zero or less hides
            // both and keeps their space.
            if (hotel.getInactivePrice() > 0) {
                tvPrice.setText(String.valueOf(hotel.getInactivePrice()));
                tvCurrency.setText(currencySymbol);
                tvPrice.setVisibility(View.VISIBLE);
                tvCurrency.setVisibility(View.VISIBLE);
            } else {
                tvPrice.setVisibility(View.INVISIBLE);
                tvCurrency.setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }

    public interface Callbacks {

        void onHotelClicked(Hotel hotel);

        void onWishlistChanged(WishlistedHotels wishlistedHotels, List<String> wishlistedHotelIds);
    }

    /**
     * Static, so the background work holds no reference to the fragment. It builds the URL from
     * the request, fetches JSON, and returns a successful Result only when the expected data array
     * is present and parses.
     */
    public static class WishlistedHotelsLoader extends AsyncTaskLoader<Result<WishlistedHotels>> {

        public static final String TAG = WishlistedHotelsLoader.class.getCanonicalName();

        private WishlistedHotelsRequest request;

        public WishlistedHotelsLoader(Context context, WishlistedHotelsRequest request) {
            super(context);
            this.request = request;
        }

        @Override public Result<WishlistedHotels> loadInBackground() {
            try {
                String url = UrlBuilder.getWishlistedHotelsUrl(request);
                JSONObject response = HttpClient.getInstance().fetch(JSONObject.class, url);
                // A null response from the HTTP client is reported as a failed Result rather than
                // handled as missing data.
                if (response == null) {
                    return new Result<>(new Exception());
                }

                if (JsonUtils.hasKey(response, "data")) {
                    JSONObject wishJSONObject =
                            new JSONArray(JsonUtils.getString(response, "data")).getJSONObject(0);
                    WishlistedHotels wishlistedHotels =
                            WishlistedHotelsHelper.parseWishlistedHotels(wishJSONObject);
                    return new Result<>(wishlistedHotels);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached when the "data" key is missing or when any step above throws, so the caller
            // only ever sees success or a generic failure.
            return new Result<>(new Exception());
        }
    }
}
