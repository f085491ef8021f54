/*
 * Shows the trains found for one origin-destination search, passed in through the launching
 * Intent, under a bottom sliding panel that swaps between quota, sort and filter pickers. The full
 * result stays in trains, while displayedTrains holds the filtered and sorted subset the adapter
 * draws; every quota, sort or filter change goes through refreshList, which re-sorts and toggles
 * the empty state. With a search date, a loader fills each train with route-wide availability, and
 * tapping a class starts a per-train background task that writes status back onto the Train and
 * redraws the list. Booking runs through a fixed chain of checks: station change, dynamic pricing,
 * login and the optional user dialog, before the booking screen opens.
 */
package com.jalrono.train.ixitrain;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.appcompat.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.login.BaseLazyLoginFragment;
import com.jalrono.lib.auth.login.UserAccountSyncHelper;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.components.framework.ResultListener;
import com.jalrono.lib.components.framework.TaskResult;
import com.jalrono.lib.components.helper.ProgressHelper;
import com.jalrono.lib.components.promotion.ads.AdBannerLoader;
import com.jalrono.lib.components.promotion.ads.AdConfig;
import com.jalrono.lib.components.promotion.ads.DefaultNativeAdRenderer;
import com.jalrono.lib.components.promotion.ads.NativeAdAdapter;
import com.jalrono.lib.components.promotion.ads.entity.BannerAdSize;
import com.jalrono.lib.components.promotion.ads.entity.NativeAdAdapterRequest;
import com.jalrono.lib.utils.DateFormatter;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.mypnrlib.share.ScreenShareHelper;
import com.jalrono.mypnrlib.util.MyPNRLibUtils;
import com.jalrono.train.ixitrain.filter.TrainFilterFragment;
import com.jalrono.train.ixitrain.loader.TrainAvailabilityMapLoader;
import com.jalrono.train.ixitrain.model.Quota;
import com.jalrono.train.ixitrain.model.RequestStatus;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.model.TrainAvailabilityResponse;
import com.jalrono.train.ixitrain.rating.RatingUtils;
import com.jalrono.train.ixitrain.seatavailability.SeatAvailabilityCalendarActivity;
import com.jalrono.train.ixitrain.task.SeatAvailabilityTask;
import com.jalrono.train.ixitrain.trainbooking.TrainBookingChecks;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.ReservationClass;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.ReservationClassDetail;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.TrainAvailabilityData;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.TrainAvailabilityRequest;
import com.jalrono.train.ixitrain.trainbooking.availabilty.task.TrainAvailabilityTask;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainBookingActivityParams;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainInfo;
import com.jalrono.train.ixitrain.trainbooking.booking.ui.TrainBookingActivity;
import com.jalrono.train.ixitrain.trainbooking.quota.QuotaProvider;
import com.jalrono.train.ixitrain.trainbooking.user.dialog.UserBookingDialog;
import com.jalrono.train.ixitrain.trainoptions.model.TrainSearchParams;
import com.jalrono.train.ixitrain.ui.TrainListAdapter;
import com.jalrono.train.ixitrain.util.ScreenTracker;
import com.jalrono.train.ixitrain.util.TrainLaunchUtils;
import com.jalrono.train.ixitrain.util.TrainSessionUtils;
import com.jalrono.train.ixitrain.util.TrainShareHelper;
import com.jalrono.train.ixitrain.util.TrainComparators;
import com.jalrono.train.ixitrain.util.AppUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as both the filter fragment's listener, receiving the filtered list, and the adapter's row
 * listener, receiving taps for options, availability, booking and the seat calendar.
 */
