/*
 * Loads a train's schedule in a background task and shows a cancellable progress dialog meanwhile.
 * When the result arrives, the schedule fills a station spinner. Each selection redraws the coach
 * rows from a colon- and comma-separated coach string chosen for that stop. Tapping a row opens
 * CoachSeatLayOutActivity with the train type, coach type and rake type. The field `train` is set
 * only when the task succeeds, and the spinner, row clicks and the image-share listener all read
 * it. `coachContainer` is assigned on each redraw and is what the image share renders.
 */
package com.jalrono.train.ixitrain;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.github.johnpersano.supertoasts.SuperToast;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.model.Schedule;
import com.jalrono.train.ixitrain.model.TrainWithSchedule;
import com.jalrono.train.ixitrain.tasks.TrainWithScheduleTask;
import com.jalrono.train.ixitrain.util.TrainClassTypeEnum;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.File;

/**
 * Shows the coach composition of a train and opens the seat layout of a tapped coach.
 */
public class CoachCompositionActvity extends BaseAppCompatActivity {

    public static final String TAG = CoachCompositionActvity.class.getSimpleName();
    private Spinner stationSpinner;
    private LinearLayout coachContainer;

    /**
     * Read from the "KEY_TRAIN_NUMBER" extra in onCreate and passed to the schedule task; the
     * launching intent must carry an extras bundle, since getExtras() is dereferenced directly.
     */
    private String trainNumber;

    /**
     * Stays null until the task delivers a non-null result; every listener that reads it runs only
     * after the spinner is populated, which happens after this is assigned.
     */
    private TrainWithSchedule train;

    /**
     * Non-null only while loading; both onDestroy and the task callback null it after dismissing,
     * so whichever runs second finds nothing to dismiss.
     */
    private ProgressDialog progressDialog;

    /**
     * Set in onDestroy and checked by the task callback, so a result arriving after destruction
     * leaves the views alone.
     */
    private boolean destroyed;

    @Override
    protected void onDestroy() {
        destroyed = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.train_coach_composition);

        getSupportActionBar().setTitle(getString(R.string.coach_composition));

        stationSpinner = (Spinner) findViewById(R.id.spinner_stations);

        // The same extras bundle is read again in populateScheduleSpinner for the optional station
        // code.
        trainNumber = getIntent().getExtras().getString("KEY_TRAIN_NUMBER");

        // Starts the asynchronous load; the rest of onCreate runs before any result, so the
        // snackbar and ad appear while the dialog is up.
        loadTrainSchedule();

        Snackbar snackbar = Snackbar.make(findViewById(R.id.coachRowContainer), R.string.coach_position_is_historic, Snackbar.LENGTH_LONG);
        snackbar.show();

        BannerAdFragment.attach(getSupportFragmentManager(), R.id.fl_ad_container, BannerAdFragment.Size.BANNER);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Item id 1 starts the plain-text share; every other id, such as the home button, is left
        // to the base activity.
        switch (item.getItemId()) {
            case 1:
                shareCoachPositionText();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * On grant, renders the current coach rows to a PNG named after the train and shares it as an
     * image stream with a caption of title, train name and number. If saving returns null or the
     * permission is denied, the text share is used instead. It reads `coachContainer` and `train`,
     * so both must already be set.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override public void onPermissionGranted(PermissionGrantedResponse response) {
            File tempFile = AppUtils.saveViewAsImage(coachContainer, train.getTrain().getTrainName() + ".png");
            if (tempFile == null) {
                shareCoachPositionText();
            } else {
                // A file-scheme Uri pointing straight at the saved image.
                Uri uri = Uri.fromFile(tempFile);

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        getResources().getString(R.string.coach_composition) + " " + train.getTrain().getTrainName() + "," + train.getTrain().getTrainNumber());
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(shareIntent);
                JalronoTracker.getInstance().trackEvent(CoachCompositionActvity.this, "CoachCompositionActivity", "share_coach_position");
            }
        }

