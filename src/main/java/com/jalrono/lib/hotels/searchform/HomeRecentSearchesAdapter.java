/*
 * Binds recent HotelSearchRequest entries to cards, each showing the stay dates, a guest and room
 * summary, and a name and image chosen by search mode. onCreateViewHolder inflates the card,
 * ViewHolder looks up its four views once, and onBindViewHolder formats and fills them from the
 * list element at that position. Text comes from string resources filled by String.format. Images
 * are loaded with Picasso from URLs built from either the hotel or the city id.
 */
package com.jalrono.lib.hotels.searchform;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.util.RoomListUtils;
import com.jalrono.lib.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.text.ChoiceFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class HomeRecentSearchesAdapter extends RecyclerView.Adapter<HomeRecentSearchesAdapter.ViewHolder> {

    /**
     * Must not be null. setRecentSearchesList swaps this reference without notifying the adapter,
     * so the caller must notify it afterwards.
     */
    private List<HotelSearchRequest> recentSearchesList;
    private Context context;

    public void setRecentSearchesList(List<HotelSearchRequest> recentSearchesList) {
        this.recentSearchesList = recentSearchesList;
    }

    public HomeRecentSearchesAdapter(Context context, List<HotelSearchRequest> recentSearchesList) {
        this.context = context;
        this.recentSearchesList = recentSearchesList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.htl_recent_searches_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        HotelSearchRequest hotelSearchRequest = recentSearchesList.get(position);

        // "d MMM" with English month names gives, for example, "5 Mar". A new formatter is built
        // on each bind, so no instance is shared between calls.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM", Locale.ENGLISH);
        // Check-in and check-out are passed in that order to the resource's two placeholders.
        viewHolder.tvDate.setText(String.format(context.getString(R.string.htl_recent_search_card_date_txt), dateFormat.format(hotelSearchRequest.getCheckInDate()), dateFormat.format(hotelSearchRequest.getCheckOutDate())));

        // The limits are 1 and the next double above 1. Any room count up to 1 picks the singular
        // word, and anything above it picks the plural. For example, 0 or 1 room gives the room
        // text and 2 rooms gives the rooms text.
        String pluralIden = new ChoiceFormat(new double[]{1, ChoiceFormat.nextDouble(1)},
                new String[]{context.getString(R.string.htl_txt_room), context.getString(R.string.htl_txt_rooms)})
                .format(hotelSearchRequest.getRoomList().size());

        // The persona is read from the first room only, so the room list must hold at least one
        // room or get(0) throws. The arguments fill the format in order: persona, total guest
        // count, room count, then the room word. Locale.ENGLISH fixes number formatting regardless
        // of the device locale.
        viewHolder.tvPersonaViews.setText(String.format(Locale.ENGLISH, context.getString(R.string.htl_recent_search_card_persona), StringUtils.capitalize(hotelSearchRequest.getRoomList().get(0).getPersona().toString()), RoomListUtils.getTotalGuestCount(hotelSearchRequest.getRoomList()), hotelSearchRequest.getRoomList().size(), pluralIden));

        // A single-hotel search shows the hotel's name and image, and the two city modes show the
        // city's. Any other mode clears the name and shows the placeholder image.
        if (hotelSearchRequest.getSearchMode() == HotelSearchRequest.SearchMode.SINGLE_HOTEL_DATED) {

            viewHolder.tvName.setText(hotelSearchRequest.getHotelName());
            // With the error drawable set, a failed load also ends on the placeholder rather than
            // an empty image.
            Picasso.with(context).load(com.jalrono.lib.utils.ImageUtils.getImageUrl(hotelSearchRequest.getHotelMId(), com.jalrono.lib.utils.ImageUtils.Transform.LARGE)).placeholder(R.drawable.pnr_placeholder_hotel_landscape).error(R.drawable.pnr_placeholder_hotel_landscape).into(viewHolder.ivBackgroundImage);
        } else if (hotelSearchRequest.getSearchMode() == HotelSearchRequest.SearchMode.CITY_DATED_BIASED || hotelSearchRequest.getSearchMode() == HotelSearchRequest.SearchMode.CITY_DATED) {
            viewHolder.tvName.setText(hotelSearchRequest.getCityName());
            Picasso.with(context).load(com.jalrono.lib.utils.ImageUtils.getImageUrl(hotelSearchRequest.getCityMId(), com.jalrono.lib.utils.ImageUtils.Transform.LARGE)).placeholder(R.drawable.pnr_placeholder_hotel_landscape).error(R.drawable.pnr_placeholder_hotel_landscape).into(viewHolder.ivBackgroundImage);
        } else {
            viewHolder.tvName.setText("");
            // Cancels any load still pending on this recycled view so an earlier row's image
            // cannot replace the placeholder. The name is cleared on the line above for the same
            // reason.
            Picasso.with(context).cancelRequest(viewHolder.ivBackgroundImage);
            viewHolder.ivBackgroundImage.setImageResource(R.drawable.pnr_placeholder_hotel_landscape);
        }
    }

    @Override
    public int getItemCount() {
        return recentSearchesList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvPersonaViews, tvName, tvDate;
        public ImageView ivBackgroundImage;


        public ViewHolder(View itemView) {
            super(itemView);
            this.tvPersonaViews = (TextView) itemView.findViewById(R.id.tv_home_recent_search_persona);
            // Despite the city-name id, this view also holds the hotel name for single-hotel
            // searches.
            this.tvName = (TextView) itemView.findViewById(R.id.tv_home_recent_search_city_name);
            this.tvDate = (TextView) itemView.findViewById(R.id.tv_home_recent_search_date);
            this.ivBackgroundImage = (ImageView) itemView.findViewById(R.id.iv_home_recent_search_background);
        }

    }
}