public class TrainListActivity extends BaseAppCompatActivity
        implements TrainFilterFragment.FilterChangeListener, TrainListAdapter.TrainRowListener {

    public static final String TAG = TrainListActivity.class.getSimpleName();

    private ListView trainsList;

    private LinearLayout sortFilterView, quotaFilterView, bottomFiltersContainer, filterFragmentContainer;

    private RadioGroup quotaGroup;

    private TextView sortSelectedText, quotaSelectedText, tvFilterSelected;

    /**
     * Kept so the loader callbacks, an anonymous class where this means the callbacks object, can
     * hand the activity to the loader as its context.
     */
    private TrainListActivity activity = this;

    private RelativeLayout sortLayout, quotaLayout, filterLayout;

    private LinearLayout noResultsLayout, filterButtons;

    private Button resetFiltersButton;

    private TextView noResultsText;

    /**
     * Complete result from the Intent. The filter fragment is built from it, and the loader
     * attaches availability maps to its trains.
     */
    private ArrayList<Train> trains = new ArrayList<Train>();

    /**
     * The same list object is handed to the adapter, so it must be changed in place with clear and
     * addAll and never reassigned, or the adapter would keep drawing the old list.
     */
    private ArrayList<Train> displayedTrains = new ArrayList<Train>();

    /**
     * Set while the quota buttons are built in bindViews, before the adapter is created. It stays
     * null if no quota's code matches the requested code.
     */
    private Quota selectedQuota;

    private TrainListAdapter adapter;

    private String originStation;

    private String destinationStation;

    private String originStationSearch;

    private String destStationSearch;

    /**
     * Position in sortOptions. sortTrains maps positions 0 to 4 to comparators.
     */
    private int sortIndex = 0;

    private Typeface typeface;

    /**
     * Flips to false only when the Intent carries a searchDate extra. Availability loading and the
     * seat-check rules depend on it.
     */
    private boolean isDateless = true;

    private String[] sortOptions;

    /**
     * Every started availability task is added here and never removed, so onDestroy can cancel
     * whatever is still running.
     */
    private List<TrainAvailabilityTask> availabilityTasks = new ArrayList<TrainAvailabilityTask>();

    private List<SeatAvailabilityTask> seatTasks = new ArrayList<SeatAvailabilityTask>();

    private SlidingUpPanelLayout slidingPanel;

    /**
     * Display form of the travel date in the "E, dd MMM yy" English pattern. Code that needs a
     * Date parses it back from this string.
     */
    private String searchDate;
    private String originName;
    private String destName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.train_list);

        // Inflated with the action bar's themed context so the custom title view matches the bar's
        // styling. It holds the route title and the date line, which are filled further down.
        View view = LayoutInflater.from(getSupportActionBar().getThemedContext()).inflate(R.layout.custom_menu_list, null);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(view);

        originName = (String) getIntent().getSerializableExtra("orgTxt");
        destName = (String) getIntent().getSerializableExtra("dstTxt");
        // Presence of the extra, not its value, decides the mode: if the key exists, the screen
        // counts as dated even before the value is read.
        if (getIntent().hasExtra("searchDate")) {
            searchDate = (String) getIntent().getSerializableExtra("searchDate");
            isDateless = false;
        }
        originStationSearch = getIntent().getStringExtra("origStationSearchString");
        destStationSearch = getIntent().getStringExtra("destStationSearchString");

        typeface = AppUtils.getDefaultTypeface(this);

        // Unchecked cast of the serialized list. This local shadows the field and is copied into
        // it.
        List<Train> trains = (List<Train>) getIntent().getSerializableExtra("trains");

        if (trains != null) {
            this.trains.addAll(trains);
        } else {
            // no trains were passed, close the screen
            finish();
        }

        // Has to run after trains is filled and before the adapter is created. The filter fragment
        // is built from trains, createQuotaButton sets selectedQuota for the adapter, and
        // sortTrains writes to sortSelectedText, which is bound here.
        bindViews();

        ScreenTracker.trackScreen(TrainListActivity.class.getSimpleName());

        // Starts as a full copy, so until filters are applied the list shows every train.
        displayedTrains.addAll(this.trains);

        adapter = new TrainListAdapter(this, R.layout.train_list_row, displayedTrains, isDateless, selectedQuota);
        adapter.setRowListener(this);
        // Sorts in place by the default option (departure) before any list adapter is attached, so
        // the first draw is already ordered.
        sortTrains(sortIndex);

        TextView tvTitle = ((TextView) view.findViewById(R.id.org_dest_txt));
        tvTitle.setText(originName + " - " + destName);
        tvTitle.setTypeface(typeface);

        TextView tvHeader = (TextView) view.findViewById(R.id.date_txt);
        tvHeader.setTypeface(AppUtils.getDefaultTypeface(this));

        if (StringUtils.isNotEmpty(searchDate)) {
            tvHeader.setText(searchDate);
        } else {
            tvHeader.setVisibility(View.GONE);
        }

        // Resolves the station codes from the search strings, or from the most common stations
        // among the trains when a search string contains a dash.
        destinationStation = findDestinationStation(this.trains);

        originStation = findOriginStation(this.trains);

        // When booking is enabled, setupNativeAds attaches a wrapping ad adapter to the list and a
        // banner is loaded into the ad container with the destination name as a targeting
        // parameter. Otherwise the plain train adapter is attached.
        if (TrainBookingChecks.isEnabled(this)) {
            setupNativeAds();

            Map<String, String> params = new HashMap<String, String>();
            params.put("destination", destName);
            AdBannerLoader.load(getSupportFragmentManager(), R.id.fl_ad_container, BannerAdSize.BANNER, params);
        } else {
            trainsList.setAdapter(adapter);
        }

        // Route availability is fetched only for a dated search, because the loader needs a date.
        if (!isDateless) {
            loadTrainAvailability();
        }

        if (RatingUtils.shouldShowRating(this)) {
            RatingUtils.saveLateRatingState(this, true, RatingUtils.RatingFor.SEAT_AVAILABILITY.name());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 10 is what onPrepareOptionsMenu and onOptionsItemSelected look for. It starts
        // hidden and is shown once rows exist.
        final MenuItem shareItem = menu.add(0, 10, 1, getString(R.string.share));
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        shareItem.setVisible(false);

        shareItem.setActionView(R.layout.layout_train_toolbar_share_icon);
        // A menu item with a custom action view does not reach onOptionsItemSelected by itself, so
        // the view's click is forwarded there by hand.
        shareItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(shareItem);
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shows share only when the adapter has at least one row. invalidateOptionsMenu calls
        // after sort, quota and filter changes re-run this check.
        if (adapter.getCount() > 0) {
            menu.findItem(10).setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 10) {

            // Asks the share helper for a link for this search and, when it arrives, builds the
            // message. The singular or plural string is chosen by row count, and a date-free
            // variant is used when there is no search date. For example, one row on a dated search
            // uses the singular dated string. The sliding panel's screen is shared with that text.
            TrainShareHelper
                    .share(this, originStationSearch, destStationSearch, DateFormatter.parseDate("E, dd MMM yy", searchDate), new ResultListener<TaskResult<String, ResultException>>() {
                        @Override
                        public void onResult(TaskResult<String, ResultException> result) {
                            if (result.hasData()) {
                                String shareMessage;
                                if (!StringUtils.isEmpty(searchDate)) {
                                    if (adapter.getCount() == 1) {
                                        shareMessage = getString(R.string.trains_list_share_msg_singular,
                                                adapter.getCount(),
                                                originName,
                                                destName,
                                                searchDate,
                                                result.getData());
                                    } else {
                                        shareMessage = getString(R.string.trains_list_share_msg,
                                                adapter.getCount(),
                                                originName,
                                                destName,
                                                searchDate,
                                                result.getData());
                                    }
                                } else {
                                    if (adapter.getCount() == 1) {
                                        shareMessage = getString(R.string.trains_list_share_msg_singular_dateless,
                                                adapter.getCount(),
                                                originName,
                                                destName,
                                                result.getData());
                                    } else {
                                        shareMessage = getString(R.string.trains_list_share_msg_dateless,
                                                adapter.getCount(),
                                                originName,
                                                destName,
                                                result.getData());
                                    }
                                }

                                ScreenShareHelper
                                        .newInstance(TrainListActivity.this)
                                        .shareScreen(slidingPanel,
                                                getString(R.string.share_trains_list),
                                                shareMessage);
                            } else if (result.hasException()) {
                                result.getException().getMessage();
                            }
                        }
                    });
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupNativeAds() {
        // Looks up the ad unit by this class's simple name. Origin and destination targeting is
        // added only when a destination name exists.
        String adMediatorName = AdConfig.getAdUnitId(getClass().getSimpleName());
        Map<String, String> params = new HashMap<String, String>();
        if (StringUtils.isNotEmpty(destName)) {
            params.put("train_search_origin", originName);
            params.put("train_search_dest", destName);
        }
        NativeAdAdapterRequest request = NativeAdAdapterRequest.create(adMediatorName, params, new int[]{1, 4, 7}, 5);
        DefaultNativeAdRenderer adRenderer = new DefaultNativeAdRenderer(R.layout.cmp_native_ad_container, R.layout.pnr_native_ad);
        // Wraps the train adapter instead of replacing it, so train rows still come from the same
        // adapter that refreshList notifies.
        NativeAdAdapter nativeAdAdapter = new NativeAdAdapter<Train>(this, adapter, request, adRenderer);
        trainsList.setAdapter(nativeAdAdapter);
    }

    private void loadTrainAvailability() {
        try {
            // Converts the display date back to a Date, then to the ddMMyyyy form the loader
            // expects. If parsing fails, the stack trace is printed and no loader starts.
            Date date = new SimpleDateFormat("E, dd MMM yy", Locale.ENGLISH).parse(searchDate);
            Bundle args = new Bundle();
            args.putString("ORIGIN_CODE", originStationSearch);
            args.putString("DEST_CODE", destStationSearch);
            args.putString("KEY_SEARCH_DATE", DateFormatter.formatDate(date, "ddMMyyyy"));
            // restartLoader with id 1 drops any earlier loader under that id, so a repeat call
            // always fetches again. forceLoad starts the load immediately.
            getSupportLoaderManager().restartLoader(1, args, loaderCallbacks).forceLoad();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds views to variables
     */
    private void bindViews() {

        // All fields used by the panel setup below must be bound first. setupQuotaFilter writes
        // quotaSelectedText, and the panel listener looks up the filter fragment.
        trainsList = (ListView) findViewById(R.id.trainsList);

        noResultsLayout = (LinearLayout) findViewById(R.id.ll_no_results);
        noResultsText = (TextView) findViewById(R.id.tv_no_results_class);
        noResultsText.setTypeface(FontUtils.getTypeface());
        resetFiltersButton = (Button) findViewById(R.id.btn_reset_filters);

        quotaSelectedText = (TextView) findViewById(R.id.tv_quota_selected);
        sortSelectedText = (TextView) findViewById(R.id.tv_sort_selected);
        tvFilterSelected = (TextView) findViewById(R.id.tv_filter_selected);

        quotaLayout = (RelativeLayout) findViewById(R.id.rl_quota);
        sortLayout = (RelativeLayout) findViewById(R.id.rl_sort);
        filterLayout = (RelativeLayout) findViewById(R.id.rl_filter);

        filterFragmentContainer = (LinearLayout) findViewById(R.id.ll_filter_fragment);
        bottomFiltersContainer = (LinearLayout) findViewById(R.id.ll_bottom_filters_container);
        filterButtons = (LinearLayout) findViewById(R.id.ll_filter_buttons);

        // The panel must exist before the click handlers below, which expand it and set its
        // scrollable view.
        setupSlidingPanel();

        setupQuotaFilter();

        setupSortFilter();

        showFilterFragment();

        resetFiltersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks the fragment up by tag because it is added by showFilterFragment and may
                // not exist.
                TrainFilterFragment filterFragment = (TrainFilterFragment) getSupportFragmentManager().findFragmentByTag(TrainFilterFragment.TAG);
                if (filterFragment != null) {
                    filterFragment.resetFilters();
                }
            }
        });

        quotaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bottom container shows only one picker at a time. It is emptied first and
                // then given the pre-inflated quota view, which is reused on every open.
                bottomFiltersContainer.removeAllViews();
                bottomFiltersContainer.addView(quotaFilterView);
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                // Telling the panel which inner view scrolls lets it tell a list scroll apart from
                // a drag of the panel itself.
                slidingPanel.setScrollableView(quotaFilterView.findViewById(R.id.sv_container));
            }
        });

        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomFiltersContainer.removeAllViews();
                bottomFiltersContainer.addView(sortFilterView);
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                slidingPanel.setScrollableView(sortFilterView.findViewById(R.id.sv_container));
            }
        });

        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomFiltersContainer.removeAllViews();
                // Re-adds the filter fragment if it is missing, before its container is placed in
                // the panel.
                if (getSupportFragmentManager().findFragmentByTag(TrainFilterFragment.TAG) == null) {
                    showFilterFragment();
                }
                bottomFiltersContainer.addView(filterFragmentContainer);
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });
    }

    private void showFilterFragment() {
        // The tag check keeps repeated calls from stacking a second filter fragment.
        if (getSupportFragmentManager().findFragmentByTag(TrainFilterFragment.TAG) != null) {
            return;
        }
        TrainFilterFragment filterFragment = TrainFilterFragment.newInstance(trains);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.ll_filter_fragment, filterFragment, TrainFilterFragment.TAG)
                .commitAllowingStateLoss();
    }

    private void setupSlidingPanel() {
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        final FrameLayout overlay = (FrameLayout) findViewById(R.id.fl_overlay);

        // A tap on the dimming overlay behind the open panel closes it.
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {

            }

            @Override
            public void onPanelStateChanged(View view,
                                     SlidingUpPanelLayout.PanelState panelState,
                                     SlidingUpPanelLayout.PanelState panelState1) {
                // The third argument is the new state. The overlay shows only when the new state
                // is EXPANDED. Any other state hides it and tells the filter fragment the panel
                // closed, which includes states reached mid-drag.
                if (panelState1 == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    overlay.setVisibility(View.VISIBLE);
                } else {
                    overlay.setVisibility(View.GONE);

                    TrainFilterFragment filterFragment = (TrainFilterFragment) getSupportFragmentManager().findFragmentByTag(TrainFilterFragment.TAG);
                    if (filterFragment != null) {
                        filterFragment.onPanelCollapsed();
                    }
                }
            }
        });

        // Starts closed, so the list is fully visible on entry.
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    private RadioButton createQuotaButton(Quota quota, int index, String selectedQuotaCode) {
        RadioButton radioButton = (RadioButton) LayoutInflater.from(TrainListActivity.this)
                .inflate(R.layout.layout_radio_button_filter, quotaFilterView, false);

        // The button's id is its position in the quota list, and its tag carries the Quota, which
        // the change listener reads back.
        radioButton.setText(quota.toString());
        radioButton.setId(index);
        radioButton.setTag(quota);

        // Matches by quota code. A match makes this quota the selected one, shows its abbreviation
        // in the bar and pre-checks the button. This happens before the change listener is
        // attached, so it triggers no refresh or analytics.
        if (selectedQuotaCode.equals(quota.getQuota())) {
            selectedQuota = quota;
            quotaSelectedText.setText(quota.getAbbrev());
            radioButton.setChecked(true);
        }

        return radioButton;
    }

    /**
     * Sets up quota filter view.
     */
    private void setupQuotaFilter() {
        // Inflated without attaching, because the click handlers add it to the bottom container
        // only when quota is opened.
        quotaFilterView = (LinearLayout) LayoutInflater.from(TrainListActivity.this)
                .inflate(R.layout.layout_train_list_filters, bottomFiltersContainer, false);
        quotaGroup = (RadioGroup) quotaFilterView.findViewById(R.id.rg_selection);

        ((TextView) quotaFilterView.findViewById(R.id.tv_title)).setText(getString(R.string.quota));

        String selectedQuotaCode = getIntent().getStringExtra("KEY_SELECTED_QUOTA_CODE");

        // Uses "GN" when the Intent gives no code or an empty one.
        if (StringUtils.isEmpty(selectedQuotaCode)) {
            selectedQuotaCode = "GN";
        }

        List<Quota> quotas = QuotaProvider.getInstance().getQuotas(this);

        for (int i = 0; i < quotas.size(); i++) {
            quotaGroup.addView(createQuotaButton(quotas.get(i), i, selectedQuotaCode));
        }

        // Attached only after every button is added and pre-checked, so building the group fires
        // nothing.
        quotaGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                if (radioButton != null) {
                    Quota newQuota = (Quota) radioButton.getTag();
                    // Acts only on a real change. Reselecting the current quota just closes the
                    // panel.
                    if (!selectedQuota.equals(newQuota)) {
                        // Analytics failures are swallowed so they cannot block the quota change.
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("quota", newQuota.getQuota());
                            FirebaseAnalytics.getInstance(TrainListActivity.this)
                                    .logEvent("quota_selection", bundle);
                        } catch (Exception ignored) {

                        }
                        selectedQuota = newQuota;
                        quotaSelectedText.setText(selectedQuota.getAbbrev());

                        // The adapter may not exist yet if this listener fires during setup.
                        // refreshList needs it.
                        if (adapter != null) {
                            refreshList();
                        }
                        invalidateOptionsMenu();
                    }
                }

                // Closes the panel after every tap, whether or not the quota changed.
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
    }

    /**
     * Sets up sort filter view.
     */
    private void setupSortFilter() {
        sortFilterView = (LinearLayout) LayoutInflater.from(TrainListActivity.this)
                .inflate(R.layout.layout_train_list_filters, bottomFiltersContainer, false);
        RadioGroup radioGroup = (RadioGroup) sortFilterView.findViewById(R.id.rg_selection);

        ((TextView) sortFilterView.findViewById(R.id.tv_title)).setText(getString(R.string.sort));

        // Labels come from a resource array. Each position doubles as the button id, the tag and
        // the index passed to sortTrains.
        sortOptions = getResources().getStringArray(R.array.sort_arrays);

        for (int i = 0; i < sortOptions.length; i++) {
            RadioButton radioButton = (RadioButton) LayoutInflater.from(TrainListActivity.this)
                    .inflate(R.layout.layout_radio_button_filter, sortFilterView, false);
            radioButton.setText(sortOptions[i]);
            radioButton.setId(i);
            radioButton.setTag(i);
            radioGroup.addView(radioButton);
            // Pre-checks the current option before the listener below is attached, so no re-sort
            // or event is fired here.
            if (i == sortIndex) {
                radioButton.setChecked(true);
            }
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                if (radioButton != null) {
                    // The tag was stored as a boxed Integer and is unboxed here.
                    int newSortIndex = (int) radioButton.getTag();
                    // A re-tap on the current option only closes the panel.
                    if (sortIndex != newSortIndex) {
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("sort_option", sortOptions[newSortIndex]);
                            FirebaseAnalytics.getInstance(TrainListActivity.this)
                                    .logEvent("sort_selection", bundle);
                        } catch (Exception ignored) {

                        }
                        sortIndex = newSortIndex;
                        refreshList();
                        invalidateOptionsMenu();
                    }
                }

                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
    }

    /**
     * Finds destination station based on the given trains
     *
     * @return Destination station
     */
    private String findDestinationStation(ArrayList<Train> trains) {
        String deboardedStation;

        //if the destination search string contains '-'
        if (getIntent().hasExtra("destStationSearchString") && getIntent().getStringExtra("destStationSearchString").contains("-")) {
            HashMap<String, Integer> occurrences = new HashMap<>();

            // The first sighting of a station stores 0 and each repeat adds 1, so values are
            // counts minus one. Ranking is the same as with raw counts. For deboard codes A, B, A
            // the map is A=1, B=0, and A wins.
            for (Train train : trains) {
                if (occurrences.containsKey(train.getDeBoard())) {
                    occurrences.put(train.getDeBoard(), occurrences.get(train.getDeBoard()) + 1);
                } else {
                    occurrences.put(train.getDeBoard(), 0);
                }
            }

            // With no trains there is nothing to rank, so the raw search string is returned.
            if (occurrences.isEmpty()) {
                return getIntent().getStringExtra("destStationSearchString");
            }

            //station occurring max number of times, is passed as destination
            deboardedStation = Collections.max(occurrences.entrySet(), new Comparator<Map.Entry<String, Integer>>() {
                @Override
                public int compare(Map.Entry<String, Integer> entry1, Map.Entry<String, Integer> entry2) {
                    // Never returns 0, so when counts tie, the winner depends on the HashMap's
                    // iteration order.
                    return entry1.getValue() > entry2.getValue() ? 1 : -1;
                }
            }).getKey();
        }
        //otherwise the destination search string is used as is
        else {
            deboardedStation = getIntent().getStringExtra("destStationSearchString");
        }

        return deboardedStation;
    }

    /**
     * Finds origin station based on the given trains
     *
     * @return Origin station
     */
    private String findOriginStation(ArrayList<Train> trains) {
        String boardedStation;

        //if the origin search string contains '-'
        if (getIntent().hasExtra("origStationSearchString") && getIntent().getStringExtra("origStationSearchString").contains("-")) {
            HashMap<String, Integer> occurrences = new HashMap<>();

            // First sighting stores 0 and each repeat adds 1. For boarding codes X, X, Y, X wins
            // with 1 against 0.
            for (Train train : trains) {
                if (occurrences.containsKey(train.getBoard())) {
                    occurrences.put(train.getBoard(), occurrences.get(train.getBoard()) + 1);
                } else {
                    occurrences.put(train.getBoard(), 0);
                }
            }

            // An empty train list falls back to the origin search string as given.
            if (occurrences.isEmpty()) {
                return getIntent().getStringExtra("origStationSearchString");
            }

            //station occurring max number of times, is passed as origin
            boardedStation = Collections.max(occurrences.entrySet(), new Comparator<Map.Entry<String, Integer>>() {
                @Override
                public int compare(Map.Entry<String, Integer> entry1, Map.Entry<String, Integer> entry2) {
                    // Ties are settled by HashMap iteration order, because this comparator never
                    // reports equality.
                    return entry1.getValue() > entry2.getValue() ? 1 : -1;
                }
            }).getKey();
        }
        //otherwise the origin search string is used as is
        else {
            boardedStation = getIntent().getStringExtra("origStationSearchString");
        }

        return boardedStation;
    }

    private void sortTrains(int index) {
        // The label updates for any index, but only indices 0 to 4 reorder the list. Any other
        // index leaves the current order.
        sortSelectedText.setText(sortOptions[index]);
        if (index == 0) {
            // Collections.sort is stable, so trains that compare equal keep their previous
            // relative order.
            Collections.sort(displayedTrains, TrainComparators.departureComparator);
        } else if (index == 1) {
            Collections.sort(displayedTrains, TrainComparators.arrivalComparator);
        } else if (index == 2) {
            Collections.sort(displayedTrains, TrainComparators.durationComparator);
        } else if (index == 3) {
            Collections.sort(displayedTrains, TrainComparators.trainNameComparator);
        } else if (index == 4) {
            Collections.sort(displayedTrains, TrainComparators.trainNumberComparator);
        }
    }

    @Override
    public void openTrainOptions(Train train) {
        // Opens train options with a custom action that marks the full Train object as included in
        // the extras.
        Intent intent = new Intent(this, TrainOptionsActivity.class);
        intent.setAction("com.jalrono.train.ixitrain.trainoptions.ACTION_WITH_TRAIN_OBJECT");

        TrainSearchParams params = new TrainSearchParams();
        // Uses the train's own boarding and deboarding codes rather than the search strings, so
        // the next screen shows the exact stations this train serves.
        params.setOrigin(train.getBoard());
        params.setDestination(train.getDeBoard());
        params.setDate(DateFormatter.parseDate("E, dd MMM yy", searchDate));
        params.setClassCode(train.getSelectedClass());
        params.setQuota(selectedQuota);

        intent.putExtra("KEY_TRAIN_SEARCH_PARAMS", params);
        intent.putExtra("KEY_LAUNCH_PAGE", TrainListActivity.class.getSimpleName());
        intent.putExtra("KEY_TRAIN", train);

        startActivity(intent);
    }

    @Override
    public void onBookTrain(final Train train, final Date date, final ReservationClassDetail classDetail) {
        // Logs the selection, then starts the confirmation chain: station check, then dynamic
        // pricing, then login, then the booking screen.
        TrainLaunchUtils.trackTrainSelection(this, train, date, classDetail.getReservationClass(), selectedQuota);
        checkStationChange(train, date, classDetail);
    }

    private void verifyLoginBeforeBooking(final Train train, final Date date, final ReservationClassDetail classDetail) {
        // A logged-in user's account is synced first, with a progress dialog shown. Users who are
        // not logged in go straight to login.
        if (IxiAuth.getInstance().isUserLoggedIn()) {
            ProgressHelper.showProgressDialog(this);
            IxiAuth.getInstance().syncUserAccount(this, new UserAccountSyncHelper.Callbacks() {

                final int msgLoginFailed = 1;

                final int msgLoginSuccess = 2;

                // Created while this callbacks object is built on the calling thread, so its
                // messages are handled on that thread's looper whatever thread the sync callbacks
                // arrive on.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // A sync that reports logged out sends the user through login again. A
                        // successful update goes on to the booking dialog.
                        if (msg.what == msgLoginFailed) {
                            loginAndBook(train, date, classDetail);
                        } else if (msg.what == msgLoginSuccess) {
                            showUserBookingDialog(train, date, classDetail);
                        }
                    }
                };

                @Override
                public void onLoggedOut() {
                    ProgressHelper.hideProgressDialog(TrainListActivity.this);
                    handler.sendEmptyMessage(msgLoginFailed);
                }

                @Override
                public void onUpdateSuccessful() {
                    ProgressHelper.hideProgressDialog(TrainListActivity.this);
                    handler.sendEmptyMessage(msgLoginSuccess);
                }
            });
        } else {
            loginAndBook(train, date, classDetail);
        }
    }

    private void loginAndBook(final Train train, final Date date, final ReservationClassDetail classDetail) {
        // Error and cancel callbacks are empty, so those outcomes simply end the booking flow.
        IxiAuth.getInstance().login(this, getString(R.string.irctc_booking_login_message), new BaseLazyLoginFragment.Callbacks() {
            @Override
            public void onLoginError() {

            }

            @Override
            public void onLoginCancelled() {

            }

            @Override
            public void onLoginSuccessFull() {
                // Posting defers the dialog to a later turn of the current thread's message loop,
                // after the login callback has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        showUserBookingDialog(train, date, classDetail);
                    }
                });
            }
        });
    }

    private void showUserBookingDialog(final Train train, final Date date, final ReservationClassDetail classDetail) {
        // Requires availability data on the train, since startBooking reads the booking form
        // config from it. Without it nothing happens.
        if (train.getTrainAvailabilityData() != null) {
            // The session decides whether to ask for the user code first. If not, booking starts
            // directly.
            if (TrainSessionUtils.isUserBookingDialogRequired(this)) {
                UserBookingDialog userBookingDialog = UserBookingDialog.getInstance();
                userBookingDialog.setCallbacks(new UserBookingDialog.UserBookingCallbacks() {
                    @Override
                    public void onConfirmed(String userCode) {
                        startBooking(train, date, classDetail);
                    }

                    @Override
                    public void onError(String message) {
                        AppUtils.showMessage(TrainListActivity.this, message);
                    }
                });
                // Showing a dialog fragment on an activity that is finishing can fail, so it is
                // skipped then. In that case booking does not proceed.
                if (!isFinishing()) {
                    userBookingDialog.show(getSupportFragmentManager(), UserBookingDialog.TAG);
                }
            } else {
                startBooking(train, date, classDetail);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling with interrupt means a finished AsyncTask runs onCancelled instead of
        // onPostExecute, so no callback touches the adapter after destruction.
        for (TrainAvailabilityTask task : availabilityTasks) {
            if (task != null && !task.isCancelled()) {
                task.cancel(true);
            }
        }

        for (SeatAvailabilityTask task : seatTasks) {
            if (task != null && !task.isCancelled()) {
                task.cancel(true);
            }
        }
        super.onDestroy();
    }

    private void startBooking(final Train train, final Date date, final ReservationClassDetail classDetail) {
        final TrainInfo trainInfo = new TrainInfo.Builder()
                .setTrainNumber(train.getTrainNumber())
                .setTrainName(train.getTrainName())
                .setSrcCode(train.getBoard())
                .setSrcName(train.getBoardStation())
                .setDepartureTime(date)
                .setDestCode(train.getDeBoard())
                .setDestName(train.getDeBoardStation())
                .setArrivalTime(new Date(date.getTime() + train.getDuration() * 60L * 1000L))
                .build();

        final TrainBookingActivityParams activityParams = new TrainBookingActivityParams
                .Builder()
                .setTrainInfo(trainInfo)
                .setTravelDate(date)
                .setBookingFormConfig(train.getTrainAvailabilityData().getBookingFormConfig())
                .setQuota(selectedQuota)
                .setReservationClassDetail(classDetail)
                .build();

        Intent intent = new Intent(this, TrainBookingActivity.class);
        intent.putExtra("KEY_ACTIVITY_PARAMS", activityParams);
        startActivity(intent);
    }

    private void checkDynamicPricing(final Train train, final Date date, final ReservationClassDetail classDetail) {
        // Activity-private preferences, shared with checkStationChange, hold the "don't show
        // again" flags.
        final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);

        // Warns only for trains with dynamic fares, and only while the user has not opted out.
        if (!preferences.getBoolean("KEY_DISABLE_DYNAMIC_PRICING_DIALOG", false)
                && train.isDynamicFareApplicable()) {
            View dialogView = LayoutInflater.from(this)
                    .inflate(R.layout.dialog_train_irctc_dynamic_pricing_confirmation, null);
            final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .show();
            ((TextView) dialogView.findViewById(R.id.tv_title)).setText(R.string.irctc_dynamic_pricing_confirmation_dialog_title);
            final CheckBox dontShowCb = (CheckBox) dialogView.findViewById(R.id.cb_dont_show_warning);
            Button buttonContinue = (Button) dialogView.findViewById(R.id.btn_continue);
            buttonContinue.setText(R.string.continue_message);

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the checkbox state, so an unchecked box writes false and keeps the
                    // warning on. Then it continues to the login step. Dismissing the dialog
                    // without Continue ends the flow.
                    preferences.edit().putBoolean("KEY_DISABLE_DYNAMIC_PRICING_DIALOG", dontShowCb.isChecked()).apply();
                    dialog.dismiss();
                    verifyLoginBeforeBooking(train, date, classDetail);
                }
            });
        } else {
            verifyLoginBeforeBooking(train, date, classDetail);
        }
    }

    private void checkStationChange(final Train train, final Date date, final ReservationClassDetail classDetail) {
        final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);

        // Warns when the train's boarding or deboarding code differs, ignoring case, from the
        // searched codes. For example, a search from a dashed multi-station string compared with a
        // specific train code will usually differ.
        if (!preferences.getBoolean("KEY_DISABLE_STATION_DIALOG", false)
                && (!originStationSearch.equalsIgnoreCase(train.getBoard()) || !destStationSearch.equalsIgnoreCase(train.getDeBoard()))) {
            View dialogView = LayoutInflater.from(this)
                    .inflate(R.layout.dialog_train_irctc_station_confirmation, null);
            final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .show();
            TextView title = (TextView) dialogView.findViewById(R.id.tv_title);

            // Builds the message from five string parts with four bold codes in this order:
            // searched origin, searched destination, train boarding and train deboarding.
            SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.irctc_station_confirmation_dialog_msg_part1));
            appendBoldStation(builder, originStationSearch);
            builder.append(getString(R.string.irctc_station_confirmation_dialog_msg_part2));
            appendBoldStation(builder, destStationSearch);
            builder.append(getString(R.string.irctc_station_confirmation_dialog_msg_part3));
            appendBoldStation(builder, train.getBoard());
            builder.append(getString(R.string.irctc_station_confirmation_dialog_msg_part4));
            appendBoldStation(builder, train.getDeBoard());
            builder.append(getString(R.string.irctc_station_confirmation_dialog_msg_part5));
            title.setText(builder);

            final CheckBox dontShowCb = (CheckBox) dialogView.findViewById(R.id.cb_dont_show_warning);

            ((Button) dialogView.findViewById(R.id.btn_no)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // "No" only closes the dialog. The checkbox is not saved and booking stops.
                    dialog.dismiss();
                }
            });

            ((Button) dialogView.findViewById(R.id.btn_yes)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // "Yes" saves the opt-out choice and moves on to the dynamic pricing check.
                    preferences.edit().putBoolean("KEY_DISABLE_STATION_DIALOG", dontShowCb.isChecked()).apply();
                    dialog.dismiss();
                    checkDynamicPricing(train, date, classDetail);
                }
            });
        } else {
            checkDynamicPricing(train, date, classDetail);
        }
    }

    private SpannableStringBuilder appendBoldStation(SpannableStringBuilder builder, String stationCode) {
        return AppUtils.appendSpan(builder, stationCode, new StyleSpan(Typeface.BOLD), 0);
    }

    @Override
    public void onAvailabilityClicked(final Train train, ReservationClass reservationClass) {
        try {
            // Tracking failures are swallowed so they never block the availability request.
            JalronoTracker.getInstance().sendEvent(getApplicationContext(), getClass().getSimpleName(), "click_availability_list");
        } catch (Exception e) {

        }
        try {
            // A dateless or malformed search date throws ParseException here, and the tap only
            // prints the trace.
            Date tempDate = new SimpleDateFormat("E, dd MMM yy", Locale.ENGLISH).parse(searchDate);

            // Uses the newer per-class availability request only when native booking is on and the
            // selected quota supports it. Otherwise it falls back to the seat availability task.
            if (MyPNRLibUtils.isTrainNativeBookingEnabled() && selectedQuota.isIrctcAvailabilityEnabled()) {
                fetchAvailability(train, reservationClass, tempDate);
            } else {
                fetchSeatAvailability(train, reservationClass, tempDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void fetchAvailability(final Train train, final ReservationClass reservationClass, final Date tempDate) {
        JalronoTracker.getInstance().sendEvent(getApplicationContext(), getClass().getSimpleName(), "click_availability_list");
        final TrainAvailabilityData availabilityData;
        // Reuses the train's existing data object, so statuses for other classes survive.
        if (train.getTrainAvailabilityData() != null) {
            availabilityData = train.getTrainAvailabilityData();
        } else {
            availabilityData = new TrainAvailabilityData();
        }

        // One request per class per train. Once a status exists (loading, error, empty or
        // success), later taps on that class start nothing.
        if (availabilityData.getReservationClassToStatus().get(reservationClass) == null) {
            // Marking LOADING and notifying first lets the row show progress before the request
            // runs.
            availabilityData.getReservationClassToStatus().put(reservationClass, new TrainAvailabilityData.Status(TrainAvailabilityData.Status.Type.LOADING));
            train.setTrainAvailabilityData(availabilityData);
            adapter.notifyDataSetChanged();

            final TrainAvailabilityRequest request = new TrainAvailabilityRequest.Builder()
                    .setTravelDate(tempDate)
                    .setTrainNumber(train.getTrainNumber())
                    .setSrcCode(train.getBoard())
                    .setDestCode(train.getDeBoard())
                    .setReservationClass(reservationClass)
                    .setQuota(selectedQuota)
                    .build();
            // onPostExecute receives a raw Object and casts it to the typed result before handling
            // it on the UI thread.
            TrainAvailabilityTask task = new TrainAvailabilityTask() {
                @Override
                protected void onPostExecute(Object result) {
                    onTaskResult((TaskResult<TrainAvailabilityData, ResultException>) result);
                }

                protected void onTaskResult(TaskResult<TrainAvailabilityData, ResultException> result) {
                    super.onPostExecute(result);
                    if (result.hasException()) {
                        result.getException().getMessage();
                        // On failure, the error message is stored as the requested class's status,
                        // replacing its LOADING entry.
                        availabilityData.getReservationClassToStatus()
                                .put(
                                        request.getReservationClass(),
                                        new TrainAvailabilityData.Status(TrainAvailabilityData.Status.Type.ERROR,
                                                result.getException().getMessage()));
                        train.setTrainAvailabilityData(availabilityData);
                    } else if (result.hasData()) {
                        TrainAvailabilityData taData = result.getData();
                        // The fresh response object becomes the train's data, so details and
                        // statuses already held for other classes are copied into it.
                        if (!availabilityData.getReservationClassToDetail().isEmpty()) {
                            taData.getReservationClassToDetail().putAll(availabilityData.getReservationClassToDetail());
                        }
                        if (!availabilityData.getReservationClassToStatus().isEmpty()) {
                            taData.getReservationClassToStatus().putAll(availabilityData.getReservationClassToStatus());
                        }
                        // Every returned detail is stored under the requested class, not its own.
                        // With several details, the last one decides the final status and detail.
                        // A detail with no availabilities is marked EMPTY with a message,
                        // otherwise SUCCESS.
                        for (ReservationClassDetail classDetail : result.getData().getReservationClassDetails()) {
                            if (classDetail.getAvailabilities().isEmpty()) {
                                taData.getReservationClassToStatus()
                                        .put(
                                                request.getReservationClass(),
                                                new TrainAvailabilityData.Status(TrainAvailabilityData.Status.Type.EMPTY,
                                                        getString(R.string.irctc_avl_empty)));
                            } else {
                                taData.getReservationClassToStatus()
                                        .put(
                                                request.getReservationClass(),
                                                new TrainAvailabilityData.Status(TrainAvailabilityData.Status.Type.SUCCESS));
                            }
                            taData.getReservationClassToDetail().put(request.getReservationClass(), classDetail);
                        }
                        train.setTrainAvailabilityData(taData);

                        TrainLaunchUtils.trackAvailabilityLoad(
                                TrainListActivity.this,
                                TrainListActivity.class.getSimpleName(),
                                request,
                                train,
                                null,
                                null);
                    }
                    // Redraws on both error and success paths, so the loading indicator is
                    // replaced either way.
                    adapter.notifyDataSetChanged();
                }
            };
            // Runs on the thread pool rather than AsyncTask's default serial executor, so several
            // class requests can run at once.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);

            availabilityTasks.add(task);
        }
    }


    private void fetchSeatAvailability(Train train, ReservationClass reservationClass, Date date) {
        Map<String, RequestStatus> statusMap = train.getAvailabilityStatusMap();
        // Keys the status map by class code and quota joined with '#', for example class code X in
        // quota GN gives "X#GN". Each pair is requested at most once per train.
        if (statusMap == null || !statusMap.containsKey(reservationClass.getCode() + "#" + selectedQuota.getQuota())) {

            if (statusMap == null) {
                statusMap = new HashMap<String, RequestStatus>();
            }
            // Marks the pair REQUESTED and redraws before the task starts, which also creates the
            // map on first use.
            statusMap.put(reservationClass.getCode() + "#" + selectedQuota.getQuota(), RequestStatus.REQUESTED);
            train.setAvailabilityStatusMap(statusMap);
            adapter.notifyDataSetChanged();

            SeatAvailabilityTask task = new SeatAvailabilityTask(train, reservationClass.getCode(), selectedQuota.getQuota(), date) {
                @Override
                protected void onPostExecute(Object result) {
                    onAvailabilityResult((Train) result);
                }

                // Ignores the returned train and only redraws the list.
                protected void onAvailabilityResult(Train t) {
                    adapter.notifyDataSetChanged();
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            seatTasks.add(task);
        }
    }


    @Override
    public void openSeatCalendar(Train train) {

        // No connection shows the offline message, and the calendar is not opened.
        if (!NetworkUtils.isConnected(this)) {
            FeedbackUtils.showNoInternetMessage(this);
        } else if (AppUtils.canCheckSeats(train, isDateless)) {

            Date date = null;
            // The date stays null when there is no search date or it fails to parse. The calendar
            // receives that null.
            if (StringUtils.isNotEmpty(searchDate)) {
                try {
                    date = new SimpleDateFormat("E, dd MMM yy", Locale.ENGLISH).parse(searchDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            JalronoTracker.getInstance().sendEvent(getApplicationContext(), getClass().getSimpleName(), "click_seat_availability_calendar", "train", train.getTrainNumber());
            // Opens the calendar in a mode that lets the stations be changed, carrying over the
            // selected quota.
            Intent intent = SeatAvailabilityCalendarActivity
                    .createIntent(
                            this,
                            SeatAvailabilityCalendarActivity.Mode.MODE_STATIONS_ALTERABLE,
                            train,
                            null,
                            null,
                            selectedQuota,
                            date);
            startActivity(intent);
        } else {
            // Shown when the train is not eligible for seat checks, for 2750 ms.
            SuperToast.create(this, getString(R.string.seat_availability_error), 2750,
                    Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
        }
    }

    /**
     * Refresh train listings on applying any sort, quota or filter
     */
    private void refreshList() {
        // Passes the quota to the adapter first, because rows depend on it, then re-sorts
        // displayedTrains by the current option.
        adapter.setQuota(selectedQuota);
        sortTrains(sortIndex);
        // An empty result hides the list and shows the no-results layout with the reset button.
        // The adapter is notified only when there are rows.
        if (displayedTrains.size() == 0) {
            trainsList.setVisibility(View.GONE);
            noResultsLayout.setVisibility(View.VISIBLE);
        } else {
            noResultsLayout.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            trainsList.setVisibility(View.VISIBLE);
        }

        // Jumps back to the first row so a new ordering or subset is seen from the top.
        trainsList.setSelection(0);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open panel and only leaves the screen when the panel is not
        // expanded.
        if (slidingPanel != null && slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onFiltersApplied(List<Train> trains, int filtersCount, boolean isSubmitted) {
        // Replaces the contents in place because the adapter holds this list object.
        displayedTrains.clear();
        displayedTrains.addAll(trains);
        refreshList();
        if (filtersCount > 0) {
            // Shows the count of active filters, for example 2 gives "2 applied". Zero hides the
            // label.
            tvFilterSelected.setText(filtersCount + " applied");
            tvFilterSelected.setVisibility(View.VISIBLE);
        } else {
            tvFilterSelected.setVisibility(View.GONE);
        }
        // Only a submitted filter closes the panel, so live adjustments keep it open.
        if (isSubmitted) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        invalidateOptionsMenu();
    }

    /**
     * Built with the activity and first used by loadTrainAvailability. The loader returns a map
     * from train number to that train's availability map.
     */
    private LoaderManager.LoaderCallbacks<Map<String, Map<String, TrainAvailabilityResponse>>> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<Map<String, Map<String, TrainAvailabilityResponse>>>() {
                @Override
                public Loader<Map<String, Map<String, TrainAvailabilityResponse>>> onCreateLoader(int id, Bundle args) {
                    // Takes its codes and ddMMyyyy date from the args Bundle built in
                    // loadTrainAvailability. The fourth argument is passed as null.
                    return new TrainAvailabilityMapLoader(activity,
                            args.getString("ORIGIN_CODE"),
                            args.getString("DEST_CODE"),
                            null,
                            args.getString("KEY_SEARCH_DATE"));
                }

                @Override
                public void onLoadFinished(Loader<Map<String, Map<String, TrainAvailabilityResponse>>> loader, Map<String, Map<String, TrainAvailabilityResponse>> data) {
                    // Null or empty data leaves the list as it is.
                    if (data != null && data.size() > 0) {
                        // Attaches each train's entry by train number to the full list, so
                        // filtered-out trains get data too.
                        for (Train train : trains) {
                            if (data.containsKey(train.getTrainNumber())) {
                                train.setTrainAvailabilityResponseMap(data.get(train.getTrainNumber()));
                            }
                        }
                        // Rebuilds displayedTrains from the full list and refreshes, so the new
                        // data is sorted and drawn.
                        displayedTrains.clear();
                        displayedTrains.addAll(trains);
                        refreshList();
                    }
                }

                @Override
                public void onLoaderReset(Loader<Map<String, Map<String, TrainAvailabilityResponse>>> loader) {

                }
            };

}
