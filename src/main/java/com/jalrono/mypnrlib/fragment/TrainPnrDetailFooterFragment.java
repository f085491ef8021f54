/*
 * Shows up to two action areas, coach position and running status, and forwards taps on them to a
 * host Callbacks along with the itinerary. The itinerary comes from the arguments set in
 * newInstance, and each area is made visible and clickable only when the itinerary qualifies for
 * it.
 */
package com.jalrono.mypnrlib.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrono.mypnrlib.R;
import com.jalrono.mypnrlib.model.train.TrainItinerary;

public class TrainPnrDetailFooterFragment extends Fragment {
    public static final String TAG = TrainPnrDetailFooterFragment.class.getSimpleName();

    public static final String TAG2 = TrainPnrDetailFooterFragment.class.getCanonicalName();

    /**
     * Public key under which newInstance stores the itinerary; onCreateView expects it to be
     * present in the arguments.
     */
    public static final String KEY_ITINERARY = "KEY_ITINERARY";

    /**
     * Set through setCallbacks; null until then, and both tap handlers check for that.
     */
    private Callbacks callbacks;

    public static TrainPnrDetailFooterFragment newInstance(TrainItinerary itinerary) {
        TrainPnrDetailFooterFragment frgmtTrainPnrDetailFooter = new TrainPnrDetailFooterFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_ITINERARY, itinerary);
        frgmtTrainPnrDetailFooter.setArguments(args);
        return frgmtTrainPnrDetailFooter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pnr_fragment_train_detail_footer, null);

        final TrainItinerary itinerary = (TrainItinerary) getArguments()
                .getSerializable(KEY_ITINERARY);

        // The coach position area is shown only when the itinerary reports that the data exists.
        if (itinerary.isCoachPositionDataAvailable()) {
            view.findViewById(R.id.fl_coach_position).setVisibility(View.VISIBLE);
            view.findViewById(R.id.fl_coach_position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps made before setCallbacks is called are ignored.
                    if (callbacks != null) {
                        callbacks.onCoachPositionClicked(itinerary);
                    }
                }
            });
        }

        // Running status is offered for active trips boarding within the next two days
        if (itinerary.isActive() &&
                itinerary.getUpdatedBoardTime().getTime() - System.currentTimeMillis()
                        <= (2 * 24 * 60 * 60 * 1000)) {
            // The difference is in milliseconds, so 2 * 24 * 60 * 60 * 1000 = 172,800,000 is two
            // days and still fits in an int; a board time already in the past gives a negative
            // difference and also passes.
            view.findViewById(R.id.fl_running_status).setVisibility(View.VISIBLE);
            view.findViewById(R.id.fl_running_status).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callbacks != null) {
                        // The itinerary captured at view creation is passed, not a reloaded copy.
                        callbacks.onRunningStatusClicked(itinerary);
                    }
                }
            });
        }

        return view;
    }

    /**
     * Held only in this field, so the host must set it on each instance, including one the system
     * recreates.
     */
    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public interface Callbacks {
        void onCoachPositionClicked(TrainItinerary itinerary);

        void onRunningStatusClicked(TrainItinerary itinerary);
    }
}
