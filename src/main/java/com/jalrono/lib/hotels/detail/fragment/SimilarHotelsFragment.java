/*
 * Shows a horizontal list of hotels similar to the current one, loaded by a SimilarHotelsLoader
 * built from the serialized arguments passed to newInstance. onViewCreated attaches an adapter
 * backed by an initially empty list and then restarts the loader. When results arrive, the list is
 * replaced, or the parent container is hidden if there are none. Tapping a hotel turns it into a
 * single-hotel search request, using the check-in date, check-out date and room list from the same
 * arguments. That request goes to the Callback set by the host, which is cleared on detach.
 */
package com.jalrono.lib.hotels.detail.fragment;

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
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.detail.SimilarHotelsAdapter;
import com.jalrono.lib.hotels.detail.framework.loaders.SimilarHotelsLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link Fragment} subclass that shows similar hotels.
 */
public class SimilarHotelsFragment extends Fragment {

    public static final String TAG = SimilarHotelsFragment.class.getSimpleName();
    public static final String TAG2 = SimilarHotelsFragment.class.getCanonicalName();

    /**
     * Identifies this loader in the fragment's LoaderManager, so restartLoader replaces any
     * earlier loader with the same ID.
     */
    private static final int ID_SIMILAR_HOTEL_LOADER = 608;

    private static final String KEY_ARGUMENTS = "KEY_ARGUMENTS";

    private List<Hotel> hotelList;
    private SimilarHotelsAdapter mAdapter;
    /**
     * Read in onCreate. The click handler takes the dates and rooms from it.
     */
    private SimilarHotelsLoader.Arguments arguments;
    /**
     * Stays null until the host calls setCallback, and onDetach sets it back to null.
     */
    private Callback callback;

    public SimilarHotelsFragment() {
    }

    public static SimilarHotelsFragment newInstance(SimilarHotelsLoader.Arguments arguments) {
        SimilarHotelsFragment frag = new SimilarHotelsFragment();

        Bundle args = new Bundle();
        args.putSerializable(KEY_ARGUMENTS, arguments);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts empty so the adapter created in onViewCreated has a list to show before the
        // loader returns.
        hotelList = new ArrayList<>();
        arguments = (SimilarHotelsLoader.Arguments) getArguments().getSerializable(KEY_ARGUMENTS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_similar_hotels, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rvSimilarHotels = (RecyclerView) view.findViewById(R.id.rv_similar_hotels_list);
        mAdapter = new SimilarHotelsAdapter(getActivity(), hotelList, new SimilarHotelsAdapter.Callback() {
            @Override
            public void onItemClick(Hotel hotel) {
                // Clicks are ignored while no callback is set.
                if (null != callback) {
                    HotelSearchRequest hotelSearchRequest = HotelSearchRequest.buildSingleHotelSearchRequest(
                            hotel.getId(), hotel.getName(), arguments.getCheckInDate(), arguments.getCheckOutDate(), arguments.getRoomList());
                    callback.onItemClick(hotelSearchRequest);
                }
            }
        });
        rvSimilarHotels.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        rvSimilarHotels.setItemAnimator(new DefaultItemAnimator());
        rvSimilarHotels.setAdapter(mAdapter);

        // Reads the arguments from the bundle again rather than using the field, though both come
        // from the same key.
        loadSimilarHotels((SimilarHotelsLoader.Arguments) getArguments().getSerializable(KEY_ARGUMENTS));
    }

    /**
     * restartLoader drops any existing loader with this ID and builds a new one through
     * onCreateLoader, and forceLoad starts it at once. As a result, every view creation triggers a
     * fresh load. The empty bundle is never read, because onCreateLoader uses the captured args
     * instead.
     */
    private void loadSimilarHotels(final SimilarHotelsLoader.Arguments args) {
        LoaderManager.LoaderCallbacks<Result<List<Hotel>>> loaderCallback =
                new LoaderManager.LoaderCallbacks<Result<List<Hotel>>>() {

                    @Override
                    public Loader<Result<List<Hotel>>> onCreateLoader(int id, Bundle loaderArgs) {
                        return new SimilarHotelsLoader(getActivity(), args);
                    }

                    @Override
                    public void onLoadFinished(Loader<Result<List<Hotel>>> loader, Result<List<Hotel>> result) {
                        // Only a result holding a non-empty list replaces the adapter's data and
                        // shows the parent container. No data or an empty list hides the parent
                        // view group, so the whole section disappears rather than showing an empty
                        // strip. This step requires the fragment's view to still exist and to sit
                        // inside a ViewGroup.
                        if (result.hasData() && !result.getData().isEmpty()) {
                            hotelList = result.getData();
                            mAdapter.setHotelList(hotelList);
                            mAdapter.notifyDataSetChanged();
                            ((ViewGroup) getView().getParent()).setVisibility(View.VISIBLE);
                        }
                        else {
                            ((ViewGroup) getView().getParent()).setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onLoaderReset(Loader<Result<List<Hotel>>> loader) {
                    }
                };

        Bundle bundle = new Bundle();
        getLoaderManager().restartLoader(ID_SIMILAR_HOTEL_LOADER, bundle, loaderCallback).forceLoad();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once detached, the fragment holds no reference to the host's callback. The host has to
        // call setCallback again after a new attach.
        callback = null;
    }

    public void setCallback(SimilarHotelsFragment.Callback callback) {
        this.callback = callback;
    }

    /**
     * Implemented by the host to receive the search request built for a tapped hotel.
     */
    public interface Callback {

        void onItemClick(HotelSearchRequest hotelSearchRequest);
    }
}
