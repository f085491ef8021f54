/*
 * Hosts the train search screen, built from a search fragment, the recent-search list and an
 * offers fragment. When a search returns trains, it opens TrainListActivity with the trains and
 * formatted station names. When the search fails with error code 40403, it loads multi-leg routes
 * between the two cities through a loader. It keeps only routes that use trains alone and need
 * more than one sub-route, then opens A2BTrainListActivity or shows a missing-train dialog.
 * searchRequest holds the latest request and is shared by both result paths and the dialog. Recent
 * searches are read from RecentSearchDao and reloaded in onResume.
 */
package com.jalrono.train.ixitrain.trainbooking.search.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.framework.ResultException;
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
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.mypnrlib.util.MyPNRLibUtils;
import com.jalrono.train.ixitrain.A2BTrainListActivity;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.TrainListActivity;
import com.jalrono.train.ixitrain.database.RecentSearchDao;
import com.jalrono.train.ixitrain.loader.A2BRouteLoader;
import com.jalrono.train.ixitrain.model.A2BResponse;
import com.jalrono.train.ixitrain.model.Route;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.model.TrainBetweenSearchRequest;
import com.jalrono.train.ixitrain.trainbooking.TrainBookingChecks;
import com.jalrono.train.ixitrain.ui.RecentSearchAdapter;
import com.jalrono.train.ixitrain.util.PremiumUtils;
import com.jalrono.train.ixitrain.util.ScreenTracker;
import com.jalrono.train.ixitrain.util.TrainUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class TrainBetweenActivity extends BaseAppCompatActivity {

    public static final String TAG = TrainBetweenActivity.class.getSimpleName();

    private ArrayList<TrainBetweenSearchRequest> recentSearches = new ArrayList<>();

    @Nullable
    private TrainBetweenSearchRequest searchRequest;

    @Nullable
    private TrainBetweenSearchFragment searchFragment;

    private ListView recentSearchListView;

    private RecentSearchAdapter recentSearchAdapter;

    private TextView removeAllView;

    /**
     * Builds the route loader from the two city ids that loadRoutes puts into the args bundle
     * under these keys.
     */
    private LoaderManager.LoaderCallbacks<A2BResponse> routeLoaderCallbacks = new LoaderManager.LoaderCallbacks<A2BResponse>() {

        @Override
        public Loader<A2BResponse> onCreateLoader(int id, Bundle args) {
            return new A2BRouteLoader(TrainBetweenActivity.this, args.getString("KEY_ORIGIN_ID"),
                    args.getString("KEY_DESTINATION_ID"));
        }

        @Override
        public void onLoadFinished(Loader<A2BResponse> loader, A2BResponse routeResponse) {
            onRoutesLoaded(loader, routeResponse);
        }

        // Hides the progress shown by loadRoutes, then chooses between the route list and the
        // missing-train dialog.
        public void onRoutesLoaded(Loader<A2BResponse> routeLoader, A2BResponse routeResponse) {
            ProgressHelper.hideProgress(TrainBetweenActivity.this);
            // The null check has to come first, because evaluation stops there and getA2bData is
            // never called on a null response.
            if (routeResponse == null || routeResponse.isException() || routeResponse.getA2bData().getRoutes() == null) {
                showNoTrainDialog();
            } else {
                List<Route> routeList = filterTrainRoutes(routeResponse.getA2bData().getRoutes());
                // Only the first kept route is checked for more than one sub-route.
                // filterTrainRoutes has already dropped routes with exactly one sub-route.
                if (routeList.size() > 0 && routeList.get(0).getSubRoutes().size() > 1) {
                    Intent intent = new Intent(TrainBetweenActivity.this, A2BTrainListActivity.class);
                    intent.putExtra("a2bRouteList", (ArrayList<Route>) routeList);
                    // searchRequest is normally set by onSearchResult before it calls loadRoutes.
                    // Without it, the list opens without station names or date.
                    if (searchRequest != null) {
                        intent.putExtra("orgTxt", toDisplayName(searchRequest.getOriginStation().getStationName()));
                        intent.putExtra("dstTxt", toDisplayName(searchRequest.getDestStation().getStationName()));
                        intent.putExtra("origStationSearchString", toSearchString(searchRequest.getOriginStation().getStationName()));
                        intent.putExtra("destStationSearchString", toSearchString(searchRequest.getDestStation().getStationName()));

                        if (searchRequest.getDepartDate() != null) {
                            intent.putExtra("searchDate",
                                    DateFormatter.format(searchRequest.getDepartDate(), "E, dd MMM yy"));
                        }
                    }

                    startActivity(intent);
                } else {
                    showNoTrainDialog();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<A2BResponse> loader) {
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.train_between);
        ScreenTracker.trackScreen(TrainBetweenActivity.class.getSimpleName());

        bindViews();

        if (MyPNRLibUtils.isTrainNativeBookingEnabled()) {
            ((ImageView) findViewById(R.id.iv_powered_by_irctc)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) findViewById(R.id.iv_powered_by_irctc)).setVisibility(View.GONE);
        }

        getSupportActionBar().a(getString(R.string.search_trains_cap));

        searchFragment = TrainBetweenSearchFragment.newInstance();

        // Runs after the fragment finishes a search. It stores the request so that the route
        // fallback and the missing-train dialog can use its station names.
        searchFragment.setOnSearchResultListener(new TrainBetweenSearchFragment.OnSearchResultListener() {

            @Override
            public void onSearchResult(TaskResult<List<Train>, ResultException> results,
                                       TrainBetweenSearchRequest searchRequest) {
                ProgressHelper.hideProgress(TrainBetweenActivity.this);
                TrainBetweenActivity.this.searchRequest = searchRequest;
                if (results.isError()) {
                    // Error code 40403 switches to the multi-leg route lookup, using the stations'
                    // city ids rather than the station names. Any other error only shows its
                    // message in a toast.
                    if (results.getError().getErrorCode() == 40403) {
                        loadRoutes(searchRequest.getOriginStation().getCityId(), searchRequest
                                .getDestStation().getCityId());
                    } else {
                        Toast.makeText(TrainBetweenActivity.this, results.getError().getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                } else if (results.getData().size() > 0) {

                    Intent intent = new Intent(TrainBetweenActivity.this, TrainListActivity.class);
                    intent.putExtra("trains", (ArrayList<Train>) results.getData());

                    intent.putExtra("orgTxt", toDisplayName(searchRequest
                            .getOriginStation().getStationName()));
                    intent.putExtra("dstTxt", toDisplayName(searchRequest
                            .getDestStation().getStationName()));

                    intent.putExtra("origStationSearchString", toSearchString(searchRequest
                            .getOriginStation().getStationName()));
                    intent.putExtra("destStationSearchString", toSearchString(searchRequest
                            .getDestStation().getStationName()));

                    // Reads the field, which holds the same request as the parameter it was just
                    // assigned from.
                    if (TrainBetweenActivity.this.searchRequest.isTatkalQuota()) {
                        intent.putExtra("KEY_SELECTED_QUOTA_CODE", "TQ");
                    }

                    if (searchRequest.getDepartDate() != null) {
                        intent.putExtra("searchDate",
                                DateFormatter.format(searchRequest.getDepartDate(), "E, dd MMM yy"));
                    }


                    startActivity(intent);
                }
            }
        });

        getSupportFragmentManager().a().a(R.id.fl_container_search_form, searchFragment,
                TrainBetweenSearchFragment.TAG).d();

        // The DAO is initialised here, before the first getRecentSearches call below.
        RecentSearchDao.init(getApplicationContext());

        recentSearchAdapter = new RecentSearchAdapter(this, R.layout.recent_between_searches, recentSearches);
        recentSearches = (ArrayList<TrainBetweenSearchRequest>) RecentSearchDao.getRecentSearches(this);

        // When booking is allowed, the recent-search adapter is wrapped with native ads. The
        // banner loads only for non-premium users with no recent searches, and
        // refreshRecentSearches hides its container again once searches exist.
        if (TrainBookingChecks.isTrainBookingAllowed(this)) {
            setupNativeAdAdapter(recentSearchAdapter);
            if (!PremiumUtils.isPremium(this) && (recentSearches == null || recentSearches.isEmpty())) {
                AdBannerLoader.load(getSupportFragmentManager(), R.id.fl_ad_container, BannerAdSize.BANNER_360x50);
            }
        } else {
            recentSearchListView.setAdapter(recentSearchAdapter);
            // When booking is not allowed, the powered-by badge is shown whatever the
            // native-booking check above decided.
            findViewById(R.id.iv_powered_by_irctc).setVisibility(View.VISIBLE);
        }

        getSupportFragmentManager().a()
                .a(R.id.fl_container_trains_offer, TrainsOfferFragment.newInstance(), TrainsOfferFragment.TAG)
                .d();
    }

    private void setupNativeAdAdapter(RecentSearchAdapter recentSearchAdapter) {
        // The ad unit id is looked up by this activity's simple class name.
        NativeAdAdapterRequest request = NativeAdAdapterRequest.create(
                AdConfig.getAdUnitId(getClass().getSimpleName()),
                new int[]{1, 4, 7},
                5);
        DefaultNativeAdRenderer adRendererView = new DefaultNativeAdRenderer(
                R.layout.pnr_native_ad_container_border,
                R.layout.pnr_native_ad
        );
        NativeAdAdapter adAdapter = new NativeAdAdapter(this,
                recentSearchAdapter,
                request,
                adRendererView);
        // The list shows the ad adapter, which wraps the recent-search adapter, so adapter changes
        // in refreshRecentSearches reach the list through the wrapper.
        recentSearchListView.setAdapter(adAdapter);

        TrainUtils.fixListViewHeight(recentSearchListView);
    }

    private void bindViews() {
        recentSearchListView = (ListView) findViewById(R.id.recentSearchList);
        removeAllView = (TextView) findViewById(R.id.remove_all);
    }

    /**
     * Extracts the station code used for searching. For example, " New Delhi (NDLS) " gives
     * "NDLS", and "Pune - All stations" gives "Pune-All". Any other name is returned trimmed. When
     * ")" comes before "(", substring throws, the exception is swallowed, and the trimmed name is
     * returned unchanged.
     */
    public static String toSearchString(String name) {
        String stationNameCode = name.trim();
        try {
            if (stationNameCode.contains("(") && stationNameCode.contains(")")) {
                stationNameCode = stationNameCode.substring(
                        stationNameCode.indexOf("(") + 1, stationNameCode.indexOf(")"));
            } else if (stationNameCode.contains("- All stations")) {
                stationNameCode = stationNameCode.replace("- All stations", "").trim() + "-All";
            }
        } catch (StringIndexOutOfBoundsException e) {
        }
        return stationNameCode;
    }

    /**
     * Extracts the display name. "New Delhi (NDLS)" gives "New Delhi " with its trailing space
     * kept, because the text before "(" is not trimmed. "Pune - All stations" gives "Pune", and a
     * plain name such as "pune" is upper-cased to "PUNE".
     */
    public static String toDisplayName(String name) {
        String stationNameCode = name.trim();
        String stationName = "";
        try {
            if (stationNameCode.contains("(")) {
                stationName = stationNameCode.substring(0, stationNameCode.indexOf("("));
            } else if (stationNameCode.contains("- All stations")) {
                stationName = stationNameCode.replace("- All stations", "").trim();
            } else {
                stationName = stationNameCode.toUpperCase(Locale.ENGLISH);
            }
        } catch (StringIndexOutOfBoundsException e) {
        }

        return stationName;
    }

    /**
     * Shown only when a request exists and both station names are non-empty. The names are
     * inserted unchanged into the HTML-formatted message, and the report button sends a tracking
     * event before opening feedback.
     */
    private void showNoTrainDialog() {
        String origName = searchRequest == null ? "" : searchRequest.getOriginStation().getStationName();
        String destName = searchRequest == null ? "" : searchRequest.getDestStation().getStationName();

        if (StringUtils.isEmpty(origName) || StringUtils.isEmpty(destName)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.missing_train);
        builder.setMessage(Html.fromHtml(String.format(getString(R.string.no_train_found_text), origName, destName)));
        builder.setPositiveButton(R.string.report, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JalronoTracker.getInstance().sendEvent(getApplicationContext(),
                        TrainBetweenActivity.this.getClass().getSimpleName(), "click_feedback");
                TrainUtils.sendFeedback(TrainBetweenActivity.this, FeedbackUtils.getFeedbackIntent((Context) TrainBetweenActivity.this), null);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Both ids travel in the args bundle under the keys that onCreateLoader reads. The progress
     * shown here is hidden in onRoutesLoaded, and forceLoad starts a fresh load for each search.
     */
    protected void loadRoutes(String origin, String destination) {
        Bundle args = new Bundle();
        args.putString("KEY_ORIGIN_ID", origin);
        args.putString("KEY_DESTINATION_ID", destination);

        ProgressHelper.showProgress(this);
        getSupportLoaderManager().b(1, args, routeLoaderCallbacks).forceLoad();
    }

    /**
     * Keeps a route only if it uses trains alone and has more than one sub-route. For example,
     * modes [train, bus] are dropped, and [train, train] with two sub-routes is kept. The mode
     * check runs only when more than one mode is listed, so a route listing a single mode is
     * judged only by its sub-route count.
     */
    protected List<Route> filterTrainRoutes(List<Route> routeList) {
        List<Route> filteredList = new ArrayList<Route>();
        for (Route route : routeList) {

            boolean hasTrainOnly = true;

            // Loop through modes to see if bus/cab/ferry is used.
            List<String> modes = route.getModes();
            if (modes.size() > 1) {
                for (String mode : modes) {
                    if (!mode.equalsIgnoreCase("train")) {
                        hasTrainOnly = false;
                        break;
                    }
                }
            }

            // Check if direct train route exists.
            if (route.getSubRoutes().size() == 1) {
                hasTrainOnly = false;
            }

            if (hasTrainOnly) {
                filteredList.add(route);
            }
        }

        return filteredList;
    }


    private void showRecentSearchLabel() {
        ((TextView) findViewById(R.id.recent_search_lbl)).setVisibility(View.VISIBLE);
        removeAllView.setVisibility(View.VISIBLE);
    }

    /**
     * Recent searches are reloaded on every resume, so searches saved on other screens appear when
     * the user returns.
     */
    @Override
    protected void onResume() {

        // Refresh the recent searches.
        refreshRecentSearches();
        super.onResume();
    }

    /**
     * Rebuilds the list from the DAO, dropping entries that lack an origin or destination station.
     * When any remain, it shows the label, refills the adapter and hides the banner container.
     * When none remain, the adapter is left as it was.
     */
    private void refreshRecentSearches() {
        recentSearches = (ArrayList<TrainBetweenSearchRequest>) RecentSearchDao
                .getRecentSearches(this);

        if (recentSearches != null && !recentSearches.isEmpty()) {
            for (Iterator<TrainBetweenSearchRequest> iterator = recentSearches.iterator(); iterator
                    .hasNext(); ) {
                TrainBetweenSearchRequest request = iterator.next();
                if (request.getOriginStation() == null || request.getDestStation() == null) {
                    iterator.remove();
                }
            }
        }

        if (recentSearches != null && !recentSearches.isEmpty()) {
            showRecentSearchLabel();
            recentSearchAdapter.clear();
            for (TrainBetweenSearchRequest request : recentSearches) {
                recentSearchAdapter.add(request);
            }
            findViewById(R.id.fl_ad_container).setVisibility(View.GONE);
        }

        // Posted through runOnUiThread, which runs the block at once when already on the UI
        // thread. The list height is adjusted after every content change.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                recentSearchAdapter.notifyDataSetChanged();
                TrainUtils.fixListViewHeight(recentSearchListView);
            }
        });
    }

    /**
     * Takes a View and is public, as a layout onClick handler must be. On confirmation it clears
     * both the DAO and the adapter. The label and the remove-all view are hidden as INVISIBLE, so
     * they keep their space in the layout.
     */
    public void deleteAll(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.clean_all_title)
                .setMessage(R.string.clean_all_question)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        RecentSearchDao.clearAll(TrainBetweenActivity.this);
                        recentSearchAdapter.clear();
                        recentSearchAdapter.notifyDataSetChanged();
                        findViewById(R.id.recent_search_lbl).setVisibility(View.INVISIBLE);
                        removeAllView.setVisibility(TextView.INVISIBLE);
                        TrainUtils.fixListViewHeight(recentSearchListView);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Deletes the entry from the DAO only. The adapter keeps showing it until the list is next
     * rebuilt, for example in onResume.
     */
    public void removeRecentSearch(TrainBetweenSearchRequest request) {
        RecentSearchDao.removeSearch(this, request);
        TrainUtils.fixListViewHeight(recentSearchListView);
    }

    /**
     * Stores the selected request, and passes it to the fragment only while the fragment is
     * attached, so its form can show the request.
     */
    public void onSearchRequestSelected(TrainBetweenSearchRequest request) {
        searchRequest = request;
        if (searchFragment != null && searchFragment.isAdded()) {
            searchFragment.setSearchRequest(request);
        }
    }
}
