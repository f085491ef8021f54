/*
 * Shows the screen offered when a train search finds nothing: a title built from the search, one
 * tappable row per alternate route and per alternate date, and, when the view model enables it, a
 * request for other travel options. onCreate reads the search request and the alternate dates and
 * routes from the fragment arguments and logs an analytics event. onViewCreated then builds the
 * rows from those two objects, so both arguments must be present before the view is made. Row taps
 * go to RouteClickListener and DateClickListener, and fetched travel options reach routeObserver
 * through the view model's LiveData.
 */
package com.jalrono.train.ixitrain.trainbooking.listing;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.jalrono.lib.components.fragment.BaseFragment;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.model.TrainBetweenSearchRequest;
import com.jalrono.train.ixitrain.multiproduct.model.MultiProductAlternateTravelOptions;
import com.jalrono.train.ixitrain.trainbooking.search.models.AlternateTrainDateAndRoute;
import com.jalrono.train.ixitrain.trainbooking.search.models.AlternateTrainRoute;

import app.main.lib.components.network.NetworkManager;
import app.main.lib.utils.DateUtils;
import app.main.train.core.alternate.routes.AlternateRoutesHandler;
import app.main.train.core.alternate.routes.AlternateRoutesHandlerImpl;
import app.main.train.core.analytics.AnalyticsTracker;
import app.main.train.core.databinding.FragmentAlternateTrainBinding;
import app.main.train.core.databinding.RowItemAlternateDateBinding;
import app.main.train.core.databinding.RowItemAlternateRouteBinding;
import app.main.train.core.listing.alternate.AlternateTravelOptionsObserver;
import app.main.train.core.listing.alternate.DateClickListener;
import app.main.train.core.listing.alternate.RouteClickListener;
import app.main.train.core.travel.AlternateTrainViewModel;
import app.main.train.core.travel.callbacks.AlternateTrainCallbacks;
import app.main.train.core.travel.repository.AlternateTrainRepository;
import app.main.train.core.travel.viewmodel.AlternateTrainViewModelBase;

