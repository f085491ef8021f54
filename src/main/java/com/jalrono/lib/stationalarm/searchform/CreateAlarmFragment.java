/*
 * Builds a station alarm from a form and stores it as a geofenced alert. The station picker, the
 * distance spinner and the radio group each write into one shared SavedTrainAlarm. Pressing the
 * set button requests location permissions, and the permission listener validates the alarm,
 * replaces any stored alarm with the same station and distance, and registers a geofence.
 * GeoFencingHelper then reports back through onGeoFencingAdded or onErrorRecieved, which notify
 * the host through Callbacks or show the error.
 */
package com.jalrono.lib.stationalarm.searchform;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.stationalarm.GeoFencingHelper;
import com.jalrono.lib.stationalarm.R;
import com.jalrono.lib.stationalarm.Utils;
import com.jalrono.lib.stationalarm.common.db.DatabaseHelper;
import com.jalrono.lib.stationalarm.common.entity.AlertKmEnum;
import com.jalrono.lib.stationalarm.common.entity.SavedTrainAlarm;
import com.jalrono.lib.stationalarm.common.entity.StationAutoCompleterEntity;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.lib.utils.StringUtils;
import com.j256.ormlite.dao.Dao;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * Acts as the callback target for both the station picker, which returns the chosen station, and
 * GeoFencingHelper, which reports whether the geofence was registered.
 */
