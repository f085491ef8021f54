/*
 * Shows review highlights for one hotel as tabs: a toolbar titled with the hotel name, whose
 * navigation button runs the activity's back handling, and a ViewPager with one
 * HotelTrustYouFragment page per FilteredTopsFlopsList entry. The list and name travel through the
 * arguments Bundle set in newInstance and are read back when the view is built. Each tab title and
 * page comes from its entry's filter trip type.
 */
package com.jalrono.lib.hotels.detail.fragment;

import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.entity.FilteredTopsFlopsList;

import java.io.Serializable;
import java.util.List;

public class HotelTrustYouContainerFragment extends Fragment {

    private static final String KEY_FILTERED_LIST = "KEY_FILTERED_LIST";
    private static final String KEY_HOTEL_NAME = "KEY_HOTEL_NAME";
    public static final String TAG = HotelTrustYouContainerFragment.class.getSimpleName();
    public static final String TAG2 = HotelTrustYouContainerFragment.class.getCanonicalName();

    private List<FilteredTopsFlopsList> topFlopsList;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    public HotelTrustYouContainerFragment() {

    }

    public static HotelTrustYouContainerFragment newInstance(List<FilteredTopsFlopsList> filterList, String hotelName) {

        HotelTrustYouContainerFragment hotelTrustYouFragment = new HotelTrustYouContainerFragment();
        Bundle extras = new Bundle();
        // The cast means callers must pass a List implementation that is itself Serializable, such
        // as ArrayList, or this throws ClassCastException.
        extras.putSerializable(KEY_FILTERED_LIST, (Serializable) filterList);
        extras.putString(KEY_HOTEL_NAME, hotelName);
        hotelTrustYouFragment.setArguments(extras);
        return hotelTrustYouFragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_hotel_trust_you_container, null);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        // get returns Object, so the name is cast back to the String that newInstance stored.
        toolbar.setTitle((String) getArguments().get(KEY_HOTEL_NAME));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topFlopsList = (List<FilteredTopsFlopsList>) getArguments().getSerializable(KEY_FILTERED_LIST);
        viewPager = (ViewPager) view.findViewById(R.id.vp_trustyou);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);

        viewPager.setAdapter(new TrustyouAdapter(getChildFragmentManager(), topFlopsList));

        // Tabs are bound at once if already laid out; otherwise a one-shot listener binds them on
        // the first layout change and removes itself so it never runs twice.
        if (ViewCompat.isLaidOut(tabLayout)) {
            tabLayout.setupWithViewPager(viewPager);
        } else {
            tabLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    tabLayout.setupWithViewPager(viewPager);
                    tabLayout.removeOnLayoutChangeListener(this);
                }
            });
        }

        // With fewer than five entries, say three, the tabs switch to fixed mode; five or more
        // leave the mode unchanged.
        if (topFlopsList.size() < 5) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

    }

    /**
     * Null checks, titles and count read the fragment's topFlopsList; flipTopList is that same
     * list here, because onViewCreated passes topFlopsList, and it is handed whole to each page.
     */
    public class TrustyouAdapter extends FragmentPagerAdapter {

        List<FilteredTopsFlopsList> flipTopList = null;

        public TrustyouAdapter(FragmentManager fragmentManager, List<FilteredTopsFlopsList> flipTopList) {
            super(fragmentManager);
            this.flipTopList = flipTopList;
        }

        @Override
        public Fragment getItem(int position) {
            // A null entry yields a null page; otherwise the page gets the full list plus only its
            // own entry's trip type.
            return topFlopsList.get(position) != null ? HotelTrustYouFragment.newInstance(flipTopList, topFlopsList.get(position).getFilter().getTrip_type()) : null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return topFlopsList.get(position) != null ? topFlopsList.get(position).getFilter().getTrip_type() : null;
        }

        @Override
        public int getCount() {
            return topFlopsList.size();
        }
    }

}
