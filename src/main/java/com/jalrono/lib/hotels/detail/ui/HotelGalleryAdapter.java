/*
 * Shows one image row per URL in the given list, loading each with Picasso and using the same
 * landscape placeholder while loading and on failure. Taps are reported through the optional
 * Callback together with the full URL list and the tapped index.
 */
package com.jalrono.lib.hotels.detail.ui;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrono.lib.hotels.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HotelGalleryAdapter extends RecyclerView.Adapter<HotelGalleryAdapter.ViewHolder> {

    /**
     * Held as passed, not copied, and must be non-null because getItemCount reads its size
     * directly.
     */
    private List<String> hotelImageUrls;
    private Context context;
    private Callback callback;

    public HotelGalleryAdapter(Context context, Callback callback, List<String> hotelImageUrls) {
        this.hotelImageUrls = hotelImageUrls;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public HotelGalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.htl_image_gallery_row,
                        parent, false);
        return new HotelGalleryAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(HotelGalleryAdapter.ViewHolder holder, final int position) {
        Picasso.with(context).load(hotelImageUrls.get(position)).placeholder(
                R.drawable.pnr_placeholder_hotel_landscape)
                .error(R.drawable.pnr_placeholder_hotel_landscape).into(holder.ivHotelImage);

        // A new listener is set on every bind, so a recycled holder reports the position it was
        // last bound to rather than an earlier one.
        holder.ivHotelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback the tap is ignored.
                if (callback != null) {
                    callback.onImageClicked(hotelImageUrls, position);
                }
            }
        });
    }

    public interface Callback {
        void onImageClicked(List<String> imageUrlList, int position);
    }

    @Override
    public int getItemCount() {
        return hotelImageUrls.size();
    }

    /**
     * Caches the row's image view so each bind avoids a view lookup.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivHotelImage;

        public ViewHolder(View itemView) {
            super(itemView);
            ivHotelImage = (ImageView)itemView.findViewById(R.id.iv_htl_gallery_image);
        }
    }
}
