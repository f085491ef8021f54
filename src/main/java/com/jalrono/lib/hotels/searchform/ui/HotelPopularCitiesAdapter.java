/*
 * Lists popular cities in a RecyclerView, one row per HotelPopularCity given to the constructor,
 * with no way to replace the list afterwards. Each row joins whichever of city, state and country
 * are non-empty with commas, and bolds the first of them. The bottom divider is hidden on the last
 * row.
 */
package com.jalrono.lib.hotels.searchform.ui;

import android.graphics.Typeface;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.core.search.entity.HotelPopularCity;

import java.util.LinkedHashSet;
import java.util.List;

public class HotelPopularCitiesAdapter extends RecyclerView.Adapter<HotelPopularCitiesAdapter.PopularPlaceViewHolder> {

    private List<HotelPopularCity> hotelPopularCityList;

    public HotelPopularCitiesAdapter(List<HotelPopularCity> hotelPopularCityList) {
        this.hotelPopularCityList = hotelPopularCityList;
    }

    @Override
    public void onBindViewHolder(PopularPlaceViewHolder holder, int position, List<Object> payloads) {
        // Passes straight to the base implementation, which binds the row through the two-argument
        // onBindViewHolder below whatever the payloads are.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public PopularPlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hot_row_autocompleter_popular_search_list, parent, false);
        return new PopularPlaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PopularPlaceViewHolder holder, int position) {
        holder.bind(hotelPopularCityList.get(position), position == hotelPopularCityList.size() - 1);
    }

    @Override
    public int getItemCount() {
        // A null or empty list reports zero rows, so bind is never reached with a null list.
        return hotelPopularCityList != null && hotelPopularCityList.size() > 0 ? hotelPopularCityList.size() : 0;
    }

    class PopularPlaceViewHolder extends RecyclerView.ViewHolder {

        private TextView tvCityStateCountry;

        PopularPlaceViewHolder(View itemView) {
            super(itemView);
            tvCityStateCountry = (TextView) itemView.findViewById(R.id.hot_tv_city_state_country);
        }

        void bind(HotelPopularCity hotelPopularCity, boolean isLastItem) {
            // The set keeps insertion order and removes repeats, so a state with the same name as
            // its city appears only once.
            LinkedHashSet<String> cityStateCountryName = new LinkedHashSet<>();
            if (!TextUtils.isEmpty(hotelPopularCity.getCity())) {
                cityStateCountryName.add(hotelPopularCity.getCity());
            }
            if (!TextUtils.isEmpty(hotelPopularCity.getState())) {
                cityStateCountryName.add(hotelPopularCity.getState());
            }
            if (!TextUtils.isEmpty(hotelPopularCity.getCountry())) {
                cityStateCountryName.add(hotelPopularCity.getCountry());
            }
            String result = TextUtils.join(", ", cityStateCountryName.toArray());
            Spannable spannable = new SpannableString(result);
            // With only the country India present, the text is "India" and the whole string is
            // bold. With nothing present, the text is empty and no span is set.
            if (!cityStateCountryName.isEmpty()) {
                // Bold the first part
                spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, (cityStateCountryName.toArray()[0]).toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            tvCityStateCountry.setText(spannable);
            // Both branches set the divider's visibility because a recycled holder keeps the state
            // left by its previous row.
            if (isLastItem) {
                itemView.findViewById(R.id.view_bottom_line).setVisibility(View.GONE);
            } else {
                itemView.findViewById(R.id.view_bottom_line).setVisibility(View.VISIBLE);
            }

        }
    }
}
