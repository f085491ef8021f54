package com.jalrono.train.ixitrain.trainbooking.booking.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.jalrono.mypnrlib.model.train.TrainFareInfo;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainInfo;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainPreBookResponse;
import com.jalrono.train.ixitrain.trainbooking.booking.viewmodel.TrainBookingConfirmationViewModel;
import com.jalrono.train.ixitrain.trainbooking.payment.model.TrainPaymentFormResponse;

import paymentcms.CombinedPaymentPageFcCMSUseCase;
import usecase.FcFareInfoUseCase;
import usecase.InsuranceProductStaticContentUseCase;

/** The summary of the trip being paid for, above the payment options; its host hears what changes. */
public class TrainBookingConfirmationFragment extends Fragment {

    public static final String TAG = TrainBookingConfirmationFragment.class.getCanonicalName();

    /** What the payment screen hears from the summary. */
    public interface Callbacks {
        void onFareInfoUpdated(@NonNull TrainFareInfo updatedTrainFareInfo);

        void onFreeCancellationOptChanged(boolean updatedOptedForFreeCancellation);

        void onPaymentFormReceived(@NonNull TrainPaymentFormResponse response);

        void onJalronoMoneyUpdated(long ixiMoneyUsed, long ixiMoneyMaxUsed);

        void onPreBookResponseUpdated(TrainPreBookResponse response);

        void onConfirmationShown();
    }

    private TrainBookingConfirmationViewModel viewModel;
    private TextView summary;

    public TrainBookingConfirmationViewModel getViewModel() {
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
                @NonNull
                @Override
                @SuppressWarnings("unchecked")
                public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                    return (T) new TrainBookingConfirmationViewModel(new CombinedPaymentPageFcCMSUseCase() {
                    }, new FcFareInfoUseCase() {
                    }, new InsuranceProductStaticContentUseCase() {
                    });
                }
            }).get(TrainBookingConfirmationViewModel.class);
        }
        return viewModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        summary = new TextView(inflater.getContext());
        summary.setPadding(24, 16, 24, 16);
        TrainPreBookResponse response = (TrainPreBookResponse) requireActivity().getIntent()
                .getSerializableExtra("KEY_TRAIN_PRE_BOOK_RESPONSE");
        TrainInfo trainInfo = response.getTrainPreBookRequest().getTrainInfo();
        summary.setText(getString(R.string.train_booking_payment_summary, trainInfo.getTrainNumber(), trainInfo.getTrainName(),
                trainInfo.getOriginCode(), trainInfo.getDestinationCode(),
                response.getReservationClassDetail().getCharges().getFareInfo().getTotalFare()));
        return summary;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        getViewModel().getSessionActive().setValue(Boolean.TRUE);
        ((Callbacks) requireActivity()).onConfirmationShown();
    }

    /** The booking session ran out: the summary says so. */
    public void onSessionExpired(String message) {
        if (summary != null) {
            summary.setText(message == null || message.isEmpty() ? getString(R.string.train_booking_session_expired) : message);
        }
    }
}