import java.text.ChoiceFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AlternateTrainDatesAndRoutesFragment extends BaseFragment {


    /**
     * The canonical class name, so the tag is the same for every instance of this fragment.
     */
    public static final String FRAGMENT_TAG = AlternateTrainDatesAndRoutesFragment.class.getCanonicalName();

    public FragmentAlternateTrainBinding binding;

    public TrainBetweenSearchRequest searchRequest;

    public DateRouteListener listener;

    public AlternateTrainDateAndRoute alternateTrainDateAndRoute;

    /**
     * Set in onAttach only when the host context implements AlternateTrainCallbacks, and stays
     * null otherwise.
     */
    @Nullable
    public AlternateTrainCallbacks callbacks;

    /**
     * Built lazily by getViewModel and then reused, so later calls hand the same handler to the
     * view model factory.
     */
    @Nullable
    public AlternateRoutesHandler routesHandler;

    /**
     * Receives this fragment, and is registered against the view lifecycle in onViewCreated when
     * alternate travel options are fetched.
     */
    public Observer<MultiProductAlternateTravelOptions> routeObserver = new AlternateTravelOptionsObserver(this);

    /**
     * Returns the AlternateTrainViewModel scoped to this fragment. ViewModelProviders returns the
     * existing instance on later calls, so the factory, with the repository and routesHandler
     * built here, only takes effect the first time the view model is created.
     */
    @NonNull
    public final AlternateTrainViewModelBase getViewModel() {
        NetworkManager networkManager = NetworkManager.getInstance();
        AlternateTrainRepository alternateTrainRepository = new AlternateTrainRepository(networkManager);
        // The handler is built from getContext(), so the first call must come once the fragment is
        // attached, which onViewCreated satisfies.
        if (routesHandler == null) {
            routesHandler = new AlternateRoutesHandlerImpl(getContext());
        }

        return ViewModelProviders.of(this,
                new AlternateTrainViewModel.AlternateTrainViewModelFactory(alternateTrainRepository, routesHandler))
                .get(AlternateTrainViewModel.class);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement the interface are still accepted, and callbacks just stays
        // null.
        if (context instanceof AlternateTrainCallbacks) {
            callbacks = (AlternateTrainCallbacks) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both arguments are cast without checks, so the fragment must be created with a Bundle
        // holding these two keys, because every later step reads the values.
        searchRequest = (TrainBetweenSearchRequest) getArguments()
                .getSerializable("KEY_TRAIN_BETWEEN_SEARCH_REQUEST");
        alternateTrainDateAndRoute = (AlternateTrainDateAndRoute) getArguments()
                .getSerializable("KEY_ALTERNATE_DATE_AND_ROUTE");

        FragmentActivity activity = getActivity();
        String tag = AnalyticsTracker.TAG;
        // Any exception while gathering fields or tracking, for instance from a missing station,
        // is caught here, so analytics cannot stop the fragment from being created.
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("Origin", searchRequest.getOriginStation().getCityName());
            map.put("Destination", searchRequest.getDestStation().getCityName());
            map.put("Origin Code", searchRequest.getOriginStation().getStationCode());
            map.put("Destination Code", searchRequest.getDestStation().getStationCode());
            map.put("Origin Airport Code", searchRequest.getOriginStation().getAirportCode());
            map.put("Destination Airport Code", searchRequest.getDestStation().getAirportCode());
            map.put("Leave Date", searchRequest.getSearchDate());
            // This flag is true whenever a search date is present and false for a date-less
            // search.
            map.put("Is Dated Search", searchRequest.getSearchDate() != null);
            map.put("Class", searchRequest.getSelectedClass());
            // The same map serves both as search properties and as the payload of the event.
            AnalyticsTracker.setSearchProperties(activity, map);
            AnalyticsTracker.trackEvent(activity, "Alternate Train Suggestions", map);
        } catch (Exception e) {
            h.e.a.a.b(e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater,
                R.layout.train_fragment_alternate_train_date_and_route, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A dated search puts the depart date in the title, as short weekday, day and month. A
        // date-less search puts the origin and destination station codes there instead.
        if (searchRequest.getDepartDate() != null) {
            binding.tvTitle.setText(String.format(
                    getString(R.string.train_no_trains_found_alternate_route_title),
                    DateUtils.format(searchRequest.getDepartDate(), "EEE, d MMM")));
        } else {
            binding.tvTitle.setText(String.format(
                    getString(R.string.train_no_trains_found_alternate_route_title_date_less_search),
                    searchRequest.getOriginStation().getStationCode(),
                    searchRequest.getDestStation().getStationCode()));
        }
        binding.tvDescription.setText(getString(R.string.train_no_train_found_alternate_route_description));

        // The routes section is filled and made visible only when the list is non-null and
        // non-empty. Otherwise it keeps the visibility set in the layout.
        if (alternateTrainDateAndRoute.getAlternateTrainRoutes() != null
                && !alternateTrainDateAndRoute.getAlternateTrainRoutes().isEmpty()) {

            List<AlternateTrainRoute> alternateTrainRouteList =
                    alternateTrainDateAndRoute.getAlternateTrainRoutes();

            // Clears any children the container holds, so only the rows built below are shown.
            binding.layoutAlternateRoutes.llContainer.removeAllViews();
            for (AlternateTrainRoute route : alternateTrainRouteList) {

                // The row is inflated without a parent, so it has no layout params until they are
                // set explicitly further down.
                RowItemAlternateRouteBinding alternateRouteBinding =
                        DataBindingUtil.inflate(
                                LayoutInflater.from(getContext()),
                                R.layout.train_row_item_alternate_route,
                                null, false);

                alternateRouteBinding.tvOriginCode.setText(route.getOriginStationCode());
                alternateRouteBinding.tvOriginName.setText(route.getOriginStationName());
                alternateRouteBinding.tvDestinationCode.setText(route.getDestinationStationCode());
                alternateRouteBinding.tvDestinationName.setText(route.getDestinationStationName());


                // one train gets the singular text, anything above gets the plural one
                double[] limits = {1.0, ChoiceFormat.nextDouble(1.0)};
                String[] dayWeekStrings = {
                        getString(R.string.train_alternate_routes_train_count_single_train),
                        getString(R.string.train_alternate_routes_train_count),

                };

                // ChoiceFormat picks the string whose limit is the largest one not above the
                // count, and a count below the first limit uses the first string. A count of 3 is
                // at least nextDouble(1.0) and gets the plural text, while 1, and also 0, get the
                // singular one.
                ChoiceFormat form = new ChoiceFormat(limits, dayWeekStrings);
                String pattern = form.format(route.getTrainCount());
                // The chosen string is itself a format pattern, and its placeholder receives the
                // count as text, for example "3".
                String actualPatternReplaced = String.format(pattern, String.valueOf(route.getTrainCount()));
                alternateRouteBinding.tvTrainCount.setText(actualPatternReplaced);

                // This keeps at most one decimal digit and drops a trailing zero, so 12.34 becomes
                // "12.3" and 5.0 becomes "5".
                DecimalFormat df = new DecimalFormat("###.#");
                // set distance from original source if there is a difference
                if (route.getOriginDistance() > 0) {
                    alternateRouteBinding.tvOriginDistance.setText(String.format(
                            getString(R.string.train_alternate_route_distance_from_station),
                            String.valueOf(df.format(route.getOriginDistance())),
                            searchRequest.getOriginStation().getStationCode()));
                    alternateRouteBinding.tvOriginDistance.setVisibility(View.VISIBLE);
                    // Distances above 25 also switch the text to the organe_light color. From just
                    // above 0 up to 25, the color from the layout stays.
                    if (route.getOriginDistance() > 25) {
                        alternateRouteBinding.tvOriginDistance.setTextColor(ContextCompat.getColor(getContext(), R.color.organe_light));
                    }
                }

                // set distance from actual destination station if there is a difference
                if (route.getDestinationDistance() > 0) {
                    alternateRouteBinding.tvDestinationDistance.setText(String.format(
                            getString(R.string.train_alternate_route_distance_from_station),
                            String.valueOf(df.format(route.getDestinationDistance())),
                            searchRequest.getDestStation().getStationCode()));
                    alternateRouteBinding.tvDestinationDistance.setVisibility(View.VISIBLE);
                    // This uses the same threshold and color rule as the origin distance.
                    if (route.getDestinationDistance() > 25) {
                        alternateRouteBinding.tvDestinationDistance.setTextColor(ContextCompat.getColor(getContext(), R.color.organe_light));
                    }
                }

                // The highlight label is shown only for highlighted routes, and other rows keep
                // the layout's visibility.
                if (route.isHighlighted()) {
                    alternateRouteBinding.tvHighlight.setVisibility(View.VISIBLE);
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                // setMargins takes pixels, so each route row gets a 12 pixel gap above it
                // regardless of screen density.
                params.setMargins(0, 12, 0, 0);

                alternateRouteBinding.getRoot().setLayoutParams(params);

                // Tapping a row hands this fragment and the tapped route to RouteClickListener.
                alternateRouteBinding.getRoot().setOnClickListener(new RouteClickListener(this, route));

                binding.layoutAlternateRoutes.llContainer.addView(alternateRouteBinding.getRoot());

            }
            // The section becomes visible only after all of its rows have been added.
            binding.layoutAlternateRoutes.getRoot().setVisibility(View.VISIBLE);
        }

        // This is the same null and empty check as for routes, applied to the alternate dates.
        if (alternateTrainDateAndRoute.getAlternateDates() != null
                && !alternateTrainDateAndRoute.getAlternateDates().isEmpty()) {


            List<Date> alternateTrainDateList =
                    alternateTrainDateAndRoute.getAlternateDates();


            binding.layoutAlternateDates.llContainer.removeAllViews();
            for (Date date : alternateTrainDateList) {
                RowItemAlternateDateBinding rowItemAlternateDateBinding =
                        DataBindingUtil.inflate(
                                LayoutInflater.from(getContext()),
                                R.layout.train_row_item_alternate_date, null, false);

                // Dates use the same weekday, day and month pattern as the dated title.
                rowItemAlternateDateBinding.tvDate.setText(
                        DateUtils.format(date, "EEE, d MMM"));

                // Each date row passes this fragment and its own date to DateClickListener.
                rowItemAlternateDateBinding.getRoot().setOnClickListener(new DateClickListener(this, date));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                // Each date row gets a 20 pixel left margin and, unlike route rows, no top margin.
                params.setMargins(20, 0, 0, 0);

                rowItemAlternateDateBinding.getRoot().setLayoutParams(params);

                binding.layoutAlternateDates.llContainer.addView(rowItemAlternateDateBinding.getRoot());

            }
            binding.layoutAlternateDates.getRoot().setVisibility(View.VISIBLE);
        }

        // Travel options are requested only when the view model enables them and both station
        // codes are known.
        if (getViewModel().isAlternateTravelOptionsEnabled()) {

            String sourceStationCode = searchRequest.getOriginStation().getStationCode();
            String destinationStationCode = searchRequest.getDestStation().getStationCode();

            if (sourceStationCode != null && destinationStationCode != null) {
                // Observing with the view lifecycle owner detaches routeObserver when the view is
                // destroyed. The observer is registered before the fetch starts, so it is already
                // in place when the result is posted.
                getViewModel().getTravelOptionsLiveData()
                        .observe(getViewLifecycleOwner(), routeObserver);
                getViewModel().fetchAlternateTravelOptions(searchRequest);
            }
        }
    }

    /**
     * Declares one callback for a chosen alternate date and one for a chosen alternate route.
     */
    public interface DateRouteListener {

        void onDateSelected(Date date);

        void onRouteSelected(AlternateTrainRoute alternateTrainRoute);

    }
}
