/*
 * Shows the stop-by-stop route of one train as one inflated row per stop, with arrival, departure,
 * halt, distance, platform and delay. onCreate reads a Train and a list of Schedule entries from
 * the launching intent and hands them to populateRoute, which builds the rows. Each row opens a
 * StationReviewTask, and each platform cell opens PlatformLocatorUgcActivity. The options menu
 * offers a map, which swaps the scroll view for a RouteMapFragment until onFragmentDetached swaps
 * them back. It also offers a share action that asks for storage permission through Dexter, then
 * sends the rows as an image or falls back to plain text. The train and schedules fields are set
 * once in onCreate and read later by the row listeners, the menu handlers and the share listener.
 */
package com.jalrono.train.ixitrain;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.train.ixitrain.fragments.RouteMapFragment;
import com.jalrono.train.ixitrain.model.Schedule;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.tasks.StationReviewTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements the map fragment's detach callback so the route list can be shown again once the map
 * is gone.
 */
public class RouteActivity extends BaseAppCompatActivity implements RouteMapFragment.OnDetachListener {

    public static final String TAG = RouteActivity.class.getSimpleName();

    private ViewGroup routeRowContainer;
    private Train train = null;
    private ArrayList<Schedule> schedules = null;
    /**
     * Points at the activity itself so the anonymous click listeners in populateRoute can build
     * intents and start activities with it.
     */
    private RouteActivity self = this;
    private ScrollView scrollView;
    private FrameLayout mapContainer;
    /**
     * Holds the dialog from the most recent row tap; each tap replaces it with a new dialog that
     * is handed to StationReviewTask.
     */
    private ProgressDialog progressDialog;
    private TextView platformText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.train_route);
        getSupportActionBar().setTitle(getString(R.string.route_cap));
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        mapContainer = (FrameLayout) findViewById(R.id.fl_map_container);
        // The list starts visible and the map container hidden; the map menu item and
        // onFragmentDetached are the only places that swap the two.
        mapContainer.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        // Both extras are dereferenced later (train number, schedule iteration, first schedule's
        // latitude), so the launching intent has to supply them under these keys.
        train = (Train) getIntent().getSerializableExtra("train");
        schedules = (ArrayList<Schedule>) getIntent().getSerializableExtra("schedules");

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        platformText = (TextView) findViewById(R.id.platformText);
        platformText.setTypeface(com.jalrono.train.ixitrain.util.AppUtils.getRegularTypeface(this));
        routeRowContainer = (ViewGroup) findViewById(R.id.route_row_container);
        findViewById(R.id.mainLayout);
        populateRoute(train, schedules);
        // The banner ad goes into its own container, separate from the route rows and the map.
        BannerAdFragment.attach(getSupportFragmentManager(), R.id.fl_ad_container, BannerAdFragment.Size.BANNER);
    }

    /**
     * Fills the header texts from the train, then inflates one row per schedule in list order, so
     * the schedule order must already be the stop order.
     */
    private void populateRoute(Train train, ArrayList<Schedule> schedules) {
        TextView routeTrainTitleNumber = (TextView) findViewById(R.id.route_train_title_number);
        routeTrainTitleNumber.setTypeface(com.jalrono.train.ixitrain.util.AppUtils.getRegularTypeface(this));
        routeTrainTitleNumber.setText(train.getTrainNumber() + " ");
        TextView routeTrainTitleName = (TextView) findViewById(R.id.route_train_title_name);
        routeTrainTitleName.setText(train.getTrainName());
        routeTrainTitleName.setTypeface(com.jalrono.train.ixitrain.util.AppUtils.getDefaultTypeface(this));

        TextView routeStation = (TextView) findViewById(R.id.routeStation);
        routeStation.setTypeface(com.jalrono.train.ixitrain.util.AppUtils.getRegularTypeface(this));
        TextView routeDist = (TextView) findViewById(R.id.routeDist);
        routeDist.setTypeface(com.jalrono.train.ixitrain.util.AppUtils.getRegularTypeface(this));
        TextView routeArr = (TextView) findViewById(R.id.routeArr);
        routeArr.setTypeface(com.jalrono.train.ixitrain.util.AppUtils.getRegularTypeface(this));
        TextView routeDep = (TextView) findViewById(R.id.routeDep);
        routeDep.setTypeface(com.jalrono.train.ixitrain.util.AppUtils.getRegularTypeface(this));
        TextView routeStop = (TextView) findViewById(R.id.routeStop);
        routeStop.setTypeface(com.jalrono.train.ixitrain.util.AppUtils.getRegularTypeface(this));
        TextView pfNumber = (TextView) findViewById(R.id.pfNumber);
        pfNumber.setTypeface(com.jalrono.train.ixitrain.util.AppUtils.getRegularTypeface(this));

        Typeface boldTypeface = com.jalrono.train.ixitrain.util.AppUtils.getDefaultTypeface(this);

        Typeface regularTypeface = com.jalrono.train.ixitrain.util.AppUtils.getRegularTypeface(this);

        // Each schedule is captured as final so the platform and row click listeners below can
        // read the stop they belong to.
        for (final Schedule schedule : schedules) {
            // Inflated with attachToRoot false so the row can be filled first; it is added to the
            // container further down.
            LinearLayout routeRow = (LinearLayout) LayoutInflater.from(this).inflate(R
                    .layout.train_route_row, routeRowContainer, false);

            TextView routeRowDstName = (TextView) routeRow.findViewById(R.id.route_row_dst_name);
            routeRowDstName.setText(schedule.getDstName());
            routeRowDstName.setTypeface(boldTypeface);

            TextView routeRowDstCode = (TextView) routeRow.findViewById(R.id.route_row_dst_code);
            routeRowDstCode.setText("(" + schedule.getDstCode() + ")");
            routeRowDstCode.setTypeface(boldTypeface);

            TextView routeRowHalts = (TextView) routeRow.findViewById(R.id.route_row_halts);
            routeRowHalts.setTypeface(regularTypeface);

            TextView routeRowDistance = (TextView) routeRow.findViewById(R.id.route_row_distance);
            routeRowDistance.setTypeface(regularTypeface);

            TextView routeRowDstArrive = (TextView) routeRow.findViewById(R.id.route_row_dst_arrive);
            routeRowDstArrive.setTypeface(boldTypeface);

            TextView routeRowOrgDepart = (TextView) routeRow.findViewById(R.id.route_row_org_depart);
            routeRowOrgDepart.setTypeface(boldTypeface);

            // Both times present means an intermediate stop, where a halt can be computed; a
            // missing time marks the first or last stop.
            if (schedule.getDstArrive() != null && schedule.getOrgDepart() != null) {

                // parseTime places the time on today's date, so both times share a day before they
                // are compared.
                Date arrivalTime = parseTime(schedule.getDstArrive());
                if (schedule.getDayDepart() == 0) {
                    arrivalTime = com.jalrono.train.ixitrain.util.AppUtils.addToDate(arrivalTime, Calendar.DATE, schedule.getDayDepart());
                }
                Date departTime = parseTime(schedule.getOrgDepart());
                // When the arrival is later than the departure, the stop crosses midnight. For
                // example, arrive 23:58:00 and depart 00:03:00 both land on today, so the
                // departure is pushed one day forward to follow the arrival.
                if (arrivalTime.compareTo(departTime) > 0) {
                    departTime = com.jalrono.train.ixitrain.util.AppUtils.addToDate(departTime, Calendar.DAY_OF_WEEK, 1);
                }

                // The computed difference is shown with an "m" suffix as the halt length.
                String difference = String.valueOf(com.jalrono.train.ixitrain.util.AppUtils.getTimeDifference(departTime, arrivalTime, 12));

                routeRowHalts.setText(difference + "m");
                routeRowDistance.setText(schedule.getDistance() + "km");
                // The first five characters of an "HH:mm:ss" string give "HH:mm" for display.
                routeRowDstArrive.setText((schedule.getDstArrive()).substring(0, 5));
                routeRowOrgDepart.setText((schedule.getOrgDepart()).substring(0, 5));
            } else {
                routeRowHalts.setText("");
                if (schedule.getDstArrive() == null) {
                    routeRowDistance.setText("");
                    routeRowOrgDepart.setText((schedule.getOrgDepart()).substring(0, 5));
                    routeRowDstArrive.setText(R.string.starts);
                }
                if (schedule.getOrgDepart() == null) {
                    routeRowOrgDepart.setText(R.string.ends);
                    routeRowDstArrive.setText((schedule.getDstArrive()).substring(0, 5));
                    routeRowDistance.setText(schedule.getDistance() + "km");
                }
            }


            TextView routeRowPf = (TextView) routeRow.findViewById(R.id.route_row_pf);
            // A platform of 0 is treated as unknown, so the cell keeps its layout text and
            // typeface.
            if (schedule.getPlatform() != 0) {
                routeRowPf.setTypeface(boldTypeface);
                routeRowPf.setText(String.valueOf(schedule.getPlatform()));
            }
            // The listener is attached even when the platform is 0, in which case 0 is sent as
            // KEY_PLATFORM_NUMBER.
            routeRowPf.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(self, PlatformLocatorUgcActivity.class);
                    intent.putExtra("KEY_PLATFORM_NUMBER", schedule.getPlatform());
                    intent.putExtra("KEY_TRAIN_NUMBER", train.getTrainNumber());
                    intent.putExtra("KEY_TRAIN_STATION", schedule.getDstName());
                    intent.putExtra("KEY_STATION_CODE", schedule.getDstCode());
                    self.startActivity(intent);

                }
            });

            TextView routeRowDelay = (TextView) routeRow.findViewById(R.id.route_row_delay);
            routeRowDelay.setTypeface(boldTypeface);
            // Green is the default, kept for early or zero-minute delays; only positive delays
            // turn red below.
            int delayColor = getResources().getColor(R.color.green_border);
            if (schedule.getDelay() != 0) {
                // The delay is divided into whole minutes and then split into hours and minutes.
                // For example, 5,400,000 gives 90, so 1 hour and 30 minutes, shown as "1h 30m".
                // For -1,800,000, hours is 0 and the minutes become 30 after abs, giving " 30m".
                long ms = schedule.getDelay() / 60000;
                long hours = ms / 60;
                long mins = ms % 60;
                mins = Math.abs(mins);
                StringBuilder sb = new StringBuilder();
                if (hours != 0) {
                    sb.append(hours + "h");
                }
                if (mins != 0) {
                    sb.append(" " + mins + "m");
                }
                // A nonzero delay under one minute rounds to 0 minutes, so " 0m" is appended to
                // avoid an empty label.
                if (ms == 0) {
                    sb.append(" " + mins + "m");
                }
                if (ms > 0) {
                    delayColor = getResources().getColor(R.color.red);
                }

                routeRowDelay.setTextColor(delayColor);
                routeRowDelay.setText(sb.toString());
            } else {
                routeRowDelay.setText("-");
            }

            // The row is added only after all its cells are set.
            routeRowContainer.addView(routeRow);

            routeRow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The dialog is indeterminate and cancelable, and it stays up while
                    // StationReviewTask loads the tapped stop's station.
                    progressDialog = ProgressDialog.show(RouteActivity.this, getString(R
                                    .string.please_wait),
                            getString(R.string.loading_station), true,
                            true);
                    new StationReviewTask(RouteActivity.this, progressDialog).execute(schedule);

                }
            });
        }
    }

    /**
     * Turns an "HH:mm" or "HH:mm:ss" string into a Date on today's date with milliseconds zeroed.
     * For example, "07:05:00" becomes 7:05:00 today.
     */
    private Date parseTime(String time) {
        String[] timeComp = time.split(":");
        // Fewer than three parts is reported to Crashlytics as a bad route, but parsing still goes
        // on with the parts present.
        if (timeComp.length < 3) {
            Crashlytics.logException(new Exception("Invalid route for "
                    + "train " + train.getTrainNumber()));
        }
        Date d = com.jalrono.train.ixitrain.util.AppUtils.getStartOfToday();
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);

        String hourString = timeComp[0];
        // One leading zero is stripped from each part before parsing, so "07" becomes "7" and "00"
        // becomes "0".
        if (hourString.startsWith("0")) {
            hourString = hourString.substring(1);
        }
        String minuteString = timeComp[1];
        if (minuteString.startsWith("0")) {
            minuteString = minuteString.substring(1);
        }
        // When seconds are absent, "00" is used, which becomes "0" after the strip below.
        String secondString = timeComp.length > 2 ? timeComp[2] : "00";
        if (secondString.startsWith("0")) {
            secondString = secondString.substring(1);
        }
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourString));
        cal.set(Calendar.MINUTE, Integer.parseInt(minuteString));
        cal.set(Calendar.SECOND, Integer.parseInt(secondString));
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 4 (share) and 2 (map) are matched in onPrepareOptionsMenu and
        // onOptionsItemSelected; the order values place the map before share.
        menu.add(Menu.NONE, 4, 2, R.string.share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, 2, 1, "Map").setIcon(R.drawable.ic_action_maps_icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The map item is shown only when the device is online and no map fragment is currently on
        // screen.
        menu.findItem(2).setVisible(NetworkUtils.isConnected(this) && !isMapFragmentShown());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The map opens only when the first schedule has a nonzero latitude; otherwise the tap
            // does nothing.
            case 2: {
                if (!NetworkUtils.isConnected(this)) {
                    AppUtils.showNoInternetToast(this);
                } else {
                    if (schedules.get(0).getLatitude() != 0) {
                        showMapFragment();
                        mapContainer.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                    }
                }
                break;
            }

            case 4: {
                //Dexter permission check
                shareWithPermission();
            }

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shares the route as an image, asking for storage permission first
     */
    private void shareWithPermission() {
        // Dexter allows one request at a time, so a pending request is resumed with the same
        // listener instead of starting a new one.
        if (com.karumi.dexter.Dexter.isRequestOngoing()) {
            com.karumi.dexter.Dexter.continuePendingRequestIfPossible(permissionListener);
        } else {
            com.karumi.dexter.Dexter.checkPermission
                    (permissionListener, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Receives the storage permission outcome. Both a grant that fails to write and a denial end
     * in the plain-text share.
     */
    private com.karumi.dexter.listener.single.PermissionListener permissionListener = new com.karumi.dexter.listener.single.PermissionListener() {
        @Override
        public void onPermissionGranted(com.karumi.dexter.listener.PermissionGrantedResponse response) {

            // The route rows are rendered to a PNG named after the train number; a null result
            // means the file could not be written.
            File saveFile = AppUtils.saveViewAsImage(routeRowContainer,
                    train.getTrainNumber() + ".png");

            if (saveFile == null) {
                //could not write file
                shareRouteText();
            } else {
                // The share intent carries the image file URI as EXTRA_STREAM alongside the same
                // subject and text used by the text-only share.
                Uri uri = Uri.fromFile(saveFile);
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.route_share) + " " +
                        getString(R.string.app_download_link));
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(shareIntent);

                JalronoTracker.getInstance().trackEvent(RouteActivity.this, "RouteActivity",
                        "share_train_route");

            }
        }

        @Override
        public void onPermissionDenied(com.karumi.dexter.listener.PermissionDeniedResponse response) {
            shareRouteText();
        }

        @Override
        public void onPermissionRationaleShouldBeShown(com.karumi.dexter.listener.PermissionRequest permission, com.karumi.dexter.PermissionToken token) {
            // The permission request continues straight away without showing any rationale to the
            // user.
            token.continuePermissionRequest();

        }
    };

    /**
     * Shares only the route message and the download link as plain text, and tracks the same event
     * as the image share.
     */
    private void shareRouteText() {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                getString(R.string.app_name));
        shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                getString(R.string.route_share)
                        + " "
                        + getString(R.string.app_download_link));

        shareIntent.setType("text/plain");
        startActivity(shareIntent);
        JalronoTracker.getInstance().trackEvent(this, "RouteActivity",
                "share_train_route");
    }

    /**
     * Passes the full schedule list to RouteMapFragment and registers this activity for its detach
     * callback.
     */
    private void showMapFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        RouteMapFragment fragment = RouteMapFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putSerializable("SCH_LIST_KEY", schedules);
        fragment.setArguments(bundle);
        fragment.setOnDetachListener(this);
        ft.setCustomAnimations(R.anim.slide_in_bottom,
                R.anim.slide_out_bottom,
                R.anim.slide_in_bottom,
                R.anim.slide_out_bottom);
        ft.add(R.id.fl_map_container, fragment, RouteMapFragment.CANONICAL_NAME);
        // The fragment goes on the back stack under its tag, so Back removes it and
        // isMapFragmentShown can find it by that tag.
        ft.addToBackStack(RouteMapFragment.CANONICAL_NAME).commit();
        // Rebuilding the menu lets onPrepareOptionsMenu hide the map item now that the fragment is
        // added.
        supportInvalidateOptionsMenu();
    }

    /**
     * The fragment counts as shown only while it is added and neither being removed nor detached.
     */
    private boolean isMapFragmentShown() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(RouteMapFragment.CANONICAL_NAME);
        return fragment != null && fragment.isAdded() && !fragment.isRemoving() && !fragment.isDetached();

    }

    /**
     * Called when the map fragment detaches; restores the route list and hides the map container.
     */
    @Override
    public void onFragmentDetached() {
        mapContainer.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }
}