        @Override public void onPermissionDenied(PermissionDeniedResponse response) {
            shareCoachPositionText();
        }

        @Override
        public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                                                       PermissionToken token) {
            // Continues the request without showing any rationale UI to the user.
            token.continuePermissionRequest();
        }
    };

    /**
     * Shares fixed text plus the app download link, with no train data, so it works even before
     * the schedule has loaded.
     */
    private void shareCoachPositionText() {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                getResources().getString(R.string.coach_position_share) + " " + getString(R.string.app_download_link));
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
        JalronoTracker.getInstance().trackEvent(CoachCompositionActvity.this, "CoachCompositionActivity", "share_coach_position");
    }

    private void loadTrainSchedule() {
        // Indeterminate and cancelable; outside touches are ignored, but cancelling with Back
        // finishes the activity through the listener below.
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.loading_coach_position), true, true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        // Anonymous subclass of the task; onPostExecute casts the untyped result and hands it to
        // handleSchedule on the main thread.
        new TrainWithScheduleTask(this, trainNumber) {
            @Override
            protected void onPostExecute(Object object) {
                handleSchedule((TrainWithSchedule) object);
            }

            protected void handleSchedule(TrainWithSchedule train) {
                // The task can finish after the user has cancelled the dialog and finished the
                // activity, or after the activity has been destroyed. In that case the UI is left
                // untouched.
                if (!isFinishing() && !destroyed) {
                    // Dismissed before either outcome, so the dialog never stays over an error or
                    // the drawn coaches.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // A null result means the load failed: a toast is shown for 3500 ms and the
                    // activity closes.
                    if (train != null) {
                        getSupportActionBar().setTitle(train.getTrain().getTrainNumber() + " - " + train.getTrain().getTrainName());
                        // Must be stored before populateScheduleSpinner, which reads this field
                        // rather than the parameter.
                        CoachCompositionActvity.this.train = train;
                        populateScheduleSpinner();
                    } else {
                        SuperToast.create(CoachCompositionActvity.this, "Sorry we could not process your request. Please try again.", 3500, com.github.johnpersano.supertoasts.util.Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
                        finish();
                    }
                }
            }
        }.execute();
    }

    /**
     * An empty schedule hides the spinner, so no selection fires and no coach rows are drawn.
     * Otherwise each Schedule becomes a spinner entry. The spinner reports its initial selection
     * too, so the first stop's coaches appear without a tap.
     */
    private void populateScheduleSpinner() {
        if (train.getScheduleList().isEmpty()) {
            stationSpinner.setVisibility(View.GONE);
        } else {
            ArrayAdapter<Schedule> adapter = new ArrayAdapter<Schedule>(this, R.layout.support_simple_spinner_dropdown_item, train.getScheduleList());
            stationSpinner.setAdapter(adapter);
            stationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                    // With no locomotives list, the single coach string is used for every stop.
                    // Otherwise each stop's locoIndex picks an entry; for example, a stop with
                    // locoIndex 1 shows locomotives.get(1).
                    if (train.getTrain().getLocomotives() == null) {
                        showCoachLayout(train.getTrain().getLocomotive());
                    } else {
                        int locoIndex = train.getScheduleList().get(position).getLocoIndex();
                        showCoachLayout(train.getTrain().getLocomotives().get(locoIndex));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing
                }
            });

            // The optional station code preselects the first schedule entry whose destination code
            // matches, ignoring case. For example, codes [NDLS, AGC, BPL] with "agc" give index 1.
            // With no match, the loop leaves index equal to the list size, so it is reset to 0
            // below.
            if (getIntent().getExtras().containsKey("KEY_STATION_CODE")) {
                String stationCode = getIntent().getExtras().getString("KEY_STATION_CODE");
                int index = 0;
                boolean found = false;
                for (Schedule schedule : train.getScheduleList()) {
                    if (schedule.getDstCode().equalsIgnoreCase(stationCode)) {
                        found = true;
                        break;
                    }
                    index++;
                }
                if (!found) {
                    // Fall back to the first station when the code is not in the schedule
                    index = 0;
                }

                stationSpinner.setSelection(index);
            }
        }
    }

    /**
     * Draws a triangle view and then one row per coach from a string such as "S1,SL:B1,3A": colons
     * separate coaches, and within each coach the first comma field is the number and the second
     * is the type. A null or empty string shows an error banner naming the train and closes the
     * activity.
     */
    private void showCoachLayout(String coachPosition) {

        // Looked up on every call and kept in the field, so the image share always captures the
        // latest drawing.
        coachContainer = (LinearLayout) findViewById(R.id.coachRowContainer);
        // Clears the previous stop's rows before the new ones are added.
        coachContainer.removeAllViews();

        Typeface typeface = com.jalrono.train.ixitrain.util.AppUtils.getRegularTypeface(this);
        if (StringUtils.isEmpty(coachPosition)) {
            com.jalrono.train.ixitrain.util.AppUtils.showErrorBanner(this, String.format(getString(R.string.coach_position_not_avl), train.getTrain().getTrainName()), 3, R.color.red);
            finish();
            return;
        }

        String[] coaches = coachPosition.split(":");
        // The triangle is added first, so it sits above the first coach row.
        View v = LayoutInflater.from(this).inflate(R.layout.triangle_view, coachContainer, false);
        coachContainer.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // An entry without a comma fails on coach[1], and so does a type-lookup cast. The failure
        // is caught here: rows already added stay on screen, the rest are skipped, and only a log
        // entry is made.
        try {
            int position = 0;
            for (String coachStr : coaches) {
                String[] coach = coachStr.split(",");
                LinearLayout rowView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.coach_composition_row, coachContainer, false);
                TextView coachNumberTextView = (TextView) rowView.findViewById(R.id.coach_number);
                coachNumberTextView.setTypeface(typeface);
                coachNumberTextView.setText(coach[0]);

                TextView coachTypeTextView = (TextView) rowView.findViewById(R.id.coach_type);
                coachTypeTextView.setTypeface(typeface);
                coachTypeTextView.setText(coach[1]);
                // The type is kept on the row so the click handler can read it back without the
                // array.
                rowView.setTag(coach[1]);

                // Adding coach position
                if (position > 0) {
                    ((TextView) rowView.findViewById(R.id.coach_position)).setText(String.valueOf(position));
                }
                // Together with the block above: row 0 shows no position number and later rows
                // show their index. For "A,X:B,Y:C,Z", B shows 1 and C shows 2, and C, being the
                // last row, also hides its link image.
                if (position == coaches.length - 1) {
                    rowView.findViewById(R.id.iv_link).setVisibility(View.GONE);
                }

                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String coachTypeTag = (String) v.getTag();
                        try {
                            // Used only as a check: an unknown code throws
                            // IllegalArgumentException and a toast appears instead of the seat
                            // map. The raw tag, not the parsed value, is what gets passed on.
                            TrainClassTypeEnum.fromCode(coachTypeTag);
                            Intent intent = new Intent(CoachCompositionActvity.this, CoachSeatLayOutActivity.class);
                            // These three keys must match the ones CoachSeatLayOutActivity reads
                            // in its onCreate.
                            intent.putExtra("KEY_TRAIN_TYPE", train.getTrain().getTrainType());
                            intent.putExtra("KEY_COACH_TYPE", coachTypeTag);
                            intent.putExtra("KEY_RAKE_TYPE", train.getTrain().getRakeType());
                            startActivity(intent);
                        } catch (IllegalArgumentException e) {
                            Toast.makeText(CoachCompositionActvity.this, R.string.error_seat_map, Toast.LENGTH_LONG).show();
                        }
                    }
                });

                coachContainer.addView(rowView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                position++;
            }
        } catch (Exception e) {
            // Logs a new exception carrying only the train number; the caught exception itself is
            // not attached.
            Crashlytics.logException(new Exception("Issue with coach position data " + train.getTrain().getTrainNumber()));
        }
    }
}
