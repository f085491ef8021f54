/*
 * Lets the user edit a HotelFilters object that arrives in the fragment arguments and hand it back
 * to a host when done. onCreateView reads the filters, and onViewCreated builds the toolbar and
 * calls setupFilters, which draws each section (stars, minimum rating, amenities, price, place and
 * distance) from that object and attaches listeners. Those listeners write straight into the
 * shared hotelFilters field, so the field always holds the current choices. Apply passes the
 * object to Callbacks and pops the back stack, and Clear swaps in hotelFilters.reset() and redraws
 * every section. A place is picked in a LocationAutoCompleterFragment targeted at this fragment
 * and comes back through onResult, while enablePriceFilter lets the host push price bounds in
 * later.
 */
package com.jalrono.lib.hotels.searchresults.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import androidx.cardview.widget.CardView;
import androidx.appcompat.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalrono.lib.hotels.R;
import com.jalrono.lib.hotels.common.HotelLibUtils;
import com.jalrono.lib.hotels.common.entity.HotelAmenity;
import com.jalrono.lib.hotels.common.entity.Landmark;
import com.jalrono.lib.hotels.searchresults.HotelFilters;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.CurrencyUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.FeedbackUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import me.bendik.simplerangeview.SimpleRangeView;

/**
 * Implements ResultListener<Landmark> so that the location picker opened from the place row can
 * hand the chosen landmark back through onResult.
 */
