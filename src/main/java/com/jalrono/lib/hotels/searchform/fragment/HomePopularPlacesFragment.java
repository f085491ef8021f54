/*
 * Shows a horizontal list of cities from a loader and converts a tapped city into a city search
 * request for the host. onViewCreated builds the adapter over cityDetailList and wires clicks, and
 * only then starts the load, so the adapter exists before onLoadFinished can use it. A successful
 * load points cityDetailList and the adapter at the same list and reveals the parent of this
 * fragment's view. A failure leaves the list as is and tells the host. The Callback set by
 * setCallback is cleared in onDetach, and every host call is skipped while it is null.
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

import com.jalrono.lib.components.framework.Result;
import com.jalrono.lib.components.helper.RecyclerItemClickSupport;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.entity.CityDetail;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.searchform.HomePopularPlacesAdapter;
import com.jalrono.lib.hotels.searchform.loader.PopularPlacesLoader;

import java.util.ArrayList;
import java.util.List;

public class HomePopularPlacesFragment extends Fragment {
    public static final String TAG2 = HomePopularPlacesFragment.class.getCanonicalName();
    public static final String TAG = HomePopularPlacesFragment.class.getSimpleName();

    public final int ID_POPULAR_PLACES_LOADER = 606;

    private Callback callback;
    private List<CityDetail> cityDetailList;
    private HomePopularPlacesAdapter homePopularPlacesAdapter;

    public static HomePopularPlacesFragment newInstance() {
        HomePopularPlacesFragment popularPlacesFragment = new HomePopularPlacesFragment();
        Bundle bundle = new Bundle();
        popularPlacesFragment.setArguments(bundle);
        return popularPlacesFragment;
    }

    @Override public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Empty list so the adapter created in onViewCreated starts with nothing to show.
        cityDetailList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_places_to_visit,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_htl_home_popular_place_view);
        homePopularPlacesAdapter = new HomePopularPlacesAdapter(getActivity(),cityDetailList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(homePopularPlacesAdapter);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusableInTouchMode(false);
        RecyclerItemClickSupport.addTo(recyclerView).setOnItemClickListener(new RecyclerItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int i, View v) {
                if(callback!=null){
                    // Position i indexes cityDetailList, which refers to the same list the adapter
                    // was last given.
                    CityDetail cityDetail = cityDetailList.get(i);

                    // Only the city id and name from the tapped entry are passed to the builder.
                    HotelSearchRequest request = HotelSearchRequest.buildCitySearchRequest(
                            cityDetail.getCityId(), cityDetail.getName());

                    callback.onPopularPlaceItemClicked(request);
                }
            }
        });

        // Called last so homePopularPlacesAdapter and the click listener are in place before any
        // result arrives.
        loadPopularPlaces();
    }
    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void loadPopularPlaces(){
        LoaderManager.LoaderCallbacks<Result<List<CityDetail>>> callbacks = new LoaderManager.LoaderCallbacks<Result<List<CityDetail>>>() {
            @Override
            public Loader<Result<List<CityDetail>>> onCreateLoader(int id, Bundle args) {
                // The loader takes only the activity; nothing is read from the Bundle passed in.
                return new PopularPlacesLoader(getActivity());
            }

            @Override
            public void onLoadFinished(Loader<Result<List<CityDetail>>> loader, Result<List<CityDetail>> result) {
                // The failure path only notifies the host through onNoPopularPlacesFound; the
                // parent view keeps whatever visibility it had.
                if (result.isSuccess()) {

                    HomePopularPlacesFragment.this.cityDetailList = result.getData();
                    homePopularPlacesAdapter.setCityDetailList(cityDetailList);
                    homePopularPlacesAdapter.notifyDataSetChanged();
                    ((ViewGroup) getView().getParent()).setVisibility(View.VISIBLE);
                } else {
                    if(callback != null) {
                        callback.onNoPopularPlacesFound();
                    }
                }
            }

            @Override
            public void onLoaderReset(Loader<Result<List<CityDetail>>> loader) {

            }
        };
        Bundle bundle = new Bundle();
        // restartLoader replaces any earlier loader with this id, and forceLoad starts it
        // immediately, so each new view fetches the places again.
        getLoaderManager().restartLoader(ID_POPULAR_PLACES_LOADER, bundle, callbacks).forceLoad();
    }

    public interface Callback{
        void onPopularPlaceItemClicked(HotelSearchRequest hotelSearchRequest);
        void onNoPopularPlacesFound();
    }

}
