/*
 * Lets the user pick boarding points for a BusFilter passed in through the fragment arguments. A
 * checkbox row is rendered for each boarding point, and toggling a row changes the filter's
 * selected set in place, so the filter field is the state shared by every listener here. The
 * toolbar search item opens BusSearchFragment, whose query callbacks re-render the rows with only
 * the matching points. Continue hands that same mutated filter to the registered listener and pops
 * the back stack, so setOnFilterSelectedListener has to be called before the user presses
 * continue.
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

import com.jalrono.lib.bus.AppResources.AnimRes;
import com.jalrono.lib.bus.AppResources.DrawableRes;
import com.jalrono.lib.bus.AppResources.IdRes;
import com.jalrono.lib.bus.AppResources.LayoutRes;
import com.jalrono.lib.bus.AppResources.MenuRes;
import com.jalrono.lib.bus.AppResources.StringRes;
import com.jalrono.lib.bus.common.entity.BusFilter;
import com.jalrono.lib.components.fragments.BaseFragment;

import java.util.HashSet;
import java.util.Set;

public class BusExtraFiltersFragment extends BaseFragment {

    public static final String TAG = BusExtraFiltersFragment.class.getSimpleName();
    public static final String CANONICAL_TAG = BusExtraFiltersFragment.class.getCanonicalName();
    private LinearLayout boardingPointsLayout;
    private BusFilter filter;
    private OnFilterSelectedListener filterListener;
    private TextView continueButton;

    /**
     * Title and filter travel in the arguments bundle, which is read again in onCreateView and
     * setupToolbar; the filter is stored with putSerializable and cast back on read.
     */
    public static BusExtraFiltersFragment newInstance(String title, BusFilter filter) {
        BusExtraFiltersFragment fragment = new BusExtraFiltersFragment();
        Bundle args = new Bundle();
        args.putString("KEY_TITLE", title);
        args.putSerializable("KEY_FILTER", filter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_bus_extra_filters, container, false);
        // The filter and boardingPointsLayout must both be assigned before showFilterRows runs,
        // because it reads both.
        filter = (BusFilter) getArguments().getSerializable("KEY_FILTER");
        setupToolbar(view);
        setupContinueButton(view);
        boardingPointsLayout = (LinearLayout) view.findViewById(IdRes.busBoardingPoints);
        showFilterRows(filter.getAllBoardingPoints());
        return view;
    }

    private void setupToolbar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(IdRes.toolbar);
        toolbar.setTitle(getArguments().getString("KEY_TITLE"));
        toolbar.setNavigationIcon(DrawableRes.cmp_toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getFragmentManager returns null once the fragment is detached, so the pop is
                // skipped rather than throwing.
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });
        toolbar.inflateMenu(MenuRes.search_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == IdRes.action_search) {
                    showSearchDialog();
                }
                // True is returned for every menu item, so any item click is reported as handled
                // even when it is not the search action.
                return true;
            }

        });
    }

    private void showFilterRows(Set<String> values) {
        // Rows are cleared first so each call replaces the list instead of appending to it, which
        // is needed when search results re-render the rows repeatedly.
        boardingPointsLayout.removeAllViews();
        for (final String text : values) {
            View rowView = getActivity().getLayoutInflater().inflate(LayoutRes.bus_filter_row,
                    null);
            final CheckBox checkBox = (CheckBox) rowView.findViewById(IdRes.chk_filter);
            // The leading spaces only pad the label away from the checkbox drawable; the raw text
            // is kept in the tag, and the change listener reads that tag, so the padding never
            // reaches the filter.
            checkBox.setText("   " + text);
            checkBox.setButtonDrawable(DrawableRes.bus_check_box);
            // Every row inflates a checkbox with the same id, so automatic state restore is
            // switched off; checked state is rebuilt from the filter's selected set on each render
            // instead.
            checkBox.setSaveEnabled(false);
            // The checkbox is checked before its listener is attached, so restoring an existing
            // selection does not fire the listener.
            if (filter.getSelectedBoardingPoints().contains(text)) {
                checkBox.setChecked(true);
            }
            checkBox.setTag(text);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String value = buttonView.getTag().toString();
                    // The selected collection is changed in place, so a choice stays recorded when
                    // a search hides its row and shows it again later.
                    if (isChecked) {
                        if (!filter.getSelectedBoardingPoints().contains(value)) {
                            filter.getSelectedBoardingPoints().add(value);
                        }
                    } else {
                        if (filter.getSelectedBoardingPoints().contains(value)) {
                            filter.getSelectedBoardingPoints().remove(value);
                        }
                    }
                }
            });
            boardingPointsLayout.addView(rowView);
        }
    }

    private void showSearchDialog() {
        BusSearchFragment searchFragment = BusSearchFragment.newInstance(getString(StringRes.search));
        searchFragment.setListener(new BusSearchFragment.OnSearchQueryListener() {

            @Override
            public void onSearchQueryChanged(String query) {
                // An empty query, for example after the search text is cleared, restores the full
                // list of boarding points.
                if (query.length() > 0) {
                    filterBoardingPoints(query);
                } else {
                    showFilterRows(filter.getAllBoardingPoints());
                }
            }
        });
        // The search fragment is added over the whole content area and put on the back stack, so
        // Back removes it and this list stays visible underneath.
        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(AnimRes.cmp_activity_slide_in_right,
                        AnimRes.cmp_activity_slide_in_right,
                        AnimRes.cmp_activity_slide_out_right,
                        AnimRes.cmp_activity_slide_out_right)
                .add(android.R.id.content, searchFragment)
                .addToBackStack(BusSearchFragment.CANONICAL_NAME).commit();
    }

    private void filterBoardingPoints(String query) {
        Set<String> boardingPoints = new HashSet<String>();
        for (String boardingPoint : filter.getAllBoardingPoints()) {
            // The match is a case-insensitive substring test, so "maj" matches "Majestic" because
            // "majestic" contains "maj"; the result is a HashSet, so rows appear in no fixed
            // order.
            if (boardingPoint.toLowerCase().contains(query.toLowerCase())) {
                boardingPoints.add(boardingPoint);
            }
        }
        showFilterRows(boardingPoints);
    }

    private void setupContinueButton(View view) {
        continueButton = (TextView) view.findViewById(IdRes.btn_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is optional; when set, it receives the same filter object the
                // checkboxes changed, not a copy.
                if (filterListener != null) {
                    filterListener.onFilterSelected(filter);
                }
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });
    }

    public static interface OnFilterSelectedListener {

        public void onFilterSelected(BusFilter filter);

    }

    /**
     * The listener is held only in a field and not in the arguments, so after the fragment is
     * recreated it stays null until this is called again.
     */
    public void setOnFilterSelectedListener(OnFilterSelectedListener filterListener) {
        this.filterListener = filterListener;
    }
}
