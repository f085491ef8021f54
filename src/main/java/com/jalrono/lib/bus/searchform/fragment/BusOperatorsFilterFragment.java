/*
 * Shows a checkbox list of bus operators from a BusFilter passed in the arguments, so the user can
 * tick which operators to keep. onCreateView reads the filter, wires the toolbar and the continue
 * button, then fills the list with every operator. The toolbar's search action opens
 * BusSearchFragment, and each query change rebuilds the list with only the matching operators.
 * Ticking a box edits the filter's selected-operator set in place. The continue button hands that
 * same filter object to the registered listener and then pops the back stack.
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

import com.jalrono.lib.bus.R;
import com.jalrono.lib.bus.common.entity.BusFilter;
import com.jalrono.lib.components.fragments.BaseFragment;

import java.util.HashSet;
import java.util.Set;

public class BusOperatorsFilterFragment extends BaseFragment {

    public static final String SIMPLE_TAG = BusOperatorsFilterFragment.class.getSimpleName();
    public static final String CANONICAL_TAG = BusOperatorsFilterFragment.class.getCanonicalName();

    private LinearLayout filterListContainer;
    private BusFilter filter;
    private TextView continueButton;
    private TravelsSelectionListener listener;

    /**
     * The title and filter go into the arguments bundle under the keys that setupToolbar and
     * onCreateView read back.
     */
    public static BusOperatorsFilterFragment newInstance(String title, BusFilter filter) {
        BusOperatorsFilterFragment fragment = new BusOperatorsFilterFragment();
        Bundle args = new Bundle();
        args.putString("KEY_TITLE", title);
        args.putSerializable("KEY_FILTER", filter);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupToolbar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(getArguments().getString("KEY_TITLE"));
        toolbar.setNavigationIcon(R.drawable.cmp_toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });

        toolbar.inflateMenu(R.menu.search_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning true for every item marks any menu click as handled, not only the
                // search action.
                if (item.getItemId() == R.id.action_search) {
                    openSearch();
                }
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bus_extra_filters, container, false);
        filter = (BusFilter) getArguments().getSerializable("KEY_FILTER");
        setupToolbar(view);
        bindViews(view);
        // The container must be assigned before populateFilterOptions runs, because that method
        // starts by calling removeAllViews on it.
        filterListContainer = (LinearLayout) view.findViewById(R.id.busBoardingPoints);
        populateFilterOptions(filter.getAllOperators());
        return view;
    }

    private void populateFilterOptions(Set<String> filterOptions) {
        // Clearing first lets this method run again for each search query without stacking
        // duplicate rows.
        filterListContainer.removeAllViews();
        for (String option : filterOptions) {
            // The row is inflated with a null parent, so the layout params declared on its root
            // are not applied when it is added.
            View view = getActivity().getLayoutInflater().inflate(R.layout.bus_filter_row, null);
            CheckBox cb = (CheckBox) view.findViewById(R.id.chk_filter);
            // Rows share one checkbox id, so the check state comes from the filter, not saved view state.
            cb.setSaveEnabled(false);
            cb.setText("   " + option);
            cb.setButtonDrawable(R.drawable.bus_check_box);
            // The initial check is set before the listener is attached, so pre-selecting an
            // operator does not trigger the add logic.
            if (filter.getSelectedOperators().contains(option)) {
                cb.setChecked(true);
            }
            // The tag carries the operator name so the listener can tell which option changed
            // without capturing the loop variable.
            cb.setTag(option);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String option = buttonView.getTag().toString();
                    // Unchecking removes the operator and checking adds it. The contains checks
                    // keep the selection free of repeats.
                    if (!isChecked) {
                        if (filter.getSelectedOperators().contains(option)) {
                            filter.getSelectedOperators().remove(option);
                        }
                    } else {
                        if (!filter.getSelectedOperators().contains(option)) {
                            filter.getSelectedOperators().add(option);
                        }
                    }
                }
            });
            filterListContainer.addView(view);
        }
    }

    private void openSearch() {
        BusSearchFragment fragment = BusSearchFragment.newInstance(getString(R.string.search));
        fragment.setListener(new BusSearchFragment.OnSearchQueryListener() {
            @Override
            public void onSearchQueryChanged(String query) {
                // A non-empty query narrows the list, and clearing the query restores the full
                // operator list.
                if (query.length() > 0) {
                    filterOptions(query);
                } else {
                    populateFilterOptions(filter.getAllOperators());
                }
            }
        });
        // The search screen is added over android.R.id.content and put on the back stack, so
        // pressing back removes it and leaves this list in view.
        getFragmentManager().beginTransaction().
                setCustomAnimations(R.anim.cmp_activity_slide_in_right, R.anim.cmp_activity_slide_in_right, R.anim.cmp_activity_slide_out_right, R.anim.cmp_activity_slide_out_right)
                .add(android.R.id.content, fragment)
                .addToBackStack(BusSearchFragment.CANONICAL_NAME)
                .commit();
    }

    /**
     * Matching is a case-insensitive substring test; for example, the query "exp" keeps "City
     * Express". The result is a HashSet, so rows may appear in a different order than in
     * getAllOperators.
     */
    private void filterOptions(String query) {
        Set<String> filterOptions = new HashSet<String>();
        Set<String> allFilterOptions = filter.getAllOperators();
        for (String option : allFilterOptions) {
            if (option.toLowerCase().contains(query.toLowerCase())) {
                filterOptions.add(option);
            }
        }
        populateFilterOptions(filterOptions);
    }

    private void bindViews(View view) {
        continueButton = (TextView) view.findViewById(R.id.btn_continue);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, the selection is not reported but the screen still closes.
                // Any ticks made are already stored in the filter object.
                if (listener != null) {
                    listener.onTravelsSelected(filter);
                }
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });
    }

    /**
     * Set this before the user presses continue. Otherwise the chosen filter is never delivered.
     */
    public void setListener(TravelsSelectionListener listener) {
        this.listener = listener;
    }

    public interface TravelsSelectionListener {
        void onTravelsSelected(BusFilter filter);
    }
}
