package com.jalrono.lib.bus.searchform.fragment;

import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.bus.AppResources;
import com.jalrono.lib.bus.common.entity.BusFare;
import com.jalrono.lib.bus.common.entity.BusResult;
import com.jalrono.lib.bus.common.entity.BusSeatDetail;
import com.jalrono.lib.bus.common.entity.BusSeatEntity;
import com.jalrono.lib.bus.common.util.BusFormatUtils;
import com.jalrono.lib.bus.detail.fragment.CancellationPolicyFragment;
import com.jalrono.lib.bus.search.task.BusSeatLoader;
import com.jalrono.lib.components.helper.ProgressDialogHelper;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.StringUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Seat map for one bus, split into lower and upper deck layouts. It lets the user pick up to
 * MAX_SEAT_COUNT seats and hands them to the listener.
 */
public class SeatLayoutFragment extends Fragment {

    public static final String SIMPLE_NAME = SeatLayoutFragment.class.getSimpleName();
    public static final String CANONICAL_NAME = SeatLayoutFragment.class.getCanonicalName();
    private final static String KEY_SEARCH_TOKEN = "KEY_SEARCH_TOKEN";
    private final static String KEY_BUS_FARE = "KEY_BUS_FARE";
    private final static String KEY_BUS_RESULT = "KEY_BUS_RESULT";
    /**
     * With this many seats chosen, another tap shows a toast and leaves the selection unchanged.
     */
    private static final int MAX_SEAT_COUNT = 6;
    private RelativeLayout lowerSeatLayout;
    private RelativeLayout upperSeatLayout;
    private String searchToken;
    private BusFare fare;
    private BusResult busResult;
    private LinearLayout seatContainer;
    private LinearLayout footerLayout;
    private TextView seatListText;
    private TextView totalFareText;
    private TextView cancellationPolicyText;
    private OnSeatsSelectedListener listener;
    /**
     * Keyed by seat number, in tap order, so the summary lists seats as they were picked. It stays
     * null until the first tap.
     */
    private LinkedHashMap<String, BusSeatDetail> selectedSeats;
    private TabLayout tabLayout;

    private BusSeatEntity seatEntity;

    // The loader's unique id.
    private static final int PARTICULAR_SEAT_LOADER = 1;

