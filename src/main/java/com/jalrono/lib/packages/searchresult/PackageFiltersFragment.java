/*
 * Lets the user pick price, duration, star-rating and transport filters for holiday package
 * results, and reports the choice through OnFiltersChangedListener. Each radio group's change
 * listener writes straight into the PackageFilters object from the arguments, choosing values by
 * the checked button's position within its group. When the fragment's menu is prepared, an action
 * mode with Apply and Clear items is started. Closing that mode hides this fragment and reports
 * the edited filters as applied, while Clear reports a new PackageFilters as a reset and removes
 * the fragment. The listener has to be set with setListener, because it is not kept in the
 * arguments.
 */
package com.jalrono.lib.packages.searchresult;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalrono.lib.packages.R;
import com.jalrono.lib.utils.FontUtils;

public class PackageFiltersFragment extends Fragment {

    public static final String SIMPLE_NAME = PackageFiltersFragment.class.getSimpleName();
    /**
     * Used as the tag when this fragment is added, and looked up by that tag when the fragment is
     * hidden or removed.
     */
    public static final String CANONICAL_NAME = PackageFiltersFragment.class.getCanonicalName();

    /**
     * Edited in place by the radio group listeners and handed to the listener when the action mode
     * closes; it is read from the arguments, so it stays null if the fragment was created without
     * them.
     */
    private PackageFilters filters;
    private OnFiltersChangedListener listener;

    /**
     * Price band edges paired with the price buttons by position: child idx 1 to 5 gets min
     * priceBounds[idx - 1] and max priceBounds[idx], so six entries cover the "all" button plus
     * five bands.
     */
    private int[] priceBounds = new int[] { 0, 10000, 15000, 20000, 25000, Integer.MAX_VALUE };
    /**
     * Indexed by the transport button's position; entry 0 is null so the "all" button clears the
     * transport filter.
     */
    private String[] transportTypes = new String[] { null, "car", "flight", "bus"};

    private RadioGroup priceGroup;
    private RadioButton allPriceRadio;
    private RadioButton priceUpTo9999Radio;
    private RadioButton price10kRadio;
    private RadioButton price15kRadio;
    private RadioButton price20kRadio;
    private RadioButton price25kRadio;

    private RadioGroup durationGroup;
    private RadioButton allDurationRadio;
    private RadioButton upto4NightsRadio;
    private RadioButton fiveToSevenNightsRadio;
    private RadioButton eightNightsRadio;

    private RadioGroup starRatingGroup;
    private RadioButton allStarRadio;
    private RadioButton fiveStarRadio;
    private RadioButton fourStarRadio;
    private RadioButton threeStarRadio;
    private RadioButton twoStarRadio;
    private RadioButton oneStarRadio;

    private RadioGroup transportGroup;
    private RadioButton allTransportRadio;
    private RadioButton carRadio;
    private RadioButton flightRadio;
    private RadioButton busRadio;

    /**
     * The action mode now showing, or null; onPrepareOptionsMenu uses null to decide whether to
     * start a new one.
     */
    private ActionMode actionMode;
    /**
     * Set to false by Clear so that closing the action mode reports only the reset, not an apply
     * of the edited filters.
     */
    private boolean notifyOnClose = true;

    public interface OnFiltersChangedListener {
        void onFiltersApplied(PackageFilters filters);

        void onFiltersReset(PackageFilters filters);
    }

    public PackageFiltersFragment() {
    }

    /**
     * Stores filters under KEY_PACKAGE_FILTER; onCreate reads the same key back into the filters
     * field.
     */
    public static PackageFiltersFragment newInstance(PackageFilters filters) {
        PackageFiltersFragment fragment = new PackageFiltersFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_PACKAGE_FILTER", filters);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.filters = (PackageFilters) getArguments().getSerializable("KEY_PACKAGE_FILTER");
        }
        // Without this, onPrepareOptionsMenu is not called, and that is where the action mode
        // starts.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pck_fragment_filters, null, false);

