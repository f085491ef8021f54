/*
 * Shows up to six amenity icons for a hotel in fixed image slots, with a "+n" count for the rest,
 * and opens HotelAmenityListActivity with the full list when the icon row is tapped. bindView is
 * the entry point and calls init before showAmenities. init looks up the slots and the count text
 * and sets the click listener, and showAmenities needs those fields to build amenityList from the
 * hotel's amenity string and fill the slots. The list stays in a field so the click handler can
 * pass it on.
 */
package com.jalrono.lib.hotels.detail.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelAmenity;
import com.jalrono.lib.hotels.detail.activity.HotelAmenityListActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Ui helper to handle things related to hotel amenities
 * e.g amenities icon bind
 */
public class HotelAmenitiesUiHelper {

    /**
     * Equals the number of image slots created in init, which keeps slot indexing within the
     * array.
     */
    public final int MAX_VISIBLE_AMENITIES = 6;
    private Hotel hotel;
    private View view;
    private List<HotelAmenity> amenityList;
    private TextView tvShowMore;
    private Context context;
    private ImageView[] ivAmenitiesArray;

    public HotelAmenitiesUiHelper(Context context, View view, Hotel hotel) {
        this.view = view;
        this.hotel = hotel;
        this.context = context;
    }

    public void bindView() {
        init();
        showAmenities();
    }

    private void init() {
        // Made visible first, because showAmenities may hide it again when the hotel has no
        // amenities.
        view.setVisibility(View.VISIBLE);
        ImageView ivAmenities1 = (ImageView) view.findViewById(R.id.htl_ov_amenities_1);
        ImageView ivAmenities2 = (ImageView) view.findViewById(R.id.htl_ov_amenities_2);
        ImageView ivAmenities3 = (ImageView) view.findViewById(R.id.htl_ov_amenities_3);
        ImageView ivAmenities4 = (ImageView) view.findViewById(R.id.htl_ov_amenities_4);
        ImageView ivAmenities5 = (ImageView) view.findViewById(R.id.htl_ov_amenities_5);
        ImageView ivAmenities6 = (ImageView) view.findViewById(R.id.htl_ov_amenities_6);
        tvShowMore = (TextView) view.findViewById(R.id.tv_htl_ov_amenities_more);

        ivAmenitiesArray = new ImageView[]{ivAmenities1, ivAmenities2, ivAmenities3, ivAmenities4, ivAmenities5, ivAmenities6};

        view.findViewById(R.id.htl_visible_amenities_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchAmenitiesListActivity();
            }
        });
    }


    private void launchAmenitiesListActivity() {
        Intent intent = new Intent(context, HotelAmenityListActivity.class);
        // amenityList is always an ArrayList created in showAmenities, so the cast holds once
        // bindView has run.
        intent.putExtra("KEY_AMENITY_LIST", (ArrayList<HotelAmenity>) amenityList);
        context.startActivity(intent);
    }

    private void showAmenities() {
        String amenities = hotel.getAmenities();
        amenityList = new ArrayList<>();
        // each '1' in the amenities string marks an amenity at that (1-based) position
        for (int i = 0; i < amenities.length(); i++) {
            // Example: "10110" yields the amenities at positions 1, 3 and 4, and any character
            // other than '1' is skipped.
            if ('1' == amenities.charAt(i)) {
                amenityList.add(HotelAmenity.getAmenityFromPosition((i + 1)));
            }
        }

        // With no amenities the whole section is hidden, and the slots and count text are left as
        // they were.
        if (amenityList.isEmpty()) {
            view.setVisibility(View.GONE);
        } else {
            int counter = 0;
            // i and counter advance together, so after the loop counter is the number of filled
            // slots, where the next loop starts hiding. Each filled slot is set visible again in
            // case an earlier bind hid it.
            for (int i = 0; i < amenityList.size() && i < MAX_VISIBLE_AMENITIES; i++, counter++) {
                HotelAmenity amenity = amenityList.get(i);
                ImageView ivAnemity = ivAmenitiesArray[counter];
                ivAnemity.setVisibility(View.VISIBLE);
                Picasso.with(context).load(UrlBuilder.getAmenityIcons(amenity)).into(ivAnemity);
            }
            for (; counter < ivAmenitiesArray.length; counter++) {
                ivAmenitiesArray[counter].setVisibility(View.GONE);
            }

            // Example: nine amenities fill all six slots and show "+3", while exactly six fill the
            // slots and show no count. Locale.ENGLISH keeps the formatted digits the same whatever
            // the device locale.
            if (amenityList.size() > MAX_VISIBLE_AMENITIES) {
                tvShowMore.setVisibility(View.VISIBLE);
                tvShowMore.setText(String.format(Locale.ENGLISH, "+%d", amenityList.size() - MAX_VISIBLE_AMENITIES));
            } else {
                tvShowMore.setVisibility(View.GONE);
            }
        }
    }
}
