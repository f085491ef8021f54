/*
 * Shows one horizontally scrolled cell per calendar-fare entry, with a short day label and a
 * price, and highlights the selected day and the cheapest fare. The list and selected date given
 * to the constructor are read again on every bind. The owning fragment therefore edits the entries
 * in place and calls notifyDataSetChanged to redraw.
 */
package com.jalrono.sdk.flight.ui.fareoutlook.adapter;

import android.graphics.Color;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrono.sdk.flight.base.common.CurrencyFormatter;
import com.jalrono.sdk.flight.base.common.DateUtils;
import com.jalrono.sdk.flight.base.entity.CalendarFares;
import com.jalrono.sdk.flight.ui.FlightResources;
import com.jalrono.sdk.flight.ui.fareoutlook.fragment.FareOutlookFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class FareOutlookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared with the creating fragment, which changes the entries in place; the item count and
     * positions come straight from this list.
     */
    private List<CalendarFares.CalendarFareEntry> fares;
    private FareOutlookFragment.DateSelectListener listener;
    private Date selectedDate;
    private DateFormat dayFormat;

    public FareOutlookAdapter(final List<CalendarFares.CalendarFareEntry> list, final Date selectedDate,
        final FareOutlookFragment.DateSelectListener listener) {

        this.fares = list;
        this.selectedDate = selectedDate;
        this.listener = listener;
        // English day of month followed by the short weekday, so a Monday that falls on the 5th
        // shows as "5 Mon".
        this.dayFormat = new SimpleDateFormat("d EEE", Locale.ENGLISH);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return new FareViewHolder(
            LayoutInflater.from(parent.getContext())
                .inflate(
                    FlightResources.Layout.ifl_item_fare_outlook_preview,
                    parent,
                    false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder itemHolder, int position) {
        final CalendarFares.CalendarFareEntry fare = fares.get(position);
        if (itemHolder instanceof FareViewHolder) {
            FareViewHolder fareHolder = (FareViewHolder) itemHolder;

            fareHolder.dateView.setText(dayFormat.format(fare.getDate()));
            // Reset to the default colour first because holders are recycled and may still carry
            // the blue or green of an earlier row.
            fareHolder.priceView.setTextColor(ContextCompat.getColor(fareHolder.itemView.getContext(),
                FlightResources.Color.ifl_text_light_black_color));

            // Matched by calendar day, so the time of day on either date does not matter here.
            if (DateUtils.isSameDay(fare.getDate(), selectedDate)) {
                fareHolder.itemView.setBackgroundColor(
                    Color.WHITE);
                fareHolder.priceView.setTextColor(ContextCompat.getColor(fareHolder.itemView.getContext(),
                    FlightResources.Color.ifl_blue));
            } else {
                fareHolder.itemView.setBackgroundColor(ContextCompat.getColor(fareHolder.itemView.getContext(),
                    FlightResources.Color.ifl_gray_light));
            }

            // A day without a fare, such as a placeholder day, shows a dash instead of a price.
            if (fare.getFare() == null) {
                fareHolder.priceView.setText("-");
            } else {
                fareHolder.priceView.setText(CurrencyFormatter.getInstance().getDefaultCurrencySymbol() + " " + fare
                    .getFare());
                // Applied after the selection colour, so a cheapest fare on the selected day shows
                // green rather than blue.
                if (fare.isCheapest()) {
                    fareHolder.priceView.setTextColor(ContextCompat.getColor(fareHolder.itemView.getContext(),
                        FlightResources.Color.ifl_trustyou_green));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return fares.size();
    }

    /**
     * Finds the two text views once per inflated cell, so binding does not search the view tree
     * again.
     */
    private final class FareViewHolder extends RecyclerView.ViewHolder {

        private TextView dateView;
        private TextView priceView;

        public FareViewHolder(View itemView) {
            super(itemView);
            this.dateView = (TextView) itemView.findViewById(FlightResources.Id.tv_date);
            this.priceView = (TextView) itemView.findViewById(FlightResources.Id.tv_price);
        }
    }
}
