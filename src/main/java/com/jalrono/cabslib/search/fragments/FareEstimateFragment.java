/*
 * Fills in fare estimates for a list of cab results and reports progress to a listener. onCreate
 * puts each fare-enabled provider into one of three sets: providers polled together through a
 * search token, providers fetched one request each, and providers whose fare is computed locally
 * from distance and duration. The shared poll runs up to five times, three seconds apart, and its
 * result for provider 202 sets the distance and duration before the single fetches and local fares
 * start. Each result updates the shared cab list and calls onResultsUpdated. onSearchComplete
 * fires once, after the fetched and local sets are empty and the poll has finished or used its
 * attempts.
 */
package com.jalrono.cabslib.search.fragments;

import com.jalrono.lib.utils.GeoUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;

import com.jalrono.cabslib.CabsContextHolder;
import com.jalrono.cabslib.search.models.CabResult;
import com.jalrono.cabslib.search.models.CabSearchRequest;
import com.jalrono.cabslib.search.models.FareEstimate;
import com.jalrono.cabslib.search.models.FareEstimateStore;
import com.jalrono.cabslib.search.models.RequestToken;
import com.jalrono.cabslib.search.task.CompletedProvidersTask;
import com.jalrono.cabslib.search.task.FareEstimateTask;
import com.jalrono.cabslib.search.task.SearchTokenTask;
import com.jalrono.lib.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FareEstimateFragment extends Fragment {
    public static final String TAG = FareEstimateFragment.class.getSimpleName();
    public static final String CLASS_NAME = FareEstimateFragment.class.getCanonicalName();
    
    private CabSearchRequest searchRequest;
      /**
       * Trip minutes. It starts as distanceKm * 2.5 (4 km gives 10) and is replaced by durations
       * that providers report.
       */
      private int etaMinutes;
      private double distanceKm;
      private List<CabResult> cabResults;

    /**
     * Kept so that onDestroy can cancel the fetches. Finished tasks are never removed.
     */
    private List<FareEstimateTask> pendingTasks = new ArrayList<FareEstimateTask>();

    /**
     * Providers awaiting the token-based poll. Each leaves the set once a poll store reports it.
     */
    private Set<Long> pendingCabIds = new HashSet<Long>();
    private CompletedProvidersTask fareStatusTask;

    /**
     * Providers fetched one at a time. Each is removed when its fetch returns, whether or not a
     * fare came back.
     */
    private Set<Long> secondaryCabIds = new HashSet<Long>();
    /**
     * Formula-based providers, computed locally once a distance and duration are settled.
     */
    private Set<Long> deferredCabIds = new HashSet<Long>();

      /**
       * Starts at 1 and rises with each poll response. pollFares stops sending polls above 5, and
       * notifyIfDone treats 5 as the limit.
       */
      private int pollAttempts =1 ;


    private String sessionId;
    private SearchTokenTask baseFareTask;

    private FareEstimateListener listener;
    private boolean isDone;
    private final Handler pollHandler = new Handler(Looper.getMainLooper());

    public static FareEstimateFragment newInstance(List<CabResult> cabResults,
            CabSearchRequest request) {
        FareEstimateFragment fragment = new FareEstimateFragment();

        Bundle bundle = new Bundle();
        // The list must be Serializable, an ArrayList for example, or this cast throws.
        bundle.putSerializable("KEY_CAB_RESULTS", (Serializable) cabResults);
        bundle.putSerializable("KEY_CAB_SEARCH_REQUEST", request);
        fragment.setArguments(bundle);

        return fragment;
    }

    public void setListener(FareEstimateListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are set only by newInstance. A fragment created any other way has none, and
        // this call fails.
        cabResults = (List<CabResult>) getArguments().getSerializable(
                "KEY_CAB_RESULTS");
        searchRequest = (CabSearchRequest) getArguments().getSerializable(
                "KEY_CAB_SEARCH_REQUEST");

        distanceKm = GeoUtils.getInstance(CabsContextHolder.getInstance().getContext()).getDistance(
                searchRequest.getLatitude(),
                searchRequest.getLongitude(),
                searchRequest.getDestinationLatitude(),
                searchRequest.getDestinationLongitude());

        etaMinutes = (int) (distanceKm * 2.5);

        // Each cab's old estimate is cleared first. Cabs of one provider share one id in a set, so
        // that provider is requested once.
        for (CabResult cabResult : cabResults) {
            cabResult.setFareEstimate(null);
            long cabId = cabResult.getCabProvider().getCabProviderId();
            if (cabResult.getFareEstimate() == null
                    && cabResult.getCabProvider().isFareEstimateEnabled()) {
                if (cabResult.getCabProvider()
                        .hasSeparateFareEstimate()) {
                    if (cabResult.isFareEstimateFormulaBased()) {
                        deferredCabIds.add(cabId);
                    } else {
                        secondaryCabIds.add(cabId);
                    }
                } else {
                    pendingCabIds.add(cabId);
                }
            }
        }
        // Provider 202's poll result supplies the distance and duration for the other providers.
        // If 202 is not polled, the single fetches and local fares start now with the estimate
        // above.
        if (!pendingCabIds.contains(202L)) {
            fallbackFares();
        }
        // Completes at once when nothing needs fetching, but only if the listener was set before
        // onCreate.
        notifyIfDone();
          requestBaseFares();
    }

    @Override
    public void onDestroy() {
        // Cancelling every task and clearing the handler keeps callbacks from running after the
        // fragment is destroyed.
        if (baseFareTask != null) {
            baseFareTask.cancel(true);
        }
        if (fareStatusTask != null) {
            fareStatusTask.cancel(true);
        }

        for (FareEstimateTask task : pendingTasks) {
            if (task != null) {
                task.cancel(true);
            }
        }
        pollHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Check if there is still pending fare estimates to be retrieved. If all
     * done call listener.onSearchComplete
     */
    private void notifyIfDone() {
        // The poll counts as done when its set is empty or attempts reach 5. Providers still
        // unreported at that point get no polled fare.
        if ((pendingCabIds.size() == 0 || pollAttempts >= 5)
                && secondaryCabIds.size() == 0 && deferredCabIds.size() == 0
                && listener != null && !isDone) {
            isDone = true;
            listener.onSearchComplete();
        }
    }

      /**
       * Requests a search token for the pending providers and starts polling
       * for their fares.
       */
      private void requestBaseFares() {
          baseFareTask = new SearchTokenTask(searchRequest, pendingCabIds) {
              @Override
              protected void onPostExecute(RequestToken token) {
                  onTokenReceived(token);
              }

              protected void onTokenReceived(RequestToken token) {
                  super.onPostExecute(token);
                  // A null or empty token starts no poll, so pendingCabIds keeps its ids and
                  // pollAttempts stays at 1.
                  if (token != null) {
                      sessionId = token.getToken();
                      if (StringUtils.isNotEmpty(sessionId)) {
                          pollFares();
                      }
                  }
              }
          };
          runTask(baseFareTask);
      }




    /**
     * Poll for baseFares.
     */
    private void pollFares() {
        // With pollAttempts starting at 1, at most five polls are sent. The sixth call only checks
        // completion. An empty pending set ends polling without a completion check.
        if (pollAttempts > 5) { // Max polls 5
            notifyIfDone();
        } else if (pendingCabIds.size() > 0) {
            fareStatusTask = new CompletedProvidersTask(sessionId,
                    pendingCabIds) {
                @Override
                protected void onPostExecute(FareEstimateStore store) {
                    onStoreReceived(store);
                }

                protected void onStoreReceived(final FareEstimateStore store) {
                    super.onPostExecute(store);
                      // The next poll is queued 3 seconds out before the store is examined, even
                      // for a null response. pollFares decides whether it actually sends anything.
                      pollHandler.postDelayed(new Runnable() {
                          @Override
                          public void run() {
                            pollFares();
                          }
                      }, 3000);
                      pollAttempts++;

                    if (store != null) {

                        // The first estimate in provider 202's map becomes the trip distance and
                        // duration. On any failure, such as an empty map, the fares proceed with
                        // the current values.
                        if (store.getKeys().contains(202L)) {
                            try {
                                Map<String, FareEstimate> estimateMap = store
                                        .getFareEstimates().get(202L);
                                FareEstimate estimate = estimateMap.entrySet()
                                        .iterator().next().getValue();
                                distanceKm = estimate.getDistance();
                                etaMinutes = estimate.getDuration();
                                fallbackFares();
                            } catch (Exception e) {
                                fallbackFares();
                            }
                        }

                        pendingCabIds.removeAll(store.getKeys());
                        if (store.getFareEstimates() != null) {
                            applyFareMap(store.getFareEstimates());
                        }
                    }
                }
            };
            runTask(fareStatusTask);
        }
    }

    private void fetchFare(final long cabId){
        FareEstimateTask fareTask = new FareEstimateTask(searchRequest, cabId) {

            @Override
            protected void onPostExecute(Map<String, FareEstimate> result) {
                onFareReceived(result);
            }

            protected void onFareReceived(Map<String, FareEstimate> result) {
                super.onPostExecute(result);
                // The single result is wrapped under its provider id, so applyFareMap handles it
                // like a poll store.
                Map<Long, Map<String, FareEstimate>> fareMap = new HashMap<Long, Map<String, FareEstimate>>();
                fareMap.put(cabId, result);
                if(result!=null && !result.isEmpty()) {
                    FareEstimate estimate = result.get(result.keySet().iterator()
                            .next());
                    // Distance is scaled by the mile-to-kilometre factor, and duration is divided
                    // by 60 and rounded up. Values of 3 and 125 give about 4.83 km and 3 minutes.
                    distanceKm = estimate.getDistance()*1.609344;
                    etaMinutes = (int) Math.ceil(estimate.getDuration() / 60.0);
                    applyFareMap(fareMap);
                }
                // Runs even when the fetch failed, so the set still drains. The first fetch to
                // return computes the deferred fares with the values known at that moment.
                secondaryCabIds.remove(cabId);
                applyDeferredFares();
                notifyIfDone();
            }
        };
        runTask(fareTask);
        pendingTasks.add(fareTask);
    }

    /**
     * Calculates the fare estimate of the given provider's cabs from the
     * known distance and duration.
     */
    private void applyFareEstimate(long cabId) {
        for (CabResult cab : cabResults) {
            if (cab.getCabProvider().getCabProviderId() == cabId) {
                // Each cab of the provider gets its own calculation from the shared distanceKm and
                // etaMinutes, which replaces any earlier estimate.
                cab.setFareEstimate(FareEstimate.calculate(cab, distanceKm,
                        etaMinutes,
                        searchRequest,
                        null));
            }
        }
        notifyResults(cabResults);
        notifyIfDone();
    }

    /**
     * Apply all deferred fares.
     */
    private void applyDeferredFares() {
        for (Long cabId : deferredCabIds) {
            applyFareEstimate((int) (long) cabId);
        }
        // Cleared after the loop, so later calls compute nothing a second time.
        deferredCabIds.clear();
    }

    /**
     * Fetches the fare of provider 208 if it is still pending, otherwise
     * applies the deferred fares.
     */
    private void fallbackFares() {
        // Every other secondary provider is fetched at once. If provider 208 is pending it is
        // fetched too, and deferred fares then wait until a fetch returns.
        for (Long cabId : secondaryCabIds) {
            if ((int) (long) cabId != 208) {
                fetchFare(cabId);
            }
        }
        for (Long cabId : secondaryCabIds) {
            if ((int) (long) cabId == 208) {
                fetchFare(cabId);
                return;
            }
        }
        applyDeferredFares();
    }

    private void runTask(AsyncTask task) {
        // The thread pool executor lets the token, poll and fetch tasks run in parallel rather
        // than one after another.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private synchronized void applyFareMap(Map<Long, Map<String, FareEstimate>> result) {
        for (CabResult cab : cabResults) {
            if (result.containsKey(cab.getCabProvider().getCabProviderId())) {
                Map<String, FareEstimate> baseFares = result.get(cab.getCabProvider().getCabProviderId());
                String key;
                // The key is the cab's getDisplayNameOrProvider value in lowercase if the map has
                // it, otherwise its filter type in lowercase. For example, a map holding only
                // sedan gives a SEDAN-type cab the sedan fare.
                if (baseFares.containsKey(cab.getDisplayNameOrProvider().toLowerCase())) {
                    key = cab.getDisplayNameOrProvider().toLowerCase();
                } else {
                    key = cab.getFilterType().toLowerCase();
                }

                // A cab with no matching key, or with a null estimate, keeps its current fare.
                if (baseFares.containsKey(key)) {
                    FareEstimate estimate = baseFares.get(key);
                    if (estimate != null) {
                        cab.setFareEstimate(estimate);
                    }
                }
            }
        }
        notifyResults(cabResults);
    }

    private synchronized void notifyResults(List<CabResult> cabResults) {
        // Without a listener nothing is reported, and this path makes no completion check.
        if (listener != null) {
            listener.onResultsUpdated(cabResults);
            notifyIfDone();
        }
    }

    /**
     * onResultsUpdated can fire many times, always with the same list object. onSearchComplete
     * fires at most once.
     */
    public interface FareEstimateListener {

        public void onResultsUpdated(List<CabResult> cabResults);

        public void onSearchComplete();
    }
}
