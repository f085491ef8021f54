/*
 * Binds a list of Hotel entities to card rows, each with a thumbnail, a name, an optional minimum
 * price and a book-now button. The list is kept by reference and read on every bind and count.
 * Card taps are forwarded to the listener given through setListener.
 */
package com.jalrono.train.ixitrain.hotels.adapter;

import android.content.Context;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.lib.utils.ImageUtils;
import com.jalrono.train.ixitrain.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public final class HotelListAdapter extends RecyclerView.Adapter<HotelListAdapter.HotelViewHolder> {

    /**
     * Must be set before any card is tapped, because the click handler calls it without a null
     * check.
     */
    private HotelClickListener listener;
    private Context context;
    private List<Hotel> hotels;

    public interface HotelClickListener {
        void onHotelClick(Hotel hotel);
    }

    public void setListener(HotelClickListener listener) {
        this.listener = listener;
    }

    public HotelListAdapter(Context context, List<Hotel> hotels) {
        this.context = context;
        this.hotels = hotels;
    }

    @Override
    public HotelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hotel_two_plus_column_layout, parent, false);
        return new HotelViewHolder(context, v);
    }

    @Override
    public void onBindViewHolder(final HotelViewHolder holder, int position) {
        final Hotel hotel = hotels.get(position);

        // When an mId is present, the thumbnail URL is built from it, and the placeholder covers
        // both loading and failure.
        if (hotel.getMId() != null) {
            Picasso.with(context)
                    .load(ImageUtils.getEntityImageUrl(hotel.getMId(), ImageUtils.Transform.THUMB))
                    .placeholder(R.drawable.pnr_placeholder_hotel_landscape)
                    .error(R.drawable.pnr_placeholder_hotel_landscape)
                    .into(holder.hotelImage);
        } else {
            // A recycled holder may still have a load pending for an earlier hotel, and cancelling
            // it stops that image from landing on this row after the placeholder is set.
            Picasso.with(context).cancelRequest(holder.hotelImage);
            holder.hotelImage.setImageResource(R.drawable.pnr_placeholder_hotel_landscape);
        }

        holder.nameView.setText(hotel.getName());
        // A price of 0 or less hides the view with GONE, so the row takes no space for it; a price
        // of 2500 shows as the current currency symbol followed by 2500.
        if (hotel.getMinPrice() > 0) {
            holder.priceView.setText(CurrencyConverter.getInstance().getCurrentCurrencySymbol() + hotel.getMinPrice());
            holder.priceView.setVisibility(View.VISIBLE);
        } else {
            holder.priceView.setVisibility(View.GONE);
        }

        holder.ctaButton.setText(R.string.book_now);
        // A new click listener is set on every bind, so a recycled card reports the hotel it
        // currently shows.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHotelClick(hotel);
            }
        });
    }

    @Override
    public int getItemCount() {
        return hotels.size();
    }

    public static final class HotelViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView hotelImage;
        TextView nameView;
        TextView priceView;
        Button ctaButton;

        /**
         * Views are looked up and fonts applied once per holder, so binding only has to set
         * content.
         */
        public HotelViewHolder(Context context, View itemView) {
            super(itemView);

            cardView = (CardView) itemView.findViewById(R.id.card_view);
            hotelImage = (ImageView) itemView.findViewById(R.id.iv_hotel_image);

            nameView = (TextView) itemView.findViewById(R.id.tv_hotel_name);
            nameView.setTypeface(FontUtils.getTitleTypeface());

            priceView = (TextView) itemView.findViewById(R.id.tv_hotel_price);
            priceView.setTypeface(FontUtils.getPriceTypeface());

            ctaButton = (Button) itemView.findViewById(R.id.btn_hotel_CTA);
            ctaButton.setTypeface(FontUtils.getButtonTypeface());
        }
    }


}
