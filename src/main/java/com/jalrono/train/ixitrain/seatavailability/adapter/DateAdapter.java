/*
 * Shows dates in a RecyclerView, one row per Calendar in the list given to the constructor. Each
 * row shows the day of the month and the abbreviated weekday name. The list is read directly on
 * every bind and never copied, so later changes to it appear once the adapter is notified.
 */
package com.jalrono.train.ixitrain.seatavailability.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrono.train.ixitrain.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public final class DateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * "EEE" gives the short weekday name, e.g. "Mon". No Locale is passed, so the device's default
     * locale decides the text.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("EEE");

    private List<Calendar> calendars;

    public DateAdapter(List<Calendar> calendars) {
        this.calendars = calendars;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_date_calendar, parent, false);
        return new DateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DateViewHolder) {
            DateViewHolder dateHolder = (DateViewHolder) holder;
            // A null entry skips both setText calls, so a recycled row keeps the text it showed
            // before.
            Calendar calendar = calendars.get(position);
            if (calendar != null) {
                // Calendar.DATE is the day of the month, so 5 March shows "5". Appending "" makes
                // a String, because setText with an int would be read as a string-resource id.
                dateHolder.dateText.setText(calendar.get(Calendar.DATE) + "");
                dateHolder.dayText.setText(dayFormat.format(calendar.getTime()));
            }
        }
    }

    @Override
    public int getItemCount() {
        // The list must not be null; a null list throws here.
        return calendars.size();
    }

    private static final class DateViewHolder extends RecyclerView.ViewHolder {
        private TextView dateText;
        private TextView dayText;

        public DateViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            dayText = (TextView) itemView.findViewById(R.id.tv_day);
        }
    }
}
