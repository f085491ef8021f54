/*
 * Shows saved train alarms as rows holding the station name and code, the distance in km and a
 * delete button. Each row's views are kept in a ViewHolder stored as the row's tag, so recycled
 * rows skip the lookups. Pressing delete opens a confirmation dialog. On OK the alarm is removed
 * from the list passed to the constructor, the adapter is refreshed, and TrainAdapterCallbacks is
 * told which alarm was removed.
 */
package com.jalrono.lib.stationalarm.searchform;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalrono.lib.stationalarm.R;
import com.jalrono.lib.stationalarm.common.entity.SavedTrainAlarm;
import com.jalrono.lib.utils.FontUtils;

import java.util.List;

/**
 * A list adapter for saved train alarms.
 */
public class TrainAlarmListAdapter
        extends ArrayAdapter<SavedTrainAlarm> {

    public static final String TAG = TrainAlarmListAdapter.class.getSimpleName();

    private Context context;

    /**
     * This is the same list the ArrayAdapter was built on, so removing from it changes what the
     * adapter shows.
     */
    private List<SavedTrainAlarm> savedTrainAlarms;

    private TrainAdapterCallbacks callbacks;
    public TrainAlarmListAdapter(Context context, List<SavedTrainAlarm> savedTrainAlarms, TrainAdapterCallbacks callbacks) {
        super(context, 0, savedTrainAlarms);
        this.context = context;
        this.savedTrainAlarms = savedTrainAlarms;
        this.callbacks = callbacks;
    }

    /**
     * The adapter always reports that it has content, so an AdapterView using it never switches to
     * its empty view, even with no alarms.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        final SavedTrainAlarm savedTrainAlarm;
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // without attaching it.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.alarm_list_row, parent, false);
            viewHolder = getViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        savedTrainAlarm = getItem(position);

        populateViewHolder(getContext(), savedTrainAlarm, viewHolder, position);

        return convertView;
    }

    private void populateViewHolder(Context context, final SavedTrainAlarm savedTrainAlarm, ViewHolder viewHolder, int position) {
        // For example, the name "Alpha" and the code "AB" give "Alpha (AB)", and a km value of 12
        // gives "12 km".
        viewHolder.alarmStationCodeTv.setText(savedTrainAlarm.getStationName() + " (" + savedTrainAlarm.getStationCode() + ")");
        viewHolder.alarmKmTv.setText(savedTrainAlarm.getKm() + " km");
        // The listener is replaced on every bind, so a recycled row deletes the alarm it currently
        // shows and not the one it was first built for.
        viewHolder.deleteAlarmIb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteRow(savedTrainAlarm);

            }
        });
    }

    private static class ViewHolder {
        TextView alarmStationCodeTv;
        TextView alarmKmTv;
        ImageButton deleteAlarmIb;
    }

    /**
     * Looks up the row's views once and applies their typefaces, for getView to store as the row's
     * tag.
     */
    private static ViewHolder getViewHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.alarmStationCodeTv = (TextView) convertView.findViewById(R.id.alarmStationCode);
        viewHolder.alarmStationCodeTv.setTypeface(FontUtils.getTextTypeface());
        viewHolder.alarmKmTv = (TextView) convertView.findViewById(R.id.alarmKm);
        viewHolder.alarmKmTv.setTypeface(FontUtils.getTextTypeface());
        viewHolder.deleteAlarmIb = (ImageButton) convertView.findViewById(R.id.deleteAlarm);

        return viewHolder;
    }

    // asks for confirmation before removing the alarm
    private void deleteRow(final SavedTrainAlarm savedTrainAlarm) {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        AlertDialog alert;

        alertBuilder.setMessage(context.getString(R.string.remove_alarm_msg));

        alertBuilder.setPositiveButton(context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Removal uses the alarm's equals, and notifyDataSetChanged is needed
                        // because the list was changed directly. The callbacks object must be
                        // non-null here.
                        savedTrainAlarms.remove(savedTrainAlarm);
                        TrainAlarmListAdapter.this.notifyDataSetChanged();
                        callbacks.onDeleteAlarmRequest(savedTrainAlarm);
                    }
                });

        // Cancel only dismisses the dialog, leaving the list and the callbacks untouched.
        alertBuilder.setNegativeButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        // create alert dialog
        alert = alertBuilder.create();

        // show it
        alert.show();
        alert.show();
    }

    public interface TrainAdapterCallbacks {
        void onDeleteAlarmRequest(SavedTrainAlarm savedTrainAlarm);
    }

}
