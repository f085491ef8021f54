/*
 * Binds a list of Hotel objects to cards that show an image, name, locality, price, star rating
 * and a rating logo. Images are loaded asynchronously with Picasso from URLs built by ImageUtils
 * and UrlBuilder. The list comes from the constructor and can be swapped with setHotelList.
 * Optional views are hidden with INVISIBLE rather than GONE, so each card keeps its layout space
 * when data is absent.
 */
package com.jalrono.lib.hotels.searchform.ui;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.utils.ImageUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HomeHotelsForYouAdapter extends RecyclerView.Adapter<HomeHotelsForYouAdapter.ViewHolder> {

    private List<Hotel> hotelList;
    private Context context;

    public HomeHotelsForYouAdapter(Context context, List<Hotel> hotelList) {
        this.hotelList = hotelList;
        this.context = context;
    }

    /**
     * Only replaces the reference and does not notify the RecyclerView, so callers must trigger
     * the refresh themselves.
     */
    public void setHotelList(List<Hotel> hotelList) {
        this.hotelList = hotelList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.htl_hotels_for_you_items, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Hotel hotel = hotelList.get(position);
        // The same placeholder drawable is shown while the image loads and when the load fails.
        Picasso.with(context).load(ImageUtils.getImageUrl(hotel.getId(),
                ImageUtils.Transform.LARGE))
                .placeholder(R.drawable.pnr_placeholder_hotel_landscape)
                .error(R.drawable.pnr_placeholder_hotel_landscape)
                .into(holder.ivHotelImage);
        holder.tvName.setText(hotel.getName());
        // Falls back to the full address when the locality is empty.
        if (StringUtils.isNotEmpty(hotel.getLocality())) {
            holder.tvLocality.setText(hotel.getLocality());
        } else {
            holder.tvLocality.setText(hotel.getAddress());
        }
        // The price shows only when the first provider has a minimum room price. The displayed
        // figure comes from getMinPrice, formatted with %d after a rupee sign, so 2499 shows as
        // ₹2499.
        if (hotel.hasProviders() && hotel.getProviders().get(0).getMinRoomPrice() != null) {
            holder.tvPrice.setText(String.format("\u20b9%d", hotel.getMinPrice()));
            holder.tvPrice.setVisibility(View.VISIBLE);
        } else {
            // Each optional view gets its visibility set in both branches because a recycled
            // holder keeps whatever the previous hotel left.
            holder.tvPrice.setVisibility(View.INVISIBLE);
        }

        // A rating of 0 is treated as no rating and hides the logo; otherwise the rating selects
        // the image URL to load.
        if (hotel.getTripAdvisorData() != null && (hotel.getTripAdvisorData().getRating() != 0)) {
            holder.ivTripadvisorLogo.setVisibility(View.VISIBLE);
            Picasso.with(context)
                    .load(UrlBuilder.getTripAdvisorRatingImageUrl(hotel.getTripAdvisorData().getRating()))
                    .into(holder.ivTripadvisorLogo);
        } else {
            holder.ivTripadvisorLogo.setVisibility(View.INVISIBLE);
        }

        //SetStar Rating
        if (hotel.getStarRating() > 0) {
            // The star rating is passed as the drawable level, so the image resource decides what
            // each level from 1 upward draws.
            holder.ivStarRating.setVisibility(View.VISIBLE);
            holder.ivStarRating.setImageLevel(hotel.getStarRating());
        } else {
            holder.ivStarRating.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Assumes a non-null list, so neither the constructor nor setHotelList may be given null.
        return hotelList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName;
        public TextView tvLocality;
        public TextView tvPrice;
        public ImageView ivHotelImage;
        public ImageView ivStarRating;
        public ImageView ivTripadvisorLogo;
        public LinearLayout viewContainer;

        public ViewHolder(View itemView) {
            super(itemView);


            tvName = (TextView) itemView.findViewById(R.id.tv_hotels_for_you_name);
            tvLocality = (TextView) itemView.findViewById(R.id.tv_hotels_for_you_address);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_hotels_for_you_price);
            ivHotelImage = (ImageView) itemView.findViewById(R.id.
                    iv_hotels_for_you_background_Image);
            ivStarRating = (ImageView) itemView.findViewById(R.id.iv_hotels_for_you_star_rating);
            ivTripadvisorLogo = (ImageView) itemView.findViewById(R.id.iv_hotels_for_you_trip_advisor);
            viewContainer = (LinearLayout) itemView.findViewById(R.id.ll_similar_hotels_container);

        }
    }

}
