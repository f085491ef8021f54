/*
 * Lists every boarding point of a BusFilter as a checkbox and writes each tick straight into that
 * filter's selected set. The filter comes from the arguments in onCreateView. The search menu
 * opens a BusSearchFragment whose query narrows the list by rebuilding it, and an empty query
 * brings back the full list. The continue button hands the filter to the FilterApplyListener and
 * pops this fragment off the back stack.
 */
package com.jalrono.lib.bus.searchform.fragment;

import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.lib.bus.AppResources;
import com.jalrono.lib.bus.common.entity.BusFilter;
import com.jalrono.lib.components.fragments.BaseFragment;

import java.util.HashSet;
import java.util.Set;

public class BusFilterFragment extends BaseFragment {

    public static final String SIMPLE_NAME = BusFilterFragment.class.getSimpleName();
    public static final String CANONICAL_NAME = BusFilterFragment.class.getCanonicalName();

    /**
     * Read from the arguments in onCreateView and changed in place by the checkboxes; continue
     * passes this same instance to the listener.
     */
    private BusFilter filter;

    private FilterApplyListener listener;

    private LinearLayout boardingPointsLayout;

    private TextView continueButton;

    public static BusFilterFragment newInstance(String title, BusFilter filter) {

        BusFilterFragment fragment = new BusFilterFragment();

        Bundle args = new Bundle();
        args.putString("KEY_TITLE", title);
        args.putSerializable("KEY_FILTER", filter);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupToolbar(View rootView) {
        Toolbar toolbar = (Toolbar) rootView.findViewById(AppResources.IdRes.toolbar);
        toolbar.setTitle(getArguments().getString("KEY_TITLE"));
        toolbar.setNavigationIcon(AppResources.DrawableRes.cmp_toolbar_back);
        // The back arrow pops this fragment only while it is still attached.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });
        toolbar.inflateMenu(AppResources.MenuRes.search_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == AppResources.IdRes.action_search) {
                    openSearch();
                }

                // Returns true for every item, so all menu clicks count as handled here.
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View rootView =
            inflater.inflate(AppResources.LayoutRes.fragment_bus_extra_filters, container, false);

        // Read before showBoardingPoints, which checks each point against its selected set;
        // boardingPointsLayout must also be bound before that call.
        filter = (BusFilter) getArguments().getSerializable("KEY_FILTER");
        setupToolbar(rootView);
        bindViews(rootView);

        boardingPointsLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.busBoardingPoints);

        showBoardingPoints(filter.getAllDropPoints());

        return rootView;
    }

    /**
     * Clears and rebuilds all rows on each call, so both filtering and resetting go through here.
     * Ticks survive a rebuild because they are kept in the filter, not in the views.
     */
    private void showBoardingPoints(Set<String> boardingPoints) {

        boardingPointsLayout.removeAllViews();
        for (String boardingPoint : boardingPoints) {
            View view = getActivity().getLayoutInflater().inflate(AppResources.LayoutRes.bus_filter_row, null);
            final CheckBox box = (CheckBox) view.findViewById(AppResources.IdRes.chk_filter);
            box.setText("   " + boardingPoint);
            box.setButtonDrawable(AppResources.DrawableRes.bus_check_box);
            // Checked state is restored before the change listener is attached, so restoring does
            // not echo back into the filter.
            if (filter.getSelectedDropPoints().contains(boardingPoint)) {
                box.setChecked(true);
            }

            // The tag carries the point name, which the handler reads to know which entry changed.
            box.setTag(boardingPoint);
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isSelectd) {
                        String selectedPoint = compoundButton.getTag().toString();
                    if (!isSelectd) {
                        // The contains checks leave the set unchanged when it already matches the
                        // box state.
                        if (filter.getSelectedDropPoints().contains(selectedPoint)) {
                            filter.getSelectedDropPoints().remove(selectedPoint);
                        }
                    } else {
                        if (!filter.getSelectedDropPoints().contains(selectedPoint)) {
                            filter.getSelectedDropPoints().add(selectedPoint);
                        }
                    }
                }
            });

            boardingPointsLayout.addView(view);
        }
    }

    private void openSearch() {

        BusSearchFragment searchFragment =
            BusSearchFragment.newInstance(getString(AppResources.StringRes.search));
        searchFragment.setListener(new BusSearchFragment.OnSearchQueryListener() {
            @Override public void onSearchQueryChanged(String newText) {
                if (newText.length() > 0) {
                    filterBoardingPoints(newText);
                } else {
                    showBoardingPoints(filter.getAllDropPoints());
                }
            }
        });
        // The search fragment is added over the activity content and put on the back stack.
        // Pressing back removes it and leaves this list with whatever narrowing was last applied.
        getFragmentManager().beginTransaction()
            .setCustomAnimations(AppResources.AnimRes.cmp_activity_slide_in_right, AppResources.AnimRes.cmp_activity_slide_in_right,
                AppResources.AnimRes.cmp_activity_slide_out_right, AppResources.AnimRes.cmp_activity_slide_out_right)
            .add(android.R.id.content, searchFragment)
            .addToBackStack(BusSearchFragment.CANONICAL_NAME)
            .commit();
    }

    private void filterBoardingPoints(String newText) {
        // Case-insensitive substring match; for example, "cen" keeps "Central Station". The result
        // is a HashSet, so rows appear in hash order.
        Set<String> filteredPoints = new HashSet<>();
        for (String boardingPoint : filter.getAllDropPoints()) {
            if (boardingPoint.toLowerCase().contains(newText.toLowerCase())) {
                filteredPoints.add(boardingPoint);
            }
        }

        showBoardingPoints(filteredPoints);
    }

    private void bindViews(View rootView) {

        continueButton = (TextView) rootView.findViewById(AppResources.IdRes.btn_continue);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                // Hands back the filter with the ticks made on this screen; with no listener,
                // continue only closes the screen.
                if (listener != null) {
                    listener.onFilterApplied(filter);
                }

                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });
    }

    public void setListener(FilterApplyListener listener) {
        this.listener = listener;
    }

    public interface FilterApplyListener {
        void onFilterApplied(BusFilter filter);
    }
}
