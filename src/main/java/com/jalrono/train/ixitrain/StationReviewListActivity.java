/*
 * Shows a station's average rating, its per-category icons and a sortable list of reviews that
 * loads ten at a time, and lets the user rate the station or mark a review. Station data comes in
 * through the intent, and onResume redraws it from stationRating. Scrolling to the bottom or
 * changing the sort order fetches a page through the single loader with id 1, and each page is
 * appended to the review list held inside stationRating. Rating and marking each first check the
 * network and, when the user is signed out, a login fragment whose success callback replays the
 * request by code 0 or 1. A submitted rating comes back through onResult(Object), which replaces
 * stationRating and redraws.
 */
package com.jalrono.train.ixitrain;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.login.BaseLazyLoginFragment;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.train.ixitrain.loader.ReviewLoader;
import com.jalrono.train.ixitrain.model.Review;
import com.jalrono.train.ixitrain.model.Schedule;
import com.jalrono.train.ixitrain.model.StationRatingAndreviews;
import com.jalrono.train.ixitrain.tasks.BooleanServiceTask;
import com.jalrono.train.ixitrain.tasks.ServiceCallTask;
import com.jalrono.train.ixitrain.ui.ReviewAdapter;
import com.jalrono.train.ixitrain.ui.StringSpinnerAdapter;
import com.jalrono.train.ixitrain.ui.widget.RateStationDialogFragment;
import com.jalrono.train.ixitrain.ui.widget.ResultCallback;
import com.jalrono.train.ixitrain.util.AppUtils;
import com.jalrono.lib.utils.StringUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements ResultCallback with two overloads: onResult(String...) sends the entered rating
 * values through ServiceCallTask, and onResult(Object) takes a StationRatingAndreviews result and
 * redraws.
 */
public class StationReviewListActivity extends BaseAppCompatActivity implements ResultCallback {

    private LinearLayout reviewListContainer;
    private LinearLayout noReviewContainer;
    private TextView averageRatingText;
    private TextView reviewCountText;
    private ImageView cleanlinessIcon;
    private ImageView foodQualityIcon;
    private ImageView safetyIcon;
    private ListView reviewListView;
    private Spinner sortSpinner;
    private RatingBar overallRatingBar;
    private TextView rateFooterText;

    private ProgressDialog progressDialog;

    /**
     * Bundle keys that loadReviews writes and onCreateLoader reads back, so both sides always use
     * the same field.
     */
    private String typeKey = "type";
    private String dataKey = "data_key";
    private String skipKey = "skip";
    private String limitKey = "limit";
    private String sortKey = "sort";
    /**
     * Set once a page comes back empty or short, and cleared only by a sort change; while true,
     * scrolling loads nothing more.
     */
    private boolean reachedEnd;
    private ReviewAdapter reviewAdapter;
    private View loadingProgressBar;

