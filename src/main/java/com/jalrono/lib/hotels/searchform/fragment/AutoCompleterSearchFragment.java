/*
 * Fragment showing hotel autocomplete suggestions in a list and reporting results and taps to a
 * host through its Callback. initiateNewSearch debounces typing by posting a delayed message to a
 * Handler; when it fires, the handler checks the fragment is still attached and the network
 * connected, then restarts a loader running HotelSearchQueryLoader with the normalized query.
 * onLoadFinished replaces the list shared by the adapter and the click listener, while reset and
 * onDestroyView cancel pending searches. onCreateView must run before results or reset arrive,
 * since it creates that list and the adapter.
 */
package com.jalrono.lib.hotels.searchform.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrono.lib.components.helper.RecyclerItemClickSupport;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.searchform.entity.BaseAutoCompleterSearchEntity;
import com.jalrono.lib.hotels.searchform.loader.HotelSearchQueryLoader;
import com.jalrono.lib.hotels.searchform.ui.AutoCompleterSearchAdapter;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleterSearchFragment extends com.jalrono.lib.components.fragment.BaseFragment {

    /**
     * Argument key read in onCreate; its boolean decides whether the list's layout manager allows
     * vertical scrolling.
     */
    public static final String KEY_VERTICAL_SCROLL_ENABLED_STATE = "KEY_VERTICAL_SCROLL_ENABLED_STATE";

    private static final int ID_MSG_SEARCH = 1;
    /**
     * Milliseconds a query must stay unchanged before the search is sent.
     */
    private static final long DELAY_SEARCH = 600L;
    private static final String KEY_SEARCH_QUERY = "KEY_SEARCH_QUERY";
    /**
     * One loader id for every search, so restartLoader replaces the previous query's loader
     * instead of running several side by side.
     */
    private static final int ID_LOADER_SEARCH = 1;

    public static final String TAG = AutoCompleterSearchFragment.class.getSimpleName();
    public static final String TAG2 = AutoCompleterSearchFragment.class.getCanonicalName();

    private RecyclerView recyclerView;

    private AutoCompleterSearchAdapter autoCompleterSearchAdapter;

    private List<BaseAutoCompleterSearchEntity> baseAutoCompleterSearchEntityList;

    private Callback callback;

    /**
     * Bound to the looper of the thread that constructs the fragment; messages carry the raw query
     * string in obj.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // A delayed message can arrive after the fragment has left its activity; returning
            // false here drops the search without touching the loader manager.
            if (getActivity() == null
                    || !isAdded()
                    || isRemoving()
                    || isDetached()) {
                return false;
            }

            if (message.what == ID_MSG_SEARCH) {
                // When offline the query is dropped, not retried; only a later call to
                // initiateNewSearch schedules another.
                if (!NetworkUtils.isConnected(getActivity())) {
                    FeedbackUtils.showNoNetworkError(getActivity());
                    return true;
                }

                Bundle bundle = new Bundle();
                bundle.putString(KEY_SEARCH_QUERY, StringUtils.normalize((String) message.obj));
                // restartLoader discards any loader with this id and builds a new one through
                // onCreateLoader with this bundle; forceLoad starts the load at once.
                getLoaderManager().restartLoader(ID_LOADER_SEARCH, bundle, loaderCallbacks).forceLoad();
            }
            return true;
        }
    });

    private boolean verticalScrollEnabledState;

    private LoaderManager.LoaderCallbacks<List<BaseAutoCompleterSearchEntity>> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<BaseAutoCompleterSearchEntity>>() {
                @Override
                public androidx.loader.content.Loader<List<BaseAutoCompleterSearchEntity>> onCreateLoader(int id, Bundle args) {
                    // args is non-null here because the only restartLoader call in this class
                    // passes a bundle.
                    return new HotelSearchQueryLoader(getActivity(), args.getString(KEY_SEARCH_QUERY));
                }

                @Override
                public void onLoadFinished(androidx.loader.content.Loader<List<BaseAutoCompleterSearchEntity>> loader, List<BaseAutoCompleterSearchEntity> data) {
                    // For a null or empty result the old list is cleared only when it has items,
                    // avoiding a needless adapter update, and the host is told nothing matched.
                    if (data == null || data.size() == 0) {
                        if (baseAutoCompleterSearchEntityList.size() > 0) {
                            baseAutoCompleterSearchEntityList.clear();
                            autoCompleterSearchAdapter.setBaseAutoCompleterSearchEntityList(baseAutoCompleterSearchEntityList);
                        }

                        if (callback != null) {
                            callback.onNoSearchResult();
                        }
                    } else {
                        // The loader's list replaces the field, so the adapter and the click
                        // listener index the same object; a tap at position 2 reports data.get(2).
                        baseAutoCompleterSearchEntityList = data;
                        autoCompleterSearchAdapter.setBaseAutoCompleterSearchEntityList(baseAutoCompleterSearchEntityList);

                        if (callback != null) {
                            callback.onSearchResult(data);
                        }
                    }


                }

                @Override
                public void onLoaderReset(androidx.loader.content.Loader<List<BaseAutoCompleterSearchEntity>> loader) {

                }
            };

    /**
     * The scroll flag goes into the arguments bundle, which the framework keeps when it recreates
     * the fragment.
     */
    public static AutoCompleterSearchFragment newInstance(boolean isVerticalScrollEnabled) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_VERTICAL_SCROLL_ENABLED_STATE, isVerticalScrollEnabled);

        AutoCompleterSearchFragment fragment = new AutoCompleterSearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments the flag stays false, so the list cannot scroll vertically.
        if (bundle != null) {
            verticalScrollEnabledState = bundle.getBoolean(KEY_VERTICAL_SCROLL_ENABLED_STATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hot_fragment_hotel_autocompleter_section, container, false);
        // Created fresh on each view creation, before initViews hands it to the adapter; reset and
        // onLoadFinished rely on it being non-null.
        baseAutoCompleterSearchEntityList = new ArrayList<>();
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        this.recyclerView = (RecyclerView) view.findViewById(R.id.hot_rv_list);

        TextView headerTextView = (TextView) view.findViewById(R.id.hot_tv_section_heading);
        headerTextView.setText(R.string.hot_autocompleter_search_header);

        autoCompleterSearchAdapter = new AutoCompleterSearchAdapter();
        // The anonymous layout manager reads the flag each time the list asks whether it can
        // scroll, and only onCreate sets that flag.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return verticalScrollEnabledState;
            }
        });
        recyclerView.setAdapter(autoCompleterSearchAdapter);
        autoCompleterSearchAdapter.setBaseAutoCompleterSearchEntityList(baseAutoCompleterSearchEntityList);

        RecyclerItemClickSupport.addTo(recyclerView).setOnItemClickListener(new RecyclerItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                if (callback != null) {
                    // position indexes the fragment's list, the same list the adapter was last
                    // given.
                    callback.onItemSelected(baseAutoCompleterSearchEntityList.get(position));
                }
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * A null or empty query only cancels the pending search and leaves earlier results shown;
     * typing "par" then "pari" within 600 ms sends only "pari".
     */
    public void initiateNewSearch(String query) {
        // Debounce: a pending search is dropped and rescheduled on every new query
        handler.removeMessages(ID_MSG_SEARCH);

        if (query != null && query.length() > 0) {
            Message message = Message.obtain();
            message.what = ID_MSG_SEARCH;
            message.obj = query;
            handler.sendMessageDelayed(message, DELAY_SEARCH);
        }
    }

    /**
     * Cancels both the pending message and any loader, so no late result refills the list, then
     * empties it; needs the view created, since the list and adapter come from onCreateView.
     */
    public void reset() {
        handler.removeMessages(ID_MSG_SEARCH);
        getLoaderManager().destroyLoader(ID_LOADER_SEARCH);

        baseAutoCompleterSearchEntityList.clear();
        autoCompleterSearchAdapter.setBaseAutoCompleterSearchEntityList(baseAutoCompleterSearchEntityList);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops a pending search so it cannot fire after the view is gone; a loader already
        // started is not destroyed here.
        handler.removeMessages(ID_MSG_SEARCH);
    }

    /**
     * onSearchResult receives the non-empty list now shown, onNoSearchResult fires for a null or
     * empty result, and onItemSelected receives the tapped entity.
     */
    public interface Callback {
        void onSearchResult(List<BaseAutoCompleterSearchEntity> baseAutoCompleterSearchEntityList);

        void onNoSearchResult();

        void onItemSelected(BaseAutoCompleterSearchEntity baseAutoCompleterSearchEntity);
    }
}
