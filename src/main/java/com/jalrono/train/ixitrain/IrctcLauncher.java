/*
 * Opens the railway booking site in WebViewActivity when a view is clicked, passing journey date,
 * train and class as intent extras, and records a redirect tracking event. The constructor
 * normalises the class and the date once. onClick then checks connectivity and the "DONT_SHOW"
 * flag in the "irctc_preferences" store. It either launches at once or first shows a confirmation
 * dialog whose checkbox writes that same flag. Both launch paths build the same intent, so any
 * change to the extras must be made in both places.
 */
package com.jalrono.train.ixitrain;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.github.johnpersano.supertoasts.SuperToast;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.util.AppUtils;
import com.jalrono.train.ixitrain.util.ClearTripHelper;
import com.jalrono.train.ixitrain.util.TrackingEvents;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class IrctcLauncher implements View.OnClickListener {

    private final Context context;
    /**
     * Shared by all instances; parses the caller's day-month-year text, where day and month may
     * have one or two digits.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("d-M-yyyy", Locale.ENGLISH);
    /**
     * This is the form passed to WebViewActivity, and the tracking calls read it back with the
     * same "ddMMyyyy" pattern, so the two must stay in step.
     */
    private static SimpleDateFormat compactDateFormat = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);

    private String fromStationCode;
    private String toStationCode;
    private String trainClass;
    private String journeyDate;
    private Train train;
    private String extraInfo;
    private String referenceId;

    /**
     * Keeps only the part of the class label after the first hyphen, trimmed: "abc- xyz" becomes
     * "xyz". A label without a hyphen is kept whole, and null stays null.
     */
    public IrctcLauncher(Context context, String fromStationCode, String toStationCode, String journeyDate, Train train, String trainClass, String referece, String referenceId) {
        if (trainClass != null) {
            int index = trainClass.indexOf("-");
            if (0 <= index)
                this.trainClass = trainClass.substring(index + 1).trim();
            else
                this.trainClass = trainClass;
        }
        else {
            this.trainClass = trainClass;
        }
        this.fromStationCode = fromStationCode;
        this.toStationCode = toStationCode;
        this.extraInfo = referece;
        this.referenceId = referenceId;

        this.train = train;
        this.context = context;
        try {
            // Assigned raw before parsing so that, if parsing throws, the caller's string is kept
            // as it was rather than left null. On success, a one-digit day or month gains a
            // leading zero in the compact form.
            this.journeyDate = journeyDate;
            Date date = dateFormat.parse(journeyDate);
            this.journeyDate = compactDateFormat.format(date);
        }
        catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        // The flag is true once the user has ticked the dialog checkbox, and then the dialog is
        // skipped.
        SharedPreferences preferences = context.getSharedPreferences("irctc_preferences", Context.MODE_PRIVATE);
        boolean toshow = preferences.getBoolean("DONT_SHOW", false);

        // With no connection, nothing is launched or tracked here.
        if (AppUtils.isNetworkConnected(context, true)) {
            if (AppUtils.alwaysTrue()) {
                if (toshow) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    if (journeyDate != null) {
                        intent.putExtra("date", journeyDate);
                    }
                    if (train != null) {
                        intent.putExtra("trainNumber", train.getTrainNumber());
                        intent.putExtra("trainBoard", train.getBoard());
                        intent.putExtra("trainEmbark", train.getDeBoard());
                    }
                    if (trainClass != null) {
                        intent.putExtra("trainClass", trainClass);
                    }

                    context.startActivity(intent);
                    // Reparses the compact date for tracking. Unlike the dialog path, this event
                    // is sent even when the station code or the date is null.
                    Date dateD = DateUtils.parseDateOrNull("ddMMyyyy", journeyDate);

                    TrackingEvents.trackTrainRedirect(context, fromStationCode, toStationCode, trainClass, dateD, extraInfo, ClearTripHelper.RedirectTypeEnum.IRCTC.getType(), referenceId);

                }
                else {
                    // On this path the launch and the tracking happen only if the user presses OK
                    // in the dialog.
                    showDontShowDialog();
                }
            }
            else {
                // Shown for two seconds with a fly-in animation.
                String message = context.getString(R.string.irctc_disabled);
                SuperToast superToast = SuperToast.create(context, message, 2000, com.github.johnpersano.supertoasts.util.Style.getStyle(2, SuperToast.Animations.FLYIN));
                superToast.show();
            }
        }
    }

    /**
     * Builds the confirmation dialog around an inflated checkbox layout; its OK button repeats the
     * launch and tracking done in onClick.
     */
    private void showDontShowDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View myLayout = inflater.inflate(R.layout.checkbox, null);
        CheckBox show = (CheckBox) myLayout.findViewById(R.id.checkbox);
        show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Each tick or untick is committed at once, so the choice persists even if the
                // user then presses Cancel.
                SharedPreferences.Editor editor = context.getSharedPreferences("irctc_preferences", Context.MODE_PRIVATE).edit();

                if (isChecked) {
                    editor.putBoolean("DONT_SHOW", true);
                }
                else {
                    editor.putBoolean("DONT_SHOW", false);
                }
                editor.commit();

            }
        });
        show.setText(R.string.irctc_dialog_checkbox);
        builder.setView(myLayout);
        builder.setTitle(R.string.irctc_dialog_title);
        builder.setMessage(R.string.irctc_dialog_question);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(context, WebViewActivity.class);
                if (journeyDate != null) {
                    intent.putExtra("date", journeyDate);
                }
                if (train != null) {
                    intent.putExtra("trainNumber", train.getTrainNumber());
                    intent.putExtra("trainBoard", train.getBoard());
                    intent.putExtra("trainEmbark", train.getDeBoard());
                }
                if (trainClass != null) {
                    intent.putExtra("trainClass", trainClass);
                }
                context.startActivity(intent);
                // Tracking here needs both a from-station code and a journey date. The
                // current-date fallback is then replaced by whatever the parse returns.
                if (fromStationCode != null && journeyDate != null) {
                    Date date = new Date();
                    try {
                        date = DateUtils.parseDateOrNull("ddMMyyyy", journeyDate);
                    }
                    catch (Exception e) {

                    }

                    TrackingEvents.trackTrainRedirect(context, fromStationCode, toStationCode, trainClass, date, extraInfo, ClearTripHelper.RedirectTypeEnum.IRCTC.getType(), referenceId);
                }

            }
        });

        // Cancel only dismisses the dialog; nothing is launched or tracked.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }

        });

        builder.show();
        if (fromStationCode != null && journeyDate != null) {
            Date date = new Date();
            try {
                date = DateUtils.parseDateOrNull("ddMMyyyy", journeyDate);
            }
            catch (Exception e) {

            }
        }
    }

}
