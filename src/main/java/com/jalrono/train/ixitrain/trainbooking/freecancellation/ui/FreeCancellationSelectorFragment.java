package com.jalrono.train.ixitrain.trainbooking.freecancellation.ui;

import androidx.fragment.app.Fragment;

/** The free cancellation choice on the payment screen. */
public class FreeCancellationSelectorFragment extends Fragment {

    public static final String TAG = FreeCancellationSelectorFragment.class.getCanonicalName();
}
