package com.jalrono.sdk.flight.ui.base;

import android.support.v4.app.Fragment;

/**
 * Common base for SDK fragments. It adds nothing to Fragment.
 */
public class BaseFragment extends Fragment {
}
