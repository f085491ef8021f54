package com.jalrono.train.ixitrain.trainbooking.irctcverification;

import androidx.fragment.app.Fragment;

/** The railway password reset page. */
public class ResetIrctcPasswordFragment extends Fragment {

    public static final String TAG = ResetIrctcPasswordFragment.class.getCanonicalName();
}
