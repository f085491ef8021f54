/*
 * newInstance stores the itinerary as a serializable argument, onViewCreated reads it back after
 * inflation, and setUpCoverData binds it to the labels and the button. Button taps branch on
 * whether the companion package is installed: if it is, trainMoreInfo runs and an event is
 * tracked, otherwise a market: URI is started.
 */
package com.jalrono.mypnrlib.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.fragments.BaseFragment;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.AppInfo;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.mypnrlib.R;
import com.jalrono.mypnrlib.model.train.TrainItinerary;

/**
 * Cover card for a train PNR showing the destination and boarding date, with a button that opens
 * the com.jalrono.train.ixitrain app or its store listing.
 */
public class TrainPnrDetailCoverFragment extends BaseFragment {
    private static final String TAG = TrainPnrDetailCoverFragment.class.getSimpleName();

    public static final String TAG2 = TrainPnrDetailCoverFragment.class.getCanonicalName();

    /**
     * Argument key used by newInstance and read back in onViewCreated.
     */
    private static final String KEY_TRAIN_ITINERARY = "KEY_TRAIN_ITINERARY";

    public static TrainPnrDetailCoverFragment newInstance(TrainItinerary trainItinerary) {
        TrainPnrDetailCoverFragment frgmtTrainPnrDetailCover = new TrainPnrDetailCoverFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_TRAIN_ITINERARY, trainItinerary);
        frgmtTrainPnrDetailCover.setArguments(args);
        return frgmtTrainPnrDetailCover;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pnr_fragment_cover_train_detail, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments must come from newInstance; without them getArguments() returns null here.
        final TrainItinerary trip = (TrainItinerary) getArguments()
                .getSerializable(KEY_TRAIN_ITINERARY);
        setUpCoverData(view, trip);
    }

    private void setUpCoverData(View view, final TrainItinerary trip) {
        TextView destination = (TextView) view.findViewById(R.id.orgDestCode);
        destination.setTypeface(FontUtils.getTypeface());
        // The label falls back in order: embark city, then deboarding station name, then
        // deboarding station code; with no city but a station name, the name is shown.
        if (trip.getTrainEmbarkCity() != null) {
            destination.setText(String.format(getResources().getString(R.string.trip_to),
                    trip.getTrainEmbarkCity()));
        } else if (trip.getDeboardingStationName() != null) {
            destination.setText(String.format(getResources().getString(R.string.trip_to),
                    trip.getDeboardingStationName()));
        } else {
            destination.setText(String.format(getResources().getString(R.string.trip_to),
                    trip.getDeboardingStationCode()));
        }

        TextView tripDate = (TextView) view.findViewById(R.id.train_trip_date);
        tripDate.setTypeface(FontUtils.getTypeface());
        // Without a scheduled board time the date label keeps whatever text the layout gives it;
        // otherwise the time is formatted with the given pattern in the Asia/Kolkata zone.
        if (trip.getScheduledBoardTime() != null) {
            tripDate.setText(DateUtils.formatDate(trip.getScheduledBoardTime(), "EEE, d MMM yy",
                    "Asia/Kolkata"));
        }

        Button trainApp = (Button) view.findViewById(R.id.button_train_app);
        trainApp.setTypeface(FontUtils.getTypeface());
        trainApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppInfo.isPackageInstalled(getActivity(), "com.jalrono.train.ixitrain")) {
                    // trainMoreInfo repeats the installed check itself, and the tracking event is
                    // sent only after it returns.
                    trainMoreInfo(trip);

                    JalronoTracker.getInstance().trackEvent(getActivity(),
                            TrainPnrDetailCoverFragment.this.getClass().getSimpleName(),
                            "Train Info");
                } else {
                    // Starting the market: URI needs an app that handles it; without one,
                    // ActivityNotFoundException is logged to Crashlytics and the tap does nothing
                    // else.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.jalrono.train.ixitrain")));
                    } catch (ActivityNotFoundException ex) {
                        Crashlytics.logException(ex);
                    }
                }
            }
        });
    }

    /**
     * Repeats the installed check, so callers other than the button also get the store fallback.
     */
    public void trainMoreInfo(TrainItinerary trip) {
        if (AppInfo.isPackageInstalled(getActivity(), "com.jalrono.train.ixitrain")) {
            try {
                // Any exception from tracking is swallowed so it cannot stop the launch below.
                JalronoTracker.getInstance().trackEvent(getActivity(),
                        this.getClass().getSimpleName(),
                        "train_app_more_info", "trainNumber", trip.getTrainNumber());
            } catch (Exception e) {
            }
            try {
                // Tries an intent with the companion app's action string and the train number as
                // an extra; if starting it throws, for example because nothing handles that
                // action, the package's launch intent is started instead, without the train
                // number.
                Intent intent = new Intent("com.jalrono.train.ixitrain.TrainNameOrNumberActivity");
                intent.putExtra("trainNumber", trip.getTrainNumber());
                startActivity(intent);
            } catch (Exception e) {
                Intent launchIntent = getActivity().getPackageManager()
                        .getLaunchIntentForPackage("com.jalrono.train.ixitrain");
                startActivity(launchIntent);
            }
        } else {
            // Reached only when the package is missing at this second check.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=com.jalrono.train.ixitrain")));
        }
    }
}
