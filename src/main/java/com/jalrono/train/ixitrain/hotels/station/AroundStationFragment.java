/*
 * Shows a horizontal strip of hotels near a station, loads them with HotelStaticDataTask when the
 * view is created, and reports taps to an AroundStationListener. newInstance packs the station,
 * price and stay values into arguments. onCreateView reads them to build one search request,
 * starts the task with it and, when results arrive, fills the strip and shows its container. A
 * hotel tap passes the hotel along with that same request, while the more link builds a fresh
 * request from only the station code and price.
 */
package com.jalrono.train.ixitrain.hotels.station;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.HotelStaticResponse;
import com.jalrono.lib.hotels.common.entity.Landmark;
import com.jalrono.lib.hotels.searchresults.framework.loader.HotelStaticDataTask;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.hotels.adapter.HotelListAdapter;

public class AroundStationFragment extends Fragment {

    public static final String SIMPLE_NAME = AroundStationFragment.class.getSimpleName();
    public static final String CANONICAL_NAME = AroundStationFragment.class.getCanonicalName();

    private TextView titleView;
    private TextView moreCtaView;
    private RecyclerView hotelsRecyclerView;
    private LinearLayout containerLayout;
    private HotelListAdapter adapter;
    private HotelStaticDataTask loadTask;
    private AroundStationListener listener;
    private RecyclerView.LayoutManager layoutManager;

    public static AroundStationFragment newInstance(String stationName,
                                                    String stationCode,
                                                    int lowestPrice,
                                                    long checkInTimeStamp,
                                                    long checkOutTimeStamp,
                                                    String roomConfig) {
        AroundStationFragment aroundStationFragment = new AroundStationFragment();
        Bundle bundle = new Bundle();
        // Check-in goes under KEY_SKIP, check-out under KEY_LIMIT and the room configuration under
        // KEY_SORT, so readers must use these keys rather than the parameter names.
        bundle.putInt("KEY_PRICE_RANGE", lowestPrice);
        bundle.putString("KEY_STATION_CODE", stationCode);
        bundle.putString("KEY_STATION_NAME", stationName);
        bundle.putLong("KEY_SKIP", checkInTimeStamp);
        bundle.putLong("KEY_LIMIT", checkOutTimeStamp);
        bundle.putString("KEY_SORT", roomConfig);
        aroundStationFragment.setArguments(bundle);
        return aroundStationFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating without a parent drops the root's XML layout parameters, so the hosting
        // container's defaults apply.
        View view = inflater.inflate(R.layout.fragment_hotel_around_station, null);

        containerLayout = (LinearLayout) view.findViewById(R.id.ll_hotel_around_station);
        titleView = (TextView) view.findViewById(R.id.tv_category_title);
        // The title starts with the station code and is replaced by the first landmark's name once
        // hotels load.
        titleView.setText(String.format(getResources().getString(R.string.hotels_around), getArguments().getString("KEY_STATION_CODE")));
        moreCtaView = (TextView) view.findViewById(R.id.tv_category_more_cta);
        moreCtaView.setVisibility(View.VISIBLE);
        moreCtaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lowest price becomes null when the argument is absent, so the request is
                // built without a price; arguments made by newInstance always contain it.
                Integer lowestPrice = getArguments().containsKey("KEY_PRICE_RANGE") ? Integer.valueOf(getArguments().getInt("KEY_PRICE_RANGE")) : null;
                HotelSearchRequest searchRequest = HotelSearchRequest.buildAroundStationSearchRequest(
                        getArguments().getString("KEY_STATION_CODE"), lowestPrice);
                // A tap made before a listener is set is ignored.
                if (listener != null) {
                    listener.onStationSearch(searchRequest, getArguments().getString("KEY_STATION_NAME"));
                }
            }
        });

        // This request is reused for every hotel click, so the listener receives the same request
        // the strip was loaded with. Its limit is the one the host passed (KEY_LIMIT).
        final HotelSearchRequest searchRequest = HotelSearchRequest.buildAroundStationSearchRequest(
                getArguments().getString("KEY_STATION_CODE"),
                getArguments().containsKey("KEY_PRICE_RANGE") ? Integer.valueOf(getArguments().getInt("KEY_PRICE_RANGE")) : null,
                (int) getArguments().getLong("KEY_LIMIT"));

        hotelsRecyclerView = (RecyclerView) view.findViewById(R.id.rv_home_page_ad_units);
        hotelsRecyclerView.setHasFixedSize(true);

        // A horizontal LinearLayoutManager lays the hotels out as one sideways-scrolling row.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        hotelsRecyclerView.setLayoutManager(layoutManager);

        loadTask = new HotelStaticDataTask(getActivity(), searchRequest) {
            @Override
            protected void onPostExecute(HotelStaticResponse hotelStaticResponse) {
                onHotelsLoaded(hotelStaticResponse);
            }

            protected void onHotelsLoaded(final HotelStaticResponse hotelStaticResponse) {
                // The fragment may have been detached or removed while the task ran, and touching
                // its views or resources then would fail. A null or empty hotel list also returns
                // here, leaving the container as it was inflated.
                if (AroundStationFragment.this.getActivity() == null || !AroundStationFragment.this.isAdded()
                        || AroundStationFragment.this.isRemoving() || AroundStationFragment.this.isDetached() ||
                        hotelStaticResponse == null ||
                        hotelStaticResponse.getHotels() == null ||
                        hotelStaticResponse.getHotels().isEmpty()) {
                    return;
                }

                // Only the first landmark is used for the title; for example, a response with
                // landmarks [A, B] titles the strip with A's name.
                if (hotelStaticResponse.getLandmarks() != null && !hotelStaticResponse.getLandmarks().isEmpty()) {
                    Landmark landmark = hotelStaticResponse.getLandmarks().get(0);
                    AroundStationFragment.this.titleView.setText(String.format(AroundStationFragment.this.getResources().getString(R.string.hotels_around), landmark.getName()));
                }

                // A new adapter is made for each load and wraps the response's hotel list
                // directly.
                AroundStationFragment.this.adapter = new HotelListAdapter(AroundStationFragment.this.getActivity(), hotelStaticResponse.getHotels());
                AroundStationFragment.this.adapter.setListener(new HotelListAdapter.HotelClickListener() {
                    @Override
                    public void onHotelClick(Hotel hotel) {
                        // The listener is read at tap time, so one set after the load still
                        // receives clicks.
                        if (AroundStationFragment.this.listener != null) {
                            AroundStationFragment.this.listener.onHotelSelected(hotel, searchRequest);
                        }
                    }
                });
                AroundStationFragment.this.hotelsRecyclerView.setAdapter(AroundStationFragment.this.adapter);
                // The container is made visible only here, after the adapter is attached.
                AroundStationFragment.this.containerLayout.setVisibility(View.VISIBLE);
            }
        };
        // The task starts on each onCreateView, so a recreated view triggers a new load.
        loadTask.execute();
        return view;
    }

    /**
     * Can be called before or after the view is created, because both the more link and hotel taps
     * read this field only when tapped.
     */
    public void setListener(AroundStationListener listener) {
        this.listener = listener;
    }

    public interface AroundStationListener {
        void onHotelSelected(Hotel hotel, HotelSearchRequest hotelSearchRequest);

        void onStationSearch(HotelSearchRequest hotelSearchRequest, String stationName);
    }

}
