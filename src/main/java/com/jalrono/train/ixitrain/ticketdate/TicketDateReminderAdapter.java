package com.jalrono.train.ixitrain.ticketdate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.lib.utils.FontUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.ticketdate.model.TicketDateReminder;
import com.jalrono.train.ixitrain.util.AppUtils;

import java.util.List;

/**
 * The {@link ArrayAdapter} to show recent {@link TicketDateReminder}s
 */
public class TicketDateReminderAdapter extends ArrayAdapter<TicketDateReminder> {

    private static final String TAG = TicketDateReminderAdapter.class.getSimpleName();

    /**
     * The interface for listening to reminder deletion
     */
    public interface OnDeleteListener {

        /**
         * This method gets called when a user presses delete on a
         * {@link TicketDateReminder}
         * 
         * @param reminder The {@link TicketDateReminder} which will be deleted
         */
        void onDelete(TicketDateReminder reminder);
    }

    /**
     * The {@link OnDeleteListener}
     */
    private OnDeleteListener deleteListener;

    /**
     * Constructor
     * 
     * @param context The current context
     * @param reminders List of reminders to show
     */
    public TicketDateReminderAdapter(Context context, List<TicketDateReminder> reminders) {
        // Rows are inflated by getView; the list passed in is the one the activity clears and
        // refills.
        super(context, R.layout.row_ticket_date_reminder, reminders);
    }

    /**
     * Reuses recycled rows through the ViewHolder kept in the view tag. Each field is rebound on
     * every call, because a recycled row still shows the previous item's values.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_ticket_date_reminder,
                    parent, false);
            viewHolder = createViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.trainNumberView.setText(getItem(position).getTrainNumber());
        viewHolder.trainNameView.setText(getItem(position).getTrainName());
        viewHolder.bookingDateView.setText(AppUtils.formatDate(getItem(position).getBookDate(),
                "E, dd MMM yy"));

        // The station row is hidden when the reminder has no station name. It is set explicitly
        // both ways, because a recycled row may have been visible for another item.
        if (StringUtils.isNotEmpty(getItem(position).getStationName())) {
            viewHolder.stationNameContainer.setVisibility(View.VISIBLE);
            viewHolder.stationNameView.setText(getItem(position).getStationName());
        } else {
            viewHolder.stationNameContainer.setVisibility(View.GONE);
        }

        // The click listener is replaced on every bind, so a recycled row deletes the item now at
        // this position. The item is looked up at click time, and clicks are ignored while no
        // listener is set.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onDelete(getItem(position));
                }
            }
        });
        return convertView;
    }

    /**
     * Creates view holder views for the list item view passed. Populates a
     * specified {@link ViewHolder}
     * 
     * @param listItemView The list item view
     * @return The view holder instance created
     */
    private ViewHolder createViewHolder(View listItemView) {
        final ViewHolder viewHolder = new ViewHolder();

        // setup the train no label view
        viewHolder.trainNoLabelView = (TextView) listItemView.findViewById(R.id.tv_train_no_label);
        viewHolder.trainNoLabelView.setTypeface(FontUtils.getDefaultTypeface());

        // setup the train no view
        viewHolder.trainNumberView = (TextView) listItemView.findViewById(R.id.tv_train_number);
        viewHolder.trainNumberView.setTypeface(FontUtils.getDefaultTypeface());

        // setup the train name label view
        viewHolder.trainNameLabelView = (TextView) listItemView.findViewById(R.id.tv_train_name_label);
        viewHolder.trainNameLabelView.setTypeface(FontUtils.getDefaultTypeface());

        // setup the train name view
        viewHolder.trainNameView = (TextView) listItemView.findViewById(R.id.tv_train_name);
        viewHolder.trainNameView.setTypeface(FontUtils.getDefaultTypeface());

        // setup the station name container view
        viewHolder.stationNameContainer = (LinearLayout) listItemView
                .findViewById(R.id.ll_station_name_container);

        // setup the station name view
        viewHolder.stationNameView = (TextView) listItemView.findViewById(R.id.tv_station_name);
        viewHolder.stationNameView.setTypeface(FontUtils.getDefaultTypeface());

        // setup the book date label view
        viewHolder.bookDateLabelView = (TextView) listItemView.findViewById(R.id.tv_book_date_label);
        viewHolder.bookDateLabelView.setTypeface(FontUtils.getDefaultTypeface());

        // setup the booking date view
        viewHolder.bookingDateView = (TextView) listItemView.findViewById(R.id.tv_booking_date);
        viewHolder.bookingDateView.setTypeface(FontUtils.getDefaultTypeface());

        // setup the delete button
        viewHolder.deleteButton = (ImageButton) listItemView.findViewById(R.id.ib_delete_item);

        return viewHolder;
    }

    /**
     * Set the {@link OnDeleteListener}
     * 
     * @param onDeleteListener The {@link OnDeleteListener} to listen for
     *            deletions
     */
    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        // Passing null turns deletion clicks into no-ops.
        this.deleteListener = onDeleteListener;
    }

    /**
     * ViewHolder Pattern
     */
    private final class ViewHolder {

        /**
         * The {@link TextView} to show the train number label
         */
        TextView trainNoLabelView;

        /**
         * The {@link TextView} to show Train number
         */
        TextView trainNumberView;

        /**
         * The {@link TextView} to show the train name label
         */
        TextView trainNameLabelView;

        /**
         * The {@link TextView} to show Train Name
         */
        TextView trainNameView;

        /**
         * The {@link LinearLayout} to show station name, will be hidden if
         * station name is not set
         */
        LinearLayout stationNameContainer;

        /**
         * The {@link TextView} to show the station name
         */
        TextView stationNameView;

        /**
         * The {@link TextView} to show the book date label
         */
        TextView bookDateLabelView;

        /**
         * The {@link TextView} to show the booking date
         */
        TextView bookingDateView;

        /**
         * The {@link ImageButton} to allow any {@link TicketDateReminder} to
         * be deleted
         */
        ImageButton deleteButton;
    }
}
