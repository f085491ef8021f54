/*
 * Shows the hotel searches saved in the database, newest first, and lets the user reopen one or
 * delete them all. onCreate finds a Callbacks receiver unless setCallbacks already supplied one,
 * and onCreateView loads the rows through the DAO, binds them to the inner Adapter and builds the
 * toolbar. Tapping a row hands the saved request to the receiver and pops the back stack, but only
 * when a receiver exists. The Clear menu item deletes every stored row, empties the adapter,
 * notifies any receiver and pops the back stack. The requests list is shared by the adapter and
 * the row click listener, and it must be loaded before setUpToolbar reads its size.
 */
package com.jalrono.lib.hotels.searchform.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.db.DatabaseHelper;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.SavedSearchRequest;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.text.ChoiceFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HotelSearchHistoryFragment extends Fragment {

    public static final String TAG = HotelSearchHistoryFragment.class.getSimpleName();

    public static final String TAG2 = HotelSearchHistoryFragment.class.getCanonicalName();

    /**
     * Item id of the Clear menu entry; the toolbar's click handler switches on it.
     */
    private static final int ID_MENU_CLEAR_HISTORY = 1;

    // Views
    private ListView lvSearchHistory;

    private Toolbar toolbar;

    // Datasources
    private Adapter adapter;

    /**
     * ORMLite DAO for the saved searches, with Date as the primary key type.
     */
    private Dao<SavedSearchRequest, Date> savedSearchRequestDao;

    /**
     * The same list object is handed to the ArrayAdapter, so list positions match row positions
     * and adapter.clear() empties this list as well.
     */
    private List<SavedSearchRequest> requests;

    private Callbacks callbacks;

    public static HotelSearchHistoryFragment newInstance() {
        return new HotelSearchHistoryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A receiver set through setCallbacks before onCreate takes precedence. Otherwise the
        // target fragment is tried first, then the parent fragment, then the activity. If none
        // implements Callbacks, the field stays null and row taps do nothing.
        if (callbacks == null) {
            if (getTargetFragment() instanceof Callbacks) {
                callbacks = (Callbacks) getTargetFragment();
            } else if (getParentFragment() instanceof Callbacks) {
                callbacks = (Callbacks) getParentFragment();
            } else if (getActivity() instanceof Callbacks) {
                callbacks = (Callbacks) getActivity();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hot_fragment_hotel_search_history, null);

        lvSearchHistory = (ListView) view.findViewById(R.id.lv_search_history);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        savedSearchRequestDao = DatabaseHelper.getInstance(getActivity()).getSavedSearchRequestDao();

        try {
            // Passing false to orderBy sorts by search_date in descending order, so the most
            // recent search is listed first.
            requests = savedSearchRequestDao.queryBuilder().orderBy("search_date", false).query();

            adapter = new Adapter(getActivity(), requests);
            lvSearchHistory.setAdapter(adapter);
            lvSearchHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long row) {
                    if (callbacks != null) {
                        // The index i can be used directly on requests because the adapter is
                        // backed by that same list.
                        callbacks.onSearchHistoryItemSelected(requests.get(i));
                        getFragmentManager().popBackStack();
                    }
                }

            });
        } catch (SQLException e) {
            e.printStackTrace();
        }

        setUpToolbar();

        return view;
    }

    private void setUpToolbar() {
        toolbar.setTitle("Search History");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation only pops this fragment; nothing is reported to the receiver.
                getFragmentManager().popBackStack();
            }
        });

        Menu menu = toolbar.getMenu();
        MenuItem item = menu.add(Menu.NONE, ID_MENU_CLEAR_HISTORY, 1, getString(R.string.clear));
        // The Clear item is hidden when there is no history to delete.
        item.setVisible(requests.size() != 0);
        item.setTitle(getString(R.string.clear));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean handled;

                switch (item.getItemId()) {
                    case ID_MENU_CLEAR_HISTORY:
                        try {
                            // Reloads every row from the database instead of using the displayed
                            // list; this local variable shadows the field.
                            List<SavedSearchRequest> requests = savedSearchRequestDao.queryForAll();
                            savedSearchRequestDao.delete(requests);

                            // Empties the backing list and refreshes the ListView.
                            adapter.clear();

                            if (callbacks != null) {
                                callbacks.onSearchHistoryCleared();
                            }

                            SuperToast.create(getActivity(), getString(R.string.search_history_cleared), 1500).show();

                            getFragmentManager().popBackStack();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        // The menu event is reported as consumed whether or not the delete
                        // succeeded.
                        handled = true;
                        break;

                    default:
                        handled = false;
                        break;
                }

                return handled;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Lets the host supply the receiver directly; if called before onCreate, it skips the lookup
     * in onCreate.
     */
    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Renders one saved search per row, showing the city or hotel name, the stay dates and the
     * guest and room counts.
     */
    private class Adapter extends ArrayAdapter<SavedSearchRequest> {

        private SimpleDateFormat dateFormat;

        public Adapter(Context context, List<SavedSearchRequest> requests) {
            super(context, 0, requests);
            // The locale is fixed to English, so day and month names do not follow the device
            // language; for example, a Monday on the 5th of March prints as "Mon, 05 Mar".
            dateFormat = new SimpleDateFormat("EEE, dd MMM", Locale.ENGLISH);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row is reused, so every field below is overwritten except in the cases
            // noted.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.hot_row_hotel_search_history, null);
            }

            HotelSearchRequest searchRequest = getItem(position).getHotelSearchRequest();

            TextView tvCityName = (TextView) view.findViewById(R.id.tv_city_name);
            TextView tvCheckInDate = (TextView) view.findViewById(R.id.tv_checkin_date);
            TextView tvCheckOutDate = (TextView) view.findViewById(R.id.tv_checkout_date);
            TextView tvGuestCount = (TextView) view.findViewById(R.id.tv_guest_count);
            TextView tvRoomCount = (TextView) view.findViewById(R.id.tv_room_count);
            RelativeLayout rlSearchDates = (RelativeLayout) view.findViewById(R.id.rl_search_dates);

            // City modes show the city name and the single-hotel mode shows the hotel name. Any
            // other mode leaves this text unchanged.
            if (HotelSearchRequest.SearchMode.CITY_DATED == searchRequest.getSearchMode() || HotelSearchRequest.SearchMode.CITY_DATED_BIASED == searchRequest.getSearchMode()) {
                tvCityName.setText(searchRequest.getCityName());
            } else if (HotelSearchRequest.SearchMode.SINGLE_HOTEL_DATED == searchRequest.getSearchMode()) {
                tvCityName.setText(searchRequest.getHotelName());
            }

            // The date block is shown only for the three dated modes and is removed from layout
            // for every other mode.
            if (HotelSearchRequest.SearchMode.CITY_DATED == searchRequest.getSearchMode() || HotelSearchRequest.SearchMode.CITY_DATED_BIASED == searchRequest.getSearchMode() || HotelSearchRequest.SearchMode.SINGLE_HOTEL_DATED == searchRequest.getSearchMode()) {
                tvCheckInDate.setText(dateFormat.format(searchRequest.getCheckInDate()));
                tvCheckOutDate.setText(dateFormat.format(searchRequest.getCheckOutDate()));

                rlSearchDates.setVisibility(View.VISIBLE);
            } else {
                rlSearchDates.setVisibility(View.GONE);
            }

            // The limits {0, nextDouble(1)} choose the singular string for counts up to 1,
            // including 0, and the plural string above 1. For example, 1 gives "1" followed by the
            // adult string, and 2 gives "2" followed by the adults string, with no separator added
            // between them.
            tvGuestCount.setText(searchRequest.getAdultCount() + new ChoiceFormat(new double[]{0, ChoiceFormat.nextDouble(1)}, new String[]{getString(R.string.adult), getString(R.string.adults)}).format(searchRequest.getAdultCount()));
            // Uses the same singular/plural rule for rooms: 1 selects the room string and 3
            // selects the rooms string.
            tvRoomCount.setText(searchRequest.getRoomCount() + new ChoiceFormat(new double[]{0, ChoiceFormat.nextDouble(1)}, new String[]{getString(R.string.room), getString(R.string.rooms)}).format(searchRequest.getRoomCount()));

            return view;
        }

    }

    /**
     * Implemented by the host that reacts when a saved search is picked or the history is cleared.
     */
    public interface Callbacks {

        /**
         * Called after all rows have been deleted and the adapter has been emptied, before the
         * back stack is popped.
         */
        void onSearchHistoryCleared();

        /**
         * Receives the tapped saved search; the fragment pops itself right after this call
         * returns.
         */
        void onSearchHistoryItemSelected(SavedSearchRequest searchRequest);

    }

}
