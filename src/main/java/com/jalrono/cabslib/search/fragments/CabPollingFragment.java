/*
 * Runs a cab search for one request and streams its results to a ResultsListener as they arrive.
 * onCreate starts a search task. Its response splits providers into offline ones, which become
 * placeholder results at once, and live ones, which are polled. Mobile-scraping providers each get
 * their own task, and the rest are polled together in rounds three seconds apart, up to five
 * rounds. Every new batch is merged into one list, sorted and deduplicated, then reported through
 * onSortedResults. The two sets of outstanding provider ids and the round count decide when
 * onFinished fires, and onDestroy cancels every task still running.
 */
package com.jalrono.cabslib.search.fragments;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jalrono.cabslib.search.CabResultComparator;
import com.jalrono.cabslib.search.IntracityResultComparator;
import com.jalrono.cabslib.search.models.CabFilter;
import com.jalrono.cabslib.search.models.CabPollingResult;
import com.jalrono.cabslib.search.models.CabProvider;
import com.jalrono.cabslib.search.models.CabResult;
import com.jalrono.cabslib.search.models.CabSearchFilters;
import com.jalrono.cabslib.search.models.CabSearchRequest;
import com.jalrono.cabslib.search.models.ProductType;
import com.jalrono.cabslib.search.task.CabSearchTask;
import com.jalrono.cabslib.search.task.PollingResultTask;
import com.jalrono.cabslib.search.task.SingleProviderResultTask;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CabPollingFragment extends Fragment {

    public static final String TAG = CabPollingFragment.class.getSimpleName();
    public static final String CLASS_NAME = CabPollingFragment.class.getCanonicalName();

    private static final String CAB_SEARCH_REQUEST = "CAB_SEARCH_REQUEST";

    /**
     * Every callback comes from an AsyncTask onPostExecute or a main-thread Handler, so all of
     * them arrive on the UI thread.
     */
    public interface ResultsListener {

        void onResults(List<CabResult> cabResults, List<CabProvider> cabProviders, List<CabFilter> filters);

        void onProviders(List<CabProvider> cabProvider);

        void onFinished();

        void onSortedResults(List<CabResult> cabResults, List<CabResult> uniqueResults, List<CabFilter> filters);
    }

    /**
     * Each delivery checks for null, so results that arrive before setListener is called are
     * dropped rather than queued.
     */
    private ResultsListener listener;

    /**
     * Replaced by collectDirectResults with the offline placeholders, then grown by each
     * addResults call.
     */
    private List<CabResult> results = new ArrayList<>();
    /**
     * Live providers polled together in shared rounds; an id is removed once a round reports it
     * completed.
     */
    private List<Long> directProviderIds = new ArrayList<>();
    /**
     * Mobile-scraping providers whose own task has not yet reported them completed.
     */
    private List<Long> pollingProviderIds = new ArrayList<>();
    private List<CabProvider> pendingProviders = new ArrayList<>();
    private Map<Long, CabProvider> providersById = new HashMap<>();

    private String searchId;
    private List<SingleProviderResultTask> pollingTasks = new ArrayList<>();
    /**
     * Shared rounds started so far; polling stops once it reaches 5.
     */
    private int pollCount;
    private boolean finished = false;
    private PollingResultTask resultsTask;

    private long pollStartTime;
    private long pollEndTime;
    /**
     * Set when any shared round returns results; when still false at the end, the no-results
     * report is sent.
     */
    private boolean resultsFound;
    private CabSearchRequest searchRequest;
    private CabSearchFilters searchResponse;
    private List<CabProvider> providers;
    private CabSearchTask searchTask;
    private List<CabFilter> filters = null;
    private SingleProviderResultTask pollingTask;


    public CabPollingFragment() {
    }

    public static CabPollingFragment newInstance(CabSearchRequest searchRequest) {
        Bundle args = new Bundle();
        args.putSerializable(CAB_SEARCH_REQUEST, searchRequest);
        CabPollingFragment fragment = new CabPollingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is non-null only when the fragment was built through newInstance.
        searchRequest = (CabSearchRequest) getArguments().getSerializable(CAB_SEARCH_REQUEST);

        searchTask = new CabSearchTask() {
            @Override
            protected void onPostExecute(Object object) {
                handleSearchResponse((CabSearchFilters) object);
            }

            protected void handleSearchResponse(CabSearchFilters cabSearchFilters) {
                // With no providers no polling starts: the still-empty list is delivered with null
                // providers, and onFinished is not called here.
                if (cabSearchFilters == null || cabSearchFilters.getProviders() == null || cabSearchFilters.getProviders().size() <= 0) {
                    deliverResults(results, null);
                    return;
                }
                // searchResponse must be set before collectDirectResults runs, because that method
                // reads its session id to decide whether shared polling starts.
                searchResponse = cabSearchFilters;
                filters = cabSearchFilters.getFilters();
                providers = cabSearchFilters.getProviders();
                results = collectDirectResults(providers);
                if (!pendingProviders.isEmpty() && listener != null) listener.onProviders(pendingProviders);
                // When every provider is live, nothing is delivered here; results arrive later
                // only through onSortedResults.
                if (results != null && results.size() > 0) {
                    deliverResults(results, providers);
                    // Reached only when every provider was offline, so no polling is pending and
                    // the search ends at once.
                    if (pendingProviders.size() == 0 && listener != null) listener.onFinished();
                    return;
                }
            }
        };
        searchTask.execute(searchRequest);
    }

    /**
     * Turns offline-only providers into bare CabResults and starts polling for the rest,
     * registering each live one in providersById, which is shared with every task.
     */
    private List<CabResult> collectDirectResults(List<CabProvider> providers) {
        List<CabResult> results = new ArrayList<>();
        if (providers != null && providers.size() > 0) {
            for (CabProvider cabProvider : providers) {
                if (cabProvider.isOffline() && !cabProvider.isOnline()) { // just display offline providers
                    CabResult cabResult = new CabResult();
                    cabResult.setCabProvider(cabProvider);
                    results.add(cabResult);
                } else {
                    providersById.put(cabProvider.getCabProviderId(), cabProvider);
                    pendingProviders.add(cabProvider);
                }
            }
        }

        if (pendingProviders.size() > 0) {

            for (CabProvider provider : pendingProviders) {
                if (provider.isMobileScraping()) {
                    // The pollingTask field keeps only the latest task; pollingTasks holds them
                    // all so onDestroy can cancel each one.
                    pollingTask = new SingleProviderResultTask(providersById, searchRequest, provider.getCabProviderId()) {
                        @Override
                        protected void onPostExecute(Object object) {
                            handleSingleProviderResult((CabPollingResult) object);
                        }

                        protected void handleSingleProviderResult(CabPollingResult pollingResult) {
                            // A provider leaves the outstanding set only when this result lists it
                            // among the completed providers.
                            pollingProviderIds.removeAll(pollingResult.getCompletedProviders());
                            if (pollingResult.getCabResults() != null && pollingResult.getCabResults().size() > 0) {
                                addResults(pollingResult.getCabResults());
                            }
                            notifyIfFinished();

                        }
                    };
                    pollingTasks.add(pollingTask);
                    pollingProviderIds.add(provider.getCabProviderId());
                    executeTask(pollingTask);
                } else {
                    directProviderIds.add(provider.getCabProviderId());
                }
            }
            // Shared rounds start only when the search returned a session id, which every round
            // sends back.
            if (searchResponse != null && StringUtils.isNotEmpty(searchResponse.getSessionId())) {
                onSearchResponse(searchResponse, directProviderIds);
            }
        }

        return results;
    }

    private void notifyIfFinished() {
        // Finished needs every scraping provider done, plus either five rounds run or no direct
        // provider left. For example, with 2 direct providers still incomplete after round 3,
        // pollCount is 3, so this waits.
        if (pollingProviderIds.size() == 0 && (pollCount >= 5 || directProviderIds.size() == 0)) {
            if (listener != null && !finished) {
                finished = true;
                listener.onFinished();
            }
        }
    }

    /**
     * Records the session id and the start time that the no-results report later uses to compute
     * the polling time.
     */
    private void onSearchResponse(CabSearchFilters cabSearchFilters, List<Long> directProviders) {
        this.searchId = cabSearchFilters.getSessionId();
        pollStartTime = System.currentTimeMillis();
        pollProviders();
    }

    private void pollProviders() {
        // Stops the round chain once the activity is gone or closing.
        if (getActivity() == null || getActivity().isFinishing()) return;
        if (directProviderIds.size() > 0 && pollCount < 5) {
            resultsTask = new PollingResultTask(providersById, searchId, TextUtils.join(",", directProviderIds), searchRequest, getActivity(), filters) {

                @Override
                protected void onPostExecute(Object object) {
                    handlePollingResult((CabPollingResult) object);
                }

                protected void handlePollingResult(CabPollingResult pollingResult) {
                    // The next round is scheduled before this result is handled, keeping a
                    // 3-second cadence. Once no direct provider remains or five rounds have run,
                    // that call takes the else branch instead.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pollProviders();
                        }
                    }, 3000);
                    if (pollingResult != null) {
                        directProviderIds.removeAll(pollingResult.getCompletedProviders());
                        if (pollingResult.getCabResults() != null && pollingResult.getCabResults().size() > 0) {
                            resultsFound = true;
                            addResults(pollingResult.getCabResults());
                        }
                    }
                }
            };

            executeTask(resultsTask);
            // Counts rounds started, not finished, so at most 5 requests go out (pollCount 0
            // through 4).
            pollCount++;
        } else if (listener != null) {
            try {
                if (!resultsFound) {
                    // Reports the empty search to the server through an image request
                    pollEndTime = System.currentTimeMillis();
                    // Whole seconds by integer division, for example 15400 ms becomes 15.
                    long pollingTime = (pollEndTime - pollStartTime) / 1000;
                    String providerIds = TextUtils.join(",", directProviderIds);
                    // A throwaway target; the image request itself carries the report, and any
                    // failure is swallowed below.
                    ImageView imageView = new ImageView(getActivity());
                    Picasso.with(getActivity())
                            .load(NetworkUtils.getBaseUrl() + "/img/no_results.jpg?" +
                                    "type=cab" +
                                    "&pollingTime=" + pollingTime +
                                    "&providers=" + providerIds +
                                    "&address=" + Uri.encode(searchRequest.getAddress()) +
                                    "&product=" + searchRequest.getProductType().getProductTypeName())
                            .into(imageView);
                }
            } catch (Exception e) { }
            // The last shared round has already been handled here, so this check sees final
            // direct-provider state.
            notifyIfFinished();
        }
    }

    /**
     * Appends the batch, then sorts by an intracity or general comparator chosen from the
     * request's product type.
     */
    private void addResults(List<CabResult> results) {
        this.results.addAll(results);
        Comparator comparator = new IntracityResultComparator();
        if (!searchRequest.getProductType().equals(ProductType.INTRACITY)) {
            comparator = new CabResultComparator();
        }
        Collections.sort(this.results, comparator);
        // Deduplicates using CabResult's equals and hashCode; HashSet loses order, so the unique
        // list is sorted again.
        Set<CabResult> set = new HashSet<CabResult>();
        set.addAll(this.results);
        List<CabResult> uniqueResults = new ArrayList<CabResult>(set);
        Collections.sort(uniqueResults, comparator);

        deliverSortedResults(this.results, uniqueResults);
    }

    private void deliverResults(List<CabResult> results, List<CabProvider> providers) {
        if (listener != null) {
            // Unlike deliverSortedResults, this also skips delivery while the activity is
            // finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                listener.onResults(results, providers, this.filters);
            }
        }

    }

    /**
     * Uses the thread pool so per-provider tasks and shared rounds run in parallel rather than one
     * after another.
     */
    private void executeTask(AsyncTask task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void deliverSortedResults(List<CabResult> sortedResults, List<CabResult> uniqueResults) {
        if (getActivity() != null) {
            if (listener != null) {
                listener.onSortedResults(sortedResults, uniqueResults, this.filters);
            }
        }
    }

    @Override
    public void onDestroy() {
        // cancel(true) may interrupt each task's thread, and a cancelled AsyncTask skips
        // onPostExecute, so no callbacks follow destruction.
        if (searchTask != null) searchTask.cancel(true);
        if (resultsTask != null) resultsTask.cancel(true);
        for (SingleProviderResultTask task : pollingTasks) {
            if (task != null) {
                task.cancel(true);
            }
        }
        super.onDestroy();
    }

    public void setListener(ResultsListener resultsListener) {
        this.listener = resultsListener;
    }
}
