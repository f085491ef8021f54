/*
 * Shows saved bus searches as a list, most recent search first, and passes a tapped entry back to
 * whichever host implements RecentSearchListener. onCreate picks that listener once, trying the
 * target fragment first, then the parent fragment, then the activity. onCreateView reads the saved
 * rows through the OrmLite DAO, wraps them in the adapter, and wires up the item and toolbar
 * clicks. Tapping an entry reports the request to the listener and pops the back stack, so the
 * screen closes itself. The toolbar back icon pops the screen without reporting anything.
 */
package com.jalrono.lib.bus.searchform.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrono.lib.bus.AppResources;
import com.jalrono.lib.bus.common.db.BusDatabaseHelper;
import com.jalrono.lib.bus.common.entity.BusSearchRequest;
import com.jalrono.lib.bus.common.entity.SavedBusSearchRequest;
import com.jalrono.lib.utils.DateUtils;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class RecentSearchesFragment extends Fragment
{
    public static final String TAG = RecentSearchesFragment.class.getSimpleName();
    public static final String CANONICAL_NAME = RecentSearchesFragment.class.getCanonicalName();

    /**
     * Stays null when no host implements the interface. Item taps are then ignored, and the screen
     * does not close itself on a tap.
     */
    private RecentSearchListener listener;

    /**
     * The DAO's id type is Date. It is reassigned on every loadRecentSearches call.
     */
    private Dao<SavedBusSearchRequest, Date> dao;

    private ListView recentList;

    private RecentSearchAdapter adapter;

    public static RecentSearchesFragment newInstance()
    {
        return new RecentSearchesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The null check keeps a listener that is already set. Because of the order of the checks,
        // a caller that sets itself as target fragment receives selections even if the activity
        // also implements the interface.
        if (listener == null)
        {
            if (getTargetFragment() instanceof RecentSearchListener)
            {
                listener = (RecentSearchListener) getTargetFragment();
            }
            else if (getParentFragment() instanceof RecentSearchListener)
            {
                listener = (RecentSearchListener) getParentFragment();
            }
            else if (getActivity() instanceof RecentSearchListener)
            {
                listener = (RecentSearchListener) getActivity();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(AppResources.LayoutRes.fragment_bus_search_history, null);

        setupToolbar(view);

        recentList = (ListView) view.findViewById(AppResources.IdRes.lv_recent_searches);

        // Rows are read synchronously each time the view is created, so a recreated view shows
        // searches saved in the meantime.
        adapter = new RecentSearchAdapter(getActivity(), loadRecentSearches());
        recentList.setAdapter(adapter);
        recentList.setOnItemClickListener(new OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (listener != null)
                {
                    // The adapter only holds BusSearchRequest items, so this cast matches what
                    // getItemAtPosition returns.
                    listener.onRecentSearchSelected((BusSearchRequest) parent.getItemAtPosition(position));
                    // Popping removes this screen from the back stack entry its caller added. The
                    // null check skips the pop if the fragment has no manager by then.
                    if (getFragmentManager() != null)
                    {
                        getFragmentManager().popBackStack();
                    }
                }

            }
        });

        return view;
    }

    private void setupToolbar(View view)
    {
        Toolbar toolbar = (Toolbar) view.findViewById(AppResources.IdRes.toolbar);
        toolbar.setTitle(AppResources.StringRes.recent_searches);
        toolbar.setNavigationIcon(AppResources.DrawableRes.cmp_toolbar_back);
        toolbar.setNavigationOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (getFragmentManager() != null)
                {
                    getFragmentManager().popBackStack();
                }
            }
        });
    }

    private List<BusSearchRequest> loadRecentSearches()
    {
        // Orders rows by search_date descending, so the newest search comes first. Each saved row
        // is copied into a BusSearchRequest list. The for-each widening only compiles because
        // SavedBusSearchRequest is a BusSearchRequest, while a List of one is not a List of the
        // other.
        dao = BusDatabaseHelper.getInstance(getActivity()).getSavedRequestDao();
        List<BusSearchRequest> items = null;

        try
        {
            List<SavedBusSearchRequest> savedSearchRequests = dao.queryBuilder().orderBy("search_date", false).query();

            if (savedSearchRequests != null && !savedSearchRequests.isEmpty())
            {
                items = new ArrayList<BusSearchRequest>(savedSearchRequests.size());
                for (BusSearchRequest request : savedSearchRequests)
                {
                    items.add(request);
                }
            }

        }
        catch (SQLException e)
        {
            // A query failure is only logged, and the screen then shows an empty list.
            e.printStackTrace();
        }

        // Returns an empty list instead of null, for either no rows or a failed query, so the
        // adapter never gets a null list.
        return items != null ? items : Collections.<BusSearchRequest> emptyList();
    }

    /**
     * Passes resource id 0 because getView inflates its own row layout and never uses
     * ArrayAdapter's default view creation.
     */
    private static final class RecentSearchAdapter extends ArrayAdapter<BusSearchRequest>
    {
        public RecentSearchAdapter(Context context, List<BusSearchRequest> objects)
        {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder = null;
            BusSearchRequest busSearchRequest = getItem(position);
            // A new row is inflated and its holder is stored in the view tag. A recycled row
            // reuses the stored holder, so the three findViewById lookups run only once per row
            // view.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.row_bus_recent_search, parent, false);

                viewHolder = createViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            bindView(viewHolder, busSearchRequest);
            return convertView;
        }

        private static ViewHolder createViewHolder(View rootView)
        {
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.originText = (TextView) rootView.findViewById(AppResources.IdRes.tv_origin);
            viewHolder.destinationText = (TextView) rootView.findViewById(AppResources.IdRes.tv_destination);
            viewHolder.dateText = (TextView) rootView.findViewById(AppResources.IdRes.tv_depart_date);

            return viewHolder;
        }

        private void bindView(ViewHolder viewHolder, BusSearchRequest busSearchRequest)
        {
            viewHolder.originText.setText(busSearchRequest.getOrigin());
            viewHolder.destinationText.setText(busSearchRequest.getDestination());
            // The pattern asks for a short weekday name, the day of the month, and a short month
            // name.
            viewHolder.dateText.setText(DateUtils.formatDate(busSearchRequest.getLeaveDate(), "EEE, d MMM"));
        }

        private static final class ViewHolder
        {
            TextView originText;
            TextView destinationText;
            TextView dateText;
        }
    }

    /**
     * The host implements this single callback to receive the saved request the user tapped.
     */
    public interface RecentSearchListener
    {
        public void onRecentSearchSelected(BusSearchRequest searchRequest);
    }
}