    /**
     * Optional; when present, its destination name and code take priority over stationCode for the
     * title, the rating dialog and every review load.
     */
    private Schedule schedule = null;
    private StationRatingAndreviews stationRating = null;
    private String stationCode;
    /**
     * Starts as "helpful", the value for spinner position 0, so the spinner's first selection
     * callback does not trigger a reload.
     */
    private String sortType = "helpful";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.station_review_list);

        View headerView = getLayoutInflater().inflate(R.layout.station_review_list_header, null);
        reviewListView = (ListView) findViewById(R.id.station_rev_list);
        // The header is added before setupReviewList sets any adapter; it also counts toward
        // totalItemCount in the scroll check.
        reviewListView.addHeaderView(headerView);

        findViews();
        if (getIntent().getExtras().containsKey("schedule")) {
            schedule = (Schedule) getIntent().getSerializableExtra("schedule");
        }
        stationRating = (StationRatingAndreviews) getIntent().getSerializableExtra("stationrating");
        if (getIntent().getExtras().containsKey("stationCode")) {
            stationCode = (String) getIntent().getSerializableExtra("stationCode");
        }
        // The station name is the schedule's destination name if there is one, otherwise the raw
        // station code, with " Station" appended before formatting.
        getSupportActionBar().setTitle(String.format(getString(R.string.reviews_menu_txt), ((schedule != null) ? (schedule.getDstName()) : stationCode) + " Station"));
        setupRatingBar();

        BannerAdFragment.attach(getSupportFragmentManager(), R.id.fl_ad_container, BannerAdFragment.Size.BANNER);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the screen always
        // reflects the current stationRating.
        refreshRatingView();
    }

    private void refreshRatingView() {
        // With no aggregate rating, the empty view is shown and onRatingSelected(0) starts the
        // rating flow at once, or the login flow when the user is signed out.
        if (stationRating == null || stationRating.gettRating() == null) {
            reviewListContainer.setVisibility(View.GONE);
            noReviewContainer.setVisibility(View.VISIBLE);
            onRatingSelected(0);
        } else {
            populateRatingViews();
            reviewListContainer.setVisibility(View.VISIBLE);
            noReviewContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog gets the tapped star value along with the user's earlier rating and review, which
     * are null when there is no station data.
     */
    public void showRatingDialog(float rating) {
        JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(),
                "click_station_review", "station", stationCode);
        FragmentManager fragmentManager = getSupportFragmentManager();
        RateStationDialogFragment ratingDialog = new RateStationDialogFragment();
        Bundle ratingArgs = new Bundle();
        ratingArgs.putString("callType", "station_rating");
        ratingArgs.putFloat("oRating", rating);
        ratingArgs.putSerializable("userRating", (stationRating != null) ? stationRating.getUserRating() : null);
        ratingArgs.putSerializable("userReview", (stationRating != null) ? stationRating.getUserReview() : null);
        ratingArgs.putString("stationCode", (schedule != null) ? schedule.getDstCode() : stationCode);
        ratingDialog.setArguments(ratingArgs);
        ratingDialog.show(fragmentManager, "station_rating");
    }

    private void populateRatingViews() {
        // An existing user rating switches the footer text to the edit prompt and shows the user's
        // stars; setRating here fires the bar listener with fromTouch false.
        if (stationRating.getUserRating() != null) {
            rateFooterText.setText(getResources().getString(R.string.edit_your_review));
            overallRatingBar.setRating((float) stationRating.getUserRating().getOverallRating());
        }
        // "#.#" keeps at most one decimal and drops a trailing zero, so 4.0 shows as "4" and 3.46
        // as "3.5".
        DecimalFormat oneDigit = new DecimalFormat("#.#");
        averageRatingText.setText(oneDigit.format(stationRating.gettRating().getOverallRating()));
        if (stationRating.gettRating().getCount() == 1) {
            reviewCountText.setText(getString(R.string.one_review));
        } else {
            reviewCountText.setText(String.format(getString(R.string.ratings_counts_lbl), stationRating.gettRating().getCount()));
        }

        // image levels are in half stars, so the rating is doubled and rounded
        cleanlinessIcon.setImageLevel((int) Math.round(stationRating.gettRating().getCleaninessRating() * 2.0));
        // Example: a rating of 3.7 becomes 7.4, which rounds to level 7; a rating of 3.8 becomes
        // 7.6, which rounds to level 8.
        safetyIcon.setImageLevel((int) Math.round(stationRating.gettRating().getSafetyRating() * 2.0));
        foodQualityIcon.setImageLevel((int) Math.round(stationRating.gettRating().getFoodRating() * 2.0));

        if (stationRating.gettRating().getCount() < 2) { // hide the spinner if less than 2 reviews
            sortSpinner.setVisibility(View.GONE);
        } else if (stationRating.getReviewList() != null && stationRating.getReviewList() != null) {
            // The listener is attached only when there are at least two reviews. Position 2 maps
            // to "date", 1 to "rating", and every other position to "helpful".
            sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    sortSpinner.getSelectedItem();
                    String sort;
                    if (position == 2) {
                        sort = "date";
                    } else if (position == 1) {
                        sort = "rating";
                    } else {
                        sort = "helpful";
                    }

                    // Choosing the current sort again does nothing. A new sort clears the end
                    // flag, empties the list and reloads from offset 0 with a page size of 10.
                    if (!sort.equalsIgnoreCase(sortType)) {
                        reachedEnd = false;
                        sortType = sort;
                        // Cleared in place because this is the list handed to ReviewAdapter and
                        // the same list that onReviewsLoaded appends to.
                        stationRating.getReviewList().clear();
                        if (reviewAdapter != null) {
                            reviewAdapter.notifyDataSetChanged();
                        }
                        loadReviews("station", (schedule != null) ? schedule.getDstCode() : stationCode, 0, 10,
                                sortType);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }this.setupReviewList();
        // The null check adds the loader footer only once, even though refreshRatingView runs on
        // every resume and after every submitted rating; the footer is added as not selectable.
        if (loadingProgressBar == null) {
            View loaderView = getLayoutInflater().inflate(R.layout.listview_loader_footer, null);
            loadingProgressBar = loaderView.findViewById(R.id.progressBar);
            reviewListView.addFooterView(loaderView, null, false);
        }
    }

    /**
     * An adapter is created only when the list has reviews; the scroll listener is attached either
     * way.
     */
    private void setupReviewList() {

        ArrayList<Review> revList = stationRating.getReviewList();
        if (revList != null && revList.size() > 0) {
            reviewAdapter = new ReviewAdapter(this, revList, AppUtils.getRegularTypeface(this));
            reviewListView.setAdapter(reviewAdapter);
        }
        reviewListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page when the last row, counting header and footer, is visible,
                // the end has not been reached, at least one full page of 10 is held, and no load
                // is running. The offset is the current size, so with 20 reviews held the request
                // is skip 20, limit 10.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount
                        && stationRating.getReviewList() != null
                        && !reachedEnd
                        && (stationRating.getReviewList().size() >= 10)
                        && !isReviewLoading()) {
                    loadReviews(
                            "station",
                            (schedule != null) ? schedule.getDstCode() : stationCode,
                            stationRating.getReviewList().size(),
                            10,
                            sortType);
                }
            }
        });
    }

    /**
     * Paging and sorting share loader id 1. restartLoader replaces a started loader with the new
     * arguments, initLoader creates one otherwise, and forceLoad starts the fetch in both cases;
     * the footer spinner stays visible until onReviewsLoaded.
     */
    private void loadReviews(String type, String data, int skip, int limit, String sort) {
        Bundle extras = new Bundle();
        extras.putString(typeKey, type);
        extras.putString(dataKey, data);
        extras.putInt(skipKey, skip);
        extras.putInt(limitKey, limit);
        extras.putString(sortKey, sort);
        if (getSupportLoaderManager().getLoader(1) != null && getSupportLoaderManager().getLoader(1).isStarted()) {
            Loader<List<Review>> loader = getSupportLoaderManager().restartLoader(1, extras, reviewLoaderCallbacks);
            loader.forceLoad();
        } else {
            Loader<List<Review>> loader = getSupportLoaderManager().initLoader(1, extras, reviewLoaderCallbacks);
            loader.forceLoad();
        }
        loadingProgressBar.setVisibility(View.VISIBLE);
    }

    private LoaderManager.LoaderCallbacks<List<Review>> reviewLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<Review>>() {

        @Override
        public void onLoaderReset(Loader<List<Review>> arg0) {
        }

        @Override
        public void onLoadFinished(Loader<List<Review>> loader, List<Review> reviews) {
            onReviewsLoaded(loader, reviews);
        }

        @Override
        public Loader<List<Review>> onCreateLoader(int id, Bundle args) {
            // The list stays disabled while a page loads and is enabled again at the end of
            // onReviewsLoaded.
            reviewListView.setEnabled(false);
            // Arguments go to ReviewLoader in the order type, data, sort, skip, limit, read from
            // the keys that loadReviews wrote.
            return new ReviewLoader(getApplicationContext(), args.getString(typeKey), args.getString(dataKey), args
                    .getString(sortKey), args.getInt(skipKey), args.getInt(limitKey));
        }

        // An empty page marks the end. Otherwise the reviews are appended and the adapter is
        // notified, and a short page also marks the end: for example, 7 reviews returned means 7
        // are added and scrolling stops loading.
        public void onReviewsLoaded(Loader<List<Review>> loader, List<Review> reviewList) {
            if (reviewList.size() == 0) {
                reachedEnd = true;
            } else {
                stationRating.getReviewList().addAll(reviewList);
                reviewAdapter.notifyDataSetChanged();
                if (reviewList.size() < 10) {
                    reachedEnd = true;
                }
            }
            loadingProgressBar.setVisibility(View.GONE);
            reviewListView.setEnabled(true);
        }
    };

    /**
     * Looks up the header and footer views and applies the app typefaces. It must run before
     * setupRatingBar and before any refresh, since those read these fields.
     */
    private void findViews() {
        reviewListContainer = (LinearLayout) findViewById(R.id.reviw_list_container);
        noReviewContainer = (LinearLayout) findViewById(R.id.no_reviwcontainer);
        ((TextView) findViewById(R.id.no_station_rev_text)).setTypeface(AppUtils.getDefaultTypeface(this));

        averageRatingText = (TextView) findViewById(R.id.station_avg_rating);
        averageRatingText.setTypeface(AppUtils.getDefaultTypeface(this));
        reviewCountText = (TextView) findViewById(R.id.station_rev_count);
        reviewCountText.setTypeface(AppUtils.getRegularTypeface(this));
        cleanlinessIcon = (ImageView) findViewById(R.id.station_cleaniness);
        foodQualityIcon = (ImageView) findViewById(R.id.station_food_quality);
        safetyIcon = (ImageView) findViewById(R.id.station_safety);
        sortSpinner = (Spinner) findViewById(R.id.sortStationReviewSpinner);
        StringSpinnerAdapter spinAdapter = new StringSpinnerAdapter(
                StationReviewListActivity.this,
                Arrays.asList(getResources().getStringArray(R.array.sort_review_array)));
        sortSpinner.setAdapter(spinAdapter);

        reviewListView = (ListView) findViewById(R.id.station_rev_list);

        rateFooterText = (TextView) findViewById(R.id.station_rate_footer_text);
        rateFooterText.setTypeface(AppUtils.getRegularTypeface(this));
        ((TextView) findViewById(R.id.stationCleanliness)).setTypeface(AppUtils.getRegularTypeface(this));
        ((TextView) findViewById(R.id.stationFood)).setTypeface(AppUtils.getRegularTypeface(this));
        ((TextView) findViewById(R.id.stationSafety)).setTypeface(AppUtils.getRegularTypeface(this));
    }

    private void setupRatingBar() {
        overallRatingBar = (RatingBar) findViewById(R.id.station_overall_rating_footer_bar);
        // Only touches open the rating flow, because the programmatic setRating in
        // populateRatingViews reports fromTouch as false.
        overallRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromTouch) {
                if (fromTouch) {
                    onRatingSelected(rating);
                }
            }
        });

    }

    private boolean isReviewLoading() {
        // Returns false before the first load, since getLoader gives null until loader 1 exists.
        ReviewLoader loader = (ReviewLoader) getSupportLoaderManager().<List<Review>>getLoader(1);
        return (loader != null && loader.isLoading());
    }

    /*
     * implements resultcallback.
     */
    @Override
    public void onResult(String... params) {
        // The tracked label joins the values with "|", so {"a","b"} is logged as "a|b". The
        // progress dialog is cancelable, and when offline any dialog still showing is dismissed
        // instead.
        if (AppUtils.isNetworkConnected(this, true)) {
            JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(),
                    "send_station_review", "review", StringUtils.join(params, "|"));
            progressDialog = ProgressDialog.show(this, getString(R.string.please_wait),
                    getString(R.string.updating_ratings), true, true);
            (new ServiceCallTask(this)).execute(params);
        } else if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            progressDialog = null;
        }
    }

    /*
     * implements result callback. dismisses the progress dialog and, if there is
     * a result, shows a thank-you toast and refreshes the ratings.
     */
    @Override
    public void onResult(final Object result) {
        // The view, dialog and toast work is posted to the UI thread so this callback can be
        // called from any thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // An exception from dismiss is ignored, and the field is cleared either way so the
                // next submit starts fresh.
                if (progressDialog != null) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }
                    progressDialog = null;
                }
                if (result != null) {
                    Toast.makeText(StationReviewListActivity.this,
                            getString(R.string.thanks_for_your_review), Toast.LENGTH_SHORT)
                            .show();
                    // A non-null result replaces the whole data set, and refreshRatingView
                    // rebuilds the header values and the list adapter from it.
                    stationRating = (StationRatingAndreviews) result;
                    refreshRatingView();
                }
            }

        });

    }

    /**
     * Sends the review's user id, the chosen label from showMarkDialog and the fixed flag "false"
     * to BooleanServiceTask.
     */
    public void markReview(Review rev, String markstring) {
        new BooleanServiceTask().execute(new String[]{
                rev.getUserid(), markstring, "false"});
    }

    /**
     * Code 0 carries the Float rating from onRatingSelected and code 1 the Review from
     * onMarkClicked; any other code is ignored.
     */
    public void handleLoginResult(int requestCode, Serializable data) {
        if (requestCode == 0) {
            showRatingDialog((Float) data);
        } else if (requestCode == 1) {
            showMarkDialog((Review) data);
        }
    }

    public void onRatingSelected(float rating) {
        if (AppUtils.isNetworkConnected(this, true)) {
            if (!IxiAuth.getInstance().isLoggedIn()) {
                requireLogin(0, rating);
            } else {
                showRatingDialog(rating);
            }
        }
    }

    /**
     * The request code and data are kept in the callback and replayed only on a successful login;
     * an error or a cancel drops the request.
     */
    public void requireLogin(final int requestCode, final Serializable data) {
        IxiAuth.getInstance().showLoginFragment(this, null, new BaseLazyLoginFragment.Callbacks() {

            @Override
            public void onLoginSuccessFull() {
                handleLoginResult(requestCode, data);
            }

            @Override
            public void onLoginError() {
            }

            @Override
            public void onLoginCancelled() {

            }
        });
    }

    private void showMarkDialog(final Review review) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.mark_comment);

        // values sent for the entries of R.array.review_array, by position
        final String[] options = {"Helpful"
                , "Unhelpful"
                , "Spam"};
        // Entries come from R.array.review_array, with index 0 checked at the start.
        builder.setSingleChoiceItems(new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice, getResources().getStringArray(R.array.review_array)), 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Stores the label for the tapped index, which the OK button then sends.
                selectedMarkOption = options[item];
            }
        });

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                markReview(review, selectedMarkOption);
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Holds the last chosen mark label across dialogs and starts as "Helpful".
     */
    private String selectedMarkOption = "Helpful";

    /**
     * Works like onRatingSelected, but uses request code 1 and opens the mark dialog for this
     * review.
     */
    public void onMarkClicked(Review review) {
        if (AppUtils.isNetworkConnected(this, true)) {
            if (!IxiAuth.getInstance().isLoggedIn()) {
                requireLogin(1, review);
            } else {
                showMarkDialog(review);
            }
        }
    }

}
