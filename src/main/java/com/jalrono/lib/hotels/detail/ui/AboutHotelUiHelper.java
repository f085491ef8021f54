/*
 * Fills the about-hotel section of an already inflated view from a Hotel: three formatted header
 * texts, a list of up to three inflated reason rows, and two fixed persona slots. bindView is the
 * only public entry point. It sets the header texts, then rebuilds the reason list, then fills the
 * persona slots. The reason list and the persona slots each show or hide their own heading and
 * divider, so a section with nothing to show collapses. The class keeps no state of its own, so
 * calling bindView again with another hotel rebinds the same view.
 */
package com.jalrono.lib.hotels.detail.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.HotelLibUtils;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.Room;

import java.util.List;

/**
 * Ui helper to bind the about hotel section: name, check-in/check-out, why this hotel and recommended personas
 */
public class AboutHotelUiHelper {

    /**
     * Maps a reason row's position to its icon tint, where index 0 and any index above 2 give the
     * same color. bindWhyThisHotelView only passes 0 to 2, because it adds at most three rows.
     */
    private static int getIconColorCode(int index) {
        switch (index) {
            case 0:
                return Color.parseColor("#3b8e1b");
            case 1:
                return Color.parseColor("#d75a4a");
            case 2:
                return Color.parseColor("#1eb0de");
            default:
                return Color.parseColor("#3b8e1b");

        }
    }

    /**
     * Each header string resource is used as a String.format pattern, with the hotel value as its
     * single argument, so the value lands where the resource's format specifier sits.
     */
    public static void bindView(Context context, View view, Hotel hotel) {

        TextView tvHotelName = (TextView) view.findViewById(R.id.htl_ov_hotel_name);
        TextView tvCheckIn = (TextView) view.findViewById(R.id.htl_ov_hotel_checkIn);
        TextView tvCheckOut = (TextView) view.findViewById(R.id.htl_ov_hotel_checkout);

        tvHotelName.setText(String.format(context.getString(R.string.hlt_about_hotel_txt), hotel.getName()));
        tvCheckIn.setText(String.format(context.getString(R.string.htl_about_hotel_check_in), hotel.getCheckIn()));
        tvCheckOut.setText(String.format(context.getString(R.string.htl_about_hotel_check_out_txt), hotel.getCheckOut()));

        bindWhyThisHotelView(context, view, hotel);
        bindRecommendedPersonaView(view, hotel);

    }


    /**
     * Shows at most two personas, and entries past the second are ignored. Example: three personas
     * fill slot 1 with item 0 and slot 2 with item 1, and item 2 is not shown.
     */
    private static void bindRecommendedPersonaView(View view, Hotel hotel) {
        List<Room.Persona> recommendedPersonaList = hotel.getRecommendedPersonas();

        TextView tvRecommendedView1 = (TextView) view.findViewById(R.id.tv_htl_ov_recommended_view_1);
        ImageView ivRecommendedView1 = (ImageView) view.findViewById(R.id.im_htl_ov_recommended_view_1);
        TextView tvRecommendedView2 = (TextView) view.findViewById(R.id.tv_htl_ov_recommended_view_2);
        ImageView ivRecommendedView2 = (ImageView) view.findViewById(R.id.im_htl_ov_recommended_view_2);

        LinearLayout llRecommendedContainer = (LinearLayout) view.findViewById(R.id.ll_htl_ov_recommended);
        TextView tvRecommendedFor = (TextView) view.findViewById(R.id.htl_ov_recommended_for_txt);
        View separator = view.findViewById(R.id.htl_ov_why_this_hotel_divider);


        // Every branch sets the visibility of all seven views, not only the ones it fills. A view
        // reused for a hotel with fewer personas therefore hides the slots left over from the
        // previous bind.
        switch (recommendedPersonaList.size()) {
            case 0:
                llRecommendedContainer.setVisibility(View.GONE);
                tvRecommendedFor.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);

                tvRecommendedView1.setVisibility(View.GONE);
                ivRecommendedView1.setVisibility(View.GONE);

                tvRecommendedView2.setVisibility(View.GONE);
                ivRecommendedView2.setVisibility(View.GONE);

                break;
            case 1:
                tvRecommendedView1.setText(recommendedPersonaList.get(0).getPersonaName());
                ivRecommendedView1.setImageResource(HotelLibUtils.getPersonaIcon(recommendedPersonaList.get(0)));

                llRecommendedContainer.setVisibility(View.VISIBLE);
                tvRecommendedFor.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);

