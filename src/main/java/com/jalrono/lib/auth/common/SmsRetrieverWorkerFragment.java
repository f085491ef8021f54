package com.jalrono.lib.auth.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A fragment without a view that waits, through the SMS Retriever, for the message with the code
 * and hands the code to its listener.
 */
public class SmsRetrieverWorkerFragment extends Fragment {

    public static final String TAG = SmsRetrieverWorkerFragment.class.getSimpleName();

    public OtpListener otpListener;

    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            Status status = extras == null ? null : (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            Matcher otp = Pattern.compile("\\d{6}").matcher(status != null
                    && status.getStatusCode() == CommonStatusCodes.SUCCESS ? extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE, "") : "");
            if (otpListener != null) {
                if (otp.find()) {
                    otpListener.onOtpReceived(otp.group());
                } else {
                    otpListener.onError();
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SmsRetriever.getClient(requireContext()).startSmsRetriever();
        IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            requireContext().registerReceiver(smsReceiver, filter, "com.google.android.gms.auth.api.phone.permission.SEND", null, Context.RECEIVER_EXPORTED);
        } else {
            requireContext().registerReceiver(smsReceiver, filter, "com.google.android.gms.auth.api.phone.permission.SEND", null);
        }
    }

    @Override
    public void onDestroy() {
        requireContext().unregisterReceiver(smsReceiver);
        super.onDestroy();
    }

    public interface OtpListener {

        void onOtpReceived(String otp);

        void onError();
    }
}
