/*
 * Shows autocomplete suggestions, both cities and hotels, as one line of text per row in a
 * RecyclerView. The list is supplied later through setBaseAutoCompleterSearchEntityList, which
 * also refreshes the view; until then the adapter reports zero rows. Each row joins the entity's
 * non-empty parts with commas, bolds the first part, and hides the divider on the last row.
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
import com.jalrono.lib.hotels.searchform.entity.AutoCompleterCitySearchEntity;
import com.jalrono.lib.hotels.searchform.entity.AutoCompleterHotelSearchEntity;
import com.jalrono.lib.hotels.searchform.entity.BaseAutoCompleterSearchEntity;

import java.util.LinkedHashSet;
import java.util.List;

public class AutoCompleterSearchAdapter extends RecyclerView.Adapter<AutoCompleterSearchAdapter.SearchQueryViewHolder> {

    /**
     * Null until the setter is first called; getItemCount guards against that.
     */
    private List<BaseAutoCompleterSearchEntity> baseAutoCompleterSearchEntityList;

    @Override
    public AutoCompleterSearchAdapter.SearchQueryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hot_row_autocompleter_search_list, parent, false);
        return new AutoCompleterSearchAdapter.SearchQueryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AutoCompleterSearchAdapter.SearchQueryViewHolder holder, int position) {
        // The second argument tells the holder whether this row is the last, so it can hide its
        // bottom divider.
        holder.bind(baseAutoCompleterSearchEntityList.get(position), position == baseAutoCompleterSearchEntityList.size() - 1);
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list, so onBindViewHolder is not reached before data
        // arrives.
        return baseAutoCompleterSearchEntityList != null && baseAutoCompleterSearchEntityList.size() > 0 ? baseAutoCompleterSearchEntityList.size() : 0;
    }

    public void setBaseAutoCompleterSearchEntityList(List<BaseAutoCompleterSearchEntity> baseAutoCompleterSearchEntityList) {
        this.baseAutoCompleterSearchEntityList = baseAutoCompleterSearchEntityList;
        notifyDataSetChanged();
    }

    class SearchQueryViewHolder extends RecyclerView.ViewHolder {

        private TextView tvAddress;

        SearchQueryViewHolder(View itemView) {
            super(itemView);
            tvAddress = (TextView) itemView.findViewById(R.id.hot_tv_address);
        }

        void bind(BaseAutoCompleterSearchEntity baseAutoCompleterSearchEntity, boolean isLastItem) {
            // A LinkedHashSet keeps the parts in insertion order and drops exact duplicates. A
            // city and state both named "Delhi" with country "India" therefore show as "Delhi,
            // India".
            LinkedHashSet<String> addressSet = new LinkedHashSet<>();
            if (baseAutoCompleterSearchEntity instanceof AutoCompleterHotelSearchEntity) {
                AutoCompleterHotelSearchEntity autoCompleterHotelSearchEntity = (AutoCompleterHotelSearchEntity) baseAutoCompleterSearchEntity;
                if (!TextUtils.isEmpty(autoCompleterHotelSearchEntity.getHotelName())) {
                    addressSet.add(autoCompleterHotelSearchEntity.getHotelName());
                }
                if (!TextUtils.isEmpty(autoCompleterHotelSearchEntity.getHotelAddressWithCity())) {
                    addressSet.add(autoCompleterHotelSearchEntity.getHotelAddressWithCity());
                }
            } else if (baseAutoCompleterSearchEntity instanceof AutoCompleterCitySearchEntity) {
                AutoCompleterCitySearchEntity autoCompleterHotelSearchEntity = (AutoCompleterCitySearchEntity) baseAutoCompleterSearchEntity;
                if (!TextUtils.isEmpty(autoCompleterHotelSearchEntity.getCity())) {
                    addressSet.add(autoCompleterHotelSearchEntity.getCity());
                }
                if (!TextUtils.isEmpty(autoCompleterHotelSearchEntity.getState())) {
                    addressSet.add(autoCompleterHotelSearchEntity.getState());
                }
                if (!TextUtils.isEmpty(autoCompleterHotelSearchEntity.getCountry())) {
                    addressSet.add(autoCompleterHotelSearchEntity.getCountry());
                }
            }

            // An entity of neither subclass leaves the set empty, which gives an empty string and
            // no bold span.
            String result = TextUtils.join(", ", addressSet.toArray());
            Spannable spannable = new SpannableString(result);
            // For the parts Pune, Maharashtra and India, the text is "Pune, Maharashtra, India"
            // and the span covers indexes 0 to 4, which is just "Pune". The guard avoids reading
            // the first element of an empty array.
            if (!addressSet.isEmpty()) {
                // Bold the first part
                spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, (addressSet.toArray()[0]).toString().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            tvAddress.setText(spannable);

            // Visibility is set in both branches because holders are recycled. Without the VISIBLE
            // branch, a holder that once showed the last row would keep its divider hidden when
            // reused.
            if (isLastItem) {
                itemView.findViewById(R.id.view_bottom_line).setVisibility(View.GONE);
            } else {
                itemView.findViewById(R.id.view_bottom_line).setVisibility(View.VISIBLE);
            }

        }
    }
}
