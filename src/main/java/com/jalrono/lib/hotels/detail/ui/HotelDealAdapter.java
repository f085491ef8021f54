/*
 * Lists booking deals as RecyclerView rows, each pairing a provider with one of its room prices. A
 * row shows the provider logo, the price after the currency symbol, the room type and a line of
 * included extras. A list passed to the constructor is shown as given, while update sorts a new
 * list by ascending price before showing it. Rows read hotelDealList directly, both for their data
 * and to hide the divider under the last row. getHotelDealAtPosition returns the deal at a given
 * row.
 */
package com.jalrono.lib.hotels.detail.ui;

import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.Provider;
import com.jalrono.lib.hotels.common.entity.RoomPrice;
import com.jalrono.lib.utils.CurrencyUtils;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HotelDealAdapter extends RecyclerView.Adapter<HotelDealAdapter.DealDetailHolder> {
    private List<HotelDeal> hotelDealList;
    /**
     * Orders deals by room price, cheapest first, and equal prices compare as 0. Collections.sort
     * is stable, so deals with equal prices keep their relative order.
     */
    private Comparator<HotelDeal> hotelDealComparator =
            new Comparator<HotelDeal>() {
                @Override
                public int compare(HotelDeal deal1, HotelDeal deal2) {
                    if (deal1.getRoomPrice().getPrice() > deal2.getRoomPrice().getPrice()) {
                        return 1;
                    } else if (deal1.getRoomPrice().getPrice() < deal2.getRoomPrice().getPrice()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            };

    /**
     * The list is taken as it is, without sorting.
     */
    public HotelDealAdapter(List<HotelDeal> hotelDealList) {
        this.hotelDealList = hotelDealList;
    }

    @Override
    public DealDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DealDetailHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hot_row_hotel_deal_list, parent, false));
    }

    @Override
    public void onBindViewHolder(DealDetailHolder holder, int position) {
        holder.bind(hotelDealList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return hotelDealList == null ? 0 : hotelDealList.size();
    }

    public void update(List<HotelDeal> hotelDealList) {
        // Sorts the caller's list in place, so the caller sees the new order as well, then redraws
        // every row via notifyDataSetChanged.
        Collections.sort(hotelDealList, hotelDealComparator);
        this.hotelDealList = hotelDealList;
        notifyDataSetChanged();
    }

    public HotelDeal getHotelDealAtPosition(int position) {
        return hotelDealList.get(position);
    }

    /**
     * Pairs a provider with one room price; the adapter only reads these fields.
     */
    public static class HotelDeal {

        private Provider provider;
        private RoomPrice roomPrice;

        public HotelDeal(Provider provider,
                         RoomPrice roomPrice) {
            this.provider = provider;
            this.roomPrice = roomPrice;
        }

        public Provider getProvider() {
            return provider;
        }

        public void setProvider(Provider provider) {
            this.provider = provider;
        }

        public RoomPrice getRoomPrice() {
            return roomPrice;
        }

        public void setRoomPrice(RoomPrice roomPrice) {
            this.roomPrice = roomPrice;
        }
    }

    class DealDetailHolder extends RecyclerView.ViewHolder {
        private ImageView ivProviderLogo;
        private TextView tvHotelAvailableFacilities;
        private TextView tvPriceRateDisclaimer;
        private TextView tvHotelDetail;
        private TextView tvHotelPriceTotal;
        private View viewHorizontalLine;

        public DealDetailHolder(View itemView) {
            super(itemView);
            ivProviderLogo = (ImageView) itemView.findViewById(R.id.iv_provider_logo);
            tvHotelAvailableFacilities = (TextView) itemView.findViewById(R.id.tv_hotel_available_facilities);

            tvPriceRateDisclaimer = (TextView) itemView.findViewById(R.id.tv_price_rate_disclaimer);
            tvHotelDetail = (TextView) itemView.findViewById(R.id.tv_hotel_detail);

            tvHotelPriceTotal = (TextView) itemView.findViewById(R.id.tv_hotel_price_total);
            viewHorizontalLine = itemView.findViewById(R.id.view_horizontal_line);
        }

        public void bind(HotelDeal hotelDeal) {
            // The logo URL is built from the provider id alone.
            Picasso.with(itemView.getContext()).load(UrlBuilder.getProviderLogoUrl2(hotelDeal.getProvider().getId()))
                    .into(ivProviderLogo);

            // The price is appended to CurrencyUtils.getInstance().getCurrencySymbol() as plain String.valueOf output, with no grouping
            // or rounding.
            String amountText = CurrencyUtils.getInstance().getCurrencySymbol()+String.valueOf(hotelDeal.getRoomPrice().getPrice());
            tvHotelPriceTotal.setText(amountText);
            tvHotelDetail.setText(hotelDeal.getRoomPrice().getRoomType());

            // Collects the localized labels of the flags that are true; with none set, the joined
            // text is empty.
            Set<String> localAmenities = new HashSet<>();
            if (hotelDeal.getRoomPrice().isBreakfastIncluded()) {
                localAmenities.add(itemView.getContext().getString(R.string.hot_hotel_deal_filter_free_breakfast));
            }
            if (hotelDeal.getRoomPrice().isRefundable()) {
                localAmenities.add(itemView.getContext().getString(R.string.hot_hotel_deal_filter_free_cancellation));
            }
            if (hotelDeal.getRoomPrice().isPayAtHotel()) {
                localAmenities.add(itemView.getContext().getString(R.string.hot_hotel_deal_filter_pay_at_hotel));
            }

            // The labels follow the set's iteration order, which HashSet does not tie to the order
            // of the checks above.
            tvHotelAvailableFacilities.setText(TextUtils.join(" | ", localAmenities));

            // Only the last row hides its divider. Both branches set visibility, because a holder
            // may be reused at either kind of position.
            if (getAdapterPosition() == hotelDealList.size() - 1) {
                viewHorizontalLine.setVisibility(View.GONE);
            } else {
                viewHorizontalLine.setVisibility(View.VISIBLE);
            }
        }

    }
}
