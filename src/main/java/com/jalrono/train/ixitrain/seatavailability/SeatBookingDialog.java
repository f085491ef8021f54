package com.jalrono.train.ixitrain.seatavailability;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalrono.lib.utils.DateFormatter;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.TrainAvailabilityRequest;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainInfo;

/**
 * Shows the train, stations, date, class and quota of a tapped seat cell and asks to go on to
 * booking; the callback hears the answer. The values live in the arguments, so a dialog recreated
 * after a rotation or a restore shows them again and answers its host activity.
 */
public class SeatBookingDialog extends DialogFragment {

    public static final String TAG = SeatBookingDialog.class.getSimpleName();

    private TrainAvailabilityRequest request;
    private Train train;
    private TrainInfo trainInfo;
    private String sourceStationName;
    private String destinationStationName;
    private BookingDialogCallback callback;

    public static SeatBookingDialog newInstance(TrainAvailabilityRequest request, Train train, TrainInfo trainInfo,
                                                String sourceStationName, String destinationStationName) {
        SeatBookingDialog dialog = new SeatBookingDialog();
        Bundle args = new Bundle();
        args.putSerializable("request", request);
        args.putSerializable("train", train);
        args.putSerializable("trainInfo", trainInfo);
        args.putString("sourceStationName", sourceStationName);
        args.putString("destinationStationName", destinationStationName);
        dialog.setArguments(args);
        return dialog;
    }

    public void setCallback(BookingDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A callback passed to setCallback wins; otherwise the host activity answers.
        if (callback == null && context instanceof BookingDialogCallback) {
            callback = (BookingDialogCallback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = (TrainAvailabilityRequest) requireArguments().getSerializable("request");
        train = (Train) requireArguments().getSerializable("train");
        trainInfo = (TrainInfo) requireArguments().getSerializable("trainInfo");
        sourceStationName = requireArguments().getString("sourceStationName");
        destinationStationName = requireArguments().getString("destinationStationName");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getString(R.string.seat_booking_dialog_message,
                sourceStationName != null ? sourceStationName : request.getSrcCode(),
                destinationStationName != null ? destinationStationName : request.getDestCode(),
                DateFormatter.format(request.getTravelDate(), "d MMM yyyy"),
                request.getReservationClass().getCode(), request.getQuota().getQuota());
        return new AlertDialog.Builder(requireContext())
                .setTitle(train.getTrainNumber() + " " + train.getTrainName())
                .setMessage(message)
                .setPositiveButton(R.string.continue_booking, (d, which) -> {
                    if (callback != null) {
                        callback.onConfirm(request, trainInfo);
                    }
                })
                .setNegativeButton(R.string.cancel, (d, which) -> {
                    if (callback != null) {
                        callback.onCancel(request);
                    }
                })
                .create();
    }

    public interface BookingDialogCallback {

        void onConfirm(TrainAvailabilityRequest request, TrainInfo trainInfo);

        void onCancel(TrainAvailabilityRequest request);
    }
}
