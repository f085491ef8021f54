/*
 * Shows recent hotel search requests in a horizontal list and hands a tapped one back to the host
 * as stored. The list is reloaded on every onResume. onLoadFinished compares the result with what
 * is shown and calls refresh only on a change or an empty result. refresh copies the data into
 * hotelSearchRequests, the same list instance the adapter holds, so clear and addAll followed by
 * notifyDataSetChanged update the view without a setter. An empty list goes to the host as
 * onNoRecentSearchItemsFound, and a non-empty one reveals the parent of this fragment's view.
 */
package com.jalrono.lib.hotels.searchform.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrono.lib.components.helper.RecyclerItemClickSupport;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.searchform.HomeRecentSearchesAdapter;
import com.jalrono.lib.hotels.searchform.loader.HotelRecentSearchesLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeRecentSearchesFragment extends Fragment {

    public static final String TAG2 = HotelRecentSearchesFragment.class.getCanonicalName();
    public static final String TAG = HotelRecentSearchesFragment.class.getSimpleName();

    /**
     * Loader id within this fragment's LoaderManager; each restartLoader under it replaces the
     * previous recent-search load.
     */
    public static final int ID_RECENT_SEARCHES_LOADER = 645;
    private HomeRecentSearchesAdapter adapter;
    private List<HotelSearchRequest>  hotelSearchRequests;
    private Callback callback;

    public static HomeRecentSearchesFragment newInstance() {
        HomeRecentSearchesFragment fragment = new HomeRecentSearchesFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hotel_home_recent_searches, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_htl_home_recent_search_view);
        // Created here and never reassigned, because refresh mutates this instance in place and
        // the adapter reads from it directly.
        hotelSearchRequests = new ArrayList<>();
        adapter = new HomeRecentSearchesAdapter(getActivity(),hotelSearchRequests);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setAdapter(adapter);

        RecyclerItemClickSupport.addTo(recyclerView).setOnItemClickListener(new RecyclerItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int i, View v) {
                if(callback!=null){
                    callback.onRecentSearchItemClicked(hotelSearchRequests.get(i));
                }
            }
        });
    }

    /**
     * Only reached from onLoadFinished for a load started in onResume, which comes after
     * onViewCreated, so adapter and hotelSearchRequests are already set.
     */
    private void refresh(List<HotelSearchRequest> list){
        hotelSearchRequests.clear();
        hotelSearchRequests.addAll(list);
        adapter.notifyDataSetChanged();

        // Checked after copying, so an empty load still clears any previously shown items before
        // telling the host; the parent's visibility is not changed on this path.
        if(hotelSearchRequests.isEmpty()){
            if(callback != null) {
                callback.onNoRecentSearchItemsFound();
            }
        } else {
            ((ViewGroup) getView().getParent()).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only after view creation, so the shown searches are re-read
        // each time the fragment returns to the foreground.
        loadAndSetRecentSearchView();
    }

    private void loadAndSetRecentSearchView() {
        LoaderManager.LoaderCallbacks<List<HotelSearchRequest>> hotelSearchRequestCallbacks = new LoaderManager.LoaderCallbacks<List<HotelSearchRequest>>() {
            @Override
            public Loader<List<HotelSearchRequest>> onCreateLoader(int id, Bundle args) {
                return new HotelRecentSearchesLoader(getContext(), 5L);
            }

            @Override
            public void onLoadFinished(Loader<List<HotelSearchRequest>> loader, List<HotelSearchRequest> data) {
                // An empty result clears what is shown and notifies the host, then returns here.
                if (data.isEmpty()) {
                    // This also runs when nothing was shown before, so the host hears
                    // onNoRecentSearchItemsFound on every resume that loads an empty list.
                    refresh(data);
                    return;
                }

                // Refresh only when the loaded searches differ from the ones shown
                if(data.size() != hotelSearchRequests.size()) {
                    // After this refresh, hotelSearchRequests equals data, so the loop below finds
                    // no difference. For example, shown [A, B] and loaded [A, B, C] refreshes
                    // here, and then the loop does nothing.
                    refresh(data);
                }

                // For lists of the same size, items are compared one by one with equals, and the
                // view refreshes on the first mismatch. For example, shown [A, B] and loaded [A,
                // C] refreshes at i = 1, while loaded [A, B] leaves the view untouched.
                for(int i = 0; i < data.size(); i++) {
                    if(!data.get(i).equals(hotelSearchRequests.get(i))) {
                        refresh(data);
                        return;
                    }
                }
            }

            @Override
            public void onLoaderReset(Loader<List<HotelSearchRequest>> loader) {

            }
        };

        Bundle args = new Bundle();

        // restartLoader discards the loader from the last resume and builds a new one; forceLoad
        // starts it at once.
        getLoaderManager().restartLoader(ID_RECENT_SEARCHES_LOADER, args, hotelSearchRequestCallbacks).forceLoad();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback{

        void onRecentSearchItemClicked(HotelSearchRequest recentSearchItem);
        void onNoRecentSearchItemsFound();
    }
}
