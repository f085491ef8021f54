/*
 * Shows the option hub for one train: its number, name, running days, catering and ratings, with
 * entries that open fares, availability, route, running status, coach composition, ticket dates,
 * hotels and feedback. onCreate first resolves the train from the intent, or loads it by number
 * and opens a fresh copy of this screen with it. It then picks a schedule source: a copy cached in
 * TrainStore for a saved train that is under a day old or when offline, otherwise a network task
 * shown behind a progress dialog. Each network load ends by starting RatingLoadTask, which fills
 * trainRatingAndReviews and the review views through populateRatings. Rating a train may go
 * through a login step, then a dialog, then the two onResult callbacks that submit the rating and
 * redraw the reviews.
 */
package com.jalrono.train.ixitrain;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.NativeAdView;
import com.github.johnpersano.supertoasts.SuperToast;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.login.BaseLazyLoginFragment;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.AppInfo;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ads.NativeAdController;
import com.jalrono.train.ixitrain.database.TrainStore;
import com.jalrono.train.ixitrain.fragments.GenericOnBoardingFragment;
import com.jalrono.train.ixitrain.hotels.HotelResultActivity;
import com.jalrono.train.ixitrain.model.Schedule;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.model.TrainRatingAndreviews;
import com.jalrono.train.ixitrain.model.TrainWithSchedule;
import com.jalrono.train.ixitrain.rating.RatingPromptFragment;
import com.jalrono.train.ixitrain.seatavailability.SeatAvailabilityCalendarActivity;
import com.jalrono.train.ixitrain.services.ObjectApiService;
import com.jalrono.train.ixitrain.services.TrainRatingService;
import com.jalrono.train.ixitrain.tasks.ScheduleListTask;
import com.jalrono.train.ixitrain.tasks.ServiceCallTask;
import com.jalrono.train.ixitrain.tasks.TrainTask;
import com.jalrono.train.ixitrain.tasks.TrainWithScheduleTask;
import com.jalrono.train.ixitrain.ticketdate.TicketDateCalculatorActivity;
import com.jalrono.train.ixitrain.trainoptions.model.TrainSearchParams;
import com.jalrono.train.ixitrain.trainstatus.TrainStatusSearchFormActivity;
import com.jalrono.train.ixitrain.trainstatus.util.TrainStatusUtils;
import com.jalrono.train.ixitrain.ui.widget.RateTrainDialogFragment;
import com.jalrono.train.ixitrain.ui.widget.ResultCallback;
import com.jalrono.train.ixitrain.util.AppUtils;
import com.jalrono.train.ixitrain.util.BranchHelper;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Activity for a single train. It answers the rating prompt through PromptListener and receives
 * the rating submission through the two ResultCallback methods. Most click handlers do nothing
 * until the schedules field has been filled by one of the loaders.
 */
public class TrainOptionsActivity extends BaseAppCompatActivity implements RatingPromptFragment.PromptListener, ResultCallback {

    /**
     * The train this screen is about. Catering, pantry, locomotive, departure and arrival values
     * are written into this object as they arrive, and handlers pass this same object to later
     * screens, so those screens see the changes.
     */
    private Train train = null;
    /**
     * Passed on to the fare, availability and running-status screens. When the intent carries no
     * list, it holds only the current train.
     */
    private ArrayList<Train> trainList = null;
    /**
     * Null until a cached or network load succeeds. Route, fares, availability and running status
     * stay inert while it is null.
     */
    private List<Schedule> schedules;
    private String origin;
    private String destination;
    /**
     * Alias of this activity, used where the code starts intents through an explicit Context.
     */
    private final Context context = this;
    /**
     * Shared by the schedule loaders and the rating submission. Every closer dismisses it and then
     * nulls it, so a later close finds null and does nothing.
     */
    private ProgressDialog progressDialog;
    /**
     * Date text in the "E, dd MMM yy" pattern. It is forwarded to other screens only when
     * non-empty and is parsed back into a Date for the seat calendar.
     */
    private String searchDate;
    /**
     * True while the train is saved in TrainStore. Load callbacks read it when they complete, so a
     * train saved while a load is still running still gets the fresh schedule stored.
     */
    private boolean isFavorite = false;
    private boolean isRatingShown = false;

    private ImageButton addFavoriteButton;
    private LinearLayout tpLinkLayout;
    private LinearLayout coachCompositionLayout;
    private TextView trainNumberText;
    private TextView trainNameText;
    private TextView pantryCateringText;
    private TextView footerText;
    private TextView noReviewsText;
    private TextView avgRatingText;
    private TextView exploreText;
    private TextView reviewText;
    private LinearLayout reviewContainer;
    private LinearLayout averageReviewContainer;
    private LinearLayout noReviewsContainer;
    private LinearLayout reviewLoader;
    private LinearLayout footerLayout;
    private RatingBar footerRatingBar;
    private RatingBar ratingBar;
    private ImageView ratingImage;

    /**
     * Latest ratings result, or null when the fetch failed or has not returned yet. It is handed
     * to the review list and to the rating dialog, and populateRatings treats null as no reviews.
     */
    private TrainRatingAndreviews trainRatingAndReviews;
    /**
     * Its fetch call runs on RatingLoadTask's background thread.
     */
    private ObjectApiService<TrainRatingAndreviews> ratingService = new TrainRatingService();
    private ViewGroup mainLayout;

