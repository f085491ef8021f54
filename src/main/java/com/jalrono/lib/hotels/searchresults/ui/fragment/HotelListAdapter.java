/*
 * Binds Hotel search results to hot_row_hotel_list rows, caching each row's subviews in a
 * ViewHolder kept as the view's tag. getView finds or creates the holder and then
 * populateViewHolder runs a fixed sequence of setters for the image, name, price, cashback,
 * distance, benefits, ratings and wishlist icon. The landmark and search request are mutable state
 * that the owner can swap between binds. The distance line reads the current landmark on every
 * bind, so it must be non-null by then. Tapping the wishlist icon checks the network, flips the
 * icon for logged-in users and reports the hotel through Callbacks.
 */
package com.jalrono.lib.hotels.searchresults.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.HotelLibUtils;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.Landmark;
import com.jalrono.lib.hotels.common.entity.Provider;
import com.jalrono.lib.hotels.common.entity.RoomPrice;
import com.jalrono.lib.utils.CurrencyUtils;
import com.jalrono.lib.utils.GeoUtils;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.lib.utils.ImageUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.text.ChoiceFormat;
import java.util.List;

class HotelListAdapter extends ArrayAdapter<Hotel> {

    public static final String TAG = HotelListAdapter.class.getSimpleName();

    /**
     * Read once when the adapter is built, so a later currency change only shows after a new
     * adapter is created.
     */
    private final String currencySymbol = CurrencyUtils.getInstance().getCurrencySymbol();

    private Callbacks callbacks;

    private HotelSearchRequest hotelSearchRequest;

    private Landmark landmark;

    public interface Callbacks {
        void onHotelSaveOptionClicked(Hotel hotel);
    }

    HotelListAdapter(Context context, HotelSearchRequest hotelSearchRequest, Landmark landmark, List<Hotel> hotels, Callbacks callbacks) {
        super(context, 0, hotels);
        this.hotelSearchRequest = hotelSearchRequest;
        this.callbacks = callbacks;
        this.landmark = landmark;
    }

    /**
     * Appends to the items already present rather than replacing them, so paged results can be
     * added in order.
     */
    void setHotelData(List<Hotel> hotelData) {
        for (Hotel hotel : hotelData) {
            add(hotel);
        }
    }

    public void setHotelSearchRequest(HotelSearchRequest hotelSearchRequest) {
        this.hotelSearchRequest = hotelSearchRequest;
    }