    /**
     * fare and busResult must be non-null: the toolbar subtitle and the loader both read them
     * without a check.
     */
    public static SeatLayoutFragment newInstance(String searchToken, BusFare fare, BusResult busResult) {
        SeatLayoutFragment seatMapFrag = new SeatLayoutFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SEARCH_TOKEN, searchToken);
        bundle.putSerializable(KEY_BUS_FARE, fare);
        bundle.putSerializable(KEY_BUS_RESULT, busResult);
        seatMapFrag.setArguments(bundle);
        return seatMapFrag;
    }

    public SeatLayoutFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            searchToken = getArguments().getString(KEY_SEARCH_TOKEN);
            fare = (BusFare) getArguments().getSerializable(KEY_BUS_FARE);
            busResult = (BusResult) getArguments().getSerializable(KEY_BUS_RESULT);
        }
    }

    public void setListener(OnSeatsSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(AppResources.LayoutRes.bus_fragment_seat_selector, null);
        // busResult is read from the arguments in onCreate. The views must be found before the
        // load starts, because its result writes into them.
        setupToolbar(view);
        initViews(view);
        // forceLoad makes the loader fetch right away.
        getLoaderManager().restartLoader(PARTICULAR_SEAT_LOADER, getArguments(), loaderCallbacks).forceLoad();
        return view;
    }

    private void setupToolbar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(AppResources.IdRes.toolbar);
        toolbar.setTitle(AppResources.StringRes.seat_map);
        toolbar.setSubtitle(busResult.getBusOperator());
        toolbar.setNavigationIcon(AppResources.DrawableRes.cmp_toolbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    private LoaderManager.LoaderCallbacks<BusSeatEntity> loaderCallbacks = new LoaderManager.LoaderCallbacks<BusSeatEntity>() {

        @Override
        public Loader<BusSeatEntity> onCreateLoader(int id, Bundle bundle) {
            // The dialog opens with the loader and is dismissed in handleSeatsLoaded once the load
            // ends.
            ProgressDialogHelper.show(getActivity(), "", getString(AppResources.StringRes.loading_seat_map));
            return new BusSeatLoader(getActivity(), searchToken, fare.getProviderId(), fare.getBusId());
        }

        @Override
        public void onLoaderReset(Loader<BusSeatEntity> loader) {

        }

        @Override
        public void onLoadFinished(Loader<BusSeatEntity> loader, BusSeatEntity seats) {
            handleSeatsLoaded(loader, seats);
        }
    };

    /**
     * A null result (the seats could not be loaded) leaves the seat map empty and says so.
     */
    public void handleSeatsLoaded(Loader<BusSeatEntity> loader, BusSeatEntity seats) {
        ProgressDialogHelper.dismiss(getActivity());
        if (seats != null) {
            seatContainer.setVisibility(View.VISIBLE);
            seatEntity = seats;
            renderSeats(seatEntity);
            cancellationPolicyText.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(getActivity(), AppResources.StringRes.something_went_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    private void initViews(View view) {

        lowerSeatLayout = (RelativeLayout) view.findViewById(AppResources.IdRes.rl_lower_seat);
        upperSeatLayout = (RelativeLayout) view.findViewById(AppResources.IdRes.rl_upper_seat);
        seatContainer = (LinearLayout) view.findViewById(AppResources.IdRes.ll_container);
        footerLayout = (LinearLayout) view.findViewById(AppResources.IdRes.ll_footer);
        seatListText = (TextView) view.findViewById(AppResources.IdRes.tv_seat_list);
        cancellationPolicyText = (TextView) view.findViewById(AppResources.IdRes.tv_cancellation_policy);
        totalFareText = (TextView) view.findViewById(AppResources.IdRes.tv_total_fare);
        tabLayout = (TabLayout) view.findViewById(AppResources.IdRes.tabs);
        tabLayout.addTab(tabLayout.newTab().setText(AppResources.StringRes.lower_deck));
        tabLayout.addTab(tabLayout.newTab().setText(AppResources.StringRes.upper_deck));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 is the lower deck. Any other tab shows the upper deck.
                if (tab.getPosition() == 0) {
                    upperSeatLayout.setVisibility(View.GONE);
                    lowerSeatLayout.setVisibility(View.VISIBLE);
                } else {
                    lowerSeatLayout.setVisibility(View.GONE);
                    upperSeatLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        cancellationPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(AppResources.AnimRes.activity_slide_in_right, AppResources.AnimRes.cmp_activity_slide_in_top,
                                AppResources.AnimRes.activity_slide_out_bottom, AppResources.AnimRes.activity_slide_out_bottom)
                        .add(android.R.id.content, CancellationPolicyFragment.newInstance(busResult),
                                CancellationPolicyFragment.CLASS_NAME)
                        .addToBackStack(CancellationPolicyFragment.CLASS_NAME)
                        .commit();
            }
        });

        Button selectButton = (Button) view.findViewById(AppResources.IdRes.btn_seats_selected);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing without a selection or a listener. The tracked event carries
                // the seat count.
                if (selectedSeats != null && !selectedSeats.isEmpty() && listener != null) {
                    JalronoTracker.getInstance().trackEvent(getActivity(), getActivity().getClass().getSimpleName(), "click_seat_selection", "seat count", String.valueOf(selectedSeats.size()));
                    listener.onSeatsSelected(seatEntity, selectedSeats);
                }
            }
        });
    }

    private void renderSeats(BusSeatEntity seats) {
        // A failure while building the lower deck is printed and skipped, so the upper deck and
        // the summary still render.
        try {
            addSeatViews(seats.getLowerDeck(), seats.getNoOfLowerColumns(), seats.getNoOfLowerRows(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The deck tabs show only when an upper deck exists.
        if (seats.getUpperDeck() == null || seats.getUpperDeck().size() == 0) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            addSeatViews(seats.getUpperDeck(), seats.getNoOfUpperColumns(), seats.getNoOfUpperRows(), true);
        }

        // Runs even before any tap, so with no selection the footer is hidden and the cancellation
        // policy link shows.
        updateSummary(seatListText, totalFareText, selectedSeats);
    }

    /**
     * Fills one deck row by row, with columns from cols down to 1, looking up
     * seatsDetails.get(row).get(column - 1). Every row from 0 to rows - 1 must be in the map. Each
     * view is tied to earlier views by RIGHT_OF and BELOW rules.
     */
    private void addSeatViews(Map<Integer, Map<Integer, BusSeatDetail>> seatsDetails,
                              int cols, int rows, boolean secondDeck) {
        RelativeLayout layout = secondDeck ? upperSeatLayout : lowerSeatLayout;
        for (int i = 0; i < rows; i++) {
            for (int j = cols; j > 0; j--) {
                ImageView seat = new ImageView(getActivity());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Seat placed just before this one in the same row
                View left = null;
                // The first view of a row has no left neighbour, so it sits at the layout's left
                // edge.
                if (j != cols) {
                    try {
                        left = layout.getChildAt(layout.getChildCount() - 1);
                    } catch (ArrayIndexOutOfBoundsException e) {

                    }
                }

                if (left != null) {
                    params.addRule(RelativeLayout.RIGHT_OF, left.getId());
                }

                // Seat in the same column of the previous row
                View top = null;
                if (i != 0) {
                    try {
                        // Each row adds exactly cols views, so the view cols places back is the
                        // one in the same column one row up. With cols = 4 and row 1, the second
                        // view (j = 3) is added with 5 children present. Its left is child 4 and
                        // its top is child 1.
                        top = layout.getChildAt(layout.getChildCount() - cols);
                    } catch (ArrayIndexOutOfBoundsException e) {

                    }
                }

                if (top != null) {
                    params.addRule(RelativeLayout.BELOW, top.getId());
                }

                // Ids follow the position in this layout plus one. Earlier views can then be
                // anchored by id, and no id is 0, which RelativeLayout treats as no anchor.
                seat.setId(layout.getChildCount() + 1);
                BusSeatDetail details = seatsDetails.get(i).get(j - 1);

                if (details != null) {
                    // The click handler reads the seat back from the view tag set below. Occupied
                    // seats are disabled by setSeatImage, so they get no clicks.
                    setSeatImage(details, seat);

                    seat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleSeatSelection((BusSeatDetail) v.getTag(), (ImageView) v);
                        }
                    });
                } else {
                    // Collapse empty slots next to vertical seats so the grid stays aligned
                    if (top != null && top.getTag() != null && ((BusSeatDetail) top.getTag()).isVerticalBerth()) {
                        // Under a vertical seat the empty slot loses its height. Otherwise, beside
                        // a horizontal seat on its left, it loses its width.
                        params.height = 0;
                    } else if (left != null && left.getTag() != null && !((BusSeatDetail) left.getTag()).isVerticalBerth()) {
                        params.width = 0;
                    }
                    // Gives the hidden placeholder an image, and so a size, for slots that are not
                    // collapsed.
                    seat.setImageResource(AppResources.DrawableRes.ic_seat_available);
                }

                // Margins are raw pixels. Horizontal sleepers get only left and bottom margins.
                if (details != null && !details.isVerticalBerth() && details.getSeatType() == BusSeatDetail.SeatType.SLEEPER) {
                    params.setMargins(10, 0, 0, 10);
                } else {
                    params.setMargins(10, 10, 10, 10);
                }

                // Empty slots get a null tag, which the neighbour checks above test for.
                seat.setTag(details);
                layout.addView(seat, params);

                // INVISIBLE rather than GONE, so the view keeps its place and later RIGHT_OF and
                // BELOW anchors still line up. Seats with a blank number are hidden the same way.
                if (details == null) {
                    seat.setVisibility(View.INVISIBLE);
                } else if (details != null && StringUtils.isBlank(details.getSeatNumber())) {
                    seat.setVisibility(View.INVISIBLE);
                }
            }
        }
        int childCount = layout.getChildCount();
    }

    /**
     * Chooses the drawable from orientation, type, availability, selection and gender. It reads
     * selectedSeats, so the map must be updated before this is called. A horizontal seat that is
     * not a sleeper gets no image here.
     */
    private void setSeatImage(BusSeatDetail details, ImageView seat) {
        if (details.isVerticalBerth()) {
            // Every vertical seat that is not a chair uses the sleeper images.
            if (details.getSeatType() == BusSeatDetail.SeatType.CHAIR) {
                if (details.getSeatStatus() == BusSeatDetail.Availability.AVAILABLE) {
                    if (selectedSeats != null && selectedSeats.containsKey(details.getSeatNumber())) {
                        if (details.getGender() == BusSeatDetail.Gender.FEMALE) {
                            seat.setImageResource(AppResources.DrawableRes.ic_seat_female_selected);
                        } else {
                            seat.setImageResource(AppResources.DrawableRes.ic_seat_selected);
                        }
                    } else {
                        if (details.getGender() == BusSeatDetail.Gender.FEMALE) {
                            seat.setImageResource(AppResources.DrawableRes.ic_seat_female_available);
                        } else {
                            seat.setImageResource(AppResources.DrawableRes.ic_seat_available);
                        }
                    }
                } else {
                    seat.setEnabled(false);
                    if (details.getGender() == BusSeatDetail.Gender.FEMALE) {
                        seat.setImageResource(AppResources.DrawableRes.ic_seat_female_occupied);
                    } else {
                        seat.setImageResource(AppResources.DrawableRes.ic_seat_occupied);
                    }
                }
            } else {
                if (details.getSeatStatus() == BusSeatDetail.Availability.AVAILABLE) {
                    if (selectedSeats != null && selectedSeats.containsKey(details.getSeatNumber())) {
                        if (details.getGender() == BusSeatDetail.Gender.FEMALE) {
                            seat.setImageResource(AppResources.DrawableRes.ic_seat_sleeper_female_selected);
                        } else {
                            seat.setImageResource(AppResources.DrawableRes.ic_seat_sleeper_selected);
                        }
                    } else {
                        if (details.getGender() == BusSeatDetail.Gender.FEMALE) {
                            seat.setImageResource(AppResources.DrawableRes.ic_seat_sleeper_female_available);
                        } else {
                            seat.setImageResource(AppResources.DrawableRes.ic_seat_sleeper_available);
                        }
                    }
                } else {
                    seat.setEnabled(false);
                    if (details.getGender() == BusSeatDetail.Gender.FEMALE) {
                        seat.setImageResource(AppResources.DrawableRes.ic_seat_sleeper_female_occupied);
                    } else {
                        seat.setImageResource(AppResources.DrawableRes.ic_seat_sleeper_occupied);
                    }
                }
            }
        } else if (details.getSeatType() == BusSeatDetail.SeatType.SLEEPER) {
            if (details.getSeatStatus() == BusSeatDetail.Availability.AVAILABLE) {
                if (selectedSeats != null && selectedSeats.containsKey(details.getSeatNumber())) {
                    if (details.getGender() == BusSeatDetail.Gender.FEMALE) {
                        seat.setImageResource(AppResources.DrawableRes.ic_seat_sleeper_female_selected_hori);
                    } else {
                        seat.setImageResource(AppResources.DrawableRes.ic_seat_sleeper_selected_hori);
                    }
                } else {
                    if (details.getGender() == BusSeatDetail.Gender.FEMALE) {
                        seat.setImageResource(AppResources.DrawableRes.ic_seat_sleeper_female_available_hori);
                    } else {
                        seat.setImageResource(AppResources.DrawableRes.ic_seat_sleeper_available_hori);
                    }
                }
            } else {
                seat.setEnabled(false);
                if (details.getGender() == BusSeatDetail.Gender.FEMALE) {
                    seat.setImageResource(AppResources.DrawableRes.ic_seat_sleeper_female_occupied_hori);
                } else {
                    seat.setImageResource(AppResources.DrawableRes.ic_seat_sleeper_occupied_hori);
                }
            }
        }
    }

    /**
     * Removing a seat is always allowed. Adding one at the cap returns before the summary is
     * refreshed.
     */
    private void toggleSeatSelection(BusSeatDetail details, ImageView img) {

        if (selectedSeats == null) {
            selectedSeats = new LinkedHashMap<>();
        }

        // Seats are matched by seat number, so two details with the same number count as one seat.
        if (selectedSeats.containsKey(details.getSeatNumber())) {
            selectedSeats.remove(details.getSeatNumber());
            setSeatImage(details, img);
        } else {

            if (selectedSeats.size() >= MAX_SEAT_COUNT) {
                Toast.makeText(getActivity(), String.format(getString(AppResources.StringRes.err_max_seats), MAX_SEAT_COUNT), Toast.LENGTH_SHORT).show();
                return;
            } else {
                selectedSeats.put(details.getSeatNumber(), details);
                setSeatImage(details, img);
            }
        }

        updateSummary(seatListText, totalFareText, selectedSeats);
    }

    /**
     * Lists seats in tap order, comma-separated after a leading space, and sums their fares. Fares
     * of 450 and 500 show as " A1, B2" and the currency symbol followed by 950. With a null map
     * both texts stay as they were.
     */
    private void updateSummary(TextView label, TextView totalFare, HashMap<String, BusSeatDetail> selectedSeats) {

        double totalValue = 0;
        if (selectedSeats != null) {
            StringBuilder summary = new StringBuilder();
            int i = 1;
            for (String seatNo : selectedSeats.keySet()) {
                if (i == 1) {
                    summary.append(seatNo);
                } else {
                    summary.append(", " + seatNo);
                }
                totalValue += selectedSeats.get(seatNo).getTotalFare();
                i++;
            }

            label.setText(" " + summary.toString());
            totalFare.setText(CurrencyConverter.getInstance().getCurrentCurrencySymbol() + BusFormatUtils.formatWholeNumber(totalValue));
        }

        // The footer and the cancellation policy link take turns: the footer shows only while at
        // least one seat is chosen.
        if (selectedSeats == null || selectedSeats.isEmpty()) {
            footerLayout.setVisibility(View.GONE);
            cancellationPolicyText.setVisibility(View.VISIBLE);
        } else {
            footerLayout.setVisibility(View.VISIBLE);
            cancellationPolicyText.setVisibility(View.GONE);
        }
    }

    public interface OnSeatsSelectedListener {
        /**
         * Receives the fragment's own map, the same one later taps keep changing.
         */
        void onSeatsSelected(BusSeatEntity seatEntity, HashMap<String, BusSeatDetail> selectedSeats);
    }
}
