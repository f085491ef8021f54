package com.jalrono.train.ixitrain.trainbooking.payment.ui;

import android.os.Handler;
import android.os.Looper;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.payment.models.PaymentStatus;
import com.jalrono.train.ixitrain.trainbooking.booking.BookingApi;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Reads the payment's status once the gateway's page reaches the server's status address. */
public class WebViewPaymentCallback implements TrainGenericPaymentWebViewFragment.Callback {

    private final TrainPaymentActivity activity;

    public WebViewPaymentCallback(TrainPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPageLoaded(String url) {
        if (!url.contains("/payments/v1/status/")) {
            return false;
        }
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            PaymentStatus status;
            try {
                status = BookingApi.get(url, PaymentStatus.class);
            } catch (ResultException e) {
                status = null;
            }
            PaymentStatus answer = status;
            new Handler(Looper.getMainLooper()).post(() -> activity.handlePaymentStatus(answer));
        });
        executor.shutdown();
        return true;
    }
}