public class HotelResultFilterFragment
        extends com.jalrono.lib.components.fragment.BaseFragment
        implements com.jalrono.lib.components.framework.ResultListener<Landmark> {
    /**
     * newInstance stores the filters under this key, and onCreateView reads them back from the
     * same key.
     */
    public static final String KEY_HOTEL_FILTERS = "KEY_HOTEL_FILTERS";
    public static final String TAG = HotelResultFilterFragment.class.getSimpleName();
    public static final String TAG2 = HotelResultFilterFragment.class.getCanonicalName();
    private LinearLayout llAmenities;
    /**
     * Every listener reads and writes this one object. The anonymous listeners reach it through
     * the field, so after Clear replaces it they act on the new object.
     */
    private HotelFilters hotelFilters;
    private RelativeLayout rlLandmarkContainer;
    private CurrencyUtils currencyUtils;
    private ImageView ivLandmarkClear;
    private ToggleButton tbOneStar;
    private ToggleButton tbTwoStar;
    private ToggleButton tbThreeStar;
    private ToggleButton tbFourStar;
    private ToggleButton tbFiveStar;
    /**
     * Index i holds the toggle for rating i + 1, and the rating listener maps a button back to its
     * rating through indexOf.
     */
    private List<ToggleButton> tbStars;
    /**
     * Follows the same order as distances and tvDistances, so one index picks a button, its label
     * and its value.
     */
    private List<ToggleButton> tbDistances;
    private ToggleButton tbDistance1;
    private ToggleButton tbDistance2;
    private ToggleButton tbDistance3;
    private ToggleButton tbDistance4;
    private ToggleButton tbDistance5;
    private TextView tvDistance1;
    private TextView tvDistance2;
    private TextView tvDistance3;
    private TextView tvDistance4;
    private TextView tvDistance5;
    /**
     * One value per distance button, in button order. A stored maximum distance lights a button
     * only when it equals one of these exactly.
     */
    private List<Integer> distances = Arrays.asList(1, 2, 5, 10, 15);
    private TextView tvLandmark;
    private TextView tvOneStar;
    private TextView tvTwoStar;
    private TextView tvThreeStar;
    private TextView tvFourStar;
    private TextView tvFiveStar;
    private ImageView ivOneStar;
    private ImageView ivTwoStar;
    private ImageView ivThreeStar;
    private ImageView ivFourStar;
    private ImageView ivFiveStar;
    private Button btnAll;
    private Button btnNone;
    /**
     * Holds the toggle of every amenity row, including the free cancellation and free breakfast
     * rows, so that All and None reach all of them.
     */
    private List<ToggleButton> tbAmenities;
    private SimpleRangeView srvPrice;
    private List<TextView> tvDistances;
    private TextView tvPriceRangeStart;
    private TextView tvPriceRangeEnd;
    private LinearLayout llRangeBarContainer;
    private Callbacks callbacks;
    private Button btnApplyFilter;
    /**
     * Resolved once in onCreate. It marks selected star and distance labels.
     */
    private int accentColor;

    private TextView tvTripadvisorOne;
    private TextView tvTripadvisorTwo;
    private TextView tvTripadvisorThree;
    private TextView tvTripadvisorFour;
    private TextView tvTripadvisorFive;

    private ImageView ivTripadvisorOne;
    private ImageView ivTripadvisorTwo;
    private ImageView ivTripadvisorThree;
    private ImageView ivTripadvisorFour;
    private ImageView ivTripadvisorFive;

    private LinearLayout llTripadvisorOne;
    private LinearLayout llTripadvisorTwo;
    private LinearLayout llTripadvisorThree;
    private LinearLayout llTripadvisorFour;
    private LinearLayout llTripadvisorFive;

    /**
     * The filters go into the arguments with putSerializable, so HotelFilters must be
     * Serializable. The fragment reads them back in onCreateView.
     */
    public static HotelResultFilterFragment newInstance(HotelFilters hotelFilters) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_HOTEL_FILTERS, hotelFilters);
        HotelResultFilterFragment fragment = new HotelResultFilterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // resolveAttribute is called with resolveRefs true, so value.data holds the final color
        // int even when the theme points at a color resource.
        TypedValue value = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.colorAccent, value, true);
        accentColor = value.data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hot_fragment_hotel_filters, null, false);

        initViews(view);

        currencyUtils = CurrencyUtils.getInstance();
        // Read after initViews but before onViewCreated, where setupFilters first needs it.
        // enablePriceFilter also needs this field, so it can only run after this point.
        hotelFilters = (HotelFilters) getArguments().getSerializable(KEY_HOTEL_FILTERS);

        // Starts empty on every view creation. The amenity setup methods fill it.
        tbAmenities = new ArrayList<>();

        return view;
    }

    private void initViews(View view) {
        rlLandmarkContainer = (RelativeLayout) view.findViewById(R.id.rl_landmark_container);
        llRangeBarContainer = (LinearLayout) view.findViewById(R.id.ll_rangebar_container);
        tvPriceRangeStart = (TextView) view.findViewById(R.id.tv_price_range_start);
        tvPriceRangeEnd = (TextView) view.findViewById(R.id.tv_price_range_end);
        srvPrice = (SimpleRangeView) view.findViewById(R.id.srv_price);
        tvLandmark = (TextView) view.findViewById(R.id.tv_landmark);
        ivLandmarkClear = (ImageView) view.findViewById(R.id.iv_landmark_cancel);
        btnApplyFilter = (Button) view.findViewById(R.id.btn_apply_filter);
        llAmenities = (LinearLayout) view.findViewById(R.id.ll_amenities);
        btnAll = (Button) view.findViewById(R.id.btn_all);
        btnNone = (Button) view.findViewById(R.id.btn_none);
        tbDistance1 = (ToggleButton) view.findViewById(R.id.tb_distance_1);
        tbDistance2 = (ToggleButton) view.findViewById(R.id.tb_distance_2);
        tbDistance3 = (ToggleButton) view.findViewById(R.id.tb_distance_3);
        tbDistance4 = (ToggleButton) view.findViewById(R.id.tb_distance_4);
        tbDistance5 = (ToggleButton) view.findViewById(R.id.tb_distance_5);
        tbOneStar = (ToggleButton) view.findViewById(R.id.tb_one_star);
        tbTwoStar = (ToggleButton) view.findViewById(R.id.tb_two_star);
        tbThreeStar = (ToggleButton) view.findViewById(R.id.tb_three_star);
        tbFourStar = (ToggleButton) view.findViewById(R.id.tb_four_star);
        tbFiveStar = (ToggleButton) view.findViewById(R.id.tb_five_star);
        tvOneStar = (TextView) view.findViewById(R.id.tv_one_star);
        tvTwoStar = (TextView) view.findViewById(R.id.tv_two_star);
        tvThreeStar = (TextView) view.findViewById(R.id.tv_three_star);
        tvFourStar = (TextView) view.findViewById(R.id.tv_four_star);
        tvFiveStar = (TextView) view.findViewById(R.id.tv_five_star);
        ivOneStar = (ImageView) view.findViewById(R.id.iv_one_star);
        ivTwoStar = (ImageView) view.findViewById(R.id.iv_two_star);
        ivThreeStar = (ImageView) view.findViewById(R.id.iv_three_star);
        ivFourStar = (ImageView) view.findViewById(R.id.iv_four_star);
        ivFiveStar = (ImageView) view.findViewById(R.id.iv_five_star);

        tvTripadvisorOne = (TextView) view.findViewById(R.id.tv_tripadvisor_one);
        tvTripadvisorTwo = (TextView) view.findViewById(R.id.tv_tripadvisor_two);
        tvTripadvisorThree = (TextView) view.findViewById(R.id.tv_tripadvisor_three);
        tvTripadvisorFour = (TextView) view.findViewById(R.id.tv_tripadvisor_four);
        tvTripadvisorFive = (TextView) view.findViewById(R.id.tv_tripadvisor_five);

        ivTripadvisorOne = (ImageView) view.findViewById(R.id.iv_tripadvisor_one);
        ivTripadvisorTwo = (ImageView) view.findViewById(R.id.iv_tripadvisor_two);
        ivTripadvisorThree = (ImageView) view.findViewById(R.id.iv_tripadvisor_three);
        ivTripadvisorFour = (ImageView) view.findViewById(R.id.iv_tripadvisor_four);
        ivTripadvisorFive = (ImageView) view.findViewById(R.id.iv_tripadvisor_five);

        llTripadvisorOne = (LinearLayout) view.findViewById(R.id.ll_tripadvisor_one);
        llTripadvisorTwo = (LinearLayout) view.findViewById(R.id.ll_tripadvisor_two);
        llTripadvisorThree = (LinearLayout) view.findViewById(R.id.ll_tripadvisor_three);
        llTripadvisorFour = (LinearLayout) view.findViewById(R.id.ll_tripadvisor_four);
        llTripadvisorFive = (LinearLayout) view.findViewById(R.id.ll_tripadvisor_five);

        btnApplyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the user gets a message, nothing is sent and the screen stays
                // open.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    FeedbackUtils.showNoInternetMessage(getActivity());
                    return;
                }
                // A callback is optional. Without one, the screen still closes and the edits are
                // not passed anywhere.
                if (callbacks != null) {
                    callbacks.onFilterApplied(hotelFilters);
                }
                getFragmentManager().popBackStack();
            }
        });

        tvDistance1 = (TextView) view.findViewById(R.id.tv_distance_1);
        tvDistance2 = (TextView) view.findViewById(R.id.tv_distance_2);
        tvDistance3 = (TextView) view.findViewById(R.id.tv_distance_3);
        tvDistance4 = (TextView) view.findViewById(R.id.tv_distance_4);
        tvDistance5 = (TextView) view.findViewById(R.id.tv_distance_5);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar(view);
        setupFilters();
    }

    private void setupToolbar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.filters));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Added in code with id 1 and order 1, and always shown as an action.
        MenuItem menuClear = toolbar.getMenu().add(Menu.NONE, 1, 1, getString(R.string.clear));
        menuClear.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuClear.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // reset() returns the object to use, and the field is replaced with it.
                // setupFilters then redraws every section from the new values.
                hotelFilters = hotelFilters.reset();
                setupFilters();
                return true;
            }
        });
    }

    /**
     * Place setup runs last and ends by calling setupDistanceFilter, so distance buttons are
     * rebuilt after the place text they depend on is set.
     */
    private void setupFilters() {
        setupStarRatingFilter();
        setupTripAdvisorRatingFilter();
        setupAmenitiesFilter();
        setupPriceFilter();
        setupLocalityFilter();
    }

    private void setupPriceFilter() {
        // The price section is only set up when both bounds are known and differ. Otherwise the
        // range bar keeps whatever state the layout or an earlier call left it in.
        if (hotelFilters.getMinPrice() != null &&
                hotelFilters.getMaxPrice() != null &&
                (hotelFilters.getMaxPrice() - hotelFilters.getMinPrice()) != 0) {
            // Removes the foreground of the range bar's card once real bounds are available.
            CardView cardView = (CardView) getView().findViewById(R.id.cv_rangebar);
            cardView.setForeground(null);
            llRangeBarContainer.setVisibility(View.VISIBLE);
            tvPriceRangeStart.setText(currencyUtils.getCurrencySymbol() + hotelFilters.getMinSelectedPrice());
            tvPriceRangeEnd.setText(currencyUtils.getCurrencySymbol() + hotelFilters.getMaxSelectedPrice());
            final int minPrice = hotelFilters.getMinPrice();
            final int maxPrice = hotelFilters.getMaxPrice();
            // Price per slider step, using integer division. Example: min 1000, max 5000 and 5
            // steps give 800, so start step 2 maps to 1000 + 1600 = 2600. When the range is
            // smaller than the step count the result is 0, and every step maps to the minimum.
            final int priceSpan = (maxPrice - minPrice) / srvPrice.getCount();
            srvPrice.setOnTrackRangeListener(new SimpleRangeView.OnTrackRangeListener() {
                @Override
                public void onStartRangeChanged(SimpleRangeView simpleRangeView, int start) {
                    int minSelectedPrice = minPrice + (priceSpan * start);
                    tvPriceRangeStart.setText(CurrencyUtils.getInstance().getCurrencySymbol() + minSelectedPrice);
                    hotelFilters.setMinSelectedPrice(minSelectedPrice);
                }

                @Override
                public void onEndRangeChanged(SimpleRangeView simpleRangeView, int end) {
                    // Example with the numbers above: end step 4 would give 1000 + 3200 = 4200,
                    // but the snap below turns it into 5000, because integer division can drop the
                    // top of the range.
                    int maxSelectedPrice = minPrice + (priceSpan * end);
                    // The last step snaps to the exact maximum price
                    if (end == srvPrice.getCount() - 1) {
                        maxSelectedPrice = maxPrice;
                    }
                    tvPriceRangeEnd.setText(CurrencyUtils.getInstance().getCurrencySymbol() + maxSelectedPrice);
                    hotelFilters.setMaxSelectedPrice(maxSelectedPrice);
                }
            });

            // Maps the selected prices back to steps by rounding down. Example: a selected minimum
            // of 2700 gives (2700 - 1000) / 800 = 2. A selected maximum of 4500 gives 3500 / 800 =
            // 4. A zero span falls back to step 0 to avoid dividing by zero.
            if (hotelFilters.getMinSelectedPrice() > hotelFilters.getMinPrice()) {
                int start = priceSpan == 0 ? 0 : (hotelFilters.getMinSelectedPrice() - hotelFilters.getMinPrice()) / priceSpan;
                srvPrice.setStart(start);
            } else {
                srvPrice.setStart(0);
            }
            if (hotelFilters.getMaxSelectedPrice() < hotelFilters.getMaxPrice()) {
                int end = priceSpan == 0 ? 0 : (hotelFilters.getMaxSelectedPrice() - hotelFilters.getMinPrice()) / priceSpan;
                srvPrice.setEnd(end);
            } else {
                srvPrice.setEnd(srvPrice.getCount() - 1);
            }
        }
    }

    private void setupDistanceFilter() {
        // Rebuilt on every setup. The distance listener, clearDistanceFilter and the place clear
        // button all rely on these lists.
        tvDistances = Arrays.asList(
                tvDistance1, tvDistance2, tvDistance3, tvDistance4, tvDistance5
        );

        tbDistances = Arrays.asList(
                tbDistance1, tbDistance2, tbDistance3, tbDistance4, tbDistance5
        );

        for (TextView tv : tvDistances) {
            tv.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.app_text_light_black_color));
        }
        // Old listeners are detached before unchecking. Otherwise a rebuild after Clear would run
        // the old listener, which stores a null distance before the value is read below.
        for (ToggleButton tb : tbDistances) {
            tb.setOnCheckedChangeListener(null);
            tb.setChecked(false);
        }
        if (hotelFilters.getMaximumDistance() != null) {
            for (int i = 0; i < tbDistances.size(); i++) {
                ToggleButton tb = tbDistances.get(i);
                // Each preset is compared with the stored distance as doubles. A stored value that
                // matches no preset leaves every button unchecked and every label in the default
                // color.
                tb.setChecked(Double.compare(distances.get(i), hotelFilters.getMaximumDistance()) == 0);
            }
            for (int i = 0; i < tvDistances.size(); i++) {
                if (Double.compare(hotelFilters.getMaximumDistance(), distances.get(i)) == 0) {
                    tvDistances.get(i).setTextColor(accentColor);
                    break;
                }
            }
        }

        CompoundButton.OnCheckedChangeListener onDistanceChange = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // An empty place text means no landmark is chosen, because setLocationFilterText
                // clears the text for the default landmark. A check is refused with a toast and
                // undone. The undoing call re-enters here with isChecked false and returns early,
                // so no distance is stored.
                TextView tvSource = (TextView) getView().findViewById(R.id.tv_landmark);
                if (tvSource.getText().toString().isEmpty()) {
                    if (isChecked) {
                        Toast.makeText(getActivity(), R.string.hotel_filter_locality_empty_msg, Toast.LENGTH_SHORT).show();
                        buttonView.setChecked(false);
                    }
                    return;
                }

                int i = tbDistances.indexOf(buttonView);

                // Checking one distance unchecks the rest, so at most one stays checked. Each
                // uncheck re-enters this listener with isChecked false, and that path clears the
                // distance before this call stores the new one.
                if (isChecked) {
                    for (int j = 0; j < tbDistances.size(); j++) {
                        ToggleButton tb = tbDistances.get(j);
                        if (j != i) {
                            tb.setChecked(false);
                        }
                    }
                }
                // Checking a button stores its distance, and unchecking it clears the distance.
                if (isChecked) {
                    hotelFilters.setMaximumDistance(distances.get(i));
                } else {
                    hotelFilters.setMaximumDistance(null);
                }
                // Colors the touched label by its new state and resets all other labels, keeping
                // at most one distance label highlighted.
                tvDistances.get(i).setTextColor(
                        isChecked ? accentColor : androidx.core.content.ContextCompat.getColor(getActivity(),
                                R.color.app_text_light_black_color));
                for (int j = 0; j < tvDistances.size(); j++) {
                    if (j != i) {
                        tvDistances.get(j).setTextColor(
                                androidx.core.content.ContextCompat.getColor(getActivity(),
                                        R.color.app_text_light_black_color));
                    }
                }
            }

        };
        for (ToggleButton tb : tbDistances) {
            tb.setOnCheckedChangeListener(onDistanceChange);
        }
    }

    private void setupLocalityFilter() {
        setLocationFilterText();
        rlLandmarkContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker seeded with the current place text and the latitude and
                // longitude of the search request.
                LocationAutoCompleterFragment locationAutoCompleterFragment =
                        LocationAutoCompleterFragment.newInstance(tvLandmark.getText().toString(),
                                hotelFilters.getHotelSearchRequest().getLatitude(),
                                hotelFilters.getHotelSearchRequest().getLongitude());
                // Makes this fragment the target, so the picker can reach it and deliver the
                // choice through onResult.
                locationAutoCompleterFragment.setTargetFragment(HotelResultFilterFragment.this, 1);
                // The picker is added on top of android.R.id.content with a back-stack entry, and
                // onResult pops it. commitAllowingStateLoss commits even after the state has been
                // saved, at the cost of that transaction possibly being lost.
                getFragmentManager().beginTransaction()
                        .add(android.R.id.content, locationAutoCompleterFragment, LocationAutoCompleterFragment.TAG2)
                        .addToBackStack(LocationAutoCompleterFragment.TAG2)
                        .commitAllowingStateLoss();
            }
        });

        ivLandmarkClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps in the default landmark built from the search request, which
                // setLocationFilterText treats as no place chosen and shows as a hint. The
                // distance is dropped as well, because a distance needs a landmark.
                Landmark landmark = Landmark.buildDefault(hotelFilters.getHotelSearchRequest());
                hotelFilters.setLandmark(landmark);
                hotelFilters.setMaximumDistance(null);
                setLocationFilterText();
                // Runs after the text is cleared, so the unchecks it causes take the listener's
                // early return for an empty place.
                clearDistanceFilter();
            }
        });

        setupDistanceFilter();
    }

    private void setLocationFilterText() {
        // A real landmark shows its name and the clear icon. The default landmark shows a hint
        // instead, for example "Search locations in Lisbon", or just "Search locations" when the
        // city name is empty.
        if (!hotelFilters.getLandmark().isDefault(hotelFilters.getHotelSearchRequest())) {
            tvLandmark.setText(hotelFilters.getLandmark().getName());
            ivLandmarkClear.setVisibility(View.VISIBLE);
        } else {
            StringBuilder hint = new StringBuilder("Search locations");
            if (StringUtils.isNotEmpty(hotelFilters.getHotelSearchRequest().getCityName())) {
                hint.append(" in ").append(hotelFilters.getHotelSearchRequest().getCityName());
            }
            tvLandmark.setHint(hint);
            // The empty text is what the distance listener checks to block distance choices.
            tvLandmark.setText("");
            ivLandmarkClear.setVisibility(View.INVISIBLE);
        }
    }

    private void setupTripAdvisorRatingFilter() {

        // Row i sets a minimum rating of i + 1 and redraws the five rows.
        LinearLayout[] lay = {
                llTripadvisorOne, llTripadvisorTwo,
                llTripadvisorThree, llTripadvisorFour, llTripadvisorFive
        };
        for (int i = 0; i < lay.length; i++) {
            final int finalI = i;
            lay[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hotelFilters.setMinTripAdvisorRating(finalI + 1);
                    refreshTripAdvisorRatingFilter();
                }
            });
        }

        refreshTripAdvisorRatingFilter();
    }

    private void refreshTripAdvisorRatingFilter() {
        TextView[] tv = {
                tvTripadvisorOne, tvTripadvisorTwo,
                tvTripadvisorThree, tvTripadvisorFour, tvTripadvisorFive
        };
        ImageView[] iv = {
                ivTripadvisorOne, ivTripadvisorTwo,
                ivTripadvisorThree, ivTripadvisorFour, ivTripadvisorFive
        };
        // Expects a minimum rating from 1 to 5. For rating r, rows r through 5 are drawn dark with
        // the full icon and rows 1 to r - 1 grey. Example: r = 3 lights rows 3, 4 and 5 and greys
        // rows 1 and 2.
        for (int i = hotelFilters.getMinTripAdvisorRating() - 1; i < 5; i++) {
            tv[i].setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.app_text_dark_black_color));
            iv[i].setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.hot_ic_tripadvisor));
        }
        for (int i = 0; i < hotelFilters.getMinTripAdvisorRating() - 1; i++) {
            tv[i].setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.app_text_light_black_color));
            iv[i].setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.hot_ic_tripadvisor_grey));
        }
    }

    private void setupStarRatingFilter() {
        TextView[] tvStars = {tvOneStar, tvTwoStar, tvThreeStar, tvFourStar, tvFiveStar};
        ImageView[] ivStars = {ivOneStar, ivTwoStar, ivThreeStar, ivFourStar, ivFiveStar};
        tbStars = Arrays.asList(
                tbOneStar, tbTwoStar, tbThreeStar, tbFourStar, tbFiveStar
        );

        // Draws each star label from the stored set before any listener is attached. A rating in
        // the set gets the accent color and the orange star.
        Set<Integer> selectedRatings = hotelFilters.getSelectedRatings();
        for (int i = 1; i < 6; i++) {
            if (selectedRatings.contains(i)) {
                tvStars[i - 1].setTextColor(accentColor);
                ivStars[i - 1].setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.hot_ic_orange_star));
            } else {
                tvStars[i - 1].setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.app_text_light_black_color));
                ivStars[i - 1].setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.hot_ic_gray_star));
            }
        }

        CompoundButton.OnCheckedChangeListener onRatingChange = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Example: tbThreeStar sits at index 2, so it adds or removes rating 3.
                int i = tbStars.indexOf(buttonView);
                Set<Integer> selectedRatings = hotelFilters.getSelectedRatings();
                if (isChecked) {
                    if (!selectedRatings.contains(i + 1)) {
                        hotelFilters.getSelectedRatings().add(i + 1);
                    }
                    tvStars[i].setTextColor(accentColor);
                    ivStars[i].setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.hot_ic_orange_star));
                } else {
                    if (selectedRatings.contains(i + 1)) {
                        // Set has no index-based remove, so i + 1 is boxed and the rating value
                        // itself is removed.
                        hotelFilters.getSelectedRatings().remove(i + 1);
                    }
                    tvStars[i].setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.cmp_gray_dark));
                    ivStars[i].setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.hot_ic_gray_star));
                }
            }
        };
        for (int i = 0; i < tbStars.size(); i++) {
            ToggleButton tb = tbStars.get(i);
            // The checked state comes from the stored set. The new listener is attached right
            // after, so this setChecked is not handled by it.
            tb.setChecked(hotelFilters.getSelectedRatings().contains(i + 1));
            tb.setOnCheckedChangeListener(onRatingChange);
        }
    }

    /**
     * Builds one amenity row. The checkbox only mirrors the row's toggle and starts unchecked, and
     * the toggle's listener keeps the two in step.
     */
    private View getAmenityRow(final String name, int icon) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_filter_amenities, null, false);
        CheckBox cb = (CheckBox) view.findViewById(R.id.checkBox);
        cb.setChecked(false);
        TextView tvAmenity = (TextView) view.findViewById(R.id.tv_amenity);
        tvAmenity.setText(name);
        ImageView ivAmenity = (ImageView) view.findViewById(R.id.iv_amenity);
        ivAmenity.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getActivity(), icon));
        return view;
    }

    private void setupFreeCancellationFilter() {
        final View view = getAmenityRow("Free Cancellation", R.drawable.hot_ic_free_cancellation);
        ToggleButton tb = (ToggleButton) view.findViewById(R.id.tb_amenity);
        // The listener is attached before the initial setChecked, so the stored flag also ticks
        // the checkbox when the row is built.
        tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CheckBox cb = (CheckBox) view.findViewById(R.id.checkBox);
                cb.setChecked(isChecked);
                hotelFilters.setFreeCancellation(isChecked);
            }
        });
        tb.setChecked(hotelFilters.isFreeCancellation());
        // Registered with the other toggles so that All and None also flip free cancellation.
        tbAmenities.add(tb);
        llAmenities.addView(view);
    }

    private void setupFreeBreakfastFilter() {
        final View view = getAmenityRow("Free Breakfast", R.drawable.hot_ic_free_breakfast);
        ToggleButton tb = (ToggleButton) view.findViewById(R.id.tb_amenity);
        tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CheckBox cb = (CheckBox) view.findViewById(R.id.checkBox);
                cb.setChecked(isChecked);
                hotelFilters.setFreeBreakfast(isChecked);
            }
        });
        tb.setChecked(hotelFilters.isFreeBreakfast());
        // Registered with the other toggles so that All and None also flip free breakfast.
        tbAmenities.add(tb);
        llAmenities.addView(view);
    }

    private void setupAmenitiesFilter() {
        // Rows are removed first, so redrawing after Clear does not add a second copy of each one.
        llAmenities.removeAllViews();

        setupFreeCancellationFilter();
        setupFreeBreakfastFilter();

        List<HotelAmenity> amenities = Arrays.asList(
                HotelAmenity.HIGH_SPEED_INTERNET,
                HotelAmenity.PARKING,
                HotelAmenity.SWIMMING_POOL,
                HotelAmenity.BAR_LOUNGE,
                HotelAmenity.SPA_BATH_JACUZZI,
                HotelAmenity.GYMNASIUM);
        for (final HotelAmenity amenity : amenities) {
            final View amenityView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_filter_amenities, null, false);
            ((CheckBox) amenityView.findViewById(R.id.checkBox)).setChecked(false);
            ((TextView) amenityView.findViewById(R.id.tv_amenity)).setText(amenity.getName());
            ((ImageView) amenityView.findViewById(R.id.iv_amenity)).setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getActivity(), HotelLibUtils.getAmenityIcon(amenity)));
            ToggleButton tbAmenity = (ToggleButton) amenityView.findViewById(R.id.tb_amenity);
            tbAmenity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Any manual toggle of a listed amenity drops the all-selected flag, including
                    // the toggles made by the All button.
                    hotelFilters.setAllAmenitiesSelected(false);
                    ((CheckBox) amenityView.findViewById(R.id.checkBox)).setChecked(isChecked);
                    if (isChecked) {
                        // Adding and removing work on the amenity set held by hotelFilters, so the
                        // filters see the change at once.
                        hotelFilters.getAmenities().add(amenity);
                    } else {
                        hotelFilters.getAmenities().remove(amenity);
                    }
                }
            });
            // Set after the listener is attached, so a stored amenity also ticks its checkbox and
            // goes through the add path.
            tbAmenity.setChecked(hotelFilters.getAmenities().contains(amenity));
            tbAmenities.add(tbAmenity);
            llAmenities.addView(amenityView);
        }

        if (hotelFilters.isAllAmenitiesSelected()) {
            // Checks every registered toggle, and their listeners record each choice in
            // hotelFilters.
            for (ToggleButton tbAmenity : tbAmenities) {
                tbAmenity.setChecked(true);
            }
        }
        btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toggle is checked first and the flag is set afterwards. Each toggle's
                // listener clears the flag, so setting it first would leave it false.
                for (ToggleButton tbAmenity : tbAmenities) {
                    tbAmenity.setChecked(true);
                }
                hotelFilters.setAllAmenitiesSelected(true);
            }
        });
        btnNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking each toggle runs its listener, which removes the amenity or turns off
                // the free flag.
                hotelFilters.setAllAmenitiesSelected(false);
                for (ToggleButton tbAmenity : tbAmenities) {
                    tbAmenity.setChecked(false);
                }
            }
        });
    }

    /**
     * Needs tbDistances and tvDistances, which setupDistanceFilter builds. Each uncheck can run
     * the distance listener, and the explicit null below clears the distance whichever path that
     * listener takes.
     */
    private void clearDistanceFilter() {
        for (ToggleButton tb : tbDistances) {
            tb.setChecked(false);
        }
        hotelFilters.setMaximumDistance(null);
        for (TextView tv : tvDistances) {
            tv.setTextColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.app_text_light_black_color));
        }
    }

    /** Takes the price bounds a finished search found and shows the price filter on them. */
    public void enablePriceFilter(HotelFilters filters) {
        // Copies only the four price values into the fragment's own filters, so the user's other
        // edits stay as they are.
        hotelFilters.setMinPrice(filters.getMinPrice());
        hotelFilters.setMaxPrice(filters.getMaxPrice());
        hotelFilters.setMinSelectedPrice(filters.getMinSelectedPrice());
        hotelFilters.setMaxSelectedPrice(filters.getMaxSelectedPrice());
        // Without a view the values are only stored. setupFilters draws them when the view is next
        // set up.
        if (getView() != null) {
            setupPriceFilter();
        }
    }

    /**
     * The callback is held only in a field and not in the arguments, so a re-created fragment has
     * none until this is called again.
     */
    public void setCallback(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onResult(final Landmark landmark) {
        // Stores the picked landmark and shows its name before closing the picker.
        hotelFilters.setLandmark(landmark);
        setLocationFilterText();
        // The pop is posted to the main thread's queue, so it runs after this call returns rather
        // than in the middle of the picker's own callback.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                getFragmentManager().popBackStack();
            }
        });
        // Set after setLocationFilterText, so the clear icon is visible whatever that method
        // chose.
        ivLandmarkClear.setVisibility(View.VISIBLE);
    }

    /**
     * Receives the same HotelFilters object this fragment edited, when Apply is pressed with a
     * network available.
     */
    public interface Callbacks {
        void onFilterApplied(HotelFilters hotelFilters);
    }
}