        priceGroup = (RadioGroup) v.findViewById(R.id.rg_price);
        priceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's position among the group's children selects the band, so
                // the layout order must match priceBounds.
                int idx = group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));

                // Index 0 is the "all" button, which clears both bounds.
                if (idx == 0) {
                    filters.setMinimumPrice(null);
                    filters.setMaximumPrice(null);
                } else {
                    // For example, idx 2 gives min 10000 and max 15000, and idx 5 gives 25000 and
                    // Integer.MAX_VALUE.
                    filters.setMinimumPrice(priceBounds[idx - 1]);
                    filters.setMaximumPrice(priceBounds[idx]);
                }
            }
        });

        durationGroup = (RadioGroup) v.findViewById(R.id.rg_duration);
        durationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int idx = group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId
                        ()));
                // Night ranges are fixed by position: 1 gives 0 to 4, 2 gives 5 to 7, 3 gives 8
                // upward; any other index leaves the duration filter unchanged.
                if (idx == 0) {
                    filters.setMindurationFilter(null);
                    filters.setMaxdurationFilter(null);
                } else if (idx == 1) {
                    filters.setMindurationFilter (0);
                    filters.setMaxdurationFilter(4);
                } else if (idx == 2) {
                    filters.setMindurationFilter(5);
                    filters.setMaxdurationFilter(7);
                } else if (idx == 3) {
                    filters.setMindurationFilter(8);
                    filters.setMaxdurationFilter(Integer.MAX_VALUE);
                }
            }
        });

        transportGroup = (RadioGroup) v.findViewById(R.id.rg_transport);
        transportGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int idx = group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId
                        ()));
                // Position 0 maps to null (all), 1 to car, 2 to flight and 3 to bus.
                filters.setTransportFilter(transportTypes[idx]);
            }
        });

        starRatingGroup = (RadioGroup) v.findViewById(R.id.rg_star_rating);
        starRatingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int idx = group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId
                        ()));
                // The "all" button at index 0 clears the minimum; for example, idx 2 gives a
                // minimum rating of 4.
                if (idx == 0) {
                    filters.setMinStarRating(null);
                } else {
                    // children after "all" go from five stars down to one star
                    filters.setMinStarRating(6 - idx);
                }
            }
        });

        // Runs after the listeners are attached, so a setChecked(true) call there that changes a
        // group's selection fires its listener with index 0, clearing that criterion in filters.
        bindViews(v);
        return v;
    }

    /**
     * Not kept in the arguments, so callers set it again each time they look up or create this
     * fragment.
     */
    public void setListener(OnFiltersChangedListener onFiltersChangedListener) {
        this.listener = onFiltersChangedListener;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // This runs on each menu preparation, so a new action mode is started only when none is
        // showing.
        if (actionMode == null) {
            showActionMode();
        }
    }

    /**
     * Starts an activity-level action mode carrying Apply and Clear, and keeps the returned mode
     * in actionMode so later menu preparations don't start another.
     */
    private void showActionMode() {
        ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false reports that the menu needed no update.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clears the field only when the closing mode is the current one, so the next menu
                // preparation can start a new mode when this fragment is shown again.
                if (actionMode == mode) {
                    actionMode = null;
                }
                // Hides this fragment unless the activity is finishing or the fragment is being
                // removed or is no longer added.
                if (getActivity() != null && !getActivity().isFinishing() && !isRemoving() && isAdded()) {
                    removeFilterFragment();
                }

                // Each close, whether by Apply or by dismissing the mode, reports the edited
                // filters when a listener is set, unless Clear has turned this off.
                if (notifyOnClose && listener != null) {
                    listener.onFiltersApplied(PackageFiltersFragment.this.filters);
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Item 2 is Apply and item 1 is Clear; the order arguments place Clear first.
                menu.add(Menu.NONE, 2, 2, R.string.apply);
                menu.add(Menu.NONE, 1, 1, R.string.clear);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                // Apply only finishes the mode; the filters are reported from onDestroyActionMode.
                if (item.getItemId() == 2) {
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                } else if (item.getItemId() == 1) {
                    // Must come before finish(), because finish() runs onDestroyActionMode, which
                    // would otherwise also report the edited filters as applied.
                    notifyOnClose = false;
                    // The reset reports a new PackageFilters instead of the edited filters field.
                    PackageFilters filters = new PackageFilters();
                    if (listener != null) {
                        listener.onFiltersReset(filters);
                    }
                    if (actionMode != null) {
                        actionMode.finish();
                    }

                    // Removes rather than hides, so the next Filter tap on the results screen
                    // creates a new fragment seeded from that screen's filters.
                    getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag(PackageFiltersFragment.CANONICAL_NAME)).commit();
                }
                return false;
            }
        };

        actionMode = getActivity().startActionMode(actionModeCallback);
        actionMode.setTitle(getString(R.string.filters));
    }

    /**
     * Hides rather than removes, so the fragment keeps its radio choices and filters and the
     * results screen can show it again.
     */
    private void removeFilterFragment() {
        if (getFragmentManager().findFragmentByTag(CANONICAL_NAME) != null) {
            getFragmentManager().beginTransaction().hide(getFragmentManager().findFragmentByTag(CANONICAL_NAME)).commit();
        }
    }

    /**
     * Looks up each radio button, gives it the shared typeface and its label, and checks the "all"
     * button of each group.
     */
    private void bindViews(View v) {
        allPriceRadio = (RadioButton) v.findViewById(R.id.rb1_price);
        allPriceRadio.setTypeface(FontUtils.getTypeface());
        allPriceRadio.setText(R.string.all);
        allPriceRadio.setChecked(true);

        priceUpTo9999Radio = (RadioButton) v.findViewById(R.id.rb2_price);
        priceUpTo9999Radio.setTypeface(FontUtils.getTypeface());
        priceUpTo9999Radio.setText("upto \u20b9 9,999");

        price10kRadio = (RadioButton) v.findViewById(R.id.rb3_price);
        price10kRadio.setTypeface(FontUtils.getTypeface());
        price10kRadio.setText("\u20b9 10,000 to \u20b9 14,999");

        price15kRadio = (RadioButton) v.findViewById(R.id.rb4_price);
        price15kRadio.setTypeface(FontUtils.getTypeface());
        price15kRadio.setText("\u20b9 15,000 to \u20b9 19,999");

        price20kRadio = (RadioButton) v.findViewById(R.id.rb5_price);
        price20kRadio.setTypeface(FontUtils.getTypeface());
        price20kRadio.setText("\u20b9 20,000 to \u20b9 24,999");

        price25kRadio = (RadioButton) v.findViewById(R.id.rb6_price);
        price25kRadio.setTypeface(FontUtils.getTypeface());
        price25kRadio.setText("\u20b9 25,000 and above");

        allStarRadio = (RadioButton) v.findViewById(R.id.rb1_star);
        allStarRadio.setTypeface(FontUtils.getTypeface());
        allStarRadio.setText(R.string.all);
        allStarRadio.setChecked(true);

        fiveStarRadio = (RadioButton) v.findViewById(R.id.rb2_star);
        fiveStarRadio.setTypeface(FontUtils.getTypeface());
        fiveStarRadio.setText(R.string.five_star);

        fourStarRadio = (RadioButton) v.findViewById(R.id.rb3_star);
        fourStarRadio.setTypeface(FontUtils.getTypeface());
        fourStarRadio.setText(R.string.four_star_above);

        threeStarRadio = (RadioButton) v.findViewById(R.id.rb4_star);
        threeStarRadio.setTypeface(FontUtils.getTypeface());
        threeStarRadio.setText(R.string.three_star_above);

        twoStarRadio = (RadioButton) v.findViewById(R.id.rb5_star);
        twoStarRadio.setTypeface(FontUtils.getTypeface());
        twoStarRadio.setText(R.string.two_star_above);

        oneStarRadio = (RadioButton) v.findViewById(R.id.rb6_star);
        oneStarRadio.setTypeface(FontUtils.getTypeface());
        oneStarRadio.setText(R.string.one_star_above);

        allDurationRadio = (RadioButton) v.findViewById(R.id.rb1_duration);
        allDurationRadio.setTypeface(FontUtils.getTypeface());
        allDurationRadio.setText(R.string.all);
        allDurationRadio.setChecked(true);

        upto4NightsRadio = (RadioButton) v.findViewById(R.id.rb2_duration);
        upto4NightsRadio.setTypeface(FontUtils.getTypeface());
        upto4NightsRadio.setText(R.string.upto_4_nights);

        fiveToSevenNightsRadio = (RadioButton) v.findViewById(R.id.rb3_duration);
        fiveToSevenNightsRadio.setTypeface(FontUtils.getTypeface());
        fiveToSevenNightsRadio.setText(R.string._5_to_7_nights);

        eightNightsRadio = (RadioButton) v.findViewById(R.id.rb4_duration);
        eightNightsRadio.setTypeface(FontUtils.getTypeface());
        eightNightsRadio.setText(R.string._8_nights_above);

        allTransportRadio = (RadioButton) v.findViewById(R.id.rb1_transport);
        allTransportRadio.setTypeface(FontUtils.getTypeface());
        allTransportRadio.setText(R.string.all);
        allTransportRadio.setChecked(true);

        carRadio = (RadioButton) v.findViewById(R.id.rb2_transport);
        carRadio.setTypeface(FontUtils.getTypeface());
        carRadio.setText(R.string.car);

        flightRadio = (RadioButton) v.findViewById(R.id.rb3_transport);
        flightRadio.setTypeface(FontUtils.getTypeface());
        flightRadio.setText(R.string.flight);

        busRadio = (RadioButton) v.findViewById(R.id.rb4_transport);
        busRadio.setTypeface(FontUtils.getTypeface());
        busRadio.setText(R.string.bus);

    }
}
