/*
 * Binds WishlistedHotels groups to RecyclerView cards, each showing a city name, a count of the
 * hotels saved for it and a city background image loaded with Picasso. ViewHolder finds the three
 * views once per inflated card, and onBindViewHolder fills them from the list element at the bound
 * position. The list is held by reference and read on every bind and count, so it must not be
 * null.
 */
package com.jalrono.lib.hotels.searchform;

import android.content.Context;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.entity.WishlistedHotels;
import com.jalrono.lib.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.text.ChoiceFormat;
import java.util.List;

public class HomeWishlistAdapter extends RecyclerView.Adapter<HomeWishlistAdapter.ViewHolder> {

    private List<WishlistedHotels> citySavedHotelsList;
    private Context context;

    /**
     * Swaps the list reference without notifying the adapter, so the caller must notify it for the
     * change to appear.
     */
    public void setCitySavedHotelsList(List<WishlistedHotels> citySavedHotelsList) {
        this.citySavedHotelsList = citySavedHotelsList;
    }

    public HomeWishlistAdapter(Context context, List<WishlistedHotels> citySavedHotelsList) {
        this.context = context;
        this.citySavedHotelsList = citySavedHotelsList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.htl_home_wishlist_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        WishlistedHotels wishlistedHotels = citySavedHotelsList.get(position);
        viewHolder.tvCityName.setText(wishlistedHotels.getCityName());

        // The limits are 1 and the next double above 1, so counts up to 1 pick the first word and
        // larger counts pick the second. For example, 1 hotel gives the added text and 3 hotels
        // give the hotels-added text.
        String pluralIden = new ChoiceFormat(new double[]{1, ChoiceFormat.nextDouble(1)},
                new String[]{context.getString(R.string.htl_txt_added), context.getString(R.string.htl_txt_hotels_added)})
                .format(wishlistedHotels.getHotelList().size());

        // The same list size fills the number placeholder, followed by the word chosen from it on
        // the line above.
        viewHolder.tvHotelCount.setText(String.format(context.getString(R.string.htl_home_wishlist_hotel_count), wishlistedHotels.getHotelList().size(), pluralIden));

        // An image URL is built only from a non-empty city id. Otherwise the else branch shows the
        // placeholder.
        if (StringUtils.isNotEmpty(wishlistedHotels.getCityId())) {
            Picasso.with(context)
                    .load(com.jalrono.lib.utils.ImageUtils.getImageUrl(wishlistedHotels.getCityId(), com.jalrono.lib.utils.ImageUtils.Transform.LARGE))
                    .placeholder(R.drawable.pnr_placeholder_hotel_landscape).into(viewHolder.ivBackgroundImage);
        } else {
            // Cancelling first stops a load started for a previous row on this recycled view from
            // overwriting the placeholder set on the next line.
            Picasso.with(context).cancelRequest(viewHolder.ivBackgroundImage);
            viewHolder.ivBackgroundImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pnr_placeholder_hotel_landscape));
        }


    }

    @Override
    public int getItemCount() {
        return citySavedHotelsList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCityName;
        public TextView tvHotelCount;
        public ImageView ivBackgroundImage;

        public ViewHolder(View itemView) {
            super(itemView);
            this.tvCityName = (TextView) itemView.findViewById(R.id.tv_home_wishlist_card_city_name);
            this.tvHotelCount = (TextView) itemView.findViewById(R.id.tv_home_wishlist_card_hotel_shortlist_count);
            this.ivBackgroundImage = (ImageView) itemView.findViewById(R.id.iv_home_wishlist_card_image_background);
        }

    }
}
