/*
 * Shows a flight segment's baggage allowance in an alert dialog. The dialog is built either with a
 * ready BaggageInfo, which is rendered at once, or with a booking id and a segment. In the second
 * case a loader fetches the info in the background, and the callbacks render it or show a no-info
 * message. onCreateDialog inflates rootView before it starts the loader, and the callbacks write
 * into that same view.
 */
package com.jalrono.mypnrlib.baggage.fragment;

import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.appcompat.app.AlertDialog;
import android.view.View;

import com.jalrono.mypnrlib.R;
import com.jalrono.mypnrlib.baggage.loader.BaggageInfoLoader;
import com.jalrono.mypnrlib.baggage.ui.BaggageUIHelper;
import com.jalrono.mypnrlib.model.flight.BaggageInfo;
import com.jalrono.mypnrlib.model.flight.FlightSegment;

public class BaggageInfoDialogFragment extends DialogFragment {
    public static final String TAG = BaggageInfoDialogFragment.class.getSimpleName();
    /**
     * The simple name is just the class name, while the canonical name adds the package, e.g.
     * com.jalrono.mypnrlib.baggage.fragment.BaggageInfoDialogFragment.
     */
    public static final String TAG2 = BaggageInfoDialogFragment.class.getCanonicalName();

    private static final String KEY_BOOKING_ID = "KEY_BOOKING_ID";
    private static final String KEY_SEGMENT = "KEY_SEGMENT";
    private static final String KEY_BAGGAGE_INFO = "KEY_BAGGAGE_INFO";
    private static final int ID_LOADER_FETCH_TRIP = 1;

    /**
     * This is the dialog's content view, shared by onCreateDialog and the loader callbacks, and it
     * must be set before a load can finish.
     */
    private View rootView;

    private LoaderManager.LoaderCallbacks<BaggageInfo> baggageInfoLoaderCallbacks = new LoaderManager.LoaderCallbacks<BaggageInfo>() {

        @Override
        public Loader<BaggageInfo> onCreateLoader(int id,
                Bundle bundle) {
            // The booking id and segment come from the bundle built in onCreateDialog.
            return new BaggageInfoLoader(getActivity(), bundle.getString(KEY_BOOKING_ID), (FlightSegment) bundle
                    .getSerializable(KEY_SEGMENT));
        }

        @Override
        public void onLoadFinished(Loader<BaggageInfo> loader,
                BaggageInfo baggageInfo) {
            // Null covers a failed fetch as well as a missing level or an unmatched segment,
            // because BaggageInfoLoader returns null in all of these cases.
            if (baggageInfo == null) {
                rootView.findViewById(R.id.tv_no_info_available).setVisibility(View.VISIBLE);
            } else {
                BaggageUIHelper.renderBaggageInfo(getActivity(), baggageInfo, rootView);
            }
        }

        @Override
        public void onLoaderReset(Loader<BaggageInfo> loader) {
        }
    };

    /**
     * The framework recreates fragments through a public no-argument constructor, so all state
     * travels in the arguments bundle.
     */
    public BaggageInfoDialogFragment() {
    }

    public static BaggageInfoDialogFragment newInstance(String bookingId, FlightSegment segment) {
        BaggageInfoDialogFragment fragment = new BaggageInfoDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_BOOKING_ID, bookingId);
        args.putSerializable(KEY_SEGMENT, segment);
        fragment.setArguments(args);
        return fragment;
    }

    public static BaggageInfoDialogFragment newInstance(BaggageInfo baggageInfo) {
        BaggageInfoDialogFragment fragment = new BaggageInfoDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_BAGGAGE_INFO, baggageInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        rootView = getActivity().getLayoutInflater().inflate(R.layout.pnr_fragment_dialog_baggage_info, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(),
                R.style.AppCompatAlertDialogStyle)
                .setTitle("Baggage").setNegativeButton("Close", null).setView(rootView);

        // Ready info takes priority, and the loader runs only when no BaggageInfo was passed in.
        if (getArguments().getSerializable(KEY_BAGGAGE_INFO) != null) {
            BaggageUIHelper.renderBaggageInfo(getActivity(),
                    (BaggageInfo) getArguments().getSerializable(KEY_BAGGAGE_INFO), rootView);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(KEY_BOOKING_ID, getArguments().getString(KEY_BOOKING_ID));
            bundle.putSerializable(KEY_SEGMENT, getArguments().getSerializable(KEY_SEGMENT));
            // restartLoader drops any earlier loader with this id so that the current arguments
            // are used. forceLoad is what starts the work, because BaggageInfoLoader does not
            // begin a load on its own.
            getLoaderManager().restartLoader(ID_LOADER_FETCH_TRIP, bundle, baggageInfoLoaderCallbacks)
                    .forceLoad();
        }

        return dialogBuilder.create();
    }
}