                tvRecommendedView1.setVisibility(View.VISIBLE);
                ivRecommendedView1.setVisibility(View.VISIBLE);

                tvRecommendedView2.setVisibility(View.GONE);
                ivRecommendedView2.setVisibility(View.GONE);
                break;
            default:
                tvRecommendedView1.setText(recommendedPersonaList.get(0).getPersonaName());
                ivRecommendedView1.setImageResource(HotelLibUtils.getPersonaIcon(recommendedPersonaList.get(0)));

                tvRecommendedView2.setText(recommendedPersonaList.get(1).getPersonaName());
                ivRecommendedView2.setImageResource(HotelLibUtils.getPersonaIcon(recommendedPersonaList.get(1)));

                llRecommendedContainer.setVisibility(View.VISIBLE);
                tvRecommendedFor.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);

                tvRecommendedView1.setVisibility(View.VISIBLE);
                ivRecommendedView1.setVisibility(View.VISIBLE);

                tvRecommendedView2.setVisibility(View.VISIBLE);
                ivRecommendedView2.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Rebuilds the reason list. The first three checks add a row whenever they match, while the
     * last three add one only while fewer than three rows exist, so the list never exceeds three.
     * Example: a hotel that passes the distance and price checks but not pay-at-hotel has two
     * rows, and only the first of the remaining three checks that matches fills the third slot.
     */
    private static void bindWhyThisHotelView(Context context, View view, Hotel hotel) {
        LinearLayout llWhyThisHotelContainer = (LinearLayout) view.findViewById(R.id.ll_htl_ov_why_this_hotel_list);

        // Clears the rows from any earlier bind; without this, rebinding the same view would
        // append a second set.
        llWhyThisHotelContainer.removeAllViews();
        int counter = 0;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Rows are added in this fixed order, and counter both picks each row's tint and counts
        // the rows added so far.
        if (hotel.getDistanceFromReferenceLocation() < 3) {
            // Inflated with attachToRoot false, so the container's layout params apply, and then
            // attached explicitly by addView.
            View whyThisHotelView = layoutInflater.inflate(R.layout.htl_ov_why_this_hotel_item, llWhyThisHotelContainer, false);
            TextView tvText = (TextView) whyThisHotelView.findViewById(R.id.tv_htl_ov_why_this_hotel);
            tvText.setText(R.string.htl_good_location);
            ImageView ivImage = (ImageView) whyThisHotelView.findViewById(R.id.iv_htl_ov_why_this_hotel);
            ivImage.setImageResource(R.drawable.ic_htl_hfy_location);
            ivImage.setColorFilter(getIconColorCode(counter), PorterDuff.Mode.SRC_IN);
            llWhyThisHotelContainer.addView(whyThisHotelView);
            counter++;
        }
        // This check and every later price-based check read the minimum room price of the cheapest
        // provider.
        if (hotel.getCheapestProvider().getMinRoomPrice().getPrice() < 1000) {

            View whyThisHotelView = layoutInflater.inflate(R.layout.htl_ov_why_this_hotel_item, llWhyThisHotelContainer, false);
            TextView tvText = (TextView) whyThisHotelView.findViewById(R.id.tv_htl_ov_why_this_hotel);
            tvText.setText(R.string.htl_best_price_offered);
            ImageView ivImage = (ImageView) whyThisHotelView.findViewById(R.id.iv_htl_ov_why_this_hotel);
            ivImage.setImageResource(R.drawable.ic_htl_hfy_best_prices);
            ivImage.setColorFilter(getIconColorCode(counter), PorterDuff.Mode.SRC_IN);
            llWhyThisHotelContainer.addView(whyThisHotelView);
            counter++;
        }
        if (hotel.getCheapestProvider().getMinRoomPrice().isPayAtHotel()) {

            View whyThisHotelView = layoutInflater.inflate(R.layout.htl_ov_why_this_hotel_item, llWhyThisHotelContainer, false);
            TextView tvText = (TextView) whyThisHotelView.findViewById(R.id.tv_htl_ov_why_this_hotel);
            tvText.setText(R.string.htl_pay_hotel);
            ImageView ivImage = (ImageView) whyThisHotelView.findViewById(R.id.iv_htl_ov_why_this_hotel);
            ivImage.setImageResource(R.drawable.ic_htl_hfy_pay_at_hotel);
            ivImage.setColorFilter(getIconColorCode(counter), PorterDuff.Mode.SRC_IN);
            llWhyThisHotelContainer.addView(whyThisHotelView);
            counter++;
        }


        // Tests only the first flag of the amenities string, the same string
        // HotelAmenitiesUiHelper scans one position per character. From here on the counter < 3
        // guard caps the list.
        if (hotel.getAmenities().startsWith("1") && counter < 3) {

            View whyThisHotelView = layoutInflater.inflate(R.layout.htl_ov_why_this_hotel_item, llWhyThisHotelContainer, false);
            TextView tvText = (TextView) whyThisHotelView.findViewById(R.id.tv_htl_ov_why_this_hotel);
            tvText.setText(R.string.htl_free_wifi);
            ImageView ivImage = (ImageView) whyThisHotelView.findViewById(R.id.iv_htl_ov_why_this_hotel);
            ivImage.setImageResource(R.drawable.ic_htl_hfy_free_wifi);
            ivImage.setColorFilter(getIconColorCode(counter), PorterDuff.Mode.SRC_IN);
            llWhyThisHotelContainer.addView(whyThisHotelView);
            counter++;
        }
        if (hotel.getCheapestProvider().getMinRoomPrice().isRefundable() && counter < 3) {

            View whyThisHotelView = layoutInflater.inflate(R.layout.htl_ov_why_this_hotel_item, llWhyThisHotelContainer, false);
            TextView tvText = (TextView) whyThisHotelView.findViewById(R.id.tv_htl_ov_why_this_hotel);
            tvText.setText(R.string.htl_free_cancellation);
            ImageView ivImage = (ImageView) whyThisHotelView.findViewById(R.id.iv_htl_ov_why_this_hotel);
            ivImage.setImageResource(R.drawable.ic_htl_hfy_free_cancellation);
            ivImage.setColorFilter(getIconColorCode(counter), PorterDuff.Mode.SRC_IN);
            llWhyThisHotelContainer.addView(whyThisHotelView);
            counter++;
        }
        if (hotel.getCheapestProvider().getMinRoomPrice().isBreakfastIncluded() && counter < 3) {

            View whyThisHotelView = layoutInflater.inflate(R.layout.htl_ov_why_this_hotel_item, llWhyThisHotelContainer, false);
            TextView tvText = (TextView) whyThisHotelView.findViewById(R.id.tv_htl_ov_why_this_hotel);
            tvText.setText(R.string.htl_free_breakfast);
            ImageView ivImage = (ImageView) whyThisHotelView.findViewById(R.id.iv_htl_ov_why_this_hotel);
            ivImage.setImageResource(R.drawable.ic_htl_hfy_free_breakfast);
            ivImage.setColorFilter(getIconColorCode(counter), PorterDuff.Mode.SRC_IN);
            llWhyThisHotelContainer.addView(whyThisHotelView);
            counter++;
        }

        TextView tvWhyThisHotel = (TextView) view.findViewById(R.id.tv_htl_ov_why_this_hotel_txt);
        View separator = view.findViewById(R.id.htl_ov_checkin_divider);
        // Heading, divider and list are shown only if at least one row was added.
        if (counter > 0) {

            tvWhyThisHotel.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
            llWhyThisHotelContainer.setVisibility(View.VISIBLE);
        } else {
            tvWhyThisHotel.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
            llWhyThisHotelContainer.setVisibility(View.GONE);
        }
    }


}
