/*
 * Binds a list of calendar events to list rows, reusing recycled row views through a holder of
 * their child views stored as the view's tag. getView inflates or recycles a row, tags it with the
 * event name under R.id.res_id, then hands the holder to populateViewHolder. That method fills
 * name, logo, duration and date range, and clears every field that has no data so values left from
 * an earlier event never show.
 */
package com.jalrono.lib.hotels.searchform.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.searchform.entity.CalendarEvent;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.text.ChoiceFormat;
import java.util.List;

public class CalendarEventsAdapter extends ArrayAdapter<CalendarEvent> {

    /**
     * Resource id 0 is passed because getView inflates its own layout instead of relying on
     * ArrayAdapter's default text view.
     */
    public CalendarEventsAdapter(Context context, List<CalendarEvent> items) {
        super(context, 0, items);
    }

    /**
     * Caches the row's child views so findViewById runs only once per inflated row, not on every
     * bind.
     */
    private class ViewHolder {
        TextView tvEventName;
        TextView tvEventStartDate;
        TextView tvEventEndDate;
        TextView tvEventDuration;
        ImageView ivEventLogo;
    }

    private ViewHolder getViewHolder(View view) {
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.tvEventName = (TextView) view.findViewById(R.id.tv_event_name);
        viewHolder.tvEventStartDate = (TextView) view.findViewById(R.id.tv_event_start_date);
        viewHolder.tvEventEndDate = (TextView) view.findViewById(R.id.tv_event_end_date);
        viewHolder.tvEventDuration = (TextView) view.findViewById(R.id.tv_event_duration);

        viewHolder.ivEventLogo = (ImageView) view.findViewById(R.id.iv_event);

        return viewHolder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        CalendarEvent event = getItem(position);

        ViewHolder viewHolder;
        View view;

        // A new row gets a fresh holder as its default tag; a recycled row reuses the holder
        // stored there. Either way the keyed tag is rewritten, so it always names the event now
        // shown.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.hot_row_calendar_events,
                    parent, false);
            viewHolder = getViewHolder(view);

            view.setTag(viewHolder);
            view.setTag(R.id.res_id, event.getName());
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            convertView.setTag(R.id.res_id, event.getName());
            view = convertView;
        }

        // Populate viewHolder
        populateViewHolder(viewHolder, event);

        // Return the completed view to render on screen
        return view;
    }

    private void populateViewHolder(ViewHolder viewHolder, CalendarEvent event) {
        // Populate the data into the template view using the data object
        if (StringUtils.isNotEmpty(event.getName())) {
            viewHolder.tvEventName.setText(event.getName());
        } else {
            viewHolder.tvEventName.setText(null);
        }

        if (StringUtils.isNotEmpty(event.getIcon())) {
            Picasso.with(getContext())
                    .load(event.getIcon())
                    .into(viewHolder.ivEventLogo);
        } else {
            // Cancelling first stops a pending load started for this recycled view's earlier event
            // from filling the image after it has been cleared.
            Picasso.with(getContext()).cancelRequest(viewHolder.ivEventLogo);
            viewHolder.ivEventLogo.setImageDrawable(null);
        }

        if (event.getDuration() > 0) {

            // Limits 0, 1 and the next double above 1 pick "days", "day", "days": a duration of 1
            // gives "1 day", 3 gives "3 days".
            double[] days = {0, 1, ChoiceFormat.nextDouble(1)};
            String[] eventStr = {"days", "day", "days"};
            ChoiceFormat countHotelsFormat = new ChoiceFormat(days, eventStr);
            viewHolder.tvEventDuration.setText(event.getDuration() + " " + countHotelsFormat.format(event.getDuration()));

        } else {
            viewHolder.tvEventDuration.setText("");
        }

        if (event.getStartDate() != null) {
            viewHolder.tvEventStartDate.setText(DateUtils.format(event.getStartDate(), "EEE, d MMM"));
        } else {
            viewHolder.tvEventStartDate.setText(null);
        }

        // The end date is shown only for events with a duration and an end differing from the
        // start, so a one-day event shows just its start date.
        if (event.getDuration() > 0 && event.getEndDate() != null && !event.getEndDate().equals(event.getStartDate())) {
            viewHolder.tvEventEndDate.setText("  -  " + DateUtils.format(event.getEndDate(), "EEE, d MMM"));
        } else {
            viewHolder.tvEventEndDate.setText("");
        }

    }
}
