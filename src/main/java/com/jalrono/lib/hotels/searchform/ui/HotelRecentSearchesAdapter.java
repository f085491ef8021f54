/*
 * Shows past hotel searches as list rows. The adapter holds a list passed in through
 * setHotelRecentSearchEntityList, and each bind turns one entity into a title, a date range, guest
 * and room counts and a persona label. The holder reads the adapter's context for all its strings.
 * Rows are recycled, so the divider visibility and every text are set again on each bind.
 */
package com.jalrono.lib.hotels.searchform.ui;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.searchform.entity.HotelRecentSearchEntity;

import java.text.ChoiceFormat;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;

public class HotelRecentSearchesAdapter extends RecyclerView.Adapter<HotelRecentSearchesAdapter.RecentSearchViewHolder> {

    /**
     * Context that the holders use for string lookups and for the package-name check in bind.
     */
    private Context context;

    /**
     * Stays null until setHotelRecentSearchEntityList is called; getItemCount treats null as zero
     * rows, so no bind can happen before then.
     */
    private List<HotelRecentSearchEntity> hotelRecentSearchEntityList;

    public HotelRecentSearchesAdapter(Context ctx) {
        context = ctx;
    }

    @Override
    public RecentSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecentSearchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_row_autocompleter_recent_search_list,
                parent, false));
    }

    @Override
    public void onBindViewHolder(final RecentSearchViewHolder holder, int position) {
        // Marks the final row so bind can hide its bottom divider; with three items only position
        // 2 is last.
        boolean isLast = (position == hotelRecentSearchEntityList.size()-1);
        holder.bind(hotelRecentSearchEntityList.get(position), isLast);
    }


    @Override
    public int getItemCount() {
        return (hotelRecentSearchEntityList != null && hotelRecentSearchEntityList.size() > 0) ? hotelRecentSearchEntityList.size() : 0;
    }

    /**
     * The list is kept as given, and notifyDataSetChanged rebinds every row because no per-item
     * difference is computed.
     */
    public void setHotelRecentSearchEntityList(List<HotelRecentSearchEntity> hotelRecentSearchEntityList) {
        this.hotelRecentSearchEntityList = hotelRecentSearchEntityList;
        notifyDataSetChanged();
    }

    class RecentSearchViewHolder extends RecyclerView.ViewHolder {
        private TextView tvCityStateCountry;
        private TextView tvDate;
        private TextView tvPersonaType;
        private TextView tvGuestCount;
        private TextView tvRoomCount;
        private View viewSeparatorDot;

        RecentSearchViewHolder(View itemView) {
            super(itemView);

            tvCityStateCountry = (TextView) itemView.findViewById(R.id.hot_tv_city_state_country);
            tvDate = (TextView) itemView.findViewById(R.id.hot_tv_date);
            tvPersonaType = (TextView) itemView.findViewById(R.id.hot_tv_persona_type);
            tvGuestCount = (TextView) itemView.findViewById(R.id.hot_tv_guest_count);
            tvRoomCount = (TextView) itemView.findViewById(R.id.hot_tv_room_count);
            viewSeparatorDot = itemView.findViewById(R.id.hot_recent_persona_saparator_dot);
        }

        void bind(HotelRecentSearchEntity hotelRecentSearchEntity, boolean isLast) {

            // The limits {1, the next double after 1} pick the singular string for counts below 2
            // and the plural for 2 or more. ChoiceFormat uses the first string for any value under
            // the first limit, so 0 also gets the singular word. A count of 3 gives the plural
            // word, which the shared format string then joins with "3".
            ChoiceFormat guestChoiceFormat = new ChoiceFormat(new double[]{1, ChoiceFormat.nextDouble(1)},
                    new String[]{HotelRecentSearchesAdapter.this.context.getString(R.string.guest), HotelRecentSearchesAdapter.this.context.getString(R.string.guests)});

            String guestRecentSuggestionText = guestChoiceFormat.format(hotelRecentSearchEntity.getGuestCount());

            tvGuestCount.setText(String.format(HotelRecentSearchesAdapter.this.context.getString(R.string.htl_txt_common_string_add),
                    String.valueOf(hotelRecentSearchEntity.getGuestCount()),
                    guestRecentSuggestionText));

            // Same singular/plural rule as for guests, applied to the room count.
            ChoiceFormat roomChoiceFormat = new ChoiceFormat(new double[]{1, ChoiceFormat.nextDouble(1)},
                    new String[]{HotelRecentSearchesAdapter.this.context.getString(R.string.htl_txt_room), HotelRecentSearchesAdapter.this.context.getString(R.string.htl_txt_rooms)});

            String roomRecentSuggestionText = roomChoiceFormat.format(hotelRecentSearchEntity.getRoomCount());

            tvRoomCount.setText(String.format(HotelRecentSearchesAdapter.this.context.getString(R.string.htl_txt_common_string_add),
                    String.valueOf(hotelRecentSearchEntity.getRoomCount()),
                    roomRecentSuggestionText));

            StringBuilder stringBuilder = new StringBuilder();
            // Calendar.DATE is the day of the month and Calendar.MONTH is zero-based, which
            // matches the index into the short month names of the default locale. A stay from the
            // 5th to the 8th of March reads "5 Mar - 8 Mar" with English names. The one Calendar
            // is reused, so the from-date must be read before setTime is called with the to-date.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(hotelRecentSearchEntity.getFromDate());
            stringBuilder.append(String.valueOf(calendar.get(Calendar.DATE))).append(" ").append(new DateFormatSymbols().getShortMonths()[calendar.get(Calendar.MONTH)]).append(" - ");
            calendar.setTime(hotelRecentSearchEntity.getToDate());
            stringBuilder.append(String.valueOf(calendar.get(Calendar.DATE))).append(" ").append(new DateFormatSymbols().getShortMonths()[calendar.get(Calendar.MONTH)]);
            tvDate.setText(stringBuilder.toString());

            // Only these five personas set a label here.
            switch (hotelRecentSearchEntity.getPersona()) {
                case COUPLE:
                    tvPersonaType.setText(R.string.hotel_travellers_persona_couple);
                    break;
                case SOLO:
                    tvPersonaType.setText(R.string.hotel_travellers_persona_solo);
                    break;
                case BUSINESS:
                    tvPersonaType.setText(R.string.hotel_travellers_persona_business);
                    break;
                case FAMILY:
                    tvPersonaType.setText(R.string.hotel_travellers_persona_family);
                    break;
                case FRIENDS:
                    tvPersonaType.setText(R.string.hotel_travellers_persona_friends);
                    break;
            }

            // For one fixed package name the persona label and its separator dot are hidden.
            // Nothing below makes them visible again, which holds because the package name is the
            // same for every row.
            if (HotelRecentSearchesAdapter.this.context.getPackageName().equalsIgnoreCase("com.jalrono.train.ixitrain")) {
                tvPersonaType.setVisibility(View.GONE);
                viewSeparatorDot.setVisibility(View.GONE);
            }

            switch (hotelRecentSearchEntity.getSearchMode()) {
                case SINGLE_HOTEL_DATED:
                    // The hotel name is bolded in full. The span variable declared here is scoped
                    // to the whole switch block, so the default branch assigns to it instead of
                    // declaring a new one.
                    Spannable span = new SpannableString(hotelRecentSearchEntity.getHotelName());
                    span.setSpan(new StyleSpan(Typeface.BOLD), 0, span.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvCityStateCountry.setText(span);
                    break;

                default:
                    // A LinkedHashSet keeps insertion order and drops repeats, so city "Goa",
                    // state "Goa" and country "India" become "Goa, India". Null or empty parts are
                    // skipped by TextUtils.isEmpty.
                    LinkedHashSet<String> regionTextSet = new LinkedHashSet<>();
                    if (!TextUtils.isEmpty(hotelRecentSearchEntity.getCity())) {
                        regionTextSet.add(hotelRecentSearchEntity.getCity());
                    }
                    if (!TextUtils.isEmpty(hotelRecentSearchEntity.getState())) {
                        regionTextSet.add(hotelRecentSearchEntity.getState());
                    }
                    if (!TextUtils.isEmpty(hotelRecentSearchEntity.getCountry())) {
                        regionTextSet.add(hotelRecentSearchEntity.getCountry());
                    }

                    String cityStateCountryString = TextUtils.join(", ", regionTextSet.toArray());
                    span = new SpannableString(cityStateCountryString);
                    // Only the first part is bolded: in "Goa, India" the span covers characters 0
                    // to 3. When all three parts are empty, the text is empty and no span is set.
                    if (!regionTextSet.isEmpty()) {
                        int endValue = regionTextSet.toArray()[0].toString().length();
                        span.setSpan(new StyleSpan(Typeface.BOLD), 0, endValue, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    tvCityStateCountry.setText(span);
                    break;
            }

            // The divider is set in both branches because a recycled row that was last may be
            // reused in the middle of the list.
            if (isLast) {
                itemView.findViewById(R.id.view_bottom_line).setVisibility(View.GONE);
            } else {
                itemView.findViewById(R.id.view_bottom_line).setVisibility(View.VISIBLE);
            }

        }
    }
}
