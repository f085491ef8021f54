/*
 * Drives the provider area of the hotel overview, which holds three child containers: the provider
 * deal, a sold-out notice and a progress indicator. bindView and showSoldOut each show the area
 * and exactly one child, hiding the other two; showLoaderView only shows the progress child and
 * leaves the others as they were. bindView fills the headline from the first provider's minimum
 * room price. When more than one room price exists across all providers, it also adds a show-more
 * line built from the total count and the sorted prices.
 */
package com.jalrono.lib.hotels.detail.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.Provider;
import com.jalrono.lib.hotels.common.entity.RoomPrice;
import com.squareup.picasso.Picasso;

import java.text.ChoiceFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HotelOverviewProviderUiHelper {

    public static void bindView(Context context, View containerView, List<Provider> providers) {
        containerView.setVisibility(View.VISIBLE);
        containerView.findViewById(R.id.htl_overview_provider_container).setVisibility(
                View.VISIBLE);
        containerView.findViewById(R.id.htl_overview_sold_out_container).setVisibility(View.GONE);
        containerView.findViewById(R.id.htl_overview_provider_progress_container).setVisibility(
                View.GONE);

        // The list must be non-empty; its first provider supplies the logo, price, room type and
        // facilities shown.
        Provider provider = providers.get(0);
        RoomPrice price = provider.getMinRoomPrice();

        ImageView ivProvider = (ImageView)containerView.findViewById(R.id.iv_htl_overview_provider);
        Picasso.with(context).load(UrlBuilder.getProviderLogoUrl2(provider.getId())).into(ivProvider);

        TextView tvPrice =
                (TextView)containerView.findViewById(R.id.tv_htl_overview_provider_price);
        tvPrice.setText(String.format(context.getString(R.string.htl_room_price_in_rs),
                price.getPrice()));

        TextView tvRoomPrice =
                (TextView)containerView.findViewById(R.id.tv_htl_overview_provider_room_price);
        tvRoomPrice.setText(price.getRoomType());

        TextView tvFacility =
                (TextView)containerView.findViewById(R.id.tv_htl_overview_provider_facility);

        // Dividers go only between two present items. Example: breakfast and refundable but not
        // pay-at-hotel gives the breakfast text, one divider, then the free-cancel text;
        // pay-at-hotel alone gives just its own text.
        StringBuilder facility = new StringBuilder();
        if (price.isBreakfastIncluded()) {
            facility.append(context.getString(R.string.htl_txt_free_breakfast));
        }

        if (price.isPayAtHotel() && price.isBreakfastIncluded()) {
            facility.append(context.getString(R.string.htl_txt_facility_divier));
        }

        if (price.isPayAtHotel()) {
            facility.append(context.getString(R.string.htl_txt_pay_at_hotel));
        }

        if (price.isRefundable() && (price.isPayAtHotel() || price.isBreakfastIncluded())) {
            facility.append(context.getString(R.string.htl_txt_facility_divier));
        }

        if (price.isRefundable()) {
            facility.append(context.getString(R.string.htl_txt_free_cancel));
        }

        tvFacility.setText(facility.toString());

        // The facility text is hidden when empty and shown otherwise, so a reused view is
        // restored.
        if (facility.toString().isEmpty()) {
            tvFacility.setVisibility(View.GONE);
        } else {
            tvFacility.setVisibility(View.VISIBLE);
        }

        int roomPriceCount = getRoomPriceCount(providers);
        // A single room price leaves nothing beyond the headline, so the show-more line is only
        // built for 2 or more.
        if (roomPriceCount > 1) {

            double startPrice = 1;
            // ChoiceFormat picks the first text for values below nextDouble(1), which here means
            // exactly 1, and the second text for anything above. Example: 4 room prices in total
            // give 3, so the second text is used; 2 give 1, so the first is used.
            double endPrice = ChoiceFormat.nextDouble(startPrice);
            String[] texts = new String[] {context.getString(R.string.htl_txt_price),
                    context.getString(R.string.htl_txt_prices)};

            double[] limits = new double[] {startPrice, endPrice};

            ChoiceFormat fmt = new ChoiceFormat(limits, texts);
            String priceChoice = fmt.format(roomPriceCount - 1);

            // The divider and show-more text are made visible here. When the count is 1 or less
            // they are hidden below.
            View ovProviderDivider = containerView.findViewById(R.id.htl_ov_provider_divider);
            ovProviderDivider.setVisibility(View.VISIBLE);

            TextView tvShowMoreProvider =
                    (TextView)containerView.findViewById(R.id.tv_htl_overview_show_more_provider);
            tvShowMoreProvider.setText(String.format(
                    context.getString(R.string.htl_show_deals_from_txt), roomPriceCount - 1,
                    priceChoice, getSortedPrices(providers).get(1)));
            tvShowMoreProvider.setVisibility(View.VISIBLE);
        } else {
            containerView.findViewById(R.id.htl_ov_provider_divider).setVisibility(View.GONE);
            containerView.findViewById(R.id.tv_htl_overview_show_more_provider).setVisibility(
                    View.GONE);
        }
    }

    public static void showSoldOut(Context context, View containerView) {
        containerView.setVisibility(View.VISIBLE);
        containerView.findViewById(R.id.htl_overview_sold_out_container).setVisibility(
                View.VISIBLE);
        containerView.findViewById(R.id.htl_overview_provider_container).setVisibility(View.GONE);
        containerView.findViewById(R.id.htl_overview_provider_progress_container).setVisibility(
                View.GONE);
    }

    /**
     * Other children keep their visibility, so a previously shown deal or sold-out notice stays
     * visible beside the progress view.
     */
    public static void showLoaderView(Context context, View containerView) {
        containerView.setVisibility(View.VISIBLE);
        containerView.findViewById(R.id.htl_overview_provider_progress_container).setVisibility(
                View.VISIBLE);
    }

    /**
     * Totals the room prices across all providers, not the number of providers.
     */
    private static int getRoomPriceCount(List<Provider> providers) {
        int count = 0;
        for (Provider provider : providers) {
            count = provider.getRoomPrices().size() + count;
        }
        return count;
    }

    /**
     * Sorts ascending and keeps duplicates, so equal prices occupy separate indexes.
     */
    private static List<Integer> getSortedPrices(List<Provider> providers) {
        List<Integer> priceList = new ArrayList<>();
        for (Provider provider : providers) {
            for (RoomPrice roomPrice : provider.getRoomPrices()) {
                priceList.add(roomPrice.getPrice());
            }
        }
        Collections.sort(priceList);
        return priceList;
    }
}
