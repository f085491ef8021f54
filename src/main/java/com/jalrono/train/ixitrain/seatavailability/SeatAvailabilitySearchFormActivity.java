/*
 * Search form for seat availability that hosts a train-between-stations search fragment and a
 * train name or number search fragment, and reacts to results from either one. Results from the
 * between-stations search are filtered down to trains whose seats can be checked. The first
 * remaining train then opens the availability calendar with the whole list, while a directly
 * picked train opens the calendar only if its seats can be checked. A native ad is also added
 * below the form.
 */
package com.jalrono.train.ixitrain.seatavailability;

import android.os.Bundle;
import android.widget.Toast;

import com.github.johnpersano.supertoasts.SuperToast;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.components.framework.TaskResult;
import com.jalrono.lib.components.promotion.ads.AdConfig;
import com.jalrono.lib.components.promotion.ads.DefaultNativeAdRenderer;
import com.jalrono.lib.components.promotion.ads.NativeAdLoader;
import com.jalrono.lib.components.promotion.ads.entity.NativeAdRequest;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.fragments.TrainNameOrNumberFragment;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.model.TrainBetweenSearchRequest;
import com.jalrono.train.ixitrain.fragments.TrainBetweenFragment;
import com.jalrono.train.ixitrain.util.AppUtils;

import java.util.Date;
import java.util.List;
import java.util.ListIterator;

public class SeatAvailabilitySearchFormActivity extends BaseAppCompatActivity
        implements TrainNameOrNumberFragment.OnTrainSelectedListener, TrainBetweenFragment.OnTrainsResultListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seat_availability_search_form);

        getSupportActionBar().setTitle(R.string.title_activity_seat_availability_search_form);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Fragments are looked up by tag so a recreated activity reuses the existing ones instead
        // of adding duplicates. The listener is set again each time so it points at the current
        // activity.
        TrainBetweenFragment trainBetweenSearchFragment = (TrainBetweenFragment) getSupportFragmentManager()
            .findFragmentByTag(TrainBetweenFragment.TAG);
        if (trainBetweenSearchFragment == null) {
            trainBetweenSearchFragment = TrainBetweenFragment.newInstance();
            getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fl_train_between_search_container, trainBetweenSearchFragment,
                    TrainBetweenFragment.TAG).commit();
        }
        trainBetweenSearchFragment.setTrainsListener(this);

        TrainNameOrNumberFragment trainNameOrNumberSearchFragment = (TrainNameOrNumberFragment) getSupportFragmentManager()
            .findFragmentByTag(TrainNameOrNumberFragment.TAG);
        if (trainNameOrNumberSearchFragment == null) {
            trainNameOrNumberSearchFragment = TrainNameOrNumberFragment.newInstance();
            getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fl_train_name_or_number_search_container, trainNameOrNumberSearchFragment,
                    TrainNameOrNumberFragment.TAG).commit();
        }
        trainNameOrNumberSearchFragment.setListener(this);

        // The ad unit is looked up by this class's simple name.
        String pageName = AdConfig.getAdUnitId(getClass().getSimpleName());
        DefaultNativeAdRenderer defaultNativeAdRenderer =
            new DefaultNativeAdRenderer(R.layout.pnr_native_ad_container_card, R.layout.pnr_native_ad);

        NativeAdLoader.addNativeAd(getSupportFragmentManager(), R.id.fl_ad_container,
            defaultNativeAdRenderer, NativeAdRequest.create(pageName));
    }

    @Override
    public void onTrainsResult(List<Train> trains, Date travelDate) {
        // Wraps the plain list in a result without an exception, and builds a request with null
        // stations and the chosen travel date so the shared handler can be reused.
        onTrainsSearched(new TaskResult<List<Train>, ResultException>(trains),
            TrainBetweenSearchRequest.build(null, null, travelDate, false));
    }

    /**
     * An exception shows its message in a toast. Otherwise a non-empty list is filtered in place,
     * and if filtering removes every train, nothing opens and no message is shown.
     */
    public void onTrainsSearched(TaskResult<List<Train>, ResultException> result, TrainBetweenSearchRequest request) {
        if (result.hasException()) {
            Toast.makeText(this, result.getException().getMessage(), Toast.LENGTH_LONG).show();
        } else if (result.getResult() != null && result.getResult().size() > 0) {
            filterTrains(result.getResult(), request);

            if (result.getResult().size() > 0) {
                JalronoTracker.getInstance().sendEvent(getApplicationContext(),
                    getClass().getSimpleName(), "click_seat_availability_calendar",
                    "train", result.getResult().get(0).getTrainNumber());
                // The first remaining train is preselected, and the full filtered list is passed
                // so the calendar can switch between trains.
                startActivity(SeatAvailabilityCalendarActivity.createIntent(
                    SeatAvailabilitySearchFormActivity.this,
                    SeatAvailabilityCalendarActivity.Mode.MODE_TRAIN_ALTERABLE, result.getResult().get(0), null,
                    result.getResult(), null, request.getDepartDate()));
            }
        }
    }

    /**
     * Removes trains through the ListIterator, so the list must support removal. The check is told
     * whether the request lacks a depart date.
     */
    private void filterTrains(List<Train> trains, TrainBetweenSearchRequest request) {
        if (trains != null && trains.size() > 0) {
            ListIterator<Train> trainListIterator = trains.listIterator();
            while (trainListIterator.hasNext()) {
                Train train = trainListIterator.next();
                if (!AppUtils
                    .canCheckSeats(train, null == request.getDepartDate())) {
                    trainListIterator.remove();
                }
            }
        }
    }

    @Override
    public void onTrainSelected(Train train) {
        // For trains that fail the check, a styled toast appears for 2750 ms instead of opening
        // the calendar.
        if (AppUtils.canCheckSeats(train, true)) {
            JalronoTracker.getInstance().sendEvent(getApplicationContext(),
                getClass().getSimpleName(), "click_seat_availability_calendar",
                "train", train.getTrainNumber());
            // Only the train is passed, with no list or date, and the calendar opens in the mode
            // where stations can be changed.
            startActivity(SeatAvailabilityCalendarActivity.createIntent(this,
                SeatAvailabilityCalendarActivity.Mode.MODE_STATIONS_ALTERABLE, train, null, null, null, null));
        } else {
            SuperToast.create(this, this.getString(R.string.seat_availability_error),
                2750, com.github.johnpersano.supertoasts.util.Style
                    .getStyle(2, SuperToast.Animations.FLYIN)).show();
        }
    }

}
