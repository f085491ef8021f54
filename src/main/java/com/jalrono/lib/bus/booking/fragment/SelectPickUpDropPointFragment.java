/*
 * Shows one bus's boarding or dropping points in a list and reports the tapped point to the host
 * activity. newInstance packs the Mode and BusResult into the arguments, and onCreate reads them
 * back. setupToolbar sets the title from the mode, and onViewCreated picks the matching point list
 * from the BusResult and binds it. The toolbar's search item adds a BusSearchFragment, whose query
 * callback narrows the list by locality or restores it when the query is cleared. The host must
 * implement Callbacks, which onAttach checks, and row taps reach it only while the fragment is
 * attached.
 */
package com.jalrono.lib.bus.booking.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrono.lib.bus.R;
import com.jalrono.lib.bus.common.entity.BusResult;
import com.jalrono.lib.bus.common.entity.PickupDropPoint;
import com.jalrono.lib.bus.searchform.fragment.BusSearchFragment;
import com.jalrono.lib.utils.DateFormatter;

import java.util.ArrayList;
import java.util.List;

public class SelectPickUpDropPointFragment extends Fragment {

    /**
     * Implemented by the host activity, which receives the mode this screen was opened in together
     * with the point the user tapped.
     */
    public interface Callbacks {
        void onPointSelected(Mode mode, PickupDropPoint point);
    }

    /**
     * Chooses both the toolbar title and whether pickup or drop points are listed.
     */
    public enum Mode {
        BOARDING_POINT,
        DROPPING_POINT
    }

    private static final String KEY_MODE = "KEY_MODE";

    private static final String KEY_BUS_RESULT = "KEY_BUS_RESULT";

    public static final String TAG = SelectPickUpDropPointFragment.class.getSimpleName();

    /**
     * Canonical class name plus "2", e.g.
     * "com.jalrono.lib.bus.booking.fragment.SelectPickUpDropPointFragment2", so it differs from TAG.
     */
    public static final String FULL_TAG = SelectPickUpDropPointFragment.class.getCanonicalName() + "2";

    /**
     * Set only from the arguments in onCreate, and read later without a null check.
     */
    private Mode mode;

    private BusResult busResult;

    private Callbacks callbacks;

    private RecyclerView recyclerView;

    /**
     * Holds the full, unfiltered list for the current mode. Every search result is recomputed from
     * it, and an empty query shows it again.
     */
    private List<PickupDropPoint> points = new ArrayList<>();

