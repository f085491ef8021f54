/*
 * Shows deal filters as capsule-styled RecyclerView rows and keeps their selection state. Each
 * HotelDealFilter carries a type, a label and two flags: active decides whether it can be toggled
 * at all, and selected whether it is on. toggleFilterAtPosition flips selected only on active
 * filters and redraws that row, and bind picks one of three styles from the two flags.
 * getAllSelectedFilterTypes collects the types that are both active and selected, which is the
 * state callers read back.
 */
package com.jalrono.lib.hotels.detail.ui;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.lib.hotels.R;

import java.util.ArrayList;
import java.util.List;

public class HotelDealFilterAdapter extends RecyclerView.Adapter<HotelDealFilterAdapter.DealFilterHolder> {
    /**
     * The adapter works on this list itself. getAllEntities returns the same reference, so changes
     * made through it alter what the rows show once they are redrawn.
     */
    private List<HotelDealFilterAdapter.HotelDealFilter> hotelDealFilterList;

    public HotelDealFilterAdapter(List<HotelDealFilterAdapter.HotelDealFilter> hotelDealFilterList) {
        this.hotelDealFilterList = hotelDealFilterList;
    }

    @Override
    public DealFilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DealFilterHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hot_row_hotel_deal_filter_list, parent, false));
    }

    @Override
    public void onBindViewHolder(DealFilterHolder holder, int position) {
        holder.bind(hotelDealFilterList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return hotelDealFilterList == null ? 0 : hotelDealFilterList.size();
    }

    /**
     * Replaces the list and redraws every row; selection state comes from the new filter objects.
     */
    public void update(List<HotelDealFilterAdapter.HotelDealFilter> hotelDealFilterList) {
        this.hotelDealFilterList = hotelDealFilterList;
        notifyDataSetChanged();
    }

    public List<HotelDealFilterAdapter.HotelDealFilter> getAllEntities() {
        return hotelDealFilterList;
    }

    /**
     * Inactive filters are ignored and nothing is redrawn. Example: tapping a selected, active
     * filter unselects it and rebinds only that row, which switches it to the unselected style.
     */
    public void toggleFilterAtPosition(int position) {
        HotelDealFilterAdapter.HotelDealFilter filter = hotelDealFilterList.get(position);
        if (filter.isActive()) {
            filter.setSelected(!filter.isSelected());
            notifyItemChanged(position);
        }
    }

    /**
     * Types are returned in list order. An inactive filter whose selected flag is still true is
     * left out, so deactivating a filter drops it from the result without clearing its flag.
     */
    public List<HotelDealFilterAdapter.HotelDealFilter.Type> getAllSelectedFilterTypes() {
        List<HotelDealFilterAdapter.HotelDealFilter.Type> filterTypes = new ArrayList<>();
        for (HotelDealFilterAdapter.HotelDealFilter filter : hotelDealFilterList) {
            if (filter.isActive() && filter.isSelected()) {
                filterTypes.add(filter.getType());
            }
        }
        return filterTypes;
    }

    public HotelDealFilterAdapter.HotelDealFilter getFilter(int position) {
        return hotelDealFilterList.get(position);
    }

    /**
     * active and selected are independent flags, and both the row style and the selected types
     * check active first.
     */
    public static class HotelDealFilter {
        private HotelDealFilterAdapter.HotelDealFilter.Type type;
        private String name;
        private boolean active;
        private boolean selected;

        public HotelDealFilter(HotelDealFilterAdapter.HotelDealFilter.Type type, String name, boolean active, boolean selected) {
            this.type = type;
            this.name = name;
            this.active = active;
            this.selected = selected;
        }

        public HotelDealFilterAdapter.HotelDealFilter.Type getType() {
            return type;
        }

        public void setType(HotelDealFilterAdapter.HotelDealFilter.Type type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public enum Type {
            FREE_BREAKFAST, FREE_CANCELLATION, PAY_AT_HOTEL
        }
    }

    class DealFilterHolder extends RecyclerView.ViewHolder {
        private TextView tvFilterName;
        private LinearLayout llFilterContainer;

        public DealFilterHolder(View itemView) {
            super(itemView);
            tvFilterName = (TextView) itemView.findViewById(R.id.tv_filter_name);
            llFilterContainer = (LinearLayout) itemView.findViewById(R.id.ll_filter_container);
        }

        public void bind(HotelDealFilterAdapter.HotelDealFilter hotelDealFilter) {
            tvFilterName.setText(hotelDealFilter.getName());

            // Inactive overrides selected: a disabled filter gets the disabled capsule and text
            // color whatever its selected flag is.
            if (hotelDealFilter.isActive()) {
                if (hotelDealFilter.isSelected()) {
                    llFilterContainer.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.hot_drawable_capsule_selected));
                    tvFilterName.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
                } else {
                    llFilterContainer.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.hot_drawable_capsule_unselected));
                    tvFilterName.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorAccent));
                }
            } else {
                llFilterContainer.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.hot_drawable_capsule_disabled));
                tvFilterName.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.gray_medium_dark));
            }
        }
    }
}
