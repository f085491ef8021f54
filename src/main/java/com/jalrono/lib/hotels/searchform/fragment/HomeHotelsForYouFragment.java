/*
 * Shows a horizontal list of hotels fetched by a loader and turns a tapped hotel into a
 * single-hotel search request for the host. onViewCreated starts the load, builds the adapter over
 * hotelList and wires item clicks. onLoadFinished points hotelList and the adapter at the same
 * loaded list, so the click handler's position lookup reads the data the adapter shows. Results
 * reach the host only through Callback, which setCallback installs and onDetach clears, so events
 * are dropped while it is null.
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
import com.jalrono.lib.hotels.common.RoomListHelper;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.searchform.loader.HotelForYouLoader;
import com.jalrono.lib.hotels.searchform.ui.HomeHotelsForYouAdapter;
import com.jalrono.lib.utils.DateFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HomeHotelsForYouFragment extends Fragment {

    public static final String TAG = HomeHotelsForYouFragment.class.getSimpleName();
    public static final String TAG2 = HomeHotelsForYouFragment.class.getCanonicalName();
    public final int ID_HOTELS_FOR_YOU_LOADER = 607;

    private Callback callback;
    private List<Hotel> hotelList;
    private HomeHotelsForYouAdapter mAdapter;

    public static HomeHotelsForYouFragment newInstance() {
        HomeHotelsForYouFragment fragment = new HomeHotelsForYouFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts empty so the adapter built in onViewCreated has a non-null list until the first
        // successful load.
        hotelList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_hotels_for_you,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The load starts before mAdapter is assigned below, so onLoadFinished, which calls
        // mAdapter, relies on the result being delivered after this method returns.
        loadHotelsForYou();

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_htl_home_hotels_for_you_view);
        mAdapter = new HomeHotelsForYouAdapter(getActivity(), hotelList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.HORIZONTAL,false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setAdapter(mAdapter);

        RecyclerItemClickSupport.addTo(recyclerView).setOnItemClickListener(new RecyclerItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int i, View v) {
                if(callback != null){
                    // i is the adapter position; hotelList.get(i) matches it because both refer to
                    // the same list after each load.
                    Hotel hotel = hotelList.get(i);

                    // The two dates use the same arguments as in onCreateLoader, recomputed from
                    // the current time at the moment of the click.
                    HotelSearchRequest hotelSearchRequest = HotelSearchRequest.buildSingleHotelSearchRequest(
                            hotel.getId(),
                            hotel.getName(),
                            DateFormatter.addToDate(Calendar.getInstance().getTime(), 5, 14),
                            DateFormatter.addToDate(Calendar.getInstance().getTime(), 5, 15),
                            new RoomListHelper().getRoomList()
                    );

                    callback.onHotelsForYouClicked(hotelSearchRequest);
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    private void loadHotelsForYou(){
        LoaderManager.LoaderCallbacks<Result<List<Hotel>>> callbacks = new LoaderManager.LoaderCallbacks<Result<List<Hotel>>>() {
            @Override
            public Loader<Result<List<Hotel>>> onCreateLoader(int id, Bundle args) {
                // Only the first room of the helper's room list goes to the loader, while the
                // click handler passes the whole list to the search request.
                return new HotelForYouLoader(
                        getActivity(),
                        new RoomListHelper().getRoomList().get(0),
                        DateFormatter.addToDate(Calendar.getInstance().getTime(), 5, 14),
                        DateFormatter.addToDate(Calendar.getInstance().getTime(), 5, 15)
                );
            }

            @Override
            public void onLoadFinished(Loader<Result<List<Hotel>>> loader, Result<List<Hotel>> result) {
                // On failure the adapter keeps its previous list and only the host is told; on
                // success the parent of this fragment's view is made visible.
                if (result.isSuccess()) {

                    HomeHotelsForYouFragment.this.hotelList = result.getData();
                    mAdapter.setHotelList(hotelList);
                    mAdapter.notifyDataSetChanged();
                    ((ViewGroup) getView().getParent()).setVisibility(View.VISIBLE);
                } else {
                    if(callback != null) {
                        callback.onNoHotelsFoundForYou();
                    }
                }

            }

            @Override
            public void onLoaderReset(Loader<Result<List<Hotel>>> loader) {

            }
        };
        Bundle bundle = new Bundle();
        // restartLoader drops any existing loader under this id and builds a new one through
        // onCreateLoader; forceLoad then starts it at once, so every view creation triggers a
        // fresh fetch.
        getLoaderManager().restartLoader(ID_HOTELS_FOR_YOU_LOADER, bundle, callbacks).forceLoad();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback{
        void onHotelsForYouClicked(HotelSearchRequest hotelSearchRequest);
        void onNoHotelsFoundForYou();
    }
}
