/*
 * Shows a fixed list of popular hotel cities and reports the one the user taps. Every
 * `HotelPopularCity` constant becomes one row, in declaration order. The adapter and the click
 * listener read the same list, so a clicked position maps straight to its city. Whether the list
 * scrolls vertically comes from the fragment arguments set in `newInstance`. Taps reach the
 * `Callback` set through `setCallback`.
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
import com.jalrono.lib.hotels.core.search.entity.HotelPopularCity;
import com.jalrono.lib.hotels.searchform.ui.HotelPopularCitiesAdapter;

import java.util.Arrays;
import java.util.List;

public class HotelPopularCitiesFragment extends com.jalrono.lib.components.fragment.BaseFragment {

    public static final String TAG = HotelPopularCitiesFragment.class.getSimpleName();

    public static final String TAG2 = HotelPopularCitiesFragment.class.getCanonicalName();

    /**
     * Argument key for the vertical-scroll flag; if it is missing, `getBoolean` yields false and
     * the list does not scroll vertically.
     */
    public static final String KEY_VERTICAL_SCROLL_ENABLED_STATE = "KEY_VERTICAL_SCROLL_ENABLED_STATE";

    private RecyclerView recyclerView;

    private boolean verticalScrollEnabledState;

    private Callback callback;

    private HotelPopularCitiesAdapter hotelPopularCitiesAdapter;

    private List<HotelPopularCity> hotelPopularCityList;

    public HotelPopularCitiesFragment() {
        // Required empty public constructor
    }

    /**
     * The flag goes into the arguments bundle rather than a field, so `onCreate` can read it again
     * when the framework recreates the fragment.
     */
    public static HotelPopularCitiesFragment newInstance(boolean verticalScrollEnabled) {
        Bundle bundle = new Bundle();

        bundle.putBoolean(KEY_VERTICAL_SCROLL_ENABLED_STATE, verticalScrollEnabled);

        HotelPopularCitiesFragment fragment = new HotelPopularCitiesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            verticalScrollEnabledState = bundle.getBoolean(KEY_VERTICAL_SCROLL_ENABLED_STATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hot_fragment_hotel_autocompleter_section, container, false);

        // `Arrays.asList` gives a fixed-size list backed by the enum's `values()` array, so row
        // positions stay aligned with the click lookup below.
        hotelPopularCityList = Arrays.asList(HotelPopularCity.values());

        initViews(view);
        return view;
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.hot_rv_list);

        TextView tvSectionHeading = view.findViewById(R.id.hot_tv_section_heading);
        tvSectionHeading.setText(R.string.hot_autocompleter_popular_places_header);

        hotelPopularCitiesAdapter = new HotelPopularCitiesAdapter(hotelPopularCityList);

        recyclerView.setFocusableInTouchMode(false);

        // Overriding `canScrollVertically` lets the argument switch off this list's own vertical
        // scrolling while still laying rows out vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return verticalScrollEnabledState;
            }
        });

        recyclerView.setAdapter(hotelPopularCitiesAdapter);

        RecyclerItemClickSupport itemClickSupport = RecyclerItemClickSupport.addTo(recyclerView);
        itemClickSupport.setOnItemClickListener(new RecyclerItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView parent, int position, View view) {
                // Taps that arrive before `setCallback` has been called are dropped.
                if (callback != null) {
                    callback.onItemSelected(hotelPopularCityList.get(position));
                }
            }
        });
    }

    /**
     * The callback lives only in a field and is not saved, so a recreated fragment has no callback
     * until this is called again.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onItemSelected(HotelPopularCity hotelPopularCity);
    }
}
