/*
 * Runs a bus search as soon as the fragment is created, then polls for results and reports
 * progress to a SearchResultsListener. onCreate reads the request stored by newInstance and starts
 * a SearchTask, whose handler maps null, error, empty and successful replies to listener calls. A
 * successful reply records the provider ids and starts poll. Each PollingTask asks only for
 * providers not yet completed, schedules the next poll three seconds later, removes completed
 * providers and merges new results by unique bus id. Polling stops after five polls or once no
 * providers remain, then reports a timeout; onDestroy cancels both tasks.
 */
package com.jalrono.lib.bus.search.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.bus.cashback.CashBack;
import com.jalrono.lib.bus.common.BusUrls;
import com.jalrono.lib.bus.common.entity.BusPollingResponse;
import com.jalrono.lib.bus.common.entity.BusResult;
import com.jalrono.lib.bus.common.entity.BusSearchRequest;
import com.jalrono.lib.bus.common.entity.BusSearchResponse;
import com.jalrono.lib.bus.common.entity.Provider;
import com.jalrono.lib.bus.search.task.PollingTask;
import com.jalrono.lib.bus.search.task.SearchTask;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultsFragment extends Fragment {
	
	public static final String SIMPLE_CLASS_NAME = SearchResultsFragment.class.getSimpleName();
	public static final String CANONICAL_CLASS_NAME = SearchResultsFragment.class.getCanonicalName();
	
	private static final String BUS_SEARCH_REQUEST = "BUS_SEARCH_REQUEST";
	
	/**
	 * Accumulates across polls, keyed by unique bus id; resultList is rebuilt from its values on
	 * each merge and is the same list object handed to the listener every time.
	 */
	private Map<String, BusResult> resultsByKey = new HashMap<>();
	private List<BusResult> resultList = new ArrayList<>();

	/**
	 * Replaced by the search reply's provider list; completed providers are removed after each
	 * poll.
	 */
	private List<Integer> providerIds = new ArrayList<>();

	private SearchTask searchTask;
	private PollingTask pollingTask;

	private BusSearchResponse response;
	private BusSearchRequest request;
	
	/**
	 * pollCount counts polls started and caps them at 5; hasResults turns true once any poll
	 * brings at least one result.
	 */
	private int pollCount;
	private boolean hasResults;

    /**
     * Recorded when the search reply arrives and used to compute the polling seconds sent with the
     * no-results image request.
     */
    private long responseTime;
    private long pollEndTime;

    
	public static SearchResultsFragment newInstance(BusSearchRequest request) {
		Bundle bundle = new Bundle();
        bundle.putSerializable(BUS_SEARCH_REQUEST, request);
		SearchResultsFragment fragment = new SearchResultsFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Requires creation through newInstance; without arguments getArguments() is null.
        request = (BusSearchRequest) getArguments().getSerializable(BUS_SEARCH_REQUEST);
        searchTask = new SearchTask() {
			@Override
			protected void onPostExecute(Object o) {
				handleResult((AuthResult) o);
			}
			
			protected void handleResult(AuthResult result) {
				if  (result == null) {
                    if (listener != null && getActivity() != null && !getActivity().isFinishing()) {
                        listener.onSearchFailed();
                    }
					
				} else if (result instanceof AuthError) {
                    // Error code 20010 is reported as no results and any other code as a failure.
                    if (((AuthError) result).getCode() == 20010) {
                        if (listener != null && getActivity() != null && !getActivity().isFinishing()) {
                            listener.onNoResults();
                        }
                    } else if (listener != null && getActivity() != null && !getActivity().isFinishing()) {
                        listener.onSearchFailed();
                    }
					
				} else if (result instanceof BusSearchResponse) {
					BusSearchResponse response = (BusSearchResponse) result;
					if (response.getSearchProviders() == null || response.getSearchProviders().size() == 0) {
                        if (listener != null && getActivity() != null && !getActivity().isFinishing()) {
                            listener.onNoResults();
                        }
						
					} else {
                        // This call checks only for a listener, not the activity state, and comes
                        // before polling starts.
                        if (listener != null) {
                            listener.onSearchResults(response.getProviders(), response.getOriginId(), response.getDestinationId(), response.getCashbackInfoList());
                        }
						onSearchResponse(response);
					}
				}
			}
		};
		
		// The reply arrives asynchronously, so a listener set any time before the task finishes
		// still receives it.
		searchTask.execute(new BusSearchRequest[]{request});
	}

    private void onSearchResponse(BusSearchResponse response) {
		providerIds = response.getSearchProviders();
		this.response = response;

        responseTime = System.currentTimeMillis();
        if (listener != null) {
            // The search token is passed through onErrorMessage.
            listener.onErrorMessage(response.getSearchToken());
        }

		poll();
	}

	private void poll() {
        // Once the activity is gone or finishing, polling stops silently, without
        // onPollingTimeout.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // For example, with providers [1,2,3] and a first poll completing 1 and 3, the next poll
        // asks only for "2".
        if (providerIds.size() > 0 && pollCount < 5) {
            pollingTask = new PollingTask(response.getSearchToken(), TextUtils.join(",", providerIds), response.getProviders(), request) {
                @Override
                protected void onPostExecute(Object o) {
                    handlePollingResponse((BusPollingResponse) o);
                }

                protected void handlePollingResponse(BusPollingResponse response) {
                    // The next poll is scheduled before the reply is checked, so a null or empty
                    // poll still leads to another until the limits end it; the Handler binds to
                    // the main thread running onPostExecute.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            poll();
                        }
                    }, 3000);

                    if (response == null || response.getCompletedProviders() == null) {
                        return;
                    }

                    // Once this empties the list, the next poll() ends polling.
                    providerIds.removeAll(response.getCompletedProviders());
                    if (response.getBusResults() == null || response.getBusResults().size() <= 0) {
                        return;
                    }

                    hasResults = true;
                    mergeResults(response.getBusResults());
                }
            };

            // Runs on the shared thread pool rather than AsyncTask's default serial executor.
            executeTask(pollingTask);
            pollCount += 1;

        } else if (listener != null) {
            // With no results, the polling seconds use integer division (14.6 s gives 14) and go
            // with the remaining providers and search details as query parameters of an image
            // loaded into a throwaway view.
            if (!hasResults) {
                pollEndTime = System.currentTimeMillis();
                long pollingTime = (pollEndTime - responseTime)/1000;

                ImageView view = new ImageView(getActivity());
                String providerIdList = TextUtils.join(",", providerIds);

                Picasso.with(getActivity())
                        .load(NetworkUtils.getBaseUrl() + "/img/no_results.jpg?type=bus&pollingTime="
                                + pollingTime + "&providers=" + providerIdList + "&url=" + BusUrls.searchUrl()
                                + "&origin=" + request.getOrigin() + "&destination=" + request.getDestination() + "&leavedate="
                                + DateUtils.formatDate(request.getLeaveDate(), "ddMMyyyy"))
                        .into(view);
            }

            // Called whenever polling ends with a listener set, whether or not results arrived.
            listener.onPollingTimeout();
        }
	}

	private void executeTask(AsyncTask task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * A new unique id is stored as is; for a known id the new fares are added unless all are
	 * already present, and the shown fare drops to the lower one, e.g. 500 becomes 450. The
	 * rebuilt list follows HashMap order, so order can change between updates.
	 */
	private void mergeResults(List<BusResult> results) {
		for (BusResult result : results) {
			if (resultsByKey.containsKey(result.getUniqueBusId())) {
				BusResult existingResult = resultsByKey.get(result.getUniqueBusId());
				if (!existingResult.getFares().containsAll(result.getFares())) {
					existingResult.getFares().addAll(result.getFares());
					if (existingResult.getFare() > result.getFare()) {
						existingResult.setFare(result.getFare());
					}
				}
			} else {
				resultsByKey.put(result.getUniqueBusId(), result);
			}
		}

		resultList.clear();
		resultList.addAll(resultsByKey.values());
		notifyResults(resultList);
	}

	private void notifyResults(List<BusResult> results) {
        if (listener != null && getActivity() != null && !getActivity().isFinishing()) {
            listener.onResultsUpdated(results);
        }
	}


    private SearchResultsListener listener;

    public void setListener(SearchResultsListener searchResultsListener) {
        listener = searchResultsListener;
    }
	
	@Override
	public void onDestroy() {
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        if (pollingTask != null) {
            pollingTask.cancel(true);
        }
		super.onDestroy();
	}

    public interface SearchResultsListener {
        void onSearchResults(Map<Integer, Provider> providers, long originCityId, long destinationCityId, List<CashBack> cashbackList);
        void onResultsUpdated(List<BusResult> busResults);
        void onErrorMessage(String errorMessage);
        void onSearchFailed();
        void onNoResults();
        void onPollingTimeout();
    }
}
