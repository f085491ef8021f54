/*
 * Displays a given list of amenities as RecyclerView rows, each showing the amenity's icon, loaded
 * by Picasso from the URL UrlBuilder builds for it, and the amenity's name.
 */
package com.jalrono.lib.hotels.detail.ui;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.HotelAmenity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HotelAmenitiesAdapter
        extends RecyclerView.Adapter<HotelAmenitiesAdapter.ViewHolder> {

    /**
     * Holds the list that was passed in. The row count and contents are read from it on each bind.
     */
    private List<HotelAmenity> hotelAmenityList;
    private Context context;


    public HotelAmenitiesAdapter(Context context, List<HotelAmenity> amenityList) {
        hotelAmenityList = amenityList;
        this.context = context;
    }


    @Override
    public HotelAmenitiesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.htl_amenities_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The stored context is used for Picasso, while inflation uses the parent's context.
        Picasso.with(context).load(UrlBuilder.getAmenityIcons(hotelAmenityList.get(position))).into(holder.ivAmenitiesIcon);

        holder.tvAmenitiesName.setText(hotelAmenityList.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return hotelAmenityList.size();
    }

    /**
     * Caches the row's name and icon views, so binding does not repeat findViewById lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvAmenitiesName;
        private ImageView ivAmenitiesIcon;

        public ViewHolder(View itemView) {
            super(itemView);

            tvAmenitiesName = (TextView) itemView.findViewById(R.id.tv_htl_amenities_name);
            ivAmenitiesIcon = (ImageView) itemView.findViewById(R.id.iv_htl_amenities_icon);
        }
    }
}
