package com.jalrono.train.ixitrain.trainbooking.payment.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

/** The pay button when nothing is left to pay at a gateway (Jalrono money covers it, or the payment is reused). */
public class TrainZeroPaymentFragment extends Fragment {

    public static final String TAG = TrainZeroPaymentFragment.class.getCanonicalName();

    /** Told when the pay button is pressed. */
    public interface Listener {
        void onPayClicked();
    }

    public Listener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Button button = new Button(inflater.getContext());
        button.setText(requireArguments().getString("PAYMENT_CTA"));
        button.setOnClickListener(view -> {
            if (listener != null) {
                listener.onPayClicked();
            }
        });
        return button;
    }
}