public class CreateAlarmFragment extends Fragment
        implements GeoFencingHelper.Callbacks, StationAutoCompleterFragment.Callbacks {

    /**
     * Simple class name, e.g. "CreateAlarmFragment".
     */
    public static final String TAG = CreateAlarmFragment.class.getSimpleName();

    /**
     * Canonical name including the package, e.g.
     * "com.jalrono.lib.stationalarm.searchform.CreateAlarmFragment".
     */
    public static final String TAG2 = CreateAlarmFragment.class.getCanonicalName();

    /**
     * Host to notify once an alarm's geofence is added; resolved in onCreate.
     */
    private Callbacks callbacks;

    private TextView tvSelectStation;

    private Spinner spinnerKms;

    private Button btnSearch;

    private TextView tvWarning1, tvWarning2, tvWarning3;

    private ImageButton ibClearStation;

    /**
     * The alarm being edited; created fresh in onCreate and mutated by every form control until it
     * is saved.
     */
    private SavedTrainAlarm savedTrainAlarm;

    private RadioGroup rgStationDistances;

    private RadioButton rb5, rb10, rb15, rb20;

    /**
     * Runs after the user answers the fine and coarse location request, and is the only place an
     * alarm is saved.
     */
    private MultiplePermissionsListener locationPermission = new MultiplePermissionsListener() {
        @Override
        public void onPermissionsChecked(MultiplePermissionsReport report) {

            if (report.areAllPermissionsGranted()) {

                // A station must be picked first; clearing the station nulls this code, so the
                // save is refused with a toast.
                if (StringUtils.isEmpty(savedTrainAlarm.getStationCode())) {
                    SuperToast.create(getActivity(),
                            getResources().getString(R.string.invalid_alarm_request), 2000,
                            Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
                    return;
                }
                // Falls back to 5 km when no distance has been written into the alarm.
                if (savedTrainAlarm.getKm() == 0) {
                    savedTrainAlarm.setKm(5);
                }
                // Stamps the creation time and enables the alarm just before it is persisted, so
                // each save gets the time of the button press.
                savedTrainAlarm.setCreationTime(System.currentTimeMillis());
                savedTrainAlarm.setEnabled(true);
                Dao<SavedTrainAlarm, Date> trainAlarmRequestDao = DatabaseHelper.getInstance(
                        getActivity()).getTrainAlarmRequestDao();
                // The station code and km pair acts as a key. Existing rows with the same pair are
                // deleted and their geofences are dropped before the new alarm is stored. The
                // geofence id is the alarm id as a string.
                try {// to avoid saved request of same station with same km.

                    // Finds rows whose station_code and km both match the new alarm, e.g. the same
                    // station at 10 km, while the same station at 5 km is kept.
                    List<SavedTrainAlarm> savedTrainAlarms = trainAlarmRequestDao
                            .queryBuilder().where().eq("station_code",
                                    savedTrainAlarm.getStationCode()).and().eq("km",
                                    savedTrainAlarm.getKm()).query();
                    if (savedTrainAlarms != null && !savedTrainAlarms.isEmpty()) {

                        // Deletes all matches in one call, then drops each one's geofence so no
                        // stale fence keeps firing.
                        trainAlarmRequestDao.delete(savedTrainAlarms);
                        for (SavedTrainAlarm deleted : savedTrainAlarms) {
                            GeoFencingHelper.getInstance(getActivity()).removeGeofence(
                                    String.valueOf(deleted.getId()));
                        }
                    }
                    // ORMLite inserts only if no row with the same id exists.
                    trainAlarmRequestDao.createIfNotExists(savedTrainAlarm);

                    // Registers this fragment as the callback before adding the fence, so the
                    // result arrives in onGeoFencingAdded or onErrorRecieved.
                    GeoFencingHelper.getInstance(getActivity()).setCallbacks(
                            CreateAlarmFragment.this).addGeoFencing(savedTrainAlarm);
                } catch (SQLException e) {

                    // A database failure is reported with the same invalid-request toast, and no
                    // geofence is added because the call above is skipped.
                    e.printStackTrace();
                    SuperToast.create(getActivity(),
                            getResources().getString(R.string.invalid_alarm_request), 2000,
                            Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
                } catch (Exception e) {
                    // Any other failure is only printed; the user sees no message.
                    e.printStackTrace();
                }

            } else {

                // Permission denied: a long snackbar on the activity's content view offers a
                // Settings action.
                Snackbar.make(getActivity().findViewById(android.R.id.content),
                        R.string.stn_location_access_message,
                        Snackbar.LENGTH_LONG).setAction(getString(R.string.action_settings),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens this app's details page in system settings, where the user
                                // can grant location access by hand.
                                Intent intent = new Intent(
                                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package",
                                                getActivity().getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                startActivity(intent);

                            }
                        }).setActionTextColor(
                        getResources().getColor(android.R.color.holo_red_light)).show();

            }

        }

        // Skips any rationale UI and lets the system permission prompt continue straight away.
        @Override
        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                PermissionToken token) {

            token.continuePermissionRequest();

        }
    };


    /**
     * USE this for creating CreateAlarmFragment
     */
    public static CreateAlarmFragment newInstance(){

        return new CreateAlarmFragment();
    }

    /**
     * Picks the Callbacks host in priority order: parent fragment, then target fragment, then
     * activity; an already set value is kept.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (callbacks == null) {
            if (getParentFragment() instanceof Callbacks) {
                callbacks = (Callbacks) getParentFragment();
            } else if (getTargetFragment() instanceof Callbacks) {
                callbacks = (Callbacks) getTargetFragment();
            } else if (getActivity() instanceof Callbacks) {
                callbacks = (Callbacks) getActivity();
            }
        }

        // TODO: instead of creating new entity we can fetch from bundle
        savedTrainAlarm = new SavedTrainAlarm();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root layout parameters are not resolved
        // against the container; the view is returned to be attached by the framework.
        View rootView = inflater.inflate(R.layout.alarm_fragment_form, null, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {
        tvSelectStation = (TextView) view.findViewById(R.id.staion_name);
        tvSelectStation.setTypeface(FontUtils.getTypeface());
        tvSelectStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the station search on top of the activity content and on the back stack,
                // so Back returns to this form; the chosen station arrives in onResultSelected.
                StationAutoCompleterFragment stationAutocompleterFragment = StationAutoCompleterFragment.newInstance();
                stationAutocompleterFragment.setCallbacks(CreateAlarmFragment.this);
                // TODO : handle case if fragment is already in backStack;
                getActivity().getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                        stationAutocompleterFragment, StationAutoCompleterFragment.TAG2).addToBackStack(
                        StationAutoCompleterFragment.TAG2).commitAllowingStateLoss();

            }
        });
        // Every AlertKmEnum constant becomes one spinner row, in declaration order.
        final AlertKmEnum[] arrKmEnum = AlertKmEnum.values();
        spinnerKms = (Spinner) view.findViewById(R.id.spn_km);
        final SpinnerkmAdapter filterSpinnerDropDownAdapter = new SpinnerkmAdapter(getActivity(),
                arrKmEnum);
        spinnerKms.setAdapter(filterSpinnerDropDownAdapter);

        // Both this spinner and the radio group below write km into the same alarm, so whichever
        // fired last decides the saved distance.
        spinnerKms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position,
                    long row) {
                AlertKmEnum selectedKm = (AlertKmEnum) filterSpinnerDropDownAdapter.getItem(position);
                savedTrainAlarm.setKm(selectedKm.getValue());

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnSearch = (Button) view.findViewById(R.id.btn_set_alarm);
        btnSearch.setTypeface(FontUtils.getTypeface());

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks for both fine and coarse location. The result goes to locationPermission.
                Dexter.checkPermissions(locationPermission, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION);

            }
        });
        ibClearStation = (ImageButton) view.findViewById(R.id.iv_clear_station);
        // Resets the station on both the screen and the alarm and hides this button until another
        // station is picked.
        ibClearStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ibClearStation.setVisibility(View.GONE);
                tvSelectStation.setText("");
                savedTrainAlarm.setStationName(null);
                savedTrainAlarm.setStationCode(null);

            }
        });
        rgStationDistances = (RadioGroup) view.findViewById(R.id.rg_station_distances);
        // Each radio button's tag must be a numeric string holding its distance, e.g. tag "15"
        // gives km 15; a non-numeric tag would throw NumberFormatException.
        rgStationDistances.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // find which radio button is selected
                final View rb = group.findViewById(
                        group.getCheckedRadioButtonId());
                final int km = Integer.parseInt((String) rb.getTag());

                savedTrainAlarm.setKm(km);
            }
        });

        rb5 = (RadioButton) view.findViewById(R.id.rb_5_km);
        rb5.setTypeface(FontUtils.getTypeface());
        // Checking this button fires the radio group listener, which already writes the button's
        // tag value into km.
        rb5.setChecked(true);

        rb10 = (RadioButton) view.findViewById(R.id.rb_10_km);
        rb10.setTypeface(FontUtils.getTypeface());
        rb15 = (RadioButton) view.findViewById(R.id.rb_15_km);
        rb15.setTypeface(FontUtils.getTypeface());
        rb20 = (RadioButton) view.findViewById(R.id.rb_20_km);
        rb20.setTypeface(FontUtils.getTypeface());

        // Sets 5 km on the alarm directly, matching the button checked above.
        savedTrainAlarm.setKm(5); // by default 5 for radio button

        tvWarning1 = (TextView) view.findViewById(R.id.tv_warning_1);
        tvWarning1.setTypeface(FontUtils.getTypeface());
        tvWarning2 = (TextView) view.findViewById(R.id.tv_warning_2);
        tvWarning2.setTypeface(FontUtils.getTypeface());
        tvWarning3 = (TextView) view.findViewById(R.id.tv_warning_3);
        tvWarning3.setTypeface(FontUtils.getTypeface());

        // tapping the second warning opens a feedback mail
        tvWarning2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The feedback address comes from AppConfig, with a built-in default when the key
                // is absent.
                String feedBackEmailId = AppConfig.getString("feedbackEmailId",
                        "support@app.example");
                FeedbackUtils.sendFeedbackEmail(getActivity(), feedBackEmailId,
                        Utils.getFeedbackSubject(getContext()),
                        Utils.getFeedbackMailBody(getContext()));
            }
        });

    }

    /**
     * Expects text of the form "Name (CODE)": for "Pune Jn (PUNE)" the code is "PUNE" and the name
     * is "Pune Jn " with its trailing space. Latitude and longitude strings must parse as doubles
     * or this throws NumberFormatException.
     */
    @Override
    public void onResultSelected(StationAutoCompleterEntity stationAutoCompleterEntity) {
        tvSelectStation.setText(stationAutoCompleterEntity.getText());
        ibClearStation.setVisibility(View.VISIBLE);

        savedTrainAlarm.setLat(Double.parseDouble(stationAutoCompleterEntity.getLatitude()));
        savedTrainAlarm.setLng(Double.parseDouble(stationAutoCompleterEntity.getLongitude()));
        savedTrainAlarm.setStationCode(stationAutoCompleterEntity.getText().substring(
                stationAutoCompleterEntity.getText().indexOf("(") + 1,
                stationAutoCompleterEntity.getText().indexOf(")")));
        savedTrainAlarm.setStationName(stationAutoCompleterEntity.getText().substring(0,
                stationAutoCompleterEntity.getText().indexOf("(")));

    }

    /**
     * Called by GeoFencingHelper after the fence for the saved alarm is registered; the activity
     * check skips all UI and host work if the fragment is no longer attached.
     */
    @Override
    public void onGeoFencingAdded() {

        if (getActivity() != null) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.alarm_updated),
                    Toast.LENGTH_LONG).show();
            callbacks.trainAlarmCreated();
            JalronoTracker.getInstance().sendEvent(getActivity(),
                    getActivity().getClass().getSimpleName(), "train_alarm_created");
        }
    }

    @Override
    public void onGeoFencingRemoved() {

    }

    /**
     * Every error code is shown as a toast with text from GeoFencingHelper; code 1000 additionally
     * opens the location settings dialog.
     */
    @Override
    public void onErrorRecieved(int errorCode) {
        if (getActivity() != null) {
            if (errorCode == 1000) {
                showLocationSettingsDialog(getActivity());

            }
            String error = GeoFencingHelper.getErrorString(getActivity(), errorCode);

            SuperToast.create(getActivity(), error, 3500, Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
        }
    }

    /**
     * Implemented by the parent fragment, target fragment or activity that hosts this form.
     */
    public interface Callbacks {

        void trainAlarmCreated();
    }



    /**
     * Static so it relies only on the given activity; it is not shown while that activity is
     * finishing.
     */
    private static void showLocationSettingsDialog(final Activity activity) {
        if (!activity.isFinishing()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle("Location Unavailable");
            alertDialog.setMessage(
                    "Your Location settings seem to be disabled. Please review them.").setPositiveButton(
                    "Open Location Settings", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends the user to the system location source settings screen.
                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            activity.startActivity(intent);
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel only dismisses the dialog; no alarm state changes.
                            dialog.cancel();
                        }
                    });

            alertDialog.create().show();

        }

    }

    /**
     * Inner, not static, because it reads strings and colors from the enclosing fragment, so it
     * needs the fragment to be attached when rows are built.
     */
    public class SpinnerkmAdapter extends BaseAdapter implements SpinnerAdapter {
        Typeface tf;

        AlertKmEnum alertKmEnum[];

        Activity context;

        public SpinnerkmAdapter(Activity ctx, AlertKmEnum arr[]) {
            context = ctx;
            alertKmEnum = arr;
            tf = FontUtils.getTypeface();
        }

        @Override
        public int getCount() {

            return alertKmEnum.length;
        }

        /**
         * Builds a new TextView for each call and ignores convertView; the label is the
         * alert_me_before_reaching format filled with the enum's distance value.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            TextView view = new TextView(context);
            view.setPadding(20, 0, 0, 0);
            view.setTypeface(tf);
            view.setTextSize(16);
            view.setTextColor(getResources().getColor(R.color.text_medium));
            view.setText(String.format(getString(R.string.alert_me_before_reaching),alertKmEnum[position].getValue()));
            return view;
        }

        /**
         * Rows have no ids of their own, so the position doubles as the id.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the enum constant itself; the spinner listener casts it back to AlertKmEnum to
         * read the distance.
         */
        @Override
        public Object getItem(int index) {
            return alertKmEnum[index];
        }

        /**
         * Same label as getView but with vertical padding, a minimum height and a white background
         * for the open list; the later text_medium color replaces the black set first.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            TextView view = new TextView(context);
            view.setTextColor(Color.BLACK);
            view.setPadding(20, 20, 0, 20);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setMinHeight(40);
            view.setTextSize(16);
            view.setBackgroundColor(getResources().getColor(R.color.white));
            view.setTextColor(getResources().getColor(R.color.text_medium));
            view.setText(String.format(getString(R.string.alert_me_before_reaching),alertKmEnum[position].getValue()));

            return view;
        }

    }

}
