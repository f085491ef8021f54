/*
 * Binds a list of CityDetail entries to RecyclerView cards, each showing a city name, its country
 * and a background image that Picasso loads from a URL built from the city id. onCreateViewHolder
 * inflates the card, ViewHolder looks up its three views once, and onBindViewHolder fills them for
 * each position. The list is held by reference and read on every bind and count, so it must not be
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
import com.jalrono.lib.hotels.common.entity.CityDetail;
import com.jalrono.lib.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HomePopularPlacesAdapter extends RecyclerView.Adapter<HomePopularPlacesAdapter.ViewHolder> {

    private List<CityDetail> cityDetailList;
    /**
     * Used for Picasso requests and for loading the placeholder drawable. Inflation uses the
     * parent's context instead.
     */
    private Context context;

    /**
     * Replaces the list reference without notifying the adapter, so the caller must call
     * notifyDataSetChanged or a similar method before the new rows appear.
     */
    public void setCityDetailList(List<CityDetail> cityDetailList) {
        this.cityDetailList = cityDetailList;
    }

    public HomePopularPlacesAdapter(Context context, List<CityDetail> cityDetailList) {
        this.context = context;
        this.cityDetailList = cityDetailList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.htl_home_popular_places_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        CityDetail cityDetail = cityDetailList.get(position);
        viewHolder.tvCityName.setText(cityDetail.getName());
        viewHolder.tvCountryName.setText(cityDetail.getCountry());

        // An image URL is built only from a non-empty city id. Otherwise no request is made and
        // the placeholder is shown.
        if (StringUtils.isNotEmpty(cityDetail.getCityId())) {
            Picasso.with(context)
                    .load(com.jalrono.lib.utils.ImageUtils.getImageUrl(cityDetail.getCityId(), com.jalrono.lib.utils.ImageUtils.Transform.LARGE))
                    .placeholder(R.drawable.pnr_placeholder_hotel_landscape).into(viewHolder.ivBackgroundImage);
        } else {
            // A recycled holder may still have a load pending from the row it showed before.
            // Cancelling it stops that image from landing on top of the placeholder set next.
            Picasso.with(context).cancelRequest(viewHolder.ivBackgroundImage);
            viewHolder.ivBackgroundImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pnr_placeholder_hotel_landscape));
        }


    }

    @Override
    public int getItemCount() {
        return cityDetailList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCityName;
        public TextView tvCountryName;
        public ImageView ivBackgroundImage;

        public ViewHolder(View itemView) {
            super(itemView);
            this.tvCityName = (TextView) itemView.findViewById(R.id.tv_home_popular_places_city_name);
            this.tvCountryName = (TextView) itemView.findViewById(R.id.tv_home_popular_places_hotel_country_name);
            this.ivBackgroundImage = (ImageView) itemView.findViewById(R.id.iv_home_popular_places_image_background);
        }

    }
}
