package com.jalrono.lib.bus.searchform.fragment;

import android.os.Bundle;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrono.lib.bus.R;
import com.jalrono.lib.bus.common.FilterButton;
import com.jalrono.lib.bus.common.entity.BusFilter;
import com.jalrono.lib.components.fragments.BaseFragment;

/**
 * Hosts the main bus filter screen. It keeps one BusFilter, hands it to the travels, boarding and
 * drop sub-screens, and takes back whatever filter they return through the three listener
 * interfaces.
 */
public class BusFiltersFragment extends BaseFragment implements BusExtraFiltersFragment.OnFilterSelectedListener, BusFilterFragment.FilterApplyListener,
        BusOperatorsFilterFragment.TravelsSelectionListener {

    public static final String SIMPLE_TAG = BusFiltersFragment.class.getSimpleName();
    public static final String CANONICAL_TAG = BusFiltersFragment.class.getCanonicalName();

    private FilterButton acButton;
    private FilterButton nonAcButton;

    private FilterButton sleeperButton;
    private FilterButton nonSleeperButton;

    private TextView travelsText;
    private TextView boardingPointsText;
    private TextView dropPointsText;
    private TextView applyButton;

    private FilterButton morningSlotButton;
    private FilterButton noonSlotButton;
    private FilterButton eveningSlotButton;
    private FilterButton nightSlotButton;

    private AppCompatCheckedTextView highRatedCheck;
    private AppCompatCheckedTextView liveTrackingCheck;
    private AppCompatCheckedTextView onTimeCheck;

    private BusFilter filter;
    private FiltersAppliedListener filtersAppliedListener;

    /**
     * The title, subtitle and filter go into the arguments under the same keys that onCreate and
     * setupToolbar read back.
     */
    public static BusFiltersFragment newInstance(String title, String subtitle, BusFilter filter) {
        BusFiltersFragment fragment = new BusFiltersFragment();
        Bundle args = new Bundle();
        args.putString("KEY_TITLE", title);
        args.putString("KEY_SUBTITLE", subtitle);
        args.putSerializable("KEY_FILTER", filter);
        fragment.setArguments(args);
        return fragment;
    }

    public void setFiltersAppliedListener(FiltersAppliedListener listener) {
        this.filtersAppliedListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter is read here and not in onCreateView. A filter later set by a sub-screen
        // callback therefore stays in the field and is what restoreSelections shows the next time
        // the view is built.
        filter = (BusFilter) getArguments().getSerializable("KEY_FILTER");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_bus_filters, container, false);
        setupToolbar(view);
        bindViews(view);
        // Must run after bindViews, because it touches the button fields that bindViews assigns.
        restoreSelections(filter);
        return view;
    }

    /**
     * Resets the AC, sleeper and time-slot flags, plus the boarding, drop and operator selections,
     * on the filter and on the matching buttons. The screen stays open and nothing is sent to the
     * listener until Apply is pressed.
     */
    private void clearAllFilters() {
        filter.setSleeper(false);
        filter.setAc(false);
        filter.setNonAc(false);
        filter.setNonSleeper(false);

        filter.getSelectedBoardingPoints().clear();
        filter.getSelectedDropPoints().clear();
        filter.getSelectedOperators().clear();

        sleeperButton.setSelected(false);
        nonSleeperButton.setSelected(false);

        acButton.setSelected(false);
        nonAcButton.setSelected(false);

        filter.setTime00to06(false);
        filter.setTime06to12(false);
        filter.setTime12to18(false);
        filter.setTime18to24(false);

        morningSlotButton.setSelected(false);
        noonSlotButton.setSelected(false);
        eveningSlotButton.setSelected(false);
        nightSlotButton.setSelected(false);
    }

    private void setupToolbar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(getArguments().getString("KEY_TITLE"));
        toolbar.setSubtitle(getArguments().getString("KEY_SUBTITLE"));
        toolbar.setNavigationIcon(R.drawable.cmp_toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });

        // The menu item is added straight to the toolbar with its own click listener. Returning
        // true consumes the click.
        MenuItem item = toolbar.getMenu().add(Menu.NONE, 1, 1, R.string.clear_all);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                clearAllFilters();
                return true;
            }
        });
    }

    private void bindViews(View view) {
        acButton = (FilterButton) view.findViewById(R.id.ac_click);
        nonAcButton = (FilterButton) view.findViewById(R.id.non_ac_click);

        sleeperButton = (FilterButton) view.findViewById(R.id.sleeper_click);
        nonSleeperButton = (FilterButton) view.findViewById(R.id.non_sleeper_click);

        // The time-slot buttons map to filter flags as handled below: morning to 06to12, noon to
        // 12to18, evening to 18to24 and night to 00to06.
        morningSlotButton = (FilterButton) view.findViewById(R.id.btn_6);
        noonSlotButton = (FilterButton) view.findViewById(R.id.btn_12);
        eveningSlotButton = (FilterButton) view.findViewById(R.id.btn_18);
        nightSlotButton = (FilterButton) view.findViewById(R.id.btn_24);

        travelsText = (TextView) view.findViewById(R.id.tv_travels);
        boardingPointsText = (TextView) view.findViewById(R.id.tv_boarding_points);
        dropPointsText = (TextView) view.findViewById(R.id.tv_drop_points);
        applyButton = (TextView) view.findViewById(R.id.btn_apply);

        highRatedCheck = (AppCompatCheckedTextView) view.findViewById(R.id.ctv_high_rated);
        liveTrackingCheck = (AppCompatCheckedTextView) view.findViewById(R.id.ctv_live_tracking);
        onTimeCheck = (AppCompatCheckedTextView) view.findViewById(R.id.ctv_on_time);

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filtersAppliedListener != null) {
                    // The listener receives the result of clone(), not the live filter that this
                    // screen keeps editing. It is called before the screen's fragment manager is
                    // used.
                    filtersAppliedListener.onFiltersApplied((BusFilter) filter.clone());
                }
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });

        highRatedCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (highRatedCheck.isChecked()) {
                    highRatedCheck.setChecked(false);
                } else {
                    highRatedCheck.setChecked(true);
                }
            }
        });

        onTimeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onTimeCheck.isChecked()) {
                    onTimeCheck.setChecked(false);
                } else {
                    onTimeCheck.setChecked(true);
                }
            }
        });

        liveTrackingCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (liveTrackingCheck.isChecked()) {
                    liveTrackingCheck.setChecked(false);
                } else {
                    liveTrackingCheck.setChecked(true);
                }
            }
        });

        travelsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sub-screens receive this fragment's current filter object and report back
                // through the callbacks at the end of this class, which replace the field.
                BusOperatorsFilterFragment fragment = BusOperatorsFilterFragment.newInstance(getString(R.string.traveles), filter);
                fragment.setListener(BusFiltersFragment.this);
                getFragmentManager().beginTransaction().
                        setCustomAnimations(R.anim.anim_slide_in_bottom, R.anim.anim_slide_in_bottom, R.anim.activity_slide_out_bottom, R.anim.activity_slide_out_bottom)
                        .add(android.R.id.content, fragment, BusOperatorsFilterFragment.CANONICAL_TAG)
                        .addToBackStack(BusOperatorsFilterFragment.CANONICAL_TAG)
                        .commit();
            }
        });

        boardingPointsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusExtraFiltersFragment fragment = BusExtraFiltersFragment.newInstance(getString(R.string.boarding_points), filter);
                fragment.setOnFilterSelectedListener(BusFiltersFragment.this);
                getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_bottom, R.anim.anim_slide_in_bottom, R.anim.activity_slide_out_bottom, R.anim.activity_slide_out_bottom)
                        .add(android.R.id.content, fragment, BusExtraFiltersFragment.CANONICAL_TAG)
                        .addToBackStack(BusExtraFiltersFragment.CANONICAL_TAG)
                        .commit();
            }
        });

        dropPointsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusFilterFragment fragment = BusFilterFragment.newInstance(getString(R.string.dropping_points), filter);
                fragment.setListener(BusFiltersFragment.this);
                getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.anim_slide_in_bottom, R.anim.anim_slide_in_bottom, R.anim.activity_slide_out_bottom, R.anim.activity_slide_out_bottom)
                        .add(android.R.id.content, fragment, BusFilterFragment.CANONICAL_NAME)
                        .addToBackStack(BusFilterFragment.CANONICAL_NAME)
                        .commit();
            }
        });

        // AC and non-AC act as an exclusive pair. Selecting one clears the other on both the
        // filter and the buttons. Deselecting leaves both off, meaning no preference.
        acButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filter.isAc()) {
                    filter.setAc(false);
                    acButton.setSelected(false);

                } else {
                    filter.setAc(true);
                    filter.setNonAc(false);
                    acButton.setSelected(true);
                    nonAcButton.setSelected(false);
                }
            }
        });

        // Mirror of the AC handler, keeping at most one of AC and non-AC set.
        nonAcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filter.isNonAc()) {
                    filter.setNonAc(false);
                    nonAcButton.setSelected(false);

                } else {
                    filter.setNonAc(true);
                    filter.setAc(false);
                    acButton.setSelected(false);
                    nonAcButton.setSelected(true);
                }
            }
        });

        // Sleeper and non-sleeper follow the same exclusive-pair rule as AC and non-AC.
        sleeperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filter.isSleeper()) {
                    filter.setSleeper(false);
                    sleeperButton.setSelected(false);
                } else {
                    filter.setSleeper(true);
                    sleeperButton.setSelected(true);
                    filter.setNonSleeper(false);
                    nonSleeperButton.setSelected(false);
                }
            }
        });

        nonSleeperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filter.isNonSleeper()) {
                    filter.setNonSleeper(false);
                    nonSleeperButton.setSelected(false);

                } else {
                    filter.setNonSleeper(true);
                    nonSleeperButton.setSelected(true);
                    filter.setSleeper(false);
                    sleeperButton.setSelected(false);
                }
            }
        });

        // Unlike the pairs, the time slots are independent, so any number can be on at once. The
        // button's selected state, not the filter flag, decides the toggle. The two stay in step
        // because every path sets both.
        morningSlotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (morningSlotButton.isSelected()) {
                    morningSlotButton.setSelected(false);
                    filter.setTime06to12(false);
                } else {
                    morningSlotButton.setSelected(true);
                    filter.setTime06to12(true);
                }
            }
        });

        noonSlotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (noonSlotButton.isSelected()) {
                    noonSlotButton.setSelected(false);
                    filter.setTime12to18(false);
                } else {
                    noonSlotButton.setSelected(true);
                    filter.setTime12to18(true);
                }
            }
        });

        eveningSlotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (eveningSlotButton.isSelected()) {
                    eveningSlotButton.setSelected(false);
                    filter.setTime18to24(false);
                } else {
                    eveningSlotButton.setSelected(true);
                    filter.setTime18to24(true);
                }
            }
        });

        nightSlotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nightSlotButton.isSelected()) {
                    nightSlotButton.setSelected(false);
                    filter.setTime00to06(false);
                } else {
                    nightSlotButton.setSelected(true);
                    filter.setTime00to06(true);
                }

            }
        });
    }

    /**
     * Only ever selects buttons and never deselects them. It therefore assumes freshly inflated
     * buttons that start unselected.
     */
    private void restoreSelections(BusFilter filter) {
        if (filter.isSleeper()) {
            sleeperButton.setSelected(true);
        }
        if (filter.isNonSleeper()) {
            nonSleeperButton.setSelected(true);
        }
        if (filter.isAc()) {
            acButton.setSelected(true);
        }
        if (filter.isNonAc()) {
            nonAcButton.setSelected(true);
        }
        if (filter.isTime06to12()) {
            morningSlotButton.setSelected(true);
        }
        if (filter.isTime12to18()) {
            noonSlotButton.setSelected(true);
        }
        if (filter.isTime18to24()) {
            eveningSlotButton.setSelected(true);
        }
        if (filter.isTime00to06()) {
            nightSlotButton.setSelected(true);
        }
    }

    /**
     * All three callbacks adopt the returned filter wholesale. Any edits held only in the previous
     * object are replaced.
     */
    @Override
    public void onFilterSelected(BusFilter filter) {
        this.filter = filter;
    }

    @Override
    public void onFilterApplied(BusFilter filter) {
        this.filter = filter;
    }

    @Override
    public void onTravelsSelected(BusFilter filter) {
        this.filter = filter;
    }

    public interface FiltersAppliedListener {
        void onFiltersApplied(BusFilter filter);
    }
}
