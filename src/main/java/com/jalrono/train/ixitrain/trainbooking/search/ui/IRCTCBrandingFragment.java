package com.jalrono.train.ixitrain.trainbooking.search.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalrono.train.ixitrain.R;

/** The line under the payment that names the railway as the ticket's seller. */
public class IRCTCBrandingFragment extends Fragment {

    public static final String TAG = IRCTCBrandingFragment.class.getCanonicalName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setPadding(24, 16, 24, 16);
        view.setText(R.string.irctc_branding_text);
        return view;
    }
}
