/*
 * Lists the user's recent hotel searches and hands back the full `HotelSearchRequest` that was
 * tapped. The requests arrive as a serialized argument. In `onCreate` they are read,
 * `onCreateView` turns them into display entities, and `onViewCreated` binds those entities to the
 * adapter. Requests with no rooms are left out of the display. Because of that, a click position
 * is mapped back to its request by repeating the same filter.
 */
package com.jalrono.lib.hotels.searchform.fragment;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrono.lib.components.helper.RecyclerItemClickSupport;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.Room;
import com.jalrono.lib.hotels.common.util.RoomListUtils;
import com.jalrono.lib.hotels.searchform.entity.HotelRecentSearchEntity;
import com.jalrono.lib.hotels.searchform.ui.HotelRecentSearchesAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HotelRecentSearchesFragment extends com.jalrono.lib.components.fragment.BaseFragment {

    public static final String TAG = HotelRecentSearchesFragment.class.getSimpleName();

    public static final String TAG2 = HotelRecentSearchesFragment.class.getCanonicalName();

    /**
     * `newInstance` casts the list to `Serializable`, so a list implementation that is not
     * serializable fails there with `ClassCastException`.
     */
    public static final String KEY_HOTEL_SEARCH_REQUEST_LIST = "KEY_HOTEL_SEARCH_REQUEST_LIST";

    public static final String KEY_VERTICAL_SCROLL_ENABLED_STATE = "KEY_VERTICAL_SCROLL_ENABLED_STATE";

    private RecyclerView recyclerView;

    private HotelRecentSearchesAdapter hotelRecentSearchAdapter;

    private List<HotelRecentSearchEntity> hotelRecentSearchEntityList;

    private List<HotelSearchRequest> recentHotelSearchRequestList;

    private boolean verticalScrollEnabledState;

    private Callback callback;

    public HotelRecentSearchesFragment() {
    }

    public static HotelRecentSearchesFragment newInstance(List<HotelSearchRequest> recentSearches, boolean verticalScrollEnabled) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_HOTEL_SEARCH_REQUEST_LIST, (Serializable) recentSearches);
        bundle.putBoolean(KEY_VERTICAL_SCROLL_ENABLED_STATE, verticalScrollEnabled);

        HotelRecentSearchesFragment fragment = new HotelRecentSearchesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // This reads the arguments without a null check, so the fragment expects to be created
        // through `newInstance`.
        verticalScrollEnabledState = bundle.getBoolean(KEY_VERTICAL_SCROLL_ENABLED_STATE);
        recentHotelSearchRequestList = (List<HotelSearchRequest>)bundle.getSerializable(KEY_HOTEL_SEARCH_REQUEST_LIST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hot_fragment_hotel_autocompleter_section, container, false);

        // Entities are built here, but they reach the adapter only in `initViews`, which runs from
        // `onViewCreated`.
        hotelRecentSearchEntityList = getHotelRecentSearchEntityList();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }

    /**
     * Builds one entity per request that has at least one room. Persona comes from the first room,
     * the guest total from `RoomListUtils`, and the room count from the list size. For example,
     * requests A (2 rooms), B (empty) and C (1 room) give entities for A and C only. A null
     * request list gives an empty result.
     */
    private List<HotelRecentSearchEntity> getHotelRecentSearchEntityList() {
        List<HotelRecentSearchEntity> hotelRecentSearchEntityList = new ArrayList<>();
        if (recentHotelSearchRequestList != null) {
            for (HotelSearchRequest hotelSearchRequest : recentHotelSearchRequestList) {
                List<Room> roomList = hotelSearchRequest.getRoomList();
                if (roomList == null || roomList.size() <= 0) { continue; }

                hotelRecentSearchEntityList.add(new HotelRecentSearchEntity.Builder()
                        .setSearchMode(hotelSearchRequest.getSearchMode())
                        .setFromDate(hotelSearchRequest.getCheckInDate())
                        .setToDate(hotelSearchRequest.getCheckOutDate())
                        .setPersona(roomList.get(0).getPersona())
                        .setGuestCount(RoomListUtils.getTotalGuestCount(roomList))
                        .setRoomCount(roomList.size())
                        .setCity(hotelSearchRequest.getCityName())
                        .setState(hotelSearchRequest.getStateName())
                        .setCountry(hotelSearchRequest.getCountryName())
                        .setHotelName(hotelSearchRequest.getHotelName())
                        .build()
                );
            }
        }

        return hotelRecentSearchEntityList;
    }

    /**
     * Converts an adapter position back to its source request by counting only requests that pass
     * the same room filter used when building entities; the two filters must stay identical.
     * Returns null when the position is past the last displayed request.
     */
    private HotelSearchRequest getDisplayedRequest(int position) {
        for (HotelSearchRequest hotelSearchRequest : recentHotelSearchRequestList) {
            List<Room> roomList = hotelSearchRequest.getRoomList();
            // Short-circuiting means `position` is decremented only for displayed requests.
            // Tracing position 1 over [A, B (empty), C]: at A, 1 is not 0 and it becomes 0; B is
            // skipped without a decrement; at C, 0 matches and C is returned.
            if (roomList != null && roomList.size() > 0 && position-- == 0) { return hotelSearchRequest; }
        }
        return null;
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.hot_rv_list);

        TextView tvSectionHeading = view.findViewById(R.id.hot_tv_section_heading);
        tvSectionHeading.setText(R.string.hot_autocompleter_recent_places_header);

        hotelRecentSearchAdapter = new HotelRecentSearchesAdapter(getContext());

        recyclerView.setFocusableInTouchMode(false);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return verticalScrollEnabledState;
            }
        });

        recyclerView.setAdapter(hotelRecentSearchAdapter);

        // The list is passed after the adapter is attached to the RecyclerView, so the adapter
        // holds the entities built in `onCreateView`.
        hotelRecentSearchAdapter.setHotelRecentSearchEntityList(hotelRecentSearchEntityList);

        RecyclerItemClickSupport itemClickSupport = RecyclerItemClickSupport.addTo(recyclerView);
        itemClickSupport.setOnItemClickListener(new RecyclerItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView parent, int position, View view) {
                if (callback != null) {
                    // The callback can receive null if the position does not match a displayed
                    // request.
                    callback.onItemSelected(getDisplayedRequest(position));
                }
            }
        });
    }

    /**
     * The callback is not kept in the arguments, so a recreated fragment needs it set again.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onItemSelected(HotelSearchRequest recentHotelSearchRequest);
    }
}