    /**
     * Both values go in as Serializable arguments, so they are available again when the fragment
     * is recreated. Building the fragment any other way leaves mode and busResult unset.
     */
    public static SelectPickUpDropPointFragment newInstance(Mode mode, BusResult busResult) {
        SelectPickUpDropPointFragment f = new SelectPickUpDropPointFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_MODE, mode);
        args.putSerializable(KEY_BUS_RESULT, busResult);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mode and busResult are set only here, and both setupToolbar and onViewCreated use them,
        // so arguments from newInstance are a precondition.
        if (getArguments() != null) {
            mode = (Mode) getArguments().getSerializable(KEY_MODE);
            busResult = (BusResult) getArguments().getSerializable(KEY_BUS_RESULT);
        }
    }

    @SuppressLint("PrivateResource")
    private void setupToolbar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (mode == Mode.BOARDING_POINT) {
            toolbar.setTitle(R.string.pickup_point);
        } else {
            toolbar.setTitle(R.string.drop_point);
        }
        // The subtitle shows the operator of the bus whose points are listed.
        toolbar.setSubtitle(busResult.getBusOperator());
        toolbar.setNavigationIcon(R.drawable.cmp_toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getFragmentManager returns null once the fragment is no longer attached, so the
                // back arrow does nothing then.
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });

        toolbar.inflateMenu(R.menu.search_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_search) {
                    showSearch();
                }
                // Every menu click is reported as handled, whether or not it was the search item.
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_select_pick_up_drop_point, container, false);
        // Runs after onCreate, so mode and busResult have already been read from the arguments.
        setupToolbar(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // points refers to the BusResult's own list object, not to a copy of it.
        if (mode.equals(Mode.BOARDING_POINT)) {
            points = busResult.getPickupPoints();
        } else {
            points = busResult.getDropPoints();
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_points);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The cast needs the BusResult to hold an ArrayList at runtime. Any other List type throws
        // ClassCastException here.
        showPoints((ArrayList<PickupDropPoint>) points);
    }

    /**
     * A new adapter is set on every call, so the RecyclerView redraws from the given list each
     * time the query changes.
     */
    private void showPoints(ArrayList<PickupDropPoint> points) {
        PickupDropPointAdapter adapter = new PickupDropPointAdapter(points);
        recyclerView.setAdapter(adapter);
    }

    private void showSearch() {
        BusSearchFragment fragment = BusSearchFragment.newInstance(getString(R.string.search));
        fragment.setListener(new BusSearchFragment.OnSearchQueryListener() {
            @Override
            public void onSearchQueryChanged(String query) {
                // Any non-empty query filters the list, and clearing the box binds the full list
                // again.
                if (query.length() > 0) {
                    filterPoints(query);
                }
                else {
                    showPoints((ArrayList<PickupDropPoint>) points);
                }
            }
        });

        // The search fragment sits over the activity content and goes on the back stack under
        // BusSearchFragment.CANONICAL_NAME, so Back removes it and this list shows again.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The four animations are for enter, exit, pop enter and pop exit. The slide-in animation
        // serves both enter and exit, and the slide-out serves both pop directions.
        ft.setCustomAnimations(R.anim.cmp_activity_slide_in_right, R.anim.cmp_activity_slide_in_right,
                R.anim.cmp_activity_slide_out_right, R.anim.cmp_activity_slide_out_right);
        // commitAllowingStateLoss lets the transaction run even after the activity has saved its
        // state, at the cost that such a transaction may not be restored later.
        ft.add(android.R.id.content, fragment).addToBackStack(BusSearchFragment.CANONICAL_NAME).commitAllowingStateLoss();
    }

    /**
     * Matches the query as a case-insensitive substring of each locality. For example, the query
     * "bus" keeps "Central Bus Stand" and drops "Airport". Each query filters the full points list
     * again, not the previous result.
     */
    private void filterPoints(String query) {
        ArrayList<PickupDropPoint> filteredPoints = new ArrayList<>();
        for (PickupDropPoint point : points) {
            if (point.getLocality().toLowerCase().contains(query.toLowerCase())) {
                filteredPoints.add(point);
            }
        }
        showPoints(filteredPoints);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any context that does not implement Callbacks makes attaching fail with a
        // RuntimeException.
        if (!(context instanceof Callbacks)) {
            throw new RuntimeException(context.toString() + " must implement Callbacks");
        }
        callbacks = (Callbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the activity is not held after detach. Row clicks check for null and are
        // ignored in that case.
        callbacks = null;
    }

    /**
     * A raw RecyclerView.Adapter, so the two overridden methods take the base ViewHolder and pass
     * the work to typed helpers.
     */
    private final class PickupDropPointAdapter extends RecyclerView.Adapter {
        List<PickupDropPoint> points;

        public PickupDropPointAdapter(List<PickupDropPoint> points) {
            this.points = points;
        }

        public final class PickupDropPointViewHolder extends RecyclerView.ViewHolder {

            private TextView titleView, timeView;

            public PickupDropPointViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.tv_pickup_drop_point);
                timeView = (TextView) itemView.findViewById(R.id.tv_pickup_drop_time);
                // The listener is set once per holder and reads the point from the item view's
                // tag. bindPoint replaces that tag on every bind, so a recycled row reports the
                // point it currently shows.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PickupDropPoint point = (PickupDropPoint) v.getTag();
                        if (callbacks != null) {
                            callbacks.onPointSelected(mode, point);
                        }
                    }
                });
            }

        }

        public PickupDropPointViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            //Inflate the layout of the view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_pickup_drop_points, parent, false);
            return new PickupDropPointViewHolder(v);
        }

        public void bindPoint(PickupDropPointViewHolder viewHolder,int position) {
            PickupDropPoint point = points.get(position);
            viewHolder.titleView.setText(point.getLocality());
            // The point's time is passed to DateFormatter with the pattern HH:mm.
            viewHolder.timeView.setText(DateFormatter.formatDate(point.getTime(), "HH:mm"));
            viewHolder.itemView.setTag(point);
        }

        @Override
        public int getItemCount() {
            // Return the number of points (invoked by the layout manager)
            return points.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder v, int position) {
            // The cast holds because onCreateViewHolder only ever creates
            // PickupDropPointViewHolder.
            bindPoint((PickupDropPointViewHolder)v, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }
    }
}