    /**
     * Preference key read with a default of true, so the onboarding overlay keeps appearing until
     * showOfflineOnboarding stores false under it.
     */
    private static String offlineRouteOnBoardingKey = "KEY_OFFLINE_ROUTE_ON_BOARDING";

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.train_options);
        // The action bar view is inflated with no parent, because setCustomView lays it out with
        // MATCH_PARENT params.
        LayoutInflater inflator = LayoutInflater.from(this);
        View customView = inflator.inflate(R.layout.custom_train_options_menu, null);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setCustomView(customView, new androidx.appcompat.app.ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // bindViews must run before anything else touches the view fields. Because it also
        // searches the content layout, setContentView has to come before it.
        bindViews(customView);
        origin = getIntent().getStringExtra("origin");
        destination = getIntent().getStringExtra("destination");
        train = (Train) getIntent().getSerializableExtra("train");
        // The train list and the current availability screen start this page with the action
        // ACTION_WITH_TRAIN_OBJECT: the train comes as "KEY_TRAIN", the list's search as
        // "KEY_TRAIN_SEARCH_PARAMS".
        if (train == null) {
            train = (Train) getIntent().getSerializableExtra("KEY_TRAIN");
        }
        // The live station status starts it with ACTION_WITH_TRAIN_NUMBER and only
        // "KEY_TRAIN_NUMBER": the train is loaded first, and its page opened in place of this one.
        if (train == null && getIntent().hasExtra("KEY_TRAIN_NUMBER")) {
            // The load runs in the background. A null result shows an invalid-number toast, and
            // this instance finishes in both outcomes.
            new TrainTask(this, getIntent().getStringExtra("KEY_TRAIN_NUMBER")) {
                @Override
                protected void onPostExecute(Object loaded) {
                    if (loaded != null) {
                        startActivity(new Intent(TrainOptionsActivity.this, TrainOptionsActivity.class).putExtra("train", (Train) loaded));
                    } else {
                        Toast.makeText(TrainOptionsActivity.this, R.string.please_valid_number, Toast.LENGTH_SHORT).show();
                    }
                    finish();
                }
            }.execute();
            // Stops here so nothing below runs without a train. Until the task ends, the screen
            // shows only the bare layout.
            return;
        }

        // The fallback one-element list means downstream screens always receive a list that
        // contains at least this train.
        if (getIntent().hasExtra("trainList")) {
            trainList = (ArrayList<Train>) getIntent().getSerializableExtra("trainList");
        } else {
            trainList = new ArrayList<>(1);
            trainList.add(train);
        }

        // An explicit "searchDate" extra wins. Otherwise the date from the search params is
        // formatted with the same pattern that the seat calendar handler later parses.
        if (getIntent().getExtras().containsKey("searchDate")) {
            searchDate = (String) getIntent().getSerializableExtra("searchDate");
        } else if (getIntent().hasExtra("KEY_TRAIN_SEARCH_PARAMS")) {
            Date date = ((TrainSearchParams) getIntent().getSerializableExtra("KEY_TRAIN_SEARCH_PARAMS")).getDate();
            // A null date leaves searchDate null, so no date is forwarded anywhere.
            if (date != null) {
                searchDate = AppUtils.formatDate(date, "E, dd MMM yy");
            }
        }

        LinearLayout availabilityLayout = (LinearLayout) findViewById(R.id.availabilty);
        LinearLayout seatAvailabilityCalendarLayout = (LinearLayout) findViewById(R.id.ll_seat_availability_calendar);
        LinearLayout fareLayout = (LinearLayout) findViewById(R.id.fare);
        LinearLayout ticketDateLayout = (LinearLayout) findViewById(R.id.ll_ticket_date);

        // Hides the availability, seat calendar, fare and ticket-date entries when
        // AppUtils.isEligibleTrain rejects the train.
        if (!AppUtils.isEligibleTrain(train)) {
            availabilityLayout.setVisibility(View.GONE);
            seatAvailabilityCalendarLayout.setVisibility(View.GONE);
            fareLayout.setVisibility(View.GONE);
            ticketDateLayout.setVisibility(View.GONE);
        }

        // set train name and number
        if (train != null) {
            // The trailing space keeps the number apart from the name in the title bar.
            trainNumberText.setText(train.getTrainNumber() + " ");
            trainNumberText.setTypeface(AppUtils.getDefaultTypeface(this));
            trainNameText.setText(train.getTrainName());
            trainNameText.setTypeface(AppUtils.getDefaultTypeface(this));
        }

        // check if this train is in the favorites list
        TrainStore.init(getApplicationContext());
        // A stored entry under this number marks the train as a favorite and switches the button
        // to the unsave icon.
        if (TrainStore.getTrainByNumber(train.getTrainNumber()) != null) {
            isFavorite = true;
            addFavoriteButton.setImageResource(R.drawable.unsave);
        }

        if (isFavorite) {
            Long t_updated;
            TrainStore.init(getApplicationContext());
            // The stored value is subtracted from the current time, so it is treated as a save
            // time in milliseconds. With no value, t_updated stays null and the cached copy counts
            // as stale.
            if (TrainStore.getTrainIdByNumber(train.getTrainNumber()) != null) {
                t_updated = System.currentTimeMillis() - TrainStore.getTrainIdByNumber(train.getTrainNumber());
            } else {
                t_updated = null;
            }
            // 24*60*60*1000 is 86,400,000 ms. A train saved 2 hours earlier gives 7,200,000 and
            // uses the cache. One saved 30 hours earlier gives 108,000,000 and fails, unless the
            // device is offline, in which case the cache is still used.
            if ((t_updated != null && t_updated <= (24 * 60 * 60 * 1000)) || !AppUtils.isNetworkConnected(TrainOptionsActivity.this, false)) {
                List<Schedule> schList = TrainStore.getSchedules(train.getTrainNumber());
                // With no cached schedules, an error banner appears and schedules stays null, so
                // the handlers that need a schedule do nothing.
                if (schList != null) {
                    schedules = schList;
                } else {
                    AppUtils.showErrorBanner(TrainOptionsActivity.this,
                            getString(R.string.error_network), 3, R.color.red);
                }
                // if the network is available, then only update the schedule in
                // the background
                if (AppUtils.isNetworkConnected(TrainOptionsActivity.this, true)) {
                    // When this refresh returns, it replaces schedules and writes them back to the
                    // store.
                    loadTrainSchedule(train.getTrainNumber());
                }
            } else { // schedule is older than a day
                // show progress dialog and load the schedule
                progressDialog = ProgressDialog.show(this,
                        getString(R.string.please_wait),
                        getString(R.string.loading_train), true, false);
                // The dialog was created non-cancelable (its last argument is false), so it stays
                // up until the task's callback dismisses it.
                loadTrainSchedule(train.getTrainNumber());
            }
        } else {
            // show progress dialog and load the schedule
            progressDialog = ProgressDialog.show(this,
                    getString(R.string.please_wait),
                    getString(R.string.loading_train), true, false);
            // With the "isExtTrainData" extra, one task fetches the train together with its
            // schedule, and the fetched pantry, catering and locomotive values replace those on
            // the incoming object. Without the extra, only the schedule is loaded.
            if (getIntent().getExtras().containsKey("isExtTrainData")) {
                TrainWithScheduleTask scheduleTask = new TrainWithScheduleTask(TrainOptionsActivity.this, train.getTrainNumber()) {
                    @Override
                    protected void onPostExecute(Object trainWithSchedule) {
                        onScheduleLoaded((TrainWithSchedule) trainWithSchedule);
                    }

                    protected void onScheduleLoaded(TrainWithSchedule trainWithSchedule) {
                        // close the progress dialog
                        if (progressDialog != null) {
                            // Dismissing can throw once the activity's window is gone, so failures
                            // are ignored. The field is cleared either way.
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                // ignore
                            }
                            progressDialog = null;
                        }

                        if (trainWithSchedule != null) {
                            schedules = trainWithSchedule.getScheduleList();
                            train.setPantryCar(trainWithSchedule.getTrain().isPantryCar());
                            train.setCatering(trainWithSchedule.getTrain().isCatering());
                            train.setLocomotive(trainWithSchedule.getTrain().getLocomotive());
                            // Runs again so the catering label and the coach-composition entry
                            // reflect the fetched values. onCreate already ran it once with the
                            // intent's values.
                            updateCateringInfo();
                            if (isFavorite) {
                                TrainStore.init(getApplicationContext());
                                TrainStore.saveSchedules(train.getTrainNumber(), schedules);
                            }
                            // On this path, ratings load only after a successful fetch. A null
                            // result is only logged.
                            RatingLoadTask ratingLoadTask = new RatingLoadTask();
                            ratingLoadTask.execute(train.getTrainNumber()); //set ratings for this train
                        } else {
                            com.crashlytics.android.Crashlytics.log("Issue with train number " + train.getTrainNumber());
                        }
                    }
                };
                scheduleTask.execute();
            } else {
                loadTrainSchedule(train.getTrainNumber());
            }
        }

        // The explore and hotels labels use the destination extra when it is given, and otherwise
        // the train's de-boarding station name.
        if (StringUtils.isEmpty(destination)) {
            exploreText.setText(String.format(getString(R.string.explore), train.getDeBoardStation()));
        } else {
            exploreText.setText(String.format(getString(R.string.explore), destination));
        }
        // Set Typefaces
        TextView hotelsInText = (TextView) findViewById(R.id.hotelsInTxt);
        hotelsInText.setTypeface(AppUtils.getRegularTypeface(this));

        if (StringUtils.isEmpty(destination)) {
            hotelsInText.setText(String.format(getString(R.string.hotels_in), train.getDeBoardStation()));
        } else {
            hotelsInText.setText(String.format(getString(R.string.hotels_in), destination));
        }

        updateCateringInfo();

        setDayColors(customView);

        // The rating bars are bound here, before any populateRatings call. Rating results arrive
        // through onPostExecute on the main thread, which cannot run until onCreate returns.
        setupRatingBars();

        //Showing Native ads in Horizontal Layout
        try {
            if (!BranchHelper.isAdFree(this)) {
                boolean shouldShowAds = AppConfig.getBoolean("FB_ADS_TRAIN_OPTIONS", false);
                if (shouldShowAds) {
                    // Defaults to 100. The switch maps 100, 120, 300 and 400, and any other value,
                    // such as 250, keeps HEIGHT_100.
                    Integer adSize = AppConfig.getInteger("FB_ADS_TRAIN_OPTIONS_SIZE", 100);
                    NativeAdView.Type type = NativeAdView.Type.HEIGHT_100;
                    switch (adSize) {
                        case 100:
                            type = NativeAdView.Type.HEIGHT_100;
                            break;
                        case 120:
                            type = NativeAdView.Type.HEIGHT_120;
                            break;
                        case 300:
                            type = NativeAdView.Type.HEIGHT_300;
                            break;
                        case 400:
                            type = NativeAdView.Type.HEIGHT_400;
                            break;
                    }
                    LinearLayout adLayout = (LinearLayout) findViewById(R.id.hscrollContainer);
                    String fbPlacementId = AppConfig.getString("FB_ADS_TRAIN_OPTIONS_ID", "YOUR_FB_PLACEMENT_ID");
                    NativeAdController mNativeAdController = new NativeAdController(this, adLayout, fbPlacementId, type, 5);
                    mNativeAdController.loadAds();
                }
            }
        } catch (Exception e) {
            // Any exception from ad setup is logged and swallowed, so the onboarding, rating
            // prompt and banner below still get set up.
            com.crashlytics.android.Crashlytics.logException(e);
        }

        // Ask the user to save the route for offline viewing
        boolean shouldShowOnboarding = getPreferences(Activity.MODE_PRIVATE).getBoolean(offlineRouteOnBoardingKey, true);
        if (shouldShowOnboarding) {
            showOfflineOnboarding();
        }
        if (shouldShowRatingPrompt()) {
            RatingPromptFragment promptFragment = RatingPromptFragment.newInstance();
            promptFragment.setListener(this);
            findViewById(R.id.fl_rating_container).setVisibility(View.VISIBLE);
            // The prompt is added into the container made visible just above. onPromptAnswered
            // hides that container again.
            getSupportFragmentManager().beginTransaction().add(R.id.fl_rating_container, promptFragment,
                    RatingPromptFragment.CLASS_NAME).commit();
        }
        BannerAdFragment.attach(getSupportFragmentManager(), R.id.fl_ad_container, BannerAdFragment.Size.BANNER);
        // When offline, the average rating block is hidden, since no ratings can be fetched for
        // it.
        if (!NetworkUtils.isConnected(this))
            averageReviewContainer.setVisibility(View.GONE);
    }

    /**
     * Colors the seven day labels in the action bar. The days string is read with index 0 as
     * Monday through index 6 as Sunday, so Sunday comes from the last character.
     */
    private void setDayColors(View customView) {
        String days = train.getBinDays();
        // "1111111" is skipped because every rotation of it is the same. A day value of 1 gives a
        // rotation of zero.
        if (StringUtils.isNotEmpty(train.getBinDays()) && !days.equalsIgnoreCase("1111111") && train.getDay() != 1) {
            // rotate the day bits by the train's day offset
            days = AppUtils.rotateChars(days.toCharArray(), train.getDay() - 1);
        }
        // style the running days
        TextView textView = ((TextView) customView.findViewById(R.id.runs_on));
        textView.setTypeface(AppUtils.getRegularTypeface(this));
        TextView sunText = (TextView) customView.findViewById(R.id.day_0);
        sunText.setTypeface(AppUtils.getRegularTypeface(this));
        TextView monText = (TextView) customView.findViewById(R.id.day_1);
        monText.setTypeface(AppUtils.getRegularTypeface(this));
        TextView tueText = (TextView) customView.findViewById(R.id.day_2);
        tueText.setTypeface(AppUtils.getRegularTypeface(this));
        TextView wedText = (TextView) customView.findViewById(R.id.day_3);
        wedText.setTypeface(AppUtils.getRegularTypeface(this));
        TextView thuText = (TextView) customView.findViewById(R.id.day_4);
        thuText.setTypeface(AppUtils.getRegularTypeface(this));
        TextView friText = (TextView) customView.findViewById(R.id.day_5);
        friText.setTypeface(AppUtils.getRegularTypeface(this));
        TextView satText = (TextView) customView.findViewById(R.id.day_6);
        satText.setTypeface(AppUtils.getRegularTypeface(this));
        // Example: "1000001" colors Monday and Sunday as running days and Tuesday to Saturday
        // white.
        if (StringUtils.isNotEmpty(days)) {
            sunText.setTextColor(getResources().getColor(dayColorRes(days.charAt(6))));
            monText.setTextColor(getResources().getColor(dayColorRes(days.charAt(0))));
            tueText.setTextColor(getResources().getColor(dayColorRes(days.charAt(1))));
            wedText.setTextColor(getResources().getColor(dayColorRes(days.charAt(2))));
            thuText.setTextColor(getResources().getColor(dayColorRes(days.charAt(3))));
            friText.setTextColor(getResources().getColor(dayColorRes(days.charAt(4))));
            satText.setTextColor(getResources().getColor(dayColorRes(days.charAt(5))));
        } else if (train.getDays() != null) {
            // train.binDays is undefined
            // use train.days instead
            if (train.getDays().contains("Sun"))
                sunText.setTextColor(getResources().getColor(
                        R.color.train_day_avl_action_bar));
            if (train.getDays().contains("Mon"))
                monText.setTextColor(getResources().getColor(
                        R.color.train_day_avl_action_bar));
            if (train.getDays().contains("Tue"))
                tueText.setTextColor(getResources().getColor(
                        R.color.train_day_avl_action_bar));
            if (train.getDays().contains("Wed"))
                wedText.setTextColor(getResources().getColor(
                        R.color.train_day_avl_action_bar));
            if (train.getDays().contains("Thu"))
                thuText.setTextColor(getResources().getColor(
                        R.color.train_day_avl_action_bar));
            if (train.getDays().contains("Fri"))
                friText.setTextColor(getResources().getColor(
                        R.color.train_day_avl_action_bar));
            if (train.getDays().contains("Sat"))
                satText.setTextColor(getResources().getColor(
                        R.color.train_day_avl_action_bar));
        }
    }

    /**
     * Only '0' maps to white. Any other character, including '1', maps to the running-day color.
     */
    private int dayColorRes(char day) {
        return day == '0' ? R.color.white : R.color.train_day_avl_action_bar;
    }

    /**
     * Finds the title texts and favorite button in the custom action bar view, and everything else
     * in the activity content. Typefaces are set once here.
     */
    private void bindViews(View customView) {
        trainNumberText = (TextView) customView.findViewById(R.id.train_title_number);
        trainNameText = (TextView) customView.findViewById(R.id.train_title_name);
        addFavoriteButton = (ImageButton) customView.findViewById(R.id.add_favorite_btn);
        tpLinkLayout = (LinearLayout) findViewById(R.id.tp_link);
        pantryCateringText = (TextView) findViewById(R.id.pantryCateringText);
        pantryCateringText.setTypeface(AppUtils.getDefaultTypeface(this));
        avgRatingText = (TextView) findViewById(R.id.train_avg_rating);
        avgRatingText.setTypeface(AppUtils.getDefaultTypeface(this));
        ratingImage = (ImageView) findViewById(R.id.train_rating);
        reviewText = (TextView) findViewById(R.id.train_review_text);
        reviewText.setTypeface(AppUtils.getRegularTypeface(this));
        noReviewsText = (TextView) findViewById(R.id.no_reviews_text);
        noReviewsText.setTypeface(AppUtils.getRegularTypeface(this));
        reviewLoader = (LinearLayout) findViewById(R.id.train_review_loader);
        reviewContainer = (LinearLayout) findViewById(R.id.train_review_container);
        averageReviewContainer = (LinearLayout) findViewById(R.id.ll_train_average_review_container);
        noReviewsContainer = (LinearLayout) findViewById(R.id.no_reviews_container);
        footerText = (TextView) findViewById(R.id.train_options_footer_text);
        footerText.setTypeface(AppUtils.getDefaultTypeface(this));
        footerLayout = (LinearLayout) findViewById(R.id.option_footer);
        exploreText = (TextView) findViewById(R.id.exploreTxt);
        exploreText.setTypeface(AppUtils.getRegularTypeface(this));
        TextView ratingAndReviewText = (TextView) findViewById(R.id.ratingAndReviewsTxt);
        ratingAndReviewText.setTypeface(AppUtils.getRegularTypeface(this));
        TextView fareText = (TextView) findViewById(R.id.fareTxt);
        fareText.setTypeface(AppUtils.getRegularTypeface(this));
        TextView runningText = (TextView) findViewById(R.id.runningTxt);
        runningText.setTypeface(AppUtils.getRegularTypeface(this));
        TextView statusText = (TextView) findViewById(R.id.statusTxt);
        statusText.setTypeface(AppUtils.getRegularTypeface(this));
        TextView availabilityText = (TextView) findViewById(R.id.availabilitTxt);
        availabilityText.setTypeface(AppUtils.getRegularTypeface(this));
        TextView routeText = (TextView) findViewById(R.id.routeTxt);
        routeText.setTypeface(AppUtils.getRegularTypeface(this));
        TextView compositionText = (TextView) findViewById(R.id.compositionTxt);
        compositionText.setTypeface(AppUtils.getRegularTypeface(this));
        TextView coachText = (TextView) findViewById(R.id.coachTxt);
        coachText.setTypeface(AppUtils.getRegularTypeface(this));
        TextView reportInaccuracyText = (TextView) findViewById(R.id.reportInaccuracyText);
        reportInaccuracyText.setTypeface(AppUtils.getRegularTypeface(this));
        coachCompositionLayout = (LinearLayout) findViewById(R.id.coach_composition);
        mainLayout = (ViewGroup) findViewById(R.id.main_layout);
    }

    /**
     * Tracking failures are swallowed, so they never block navigation. The route opens only after
     * schedules have loaded.
     */
    public void showRoute(View view) {
        try {
            JalronoTracker.getInstance().trackEvent(getApplicationContext(),
                    this.getClass().getSimpleName(),
                    "click_show_route",
                    "train",
                    train.getTrainNumber() + "_" + train.getBoard() + "_"
                            + train.getDeBoard());
        } catch (Exception e) {
            // ignore
        }

        // Without schedules, the tap does nothing.
        if (train != null && schedules != null) {
            openRoute(train, schedules);
        }
    }

    public void tpLink(View view) {
        try {
            JalronoTracker.getInstance().trackEvent(
                    getApplicationContext(), this.getClass().getSimpleName(),
                    "tp_link", "q", train.getDeBoard());
        } catch (Exception e) {
            // ignore
        }

        // Builds the link from the network base URL, a /q/ path with the de-boarding station code,
        // and fixed campaign query parameters.
        String url = NetworkUtils.getBaseUrl() + "/q/" + train.getDeBoard();
        url += "?utm_source=train_app&utm_medium=android&utm_campaign=mobile_apps";
        // With no app able to view the link, the tap is ignored.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse(url)));
        } catch (ActivityNotFoundException e) {
            // ignore
        }
    }

    public void hotelsLink(View view) {
        try {
            JalronoTracker.getInstance().trackEvent(
                    getApplicationContext(), this.getClass().getSimpleName(),
                    "HotelsNear", "q", train.getDeBoard());
        } catch (Exception e) {
            // ignore
        }

        // Searches hotels around the de-boarding station. The station name is passed separately
        // for display on the result screen.
        HotelSearchRequest request = HotelSearchRequest.buildAroundStationSearchRequest(train.getDeBoard(), null);
        Intent intent = new Intent(getApplicationContext(), HotelResultActivity.class);
        intent.putExtra("KEY_HOTEL_SEARCH_REQUEST", request);
        intent.putExtra("KEY_STATION_NAME", train.getDeBoardStation());
        startActivity(intent);
    }

    /**
     * Resets is_rated to false and time_rating to 0 before opening the review list. The next
     * shouldShowRatingPrompt call then returns true, since not-rated and any current time at or
     * after 0 both hold.
     */
    public void ratingAndReviews(View view) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(this).edit();
        editor.putBoolean("is_rated", false);
        editor.putLong("time_rating", 0);
        // commit writes the preferences synchronously before the new screen starts.
        editor.commit();

        Intent ratingIntent = new Intent(this,
                TrainReviewListActivity.class);
        // trainRatingAndReviews may still be null here if ratings have not loaded or the fetch
        // failed.
        ratingIntent.putExtra("train", train);
        ratingIntent.putExtra("tRatingAndReviews",
                trainRatingAndReviews);
        startActivity(ratingIntent);
    }

    public void showFares(View view) {
        try {
            JalronoTracker.getInstance().trackEvent(getApplicationContext(),
                    this.getClass().getSimpleName(),
                    "click_show_fares",
                    "train",
                    train.getTrainNumber() + "_" + train.getBoard() + "_"
                            + train.getDeBoard());
        } catch (Exception e) {
            // ignore
        }

        // Fares need the loaded schedule. searchDate is added only when non-empty, so the fare
        // screen gets no date key otherwise.
        if (train != null && schedules != null) {
            Intent fareIntent = new Intent(TrainOptionsActivity.this,
                    TrainFareActivity.class);
            fareIntent.putExtra("train", train);
            fareIntent.putExtra("trainList", trainList);
            // The cast gives putExtra a Serializable list type for the schedules.
            fareIntent.putExtra("schList",
                    (ArrayList<Schedule>) schedules);
            if (StringUtils.isNotEmpty(searchDate))
                fareIntent.putExtra("searchDate", searchDate);
            startActivity(fareIntent);
        }
    }

    public void showRunningStatus(View view) {
        try {
            JalronoTracker.getInstance().trackEvent(getApplicationContext(),
                    this.getClass().getSimpleName(),
                    "click_show_running_status",
                    "train",
                    train.getTrainNumber() + "_" + train.getBoard() + "_"
                            + train.getDeBoard());
        } catch (Exception e) {
            // ignore
        }

        // The running status goes through openTrainStatus, which also checks connectivity and
        // configuration.
        if (train != null && schedules != null) {
            openTrainStatus(train, schedules);
        }
    }

    public void showAvailability(View view) {
        try {
            JalronoTracker.getInstance().trackEvent(getApplicationContext(),
                    this.getClass().getSimpleName(),
                    "click_show_availability",
                    "train",
                    train.getTrainNumber() + "_" + train.getBoard() + "_"
                            + train.getDeBoard());
        } catch (Exception e) {
            // ignore
        }

        // Availability receives the same train, list, schedules and optional date as the fare
        // screen.
        if (train != null && schedules != null) {
            Intent availabilityIntent = new Intent(
                    TrainOptionsActivity.this,
                    TrainAvailabilityActivity.class);
            availabilityIntent.putExtra("train", train);
            availabilityIntent.putExtra("trainList", trainList);
            availabilityIntent.putExtra("schList",
                    (ArrayList<Schedule>) schedules);
            if (StringUtils.isNotEmpty(searchDate))
                availabilityIntent.putExtra("searchDate",
                        searchDate);
            startActivity(availabilityIntent);
        }
    }

    public void showCoachComposition(View view) {
        try {
            JalronoTracker.getInstance().trackEvent(getApplicationContext(),
                    this.getClass().getSimpleName(),
                    "click_coach_comosition",
                    "train",
                    train.getTrainNumber());
        } catch (Exception e) {
            // ignore
        }
        // Needs a non-empty locomotive value, which is the same condition updateCateringInfo uses
        // to show this entry. Only the train number is passed on.
        if (train != null && StringUtils.isNotEmpty(train.getLocomotive())) {
            Intent coachCompositionIntent = new Intent(
                    TrainOptionsActivity.this,
                    CoachCompositionActvity.class);
            coachCompositionIntent.putExtra("KEY_TRAIN_NUMBER", train.getTrainNumber());
            startActivity(coachCompositionIntent);
        }
    }

    public void showTicketDateActivity(View view) {
        try {
            JalronoTracker.getInstance().trackEvent(getApplicationContext(),
                    this.getClass().getSimpleName(),
                    "click_booking_start_date",
                    "train",
                    train.getTrainNumber());
        } catch (Exception e) {
            // ignore
        }
        // Unlike the fare and availability screens, ticket dates open without schedules. The
        // schedule list is added only when it is present.
        if (train != null) {
            Intent ticketingActivity = new Intent(this, TicketDateCalculatorActivity.class);
            ticketingActivity.putExtra("KEY_TRAIN_OBJECT", train);
            if (StringUtils.isNotEmpty(searchDate)) {
                ticketingActivity.putExtra("KEY_SEARCH_DATE_TEXT", searchDate);
            }
            if (schedules != null) {
                ticketingActivity.putExtra("KEY_SCHEDULE_LIST",
                        (ArrayList<Schedule>) schedules);
            }
            startActivity(ticketingActivity);
        }
    }

    public void showSeatAvailabilityCalenderActivity(View view) {
        // check if network is available
        if (!NetworkUtils.isConnected(this)) {
            com.jalrono.lib.utils.AppUtils.showNoInternetToast(this);
            return;
        }
        if (null != train) {
            JalronoTracker.getInstance().trackEvent(getApplicationContext(),
                    this.getClass().getSimpleName(),
                    "click_seat_availability_calendar",
                    "train",
                    train.getTrainNumber());

            SeatAvailabilityCalendarActivity.Mode mode = SeatAvailabilityCalendarActivity.Mode.MODE_STATIONS_ALTERABLE;
            Date date = null;
            if (StringUtils.isNotEmpty(searchDate)) {
                try {
                    // Uses the same pattern that onCreate formats with. Locale.ENGLISH parses
                    // English day and month abbreviations whatever the device locale is. A parse
                    // failure leaves date null, and the calendar opens without a preset date.
                    date = new SimpleDateFormat("E, dd MMM yy", Locale.ENGLISH)
                            .parse(searchDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Opens in the mode where stations can be changed. schedules may still be null if no
            // load has finished.
            startActivity(SeatAvailabilityCalendarActivity.createIntent(this,
                    mode, train, schedules, null, null, date));
        }
    }

    public void reportInaccuracy(View view) {
        try {
            JalronoTracker.getInstance().trackEvent(getApplicationContext(),
                    this.getClass().getSimpleName(),
                    "click_report_inaccuracy",
                    "train",
                    train.getTrainNumber());
        } catch (Exception e) {
            // ignore
        }

        if (train != null) {
            Intent iSendMail = new Intent(Intent.ACTION_SENDTO);
            // The subject is URL-encoded and carries the train number, app name and version.
            // ACTION_SENDTO with a mailto URI targets only mail apps.
            iSendMail.setData(Uri.parse("mailto:feedback@app.example?subject="
                    + Uri.encode("Your feedback for train no. "
                    + train.getTrainNumber() + " ("
                    + AppInfo.getAppName(context) + " v"
                    + AppInfo.getVersionName(context) + " - Android)")));

            // With no mail app installed, starting the activity fails and the failure is ignored.
            try {
                context.startActivity(iSendMail);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    private void showOfflineOnboarding() {
        // The tag lookup keeps a second overlay from being stacked when one is already attached.
        if (getSupportFragmentManager().findFragmentByTag(GenericOnBoardingFragment.TAG) == null) {
            // Both the icon and arrow offsets are measured back from the full screen width, by 58
            // dp and 95 dp respectively, so they point near the save button at the right of the
            // action bar.
            GenericOnBoardingFragment onBoardingFragment = GenericOnBoardingFragment.newInstance(R.drawable.save, getScreenWidth() - AppUtils.dpToPx(this, 58.0F), 0,
                    R.drawable.arrow_left_to_right, getScreenWidth() - AppUtils.dpToPx(this, 95.0F), getString(R.string.to_save_routes));
            // The flag is stored as false before the overlay is shown, so it appears once, even if
            // the user leaves without dismissing it.
            getPreferences(Activity.MODE_PRIVATE).edit().putBoolean(offlineRouteOnBoardingKey, false).apply();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, onBoardingFragment, GenericOnBoardingFragment.TAG).commit();
        }
    }

    /**
     * Loads the schedule for the current train in the background. Completion closes any progress
     * dialog, stores a non-null result, and always starts the rating load.
     */
    private void loadTrainSchedule(String trainNo) {
        ScheduleListTask task = new ScheduleListTask(this, train.getTrainNumber()) {
            @Override
            protected void onPostExecute(Object schedules) {
                onSchedulesLoaded((List<Schedule>) schedules);
            }

            protected void onSchedulesLoaded(List<Schedule> schedules) {
                if (progressDialog != null) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        // ignore
                    }
                    progressDialog = null;
                }

                // A null result keeps whatever schedules already held, such as a cached copy shown
                // while the refresh was running.
                if (schedules != null) {
                    TrainOptionsActivity.this.schedules = schedules;
                }

                // Only favorites persist the fresh schedule, and isFavorite is read at completion
                // time.
                if (isFavorite && schedules != null) {
                    TrainStore.init(getApplicationContext());
                    TrainStore.saveSchedules(train.getTrainNumber(), schedules);
                }

                // Ratings load even when the schedule load returned null.
                RatingLoadTask ratingLoadTask = new RatingLoadTask();
                ratingLoadTask.execute(train.getTrainNumber()); //set ratings for this train
            }
        };
        task.execute();
    }

    /**
     * Fetches ratings for the train number passed to execute. A fetch exception becomes a null
     * result, which shows the no-reviews state.
     */
    private final class RatingLoadTask extends AsyncTask<String, Void, TrainRatingAndreviews> {

        @Override
        protected void onPostExecute(TrainRatingAndreviews trainRatingAndReviews) {
            showRatings(trainRatingAndReviews);
        }

        /**
         * Reads only the first train number. Any exception from the service is printed and turned
         * into null.
         */
        protected TrainRatingAndreviews loadRatings(String... trainNos) {
            TrainRatingAndreviews trainRatingAndReviews;
            try {
                trainRatingAndReviews = ratingService.fetch(trainNos[0]);
            } catch (Exception e) {
                e.printStackTrace();
                trainRatingAndReviews = null;
            }
            return trainRatingAndReviews;
        }

        /**
         * onPostExecute already runs on the main thread, so runOnUiThread runs the block
         * immediately there.
         */
        protected void showRatings(final TrainRatingAndreviews trainRatingAndReviews) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TrainOptionsActivity.this.trainRatingAndReviews = trainRatingAndReviews;
                    populateRatings();
                }
            });
        }

        @Override
        protected TrainRatingAndreviews doInBackground(String... params) {
            // Runs off the main thread, which is why the network fetch happens here rather than in
            // onPostExecute.
            return loadRatings(params);
        }
    }

    @Override
    public void onPromptAnswered(boolean answer) {
        // Hides the prompt container whatever the answer was.
        findViewById(R.id.fl_rating_container).setVisibility(View.GONE);
    }

    /**
     * With no saved values, is_rated reads false and time_rating reads 0, so the prompt shows. A
     * stored future time_rating holds it back until that time; a true is_rated suppresses it.
     */
    private boolean shouldShowRatingPrompt() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean prefsRatingBool = preferences.getBoolean("is_rated", false);
        long prefsRatingTime = preferences.getLong("time_rating", 0);
        return !prefsRatingBool && System.currentTimeMillis() >= prefsRatingTime;
    }

    private void populateRatings() {
        if (trainRatingAndReviews != null && trainRatingAndReviews.getUserRating() != null) {
            footerText.setText(getResources().getString(R.string.edit_your_review));
            // A programmatic setRating fires the change listener with fromUser false, so the
            // guarded listeners in setupRatingBars do not open the rating dialog.
            footerRatingBar.setRating((float) trainRatingAndReviews.getUserRating().getOverallRating());
        }
        if (trainRatingAndReviews != null && trainRatingAndReviews.gettRating() != null) {
            // "#.#" keeps at most one decimal: 3.67 shows as "3.7" and 4.0 as "4".
            DecimalFormat decimalFormat = new DecimalFormat("#.#");
            avgRatingText.setText(decimalFormat.format(trainRatingAndReviews.gettRating().getOverallRating()));
            // A count of exactly 1 uses the singular string. Every other count, including 0, goes
            // through the formatted plural string.
            if (trainRatingAndReviews.gettRating().getCount() == 1) {
                reviewText.setText(getString(R.string.one_review));
            } else {
                reviewText.setText(String.format(getString(R.string.reviews_text_train), String.valueOf(trainRatingAndReviews.gettRating().getCount())));
            }
            // The cast truncates, so an average of 3.67 selects image level 3.
            ratingImage.setImageLevel((int) trainRatingAndReviews.gettRating().getOverallRating());
            reviewContainer.setVisibility(View.VISIBLE);
            reviewLoader.setVisibility(View.GONE);
        } else {
            // Both a null result and a result without an overall rating end here. The loader is
            // hidden in either branch.
            reviewLoader.setVisibility(View.GONE);
            noReviewsContainer.setVisibility(View.VISIBLE);
        }
        // The footer slides in on every call, including the redraw after a rating is submitted.
        footerLayout.startAnimation(AnimationUtils.loadAnimation(TrainOptionsActivity.this, R.anim.slide_up_in));
        footerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Opens live status only when connected; otherwise a network error banner appears. The
     * configuration flag defaults to true, which selects the web view branch.
     */
    private void openTrainStatus(Train train, List<Schedule> schedules) {
        if (AppUtils.isNetworkConnected(this, true)) {
            boolean activeNTESWebview = AppConfig.getBoolean("activateNTESWebViewV2", true);
            if (!activeNTESWebview) {
                Intent intent = null;
                // With the flag off, the status mode chooses between the search form, which takes
                // only the train, and the running-status screen, which also takes the train list
                // and schedules.
                if (!TrainStatusUtils.isMntesModeEnabled(this)) {
                    intent = new Intent(this, TrainStatusSearchFormActivity.class);
                    intent.putExtra("KEY_TRAIN", train);

                    // track new train status search feature
                    try {
                        JalronoTracker.getInstance().trackEvent(getApplicationContext(),
                                this.getClass().getSimpleName(),
                                "click_train_status_search_new",
                                "train",
                                train.getTrainNumber());
                    } catch (Exception e) {
                        // ignore
                    }
                } else {
                    try {
                        JalronoTracker.getInstance().trackEvent(getApplicationContext(),
                                this.getClass().getSimpleName(),
                                "click_show_running_status",
                                "train",
                                train.getTrainNumber() + "_" + train.getBoard() + "_"
                                        + train.getDeBoard());
                    } catch (Exception e) {
                        // ignore
                    }

                    // open the train status
                    intent = new Intent(this, RunningStatusActivity.class);
                    intent.putExtra("train", train);
                    intent.putExtra("trainList", trainList);
                    intent.putExtra("schList", (ArrayList<Schedule>) schedules);
                }
                startActivity(intent);
            } else {
                JalronoTracker.getInstance().trackAction(getApplicationContext(),
                        this.getClass().getSimpleName(),
                        "click_live_train");
                // The web view gets a title built from a fixed string plus the train number. The
                // page URL comes from configuration, with a built-in default.
                Intent intent = new Intent(getApplicationContext(), GenericWebViewActivity.class);
                intent.putExtra("KEY_TITLE", getResources().getString(R.string.train_recent) + " " + train.getTrainNumber());
                intent.putExtra("KEY_SUBTITLE", getString(R.string.live_train_staus));
                intent.putExtra("KEY_URL", AppConfig.getString("NTES_TRAIN_STATUS_URL", "http://enquiry.indianrail.gov.in/mntes/MntesServlet?action=MenuHomeM&subAction=home"));
                intent.putExtra("KEY_TYPE", "train");
                intent.putExtra("KEY_TRAIN_NUMBER", train.getTrainNumber());
                startActivity(intent);
            }
        } else {
            AppUtils.showErrorBanner(getApplicationContext(), getString(R.string.error_network), 3, R.color.red);
        }
    }

    private void openRoute(Train train, List<Schedule> schedules) {
        // launch the route
        Intent intent = new Intent(TrainOptionsActivity.this, RouteActivity.class);
        // The route screen receives the schedules under "schedules", not the "schList" key used by
        // the other screens.
        intent.putExtra("schedules", (ArrayList<Schedule>) schedules);
        intent.putExtra("train", train);
        startActivity(intent);
    }

    /**
     * Toggles the saved state. Saving stores the train and its schedules and sets isFavorite;
     * removing deletes the stored schedules and clears it.
     */
    public void addToFavorite(View view) {
        if (!isFavorite) {
            JalronoTracker.getInstance().trackAction(getApplicationContext(),
                    this.getClass().getSimpleName(),
                    "add_favorite");
            addFavoriteButton.setImageResource(R.drawable.unsave);
            TrainStore.init(getApplicationContext());

            // set the arrival and departure times
            if (train.getDepDateWithTime() == null && schedules != null
                    && schedules.size() >= 2) {
                train.setDeparture(schedules.get(0).getOrgDepart()
                        .substring(0, 5));
                train.setArrival(schedules.get(schedules.size() - 1)
                        .getDstArrive().substring(0, 5));
            } else if (train.getDepDateWithTime() != null) {
                // When departure date data exists, the times are formatted in 24-hour form with a
                // trailing space instead.
                train.setDeparture(AppUtils.formatTime24(train.getDepDateWithTime()) + " ");
                train.setArrival(AppUtils.formatTime24(train.getArrDateWithTime()) + " ");
            }

            TrainStore.saveTrain(train);

            // The schedules are saved as currently held, right after the train, so a cached or
            // freshly loaded schedule goes into the store.
            TrainStore.saveSchedules(train.getTrainNumber(), schedules);
            isFavorite = true;
            SuperToast.create(getApplicationContext(), String.format(getString(R.string.route_for_tain_number), train.getTrainNumber()), 2000,
                    com.github.johnpersano.supertoasts.util.Style.getStyle(2, SuperToast.Animations.FLYIN)).show();

        } else {
            JalronoTracker.getInstance().trackAction(getApplicationContext(),
                    this.getClass().getSimpleName(),
                    "remove_favorite");

            addFavoriteButton.setImageResource(R.drawable.save);
            // On removal, the train is passed to TrainStore.saveDivertedTrain before the store is
            // initialised, and its stored schedules are then deleted.
            TrainStore.saveDivertedTrain(train);
            TrainStore.init(getApplicationContext());
            TrainStore.deleteSchedules(train.getTrainNumber());
            isFavorite = false;
        }
    }

    /**
     * The isFinishing guard matters because this can run after an asynchronous login returns. The
     * dialog receives the chosen rating and the user's earlier rating and review when they are
     * loaded; otherwise it receives null.
     */
    public void showRatingDialog(float oRating) {
        if (!isFinishing()) {
            androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
            RateTrainDialogFragment rateTrainDialogFragment = new RateTrainDialogFragment();
            Bundle arg = new Bundle();
            arg.putFloat("oRating", oRating);
            arg.putString("callType", "train_rating");
            arg.putString("trainName", train.getTrainName());
            arg.putString("trainNumber", train.getTrainNumber());
            arg.putSerializable("userRating", trainRatingAndReviews != null ? trainRatingAndReviews.getUserRating() : null);
            arg.putSerializable("userReview", trainRatingAndReviews != null ? trainRatingAndReviews.getUserReview() : null);
            rateTrainDialogFragment.setArguments(arg);
            rateTrainDialogFragment.show(fm, "train_rating");
        }
    }

    /**
     * Submits the rating values from the dialog through ServiceCallTask. When offline, it only
     * closes any open progress dialog.
     */
    @Override
    public void onResult(String... results) {
        // check if network is available
        if (AppUtils.isNetworkConnected(this, true)) {
            // This dialog is cancelable (its last argument is true), unlike the schedule-loading
            // dialogs.
            progressDialog = ProgressDialog.show(this, getString(R.string.please_wait),
                    getString(R.string.updating_ratings), true, true);
            // submit the rating
            ServiceCallTask serviceCallTask = new ServiceCallTask(this);
            serviceCallTask.execute(results);
        } else {
            // close the progress dialog
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    // ignore
                }
                progressDialog = null;
            }
        }
    }

    @Override
    public void onResult(final Object result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // close the progress dialog
                if (progressDialog != null) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        // ignore
                    }
                    progressDialog = null;
                }

                if (result != null) {
                    Toast.makeText(TrainOptionsActivity.this, getString(R.string.thanks_for_your_review), Toast.LENGTH_SHORT).show();
                    trainRatingAndReviews = (TrainRatingAndreviews) result;
                    populateRatings();
                }
            }
        });
    }

    /**
     * Both bars lead to rateTrain, but only on user changes. The boolean argument is fromUser, so
     * values set by populateRatings do not trigger it.
     */
    private void setupRatingBars() {
        footerRatingBar = (RatingBar) findViewById(R.id.train_options_rating_footer_bar);
        ratingBar = (RatingBar) findViewById(R.id.train_rating_bar);

        footerRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                if (b) {
                    // Passes the bar's new value straight through as the rating to submit.
                    rateTrain(footerRatingBar.getRating());
                }
            }
        });

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                if (b) {
                    rateTrain(TrainOptionsActivity.this.ratingBar.getRating());
                }
            }
        });
    }

    /**
     * Resumes work that was deferred until login. Only action 0 is handled: data holds the rating
     * as a Float, which comes from the float boxed by loginThenRate's caller. Other actions are
     * ignored.
     */
    public void resumePendingAction(int action, Serializable data) {
        switch (action) {
            // 0: a train rating was pending on login
            case 0:
                showRatingDialog((Float) data);
                break;
        }
    }

    /**
     * When offline, nothing happens. A logged-out user goes through login first, with action 0
     * carrying the rating.
     */
    public void rateTrain(float rating) {
        if (AppUtils.isNetworkConnected(this, true)) {
            if (!IxiAuth.getInstance().isLoggedIn()) {
                loginThenRate(0, rating);
            } else {
                showRatingDialog(rating);
            }
        }
    }

    /**
     * The callbacks capture action and data, so a successful login resumes exactly the deferred
     * rating. A login error does nothing, and a cancel shows a toast.
     */
    public void loginThenRate(final int action, final Serializable data) {
        if (!isFinishing()) {
            IxiAuth.getInstance().showLoginFragment(TrainOptionsActivity.this, null, new BaseLazyLoginFragment.Callbacks() {
                @Override
                public void onLoginSuccessFull() {
                    resumePendingAction(action, data);
                }

                @Override
                public void onLoginError() {

                }

                @Override
                public void onLoginCancelled() {
                    SuperToast.create(getApplicationContext(), getString(R.string.login_dialog_txt), 2000,
                            com.github.johnpersano.supertoasts.util.Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
                }
            });
        }
    }

    private void updateCateringInfo() {
        // Example: catering true and pantry false shows the catering-only label. With both false,
        // the label keeps its layout visibility.
        if (train.isCatering() || train.isPantryCar()) {
            String avlTag = "";
            if (train.isCatering() && train.isPantryCar()) {
                avlTag = getString(R.string.catring_and_pantry);
            } else if (train.isCatering()) {
                avlTag = getString(R.string.catring_only);
            } else {
                avlTag = getString(R.string.pantry_only);
            }
            pantryCateringText.setText(avlTag);
            pantryCateringText.setVisibility(View.VISIBLE);
        }

        // This method only ever makes views visible, so calling it a second time with fetched
        // values can reveal the entries but never hides them.
        if (StringUtils.isNotEmpty(train.getLocomotive())) {
            coachCompositionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the display width in pixels, which the onboarding offsets are subtracted from.
     */
    private int getScreenWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }
}