    public void setLandmark(Landmark landmark) {
        this.landmark = landmark;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Hotel hotel = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.hot_row_hotel_list, parent, false);
            viewHolder = getViewHolder(convertView);
            convertView.setTag(viewHolder);
            // A second, keyed tag holds the hotel's XId. It is rewritten in both branches so a
            // recycled row always carries the id of the hotel it now shows, while the untagged
            // slot keeps the ViewHolder.
            convertView.setTag(R.id.res_id, hotel.getXId());
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            convertView.setTag(R.id.res_id, hotel.getXId());
        }


        populateViewHolder(getContext(), viewHolder, hotel);

        return convertView;
    }

    private void populateViewHolder(Context context, final ViewHolder viewHolder, final Hotel hotel) {
        // The same landscape drawable is used while loading and on error, so a row never keeps a
        // previous hotel's image during the wait.
        Picasso.with(context).load(ImageUtils.getUrl(hotel.getId(), ImageUtils.Transform.LARGE))
                .placeholder(R.drawable.pnr_placeholder_hotel_landscape)
                .error(R.drawable.pnr_placeholder_hotel_landscape)
                .into(viewHolder.ivBackgroundImage);
        setHotelNameAndLocality(viewHolder, hotel);
        updateWishlistedHotelIcon(viewHolder, hotel.isWishlisted());
        setPrice(viewHolder, hotel);
        setCashback(viewHolder, hotel);
        setDistanceFromLandmark(context, viewHolder, hotel);
        setBenefits(viewHolder, hotel);
        setStarRating(viewHolder, hotel);
        setTripAdvisorData(viewHolder, hotel);
        setDividerVisibility(viewHolder, hotel);
        setAddToWishlistListener(viewHolder, hotel);
    }

    private void setHotelNameAndLocality(ViewHolder viewHolder, Hotel hotel) {
        // The name is written only when it has text. Locality falls back to the full address when
        // it is blank.
        if (StringUtils.hasText(hotel.getName())) {
            viewHolder.tvName.setText(hotel.getName());
        }
        if (StringUtils.hasText(hotel.getLocality())) {
            viewHolder.tvLocality.setText(hotel.getLocality());
        } else {
            viewHolder.tvLocality.setText(hotel.getAddress());
        }
    }

    private void setPrice(ViewHolder viewHolder, Hotel hotel) {
        // The price needs both the availability flag and a positive minimum. Otherwise both views
        // go INVISIBLE rather than GONE, so the row layout keeps its space.
        if (hotel.isPricesAvailable() && hotel.getMinPrice() > 0) {
            viewHolder.tvCurrency.setText(currencySymbol);
            viewHolder.tvPrice.setText(String.valueOf(hotel.getMinPrice()));
            viewHolder.tvPrice.setVisibility(View.VISIBLE);
            viewHolder.tvCurrency.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvPrice.setVisibility(View.INVISIBLE);
            viewHolder.tvCurrency.setVisibility(View.INVISIBLE);
        }
    }

    private void setDistanceFromLandmark(Context context, ViewHolder viewHolder, Hotel hotel) {

        // Produces text of the form "<formatted distance> <unit> from <landmark name>", taking the
        // unit from GeoUtils for this context.
        viewHolder.tvNearByLocality.setText(HotelLibUtils.getFormattedDistance(hotel.getDistanceFromReferenceLocation()) + " " + GeoUtils.getInstance(context).getDistanceUnit() + " from " + landmark.getName());

    }

    private void setStarRating(ViewHolder viewHolder, Hotel hotel) {
        // The star count is used directly as the drawable level, so the drawable picks the image
        // matching that rating, for example level 3 for a 3-star hotel.
        viewHolder.ivStarRating.setImageLevel(hotel.getStarRating());
    }

    private void setCashback(ViewHolder viewHolder, Hotel hotel) {
        // hasProviders guards the get(0) call. Cashback comes from the first provider's minimum
        // room price, and the row is GONE when it is 0 or less.
        if (hotel.hasProviders() && hotel.getProviders().get(0).getMinRoomPrice().getCashback() > 0) {
            viewHolder.llCashback.setVisibility(View.VISIBLE);
            viewHolder.tvCashback.setText(hotel.getProviders().get(0).getMinRoomPrice().getCashback() + " Cashback");
        } else {
            viewHolder.llCashback.setVisibility(View.GONE);
        }
    }

    private void setBenefits(ViewHolder viewHolder, Hotel hotel) {
        if (hotel.hasProviders()) {
            // Benefits come from the first room price of the cheapest provider, which may differ
            // from the provider used for cashback above.
            RoomPrice roomPrice = hotel.getCheapestProvider().getRoomPrices().get(0);
            boolean isPayAtHotel = roomPrice.isPayAtHotel();
            boolean isBreakfastIncluded = roomPrice.isBreakfastIncluded();
            boolean isRefundable = roomPrice.isRefundable();

            if (isPayAtHotel) {
                viewHolder.tvPayAtHotel.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvPayAtHotel.setVisibility(View.GONE);
            }
            if (isBreakfastIncluded) {
                viewHolder.tvFreeBreakfast.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvFreeBreakfast.setVisibility(View.GONE);
            }
            if (isRefundable) {
                viewHolder.tvFreeCancellation.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvFreeCancellation.setVisibility(View.GONE);
            }

            // The offers container is made INVISIBLE only when none of the three benefits applies,
            // keeping the row height steady.
            if (!isPayAtHotel && !isBreakfastIncluded && !isRefundable) {
                viewHolder.llOffers.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.llOffers.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.llOffers.setVisibility(View.INVISIBLE);
        }
    }

    private static void setDividerVisibility(ViewHolder viewHolder, Hotel hotel) {
        // The divider separates the stars from the TripAdvisor block, so it shows only when both a
        // nonzero star rating and TripAdvisor data exist.
        if (hotel.getStarRating() == 0 || hotel.getTripAdvisorData() == null) {
            viewHolder.viewDivider.setVisibility(View.GONE);
        } else {
            viewHolder.viewDivider.setVisibility(View.VISIBLE);
        }
    }

    private static void setTripAdvisorData(ViewHolder viewHolder, Hotel hotel) {
        if (hotel.getTripAdvisorData() != null) {
            viewHolder.tvTripadvisorRating.setVisibility(View.VISIBLE);
            viewHolder.ivTripadvisorLogo.setVisibility(View.VISIBLE);
            viewHolder.tvTripadvisorReviewCount.setVisibility(View.VISIBLE);
            viewHolder.tvTripadvisorRating.setText(String.valueOf(hotel.getTripAdvisorData().getRating()));
            // The limits {0, 1, just above 1} map counts to text. A count of 0 gives " Reviews", 1
            // gives " Review", and 12 gives " Reviews", so the row shows "(12 Reviews)". A
            // negative count falls below 0 and uses the first text.
            String pluralString = new ChoiceFormat(
                    new double[]{0, 1, ChoiceFormat.nextDouble(1)},
                    new String[]{" Reviews", " Review", " Reviews"}
            ).format(hotel.getTripAdvisorData().getReviewCount());
            viewHolder.tvTripadvisorReviewCount.setText("(" + hotel.getTripAdvisorData().getReviewCount() + pluralString + ")");
        } else {
            viewHolder.tvTripadvisorRating.setVisibility(View.GONE);
            viewHolder.ivTripadvisorLogo.setVisibility(View.GONE);
            viewHolder.tvTripadvisorReviewCount.setVisibility(View.GONE);
        }
    }

    private void updateWishlistedHotelIcon(ViewHolder viewHolder, boolean isWishlisted) {
        if (isWishlisted) {
            viewHolder.ivSavedHotel.setImageResource(R.drawable.hot_ic_wishlisted_hotel);
        } else {
            viewHolder.ivSavedHotel.setImageResource(R.drawable.hot_ic_unwishlisted_hotel);
        }
    }

    /**
     * The listener is set again on every bind so that a recycled row's click captures the hotel it
     * currently shows.
     */
    private void setAddToWishlistListener(final ViewHolder viewHolder, final Hotel hotel) {
        viewHolder.ivSavedHotel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    // Casts the adapter's context, so the adapter must be created with an
                    // Activity.
                    FeedbackUtils.showNoNetworkMessage((Activity) getContext());
                } else {
                    // Only the icon is flipped here, and only for logged-in users. The hotel's own
                    // wishlisted flag is left for the callback to change, and the next bind
                    // redraws the icon from that flag.
                    if (IxiAuth.getInstance().isLoggedIn()) {
                        updateWishlistedHotelIcon(viewHolder, !hotel.isWishlisted());
                    }
                    if (callbacks != null) {
                        callbacks.onHotelSaveOptionClicked(hotel);
                    }
                }
            }
        });
    }

    /********************************
     * Util methods
     ********************************/
    private static ViewHolder getViewHolder(View convertView) {
        // Looks up every subview once per inflated row so later binds avoid repeated findViewById
        // calls.
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_hotel_name);
        viewHolder.tvLocality = (TextView) convertView.findViewById(R.id.tv_hotel_address);
        viewHolder.ivBackgroundImage = (ImageView) convertView.findViewById(R.id.iv_hotel_image);
        viewHolder.tvNearByLocality = (TextView) convertView.findViewById(R.id.tv_near_by_locality);
        viewHolder.tvFreeBreakfast = (TextView) convertView.findViewById(R.id.tv_free_breakfast);
        viewHolder.tvFreeCancellation = (TextView) convertView.findViewById(R.id.tv_free_cancellation);
        viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_hotel_price);
        viewHolder.tvPayAtHotel = (TextView) convertView.findViewById(R.id.tv_pay_at_hotel);
        viewHolder.ivStarRating = (ImageView) convertView.findViewById(R.id.iv_star_rating);
        viewHolder.tvCashback = (TextView) convertView.findViewById(R.id.tv_ltc);
        viewHolder.ivShare = (ImageView) convertView.findViewById(R.id.iv_share_hotel);
        viewHolder.ivSavedHotel = (ImageView) convertView.findViewById(R.id.iv_saved_hotel);
        viewHolder.llCashback = (LinearLayout) convertView.findViewById(R.id.ll_cashback);
        viewHolder.tvCurrency = (TextView) convertView.findViewById(R.id.tv_currency);
        viewHolder.tvTripadvisorRating = (TextView) convertView.findViewById(R.id.tv_tripadvisor_rating);
        viewHolder.ivTripadvisorLogo = (ImageView) convertView.findViewById(R.id.iv_tripadvisor_logo);
        viewHolder.ivSoldOut = (ImageView) convertView.findViewById(R.id.iv_sold_out);
        viewHolder.viewDivider = (View) convertView.findViewById(R.id.view_divider_star_tripadvider);
        viewHolder.flSoldOutContainer = (FrameLayout) convertView.findViewById(R.id.fl_sold_out_container);
        viewHolder.tvTripadvisorReviewCount = (TextView) convertView.findViewById(R.id.tv_review_count);
        viewHolder.llOffers = (LinearLayout) convertView.findViewById(R.id.ll_hotel_offers_container);

        return viewHolder;
    }

    /********************************
     * Inner classes
     ********************************/
    private static class ViewHolder {

        /**
         * Filled once by getViewHolder and reused on each bind of the same row view.
         */
        TextView tvName;
        TextView tvLocality;
        ImageView ivBackgroundImage;
        TextView tvNearByLocality;
        TextView tvFreeBreakfast;
        TextView tvFreeCancellation;
        TextView tvPrice;

        TextView tvPayAtHotel;
        ImageView ivStarRating;
        TextView tvCashback;
        ImageView ivShare;
        ImageView ivSavedHotel;
        LinearLayout llCashback;

        LinearLayout llOffers;
        TextView tvCurrency;
        TextView tvTripadvisorRating;
        TextView tvTripadvisorReviewCount;
        ImageView ivTripadvisorLogo;
        ImageView ivSoldOut;
        View viewDivider;
        FrameLayout flSoldOutContainer;

    }

}
