/*
 * Empty Fragment subclass that adds no behaviour of its own.
 */
package com.jalrono.sdk.flight.ui.base;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
