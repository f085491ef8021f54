// Stand-in for the payment two-factor SDK (not served; a payment SDK is not rebuilt): the screen
// where the user confirms the payment with a PIN or fingerprint. No one can confirm on this host,
// so when shown it answers cancelled through the SDK screen's commands, or paid when a test has
// called SdkState.setPaid(true).
package minkasu2fa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.minkasu.android.twofa.R;

import sdkcore.MinkasuCallback;
import sdkcore.SdkState;

public class AuthScreenFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setText(R.string.minkasu2fa_authenticating);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MinkasuCallback screen = (MinkasuCallback) requireActivity();
        if (SdkState.isPaid()) {
            screen.handleCommand(1262, null);
        } else {
            screen.handleCommand(1256, "AUTH_CANCELLED");
        }
    }
}
